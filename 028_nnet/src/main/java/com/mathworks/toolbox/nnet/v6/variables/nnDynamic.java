/*
 * Contract for a readable, writable value that notifies registered watchers and can be retired.
 */
package com.mathworks.toolbox.nnet.v6.variables;

public interface nnDynamic<ValueType> {
    public void retire();
    public ValueType get();
    public void set(ValueType v);
    public void addWatcher(nnChangeWatcher watcher);
    public void removeWatcher(nnChangeWatcher watcher);
}
