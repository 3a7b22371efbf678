package com.mathworks.toolbox.simulink.databrowser;

import com.mathworks.toolbox.simulink.util.state.StateBroadcastingCmdPanel;

import java.awt.BorderLayout;

/**
 * The right part of the data browser: the properties of the objects selected in the list.
 */
public class PropertyEditorPanel extends StateBroadcastingCmdPanel {
    public PropertyEditorPanel() {
        super(new BorderLayout());
        add(new PropertyEditorWidget(), BorderLayout.CENTER);
    }
}
