// Stand-in for the maker's file-browser API: the code of an action, which gives the status of the work it starts.
package com.mathworks.matlab.api.explorer;

public interface StatusRunnable<T> {
    Status run(T input);
}
