// Stand-in for the maker's tool strip framework (not rebuilt): a tool set, its contents and the action of
// each tool; listeners hear of actions added and removed.
package com.mathworks.toolstrip.factory;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.Action;

public class TSToolSet {
    public interface Listener {
        void actionAdded(TSToolSet toolSet, String name);

        void actionRemoved(TSToolSet toolSet, String name);
    }

    private final TSToolSetContents fContents;
    private final Map<String, Action> fActions = new LinkedHashMap<String, Action>();
    private final List<Listener> fListeners = new CopyOnWriteArrayList<Listener>();

    public TSToolSet(TSToolSetContents contents) {
        fContents = contents;
    }

    public TSToolSetContents getContents() {
        return fContents;
    }

    public String getName() {
        return fContents.getName();
    }

    /** The product the tool set belongs to; null for none. */
    public String getProductName() {
        return null;
    }

    public Action getAction(String name) {
        return fActions.get(name);
    }

    /** Makes the action the tool's action. */
    public void configureAndAdd(String name, Action action) {
        fActions.put(name, action);
        for (Listener listener : fListeners) {
            listener.actionAdded(this, name);
        }
    }

    public void remove(String name) {
        if (fActions.remove(name) != null) {
            for (Listener listener : fListeners) {
                listener.actionRemoved(this, name);
            }
        }
    }

    public void addListener(Listener listener) {
        fListeners.add(listener);
    }
}
