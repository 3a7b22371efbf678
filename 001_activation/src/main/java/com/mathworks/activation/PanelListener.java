package com.mathworks.activation;

import com.mathworks.instwiz.EmailValidationDocument;
import com.mathworks.instwiz.SerialNumValidationDocumentListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Hears both checks of the serial number page and lets its Next button go only while the serial
 * number has 20 digits and the e-mail address is well formed.
 */
final class PanelListener implements ChangeListener {
    private final SerialNumPanel fPanel;
    private SerialNumValidationDocumentListener fSerialNumListener;
    private EmailValidationDocument fEmailDocument;

    PanelListener(SerialNumPanel panel) {
        fPanel = panel;
        fPanel.getNextButton().setEnabled(false);
    }

    void setDocsandListeners(SerialNumValidationDocumentListener serialNumListener, EmailValidationDocument emailDocument) {
        fSerialNumListener = serialNumListener;
        fEmailDocument = emailDocument;
    }

    public void stateChanged(ChangeEvent e) {
        boolean valid = fSerialNumListener != null && fEmailDocument != null
            && fSerialNumListener.getSerialNumValid() && fEmailDocument.getEmailValid();
        fPanel.getNextButton().setEnabled(valid);
    }
}
