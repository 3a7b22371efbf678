// Stand-in for the maker's engine-thread library: MatlabCallable, work done on the engine thread
// (call), whose result is then handed to the event dispatch thread (callOnEdt, with whether call
// completed without throwing).
package com.mathworks.jmi.mdt;

import java.util.concurrent.Callable;

public interface MatlabCallable<T> extends Callable<T> {
    void callOnEdt(T result, boolean completed);
}
