package com.mathworks.instwiz;

import java.util.regex.Pattern;

import javax.swing.JFormattedTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/*
 * Re-validates the serial number on every document change and notifies a change listener
 */

public class SerialNumValidationDocumentListener implements DocumentListener {
    private boolean serialNumValid = false;
    private WIPanel fPanel;
    private JFormattedTextField fTextField;

    private static final String BLANK_SERIAL_NUM = "     -      -      -      -     ";

    private ChangeListener fListener = null;


    public SerialNumValidationDocumentListener(final ChangeListener aListener, final JFormattedTextField tf) {
        fListener = aListener;
        fTextField = tf;
    }

    public void insertUpdate(final DocumentEvent e) {
        validateSerialNum();
    }

    public void removeUpdate(final DocumentEvent e) {
        validateSerialNum();
    }

    public void changedUpdate(final DocumentEvent e) {
        //implementation for changedUpdate listener
        validateSerialNum();
    }

    public boolean getSerialNumValid() {
        return this.serialNumValid;
    }

    private void validateSerialNum() {
        //how we verify serial number
        final String serialNum = fTextField.getText();

        // Reset first so that any path failing the checks leaves the number invalid.
        this.serialNumValid = false;

        //  strip all non-word characters; the rest must be exactly 20 digits
        if (serialNum != null && !serialNum.equals("")) {
            // Removes everything but letters, digits and underscore. Example:
            // "12345-67890-12345-67890" leaves 20 digits and is valid, while any remaining letter
            // fails the pattern.
            final String rawSN = serialNum.replaceAll("[^\\w]", "");
            final Pattern p = Pattern.compile("^\\d{20}$");
            if (p.matcher(rawSN).matches()) {
                this.serialNumValid = true;
            }
        }

        //    This is how we send the information back
        final ChangeEvent changeEvent1 = new ChangeEvent(this);
        // Fired on every change, valid or not. The listener reads the result through
        // getSerialNumValid.
        fListener.stateChanged(changeEvent1);
    }
}
