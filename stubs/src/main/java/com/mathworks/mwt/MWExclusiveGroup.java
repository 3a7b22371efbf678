// Stand-in for the maker's older toolkit exclusive group: of the check boxes and buttons in the group at most
// one is on; turning one on turns the others off (without telling their listeners).
package com.mathworks.mwt;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;

public class MWExclusiveGroup {
    private final List<AbstractButton> fMembers = new ArrayList<AbstractButton>();

    void add(AbstractButton member) {
        fMembers.add(member);
    }

    void turnOthersOff(AbstractButton on) {
        for (AbstractButton b : fMembers) {
            if (b instanceof MWCheckbox && b != on) {
                ((MWCheckbox) b).setState(false);
            } else if (b instanceof MWButton && b != on) {
                ((MWButton) b).setState(false);
            }
        }
    }
}
