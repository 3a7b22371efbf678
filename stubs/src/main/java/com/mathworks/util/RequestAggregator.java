// Stand-in for the maker's utility library: queues runnable requests and runs them on a worker
// thread after the given delay in milliseconds, merged into one by the combiner when there is one.
package com.mathworks.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Queues requests and idle tasks and starts one daemon worker per batch; after the delay it takes
 * and clears both queues, runs the requests (merged by any combiner), then the idle tasks. The
 * daemon argument is ignored here.
 */
public class RequestAggregator<T extends Runnable> {
    private final Combiner<T, ? extends Runnable> fCombiner;
    private final int fDelay;
    private final List<T> fRequests = new ArrayList<T>();
    private final List<Runnable> fIdleTasks = new ArrayList<Runnable>();
    private boolean fScheduled;
    private volatile String fName = "RequestAggregator";

    public RequestAggregator(Combiner<T, ? extends Runnable> combiner, int delay) {
        this(combiner, delay, true);
    }

    public RequestAggregator(Combiner<T, ? extends Runnable> combiner, int delay, boolean daemon) {
        fCombiner = combiner;
        fDelay = delay;
    }

    public void setName(String name) {
        fName = name;
    }

    public synchronized void request(T request) {
        fRequests.add(request);
        schedule();
    }

    /** Runs the task once every request queued so far has run. */
    public synchronized void runWhenIdle(Runnable task) {
        fIdleTasks.add(task);
        schedule();
    }

    private void schedule() {
        if (fScheduled) {
            return;
        }
        fScheduled = true;
        Thread worker = new Thread(fName) {
            public void run() {
                try {
                    Thread.sleep(fDelay);
                } catch (InterruptedException e) {
                    return;
                }
                List<T> requests;
                List<Runnable> idle;
                synchronized (RequestAggregator.this) {
                    requests = new ArrayList<T>(fRequests);
                    idle = new ArrayList<Runnable>(fIdleTasks);
                    fRequests.clear();
                    fIdleTasks.clear();
                    fScheduled = false;
                }
                if (fCombiner != null && !requests.isEmpty()) {
                    fCombiner.combine(requests).run();
                } else {
                    for (T request : requests) {
                        request.run();
                    }
                }
                for (Runnable task : idle) {
                    task.run();
                }
            }
        };
        worker.setDaemon(true);
        worker.start();
    }
}
