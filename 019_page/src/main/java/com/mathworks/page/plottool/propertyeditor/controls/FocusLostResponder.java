package com.mathworks.page.plottool.propertyeditor.controls;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;

/**
 * When a user exits an editing field, this responder object calls the method
 * doEventResponse() of the associated source for the field.
 */
class FocusLostResponder extends FocusAdapter {
    
    /**
     * The control whose doEventResponse receives each field that loses focus.
     */
    private final AbstractMultiFieldControl source;
    
    FocusLostResponder(AbstractMultiFieldControl source){
	this.source = source;
    }
    /** Handle loss of editing focus on a particular text field. */
    public void focusLost (FocusEvent e) {
		// The cast assumes this listener is attached only to JTextFields. Leaving a field
		// validates its text at once.
		source.doEventResponse ((JTextField) e.getSource ());
    }
    
}
