package com.mathworks.toolbox.simulink.databrowser;

import com.mathworks.toolbox.simulink.util.state.StateBroadcastingCmdPanel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

/**
 * The left part of the data browser: the buttons that add, remove, cut, copy and paste objects, the list of
 * the workspace's data objects, and the filter of the list.
 */
public class ObjectListPanel extends StateBroadcastingCmdPanel {
    public ObjectListPanel() {
        super(new BorderLayout());
        StateBroadcastingCmdPanel buttons = new StateBroadcastingCmdPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
        buttons.add(new AddRemoveWidget());
        buttons.add(new CutCopyPasteButtonGroup());
        add(buttons, BorderLayout.NORTH);
        add(new ObjectListWidget(), BorderLayout.CENTER);
        add(new FilterOptionWidget(), BorderLayout.SOUTH);
    }
}
