/*
 * An image or text button, optionally joined to an exclusive group, that forwards its command to
 * its target from mouseReleased only when the release flips its state. A release that leaves the
 * state unchanged sends nothing.
 */
package com.mathworks.toolbox.simulink.selectiondialog.customcomponents;

import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWExclusiveGroup;
import com.mathworks.mwt.MWImageResource;
import com.mathworks.mwt.command.MWCommandTarget;

import java.awt.event.MouseEvent;

/**
 * Special button that sends its command to its target when its state changes.
 */
public class CustomMWButton extends MWButton {

    public CustomMWButton(MWImageResource anMWImageResource, MWExclusiveGroup aMWExclusiveGroup) {
        super(anMWImageResource);
        setGroup(aMWExclusiveGroup);
    }

    public CustomMWButton(MWImageResource anMWImageResource) {
        super(anMWImageResource);
    }

    public CustomMWButton(String aString) {
        super(aString);
    }
    
    /**
     * Issues command only if button's state has changed.
     */
    public void mouseReleased(MouseEvent e) {
        // The state is read before the superclass handles the release so that the two values can
        // be compared.
        boolean oldState = getState();
        super.mouseReleased(e);
        if (oldState != getState()) {
            MWCommandTarget target = getTarget();
            if (target != null) {
                target.doCommand(getCommand());
            }
        }
    }
}
