// Stand-in for the engine interface of the later desktop: the end of a command sent to the engine.
package com.mathworks.mvm.exec;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class FutureResult {
    final CompletableFuture<Object> fFuture = new CompletableFuture<Object>();

    public Object get(long timeout, TimeUnit unit) throws InterruptedException, MvmExecutionException, TimeoutException {
        try {
            return fFuture.get(timeout, unit);
        } catch (ExecutionException e) {
            throw new MvmExecutionException(e.getCause());
        }
    }

    /** Waits until the command has ended, answered or failed; TimeoutException when it has not ended in time. */
    public void waitForCompletion(long timeout, TimeUnit unit) throws InterruptedException, TimeoutException {
        try {
            fFuture.get(timeout, unit);
        } catch (ExecutionException e) {
            // the command has ended
        }
    }
}
