// Stand-in for the maker's action data service: the actions of a web page (its id, text, description,
// shortcut, enabled and selected state) kept by namespace in this process. The page adds its actions with the
// code they run; a Java client reads their properties, changes them, runs them and hears of each change.
package com.mathworks.services.actiondataservice;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class ActionDataService {
    private static final Map<String, Map<String, Map<String, Object>>> PROPERTIES = new ConcurrentHashMap<String, Map<String, Map<String, Object>>>();
    private static final Map<String, Map<String, Consumer<Object>>> CODE = new ConcurrentHashMap<String, Map<String, Consumer<Object>>>();
    private static final Map<String, List<ActionDataServiceListener>> LISTENERS = new ConcurrentHashMap<String, List<ActionDataServiceListener>>();

    private final String fNamespace;

    ActionDataService(String namespace) {
        fNamespace = namespace;
        PROPERTIES.putIfAbsent(namespace, new ConcurrentHashMap<String, Map<String, Object>>());
        CODE.putIfAbsent(namespace, new ConcurrentHashMap<String, Consumer<Object>>());
        LISTENERS.putIfAbsent(namespace, new CopyOnWriteArrayList<ActionDataServiceListener>());
    }

    /** The page's side: adds an action with its properties and the code it runs with the given argument. */
    public void addAction(String actionId, Map<String, Object> properties, Consumer<Object> code) {
        PROPERTIES.get(fNamespace).put(actionId, new ConcurrentHashMap<String, Object>(properties));
        CODE.get(fNamespace).put(actionId, code);
        for (ActionDataServiceListener listener : LISTENERS.get(fNamespace)) {
            listener.onActionAdded(actionId);
        }
    }

    public void removeAction(String actionId) {
        if (PROPERTIES.get(fNamespace).remove(actionId) != null) {
            CODE.get(fNamespace).remove(actionId);
            for (ActionDataServiceListener listener : LISTENERS.get(fNamespace)) {
                listener.onActionDeleted(actionId);
            }
        }
    }

    public boolean exists(String actionId) {
        return PROPERTIES.get(fNamespace).containsKey(actionId);
    }

    /** A copy of the action's properties; null for an action that does not exist. */
    public Map<String, Object> getProperties(String actionId) {
        Map<String, Object> properties = PROPERTIES.get(fNamespace).get(actionId);
        return properties == null ? null : new HashMap<String, Object>(properties);
    }

    /** Changes the action's properties; the listeners hear of each property whose value changed. */
    public void updateAction(String actionId, Map<String, ?> properties) {
        Map<String, Object> current = PROPERTIES.get(fNamespace).get(actionId);
        if (current == null) {
            return;
        }
        for (Map.Entry<String, ?> entry : properties.entrySet()) {
            Object old = current.put(entry.getKey(), entry.getValue());
            if (old == null ? entry.getValue() != null : !old.equals(entry.getValue())) {
                ActionChangeEvent event = new ActionChangeEvent(actionId, entry.getKey(), entry.getValue());
                for (ActionDataServiceListener listener : LISTENERS.get(fNamespace)) {
                    listener.onActionChange(event);
                }
            }
        }
    }

    /** Runs the action's code, when the action exists and is enabled. */
    public void executeAction(String actionId, Object argument) {
        Map<String, Object> properties = PROPERTIES.get(fNamespace).get(actionId);
        Consumer<Object> code = CODE.get(fNamespace).get(actionId);
        if (code != null && !Boolean.FALSE.equals(properties.get("enabled"))) {
            code.accept(argument);
        }
    }

    public void addActionDataServiceListener(ActionDataServiceListener listener) {
        LISTENERS.get(fNamespace).add(listener);
    }

    public void removeActionDataServiceListener(ActionDataServiceListener listener) {
        LISTENERS.get(fNamespace).remove(listener);
    }

    /** This client lets go of the service; the namespace's actions stay for the page and its other clients. */
    public void dispose() {
    }
}
