// Stand-in for the maker's explorer tree library: work that a tree runs again and again, every interval, off
// the event thread.
package com.mathworks.mlwidgets.explorertree;

public interface ExplorerTreeDaemon {
    long getIntervalInMilliseconds();

    void run(ExplorerTreeDaemonContext context);
}
