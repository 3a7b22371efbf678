// Stand-in for the maker's utility library: a task that takes one value.
package com.mathworks.util;

public interface ParameterRunnable<T> {
    void run(T value);
}
