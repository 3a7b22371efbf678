// Stand-in for the maker's engine-thread library: MatlabEventQueue runs work on the engine thread (the
// engine stand-in's thread) in turn with the engine's other requests.
package com.mathworks.jmi.mdt;

import com.mathworks.jmi.Matlab;

import java.awt.EventQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

public final class MatlabEventQueue {
    private MatlabEventQueue() {
    }

    /** Queues the work; the future gives its result (or what it threw). */
    public static <T> Future<T> invoke(final MatlabCallable<T> callable) {
        final CompletableFuture<T> future = new CompletableFuture<T>();
        Matlab.whenMatlabReady(() -> {
            T result = null;
            boolean completed = false;
            try {
                result = callable.call();
                completed = true;
                future.complete(result);
            } catch (Exception e) {
                future.completeExceptionally(e);
            }
            final T done = result;
            final boolean ok = completed;
            EventQueue.invokeLater(() -> callable.callOnEdt(done, ok));
        });
        return future;
    }
}
