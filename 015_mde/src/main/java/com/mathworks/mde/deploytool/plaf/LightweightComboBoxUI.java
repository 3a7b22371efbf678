package com.mathworks.mde.deploytool.plaf;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.plaf.basic.BasicComboBoxUI;

/**
 * Look of the combo box on the tool's tool bar: flat, with a flat arrow button.
 */
public final class LightweightComboBoxUI extends BasicComboBoxUI {
    @Override
    protected JButton createArrowButton() {
        final JButton button = super.createArrowButton();
        button.setBorder(BorderFactory.createEmptyBorder());
        return button;
    }

    @Override
    protected void installDefaults() {
        super.installDefaults();
        comboBox.setBorder(BorderFactory.createEtchedBorder());
    }
}
