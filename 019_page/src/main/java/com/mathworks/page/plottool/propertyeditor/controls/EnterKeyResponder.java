package com.mathworks.page.plottool.propertyeditor.controls;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;

/**
 * Responds to the action of a person hitting the Enter key in a JTextField.
 * This responder object is associated with a source and when the Enter key
 * is pressed in the field associated with that source, it will call the
 * source's implementation of {@link AbstractMultiFieldControl#doEventResponse(JTextField)}
 */
class EnterKeyResponder extends KeyAdapter{
    
    private final AbstractMultiFieldControl source;
    
    /**
     * Creates an EnterKeyResponder associated with this particular source.
     * The source must have the method doEventResponse(JTextField) implemented.
     * 
     * @param source the control notified when Enter is pressed
     */
    EnterKeyResponder(AbstractMultiFieldControl source){
	
	// The control whose doEventResponse handles the field where Enter was pressed.
	this.source = source;
    }

    /** Handles hitting of the Enter key. */
    public void keyPressed (KeyEvent e) {
		// Only Enter triggers a response, so text is not validated on every keystroke. This runs
		// on key press, in addition to any action listener that also reacts to Enter.
		if (e.getKeyCode () == KeyEvent.VK_ENTER)
		    source.doEventResponse ((JTextField) e.getSource ());
    }
}
