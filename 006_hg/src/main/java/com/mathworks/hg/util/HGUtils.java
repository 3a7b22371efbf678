package com.mathworks.hg.util;

import javax.swing.SwingUtilities;

/**
 * The peers' way onto the Swing event thread. Their calls are queued in the HGPeerQueue, which the
 * engine flushes to the event thread when it draws; work that must finish before the caller goes
 * on is run there and waited for.
 */
public class HGUtils {

    static {
        // The queue tells the engine through this library that updates are pending.
        System.loadLibrary("nativehg");
    }

    /** Tells a waiting thread whether the work it waits for is still going on. */
    public interface WaitStatusProvider {
        boolean keepWaiting();
    }

    /** Queues a peer's call; it runs on the event thread at the next flush, in its pass. */
    public static void invokeLater(HGPeerRunnable runnable) {
        HGPeerQueue.getInstance().add(runnable);
    }

    /**
     * Runs the work on the event thread and returns once the status provider no longer asks to
     * wait, yielding the calling thread meanwhile. On the event thread the work runs at once.
     * With flushFirst the peer calls queued so far are sent ahead of it.
     */
    public static void invokeAndWaitWithYield(Runnable work, WaitStatusProvider status, boolean flushFirst) {
        if (SwingUtilities.isEventDispatchThread()) {
            work.run();
            return;
        }
        if (flushFirst) {
            HGPeerQueue.getInstance().flush();
        }
        SwingUtilities.invokeLater(work);
        while (status.keepWaiting()) {
            Thread.yield();
        }
    }
}
