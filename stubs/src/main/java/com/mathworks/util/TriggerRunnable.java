// Stand-in for the maker's utility library: a task whose end can be awaited; a subclass calls
// trigger() when its work is done.
package com.mathworks.util;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public abstract class TriggerRunnable implements Runnable {
    private final CountDownLatch fDone = new CountDownLatch(1);

    protected void trigger() {
        fDone.countDown();
    }

    public boolean await(long time, TimeUnit unit) throws InterruptedException {
        return fDone.await(time, unit);
    }
}
