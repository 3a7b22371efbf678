// Stand-in for the maker's Swing utility that runs queued events on the Swing event thread, in the order
// they were queued, optionally waiting for them.
package com.mathworks.mwswing;

import java.awt.EventQueue;

public class SynchronousInvokeUtility {

    /** An event whose work runs on the Swing event thread. */
    public static abstract class SynchronousEvent {
        public abstract void executeOnSwingThread();
    }

    /** Runs a Runnable as a SynchronousEvent. */
    public static class SynchronousEventAdapter extends SynchronousEvent {
        private final Runnable fRunnable;

        public SynchronousEventAdapter(Runnable runnable) {
            fRunnable = runnable;
        }

        public void executeOnSwingThread() {
            fRunnable.run();
        }
    }

    /** Runs the event on the event thread and returns once it has run. */
    public static void queueSynchronousEvent(SynchronousEvent event) {
        queueSynchronousEvent(event, true);
    }

    /** Queues the event on the event thread; with wait, returns once it has run. */
    public static void queueSynchronousEvent(final SynchronousEvent event, boolean wait) {
        Runnable r = event::executeOnSwingThread;
        if (!wait) {
            EventQueue.invokeLater(r);
        } else if (EventQueue.isDispatchThread()) {
            r.run();
        } else {
            try {
                EventQueue.invokeAndWait(r);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
