package com.mathworks.toolbox.simulink.selectiondialog.customcomponents;

import com.mathworks.mwt.MWTable;
import com.mathworks.mwt.command.MWCommandSource;
import com.mathworks.mwt.command.MWCommandTarget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * A grid view of a navigation list that is a command source: opening an item (a double click or Enter)
 * sends its command to its target, and a change of the selection sends its item command.
 */
public abstract class CustomMWTable extends MWTable implements CustomListWidget, MWCommandSource, ActionListener,
        ItemListener {
    private MWCommandTarget fTarget;
    private int fCommand;
    private int fItemCommand;

    public CustomMWTable() {
        addActionListener(this);
        addItemListener(this);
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

    public void enableCommand(boolean enabled) {
        setEnabled(enabled);
    }

    public void setItemCommand(int command) {
        fItemCommand = command;
    }

    public void actionPerformed(ActionEvent e) {
        if (fTarget != null) {
            fTarget.doCommand(fCommand);
        }
    }

    public void itemStateChanged(ItemEvent e) {
        if (fTarget != null && fItemCommand != 0) {
            fTarget.doCommand(fItemCommand);
        }
    }
}
