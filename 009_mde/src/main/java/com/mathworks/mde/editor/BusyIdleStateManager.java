package com.mathworks.mde.editor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps whether MATLAB is busy or idle and tells its listeners of each change between the two.
 */
public abstract class BusyIdleStateManager {

    /** Told that MATLAB became busy (true) or idle (false). */
    public interface BusyIdleListener {
        void handleBusyIdleStateChange(boolean isBusy);
    }

    private final List<BusyIdleListener> fListeners = new CopyOnWriteArrayList<BusyIdleListener>();
    private volatile boolean fBusy;

    public void addListener(BusyIdleListener listener) {
        fListeners.add(listener);
    }

    public void removeListener(BusyIdleListener listener) {
        fListeners.remove(listener);
    }

    public boolean isBusy() {
        return fBusy;
    }

    /** Records the state; the listeners hear of it only when it changed. */
    protected void setBusy(boolean busy) {
        if (busy != fBusy) {
            fBusy = busy;
            for (BusyIdleListener listener : fListeners) {
                listener.handleBusyIdleStateChange(busy);
            }
        }
    }
}
