// Stand-in for the maker's dialog helpers: a confirmation dialog with a "Do not show this
// message again" box, remembered in Prefs under the given key.
package com.mathworks.widgets;

import com.mathworks.services.Prefs;

import java.awt.Component;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;

public class Dialogs {
    /**
     * Asks the question unless the user has turned it off under prefKey; then it answers
     * JOptionPane.CLOSED_OPTION without showing anything. showByDefault is the preference's
     * value when it was never stored; the width (in characters) is not used by this stand-in.
     */
    public static int showOptionalConfirmDialog(Component parent, Object message, String title, int optionType,
                                                int messageType, String prefKey, int width, boolean showByDefault) {
        if (!Prefs.getBooleanPref(prefKey, showByDefault)) {
            return JOptionPane.CLOSED_OPTION;
        }
        JCheckBox dontShow = new JCheckBox("Do not show this message again");
        int answer = JOptionPane.showConfirmDialog(parent, new Object[]{message, dontShow}, title, optionType,
                messageType);
        if (dontShow.isSelected()) {
            Prefs.setBooleanPref(prefKey, false);
        }
        return answer;
    }
}
