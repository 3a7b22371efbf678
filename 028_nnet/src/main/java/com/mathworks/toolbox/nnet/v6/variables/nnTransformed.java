/*
 * Exposes a function of another dynamic's value as a read-only dynamic. Each get recomputes the
 * transform from the input's current value, and watchers are registered directly on the input, so
 * they hear every input change.
 */
package com.mathworks.toolbox.nnet.v6.variables;

import java.util.Vector;

public class nnTransformed<InputType,OutputType> implements nnDynamic<OutputType> {
    private final nnDynamic<InputType> input;
    private final nnTransform<InputType,OutputType> transform;
    private final Vector<nnChangeWatcher> watchers = new Vector<nnChangeWatcher>();

    private final nnChangeWatcher dependencyWatcher =
        new nnChangeWatcher() {
            public void changed() {
                notifyWatchers();
            }
        };

    public nnTransformed(nnDynamic<InputType> input, nnTransform<InputType,OutputType> transform) {
        this.input = input;
        this.transform = transform;
        input.addWatcher(dependencyWatcher);
    }

    public void retire() {
        input.removeWatcher(dependencyWatcher);
    }

    public OutputType get() {
        return transform.apply(input.get());
    }

    public void set(OutputType output) {
        OutputType current = get();
        // Writing is allowed only when it matches the current output; for example with
        // integer2String over 5, set("5") passes and set("6") throws.
        if (output == null ? current != null : !output.equals(current)) {
            throw new Error("Attempt to alter transformed value.");
        }
    }

    public void addWatcher(nnChangeWatcher watcher) {
        // Watchers are handed to the input, so retire does not detach them.
        input.addWatcher(watcher);
    }

    public void removeWatcher(nnChangeWatcher watcher) {
        input.removeWatcher(watcher);
    }

    private void notifyWatchers()
    {
        for (int i = 0; i < watchers.size(); ++i) {
            nnChangeWatcher watcher = watchers.elementAt(i);
            watcher.changed();
        }
    }
}
