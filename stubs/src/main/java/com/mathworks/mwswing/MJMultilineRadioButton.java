// Stand-in for the maker's Swing extension MJMultilineRadioButton: a radio button whose text is a
// wrapping label beside it; clicking the label selects the button.
package com.mathworks.mwswing;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.LookAndFeel;
import javax.swing.text.JTextComponent;

public class MJMultilineRadioButton extends JPanel {
    private final MJRadioButton fButton;
    private final JTextComponent fLabel;

    public MJMultilineRadioButton(String text) {
        this(text, false);
    }

    public MJMultilineRadioButton(String text, boolean selected) {
        super(new BorderLayout());
        fButton = new MJRadioButton("", selected);
        fButton.setOpaque(false);
        fButton.getAccessibleContext().setAccessibleName(text);
        fLabel = createLabel(text, true);
        fLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (fButton.isEnabled()) {
                    fButton.setSelected(true);
                    fButton.requestFocusInWindow();
                }
            }
        });
        JPanel buttonHolder = new JPanel(new BorderLayout());
        buttonHolder.setOpaque(false);
        buttonHolder.add(fButton, BorderLayout.NORTH);
        add(buttonHolder, BorderLayout.WEST);
        add(fLabel, BorderLayout.CENTER);
    }

    /** The text beside the button; a wrapping, read-only area that looks like a label. */
    protected JTextComponent createLabel(String text, boolean isEnabled) {
        JTextArea label = new JTextArea(text);
        label.setLineWrap(true);
        label.setWrapStyleWord(true);
        label.setEditable(false);
        label.setFocusable(false);
        label.setOpaque(false);
        label.setEnabled(isEnabled);
        LookAndFeel.installColorsAndFont(label, "RadioButton.background", "RadioButton.foreground", "RadioButton.font");
        return label;
    }

    public MJRadioButton getRadioButton() {
        return fButton;
    }

    public JToggleButton getButton() {
        return fButton;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        fButton.setEnabled(enabled);
        fLabel.setEnabled(enabled);
    }
}
