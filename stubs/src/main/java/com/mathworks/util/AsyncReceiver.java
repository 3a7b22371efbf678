// Stand-in for the maker's utility library: receives items delivered one at a time (returning
// false asks the sender to stop), then is told that the delivery has finished.
package com.mathworks.util;

public abstract class AsyncReceiver<T> {
    public abstract boolean receive(T item);

    public void finished() {
    }
}
