// Stand-in for the installer utilities' WaitObject: one thread waits until another says it is done.
package com.mathworks.instutil;

public class WaitObject {
    private boolean fDone;

    public synchronized void waitUntilNotifiedofCompletion() {
        while (!fDone) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    public synchronized void stopwaiting() {
        fDone = true;
        notifyAll();
    }
}
