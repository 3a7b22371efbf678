package com.mathworks.toolbox.eml;

import java.util.EventObject;

/**
 * A change of an {@link EMLState}, told to its {@link EMLStateListener}s. The flags are EMLState's
 * change bits: 1 init, 4 title, 16 UI state, 32 lock, 64 dirty, 256 debuggable, 512 debug arrow.
 */
public class EMLStateEvent extends EventObject {
    private final int fFlags;
    /** Set by a listener that keeps the event from the listeners after it. */
    protected boolean fConsumed;

    EMLStateEvent(EMLState state, int flags) {
        super(state);
        fFlags = flags;
    }

    EMLState state() {
        return (EMLState) getSource();
    }

    EMLDocumentApi document() {
        return state().document();
    }

    boolean wasConsumed() {
        return fConsumed;
    }

    boolean isInitialized() {
        return (fFlags & 1) != 0;
    }

    boolean hasTitleChanged() {
        return (fFlags & 4) != 0;
    }

    boolean hasUIStateChanged() {
        return (fFlags & 16) != 0;
    }

    boolean hasLockChanged() {
        return (fFlags & 32) != 0;
    }

    boolean hasDirtyChanged() {
        return (fFlags & 64) != 0;
    }

    boolean hasDebuggingChanged() {
        return (fFlags & 256) != 0;
    }

    boolean hasDebugArrowChanged() {
        return (fFlags & 512) != 0;
    }
}
