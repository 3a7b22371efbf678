package com.mathworks.toolbox.nnet.v6.variables;

import java.util.Vector;

/**
 * A switch controls the access to another dynamic node. Get and set operations performed
 * on the switch apply only to the selected source. The switch keeps its watcher plugged
 * into the selector and into the currently selected source, moving it when the selector
 * changes, and unplugs both on retirement. To improve the speed we cache the current selection.
 *
 */
public class nnSwitch<ValueType> implements nnDynamic<ValueType> {
    private nnDynamic<Boolean> switchDynamic;
    private nnDynamic<ValueType> trueDynamic;
    private nnDynamic<ValueType> falseDynamic;
    private boolean cacheSwitch;
    private final Vector<nnChangeWatcher> watchers = new Vector<nnChangeWatcher>();

    /**
     * The change watcher passed to all dependents.
     */
    private final nnChangeWatcher changeWatcher =
        new nnChangeWatcher() {
            public void changed() {
                notifyWatchers();
            }
        };

    /**
     * Class constructor.
     * @param switchDynamic
     * @param trueDynamic
     * @param falseDynamic
     */
    public nnSwitch(nnDynamic<Boolean> switchDynamic,
                    nnDynamic<ValueType> trueDynamic,
                    nnDynamic<ValueType> falseDynamic) {
        this.switchDynamic = switchDynamic;
        this.trueDynamic = trueDynamic;
        this.falseDynamic = falseDynamic;

        // switchDynamic must hold a non-null value, since unboxing null throws.
        switchDynamic.addWatcher(changeWatcher);
        cacheSwitch = switchDynamic.get();

        nnDynamic<ValueType> selected = (cacheSwitch) ? trueDynamic : falseDynamic;
        // Only the selected branch is watched, so changes on the other branch notify nobody.
        selected.addWatcher(changeWatcher);
    }

    /**
     * nnDynamic implementation.
     */
    public void retire() {
        nnDynamic<ValueType> selected = (cacheSwitch) ? trueDynamic : falseDynamic;
        selected.removeWatcher(changeWatcher);
        switchDynamic.removeWatcher(changeWatcher);
    }

    public ValueType get() {
        // Routed to whichever branch the selector currently picks; the other branch is not read.
        nnDynamic<ValueType> selected = (switchDynamic.get()) ? trueDynamic : falseDynamic;
        return selected.get();
    }

    public void set(ValueType v) {
        nnDynamic<ValueType> selected = (switchDynamic.get()) ? trueDynamic : falseDynamic;
        selected.set(v);
    }

    /**
     * Notifies all watchers of the switch that something has changed upstream.
     */
    private void notifyWatchers() {
        boolean selector = switchDynamic.get();
        // The selector changed since the last notification. Move the watcher from the old branch
        // to the new one, then update the cache so later comparisons use it.
        if (selector != cacheSwitch) {
            nnDynamic<ValueType> removeDynamic = (cacheSwitch) ? trueDynamic : falseDynamic;
            removeDynamic.removeWatcher(changeWatcher);
            nnDynamic<ValueType> addDynamic = (selector) ? trueDynamic : falseDynamic;
            addDynamic.addWatcher(changeWatcher);
            cacheSwitch = selector;
        }
        // Reached both when the selector flips and when the selected branch changes.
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
