/*
 * Adds a "Use default" radio and a "Specify" radio to the label and text field of
 * LabeledTextNoRadio. While the default radio is selected, the value is defaultStr whatever the
 * field holds. Typing into the field selects Specify. The label takes its own row and the radios
 * and field share the next one, so the widget uses two rows.
 */
package com.mathworks.toolbox.optim;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import javax.swing.ButtonGroup;

/**
 * A parameter with a label, a "Use default" radio and a "Specify" radio with a text field. The
 * value is the default while the default radio is selected, else the trimmed text.
 */
public class LabeledText extends LabeledTextNoRadio {
    MJRadioButton defaultRB;
    MJRadioButton specifyRB = new MJRadioButton(OptimGUI.getString("label.specify"));

    public LabeledText(String widgetIdentifier, String labelStr, String defaultStr) {
        super(widgetIdentifier, labelStr, defaultStr);
        // The default radio starts selected and shows the default text in its label.
        defaultRB = new MJRadioButton(OptimGUI.getString("label.useDefaultColon") + " " + defaultStr, true);
        defaultRB.setName(widgetIdentifier + "DefaultRB");
        specifyRB.setName(widgetIdentifier + "SpecifyRB");
        ButtonGroup group = new ButtonGroup();
        group.add(defaultRB);
        group.add(specifyRB);
        // The superclass filled the field with the default text; this clears it, so the field
        // holds only a value the user specified.
        textField.setText("");
        defaultRB.addActionListener(e -> fireAction());
        specifyRB.addActionListener(e -> fireAction());
        textField.getDocument().addDocumentListener(new javax.swing.event.DocumentListener() {
            // Any insertion selects Specify; a deletion leaves the radios alone, so clearing the
            // field through setDefault keeps Default selected. setSelected does not fire the
            // radio's action listeners, so typing notifies only through the field's Enter or focus
            // loss.
            public void insertUpdate(javax.swing.event.DocumentEvent e) { specifyRB.setSelected(true); }
            public void removeUpdate(javax.swing.event.DocumentEvent e) { }
            public void changedUpdate(javax.swing.event.DocumentEvent e) { }
        });
    }

    public String getValue() {
        // Example: after typing "5" and then clicking Default, the field still shows "5" but the
        // value is defaultStr.
        return defaultRB.isSelected() ? defaultStr : super.getValue();
    }

    public void setValue(String value) {
        // A value equal to the default shows as the Default choice with an empty field. Any other
        // value, including "", selects Specify. The explicit setSelected covers the empty value,
        // which inserts nothing and so does not trigger the document listener.
        if (value.equals(defaultStr)) {
            setDefault();
        } else {
            textField.setText(value);
            specifyRB.setSelected(true);
        }
    }

    public void setDefault() {
        textField.setText("");
        defaultRB.setSelected(true);
    }

    public void setEnabled(boolean b) {
        // The superclass enables or disables the label and the field.
        super.setEnabled(b);
        defaultRB.setEnabled(b);
        specifyRB.setEnabled(b);
    }

    public int addToPanel(MJPanel panel, GridBagConstraints gbc, int row) {
        gbc.gridx = 0;
        gbc.gridy = row;
        gbc.gridwidth = 4;
        gbc.weightx = 0.0;
        gbc.insets = new Insets(0, 28, 0, 0);
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.LINE_START;
        panel.add(label, gbc);
        gbc.gridy = row + 1;
        gbc.gridwidth = 1;
        // The default radio is indented 40 pixels, deeper than the label at 28, so it sits under
        // the label.
        gbc.insets = new Insets(0, 40, 5, 0);
        panel.add(defaultRB, gbc);
        gbc.gridx = 1;
        gbc.insets = new Insets(0, 5, 5, 0);
        panel.add(specifyRB, gbc);
        gbc.gridx = 2;
        gbc.gridwidth = 2;
        gbc.weightx = 1.0;
        gbc.insets = new Insets(0, 2, 5, 10);
        gbc.fill = GridBagConstraints.HORIZONTAL;
        panel.add(textField, gbc);
        return row + 2;
    }

    public void removeFromPanel(MJPanel panel) {
        // The superclass removes the label and the text field.
        super.removeFromPanel(panel);
        panel.remove(defaultRB);
        panel.remove(specifyRB);
    }
}
