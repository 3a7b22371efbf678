// Stand-in for the maker's desktop widget library PathUpdateDialog: told that a file is not on the engine's
// search path, the user chooses to change the current folder to the file's, to add its folder to the top or
// the bottom of the path, or to cancel.
package com.mathworks.mlwidgets.dialog;

import java.awt.Component;
import javax.swing.JOptionPane;

public class PathUpdateDialog {
    public static final int CHOICE_CANCEL = 0;
    public static final int CHOICE_CHANGEPATH = 1;
    public static final int CHOICE_ADDPATHTOP = 2;
    public static final int CHOICE_ADDPATHBOTTOM = 3;

    private final Component fParent;
    private final String fTitle;
    private final String fMessage;
    private final String fAction;

    /** action names what the file is wanted for (as "Run"), shown on the dialog. */
    public PathUpdateDialog(Component parent, String title, String message, String action) {
        fParent = parent;
        fTitle = title;
        fMessage = message;
        fAction = action;
    }

    /** Shows the dialog and gives the choice made (one of the CHOICE_ values). */
    public int showDialog() {
        String[] options = {"Change Folder", "Add to Path (top)", "Add to Path (bottom)", "Cancel"};
        int answer = JOptionPane.showOptionDialog(fParent, fMessage, fTitle == null ? fAction : fTitle,
            JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
        switch (answer) {
            case 0:
                return CHOICE_CHANGEPATH;
            case 1:
                return CHOICE_ADDPATHTOP;
            case 2:
                return CHOICE_ADDPATHBOTTOM;
            default:
                return CHOICE_CANCEL;
        }
    }
}
