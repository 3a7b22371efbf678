// Stand-in for the maker's tool strip framework (not rebuilt): a button of the tool strip, with the key that
// chooses it from the keyboard.
package com.mathworks.toolstrip.components;

import javax.swing.JButton;

public class TSButton extends JButton {
    public TSButton() {
    }

    public TSButton(String text) {
        super(text);
    }

    public void setButtonMnemonic(String key) {
        setMnemonic(key.charAt(0));
    }
}
