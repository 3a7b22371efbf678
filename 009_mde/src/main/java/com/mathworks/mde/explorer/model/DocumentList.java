package com.mathworks.mde.explorer.model;

import com.mathworks.util.AsyncReceiver;

import java.util.List;

import javax.swing.Icon;

/**
 * Represents a list of documents (generally the contents of a directory) and
 * its place in the location hierarchy.  Children can be loaded synchronously
 * or asynchronously through {@link #getChildrenAsynchronously(AsyncReceiver)}.
 */
public interface DocumentList {

    /**
     * Returns the icon associated with this DocumentList as it should appear in the
     * hierarchy.
     */
    Icon getIcon();

    /**
     * Returns the name of this DocumentList.
     */
    String getName();

    /**
     * Returns the parent of this list in the hierarchy.
     */
    DocumentList getParent();

    /**
     * Returns <code>true</code> if this DocumentList has children.
     */
    boolean hasChildren();

    /**
     * Returns a List of the contained children, fetched synchronously.
     */
    List<DocumentList> getChildrenSynchronously();

    /**
     * Loads the list of children under this DocumentList, passing them to the
     * given receiver.
     */
    void getChildrenAsynchronously(AsyncReceiver<DocumentList> receiver);

    /**
     * Loads the list of Documents contained in this DocumentList, passing them to
     * the given receiver.
     */
    void getDocumentsAsynchronously(AsyncReceiver<Document> receiver);
}
