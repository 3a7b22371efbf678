/*
 * Runs MATLAB eval and feval requests made from other threads and blocks each caller until its
 * result or exception is ready. Normally a request goes through asynchronous Matlab calls whose
 * completion observer releases a latch. While runWithDirectMatlabAccess holds the MATLAB thread
 * for a task started elsewhere, requests are queued instead. The MATLAB thread then runs them
 * between 50 ms waits on the task. The fOwnsMatlabThread flag, checked and cleared under the
 * queue's lock, decides which route each request takes.
 */
package com.mathworks.mde.explorer.util;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabException;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.util.TriggerRunnable;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

/**
 * Facilitates use Matlab API from a non-MATLAB thread, while handling deadlocks.
 */
final class MatlabThreadContext {
    /**
     * When done from the MATLAB thread, the Invoker will be called from a new, dedicated thread.
     * This is safest approach in general as it prevents hanging the AWT Event Thread, which is
     * imperative for UI responsiveness.
     */
    public static Invoker getDedicatedInvoker() {
        return new Invoker() {
            public void invoke(Runnable runnable) {
                new Thread(runnable).start();
            }
        };
    }
    
    /**
     * When done from the MATLAB thread, the Invoker will be called from AWT Event Thread.
     * This results in a very simple implementation, which is safe to perform when
     * the AWT Event Thread will not do much work afterwards.
     */
    public static Invoker getAwtEventThreadInvoker() {
        return new Invoker() {
            public void invoke(Runnable runnable) {
                SwingUtilities.invokeLater(runnable);
            }
        };
    }

    /**
     * On the queued route EVAL and EVAL_CONSOLE_OUTPUT both run through mtEval, while the
     * asynchronous route has a separate call for each type.
     */
    private static enum OperationType { EVAL, FEVAL, EVAL_CONSOLE_OUTPUT, FEVAL_CONSOLE_OUTPUT };

    /**
     * Holds operations queued while the MATLAB thread is owned; it is also the lock under which
     * fOwnsMatlabThread is checked and cleared.
     */
    private final Queue<Operation> fQueue = new LinkedList<Operation>();
    private final Matlab fMatlab = new Matlab();
    /**
     * True while runWithDirectMatlabAccess is polling for queued work; it is volatile because it
     * is set outside the lock.
     */
    private volatile boolean fOwnsMatlabThread;

    /**
     * Invokes the given task in a way that allows the task to use the Matlab class,
     * while ensuring that it doesn't lock up MATLAB should it attempt to acquire
     * any non-MATLAB locks.
     *
     * @param task the work to run
     * @param invoker sample invokers available through static factories:
     *      {@link #getDedicatedInvoker} and {@link #getAwtEventThreadInvoker}
     */
    public void runWithDirectMatlabAccess(Invoker invoker, final TriggerRunnable task) {
        if (!NativeMatlab.nativeIsMatlabThread()) {
            throw new IllegalStateException("This method must be called from the MATLAB thread."); //$NON-NLS-1$
        }

        // Set before the task starts, so the task's requests are queued. An asynchronous call
        // would wait for the MATLAB thread, which is itself waiting here for the task.
        fOwnsMatlabThread = true;
        invoker.invoke(task);

        try {
            try {
                while (true) {
                    // Waits at most 50 ms for the task and then drains the queue, so a queued
                    // request waits about that long at most before it starts.
                    if (task.await(50, TimeUnit.MILLISECONDS)) {
                        break;
                    }

                    // Run any queued up operations:
                    runQueuedOperations();
                }
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        } finally {
            // Clearing the flag under the lock pairs with the check-and-enqueue in waitFor. An
            // operation is either queued before this point and run by the final drain, or sent
            // asynchronously afterwards, so none is left in the queue.
            synchronized (fQueue) {
                fOwnsMatlabThread = false;
            }
            runQueuedOperations();
        }
    }

    /**
     * Keeps going until dequeue finds the queue empty, including operations queued while it runs.
     */
    private void runQueuedOperations() {
        Operation operation = dequeue();
        while (null != operation) {
            runOnMatlabThread(operation);
            operation = dequeue();
        }
    }

    public void evalAndWait(String command) throws Exception {
        waitFor(new Operation(OperationType.EVAL, command, 0));
    }

    public Object evalAndWait(String command, int returnCount) throws Exception {
        return waitFor(new Operation(OperationType.EVAL, command, returnCount));
    }

    public Object fevalAndWait(String command, Object[] args, int returnCount) throws Exception {
        return waitFor(new Operation(OperationType.FEVAL, command, args, returnCount));
    }

    public void evalConsoleOutputAndWait(String command) throws Exception {
        waitFor(new Operation(OperationType.EVAL_CONSOLE_OUTPUT, command,
                new Object[]{}, 0));
    }

    public void fevalConsoleOutputAndWait(String command, Object[]  args, int returnCount) throws Exception {
        waitFor(new Operation(OperationType.FEVAL_CONSOLE_OUTPUT, command, args, returnCount));
    }

    /**
     * Chooses the route by the flag under the lock. A request from the MATLAB thread while it is
     * owned is refused, since that thread is the one that must drain the queue. Either way the
     * caller then blocks in getResultOrThrowException until the operation finishes.
     */
    private Object waitFor(Operation operation) throws Exception {
        boolean queued;
        synchronized (fQueue) {
            queued = fOwnsMatlabThread;
            if (queued) {
                if (NativeMatlab.nativeIsMatlabThread()) {
                    throw new IllegalStateException("This method is intended to be called on a background " + //$NON-NLS-1$
                        "thread, so as not to lock up MATLAB or the UI."); //$NON-NLS-1$
                }
                enqueue(operation);
            }
        }
        if (!queued) {
            runFromNonMatlabThread(operation);
        }
        return operation.getResultOrThrowException();
    }
    
    private void enqueue(Operation operation) {
        synchronized(fQueue) {
            fQueue.offer(operation);
        }
    }

    /**
     * Returns null for an empty queue, which ends runQueuedOperations.
     */
    private Operation dequeue() {
        synchronized (fQueue) {
            if (fQueue.isEmpty()) {
                return null;
            }
            return fQueue.poll();
        }
    }

    private static void runOnMatlabThread(Operation operation) {
        if (!NativeMatlab.nativeIsMatlabThread()) {
            throw new IllegalStateException("runOnMatlabThread was called on " //$NON-NLS-1$
                    + Thread.currentThread() + " rather than the MATLAB thread"); //$NON-NLS-1$
        }

        // Exceptions are stored on the operation instead of thrown, so they reach the waiting
        // caller; finish runs in every case to release that caller.
        try {
            if (operation.getType() == OperationType.EVAL
                    || operation.getType() == OperationType.EVAL_CONSOLE_OUTPUT) {
                operation.setResult(Matlab.mtEval(operation.getCommand(), operation.getReturnValueCount()));
            } else if (operation.getType() == OperationType.FEVAL) {
                operation.setResult(Matlab.mtFeval(operation.getCommand(),
                        operation.getArgs(), operation.getReturnValueCount()));
            } else if (operation.getType() == OperationType.FEVAL_CONSOLE_OUTPUT) {
                operation.setResult(Matlab.mtFevalConsoleOutput(operation.getCommand(),
                        operation.getArgs(),  operation.getReturnValueCount()));
            } else {
                throw new IllegalStateException("runOnMatlabThread does not handle " //$NON-NLS-1$
                        + operation.getType());
            }
        } catch (Exception e) {
            operation.setException(e);
        } finally {
            operation.finish();
        }
    }

    private void runFromNonMatlabThread(Operation operation) {
        if (NativeMatlab.nativeIsMatlabThread()) {
            throw new IllegalStateException("runOnMatlabThread cannot be called on the MATLAB thread"); //$NON-NLS-1$
        }

        try {
            // The one-element array lets the anonymous observer hand the completion object back to
            // this method.
            final Object[] result = new Object[1];
            final CountDownLatch latch = new CountDownLatch(1);

            CompletionObserver observer = new CompletionObserver() {
                // A failed status sets the exception, with the completion object as its message;
                // the completion object also becomes the result.
                public void completed(int status, Object completionObject) {
                    if (Matlab.getExecutionStatus(status) != 0) {
                        operation.setException(new MatlabException(String.valueOf(completionObject)));
                    }
                    result[0] = completionObject;
                    latch.countDown();
                }
            };

            // Only the FEVAL types pass arguments and the return count; both EVAL types send only
            // the command.
            if (operation.getType() == OperationType.EVAL) {
                fMatlab.eval(operation.getCommand(), observer);
            } else if (operation.getType() == OperationType.FEVAL) {
                fMatlab.feval(operation.getCommand(), operation.getArgs(), operation.getReturnValueCount(), observer);
            } else if (operation.getType() == OperationType.EVAL_CONSOLE_OUTPUT) {
                fMatlab.evalConsoleOutput(operation.getCommand(), observer);
            } else if (operation.getType() == OperationType.FEVAL_CONSOLE_OUTPUT) {
                fMatlab.fevalConsoleOutput(operation.getCommand(), operation.getArgs(),
                        operation.getReturnValueCount(), observer);
            } else {
                throw new IllegalStateException("runOnNonMatlabThread does not handle " + operation.getType());  //$NON-NLS-1$
            }

            // Block until the Command is completed.
            try {
                latch.await();
            } catch (InterruptedException nope) {
                throw new IllegalStateException(nope);
            }
            // The result is set even when the observer recorded an exception;
            // getResultOrThrowException then throws instead of returning it.
            operation.setResult(result[0]);
        } finally {
            // finish in finally releases the waiter even when dispatch throws.
            operation.finish();
        }
    }

    /**
     * Holds one request with its inputs, its outcome and a latch that finish releases once. The
     * latch also makes fResult and fException, written on the running thread, visible to the
     * waiting thread.
     */
    private static final class Operation {
        private final OperationType fType;
        private final String fCommand;
        private final Object[] fArgs;
        private final int fReturnValueCount;
        private final CountDownLatch fLatch;

        private Object fResult;
        private Exception fException;

        /**
         * Leaves fArgs null; only the FEVAL types read arguments, and they are built with the
         * other constructor.
         */
        Operation(OperationType type, String command, int returnValueCount) {
            this(type, command, null, returnValueCount);
        }

        Operation(OperationType type, String command, Object[]  args, int returnValueCount) {
            fType = type;
            fCommand = command;
            fArgs = args;
            fReturnValueCount = returnValueCount;
            fLatch = new CountDownLatch(1);
        }

        Object getResultOrThrowException() throws Exception {
            try {
                fLatch.await();
            } catch (InterruptedException nope) {
                throw new IllegalStateException(nope);
            }
            if (fException != null) {
                throw fException;
            }
            return fResult;
        }

        OperationType getType() {
            return fType;
        }

        String getCommand() {
            return fCommand;
        }

        Object[]  getArgs() {
            // Returns a copy of the array, so callers can't change the stored arguments.
            return fArgs.clone();
        }

        int getReturnValueCount() {
            return fReturnValueCount;
        }

        void setResult(Object result) {
            fResult = result;
        }

        void setException(Exception exception) {
            fException = exception;
        }

        void finish() {
            fLatch.countDown();
        }
    }

    public interface Task {
        void run(MatlabThreadContext context);
    }

    /**
     * Decides which thread starts the task; the static factories give either a new thread or the
     * AWT event thread.
     */
    public interface Invoker {
        void invoke(Runnable runnable);
    }
}
