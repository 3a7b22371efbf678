// Stand-in for the maker's data model API: where a document of type T is kept, and how it is loaded and saved.
package com.mathworks.matlab.api.datamodel;

import java.awt.Component;

public interface BackingStore<T> {
    void load(T document) throws Exception;

    void save(T document) throws Exception;

    /** Saves to the store's place, asking for one (a file dialog over parent) where there is none yet; false where cancelled. */
    boolean negotiateSave(T document, Component parent) throws Exception;

    /** Asks for a new place and saves there; false where cancelled. */
    boolean negotiateSaveAs(T document, Component parent) throws Exception;

    StorageLocation getStorageLocation();

    boolean isPersistenceLocationSet();
}
