package com.mathworks.mde.richeditor;

import com.mathworks.matlab.api.editor.DirtyState;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Implementation of {@link DirtyState} that notifies registered listeners of changes.
 */
public final class DirtyStateSupport implements DirtyState {
    /**
     * The flag is atomic, but the listener list is not synchronized.
     */
    private final AtomicBoolean fDirtyState = new AtomicBoolean(false);
    private final List<DirtyStateListener> fDirtyListeners = new ArrayList<DirtyStateListener>();

    @Override
    public boolean isDirty() {
        return fDirtyState.get();
    }
    
    /**
     * Update the current dirty state and notify listeners of the change
     */
    public void setDirty(boolean isDirty){
        // Listeners are notified on every call, even when the value has not changed, synchronously
        // and in the order they were added.
        fDirtyState.set(isDirty);
        // Adding or removing a listener from inside a callback causes the ArrayList iterator to
        // throw ConcurrentModificationException.
        for(DirtyStateListener listener : fDirtyListeners){
            listener.handleDirtyStateChanged(isDirty);
        }
    }
    
    /**
     * Add a listener for dirty state changes.
     * Not thread-safe.
     */
    public void addDirtyListener(DirtyStateListener listener){
        // Duplicates are allowed: a listener added twice is notified twice, and each remove call
        // drops only one occurrence.
        fDirtyListeners.add(listener);
    }
    
    /**
     * Remove a dirty state listener.
     * Not thread-safe.
     */
    public void removeDirtyListener(DirtyStateListener listener){
        fDirtyListeners.remove(listener);
    }
    
    /**
     * Interface used to notify listeners about changes to this dirty state
     */
    public interface DirtyStateListener {
        public void handleDirtyStateChanged(boolean isDirty);
    }
    
}
