// Stand-in for the workspace browser's graphing interface: a view that tells the names, sizes and classes of
// the variables selected for plotting, and who to tell when that selection changes.
package com.mathworks.mlwidgets.workspace.graphics;

import javax.swing.event.ListSelectionListener;

public interface IGraphableInfoProvider {
    String[] getGraphableNames();

    String[] getGraphableSizes();

    String[] getGraphableClasses();

    void addGraphableSelectionListener(ListSelectionListener listener);

    void removeGraphableSelectionListener(ListSelectionListener listener);

    /** An action offering plots beyond the listed ones, or null. */
    javax.swing.Action getMorePlotsAction();
}
