/*
 * Runs one comparison of a left and right file source off the Swing event thread, and reports a
 * status string to the parent file list before and after it. The object is also its own interrupt
 * check: the comparison routines receive it as a UserInterrupt and poll isCancelled, while cancel
 * sets a volatile flag from another thread. A comparison cancelled before it starts reports
 * "skipped" without running, and one that stops on a cancellation exception reports "skipped" too.
 */
package com.mathworks.mde.difftool;

import javax.swing.SwingUtilities;

import org.w3c.dom.Element;

public class AsynchronousFileSourceComparison implements Runnable,
        DiffToolMethods.UserInterrupt {

    private FileSource fLeft, fRight;
    private FileListComparison fParent;
    private Element fElement;
    /**
     * Written by cancel on another thread and read by the worker; volatile makes that write
     * visible without locking.
     */
    private volatile boolean fCancelComparison = false;

    AsynchronousFileSourceComparison(FileListComparison parent, 
                                     FileSource left, FileSource right,
                                     Element elem) {
        // Both sides must be folders or both files, because run chooses the folder or file
        // comparison from the left side alone.
        assert !(left.isDirectory() ^ right.isDirectory());
        fLeft = left;
        fRight = right;
        fParent = parent;
        fElement = elem;
    }

    public boolean isCancelled() {
        return fCancelComparison;
    }

    public void cancel() {
        fCancelComparison = true;
    }

    @Override
    public void run() {
        assert !SwingUtilities.isEventDispatchThread();
        // Stays "skipped" unless a comparison finishes, which covers both the pre-cancelled case
        // and the mid-run cancellation.
        String newStatus = "skipped"; // NOI18N
        if (!isCancelled()) {
            fParent.updateReport(fLeft.getName(), "comparing", fElement); // NOI18N
            try {
                boolean areIdentical = fLeft.isDirectory() ? 
                    DiffToolMethods.compareFolders(fLeft, fRight, this) :
                    DiffToolMethods.compareFileSources(fLeft, fRight, this);
                newStatus = areIdentical ? "yes" : "no"; // NOI18N
            } catch (DiffToolMethods.UserCancellationException e) {
                assert isCancelled();
                // ComparisonQueue.cancelCurrent pairs cancel with a thread interrupt, and that
                // queue reuses its thread, so the flag is cleared here to keep it from reaching
                // the next comparison.
                Thread.interrupted(); // Clear interrupted flag
            }
        }
        // Send the final status to the file list, also when cancelled,
        // so the entry does not stay on "comparing".
        fParent.updateReport(fLeft.getName(), newStatus, fElement);
    }
}
