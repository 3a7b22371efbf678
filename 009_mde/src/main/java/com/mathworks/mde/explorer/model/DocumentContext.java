package com.mathworks.mde.explorer.model;

import java.io.File;

/**
 * Manages the current location of the Explorer.  The location can be set from
 * a {@link File}, a path String or a {@link DocumentList}, and previously
 * visited locations can be returned to.
 */
public interface DocumentContext {

    /**
     * Registers a new {@link DocumentNavigationListener} for navigation events.
     */
    void addNavigationListener(DocumentNavigationListener listener);

    /**
     * Removes a {@link DocumentNavigationListener} for navigation events.
     */
    void removeNavigationListener(DocumentNavigationListener listener);

    /**
     * Adds a listener to changes of the current DocumentList's structure
     * ({@link DocumentListListener#structureChanged(List, List, List)})
     * or contents ({@link DocumentListListener#documentsChanged(List, List, List)}).
     */
    void addChangeListener(DocumentListListener listener);

    /**
     * Removes a listener from changes of the current DocumentList's structure
     * ({@link DocumentListListener#structureChanged(List, List, List)})
     * or contents ({@link DocumentListListener#documentsChanged(List, List, List)}).
     */
    void removeChangeListener(DocumentListListener listener);

    /**
     * Returns the current {@link DocumentList} for this Explorer instance.
     */
    DocumentList getCurrent();

    /**
     * Sets the current location being shown for this Explorer instance.
     * @param location The new location to use.
     */
    void setCurrent(File location);

    /**
     * Returns the String representation of the current location of this Explorer
     * instance.
     */
    String toPathString();

    /**
     * Sets the current location of this Explorer instance by String.
     * @param pathString The String representation of the location to use
     * for this Explorer instance.
     */
    void setByPathString(String pathString);

    /**
     * Sets the current location to the given list.
     */
    void setCurrent(DocumentList location);

    /**
     * Retrieves the last location visited by the user.
     */
    DocumentList getLastLocation();

    /**
     * Goes back to the previous location.
     */
    void goBack();

    /**
     * Retrieves the next location.
     */
    DocumentList getNextLocation();
}
