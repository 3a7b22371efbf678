package com.mathworks.mde.explorer.control;

import com.mathworks.api.explorer.Project;
import com.mathworks.common.icons.DocumentIcon;
import com.mathworks.mde.explorer.model.Document;
import com.mathworks.mde.explorer.model.DocumentList;
import com.mathworks.util.AsyncReceiver;

import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * A list of the Projects known to the {@link DocumentManager}.
 *
 */
final class ProjectList extends AbstractDocumentList {

    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mde.explorer.resources.RES_Explorer");

    ProjectList() {
        super(DocumentIcon.PROJECT.getIcon(), sRes.getString("project.list.name"), null /* unknown parent */);
    }

    /**
     * Projects are not contained in any other {@code DocumentList}, so this method returns
     * {@code null}.
     *
     * @return The parent of this DocumentList or {@code null}
     */
    @Override
    public DocumentList getParent() {
        return null;
    }

    /**
     * Builds a fresh ProjectDocumentList for every project on each call. Nothing is cached.
     */
    public List<DocumentList> getChildrenSynchronously() {
        List<DocumentList> children = new Vector<DocumentList>();
        for (Project project : DocumentManager.getProjects()) {
            children.add(new ProjectDocumentList(project));
        }
        return children;
    }

    /**
     * Stops as soon as the receiver returns false. finished() is called whether the loop completes
     * or stops early.
     */
    public void getChildrenAsynchronously(AsyncReceiver<DocumentList> receiver) {
        for (Project project : DocumentManager.getProjects()) {
            if (!receiver.receive(new ProjectDocumentList(project))) {
                break;
            }
        }
        receiver.finished();
    }

    /**
     * Same contract as getChildrenAsynchronously, but each project is delivered wrapped as a
     * ProjectDocument.
     */
    public void getDocumentsAsynchronously(AsyncReceiver<Document> receiver) {
        for (Project project : DocumentManager.getProjects()) {
            if (!receiver.receive(new ProjectDocument(project))) {
                break;
            }
        }
        receiver.finished();
    }

}
