/*
 * Groups actions so they can be enabled or disabled together; isAnyEnabled returns true at the
 * first enabled member and false for an empty group.
 */
package com.mathworks.mde.deploytool;

import com.mathworks.mwswing.MJAbstractAction;

import java.util.ArrayList;
import java.util.List;

public class ActionGroup {

    private List<MJAbstractAction> fActions = new ArrayList<MJAbstractAction>();

    public void add(MJAbstractAction argAction) {
        fActions.add(argAction);
    }

    public boolean isAnyEnabled() {
        for (MJAbstractAction action : fActions) {
            if (action.isEnabled()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Applies the same flag to every member, in the order the members were added.
     */
    public void setEnabled(boolean argEnabled) {
        for (MJAbstractAction action : fActions) {
            action.setEnabled(argEnabled);
        }
    }
}
