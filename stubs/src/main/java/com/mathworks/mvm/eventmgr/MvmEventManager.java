// Stand-in for the later engine's event manager: listeners by event type. The engine stand-in shows its prompt
// (IqmInputRequestEvent) each time it is ready, so a listener for that event is told once the engine is ready.
package com.mathworks.mvm.eventmgr;

import com.mathworks.jmi.Matlab;
import com.mathworks.mvm.eventmgr.prompt.IqmInputRequestEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MvmEventManager {
    private final List<MvmListener> fListeners = new CopyOnWriteArrayList<MvmListener>();

    public <T> void addMvmListener(final MvmListener<T> listener, Class<T> type) {
        fListeners.add(listener);
        if (type == IqmInputRequestEvent.class) {
            Matlab.whenMatlabReady(() -> {
                if (fListeners.contains(listener)) {
                    listener.mvmChanged(type.cast(new IqmInputRequestEvent()));
                }
            });
        }
    }

    public <T> void removeMvmListener(MvmListener<T> listener, Class<T> type) {
        fListeners.remove(listener);
    }
}
