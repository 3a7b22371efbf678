package com.mathworks.mde.explorer.model;

/**
 * Told the previous and the new list each time the current location changes.
 */
public interface DocumentNavigationListener {

    /** Called to indicate a change to the current location */
    void navigationChange(DocumentList oldList, DocumentList newList);
}
