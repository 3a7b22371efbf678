// Stand-in for the maker's desktop widget library PathUtils: whether the engine's answer to a path change
// carries its warning that the change will not last past the session, and the dialog that says so.
package com.mathworks.mlwidgets.path;

import java.awt.Component;
import javax.swing.JOptionPane;

public class PathUtils {
    private static final String WARNING = "could not be saved";

    public static boolean changeNotificationWarningThrown(Object result) {
        return result != null && result.toString().contains(WARNING);
    }

    /** The same dialog; the count of changes is not shown. */
    public static void showChangeNotificationDialog(Component parent, int changes) {
        showChangeNotificationDialog(parent);
    }

    /** Tells the user that private, class (@name) and package (+name) folders cannot stand on the path. */
    public static void showInvalidPathEntryDialog(Component parent, String title) {
        JOptionPane.showMessageDialog(parent, "Private, class and package folders cannot be added to the path.",
            title, JOptionPane.ERROR_MESSAGE);
    }

    public static void showChangeNotificationDialog(Component parent) {
        JOptionPane.showMessageDialog(parent, "The change to the search path could not be saved for future sessions.",
            "Path", JOptionPane.WARNING_MESSAGE);
    }
}
