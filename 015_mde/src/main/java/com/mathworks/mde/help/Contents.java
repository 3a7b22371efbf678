/*
 * Shows the help table of contents as a tree inside a scroll pane, building the tree lazily on the
 * first init() call and attaching the scroll pane on the event dispatch thread. Help synchronizer
 * events reach the tree through ContentsHelpSyncListener, which forwards them to
 * ContentsUICallback. That callback registers the listener when the tree is populated and removes
 * it when the tree is cleared. setHelpSynchronizer must be called before init(), because the tree
 * and the listener registration both use the stored synchronizer. Mouse listeners re-show an
 * already selected item when the last sync event asked for tag syncing, and they open a context
 * menu with collapse, demo refresh and demo edit actions.
 */
package com.mathworks.mde.help;

import com.mathworks.mlservices.MLEditorServices;
import com.mathworks.mlwidgets.help.ContentsData;
import com.mathworks.mlwidgets.help.ContentsDataEvent;
import com.mathworks.mlwidgets.help.ContentsDataListener;
import com.mathworks.mlwidgets.help.DemoInfoUtils;
import com.mathworks.mlwidgets.help.DemoTreeItem;
import com.mathworks.mlwidgets.help.DemosData;
import com.mathworks.mlwidgets.help.HelpPanelSyncEvent;
import com.mathworks.mlwidgets.help.HelpSyncListener;
import com.mathworks.mlwidgets.help.HelpSynchronizer;
import com.mathworks.mlwidgets.help.HelpTreeItem;
import com.mathworks.mlwidgets.help.HelpTreeUtils;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.PopupListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * The Contents panel for the doc browser.
 *
 */
class Contents extends MJPanel {
 
    /**
     * Stays null until init() builds it, which is why the overridden setters, the focus method and
     * scrollToSelectedTreeNode check it first.
     */
    private ContentsTree fTree;
    private MJScrollPane fScrolledTree;
    private ContentsUICallback fContentsUICallback;
    private ContentsHelpSyncListener fContentsHelpSyncListener;
    private HelpSynchronizer fHelpSynchronizer;
    /**
     * Copied from the most recent sync event, and read by ContentsMouseListener to decide whether
     * clicking a selected row shows its item again.
     */
    private boolean fSyncToTag = false;
    
    /**
     * Builds the panel and hands it to HelpUtils.placeComponentInFrame; the tree is created only
     * when init() runs.
     */
    public static void main(String[] args) {
        Contents contents = new Contents();
        HelpUtils.placeComponentInFrame(contents);
    }

    /**
     * Creates the sync listener and the UI callback here, but leaves the tree to initializeTree so
     * that building it can wait until it is needed.
     */
    Contents() {
        super();
        setLayout(new BorderLayout());
        setName("Help Contents");

        fContentsHelpSyncListener = new ContentsHelpSyncListener();
        
        fContentsUICallback = new ContentsUICallback();
    }
    
    private void initializeTree() {
        // The callback gets the tree before any listeners are added, so callbacks fired by the
        // tree can already reach it through getTree().
        fTree = new ContentsTree(fContentsUICallback);
        fContentsUICallback.setTree(fTree);
        // Passes whatever synchronizer is stored at this moment, so setHelpSynchronizer has to
        // come first.
        fTree.setHelpSynchronizer(fHelpSynchronizer);
        
        // These setters are the overridden ones below, and they now forward the navigator font and
        // colours to the tree because fTree is set.
        setFont(HelpNavigator.getNavigatorFont());
        setBackground(HelpNavigator.getBackgroundColor());
        setForeground(HelpNavigator.getTextColor());

        fTree.setName("Help Contents Tree");
        fTree.getAccessibleContext().setAccessibleName("Help table of contents");
        fTree.setRootVisible(false);
        // Handles appear only if the contents data is already loaded; later,
        // updateAfterTreePopulated and updateAfterTreeCleared switch them on and off.
        fTree.setShowsRootHandles(ContentsData.isPopulated());
        fTree.setCellViewerEnabled(true);
        fTree.setMinimumRowHeight(18);

        // Single selection lets the mouse listener treat getSelectionPath as the one selected
        // node.
        fTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

        ContentsRenderer renderer = new ContentsRenderer();
        fTree.setCellRenderer(renderer);

        fTree.addListeners();
        fTree.addMouseListener(new ContentsPopupListener());

        // clicking an already selected node while syncing to a tag shows
        // that item in the browser again
        fTree.addMouseListener(new ContentsMouseListener());
        
        fScrolledTree = new MJScrollPane(fTree);

        // Adding the scroll pane is queued on the event dispatch thread, so until that runnable
        // runs the pane exists but is not yet in the panel.
        SwingUtilities.invokeLater(new AddTreeToPanelThread());
    }

    /**
     * Only the first call builds the tree; later calls do nothing.
     */
    void init() {
        if (fTree == null)
            initializeTree();
    }

    public void reset() {
    }
    
    public void setFont(Font f) {
        super.setFont(f);
        // The null check matters because Swing may call this before init() has created the tree.
        if (fTree != null)
            fTree.setFont(f);
    }

    public void setBackground(Color c) {
        super.setBackground(c);
        if (fTree != null) {
            fTree.setBackground(c);
            fTree.repaint();
        }
    }

    public void setForeground(Color c) {
        super.setForeground(c);
        if (fTree != null) {
            fTree.setForeground(c);
            fTree.repaint();
        }
    }

    void scrollToSelectedTreeNode() {
        if (fTree != null &&
            fTree.getSelectionPath() != null &&
            fScrolledTree != null) {
            // Runs only when a tree, a selection and a scroll pane all exist, and passes the
            // visible viewport height so the helper can position the selected row within it.
            HelpUtils.scrollToNode(fTree, fTree.getSelectionPath(), fScrolledTree.getViewport().getHeight());
        }
    }
    
    MJScrollPane getScrolledTree() {
        return fScrolledTree;
    }

    //
    // Adds the scrolled tree to the panel on the event dispatch thread.
    //
    private class AddTreeToPanelThread implements Runnable {
        public void run() {
            add(fScrolledTree, BorderLayout.CENTER);
            validate();
        }
    }

    void setHelpSynchronizer(HelpSynchronizer helpSynchronizer) {
        assert (helpSynchronizer != null) : "setHelpSynchronizer must be called with non-null HelpSynchronizer.";

        fHelpSynchronizer = helpSynchronizer;
    }
    
    private void addHelpSyncListenerToHelpSynchronizer() {
        assert (fHelpSynchronizer != null) : "fHelpSynchronizer is null, cannot add HelpSyncListener.";
        assert (fContentsHelpSyncListener != null) : "fContentsHelpSyncListener is null, cannot add to HelpSynchronizer.";
        
        // Called from updateAfterTreePopulated, so sync events are only delivered while the tree
        // has contents.
        fHelpSynchronizer.addHelpSyncListener(fContentsHelpSyncListener, true);
    }

    private void removeHelpSyncListenerFromHelpSynchronizer() {
        assert (fHelpSynchronizer != null) : "fHelpSynchronizer is null, cannot remove HelpSyncListener.";
        assert (fContentsHelpSyncListener != null) : "fContentsHelpSyncListener is null, cannot remove from HelpSynchronizer.";
        
        fHelpSynchronizer.removeHelpSyncListener(fContentsHelpSyncListener);
    }

    private class ContentsHelpSyncListener implements HelpSyncListener {
        /**
         * Delegates to the callback so that sync handling can work directly on the tree that the
         * callback holds.
         */
        public void syncToHelpPanelSyncEvent(HelpPanelSyncEvent e) {
            fContentsUICallback.syncToHelpPanelSyncEvent(e);
        }
    }
    
    /**
     * Waits for the contents data to be populated and then selects the demo item.
     */
    void selectDemoItem(final DemoTreeItem item) {
        // select the item once the contents data has been populated
        ContentsData.addContentsDataListener(new ContentsDataListener() {
            public void contentsChanged(ContentsDataEvent evt) {
                // Other event types are ignored and leave the listener registered; after the
                // populated event the listener removes itself, so later populations do not select
                // the item again.
                if (evt.getType() == ContentsDataEvent.EventType.CONTENTS_POPULATED) {
                    // load product node info
                    ContentsData.loadProductNodeInfo(DemoInfoUtils.getDemoProductFullName(item));
                
                    doSelectHelpTreeItem(item);

                    ContentsData.removeContentsDataListener(this);
                }
            }
            
        }, true);
    }

    /**
     * Runs at once when already on the event dispatch thread, and otherwise queues the work there.
     */
    private void doSelectHelpTreeItem(final HelpTreeItem item) {
        // wrap in a runnable to ensure it will happen in the EDT
        Runnable runnable = new Runnable() {
            public void run() {
                // The synchronizer is synced to the node first, and the browser then displays the
                // item.
                fHelpSynchronizer.syncToTreeNode(item.getTreeNode());

                // call this so the browser shows this selected tree item
                fTree.showHelpTreeItemInBrowser(item);
            }
        };

        if ( SwingUtilities.isEventDispatchThread() ) {
            runnable.run();
        } else {
            SwingUtilities.invokeLater(runnable);
        } 
    }

    //
    // Tree Cell Renderer
    //
    private static class ContentsRenderer extends DefaultTreeCellRenderer {

	public ContentsRenderer() {
            super();
        }

	public Component getTreeCellRendererComponent(JTree tree,
                                                      Object value, 
						      boolean sel,
						      boolean expanded,
						      boolean leaf, 
                                                      int row,
						      boolean hasFocus) {
	    // The superclass call sets the selection colours, focus border and default text; the code
	    // after it replaces the text and icon only when the node maps to a HelpTreeItem.
	    super.getTreeCellRendererComponent(tree,
                                               value,
                                               sel,
                                               expanded,
                                               leaf,
                                               row,
                                               hasFocus);

            // Set the text and icon of the node that is rendered.
            HelpTreeItem item = HelpTreeUtils.getItemForTreeNode((TreeNode)value);

            if (item != null) {
                String label = item.getLabel();
                Icon icon = item.getIcon();
                setText(label);
                setIcon(icon);

                // clear any tooltip text
                setToolTipText(null);

                // Selected cells are left non-opaque so the superclass selection painting shows.
                // Unselected cells become opaque and use the navigator colours.
                setOpaque(!sel);
                if (!sel) {
                    // unselected renderers are opaque
                    setForeground(HelpNavigator.getTextColor());
                    setBackground(HelpNavigator.getBackgroundColor());
                }
            }
   
            return this;
        }
    }

    /**
     * Transfers focus to the tree, or to this panel if the tree
     * has not been created yet.
     */
    public boolean requestFocusInWindow() {
        if (fTree != null) {
            return fTree.requestFocusInWindow();
        } else {
            return super.requestFocusInWindow();
        }
    }

    private void setLoggingEnabled(boolean loggingEnabled) {
        assert (fTree != null) : "ContentsTree is null. Cannot set LoggingEnabled.";
        
        fTree.setLoggingEnabled(loggingEnabled);
    }

    /**
     * Connects the tree's lifecycle and selection callbacks to this panel's scrolling and
     * sync-listener registration.
     */
    private class ContentsUICallback extends ContentsTreeUICallback {

        public void updateAfterTreeCleared() {
            // Clearing undoes exactly what population does: the handles are hidden and the sync
            // listener is removed.
            getTree().setShowsRootHandles(false);        
            Contents.this.removeHelpSyncListenerFromHelpSynchronizer();
        }

        public void updateAfterTreePopulated() {
            getTree().setShowsRootHandles(true);
            Contents.this.addHelpSyncListenerToHelpSynchronizer();
        }

        public void updateAfterTreeSelectionChanged(TreePath newTreePathSelection) {
            // Scrolling is skipped while the panel is not on screen.
            if (Contents.this.isShowing())
                Contents.this.scrollToSelectedTreeNode();
        }

        public void updateForSelectFirstProduct() {
            if (Contents.this.getScrolledTree() != null) {
                // Moves the view back to the top when the first product is selected.
                Contents.this.getScrolledTree().getVerticalScrollBar().setValue(0);
            }
        }

        public void syncToHelpPanelSyncEvent(HelpPanelSyncEvent e) {
            if (e == null)
                return;

            // The flag is recorded before the branches, so even an event that matches none of them
            // updates it.
            fSyncToTag = e.isSynchToTag();
 
            // The branches are tested in order and only the first one that matches runs. For
            // example, an "other item" event clears the selection and the current item without
            // collapsing anything.
            if (e.isContentsItem()) {
                // Sync TOC to the specified help item.
                getTree().syncTocToItem(e.getHelpTreeItem());
            } else if (e.isOtherItem()) {
                // A non contents item was selected.
                // Unselect any selected contents node and
                // set the current item to null.
                getTree().clearSelection();
                // The current item is cleared as well as the selection, so the tree no longer
                // counts any contents item as current.
                getTree().setCurrentItem(null);
            } else if (e.isHelpOpened()) {
                // Help browser was opened.  (But no specific page was opened.)

                // Collapse the tree. (if loaded)
                if (getTree() != null)
                    collapseTree();
            } else if (e.isHelpOpenedSelectFirstProduct()) {
                // Help browser was opened.  (But no specific page was opened.)

                // Collapse the tree. (if loaded)
                if (getTree() != null) {
                    // The tree is collapsed first, and then the first product is selected.
                    collapseTree();
                    // Select the first node (if loaded)
                    getTree().selectFirstProduct();
                }
            } else if (e.isSelectFirstProduct()) {
                // select the first node (if loaded)
                if (getTree() != null)
                    getTree().selectFirstProduct();
            } else if (e.isResetTOC()) {
                // Reset current item.  (if loaded)
                if (getTree() != null)
                    getTree().setCurrentItem(null);
            }
        }
   }
        
    /**
     * Re-shows an already selected item on a plain click while tag syncing is on. For example,
     * with fSyncToTag true, pressing the selected row stores its item and releasing the button
     * shows it in the browser again.
     */
    private class ContentsMouseListener extends MouseAdapter {
        private HelpTreeItem iShowIfNotPopup;
        
        public void mousePressed(MouseEvent e) {
            // Reset on every press so that an item stored by an earlier press is never shown again
            // by mistake.
            iShowIfNotPopup = null;
            if (!e.isPopupTrigger()) {
                int row = fTree.getRowForLocation(e.getX(), e.getY());
                // A press outside any row gives row -1, which isRowSelected reports as not
                // selected, so nothing is stored.
                if(fTree.isRowSelected(row) && fSyncToTag){
                    iShowIfNotPopup = HelpTreeUtils.getItemForTreeNode((TreeNode)fTree.getSelectionPath().getLastPathComponent());
                }
            } 
        }
        
        public void mouseReleased(MouseEvent e) {
            // The popup trigger is checked again on release, because it can be raised by either
            // the press or the release.
            if (!e.isPopupTrigger() && iShowIfNotPopup != null) {
                fTree.showHelpTreeItemInBrowser(iShowIfNotPopup);
            } 
            iShowIfNotPopup = null;
        }
    }
    
    private class ContentsPopupListener extends PopupListener {

	protected void showPopup(MouseEvent e) {
	    // A menu is shown only when the click lands on a node that maps to a HelpTreeItem; clicks
	    // on empty space do nothing.
	    TreePath closestPath = fTree.getPathForLocation(e.getX(), e.getY());
	    if (closestPath != null) {
		Object node = closestPath.getLastPathComponent();
		if (node != null && node instanceof TreeNode) {
		    HelpTreeItem item = HelpTreeUtils.getItemForTreeNode((TreeNode)node);
		    if (item != null) {
                        MJPopupMenu popup = buildPopupMenuForItem(item);
                                                      
			if (popup != null) {
			    popup.show(fTree, e.getX(), e.getY());
                         }
                    }
                }
	    }
	}

        /**
         * Builds a menu with collapse all and refresh demos entries, plus
         * an edit source entry for demo nodes.
         */
        private MJPopupMenu buildPopupMenuForItem(HelpTreeItem item) {
            MJPopupMenu popup = new MJPopupMenu();

            MJMenuItem collapseMenuItem = new MJMenuItem(HelpNavigatorAction.COLLAPSE_ALL.getAction());
            collapseMenuItem.setName("HelpCollapseAllMenuItem");
            popup.add(collapseMenuItem);
            
            popup.addSeparator();
            
            // Refresh demos reloads DemosData, whatever node was clicked.
            MJMenuItem refreshDemosMenuItem = new MJMenuItem(new AbstractAction(HelpUtils.getLocalizedString("action.RefreshDemos")) {
                    public void actionPerformed(ActionEvent ape) {
                        DemosData.reload();
                    }
                });
            refreshDemosMenuItem.setName("HelpRefreshDemosMenuItem");
            popup.add(refreshDemosMenuItem);

            // if it's a demo node, add an option to open for editing
            if (item instanceof DemoTreeItem) {
                // Edit source is added only for demo nodes and opens the demo's XML file in the
                // editor.
                final DemoTreeItem demoItem = (DemoTreeItem)item;
                MJMenuItem editDemoMenuItem = new MJMenuItem(new AbstractAction(HelpUtils.getLocalizedString("action.EditSource")) {
                        public void actionPerformed(ActionEvent ape) {
                            // open the demo's XML file in the editor later on the EDT
                            SwingUtilities.invokeLater(new Runnable() {
                                    public void run() {
                                        MLEditorServices.getEditorApplication().openEditor(new File(demoItem.getXmlFilename()));
                                    }
                                });
                        }
                    });
                editDemoMenuItem.setName("HelpEditDemosMenuItem");        
                popup.add(editDemoMenuItem);
            }
            
            return popup;
        }
    }

    void updateGlobalActions() {
        // Points the shared COLLAPSE_ALL action at this panel's tree and clears the underlying
        // EXPAND_ALL action.
        HelpNavigatorAction.COLLAPSE_ALL.updateUnderlyingAction(new AbstractAction() {
            public void actionPerformed(final ActionEvent ignore) {
                fContentsUICallback.collapseTree();
            }

            public boolean isEnabled() {
                TreeModel treeModel = fTree.getModel();
                // The root is hidden, so with every node collapsed the row count equals the number
                // of top-level children. For example, with 5 top-level nodes all collapsed there
                // are 5 rows and the action is disabled; expanding one that has 3 children gives 8
                // rows, and the action is enabled.
                return super.isEnabled() && fTree.getRowCount() > treeModel.getChildCount(treeModel.getRoot());
            }
        });

        HelpNavigatorAction.EXPAND_ALL.updateUnderlyingAction(null);
    }
}
