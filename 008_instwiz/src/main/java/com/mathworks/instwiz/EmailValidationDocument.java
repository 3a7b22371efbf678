/*
 * Keeps an email text field's content validated: after every insert or remove it re-checks the
 * field's text, stores the result and either enables the panel's Next button or notifies a change
 * listener.
 */
package com.mathworks.instwiz;

import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

public class EmailValidationDocument extends FixedLengthDocument {
	
	private WIPanel fPanel = null;
	private JTextField fTextField = null;
	private ChangeListener fListener = null;
	
	private boolean emailValid = false;
	
	public EmailValidationDocument(WIPanel panel, JTextField tf) {
		super(70);
		fPanel = panel;
		fTextField = tf;
		// Validating here sets the Next button's initial state; the listener constructor does not
		// validate until the first edit.
		validateEmail();
	}
	
	public EmailValidationDocument(ChangeListener listener, JTextField tf) {
		super(70);
		fListener = listener;
		fTextField = tf;
	}

    public void insertString(int offset, String str, AttributeSet attributeSet) throws BadLocationException {
    	
    	super.insertString(offset, str, attributeSet);
    	// Validation runs after the super call so the checked text includes this edit.
    	validateEmail();
    	
    }
    
    public void remove(int offset, int length) throws BadLocationException {
    	
    	super.remove(offset, length);
    	validateEmail();
    	
    }
    
    public boolean getEmailValid() {
    	return emailValid;
    }
    
    private void validateEmail() {

    	emailValid = EmailValidator.validate(fTextField.getText());
		// A panel takes precedence over a listener; with neither set, only emailValid is updated.
		if (fPanel != null) {
			fPanel.getNextButton().setEnabled(emailValid);
		} else if (fListener != null) {
			ChangeEvent e = new ChangeEvent(this);
			fListener.stateChanged(e);
		}
    }
	
}
