package com.mathworks.toolbox.matlab.guide.action;

import com.mathworks.mwswing.MJAbstractAction;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;

import javax.swing.SwingUtilities;

/**
 * An abstract implementation of MJAbstractAction used for the Layout Editor.
 * 
 */
public abstract class AbstractLayoutAction extends MJAbstractAction {

    /**
     * Constructor.
     */
    public AbstractLayoutAction(String name) {
        super(name);
    }

    /**
     * This method calls performAction(ActionEvent e) on the Event Dispatch Thread.
     */
    public void actionPerformed(final ActionEvent e) {
        // If the caller is already on the Event Dispatch Thread, performAction runs before this
        // returns. Otherwise it is queued, so returning from here does not mean the action has
        // run.
        runTask(new Runnable() {
            public void run() {
                performAction(e);
            }
        });
    }

    /**
     * Subclasses implement this method to take the appropriate action on the Event Dispatch thread.
     */
    protected abstract void performAction(ActionEvent e);

    /**
     * This method calls the setEnabled() method on the Event Dispatch Thread.
     */
    @Override
    public void setEnabled(final boolean isEnabled) {
        runTask(new Runnable() {
            public void run() {
                // This must call the superclass directly. Calling setEnabled on this object would
                // reach runTask again and recurse without end on the Event Dispatch Thread.
                AbstractLayoutAction.super.setEnabled(isEnabled);
            }
        });

    }

    /**
     * Remove accelerator strings if they exist. Otherwise just return the string.
     * 
     * @param orig
     *            The string to filter
     * @return The filtered string sans accelerator string.
     */
    static String filterString(String orig) {
        int tabPos = orig.indexOf('\t');
        // The check is > 0, so a tab at index 0 leaves the string whole. For example,
        // "Save\tCtrl+S" becomes "Save". A null orig throws here.
        if (tabPos > 0)
            orig = orig.substring(0, tabPos);
        return orig;
    }

    /**
     * This method schedules a task to be run on the Event Dispatch thread if not already on it.
     */
    private void runTask(Runnable task) {
        if (SwingUtilities.isEventDispatchThread()) {
            task.run();
        } else {
            // Off the Event Dispatch Thread the task only runs later, so any state it changes is
            // not yet visible to the caller.
            EventQueue.invokeLater(task);
        }
    }

}
