// Stand-in for the maker's project framework (its dialogs): lets the user pick one of the current project's
// folders.
package com.mathworks.mlwidgets.projects.view;

import com.mathworks.mlwidgets.projects.ProjectController;
import com.mathworks.util.ParameterRunnable;

import java.awt.Component;
import java.io.File;

import javax.swing.JOptionPane;

public final class ProjectFilteredFileChooser {
    public enum Type { FOLDERS }

    private ProjectFilteredFileChooser() {
    }

    /** Shows the project's folders (the initial one selected, where given); the choice, or null, goes to the runnable. */
    public static void showDialog(Component parent, Type type, File initial, String prompt, ParameterRunnable<File> chosen) {
        File[] folders = ProjectController.getCurrentProject().getFiles().getAllFolders();
        Object choice = JOptionPane.showInputDialog(parent, prompt, "Choose Folder", JOptionPane.QUESTION_MESSAGE, null,
                folders, initial != null ? initial : folders.length > 0 ? folders[0] : null);
        chosen.run((File) choice);
    }
}
