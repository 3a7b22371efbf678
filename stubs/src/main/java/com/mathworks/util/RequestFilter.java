// Stand-in for the maker's utility library: runs its task on a thread of its own after a
// request, once the delay (milliseconds) has passed; requests that come while a run is pending
// are folded into that run.
package com.mathworks.util;

public class RequestFilter {
    private final Runnable fTask;
    private final int fDelay;
    private boolean fPending;
    private volatile String fName = "RequestFilter";

    public RequestFilter(Runnable task) {
        this(task, 0);
    }

    public RequestFilter(Runnable task, int delay) {
        fTask = task;
        fDelay = delay;
    }

    public void setName(String name) {
        fName = name;
    }

    public synchronized void request() {
        if (fPending) {
            return;
        }
        fPending = true;
        Thread thread = new Thread(fName) {
            public void run() {
                try {
                    Thread.sleep(fDelay);
                } catch (InterruptedException e) {
                    return;
                }
                synchronized (RequestFilter.this) {
                    fPending = false;
                }
                fTask.run();
            }
        };
        thread.setDaemon(true);
        thread.start();
    }
}
