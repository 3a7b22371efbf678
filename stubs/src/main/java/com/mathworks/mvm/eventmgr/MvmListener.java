// Stand-in for the later engine's event manager: told of an engine event of the type it listens for.
package com.mathworks.mvm.eventmgr;

public interface MvmListener<T> {
    void mvmChanged(T event);
}
