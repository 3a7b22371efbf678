/*
 * Adapts a Project to the Document interface so it can be listed like a file. The name comes from
 * the project, while date, size, existence and file all read the project's file. Equality and
 * hashing delegate to the Project, so two wrappers of equal projects match.
 */
package com.mathworks.mde.explorer.control;

import com.mathworks.api.explorer.Project;
import com.mathworks.common.icons.DocumentIcon;
import com.mathworks.mde.explorer.model.Document;
import com.mathworks.util.ParameterRunnable;

import java.io.File;
import java.util.Date;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.JComponent;

/**
 *  A Document backed by a Project.
 *
 */
final class ProjectDocument implements Document {

    private final Project fProject;

    private static ResourceBundle sRes;

    static
    {
        sRes = ResourceBundle.getBundle("com.mathworks.mde.explorer.resources.RES_Explorer");        
    }

    ProjectDocument(Project argProject) {
        fProject = argProject;
    }
        
    public String getName() {
        return fProject.getName();
    }
    
    public Icon getIcon() {
        return DocumentIcon.PROJECT.getIcon();
    }
    
    public Date getDateModified() {
        // File.lastModified gives 0 for a missing file, so the date becomes the epoch then.
        return new Date(fProject.getProjectFile().lastModified());
    }
    
    public long getSize() {
        return (int)fProject.getProjectFile().length();
    }
    
    public String getTypeName() {
        return sRes.getString("project.typename");
    }
    
    public void getDetailPanel(ParameterRunnable<JComponent> argDetailPanel) {
        // There is no detail panel; the callback runs at once with null.
        argDetailPanel.run(null);
    }
    
    public File getFile() {
        return fProject.getProjectFile();
    }
    
    public boolean isDirectory() {
        // Treated as a plain document even though it stands for a project.
        return false;
    }
    
    public boolean exists() {
        return fProject.getProjectFile().exists();
    }
    
    public int hashCode() {
        return fProject.hashCode();
    }
    
    public boolean equals(Object obj) {
        return (obj != null && obj instanceof ProjectDocument && fProject.equals(((ProjectDocument)obj).fProject));
    }  
    
    Project getProject() {
        return fProject;
    }
}
