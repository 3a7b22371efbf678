/*
 * Holds one fixed value behind the nnDynamic interface: reads return it, writes pass only when
 * they leave it unchanged, and watchers are ignored because it never notifies.
 */
package com.mathworks.toolbox.nnet.v6.variables;

public class nnConstant<ValueType> implements nnDynamic<ValueType> {
    private ValueType value;

    public nnConstant(ValueType value) {
        this.value = value;
    }

    /**
     * nnDynamic implementation.
     */
    public void retire() {
        value = null;
    }

    public ValueType get() {
        return value;
    }

    public void set(ValueType value) {
        // The same reference, including both being null, is a no-op.
        if (this.value == value) return;
        boolean nulls = (this.value != null) & (value != null);
        // Equal non-null values pass silently; any other write, such as null over a value, throws.
        if (nulls && this.value.equals(value))  return;
        throw new Error("Attempt to change constant.");
    }

    public void addWatcher(nnChangeWatcher watcher) {
        // Do nothing.
    }

    public void removeWatcher(nnChangeWatcher watcher) {
        // Do nothing.
    }
}
