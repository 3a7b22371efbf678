package com.mathworks.instwiz;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * <p/>
 * This class extends JPanel, and contains both a {@link WILabel} and an input
 * component and provides a means for obtaining the data typed into it when
 * instances of this class are included in a WIPanel.
 */
public abstract class WIInputPanel extends JPanel {
    /**
     * The label does not wrap long lines.
     */
    private WILabel label = new WILabel(false);
    /**
     * Nothing is added or laid out until setInputField runs, so this default field is never shown
     * on its own.
     */
    private JComponent inputField = WISwingComponentFactory.createTextField();

    /**
     * Constructor that takes a String for the label
     *
     * @param labelText String displayed as label
     */
    public WIInputPanel(final String labelText) {
        label.setText(labelText);
    }

    /**
     * Configure panel
     *
     * @param panel a copy of {@link WIPanel}
     */
    private void setUpPanel(final WIPanel panel) {
        // Only setInputField calls this, after the new field is stored.
        this.setLayout(new GridBagLayout());
        final GridBagConstraints gbc = new GridBagConstraints();

        // Setup label
        gbc.anchor = GridBagConstraints.WEST;
        // One constraints object serves both cells, so the west anchor and horizontal fill also
        // apply to the input field.
        gbc.fill = GridBagConstraints.HORIZONTAL;

        this.add(this.label, gbc);

        // Setup text field/file field
        gbc.gridx = 1;
        // The field takes all extra width, while the label, with zero weight, keeps its preferred
        // width. The left inset puts panel.getSpace() pixels between them.
        gbc.weightx = 1;
        gbc.insets = new Insets(0, panel.getSpace(), 0, 0);

        this.add(this.inputField, gbc);
    }

    /**
     * Returns the label of the text field
     *
     * @return the label of the text field
     */
    public WILabel getLabel() {
        return this.label;
    }

    /**
     * Returns the text field
     *
     * @return the text field
     */
    public JComponent getInputField() {
        return this.inputField;
    }

    /**
     * Sets the text field and configures the panel
     *
     * @param panel      a copy of {@link WIPanel}
     * @param inputField text field
     */
    public void setInputField(final WIPanel panel, final JComponent inputField) {
        this.inputField = inputField;
        this.setUpPanel(panel);
    }

    /**
     * Returns the text found in the text field
     *
     * @return the text found in the text field
     */
    public abstract String getValue();

    /**
     * Abstract method to be implemented to set the value found within the text field
     *
     * @param value new value of text field
     */
    public abstract void setValue(final String value);

}
