/*
 * Edits one numeric option through a slider and a text field that stay in step. Slider moves write
 * the mapped value into the field. Typed values, and values given to setValue, move the slider
 * when they parse as numbers within [min, max]. The text is the value, so it may hold text the
 * slider cannot show. Listeners are told when a drag ends, when Enter is pressed, or when
 * something is dropped on the field.
 */
package com.mathworks.toolbox.optim;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJSlider;

import java.awt.GridBagConstraints;
import java.awt.Insets;

/**
 * A parameter with a label, a slider between min and max, and a text field showing the value.
 * Moving the slider writes the value into the field; the value is the field's trimmed text.
 */
public class LabeledSlider extends CooperativeWidget {
    /**
     * The slider runs from 0 to 1000, so its resolution is (max - min) / 1000. For min 0 and max
     * 1, each step is 0.001.
     */
    private static final int STEPS = 1000;
    private MJLabel label;
    private MJSlider slider = new MJSlider(0, STEPS, 0);
    private OptimGUITextField textField = new OptimGUITextField() {
        public void drop(java.awt.dnd.DropTargetDropEvent e) {
            fireAction();
        }
    };
    private double defaultValue;
    private double min;
    private double max;
    /**
     * Set while setValue moves the slider, so the change listener neither overwrites the text just
     * set nor notifies listeners.
     */
    private boolean settingSlider = false;

    public LabeledSlider(String widgetIdentifier, String labelStr, double defaultValue, double min, double max) {
        super(widgetIdentifier);
        this.label = new MJLabel(labelStr);
        this.defaultValue = defaultValue;
        this.min = min;
        this.max = max;
        slider.setName(widgetIdentifier + "Slider");
        textField.setName(widgetIdentifier + "TF");
        // Runs before the listeners are added, so building the widget fires nothing.
        setDefault();
        slider.addChangeListener(e -> {
            if (!settingSlider) {
                // Example: for min 0, max 1 and slider value 250, this gives 0 + 1 * 250 / 1000 =
                // 0.25, and the field shows "0.25".
                textField.setText(format(min + (max - min) * slider.getValue() / STEPS));
                // During a drag the field follows live, but listeners are told only once, when the
                // knob is released.
                if (!slider.getValueIsAdjusting()) {
                    fireAction();
                }
            }
        });
        textField.addActionListener(e -> {
            // Re-applying the typed text moves the slider to match. settingSlider then keeps the
            // text as typed, unrounded, and the single fireAction below is the only notification.
            setValue(getValue());
            fireAction();
        });
    }

    private static String format(double d) {
        // Rounds to three decimals and removes a trailing ".0". For example, 0.12345 becomes
        // "0.123" and 2.0 becomes "2".
        String s = String.valueOf(Math.round(d * 1000.0) / 1000.0);
        return s.endsWith(".0") ? s.substring(0, s.length() - 2) : s;
    }

    public String getValue() {
        return textField.getText().trim();
    }

    // Shows the value; a number within range also moves the slider.
    public void setValue(String value) {
        textField.setText(value);
        try {
            double d = Double.parseDouble(value.trim());
            // Out-of-range or non-numeric text is kept in the field, but the slider stays where it
            // was. Example: with min 0 and max 1, the value 0.5 puts the slider at step 500.
            if (d >= min && d <= max) {
                settingSlider = true;
                slider.setValue((int) Math.round((d - min) / (max - min) * STEPS));
                settingSlider = false;
            }
        } catch (NumberFormatException e) {
            // not a plain number: the slider stays where it is
        }
    }

    public void setDefault() {
        setValue(format(defaultValue));
    }

    public void setEnabled(boolean b) {
        label.setEnabled(b);
        slider.setEnabled(b);
        textField.setEnabled(b);
    }

    /**
     * gbc is shared and addFirstColumn sets its gridy, so the slider in columns 1 to 2 and the
     * field in column 3 land on the same row. The method uses one row and returns row + 1.
     */
    public int addToPanel(MJPanel panel, GridBagConstraints gbc, int row) {
        addFirstColumn(panel, gbc, row, label);
        gbc.gridx = 1;
        gbc.gridwidth = 2;
        gbc.weightx = 1.0;
        gbc.insets = new Insets(0, 5, 5, 0);
        gbc.fill = GridBagConstraints.HORIZONTAL;
        panel.add(slider, gbc);
        gbc.gridx = 3;
        gbc.gridwidth = 1;
        gbc.weightx = 0.5;
        gbc.insets = new Insets(0, 2, 5, 10);
        panel.add(textField, gbc);
        return row + 1;
    }

    public void removeFromPanel(MJPanel panel) {
        panel.remove(label);
        panel.remove(slider);
        panel.remove(textField);
    }
}
