// Stand-in for the maker's older toolkit check box: a JCheckBox with the state methods of the AWT check box.
// As there, setting the state from code does not tell the item listeners; a click does. In an exclusive group
// it acts as a radio button: clicking the one that is on leaves it on.
package com.mathworks.mwt;

import java.awt.event.ItemEvent;

import javax.swing.JCheckBox;

public class MWCheckbox extends JCheckBox {
    private boolean fSilent;
    private MWExclusiveGroup fGroup;

    public MWCheckbox() {
        this("");
    }

    public MWCheckbox(String label) {
        this(label, false);
    }

    public MWCheckbox(String label, boolean state) {
        super(label);
        setState(state);
    }

    /** A check box in the group, or in none when the group is null. */
    public MWCheckbox(String label, boolean state, MWExclusiveGroup group) {
        this(label, state);
        fGroup = group;
        if (group != null) {
            group.add(this);
            if (state) {
                group.turnOthersOff(this);
            }
        }
    }

    public boolean getState() {
        return isSelected();
    }

    public void setState(boolean state) {
        fSilent = true;
        try {
            setSelected(state);
        } finally {
            fSilent = false;
        }
        if (state && fGroup != null) {
            fGroup.turnOthersOff(this);
        }
    }

    @Override
    protected void fireItemStateChanged(ItemEvent e) {
        if (fSilent) {
            return;
        }
        if (fGroup != null) {
            if (e.getStateChange() == ItemEvent.DESELECTED) {
                setState(true);
                return;
            }
            fGroup.turnOthersOff(this);
        }
        super.fireItemStateChanged(e);
    }
}
