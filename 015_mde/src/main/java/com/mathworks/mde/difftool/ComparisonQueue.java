/*
 * Runs comparisons one at a time, in the order they were added, on a single background thread that
 * exists only while work is waiting. add queues a new AsynchronousFileSourceComparison and starts
 * the thread if none is running. The thread takes and runs entries until hasNext finds the queue
 * empty and clears the thread reference, so a later add starts a fresh thread. fCurrent marks the
 * running entry so cancelCurrent can flag it and interrupt the thread, and cancelAll flags every
 * waiting entry first.
 */
package com.mathworks.mde.difftool;

import java.util.Vector;

import javax.swing.SwingUtilities;

import org.w3c.dom.Element;

public class ComparisonQueue {

    /**
     * Created lazily by the first add.
     */
    private Vector<AsynchronousFileSourceComparison> fQueue;
    /**
     * Non-null while a worker is draining the queue; it is set in add and cleared in hasNext, and
     * both hold this object's lock.
     */
    private Thread fThread;
    private AsynchronousFileSourceComparison fCurrent; 
    private FileListComparison fParent;

    public ComparisonQueue(FileListComparison parent) {
        fParent = parent;
    }

    public synchronized void add(FileSource left, FileSource right, Element elem) {
        if (fQueue == null) {
            fQueue = new Vector<AsynchronousFileSourceComparison>();
        }
        fQueue.add(new AsynchronousFileSourceComparison(fParent, left, right, elem));
        // Starting a thread only when none exists keeps the comparisons serial.
        if (fThread == null) {
            fThread = new Thread(new Runnable() {
                public void run() {
                    ComparisonQueue.this.run();
                }
            });
            fThread.start();
        }
    }

    /**
     * The number of comparisons still waiting in this queue, zero if it is
     * uninitialized.
     * @return the queue size
     */
    public int getQueueSize() {
        return fQueue == null ? 0 : fQueue.size();
    }

    public synchronized void cancelCurrent() {
        // Read into a local because the worker thread assigns fCurrent without holding this lock.
        AsynchronousFileSourceComparison current = fCurrent;
        if (current != null) {
            current.cancel();
            assert(fThread != null);
            // Interrupt the thread in case it is blocked.
            fThread.interrupt();
        }
    }

    public void cancelAll() {
        if (fQueue != null) {
            // Waiting entries are flagged rather than removed, so each still runs and reports
            // "skipped".
            for (AsynchronousFileSourceComparison comp : fQueue) {
                comp.cancel();
            }
        }
        cancelCurrent();
    }

    private void run() {
        assert !SwingUtilities.isEventDispatchThread();
        while (hasNext()) {
            fCurrent = fQueue.remove(0);
            fCurrent.run();
            fCurrent = null;
        }
    }

    /**
     * Checks for emptiness and clears fThread in one synchronized step. An add that races the
     * worker's exit either lands before this check and is drained, or lands after it and starts a
     * new thread.
     */
    private synchronized boolean hasNext() {
        if (fQueue.isEmpty()) {
            fThread = null;
            return false;
        }
        return true;
    }
}
