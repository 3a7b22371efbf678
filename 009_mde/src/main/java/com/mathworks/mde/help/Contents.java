/*
 * Builds the Contents tab panel of the help navigator: a ContentsTree wrapped in a scroll pane.
 * The tree is created on the first init() call, and the scroll pane is added to the panel later,
 * on the event thread. The tree receives the synchronizer that is held when it is built, and the
 * sync listener is registered with that same synchronizer. ContentsUICallback ties the tree's
 * lifecycle to the synchronizer: it adds the sync listener once the tree is populated, removes it
 * when the tree is cleared, and turns sync events into selection, collapse or reset. Mouse
 * listeners re-show an already selected item and offer a popup menu, and updateGlobalActions binds
 * the shared collapse-all action to this tree.
 */
package com.mathworks.mde.help;

import com.mathworks.jmi.Matlab;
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
import java.awt.Rectangle;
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
 * Components that reside in the Contents tab of the Help Navigator.
 */
class Contents extends MJPanel
{
    /**
     * Standalone entry point that places a new panel in a frame through HelpUtils. The constructor
     * by itself builds no tree.
     */
    public static void main (String[] args)
    {
        MJPanel help = new Contents();
        HelpUtils.placeComponentInFrame(help);
    }
    
    
    ////////////////////////////////////////////////////////////////
    /// member fields - begin
    ////////////////////////////////////////////////////////////////
    /** Tree with which to display the table of contents */
    private ContentsTree fTree;
    /**
     * Wraps fTree. Both fields stay null until init() runs, which is why most methods below test
     * them before use.
     */
    private MJScrollPane fScrolledTree;
    /**
     * Shared with the tree so that population, clearing and selection changes reach this panel's
     * update methods.
     */
    private ContentsUICallback fContentsUICallback;
    /**
     * Made once and reused, so the instance removed from the synchronizer is the same one that was
     * added.
     */
    private ContentsHelpSyncListener fContentsHelpSyncListener;
                           
    /**
     * Used when the tree is built, when the sync listener is added or removed, and when a demo
     * item is selected.
     */
    private HelpSynchronizer fHelpSynchronizer;      

    /**
     * Copied from every non-null sync event. When true, pressing and releasing on the already
     * selected row shows its item in the browser again.
     */
    private boolean fSyncToTag = false;

    ////////////////////////////////////////////////////////////////
    /// member fields - end
    ////////////////////////////////////////////////////////////////
    
    
    /**
     * Creates a navigation panel to locate and select topics in the
     * help documents.
     */
    Contents()
    {
        // BorderLayout lets the scroll pane, added later in the centre, fill the whole panel.
        this.setLayout(new BorderLayout());
        this.setName("Help Contents");
        
        // Created here rather than in initializeTree, so the callback exists before the tree is
        // built and can be handed to its constructor.
        fContentsHelpSyncListener = new ContentsHelpSyncListener();
        fContentsUICallback = new ContentsUICallback();
    }

    // Creates the tree UI.
    private void initializeTree()
    {
        fTree = new ContentsTree(fContentsUICallback);
        // The callback needs the tree back so that its update methods can reach it through
        // getTree().
        fContentsUICallback.setTree(fTree);
        
        // Hands over the synchronizer held right now. A later setHelpSynchronizer call only
        // changes this panel's field and does not reach the tree.
        fTree.setHelpSynchronizer(fHelpSynchronizer);
        
        // Set font and color 
        setFont(HelpNavigator.getNavigatorFont());
        // fTree is already assigned at this point, so the overridden setFont above and these
        // setters restyle the tree as well as the panel.
        setBackground(HelpNavigator.getBackgroundColor());
        setForeground(HelpNavigator.getTextColor());

        fTree.setName("Help Contents Tree");

        fTree.getAccessibleContext().setAccessibleName("Help table of contents"); 

        // The root stays hidden, so the top-level rows are the root's direct children. The
        // collapse-all enablement test relies on this.
        fTree.setRootVisible(false);

        // Show the root handles only if the tree is already populated.
        fTree.setShowsRootHandles(ContentsData.isPopulated());

        // Show the cell viewer, which displays the icon and the
        // text label.
        fTree.setCellViewerEnabled(true);

        // Set minimum row height.
        fTree.setMinimumRowHeight(18);

        // Allow single-selection only
        fTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION );

        // Prepare TreeNodes with icon and text.  This cell renderer
        // takes care of setting consistent colors.
        ContentsRenderer renderer = new ContentsRenderer();
        // A new renderer is created for this tree, and it applies the navigator colours to cells
        // that are not selected.
        fTree.setCellRenderer(renderer);

        fTree.addListeners();

        //add popup listener
        fTree.addMouseListener(new ContentsPopupListener());
        
        //Add mouse listener
        fTree.addMouseListener(new ContentsMouseListener());

        // Created before the deferred add below, so getScrolledTree() is non-null as soon as
        // init() returns, even before the pane is in the panel.
        fScrolledTree = new MJScrollPane(fTree);

        // Adding to the panel is queued on the event thread, so right after init() the panel may
        // not contain the tree yet.
        SwingUtilities.invokeLater(new AddTreeToPanelThread());
    }
    
    // Creates the tree UI on first call only.
    void init()
    {
        // fTree acts as the marker that the UI already exists, so repeated calls build nothing.
        if (fTree == null) initializeTree();
    }
    
    public void reset()
    {
    }

    public void setFont(Font font)
    {
        super.setFont(font);
        // Before init() only the panel's font changes. The tree picks the font up when
        // initializeTree calls this method.
        if ( fTree != null ) fTree.setFont(font);
    }
    
    public void setBackground(Color color)
    {
        super.setBackground(color);
        // Colours set before init() apply to the panel only, until initializeTree calls these
        // setters again with the navigator colours.
        if ( fTree != null ) 
        {
            fTree.setBackground(color);
            fTree.repaint();
        }
    }
    
    public void setForeground(Color color)
    {
        super.setForeground(color);
        if ( fTree != null )
        {
            fTree.setForeground(color);
            fTree.repaint();
        }
    }  
    
    void scrollToSelectedTreeNode()
    {
        // Does nothing before init() or when no node is selected. The viewport height is passed so
        // HelpUtils can place the node within the visible area.
        if ( fTree != null && fTree.getSelectionPath() != null && fScrolledTree != null )
        {
            HelpUtils.scrollToNode(fTree, fTree.getSelectionPath(), fScrolledTree.getViewport().getHeight());
        }
    }
    
    MJScrollPane getScrolledTree()
    {
        return fScrolledTree;
    }
    
    private class AddTreeToPanelThread implements Runnable 
    {
        public void run() 
        {
            // Runs on the event thread. validate() after add lays out the newly added child so it
            // appears.
            Contents.this.add(fScrolledTree, BorderLayout.CENTER);

            // Ensure all components are visible.
            Contents.this.validate();            
        }
    }
    
    //////////////////////////////////////////////
    /// dealing with HelpSyncListener - begin
    //////////////////////////////////////////////
    void setHelpSynchronizer(HelpSynchronizer synchronizer)
    {
        // The assertion is checked only when assertions are enabled; otherwise a null value is
        // stored as given.
        assert synchronizer != null : "setHelpSynchronizer must be called with non-null HelpSynchronizer.";
        fHelpSynchronizer = synchronizer;
    }
    
    private void addHelpSyncListenerToHelpSynchronizer()
    {
        // Called from updateAfterTreePopulated, so a synchronizer must be set by the time the tree
        // first populates.
        assert fHelpSynchronizer != null : "fHelpSynchronizer is null, cannot add HelpSyncListener.";
        assert fContentsHelpSyncListener != null : "fContentsHelpSyncListener is null, cannot add to HelpSynchronizer.";
        fHelpSynchronizer.addHelpSyncListener(fContentsHelpSyncListener, true);
    }
    
    private void removeHelpSyncListenerFromHelpSynchronizer()
    {
        assert fHelpSynchronizer != null : "fHelpSynchronizer is null, cannot remove HelpSyncListener.";
        assert fContentsHelpSyncListener != null : "fContentsHelpSyncListener is null, cannot remove from HelpSynchronizer.";
        // Removes the same listener object that was added, which is why the listener is kept in a
        // field.
        fHelpSynchronizer.removeHelpSyncListener(fContentsHelpSyncListener);
    }
    
    // Forwards sync events to the UI callback. It is registered with the
    // HelpSynchronizer only while the tree is populated.
    private class ContentsHelpSyncListener implements HelpSyncListener
    {
        public void syncToHelpPanelSyncEvent(HelpPanelSyncEvent e)
        {
            // Delegates to the callback, so all sync handling, including the fSyncToTag update,
            // lives in one place.
            fContentsUICallback.syncToHelpPanelSyncEvent(e);
        }
    }
    //////////////////////////////////////////////
    /// dealing with HelpSyncListener - end
    //////////////////////////////////////////////
    
    // Selects a demo item in the Contents tab.
    void selectDemoItem(final DemoTreeItem item)
    {
        // Wait for the contents to populate then select the item.
        ContentsData.addContentsDataListener(new ContentsDataListener()
        {
            public void contentsChanged(ContentsDataEvent e)
            {
                // Other event types are ignored and the listener stays registered. On the first
                // CONTENTS_POPULATED event it selects the item once and then removes itself.
                if (e.getType() == ContentsDataEvent.EventType.CONTENTS_POPULATED)
                {
                    // The product of the demo node must be tree-populated before it can be selected.
                    ContentsData.loadProductNodeInfo(DemoInfoUtils.getDemoProductFullName(item));
                    // Runs after the product node has been loaded, so the demo's tree node can be
                    // resolved before it is selected.
                    Contents.this.doSelectHelpTreeItem(item);
                    ContentsData.removeContentsDataListener(this);
                }
            }
        }, true);         
    }
    
    // Notifies the synchronizer of the selected node and shows the item in the browser.
    private void doSelectHelpTreeItem(final HelpTreeItem item)
    {
        // The synchronizer is moved to the item's tree node before the tree shows the item in the
        // browser.
        Runnable doSelectRunnable = new Runnable() {
            public void run() {
                fHelpSynchronizer.syncToTreeNode(item.getTreeNode());
                fTree.showHelpTreeItemInBrowser(item);
            }
        };
        
        // Runs at once when already on the event thread, and is queued there otherwise, so the
        // tree and the synchronizer are touched only on that thread.
        if (SwingUtilities.isEventDispatchThread()){
            doSelectRunnable.run();
        } else {
            SwingUtilities.invokeLater(doSelectRunnable);
        }
    }
    
    //
    // Prepare every TreeNode with icon and text.
    //
    private static class ContentsRenderer extends DefaultTreeCellRenderer
    {
        /**
         * Returns the node's icon and text for display in the Help Navigator tree.
         * @param tree
         * @param value
         * @param selected
         * @param expanded
         * @param leaf
         * @param row
         * @param hasFocus
         * @return this renderer, configured for the node
         */
        public Component getTreeCellRendererComponent(JTree tree,
                                                     Object value,
                                                     boolean selected,
                                                     boolean expanded,
                                                     boolean leaf,
                                                     int row,
                                                     boolean hasFocus) {

            // The superclass call sets the default text, icon and selection colours. The code
            // below overrides them only for nodes that map to a HelpTreeItem; any other node keeps
            // the defaults.
            super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);

            // The cast assumes that every value in the tree model is a TreeNode; any other value
            // would throw ClassCastException.
            TreeNode treeNode = (TreeNode)value;
            HelpTreeItem helpItem = HelpTreeUtils.getItemForTreeNode(treeNode);

            if (helpItem != null) {
                String text = helpItem.getLabel();
                Icon icon = helpItem.getIcon();

                this.setText(text);

                // Set the icon
                this.setIcon(icon);
                
                // Clears any tooltip, because this renderer object is reused for every row.
                this.setToolTipText(null);

                // Unselected cells are opaque and paint the navigator background. Selected cells
                // are left non-opaque with the superclass selection colours.
                this.setOpaque(!selected);
                if (!selected) {
                    this.setForeground(HelpNavigator.getTextColor());
                    this.setBackground(HelpNavigator.getBackgroundColor());
                }
            }
            return this;
        }
    }
    
    @Override
    public boolean requestFocusInWindow()
    {
        // Before init() there is no tree, so focus falls back to the panel itself.
        if (fTree != null) {
            return fTree.requestFocusInWindow();
        }
        return super.requestFocusInWindow();
    }
    
    /**
     * Receives tree lifecycle and selection updates from ContentsTree and applies them to this
     * panel and to the synchronizer.
     */
    private class ContentsUICallback extends ContentsTreeUICallback
    {
        public void updateAfterTreeCleared()
        {
            // While the tree is empty the root handles are hidden and the sync listener is
            // unregistered, so sync events are not applied to an empty tree.
            getTree().setShowsRootHandles(false);
            
            removeHelpSyncListenerFromHelpSynchronizer();
        }
        
        public void updateAfterTreePopulated()
        {
            // The reverse of updateAfterTreeCleared: handles reappear and the listener is
            // registered again, once for each populate.
            getTree().setShowsRootHandles(true);
            
            addHelpSyncListenerToHelpSynchronizer();
        }
  
        public void updateAfterTreeSelectionChanged(TreePath treePath)
        {
            // Scrolling is skipped while the panel is not on screen.
            if ( isShowing() ) scrollToSelectedTreeNode();
        }

        public void updateForSelectFirstProduct()
        {
            // Jumps the vertical scroll bar to the top, where the first product row is, provided
            // the scroll pane exists.
            if (getScrolledTree() != null)
                getScrolledTree().getVerticalScrollBar().setValue(0);
        }

        
        public void syncToHelpPanelSyncEvent(final HelpPanelSyncEvent evt)
        {
            // A null event changes nothing, not even fSyncToTag.
            if (evt == null) return;
            
            // Recorded before dispatch, so the mouse listener sees the latest value even for
            // events that match none of the branches below.
            fSyncToTag = evt.isSynchToTag();

            // The kinds are tested in this order and only the first match is handled.
            if (evt.isContentsItem())
            {
                getTree().syncTocToItem(evt.getHelpTreeItem());
            }
            else if (evt.isOtherItem())
            {
                getTree().clearSelection();
                // Clears the current item as well as the selection, so that no node counts as
                // current.
                getTree().setCurrentItem(null);
            }
            else if ( evt.isHelpOpened() )
            {
                if ( getTree() != null )
                {
                    collapseTree();
                }
            }                
            else if ( evt.isHelpOpenedSelectFirstProduct() )
            {
                if ( getTree() != null )
                {
                    // Collapses the whole tree before selecting the first product.
                    collapseTree();
                    getTree().selectFirstProduct();
                }
            }
            else if ( evt.isSelectFirstProduct() )
            {
                if ( getTree() != null )
                {
                    // Unlike the branch above, this selects the first product without collapsing
                    // the tree first.
                    getTree().selectFirstProduct();
                }
            }
            else if ( evt.isResetTOC() )
            {
                if ( getTree() != null )
                {
                    getTree().clearSelection();
                    getTree().setCurrentItem(null);
                }
            }
        }
    }
    

    private class ContentsMouseListener extends MouseAdapter
    {
        /**
         * Captured on mouse press and used on release. It is reset on every press and release so
         * it never carries over to the next click.
         */
        private HelpTreeItem iShowIfNotPopup;

        public void mousePressed(MouseEvent e)
        {
            iShowIfNotPopup = null;
            
            // Popup triggers can arrive on press or on release depending on the platform, so both
            // handlers test isPopupTrigger.
            if (!e.isPopupTrigger())
            {
                int row = fTree.getRowForLocation(e.getX(), e.getY());
                // A press off any row gives row -1, which is never selected. Only a press on a row
                // that was already selected arms the re-show.
                if (fTree.isRowSelected(row))
                {
                    if (fSyncToTag) 
                    {
                        iShowIfNotPopup = 
                          HelpTreeUtils.getItemForTreeNode((TreeNode)fTree.getSelectionPath().getLastPathComponent());
                    }
                }
            }
        }

        public void mouseReleased(MouseEvent e)
        {
            // Shows the captured item only if this release is not a popup trigger, so right-clicks
            // never navigate.
            if (!e.isPopupTrigger() && iShowIfNotPopup != null)
            {
                fTree.showHelpTreeItemInBrowser(iShowIfNotPopup);
            }
            
            iShowIfNotPopup = null;
        }
    }
    
    /**
     * Listen for mouse events in the contents tree and show the right
     * click popup menu.
     */

    private class ContentsPopupListener extends PopupListener
    {
        //////////////////////////////////////////////////////////////////////////////////////////////////////
        //////////////////////////////////////////////////////////////////////////////////////////////////////
        /// display popup - begin
        //////////////////////////////////////////////////////////////////////////////////////////////////////
        //////////////////////////////////////////////////////////////////////////////////////////////////////

        /**
         * Show the popup
         */
        protected void showPopup(MouseEvent e)
        {
            // The mouse point is kept separately because the keyboard case below may replace it
            // with the centre of the selected row.
            TreePath treePath = fTree.getPathForLocation(e.getX(), e.getY());
            int x = e.getX();
            int y = e.getY();
            
            // A popup at exactly 0,0 with no row there is treated as keyboard-triggered, and the
            // menu is then anchored to the current selection.
            if ( treePath == null && x == 0 && y == 0 )
            {
                // Keyboard access: no path at 0,0, so use the current selection.
                treePath = fTree.getSelectionPath();
                
                Rectangle rectangle = fTree.getPathBounds(treePath);
                
                // if rectangle is null (item currently not showing),
                // allow popup to be 'in place'.
                if ( rectangle != null )
                {
                    // For example, bounds at x 20 with width 101 give a centre of 70.5, which
                    // rounds to 71.
                    x = (int)Math.round(rectangle.getCenterX());
                    y = (int)Math.round(rectangle.getCenterY());
                }
            }
            
            if (treePath!=null)
            {
                Object selectedNode = treePath.getLastPathComponent();
                // instanceof is false for null, so the null test adds nothing.
                if (selectedNode != null && selectedNode instanceof TreeNode)
                {
                    HelpTreeItem item = HelpTreeUtils.getItemForTreeNode((TreeNode)selectedNode);
                    if(item != null)
                    {
                        // Construct the popup menu for the current selection

                        MJPopupMenu menu = buildPopupMenuForItem(item);

                        if (menu != null)
                        {
                            // Show up the popup menu
                            menu.show(fTree, x, y);
                        }
                    }
                }
            }
        }
        
        /**
         * Return a MJPopupMenu menu for the selected item or null if there is no menu.
         */
        private MJPopupMenu buildPopupMenuForItem(final HelpTreeItem item)
        {
            // Collapse all is always added, so the returned menu is never null and never empty.
            MJPopupMenu menu = new MJPopupMenu();

            //add collapse all menu item  
            MJMenuItem cAll = new MJMenuItem(HelpNavigatorAction.COLLAPSE_ALL.getAction()); 
            // Menu items are given fixed component names, so they can be found by name.
            cAll.setName("HelpCollapseAllMenuItem");
            menu.add(cAll);

            // REFRESH DEMOS MENUITEM (only when MATLAB is available)
            if (Matlab.isMatlabAvailable())
            {
                // The separator is added only together with the refresh item, so collapse all is
                // never followed by a stray separator.
                menu.addSeparator();
        
                MJMenuItem demoRefresh = new MJMenuItem(new AbstractAction(HelpUtils.getLocalizedString("action.RefreshDemos")){
                    public void actionPerformed(ActionEvent e){
                        // Reloads the demos data. The tree is updated through whatever listens to
                        // that data, not by this menu.
                        DemosData.reload();
                    }
                });
                demoRefresh.setName("HelpRefreshDemosMenuItem");
                menu.add(demoRefresh);
            }
            // EDIT SOURCE MENUITEM (only for demo items)
            if (item instanceof DemoTreeItem){
                final DemoTreeItem demoItem = (DemoTreeItem)item;
                MJMenuItem editSource = new MJMenuItem(new AbstractAction(HelpUtils.getLocalizedString("action.EditSource")){
                    public void actionPerformed(ActionEvent e){
                        // Opening the editor is deferred to a later event-thread task instead of
                        // running inside the menu action.
                        SwingUtilities.invokeLater(new Runnable(){
                            public void run(){
                                // Opens the demo's XML file in the editor.
                                MLEditorServices.getEditorApplication().openEditor(new File(demoItem.getXmlFilename()));
                            }
                        });
                    }
                });
                editSource.setName("HelpEditDemosMenuItem");
                menu.add(editSource);
            }
            return menu;
        }

        //////////////////////////////////////////////////////////////////////////////////////////////////////
        //////////////////////////////////////////////////////////////////////////////////////////////////////
        /// display popup - end
        //////////////////////////////////////////////////////////////////////////////////////////////////////
        //////////////////////////////////////////////////////////////////////////////////////////////////////
    }

    //////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////
    /// handle global actions
    //////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////
    
    void updateGlobalActions()
    {
        //update collapse all action
        HelpNavigatorAction.COLLAPSE_ALL.updateUnderlyingAction(
            new AbstractAction()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // Collapses through the callback, the same path that the sync events use.
                    fContentsUICallback.collapseTree();
                }
                
                public boolean isEnabled()
                {
                    final TreeModel tm = fTree.getModel();
                    // Enabled only when more rows are visible than the root has direct children,
                    // which means some node is expanded. For example, with 5 products and 9
                    // visible rows at least one product is open. The test reads fTree, so it
                    // assumes init() has run.
                    return super.isEnabled() && fTree.getRowCount() > tm.getChildCount(tm.getRoot());
                }
            }
        );
        
        // update expand all action
        HelpNavigatorAction.EXPAND_ALL.updateUnderlyingAction(null);
    }

    private void setLoggingEnabled(boolean enabled)
    {
        assert fTree != null : "ContentsTree is null. Cannot set LoggingEnabled.";
        // Delegates to the tree, so it may only be called after init() has built it.
        fTree.setLoggingEnabled(enabled);
    }
    
}
