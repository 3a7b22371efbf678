package com.mathworks.instwiz;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Toolkit;
import java.text.ParseException;

import javax.swing.JFormattedTextField;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;
import javax.swing.text.MaskFormatter;

/**
 * Formatted text field for entering a serial number according to a mask.
 */
public class SerialNumField extends JFormattedTextField {
    private final WIPanel fPanel;

    public SerialNumField(final WIPanel panel, final String mask) {
        final InstWizard app = panel.getApp();

        //    Set Panel
        this.fPanel = panel;

        // Each call builds a fresh formatter. If the mask cannot be parsed, the error is reported
        // and a plain MaskFormatter with no mask is returned, so the field never lacks a
        // formatter.
        this.setFormatterFactory(new JFormattedTextField.AbstractFormatterFactory() {
            public JFormattedTextField.AbstractFormatter getFormatter(final JFormattedTextField tf) {
                MaskFormatter formatter = new MaskFormatter();
                try {
                    formatter = new MyFormatter(mask);
                } catch (final ParseException exc) {
                    app.exception(exc, false);
                }
                return formatter;
            }
        });

        //    If focus is lost, leave existing value
        setFocusLostBehavior(JFormattedTextField.PERSIST);

        //    Match UIF default font and create a new font from current UIF font
        //    using monospace to display serial number
        final FontUIResource fnt = (FontUIResource) UIManager.get("TextField.font");
        // Style and size come from the look-and-feel text field font. Only the family becomes
        // monospaced, so every mask position has the same width.
        final int fntstyle = fnt.getStyle();
        final int fntsize = fnt.getSize();
        final Font mymonoFont = new Font(Font.MONOSPACED, fntstyle, fntsize);
        this.setFont(mymonoFont);

        //    Set height to be same as other fields
        final double height = this.getPreferredSize().getHeight();

        //    Set width to prefered size based on mask string
        final Graphics2D g2d = (Graphics2D) app.getGraphics();
        g2d.setFont(mymonoFont);
        final FontMetrics metrics = g2d.getFontMetrics();
        final Insets margin = this.getInsets();
        // Example: a mask rendering 200 pixels wide with 3-pixel insets on each side gives a width
        // of 207.
        final int width = metrics.stringWidth(mask) + margin.left + margin.right + 1;
        g2d.dispose();
        // The height was measured after the font change but before this call, because from here on
        // getPreferredSize returns this fixed size.
        this.setPreferredSize(new Dimension(width, (int) height));
    }

    /**
     * Overide commitEdit so click on next buttton when user press enter key
     */
    @Override
    public void commitEdit() throws ParseException {
        // If the commit throws ParseException, the Next button is not clicked. Only a successful
        // commit advances the wizard.
        super.commitEdit();

        this.fPanel.getNextButton().doClick();
    }


    /**
     * This extends the basic MaskFormater to do a beep in invalid edit
     */

    private static class MyFormatter extends MaskFormatter {
        MyFormatter(final String s) throws ParseException {
            super(s);
        }

        protected void invalidEdit() {
            // Beeps on each keystroke the mask rejects.
            Toolkit.getDefaultToolkit().beep();
        }
    }
}
