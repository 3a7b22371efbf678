// Stand-in for the maker's project framework (its dialogs): picks the current project's main file among the
// files it can run, and the arguments it is run with.
package com.mathworks.mlwidgets.projects.view;

import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.projects.ProjectController;
import com.mathworks.mlwidgets.projects.model.Project;
import com.mathworks.widgets.prefs.PrefsHelp;
import com.mathworks.widgets.prefs.PrefsNode;

import java.awt.GridLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class MainFileSettingsPanel extends JPanel {
    private final JComboBox<File> fFiles;
    private final JTextField fArguments;

    /** The files of the folder are listed first; the given file is selected, else the present main file. */
    public MainFileSettingsPanel(File folder, File selected) {
        super(new GridLayout(0, 1, 4, 4));
        Project project = ProjectController.getCurrentProject();
        List<File> files = new ArrayList<File>();
        int first = 0;
        for (File f : project.getFiles().getAllFolders()) {
            File[] children = f.listFiles();
            for (int i = 0; children != null && i < children.length; i++) {
                if (project.canRun(children[i])) {
                    files.add(f.equals(folder) ? first++ : files.size(), children[i]);
                }
            }
        }
        fFiles = new JComboBox<File>(files.toArray(new File[0]));
        fFiles.setName("MainFileCombo");
        fFiles.setSelectedItem(selected != null && files.contains(selected) ? selected : project.getMainFile());
        fArguments = new JTextField(project.getMainFileArgs(), 30);
        fArguments.setName("MainFileArguments");
        add(new JLabel("Main file:"));
        add(fFiles);
        add(new JLabel("Arguments:"));
        add(fArguments);
    }

    /** A main file must be chosen. */
    public boolean validateChanges(PrefsNode node) {
        return fFiles.getSelectedItem() != null;
    }

    public void commitChanges(PrefsNode node) {
        ProjectController.getCurrentProject().setMainFile((File) fFiles.getSelectedItem(), fArguments.getText());
    }

    public PrefsHelp getHelp() {
        return new PrefsHelp(MLHelpServices.getDocRoot() + "/techdoc/env_csh/env_csh.map", "desktop_project_main_file");
    }
}
