// Stand-in for the installer utilities' ServiceThread: runs one web-service call on a worker thread
// while the view shows that it is busy, waits for it, and shows the service's refusal or the
// connection error when the call fails.
package com.mathworks.instutil.services;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.swing.SwingUtilities;

public abstract class ServiceThread {
    private static ExecutorService sExecutor;

    private final ServiceThreadView fView;
    private final String fMessageKey;
    private final boolean fCancellable;
    private volatile ServiceThreadState fStatus = ServiceThreadState.FAIL;
    private volatile boolean fCancelled;
    private volatile String fError;
    private Future<?> fFuture;

    protected ServiceThread(ServiceThreadView view, String messageKey, boolean cancellable) {
        fView = view;
        fMessageKey = messageKey;
        fCancellable = cancellable;
    }

    /** The call itself; returns its state, or sets an error with fail(...). */
    protected abstract ServiceThreadState call() throws Exception;

    protected final ServiceThreadView getView() {
        return fView;
    }

    /** Records the service's refusal, to be shown once the call is over. */
    protected final ServiceThreadState fail(String message) {
        fError = message;
        return ServiceThreadState.FAIL;
    }

    public final void startAndWait() {
        // Off the event thread the busy notice is queued before the worker can queue its end; on
        // it, the notice shows (modally, when visible) until the worker's end hides it.
        boolean onEventThread = SwingUtilities.isEventDispatchThread();
        if (!onEventThread) {
            started();
        }
        fFuture = executor().submit(new Runnable() {
            public void run() {
                ServiceThreadState state;
                try {
                    state = call();
                } catch (Throwable t) {
                    state = fail(t.getMessage());
                }
                if (!fCancelled) {
                    fStatus = state;
                }
                fView.serviceCallDone();
            }
        });
        if (onEventThread) {
            started();
        }
        try {
            fFuture.get();
        } catch (CancellationException e) {
            fStatus = ServiceThreadState.CANCELLED;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            cancel();
        } catch (ExecutionException e) {
            fStatus = ServiceThreadState.FAIL;
        }
        if (fStatus == ServiceThreadState.FAIL && fError != null) {
            fView.error(fView.intlString("service.error.title"), fError);
        }
    }

    private void started() {
        fView.serviceCallStarted(this, fView.intlString("service.title"), fView.intlString(fMessageKey));
    }

    public ServiceThreadState getStatus() {
        return fStatus;
    }

    public boolean isCancellable() {
        return fCancellable;
    }

    public void cancel() {
        fCancelled = true;
        fStatus = ServiceThreadState.CANCELLED;
        if (fFuture != null) {
            fFuture.cancel(true);
        }
    }

    /** Stops the worker threads; a later call starts new ones. */
    public static synchronized void shutdown() {
        if (sExecutor != null) {
            sExecutor.shutdownNow();
            sExecutor = null;
        }
    }

    private static synchronized ExecutorService executor() {
        if (sExecutor == null) {
            sExecutor = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "ServiceThread");
                t.setDaemon(true);
                return t;
            });
        }
        return sExecutor;
    }
}
