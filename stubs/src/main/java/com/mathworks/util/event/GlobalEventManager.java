// Stand-in for the maker's global events: listeners by event name ("shutdown", ...); fire tells them.
package com.mathworks.util.event;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * fire calls the event's listeners on the calling thread, in adding order.
 */
public class GlobalEventManager {
    private static final Map<String, List<GlobalEventListener>> LISTENERS = new ConcurrentHashMap<String, List<GlobalEventListener>>();

    public static void addListener(String event, GlobalEventListener listener) {
        LISTENERS.computeIfAbsent(event, e -> new CopyOnWriteArrayList<GlobalEventListener>()).add(listener);
    }

    public static void fire(String event) {
        for (GlobalEventListener listener : LISTENERS.getOrDefault(event, new CopyOnWriteArrayList<GlobalEventListener>())) {
            listener.actionPerformed(event);
        }
    }
}
