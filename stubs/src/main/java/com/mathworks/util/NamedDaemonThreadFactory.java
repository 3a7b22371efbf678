// Stand-in for the maker's utility library: makes daemon threads with the given name.
package com.mathworks.util;

import java.util.concurrent.ThreadFactory;

public class NamedDaemonThreadFactory implements ThreadFactory {
    private final String fName;

    public NamedDaemonThreadFactory(String name) {
        fName = name;
    }

    public Thread newThread(Runnable task) {
        Thread thread = new Thread(task, fName);
        thread.setDaemon(true);
        return thread;
    }
}
