// Stand-in for the engine interface's worker: start() runs runOnMatlabThread() on the engine stand-in's thread,
// then hands its result (or null when it threw) to runOnAWTEventDispatchThread() on the event thread.
// feval goes to the engine stand-in, which records the call and answers empty.
package com.mathworks.jmi;

import java.awt.EventQueue;

public abstract class MatlabWorker<T> {

    public abstract T runOnMatlabThread() throws Exception;

    public void runOnAWTEventDispatchThread(T result) {
    }

    public void start() {
        Matlab.whenMatlabReady(() -> {
            T result = null;
            try {
                result = runOnMatlabThread();
            } catch (Exception e) {
                handleException(e, false);
            }
            final T done = result;
            EventQueue.invokeLater(() -> runOnAWTEventDispatchThread(done));
        });
    }

    /** Told when runOnMatlabThread threw (the flag: another command was running); it prints the exception. */
    protected void handleException(Exception exception, boolean anotherCommandRunning) {
        exception.printStackTrace();
    }

    protected Object feval(String function, Object[] args, int nargout) throws Exception {
        return Matlab.mtFeval(function, args, nargout);
    }
}
