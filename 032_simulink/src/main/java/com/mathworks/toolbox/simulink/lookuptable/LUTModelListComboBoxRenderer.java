package com.mathworks.toolbox.simulink.lookuptable;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JList;

/**
 * Draws the items of the editor's choice lists (the open models, the designer's choices) with the icon
 * that was given, if any.
 */
class LUTModelListComboBoxRenderer extends DefaultListCellRenderer {
    private Icon fItemIcon;

    public void setIcon(Icon icon) {
        fItemIcon = icon;
        super.setIcon(icon);
    }

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
            boolean cellHasFocus) {
        Icon icon = fItemIcon;
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        setIcon(icon);
        return this;
    }
}
