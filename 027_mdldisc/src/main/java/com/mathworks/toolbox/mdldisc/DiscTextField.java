package com.mathworks.toolbox.mdldisc;

import com.mathworks.mwswing.MJTextField;

import java.awt.event.KeyEvent;

//==============================================================================
/**
 * <p/>
 * Custom text field to work around the interception and suppression of
 * key events by the menu system.
 */
//==============================================================================
class DiscTextField extends MJTextField {
    //==========================================================================
    // Constructor
    //==========================================================================

    /**
     * Constructs a new DiscTextField with the specified number of columns
     */
    public DiscTextField(int nCols) {
        super(nCols);
    }

    /**
     * Process key events. Unmodified D, S and P keys are put into the
     * text directly and consumed, so the menu system cannot intercept them.
     */
    public void processKeyEvent(KeyEvent keyEvt) {
        // Only keys with no modifiers are taken. Shift+D has a modifier and goes through normal
        // processing.
        if ( ( ( keyEvt.getKeyCode() == KeyEvent.VK_D ) ||
                ( keyEvt.getKeyCode() == KeyEvent.VK_S ) ||
                ( keyEvt.getKeyCode() == KeyEvent.VK_P ) ||
                ( ( keyEvt.getID() == KeyEvent.KEY_TYPED ) &&
                  ( "dsp".indexOf( Character.toLowerCase( keyEvt.getKeyChar() ) ) >= 0 ) ) ) &&
                ( keyEvt.getModifiers() == 0 ) ) {
            // Pressed and released events are consumed too, but only KEY_TYPED carries the
            // character.
            if ( keyEvt.getID() == KeyEvent.KEY_TYPED ) {
                char[] keyChar = {keyEvt.getKeyChar()};
                // The character goes where the caret is, replacing any selected text, as typing does.
                replaceSelection( new String(keyChar));
            }
            keyEvt.consume();
        } else {
            super.processKeyEvent(keyEvt);
        }
    }
}
