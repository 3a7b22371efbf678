package com.mathworks.mde.explorer.model;

import java.util.List;

/**
 * Receives the added, removed and current lists when the current location's children or documents
 * change.
 */
public interface DocumentListListener {

    /** Called when the structure of the current location has changed. */
    void structureChanged(List<DocumentList> added, List<DocumentList> removed, List<DocumentList> current);

    /** Called when the contents of the current location have changed. */
    void documentsChanged(List<Document> added, List<Document> removed, List<Document> current);
}
