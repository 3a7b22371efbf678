package com.mathworks.toolbox.matlab.audiovideo;

/**
 * Tells a waiting caller that an audio action (a blocking recording) is done.
 */
public class AudioActionCompleteEvent {
    private boolean fComplete;

    public synchronized void setActionState(boolean complete) {
        fComplete = complete;
        notifyAll();
    }

    /** Waits until the action is done; false when the wait was interrupted. */
    public synchronized boolean waitForActionComplete() {
        try {
            while (!fComplete) {
                wait();
            }
            return true;
        } catch (InterruptedException e) {
            return false;
        }
    }
}
