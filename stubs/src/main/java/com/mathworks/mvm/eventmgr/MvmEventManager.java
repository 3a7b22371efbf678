// Stand-in for the later engine's event manager: listeners by event type, or by tag for the engine's dynamic
// events; an event fired (fireMvmEvent, as the engine does) reaches the listeners of its type or tag. The engine
// stand-in shows its prompt (IqmInputRequestEvent) each time it is ready, so a listener for that event is told
// once the engine is ready.
package com.mathworks.mvm.eventmgr;

import com.mathworks.jmi.Matlab;
import com.mathworks.mvm.eventmgr.prompt.IqmInputRequestEvent;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class MvmEventManager {
    private final List<MvmListener> fListeners = new CopyOnWriteArrayList<MvmListener>();
    private final Map<Object, List<MvmListener>> fByKey = new ConcurrentHashMap<Object, List<MvmListener>>();

    private List<MvmListener> listeners(Object key) {
        return fByKey.computeIfAbsent(key, k -> new CopyOnWriteArrayList<MvmListener>());
    }

    public void addMvmListener(MvmListener<MvmDynamicEvent> listener, String tag) {
        listeners(tag).add(listener);
    }

    public void removeMvmListener(MvmListener<MvmDynamicEvent> listener, String tag) {
        listeners(tag).remove(listener);
    }

    /** The engine's event: told to the listeners of its type, and of its tag where it is a dynamic event. */
    @SuppressWarnings("unchecked")
    public void fireMvmEvent(Object event) {
        for (MvmListener listener : listeners(event instanceof MvmDynamicEvent ? ((MvmDynamicEvent) event).getTag() : event.getClass())) {
            listener.mvmChanged(event);
        }
    }

    public <T> void addMvmListener(final MvmListener<T> listener, Class<T> type) {
        fListeners.add(listener);
        listeners(type).add(listener);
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
        listeners(type).remove(listener);
    }
}
