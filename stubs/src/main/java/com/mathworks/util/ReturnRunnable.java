// Stand-in for the maker's utility library: a task that returns a value.
package com.mathworks.util;

public interface ReturnRunnable<T> {
    T run();
}
