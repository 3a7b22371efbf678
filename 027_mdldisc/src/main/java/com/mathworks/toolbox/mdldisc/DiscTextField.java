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
     * Process key events. Unmodified D, S and P keys are appended to the
     * text directly and consumed, so the menu system cannot intercept them.
     */
    public void processKeyEvent(KeyEvent keyEvt) {
        // Only presses with no modifiers are taken. Shift+D has a modifier and goes through normal
        // processing.
        if ( ( ( keyEvt.getKeyCode() == KeyEvent.VK_D ) ||
                ( keyEvt.getKeyCode() == KeyEvent.VK_S ) ||
                ( keyEvt.getKeyCode() == KeyEvent.VK_P ) ) &&
                ( keyEvt.getModifiers() == 0 ) ) {
            // Pressed and released events are consumed too, but only KEY_TYPED carries the
            // character.
            if ( keyEvt.getID() == KeyEvent.KEY_TYPED ) {
                char[] keyChar = {keyEvt.getKeyChar()};
                // The character is always appended at the end, regardless of caret position or
                // selected text.
                setText(getText().concat( new String(keyChar)));
            }
            keyEvt.consume();
        } else {
            super.processKeyEvent(keyEvt);
        }
    }
}
