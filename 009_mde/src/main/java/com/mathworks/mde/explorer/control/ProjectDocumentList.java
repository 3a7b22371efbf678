/*
 * Presents a Project as a leaf DocumentList under the shared project list. It has no child lists,
 * and its documents are the project's files converted through DocumentUtils.
 */
package com.mathworks.mde.explorer.control;

import com.mathworks.api.explorer.Project;
import com.mathworks.common.icons.DocumentIcon;
import com.mathworks.mde.explorer.model.Document;
import com.mathworks.mde.explorer.model.DocumentList;
import com.mathworks.util.AsyncReceiver;

import java.util.List;
import java.util.Vector;

/**
 *  A DocumentList that wraps a Project object.
 *  
 */
final class ProjectDocumentList extends AbstractDocumentList {
    
    private final Project fProject;
    
    ProjectDocumentList(Project argProject) {
        // The name given to the superclass is fixed here, while getName reads the project on every
        // call.
        super(DocumentIcon.PROJECT.getIcon(), argProject.getName(), DocumentManager.getProjectList());
        fProject = argProject;
    }
    
    public Project getProject() {
        return fProject;
    }
    
    public String getName() {
        return fProject.getName();
    }
    
    public List<DocumentList> getChildrenSynchronously() {
        // A fresh empty list on every call.
        return new Vector<DocumentList>(0);
    }
    
    public void getChildrenAsynchronously(AsyncReceiver<DocumentList> argOutput) {
        // Signals completion at once without delivering any child.
        argOutput.finished();
    }
    
    public void getDocumentsAsynchronously(AsyncReceiver<Document> argOutput) {
        DocumentUtils.filesToDocuments(fProject.getFiles(), argOutput);
    }
    
    public boolean equals(Object obj) {
        // A null argument fails instanceof and returns false.
        return (obj instanceof ProjectDocumentList) && ((ProjectDocumentList)obj).fProject.equals(fProject);
    }
    
    public int hashCode() {
        return fProject.hashCode();
    }
}
