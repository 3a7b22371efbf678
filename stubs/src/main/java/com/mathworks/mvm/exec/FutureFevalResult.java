// Stand-in for the engine interface of the later desktop: the result of a function call, given once the
// engine has answered. Cancelling it interrupts the engine.
package com.mathworks.mvm.exec;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

public class FutureFevalResult<T> implements java.util.concurrent.Future<T> {
    final CompletableFuture<T> fFuture = new CompletableFuture<T>();

    public T get() throws InterruptedException, MvmExecutionException {
        try {
            return fFuture.get();
        } catch (ExecutionException e) {
            throw new MvmExecutionException(e.getCause());
        }
    }

    public T get(long timeout, java.util.concurrent.TimeUnit unit)
            throws InterruptedException, MvmExecutionException, java.util.concurrent.TimeoutException {
        try {
            return fFuture.get(timeout, unit);
        } catch (ExecutionException e) {
            throw new MvmExecutionException(e.getCause());
        }
    }

    public boolean cancel(boolean mayInterrupt) {
        boolean cancelled = fFuture.cancel(mayInterrupt);
        if (cancelled) {
            new com.mathworks.jmi.Matlab().interrupt();
        }
        return cancelled;
    }

    public boolean isCancelled() {
        return fFuture.isCancelled();
    }

    public boolean isDone() {
        return fFuture.isDone();
    }

    /** Waits until the call has ended: answered, failed or cancelled. */
    public void waitForCompletion() throws InterruptedException {
        try {
            fFuture.get();
        } catch (ExecutionException | java.util.concurrent.CancellationException e) {
            // the call has ended
        }
    }
}
