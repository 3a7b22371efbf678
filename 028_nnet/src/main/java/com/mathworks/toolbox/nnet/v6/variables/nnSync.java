/*
 * Copies a source dynamic's value into a variable now and again on every change the source
 * reports, until retired.
 */
package com.mathworks.toolbox.nnet.v6.variables;

public class nnSync<ValueType> {
    private final nnDynamic<ValueType> source;
    private final nnVariable<ValueType> sink;

    final private nnChangeWatcher sourceWatcher = new nnChangeWatcher() {
        public void changed() {
            updateSink();
        }
    };

    public nnSync(nnDynamic<ValueType> source, nnVariable<ValueType> sink) {
        this.source = source;
        this.sink = sink;
        // The sink is filled before the watcher is added, so it starts in step with the source.
        updateSink();
        source.addWatcher(sourceWatcher);
    }

    public void retire() {
        source.removeWatcher(sourceWatcher);
    }

    private void updateSink() {
        sink.set(source.get());
    }
}
