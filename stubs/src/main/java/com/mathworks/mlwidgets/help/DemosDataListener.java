// Stand-in for the maker's help widgets: told when the demos have been read, and when they are dropped.
package com.mathworks.mlwidgets.help;

public interface DemosDataListener {
    void demosPopulated();

    void demosCleared();
}
