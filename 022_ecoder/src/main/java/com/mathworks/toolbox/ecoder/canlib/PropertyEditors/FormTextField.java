package com.mathworks.toolbox.ecoder.canlib.PropertyEditors;

import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;

/**
 * compared to the super class
 * action events are fired only when the user presses
 * <ENTER> or focus is removed.
 *
 * This textfield processes the keyevents itself, so this
 * functionality does not have to be implemented in subclasses.
 *
 *
 * The functionality of focusevents and onlyfiresshortevents
 * could not be coded in processKeyEvent, because only processfocusevents
 * and processActionEvents are called on focus and textchanges
 *
 */
public class FormTextField extends JTextField
{
	/**
	 * Starts true so that losing focus before any typing fires no action.
	 */
	private boolean lastKeyWasSpecial = true;
	String oldText = "";

	protected void processFocusEvent (FocusEvent e) 
	{
		super.processFocusEvent(e);
		// Temporary focus losses, such as switching windows, keep pending edits unsent.
		if (!e.isTemporary()) {
			if (e.getID() == FocusEvent.FOCUS_LOST) {
				if (!lastKeyWasSpecial) 
					fireActionPerformed();
				}
			}
	}

	protected void fireActionPerformed()
	{
		super.fireActionPerformed();
		oldText = getText();
	}
	
	public void cancelLastChange()
	{
		requestFocus();
		selectAll();
	}
	
	/**
	 * Records each programmatic text so that Escape can restore it.
	 */
	public void setText(String newText)
	{
		super.setText(newText);
		oldText = newText;
	}
	
	protected void processKeyEvent(KeyEvent e)
	{
		super.processKeyEvent(e);
		if(e.getKeyCode() == KeyEvent.VK_ESCAPE) {
			// Acts only on key release; press and typed events pass through untouched.
			if (e.getID() != KeyEvent.KEY_RELEASED) return;
			lastKeyWasSpecial = true;
			setText(oldText);
			} 
		else if(e.getKeyCode() == KeyEvent.VK_ENTER) {
				if (e.getID() != KeyEvent.KEY_RELEASED) return;
				lastKeyWasSpecial = true;
				fireActionPerformed();
			}
		else  {
			lastKeyWasSpecial = false;
			}
	}
}
