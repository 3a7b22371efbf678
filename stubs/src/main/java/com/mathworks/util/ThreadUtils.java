// Stand-in for the maker's utility library: thread helpers.
package com.mathworks.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ThreadUtils {
    private ThreadUtils() {
    }

    public static ExecutorService newSingleDaemonThreadExecutor(String name) {
        return Executors.newSingleThreadExecutor(new NamedDaemonThreadFactory(name));
    }
}
