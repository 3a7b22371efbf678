// Stand-in for the maker's data model API: told when a backing store has saved or loaded its document.
package com.mathworks.matlab.api.datamodel;

public interface BackingStoreEventListener<T> {
    void backingStoreSaved(BackingStore<T> eventSource);

    void backingStoreLoaded(BackingStore<T> eventSource);
}
