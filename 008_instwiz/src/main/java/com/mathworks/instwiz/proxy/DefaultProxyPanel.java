/*
 * Builds the grid of proxy fields. A wrapped prompt sits on top, then server and port share a row,
 * with user on the next row and password on the last. Server, user and password are plain fields
 * from the component factory. The port field is a monospaced formatted field of at most five
 * digits; it accepts shorter numbers and, on commit, clicks the default button supplied by the
 * dialog. The dialog reads all four fields through the getters after construction.
 */
package com.mathworks.instwiz.proxy;

import com.mathworks.instwiz.InstWizard;
import com.mathworks.instwiz.WIEditorPane;
import com.mathworks.instwiz.WILabel;
import com.mathworks.instwiz.WIPanel;
import com.mathworks.instwiz.WIResourceBundle;
import com.mathworks.instwiz.WISwingComponentFactory;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.text.ParseException;

import javax.swing.AbstractButton;
import javax.swing.JFormattedTextField;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;
import javax.swing.text.MaskFormatter;

public class DefaultProxyPanel extends AbstractProxyPanel {

    //
    // Instance fields
    //

    private final JTextField fServerTextField;

    private final JTextField fPortTextField;

    private final JTextField fUserTextField;

    private final JTextField  fPasswordTextField;

    /**
     * Clicked after each successful port commit. The owning dialog supplies its OK button here.
     */
    private final AbstractButton fDefaultButton;

    //
    // Constructors
    //

    protected DefaultProxyPanel(final InstWizard app,AbstractButton defaultButton) {
        fServerTextField = WISwingComponentFactory.createTextField();
        fUserTextField = WISwingComponentFactory.createTextField();
        fPasswordTextField = WISwingComponentFactory.createPasswordField();
        setLayout(new GridBagLayout());
        fDefaultButton = defaultButton;

        WIResourceBundle rb = app.getResources();

        String serverString = rb.getString("proxy.label.server");
        WILabel serverLabel = new WILabel(serverString, false);

        String portString = rb.getString("proxy.label.port");
        WILabel portLabel = new WILabel(portString, false);

        String userString = rb.getString("proxy.label.user");
        WILabel userLabel = new WILabel(userString, false);

        String passwordString = rb.getString("proxy.label.password");
	WILabel passwordLabel = new WILabel(passwordString, false);

        String prompt = rb.getString("proxy.text");
        // The prompt pane reports a fixed preferred width of 475 pixels whatever its text, while
        // its height still comes from the superclass.
        WIEditorPane editpane = new WIEditorPane(app, prompt) {
                // Override to fix the preferred width
                private static final int MAX_WIDTH = 475;
                public Dimension getPreferredSize() {
                    Dimension d = super.getPreferredSize();
                    d.width = MAX_WIDTH;
                    return d;
                }
            };
        editpane.setSize(editpane.getPreferredSize());

        // The port field uses app both to report formatter errors and to get a Graphics for
        // measuring its width.
        fPortTextField = new PortFormattedTextField(app);

        // One GridBagConstraints is reused for every cell, so each setting carries over until it
        // is changed. gridx stays RELATIVE, so each add lands to the right of the previous one in
        // the current row.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.NORTHWEST;
        // The prompt spans all four columns of the grid.
        gbc.gridwidth = 4;
        gbc.gridheight = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        int space = WIPanel.getSpace(app);
        // This is integer division: a space of 7 gives a halfSpace of 3.
        int halfSpace = space/2;
        gbc.insets = new Insets(0,space,halfSpace,space);
	add(editpane,gbc);

        gbc.anchor = GridBagConstraints.WEST;
        gbc.gridwidth = 1;
        gbc.gridy = 1;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new Insets(halfSpace,space,halfSpace,halfSpace);
        add(serverLabel,gbc);

        // Make the serverTextComp grow if resized
        gbc.weightx = 1;
        gbc.insets = new Insets(halfSpace,halfSpace,halfSpace,halfSpace);
        gbc.fill = GridBagConstraints.BOTH;
        Insets insets = WIPanel.getTextFieldInsets(app);
        fServerTextField.setMargin(insets);
        add(fServerTextField,gbc);
        // The port label and port field keep weight 0, so only the server field takes extra width
        // in this row.
        gbc.weightx=0;
        gbc.fill = GridBagConstraints.NONE;
        add(portLabel,gbc);
        gbc.insets = new Insets(halfSpace,halfSpace,halfSpace,space);
        add(fPortTextField,gbc);

        // gridy 2
        gbc.gridy++;
        gbc.insets = new Insets(halfSpace,space,halfSpace,halfSpace);
        gbc.weightx = 0;
        gbc.fill = GridBagConstraints.NONE;
        add(userLabel,gbc);
        // Make the userComp grow if resized
        gbc.weightx=1;
        gbc.fill = GridBagConstraints.BOTH;
        // Spanning three columns runs the user field from the server column to the port field's
        // right edge.
        gbc.gridwidth = 3;
        gbc.insets = new Insets(halfSpace,halfSpace,halfSpace,space);
        fUserTextField.setMargin(insets);
        add(fUserTextField,gbc);

        gbc.gridy++;
        gbc.gridwidth=1;
        gbc.weightx=0;
        gbc.insets = new Insets(halfSpace,space,halfSpace,halfSpace);
        gbc.fill = GridBagConstraints.HORIZONTAL;
	add(passwordLabel,gbc);
        // Make the passwordComp grow if resized
        gbc.weightx=1;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridwidth = 3;
        // The full-space bottom inset closes the panel below its last row.
        gbc.insets = new Insets(halfSpace,halfSpace,space,space);
        fPasswordTextField.setMargin(insets);
        add(fPasswordTextField,gbc);
    }


    //
    // Getters/setters
    //

    public JTextField getServerTextField() {
        return fServerTextField;
    }


    public JTextField getPortTextField() {
        return fPortTextField;
    }


    public JTextField getUserTextField() {
        return fUserTextField;
    }


    public JTextField getPasswordTextField() {
        return fPasswordTextField;
    }

    //
    // Inner Classes
    //

    private static class PortFormatter extends MaskFormatter {
        PortFormatter (String mask) throws ParseException {
            super(mask);
        }

        /**
         * Handle the situation where the user has typed something that's
         * not a number; simply beep.
         */
        protected void invalidEdit()  {
            super.invalidEdit();
            Toolkit.getDefaultToolkit().beep();
        }

        /**
         * The JDK JFormattedTextField does not support entering
         * fewer numeric digits than displayed.  This
         * method is a workaround.  It commits the current number of characters
         * as entered by the user. Without the workaround, 5, for example, would not
         * be committed when the field is ####.
         */
        public Object stringToValue(String value) throws ParseException {
            Object old;
            String mask = getMask();
            if (mask != null) {
                // The mask is swapped for one '#' per trimmed character, and only that many
                // leading characters are parsed. For "80   ", the mask becomes "##" and "80" is
                // parsed instead of failing on the placeholder spaces. The finally block restores
                // the original mask even when parsing throws, so the field never keeps the
                // shortened mask.
                setMask(getMaskForString(value));
                try {
                    old = super.stringToValue(value.substring(0,getMask().length()));
                } finally {
                    setMask(mask);
                }
            } else {
                old = super.stringToValue(value);
            }
            return old;
        }
        /**
         * Builds one '#' for each character left after trimming, but only when the input has at
         * most five characters; longer input yields an empty mask.
         */
        private static String getMaskForString(String x) {
            StringBuilder sb = new StringBuilder();
            if (x.length() <= 5) {
                char[] c = x.trim().toCharArray();
                for (int i  = 0; i < c.length;i++) {
                    sb.append('#');
                }
            }
            return sb.toString();
        }
    }

    private class PortFormattedTextField extends JFormattedTextField {
        PortFormattedTextField(final InstWizard app) {
            super();
            // A new PortFormatter with a five-digit mask is built each time the field asks for a
            // formatter. If construction throws, the error is reported and a plain MaskFormatter
            // with no mask is returned instead.
            setFormatterFactory(new JFormattedTextField.AbstractFormatterFactory() {
                    public JFormattedTextField.AbstractFormatter getFormatter(JFormattedTextField ftf) {
                        MaskFormatter fmt = new MaskFormatter();;
                        try {
                            fmt = new PortFormatter("#####");
                        } catch (ParseException e) {
                            // Never happens
                            app.exception(e, false);
                        }
                        return fmt;
                    }
                });

            // No default.
            setFocusLostBehavior(JFormattedTextField.PERSIST);

            // Set the font to the monospaced font at the size of the
            // look and feel text field.
            FontUIResource textFieldFont = (FontUIResource)UIManager.get("TextField.font");
            int style = textFieldFont.getStyle();
            int size = textFieldFont.getSize();
            Font usedFont = new Font("Monospaced", style, size);
            setFont(usedFont);

            // the preferredSize.height is text field height with the default input.
            // we will calculate the preferredSize.width based upon the font and at the spec string length.
            double textFieldPrefHeight = getPreferredSize().getHeight();
            Graphics2D g2 = (Graphics2D) app.getGraphics();
            g2.setFont(usedFont);
            FontMetrics fm = g2.getFontMetrics();
            Insets insets = getInsets();
            // For example, insets of 2 and 2 with a string width of 35 give a preferred width of
            // 40.
            int preferredWidth = insets.left + insets.right + fm.stringWidth("#####") + 1;
            // The Graphics came from the wizard and is released here once measuring is done.
            g2.dispose();

            setPreferredSize(new Dimension(preferredWidth, (int)textFieldPrefHeight));

        }

        public void commitEdit() throws ParseException {
            // The parent commit runs first. If it throws a ParseException the default button is
            // not clicked; after a successful commit, such as pressing Enter in the field, the
            // dialog's OK action runs.
            super.commitEdit();
            // Do the equivalent of "Ok"
            fDefaultButton.doClick();
        }
    }
}
