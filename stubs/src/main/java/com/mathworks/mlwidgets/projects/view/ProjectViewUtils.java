// Stand-in for the maker's project framework (its dialogs): asks for a new project file, in a folder the user
// chooses, or for a project file to open, and hands it to the project controller.
package com.mathworks.mlwidgets.projects.view;

import com.mathworks.mlwidgets.projects.ProjectController;
import com.mathworks.mwswing.MJOptionPane;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

public final class ProjectViewUtils {
    private static final String EXTENSION = "mlprj";

    private ProjectViewUtils() {
    }

    private static JFileChooser chooser(String title) {
        JFileChooser chooser = new JFileChooser();
        chooser.setName("ProjectFileChooser");
        chooser.setDialogTitle(title);
        chooser.setFileFilter(new FileNameExtensionFilter("Project files (*." + EXTENSION + ")", EXTENSION));
        return chooser;
    }

    /** Asks for the folder and name of a new project file, then makes the project there. */
    public static void createNewProject() {
        JFileChooser chooser = chooser("New Project");
        if (chooser.showSaveDialog(null) == JFileChooser.APPROVE_OPTION) {
            File file = chooser.getSelectedFile();
            ProjectController.createProject(file.getName().endsWith("." + EXTENSION) ? file : new File(file.getPath() + "." + EXTENSION));
        }
    }

    /** Asks for a project file, then opens it. */
    public static void openProjectWithConfirm(Component parent, boolean confirm) {
        JFileChooser chooser = chooser("Open Project");
        if (chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
            openProjectWithConfirm(parent, confirm, chooser.getSelectedFile());
        }
    }

    /** Opens the project file; where confirm holds and a project is open, only once the user agrees to close it. */
    public static void openProjectWithConfirm(Component parent, boolean confirm, File projectFile) {
        if (confirm && ProjectController.getCurrentProject() != null
                && MJOptionPane.showConfirmDialog(parent, "Close project " + ProjectController.getCurrentProject().getName()
                        + " and open " + projectFile.getName() + "?", "Open Project", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {
            return;
        }
        ProjectController.openProject(projectFile);
    }
}
