// Stand-in for the maker's docking desktop framework: DTGroupListener, told when a document group closes (its last
// shown client closes).
package com.mathworks.mwswing.desk;

public interface DTGroupListener {
    void groupClosed(DTGroupEvent event);
}
