/*
 * Edits one option as a label and a text field whose trimmed text is the value. Listeners are told
 * on Enter, on focus loss and on a drop. The label, field and default text are package-visible so
 * that LabeledText can reuse them and lay them out differently.
 */
package com.mathworks.toolbox.optim;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * A parameter row with a label and a text field; the value is the trimmed text.
 */
public class LabeledTextNoRadio extends CooperativeWidget {
    MJLabel label;
    /**
     * This drop handler only notifies the listeners.
     */
    OptimGUITextField textField = new OptimGUITextField() {
        public void drop(java.awt.dnd.DropTargetDropEvent e) {
            fireAction();
        }
    };
    String defaultStr;

    public LabeledTextNoRadio(String widgetIdentifier, String labelStr, String defaultStr) {
        super(widgetIdentifier);
        this.label = new MJLabel(labelStr);
        this.defaultStr = defaultStr;
        textField.setName(widgetIdentifier + "TF");
        textField.setText(defaultStr);
        textField.addActionListener(e -> fireAction());
        // Focus loss notifies even when the text has not changed, so listeners may see the same
        // value repeatedly.
        textField.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                fireAction();
            }
        });
    }

    public String getValue() {
        // The value is trimmed, so " 10 " reads as "10", while the field keeps the spaces.
        return textField.getText().trim();
    }

    public void setValue(String value) {
        textField.setText(value);
    }

    public void setDefault() {
        textField.setText(defaultStr);
    }

    public void setEnabled(boolean b) {
        label.setEnabled(b);
        textField.setEnabled(b);
    }

    public int addToPanel(MJPanel panel, GridBagConstraints gbc, int row) {
        // addFirstColumn puts the label in column 0 and sets gbc.gridy. The field then spans
        // columns 1 to 3 on the same row and takes the extra width. The method returns row + 1.
        addFirstColumn(panel, gbc, row, label);
        gbc.gridx = 1;
        gbc.gridwidth = 3;
        gbc.weightx = 1.0;
        gbc.insets = new Insets(0, 5, 5, 10);
        gbc.fill = GridBagConstraints.HORIZONTAL;
        panel.add(textField, gbc);
        return row + 1;
    }

    public void removeFromPanel(MJPanel panel) {
        panel.remove(label);
        panel.remove(textField);
    }
}
