/*
 * Forwards reads and writes to a replaceable source dynamic and relays the source's change
 * notifications to its own watchers. Its single internal watcher stays plugged into the current
 * source only, and setSource moves it and then notifies, since swapping sources can change what
 * get returns.
 */
package com.mathworks.toolbox.nnet.v6.variables;

import java.util.Vector;

public class nnMetaVariable<ValueType> implements nnDynamic<ValueType> {
    private nnDynamic<ValueType> source;
    private final Vector<nnChangeWatcher> watchers = new Vector<nnChangeWatcher>();

    private final nnChangeWatcher sourceWatcher =
        new nnChangeWatcher() {
            public void changed() {
                notifyWatchers();
            }
        };

    public nnMetaVariable(nnDynamic<ValueType> source) {
        this.source = null;
        setSource(source);
    }

    /**
     * nnDynamic implementation.
     */
    public void retire() {
        watchers.clear();
        // Watchers are cleared first, so the notification sent when the source is dropped reaches
        // nobody.
        setSource(null);
    }

    public ValueType get() {
        return (source == null) ? null : source.get();
    }

    public void set(ValueType v) {
        if (source == null) {
            // Without a source only null may be written, matching what get then returns.
            if (v != null) throw new Error("Attempt to set switch without a source.");
        }
        else {
            source.set(v);
        }
    }

    public void setSource(nnDynamic<ValueType> source) {
        // Returning here also means the constructor sends no notification when given a null
        // source.
        if (this.source == source) return;

        if (this.source != null) {
            this.source.removeWatcher(sourceWatcher);
            this.source = null;
        }

        if (source != null) {
            this.source = source;
            this.source.addWatcher(sourceWatcher);
        }

        notifyWatchers();
    }

    private void notifyWatchers()
    {
        for (int i = 0; i < watchers.size(); ++i) {
            nnChangeWatcher watcher = watchers.elementAt(i);
            watcher.changed();
        }
    }

    public void addWatcher(nnChangeWatcher watcher) {
        watchers.add(watcher);
    }

    public void removeWatcher(nnChangeWatcher watcher) {
        watchers.remove(watcher);
    }
}
