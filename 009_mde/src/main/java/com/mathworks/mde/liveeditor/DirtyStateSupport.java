package com.mathworks.mde.liveeditor;

import com.mathworks.matlab.api.editor.DirtyState;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Java API supporting setting the dirty flag and sending notifications upon change.
 */
public final class DirtyStateSupport implements DirtyState
{
    /**
     * AtomicBoolean, so isDirty sees the latest value from any thread. The listener list is a
     * plain ArrayList.
     */
    private final AtomicBoolean fDirtyState = new AtomicBoolean(false);
    private final List<DirtyStateListener> fDirtyListeners = new ArrayList<DirtyStateListener>();

    @Override
    public boolean isDirty()
    {
        return fDirtyState.get();
    }

    /**
     * Set the dirty state for this editor.  All the dirty listeners will be notified of the
     * new value, whether or not it differs from the old value.
     * @param dirty
     */
    public void setDirty(final boolean dirty)
    {
        fDirtyState.set(dirty);
        // Listeners are notified in registration order. A listener added twice is called twice.
        for (DirtyStateListener listener : fDirtyListeners) {
            listener.handleDirtyStateChanged(dirty);
        }
    }

    /**
     * Add a dirty state listener
     */
    public void addDirtyListener(DirtyStateListener listener)
    {
        fDirtyListeners.add(listener);
    }

    /**
     * Remove a dirty state listener
     * @param listener
     */
    public void removeDirtyListener(DirtyStateListener listener)
    {
        // Removes only the first occurrence of the listener.
        fDirtyListeners.remove(listener);
    }

    public static interface DirtyStateListener
    {
        /**
         * Handle a dirty state that has changed
         * @param isDirty If true, the dirty state is dirty
         */
        void handleDirtyStateChanged(boolean isDirty);
    }

}
