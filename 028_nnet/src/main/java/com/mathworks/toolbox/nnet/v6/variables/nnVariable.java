/*
 * Holds a mutable value and calls each registered watcher whenever set stores a different value.
 */
package com.mathworks.toolbox.nnet.v6.variables;

import com.mathworks.toolbox.nnet.utils.nnObjects;

import java.util.Vector;

public class nnVariable<ValueType> implements nnDynamic<ValueType> {
    private ValueType value;
    private final Vector<nnChangeWatcher> watchers = new Vector<nnChangeWatcher>();

    public nnVariable(ValueType value) {
        this.value = value;
    }

    /**
     * nnDynamic Implementation
     */
    public void retire() {
        // Retiring drops all watchers and the value, so later gets return null.
        watchers.clear();
        value = null;
    }

    public ValueType get() {
        return value;
    }

    public void set(ValueType value) {
        // Writes that nnObjects.equals judges equal to the current value change nothing and notify
        // no one, so setting the same value twice sends at most one notification.
        if (nnObjects.equals(this.value, value)) return;
        this.value = value;
        notifyWatchers();
    }

    public void addWatcher(nnChangeWatcher watcher) {
        watchers.add(watcher);
    }

    public void removeWatcher(nnChangeWatcher watcher) {
        watchers.remove(watcher);
    }

    private void notifyWatchers()
    {
        for (int i = 0; i < watchers.size(); ++i) {
            nnChangeWatcher watcher = watchers.elementAt(i);
            watcher.changed();
        }
    }
}
