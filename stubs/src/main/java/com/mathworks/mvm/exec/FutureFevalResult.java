// Stand-in for the engine interface of the later desktop: the result of a function call, given once the
// engine has answered.
package com.mathworks.mvm.exec;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

public class FutureFevalResult<T> {
    final CompletableFuture<T> fFuture = new CompletableFuture<T>();

    public T get() throws InterruptedException, ExecutionException {
        return fFuture.get();
    }
}
