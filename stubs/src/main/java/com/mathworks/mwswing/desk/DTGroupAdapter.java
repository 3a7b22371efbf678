// Stand-in for the maker's docking desktop framework: DTGroupAdapter, a group listener that does nothing.
package com.mathworks.mwswing.desk;

public class DTGroupAdapter implements DTGroupListener {
    public void groupClosed(DTGroupEvent event) {
    }
}
