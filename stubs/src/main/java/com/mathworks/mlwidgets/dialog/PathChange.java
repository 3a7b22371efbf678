// Stand-in for the maker's desktop widget library PathChange: before a file is used, makes sure the engine
// finds it. When its folder is neither the current folder nor on the search path, the user chooses (in a
// PathUpdateDialog) to change to it, to add it to the path, or to cancel; the observer hears once the engine
// finds the file, and not at all after cancel.
package com.mathworks.mlwidgets.dialog;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.MatlabPath;

import java.awt.Frame;
import java.io.File;
import java.util.Arrays;

public class PathChange {
    public PathChange(Frame parent, String title, int action, String path, File file, CompletionObserver observer,
                      String helpTopic, boolean modal) {
        String folder = new File(path).getAbsoluteFile().getParent();
        if (new File(folder).equals(new File(MatlabPath.getCWD()).getAbsoluteFile())
                || Arrays.asList(MatlabPath.getSearchPath()).contains(folder)) {
            observer.completed(0, null);
            return;
        }
        String message = "'" + file.getName() + "' is not in the current folder or on the search path.";
        switch (new PathUpdateDialog(parent, title, message, "Run").showDialog()) {
            case PathUpdateDialog.CHOICE_CHANGEPATH:
                MatlabPath.setCWD(folder, observer);
                break;
            case PathUpdateDialog.CHOICE_ADDPATHTOP:
                MatlabPath.prepend(folder, observer);
                break;
            case PathUpdateDialog.CHOICE_ADDPATHBOTTOM:
                MatlabPath.append(folder, observer);
                break;
            default:
                break;
        }
    }

    /** The same, as the later file browser asks it: the action is told in words ("to run"), the dialog is modal. */
    public PathChange(Frame parent, String title, String action, String path, File file, CompletionObserver observer,
                      String helpTopic) {
        this(parent, title, 0, path, file, observer, helpTopic, true);
    }
}
