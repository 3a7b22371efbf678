package com.mathworks.mlwidgets.array;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;

import java.awt.BorderLayout;

import javax.swing.SwingConstants;

/**
 * Says why a variable cannot be shown: it does not exist, or its class is not one the editor
 * shows.
 */
class UnsupportedClassPanel extends MJPanel {

    private final MatlabArrayTableModel fModel;
    private final MJLabel fMessage = new MJLabel("", SwingConstants.CENTER);

    UnsupportedClassPanel(MatlabArrayTableModel model) {
        super(new BorderLayout());
        fModel = model;
        add(fMessage, BorderLayout.CENTER);
    }

    void update() {
        String name = fModel.getMatlabVariableData().getName();
        fMessage.setText(fModel.getStatus() == MatlabVariableData.STATUS_NO_VARIABLE
                ? ArrayUtils.getResource("message.noVariable", name)
                : ArrayUtils.getResource("message.unsupported", name));
    }

    void clear() {
        fMessage.setText("");
    }
}
