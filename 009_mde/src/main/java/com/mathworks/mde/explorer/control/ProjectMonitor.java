/*
 * Keeps projects in step with changes reported by the file system cache, through one listener
 * registered in init. On creates and modifies, it first notifies the project list about any
 * registered project files that changed. It then notifies each project's contents about matching
 * member files. On a move, it repoints a moved project file and replaces the moved file in every
 * project that lists it. On deletion, it removes deleted projects first and then strips deleted
 * files from the projects that remain. Save failures on member files show an error dialog, while
 * failures on project-level changes are only logged.
 */
package com.mathworks.mde.explorer.control;

import com.mathworks.api.explorer.Project;
import com.mathworks.mde.explorer.Explorer;
import com.mathworks.mde.explorer.model.Document;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.util.Log;

import javax.swing.JOptionPane;
import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Vector;

/**
 * A class that monitors when files are added, removed or renamed from
 * files that are associated with projects. If a single project is added,
 * removed or modified, this class will notify those documents. If files
 * associated with a project are added, removed or modified, those
 * projects will also be notified.
 *
 */
public class ProjectMonitor {

    /**
     * Supplies the error dialog strings and is loaded once, when the class is initialized.
     */
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mde.explorer.resources.RES_Explorer");

    private ProjectMonitor() { }

    public static void init() {
        // Each call adds another listener, so calling init twice would deliver every event twice.
        DocumentManager.getFileSystemCache().addListener(new FileSystemListener() {
            public void filesChanged(List<File> currentFiles, List<File> createdFiles, List<File> modifiedFiles) {
                // First notify modifications to any project files themselves
                Set<File> capturedFiles = new HashSet<File>();
                // Created and modified files are merged into one set, so a file reported in both
                // is handled once.
                capturedFiles.addAll(createdFiles);
                capturedFiles.addAll(modifiedFiles);
                Set<ProjectDocument> projectDocuments = getRegisteredProjects(capturedFiles);
                // The project list is notified only when a registered project file itself was
                // created or modified.
                if (projectDocuments.size() > 0) {
                    // The project list has changed
                    DocumentNotifier.notifyDocumentsChanged(DocumentManager.getProjectList(), new Vector<Document>(projectDocuments));
                }

                // Then notify modifications to the files within all known projects
                for (Project project : DocumentManager.getProjects()) {
                    List<Document> projectFiles = new Vector<Document>();
		    // Copying the members into a hash set makes each membership check run in constant
		    // time.
		    Set<File> projectSet = new HashSet<File>(project.getFiles());
		    for (File createdFile : capturedFiles) {
                        if (projectSet.contains(createdFile)) {
                            projectFiles.add(DocumentManager.getFileSystemCache().retrieveSingleFile(createdFile));
                        }
                    }

                    // Members found in currentFiles are added as well, so a file that appears in
                    // both lists is added once for each list.
                    for (File currentFile : currentFiles) {
                        if (projectSet.contains(currentFile)) {
                            projectFiles.add(DocumentManager.getFileSystemCache().retrieveSingleFile(currentFile));
                        }
                    }

                    if (projectFiles.size() > 0) {
                        // Notifies the project's contents list, and only when at least one member
                        // matched.
                        DocumentNotifier.notifyDocumentsChanged(DocumentUtils.getProjectContents(project), projectFiles);
                    }
                }
            }

            public void fileMoved(File source, File destination) {
                // A moved project file updates its project; a moved member file
                // is replaced in every project that contains it.
                Project project = getRegisteredProject(source);
                if (project != null) {
                    try {
                        // Points the project at the file's new location; an IOException here is
                        // only logged.
                        DocumentActionManager.changeProjectFile(project, destination);
                    } catch (IOException e) {
                        Log.logException(e);
                    }
                }

                // Runs after the project-file update, so a moved member file is replaced in every
                // project that lists it.
                for (Project current : DocumentManager.getProjects()) {
                    List<File> list = current.getFiles();
                    if (list.contains(source)) {
                        try {
                            DocumentManager.replaceFileInProject(current, source, destination);
                        } catch (IOException e) {
                            MJOptionPane.showMessageDialog(Explorer.getInstance(), sRes.getString("saveproject.error"), sRes.getString("saveproject.error.title"), JOptionPane.ERROR_MESSAGE);
                        }
                    }
                }
            }

            public void filesDeleted(List<File> deletedFiles) {
                // As in "filesChanged", projects takes priority over files within a project
                Set<ProjectDocument> projects = getRegisteredProjects(deletedFiles);
                // Each deleted registered project file removes its project before the member scan
                // below.
                for (ProjectDocument project : projects) {
                    try {
                        DocumentManager.removeProject(project.getProject());
                    } catch (IOException e) {
                        Log.logException(e);
                    }
                }

                for (Project project : DocumentManager.getProjects()) {
                    List<File> removalFiles = new Vector<File>();
                    Set<File> projectSet = new HashSet<File>(project.getFiles());
                    // Collects all deleted members of this project so that one
                    // removeFilesFromProject call updates it.
                    for (File deletedFile : deletedFiles) {
                        if (projectSet.contains(deletedFile)) {
                            removalFiles.add(deletedFile);
                        }
                    }
                    if (removalFiles.size() > 0) {
                        try {
                            DocumentManager.removeFilesFromProject(project, removalFiles);
                        } catch (IOException e) {
                            MJOptionPane.showMessageDialog(Explorer.getInstance(), sRes.getString("saveproject.error"), sRes.getString("saveproject.error.title"), JOptionPane.ERROR_MESSAGE);
                        }
                    }
                }
            }
        });
    }

    private static Project getRegisteredProject(File file) {
        // Only names ending with the project extension are compared, by File.equals, against
        // registered project files; any other file returns null without scanning.
        if (file.getName() != null && file.getName().endsWith(DocumentManager.getProjectFileExtension())) {
            for (Project project : DocumentManager.getProjects()) {
                if (project.getProjectFile().equals(file)) {
                    return project;
                }
            }
        }
        return null;
    }

    private static Set<ProjectDocument> getRegisteredProjects(Collection<File> files) {
        Set<ProjectDocument> result = new HashSet<ProjectDocument>();
        // Removes duplicate input files, so each file is looked up only once.
        for (File file :  new HashSet<File>(files)) {
            Project registeredProject = getRegisteredProject(file);
            if (registeredProject != null) {
                result.add(new ProjectDocument(registeredProject));
            }
        }
        return result;
    }

}
