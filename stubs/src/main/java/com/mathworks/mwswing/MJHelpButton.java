// Stand-in for the maker's Swing extensions: the standard Help button of a dialog.
package com.mathworks.mwswing;

public class MJHelpButton extends MJButton {
    public MJHelpButton() {
        super(javax.swing.UIManager.getString("OptionPane.helpButtonText") != null
              ? javax.swing.UIManager.getString("OptionPane.helpButtonText") : "Help");
    }
}
