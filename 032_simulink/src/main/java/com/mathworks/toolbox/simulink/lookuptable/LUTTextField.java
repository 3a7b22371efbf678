package com.mathworks.toolbox.simulink.lookuptable;

import com.mathworks.mwswing.MJTextField;

/**
 * An extension of a MJTextField, which always has focus.
 *
 */
public class LUTTextField extends MJTextField {
    //----------------------------------------------------------------------------
    //  C  O  N  S  T  R  U  C  T  O  R
    //----------------------------------------------------------------------------
	
    /**
     * Constructor.
     */
    public LUTTextField() {
        super();
    }

    //----------------------------------------------------------------------------
    //  F   O   C   U   S    O   V   E   R   R   I   D   E
    //----------------------------------------------------------------------------
    /**
     * Have the TextField manage the focus.
     */
	public boolean isManagingFocus() {
        // Returning true makes Swing leave Tab to the field and move focus traversal to Ctrl-Tab.
        return true;
    }
	
    /**
     * Catch addNotify() events.  This method is called when the Component
     * is added to a displayable container; the TextField then requests
     * the focus and selects its contents.
     */
	public void addNotify() {
		super.addNotify();        // Call super class
	    // Focus is requested only after super.addNotify, because a component must be displayable
	    // to take focus. Selecting everything lets typed input replace the old contents.
	    requestFocus();           // Set focus to current TextField
	    selectAll();              // Select all contents
	}
}
