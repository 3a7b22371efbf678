/*
 * Edits a string param using one of three editors chosen by the constructor. For fewer than two
 * rows it uses either a borderless plain field or a validating field; for two or more rows it uses
 * a scrolled text area. Every document change reaches the listener from createDocumentListener.
 * Validation messages are shown only by the validating field.
 */
package com.mathworks.mde.deploytool.settingsui;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.matlab.api.deploytool.ValidationMessage;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.mwswing.MJTextField;

import java.awt.Component;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.text.JTextComponent;

public class StringWidget extends AbstractParamWidget<String> {

    /**
     * Non-null only for the non-plain single-line editor, which is the only one that shows
     * validation messages.
     */
    private final TextFieldWithValidation fFieldWithValidation;
    private final JTextComponent fField;
    private final JComponent fComponent;

    public StringWidget(String widgetName, String description, int rows, int columns, boolean plain) {
        if (rows < 2) {
            if (plain) {
                // Disabling this plain field keeps it enabled and only turns off editing.
                fField = new MJTextField() {
                    @Override
                    public  void setEnabled(boolean b) {
                        super.setEnabled(true);
                        super.setEditable(b);
                    }
                };
                fField.setOpaque(false);
                // Swaps the border for an empty one with the same insets, so the text keeps its
                // position without a drawn frame. If there is no border or no insets, the border
                // is set to null.
                Border fieldBorder = null;
                if (fField.getBorder() != null) {
                    Insets fieldBorderInsets = fField.getBorder().getBorderInsets(fField);
                    if (fieldBorderInsets != null) {
                        fieldBorder = BorderFactory.createEmptyBorder(fieldBorderInsets.top, fieldBorderInsets.left, fieldBorderInsets.bottom, fieldBorderInsets.right);
                    }
                }
                fField.setBorder(fieldBorder);
                fFieldWithValidation = null;
            } else {
                fFieldWithValidation = new TextFieldWithValidation();
                fField = fFieldWithValidation.getTextField();
                
                // columns fixes the preferred width only when the field is a JTextField.
                if (columns > 0 && fField instanceof JTextField) {
                    ((JTextField)fField).setColumns(columns);
                }
            }

            fComponent = new MJPanel();
            // With a column count the field keeps its preferred width; without one it grows to
            // fill the cell.
            if (columns > 0) {
                fComponent.setLayout(new FormLayout("fill:d", "d"));
            } else {
                fComponent.setLayout(new FormLayout("fill:d:grow", "d"));
            }

            fComponent.add(fField, new CellConstraints(1, 1));
            fComponent.setOpaque(false);
        } else {
            fFieldWithValidation = null;
            fField = new MJTextArea(rows, 1);
            // A multi-line editor is returned inside a scroll pane. The settings dialog looks for
            // that pane and gives such widgets a growing row.
            fComponent = new MJScrollPane(fField);
        }

        if (description != null) {
            fField.setToolTipText(description);
        }
        fField.setName(widgetName + ".field");
        // Every text change reaches this listener, including changes made through setData.
        fField.getDocument().addDocumentListener(createDocumentListener());
    }

    /**
     * Does nothing for the plain and multi-line editors.
     */
    public void showValidationMessage(ValidationMessage message) {
        if (fFieldWithValidation != null) {
            fFieldWithValidation.setValidationMessage(message);
        }
    }

    public void clearValidationMessage() {
        if (fFieldWithValidation != null) {
            fFieldWithValidation.clearValidationMessage();
        }
    }

	public void setData(String value) {
        fField.setText(value);
    }

    public String getData() {
        return fField.getText();
    }

	public Component getComponent() {
        return fComponent;
    }

	public void setEnabled(boolean enabled) {
        fField.setEnabled(enabled);
    }
}
