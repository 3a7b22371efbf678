package com.mathworks.page.plottool.propertyeditor.controls;

import com.mathworks.mwswing.MJTextField;

import javax.swing.event.CellEditorListener;

/**
 * A control that edits a text property in a text field; a multi-line value shows its lines
 * joined by spaces.
 */
public class TextControl extends PropertyControl {
    protected MJTextField fField = new MJTextField(12);

    public TextControl(String propertyName, CellEditorListener editorListener) {
        super(propertyName, editorListener);
        setCustomEditor(fField);
    }

    public void setDisplayedValue(Object value) {
        if (value instanceof String[]) {
            value = String.join(" ", (String[]) value);
        }
        fField.setText(value == null ? "" : value.toString());
    }

    public Object getDisplayedValue() {
        return fField.getText();
    }

    public void addEditStoppedSupport() {
        fField.addActionListener(action);
        fField.addFocusListener(focus);
    }

    public void setEnabled(boolean enabled) {
        fField.setEnabled(enabled);
    }
}
