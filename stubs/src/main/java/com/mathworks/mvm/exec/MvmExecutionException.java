// Stand-in for the engine interface of the later desktop: the error of a request that the engine did not run to the end.
package com.mathworks.mvm.exec;

import java.util.concurrent.ExecutionException;

public class MvmExecutionException extends ExecutionException {
    public MvmExecutionException(Throwable cause) {
        super(cause);
    }
}
