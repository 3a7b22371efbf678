/*
 * Wraps a vertical split pane that holds the explorer table on top and the detail viewer below,
 * and keeps the divider in step with explorer preferences. initialize restores the collapsed or
 * expanded state from preferences on the event thread, then turns on saving. From then on, each
 * divider move records whether the viewer sits at its collapsed location and, if it does not, also
 * records its size and position ratio. Divider events are ignored until initialize runs and while
 * no detail viewer is set.
 */
package com.mathworks.mde.explorer;

import com.mathworks.mlwidgets.explorer.DetailViewer;
import com.mathworks.mlwidgets.explorer.ExplorerPrefs;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJSplitPane;
import com.mathworks.mwswing.MJUtilities;

import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.concurrent.Semaphore;

import javax.swing.JSplitPane;

/**
 * Manages the contents of the split pane that contains the table scroller and the detail viewer.
 */
final class ExplorerSplitPane {
    private final MJSplitPane fSplitPane;
    /**
     * Single permit: with tryAcquire, a divider event that arrives while another is still being
     * saved is dropped rather than blocked.
     */
    private final Semaphore fDetailViewerChangeLock = new Semaphore(1);
    /**
     * False until initialize runs, so divider moves during setup are not written to preferences.
     */
    private boolean fDividerSavingEnabled;
    private DetailViewer fDetailViewer;

    ExplorerSplitPane() {
        fSplitPane = new MJSplitPane(JSplitPane.VERTICAL_SPLIT, true) {
            @Override
            public Dimension getMinimumSize() {
                // A minimum width of 1 lets the pane shrink horizontally almost to nothing, while
                // the default minimum height is kept.
                return new Dimension(1, (int)super.getMinimumSize().getHeight());
            }
        };
        fSplitPane.setDividerSize(2);
        fSplitPane.setBorder(null);
        // A resize weight of 1.0 gives all extra space to the top component, so the detail viewer
        // keeps its height when the pane grows.
        fSplitPane.setResizeWeight(1.0);
        
        fSplitPane.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if (!fDividerSavingEnabled) {
                    return;
                }
                
                if (fDetailViewer != null && fDetailViewerChangeLock.tryAcquire()) {
                    try {
                        // Only exact equality with the viewer's collapsed location counts as
                        // collapsed. Any other position is treated as expanded, and its size is
                        // saved.
                        if (fSplitPane.getDividerLocation() == fDetailViewer.getCollapsedLocation()) {
                            ExplorerPrefs.DETAIL_VIEWER_COLLAPSED.setBoolean(true);
                        } else {
                            ExplorerPrefs.DETAIL_VIEWER_COLLAPSED.setBoolean(false);
                            saveDetailViewerSize();
                        }
                    } finally {
                        fDetailViewerChangeLock.release();
                    }
                }
            }
        });
    }
    
    /**
     * Restores the detail viewer state from the preferences once and then
     * enables saving of divider changes.
     */
    void initialize() {
        // Guarded by the saving flag, so repeated calls restore from preferences only once.
        if (!fDividerSavingEnabled) {
            syncDetailViewerSizeFromPrefs();
            // The flag is set at once, while the restore may run later on the event thread, so
            // divider changes caused by the restore itself can reach the saving listener.
            fDividerSavingEnabled = true;
        }
    }
    
    void setTableScroller(MJScrollPane component) {
        fSplitPane.setTopComponent(component);
    }
    
    public void setDetailViewer(DetailViewer detailViewer) {
        fDetailViewer = detailViewer;
        fSplitPane.setBottomComponent(detailViewer.getComponent());
    }
    
    private void saveDetailViewerSize() {
        // Size is the distance from the divider to its maximum location: for example, a maximum of
        // 500 and a divider at 380 save 120.
        ExplorerPrefs.DETAIL_VIEWER_SIZE.setInt(fSplitPane.getMaximumDividerLocation() - fSplitPane.getDividerLocation());
        // Ratio is the divider location as a truncated percentage of the maximum: 380 of 500 gives
        // 76.
        ExplorerPrefs.DETAIL_VIEWER_RATIO.setInt((int)(100 * ((double)fSplitPane.getDividerLocation()/(double)fSplitPane.getMaximumDividerLocation())));
    }
    
    private void syncDetailViewerSizeFromPrefs() {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                // If no detail viewer has been set yet, nothing is restored.
                if (fDetailViewer != null) {
                    if (ExplorerPrefs.DETAIL_VIEWER_COLLAPSED.getBoolean()) {
                        fDetailViewer.collapse();
                    } else {
                        fDetailViewer.expand(false);
                    }
                }
            }
        });
    }
    
    public MJSplitPane getComponent() {
        return fSplitPane;
    }
}
