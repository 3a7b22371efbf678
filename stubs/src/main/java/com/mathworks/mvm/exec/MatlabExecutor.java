// Stand-in for the engine interface of the later desktop: sends function calls to the engine stand-in
// (com.mathworks.jmi.Matlab), which records them; the result is what the engine answers.
package com.mathworks.mvm.exec;

public class MatlabExecutor {
    @SuppressWarnings("unchecked")
    public <T> FutureFevalResult<T> submit(MatlabFevalRequest<T> request) {
        final FutureFevalResult<T> result = new FutureFevalResult<T>();
        new com.mathworks.jmi.Matlab().feval(request.fFunction, request.fArguments, request.fOutputs,
                new com.mathworks.jmi.CompletionObserver() {
                    public void completed(int status, Object answer) {
                        if (status == 0) {
                            result.fFuture.complete((T) answer);
                        } else {
                            result.fFuture.completeExceptionally(new IllegalStateException(String.valueOf(answer)));
                        }
                    }
                });
        return result;
    }

    /** Sends the command; the text the engine answers is its output, written to the request's output writer. */
    public FutureResult submit(final MatlabEvalRequest request) {
        final FutureResult result = new FutureResult();
        new com.mathworks.jmi.Matlab().eval(request.fCommand, new com.mathworks.jmi.CompletionObserver() {
            public void completed(int status, Object answer) {
                try {
                    if (answer != null && request.fOutput != null) {
                        request.fOutput.write(answer.toString());
                    }
                    result.fFuture.complete(answer);
                } catch (java.io.IOException e) {
                    result.fFuture.completeExceptionally(e);
                }
            }
        });
        return result;
    }
}
