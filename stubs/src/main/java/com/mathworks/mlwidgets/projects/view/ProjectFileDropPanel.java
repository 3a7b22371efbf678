// Stand-in for the maker's project framework (its dialogs): asks whether files dropped on a folder of the
// project are copied into it, or have their own folders added to the project.
package com.mathworks.mlwidgets.projects.view;

import java.awt.GridLayout;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class ProjectFileDropPanel extends JPanel {
    public enum Option { COPY, ADD_FOLDERS }

    private final JRadioButton fCopy;

    public ProjectFileDropPanel(File targetFolder, File[] files) {
        super(new GridLayout(0, 1));
        add(new JLabel(files.length + " file(s) dropped on " + targetFolder.getName() + ":"));
        fCopy = new JRadioButton("Copy them into " + targetFolder.getName(), true);
        fCopy.setName("CopyOption");
        JRadioButton addFolders = new JRadioButton("Add their folders to the project");
        addFolders.setName("AddFoldersOption");
        ButtonGroup group = new ButtonGroup();
        group.add(fCopy);
        group.add(addFolders);
        add(fCopy);
        add(addFolders);
    }

    public Option getOption() {
        return fCopy.isSelected() ? Option.COPY : Option.ADD_FOLDERS;
    }
}
