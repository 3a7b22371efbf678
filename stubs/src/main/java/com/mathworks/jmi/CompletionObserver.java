// Stand-in for the engine interface's completion callback: told when a request sent to the engine is done.
package com.mathworks.jmi;

public interface CompletionObserver {
    void completed(int status, Object result);
}
