// Stand-in for the engine interface's Swing-thread helpers: run a task on the event thread and wait for it,
// handing back what it returns.
package com.mathworks.jmi;

import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class AWTUtilities {

    /** A task that hands back a value from the event thread. */
    public abstract static class InvocationRunnable implements Runnable {
        private Object fOutput;

        public abstract Object runWithOutput();

        public void run() {
            fOutput = runWithOutput();
        }
    }

    /** A gate that the engine side waits on until the event thread releases it. */
    public static class MatlabWait {
        private final Semaphore fSemaphore = new Semaphore(0);

        public boolean attempt(long millis) throws InterruptedException {
            return fSemaphore.tryAcquire(millis, TimeUnit.MILLISECONDS);
        }

        public void release() {
            fSemaphore.release();
        }
    }

    public static Object invokeAndWait(Runnable task) throws InterruptedException, InvocationTargetException {
        if (EventQueue.isDispatchThread()) {
            task.run();
        } else {
            EventQueue.invokeAndWait(task);
        }
        return task instanceof InvocationRunnable ? ((InvocationRunnable) task).fOutput : null;
    }

    public static Object invokeAndWaitWithDispatch(Runnable task) throws InterruptedException, InvocationTargetException {
        return invokeAndWait(task);
    }
}
