/*
 * A tree list that sends its one command to its target when an item becomes selected; only
 * SELECTED events send it, so the matching DESELECTED event of the same change sends nothing.
 */
package com.mathworks.toolbox.simulink.selectiondialog.customcomponents;

import com.mathworks.mwt.MWTList;
import com.mathworks.mwt.command.MWCommandSource;
import com.mathworks.mwt.command.MWCommandTarget;

import java.awt.event.ItemEvent;

/**
 * A tree list that is a command source: choosing an item sends its command to its target.
 */
public class CustomMWTList extends MWTList implements MWCommandSource {
    private MWCommandTarget fTarget;
    private int fCommand;

    public CustomMWTList(boolean usePool, boolean tree, int columns) {
        super(usePool, tree, columns);
        addItemListener(e -> {
            // Nothing is sent until a target has been set, so a list not yet wired to a command
            // center stays silent.
            if (fTarget != null && e.getStateChange() == ItemEvent.SELECTED) {
                fTarget.doCommand(fCommand);
            }
        });
    }

    public void setTarget(MWCommandTarget target) {
        fTarget = target;
    }

    public MWCommandTarget getTarget() {
        return fTarget;
    }

    public void setCommand(int command) {
        fCommand = command;
    }

    public int getCommand() {
        return fCommand;
    }

    /**
     * Turning the command on or off enables or disables the whole list.
     */
    public void enableCommand(boolean enabled) {
        setEnabled(enabled);
    }
}
