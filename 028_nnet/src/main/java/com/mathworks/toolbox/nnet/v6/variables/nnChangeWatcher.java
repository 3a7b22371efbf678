/*
 * Callback that dynamic values call on each watcher when they change.
 */
package com.mathworks.toolbox.nnet.v6.variables;

public interface nnChangeWatcher {
    public void changed();
}
