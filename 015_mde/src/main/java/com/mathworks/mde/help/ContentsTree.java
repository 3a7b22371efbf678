package com.mathworks.mde.help;

import com.mathworks.mlwidgets.help.ContentsData;
import com.mathworks.mlwidgets.help.ContentsDataEvent;
import com.mathworks.mlwidgets.help.ContentsDataListener;
import com.mathworks.mlwidgets.help.ContentsItem;
import com.mathworks.mlwidgets.help.DemoInfoUtils;
import com.mathworks.mlwidgets.help.DemoTreeItem;
import com.mathworks.mlwidgets.help.HelpInfo;
import com.mathworks.mlwidgets.help.HelpInfoItem;
import com.mathworks.mlwidgets.help.HelpSynchronizer;
import com.mathworks.mlwidgets.help.HelpTreeItem;
import com.mathworks.mlwidgets.help.HelpTreeItemVisitor;
import com.mathworks.mlwidgets.help.HelpTreeUtils;
import com.mathworks.mlwidgets.help.ProductHelpTreeItem;
import com.mathworks.mlwidgets.help.ReferenceItem;
import com.mathworks.mlwidgets.html.HTMLUtils;
import com.mathworks.mwswing.MJTree;
import com.mathworks.mwswing.TreeUtils;

import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * The <code>ContentsTree</code> displays help topics in a hierarchical tree.
 * It is a subclass of JTree and uses the help tree data stored in ContentsData.
 *
 * It also uses a ContentsTreeUICallbackProvider to get UI elements callbacks.  Set
 * the tree on the callback elsewhere using ContentsTreeUICallback.setTree().
 *
 * @see ContentsData
 * @see ContentsTreeUICallbackProvider
 */
public class ContentsTree extends MJTree
{
    private ContentsTreeUICallbackProvider fUICallback;
    private DefaultTreeModel fModel;

    private ContentsTreeListener fTreeListener;
    private HelpSynchronizer fHelpSynchronizer;

    /**
     * Last item passed to syncTocToItemMethod, even when the tree could not select it.
     * afterCleared resets it to null, so a later sync to the same item is not skipped.
     */
    private HelpTreeItem fCurrentItem = null;
    /**
     * While true, valueChanged ignores every selection change, so selections caused by collapsing
     * show no page.
     */
    private boolean fCollapsing = false;

    // Enable logging for debug
    private boolean fLoggingEnabled = false;


    /**
     * Constructs the ContentsTree
     *
     * @param uiCallback provider of the UI element callbacks, must not be null
     */
    public ContentsTree(ContentsTreeUICallbackProvider uiCallback)
    {
        // Checked only when assertions are enabled; without them a null provider fails later, with
        // a NullPointerException on the first callback.
        assert ( uiCallback != null ) : "ContentsTree must be instantiated with " +
                                        "non-null ContentsTreeUICallbackProvider.";
        fUICallback = uiCallback;

        //
        // Model
        //
        fModel = new ContentsTreeModel(ContentsData.getRootNode());
        setModel(fModel);
    }


    /**
     * Adds the ContentsTreeListener and the ContentsDataListener after the ContentsTree
     * object has been fully constructed.
     */
    public void addListeners()
    {
        //
        // TreeExpansionListener & TreeSelectionListener
        //
        fTreeListener = new ContentsTreeListener();
        // Registered here rather than in the constructor, so no listener sees a partly built tree.
        // syncTocToItem must not run before this, because setSyncPath uses fTreeListener.
        addTreeSelectionListener(fTreeListener);
        addTreeExpansionListener(fTreeListener);

        //
        // ContentsDataListener
        //
        ContentsDataListener contentsDataListener = new ContentsTreeDataListener();

        ContentsData.addContentsDataListener(contentsDataListener, true);
    }


    /**
     * Until ContentsData is populated, the root reports exactly one child, LOADING_ITEM, at index
     * 0. getChild, getChildCount and getIndexOfChild must all agree on this, or JTree would ask
     * for children that do not exist.
     */
    private static class ContentsTreeModel extends DefaultTreeModel
    {
        // "Loading..." node
        private static final ContentsItem LOADING_ITEM = ContentsItem.getDummyItem(
                                        ContentsData.getRootNode(),
                                        HelpUtils.getLocalizedString("contents.loading"),
                                        null);


        private ContentsTreeModel(TreeNode rootNode)
        {
            super(rootNode);
        }


        /**
         * Get the child of the given node at the given index.
         *
         * @param parent
         * @param iIndex
         * @return The child
         */
        public Object getChild(Object parent, int iIndex)
        {
            Object objChild;
            // iIndex is ignored here; any index yields the loading item, which matches the count
            // of 1 below.
            if (((TreeNode) parent).equals(ContentsData.getRootNode()) &&
                !ContentsData.isPopulated())
            {
                // If we are trying to return a child for the root node and the data in
                // contents data is not populated, return the temp item to put in the tree,
                // instead of the real child.
                objChild = LOADING_ITEM;
            }
            else
                objChild = super.getChild( parent, iIndex );

            return objChild;
        }


        /**
         * Get the number of child nodes for a parent.
         *
         * @param parent
         * @return The number of children
         */
        public int getChildCount(Object parent)
        {
            int iChildCount;
            if (((TreeNode) parent).equals(ContentsData.getRootNode()) &&
                !ContentsData.isPopulated())
            {
                // If we are trying to return the number of children for the root node
                // and the data in contents data is not populated, return the number of
                // temp items we will have in the tree, instead of the real number of
                // children.
                iChildCount = 1;
            }
            else
                iChildCount = super.getChildCount( parent );

            return iChildCount;
        }


        /**
         * @param parent
         * @param child
         * @return the index of the given child, -1 if child not found
         */
        public int getIndexOfChild(Object parent, Object child)
        {
            int iIndex;
            if (((TreeNode) parent).equals(ContentsData.getRootNode()) &&
                !ContentsData.isPopulated())
            {
                // If we are trying to return the index of a child of the root node
                // and the data in contents data is not populated, return the index of
                // the temp item we would have put in the tree, instead of the index of
                // the given child.
                iIndex = child.equals(LOADING_ITEM) ? 0 : -1;
            }
            else
            {
                iIndex = super.getIndexOfChild( parent, child );
            }

            return iIndex;
        }

    }


    private class ContentsTreeListener implements TreeSelectionListener, TreeExpansionListener
    {
        /**
         * Path being selected by syncTocToItemMethod. It is set before the selection, so
         * valueChanged can tell a sync from a user click.
         */
        private TreePath iSyncPath;
        /**
         * Item whose expansion a sync is still waiting for; while set, treeExpanded does not move
         * the selection.
         */
        private HelpTreeItem iExpandingForSync;

        public void valueChanged(TreeSelectionEvent tse)
        {
            if (fCollapsing)
            {
                return;
            }

            TreePath selectedPath = tse.getNewLeadSelectionPath();

            if (selectedPath == null)
            {
                // No lead selection path, nothing to show.
                return;
            }

            TreeNode selectedNode = (TreeNode) selectedPath.getLastPathComponent();


            // Only show doc for the selected node if the selection was not
            // caused by syncing to the sync path.
            if (null == iSyncPath || !iSyncPath.equals(selectedPath))
            {
                // A user selection is passed to the synchronizer and shown. A selection equal to
                // iSyncPath came from a sync, and is neither synchronized back nor shown again.
                helpSynchronizerSyncToTreeNode(selectedNode);

                final HelpTreeItem selectedItem = HelpTreeUtils.getItemForTreeNode(selectedNode);

                if (selectedItem != null)
                {
                    showHelpTreeItemInBrowser(selectedItem);
                }// end if (selectedItem != null)

                // The sync path no longer matters.
                iSyncPath = null;

            } else if (iSyncPath.equals(selectedPath))
            {
                // The selection came from syncing; the sync path has been handled.
                iSyncPath = null;

                // A leaf needs its parent expanded to be visible; an inner node needs itself
                // expanded.
                TreePath pathToShow = selectedNode.isLeaf() ? selectedPath.getParentPath() : selectedPath;

                if (!isExpanded(pathToShow))
                {
                    //the leaf node expansion might have been caused by sync, and it
                    //might not be expanded yet. When treeExpansion happens later,
                    //it should set the selectionPath again.
                    iExpandingForSync = HelpTreeUtils.getItemForTreeNode((TreeNode) pathToShow.getLastPathComponent());
                }
                else
                {
                    iExpandingForSync = null;
                }
            }
        }


        public void treeExpanded(TreeExpansionEvent tee)
        {
            TreePath treePath = tee.getPath();
            // Outside a sync, expanding a node also selects it, which through valueChanged shows
            // its page.
            if (iSyncPath == null && iExpandingForSync == null)
            {
                setSelectionPath(treePath);
            }
            else if (iExpandingForSync != null)
            {
                // Any expansion other than the awaited one leaves iExpandingForSync set, so it
                // still does not select.
                if (HelpTreeUtils.getItemForTreeNode(
                    (TreeNode) treePath.getLastPathComponent()).equals(iExpandingForSync))
                {
                    // The expansion expected from syncing has happened.
                    iExpandingForSync = null;
                }
            }
        }

        public void treeCollapsed(TreeExpansionEvent tee)
        {
            // Get the selected path and check to see whether it's a descendant of the
            // collapsed path.  If not (and it looks like the user has just clicked on
            // the collapsing node), go ahead and select that node.
            TreePath collapsePath = tee.getPath();
            TreePath selectedPath = getSelectionPath();

            // isDescendant is also true for the collapsed path itself, so a selection on or under
            // it is kept. Any other selection, or none, moves to the collapsed node.
            if ((selectedPath == null || !collapsePath.isDescendant(selectedPath)))
            {
                // If the selected path is not a descendant of the collapsing path.
                setSelectionPath(collapsePath);
            }
        }

        // Allows the valueChanged() method to know we are indeed
        // synching the Help Browser contents.
        private void setSyncPath(TreePath syncPath)
        {
            iSyncPath = syncPath;
        }

    }


    /**
     * Set the collapsing status of the contents tree.
     *
     * @param bCollapsing
     */
    public void setCollapsing(boolean bCollapsing)
    {
        fCollapsing = bCollapsing;
    }


    /**
     * Let the tree listeners know where to sync to.
     *
     * @param location
     */
    private void setSyncPath(TreePath location)
    {
        // fTreeListener exists only after addListeners; calling this earlier throws
        // NullPointerException.
        fTreeListener.setSyncPath(location);
    }


    private class ContentsTreeDataListener implements ContentsDataListener
    {
        /**
         * @param event
         */
        public void contentsChanged(ContentsDataEvent event)
        {
            switch (event.getType())
            {
            case CONTENTS_POPULATED:
                afterPopulated();
                break;

            case CONTENTS_CLEARED:
                afterCleared();
                break;

            case NODES_ADDED:
                handleAddedNodes(event);
                break;

            case NODES_REMOVED:
                handleRemovedNodes(event);
                break;

            } // switch
        }
    }// class ContentsTreeDataListener



    private void afterCleared()
    {
        // Order: the callback runs first, then the selection and current item are cleared, and the
        // model is reloaded last.
        fUICallback.updateAfterTreeCleared();
        clearSelection();
        setCurrentItem(null);

        reload();
    }// afterCleared()


    private void afterPopulated()
    {
        // Reload first, so the tree has rebuilt its rows from the root before the callback runs.
        reload();

        fUICallback.updateAfterTreePopulated();
    }


    private void handleAddedNodes(ContentsDataEvent event)
    {
        // DefaultTreeModel expects this after the insertion, so the new nodes are already under
        // the modified parent.
        fModel.nodesWereInserted(event.getModifiedParent(),
                                 event.getModifiedIndicies());
    }


    private void handleRemovedNodes(ContentsDataEvent event)
    {
        boolean bNodeSelected = false;

        //
        // Check each removed node to see if it or any of it
        // descendants are currently selected.  If so, we'll
        // have to select a new node after all these nodes get removed.
        //
        TreePath selectedPath = getSelectionPath();
        HelpTreeItem modifiedChildren[] = event.getModifiedChildren();
        for (HelpTreeItem item : modifiedChildren)
        {
            TreePath path = TreeUtils.nodeToPath(item.getTreeNode());
            // isDescendant(null) is false, so with no selection nothing is reselected afterwards.
            if (path.isDescendant(selectedPath))
            {
                bNodeSelected = true;
            }
        }

        fModel.nodesWereRemoved(event.getModifiedParent(),
                                event.getModifiedIndicies(),
                                event.getModifiedChildren());

        //
        // If the removed node or any of its descendants were selected,
        // we'll now have to select some new node.  For now we'll just
        // select the root.
        //
        if (bNodeSelected)
        {
            // Falls back to the root whenever a removed subtree held the selection.
            setSelectionPath(new TreePath(fModel.getRoot()));
        }
    }


    private void afterSelectionChanged (TreePath location )
    {
        fUICallback.updateAfterTreeSelectionChanged(location);
    }


    private void reload()
    {
        fModel.reload();
    }


    /**
     * Sets the help synchronizer to be informed about our sync
     * path changes.
     *
     * @param helpSynchronizer
     */
    public void setHelpSynchronizer(HelpSynchronizer helpSynchronizer)
    {
        fHelpSynchronizer = helpSynchronizer;
    }


    public void setCurrentItem(HelpTreeItem item)
    {
        fCurrentItem = item;
    }


    public void setLoggingEnabled(boolean bEnabled)
    {
        fLoggingEnabled = bEnabled;
    }


    private void helpSynchronizerSyncToTreeNode(TreeNode node)
    {
        // With no synchronizer set, or a null node, nothing is synchronized.
        if (fHelpSynchronizer != null && node != null)
        {
            fHelpSynchronizer.syncToTreeNode(node);
        }
    }


    /**
     *  Set current sync path.
     *
     *  The work is done on the event dispatch thread.
     */
    void syncTocToItem( HelpTreeItem item )
    {
        // Null items are ignored. Other items are handled on the event dispatch thread: directly
        // when already on it, otherwise queued.
        if ( item != null )
        {
            if (SwingUtilities.isEventDispatchThread())
            {
                syncTocToItemMethod( item );
            }
            else
            {
                SwingUtilities.invokeLater(new SyncTocToItemThread( item ));
            }
        } // end if
    }

    /**
     * Inner class to run sync thread.
     */
    private class SyncTocToItemThread implements Runnable
    {
        private HelpTreeItem fItem;


        private SyncTocToItemThread(HelpTreeItem item)
        {
            fItem = item;
        }


        /**
         * DO NOT CALL! Started via event queue.
         */
        public void run()
        {
            syncTocToItemMethod(fItem);
        }
    }


    private void syncTocToItemMethod(HelpTreeItem item)
    {
        // Repeating the last item does nothing, so repeated syncs do not reselect.
        if (fCurrentItem == null || !fCurrentItem.equals(item))
        {
            if (fLoggingEnabled)
                System.out.println("In SyncTocToItemThread.run(), sync to item.");

            TreePath newPath = TreeUtils.nodeToPath(item.getTreeNode());

            // Only sync if the tree has the path and it isn't selected already.
            if ( TreeUtils.pathExists(fModel, newPath)
                 && ( ! HelpUtils.isSelectedPath(this, newPath)) )
            {
                try
                {
                    // Must come before setSelectionPath. The selection event reaches valueChanged
                    // synchronously, and valueChanged uses this path to skip showing the page and
                    // syncing back.
                    setSyncPath( newPath );
                    setSelectionPath( newPath );

                    // Only a sync reports the selection to the UI callback; selections made in the
                    // tree itself do not.
                    afterSelectionChanged( newPath );
                }
                catch (Exception e)
                {
                }
            } // end if
        } // end if

        // Recorded even when the path was missing or already selected, so the same item is not
        // tried again until a different one is synced.
        fCurrentItem = item;
    }


    /**
     * Selects the 'first product' in the contents tree.
     */
    public void selectFirstProduct()
    {
        if ( SwingUtilities.isEventDispatchThread())
        {
            selectFirstProductMethod();
        }
        else
        {
            SwingUtilities.invokeLater( new SelectFirstProductThread() );
        }
    }// selectFirstProduct()


    private class SelectFirstProductThread implements Runnable
    {
        /**
         * DO NOT CALL! Started via event queue.
         */
        public void run()
        {
            selectFirstProductMethod();
        }
    }


    private void selectFirstProductMethod()
    {
        // Does nothing until the contents are populated; until then the root holds only the
        // loading item.
        if (ContentsData.isPopulated())
        {
            if (fLoggingEnabled)
                System.out.println(
                    "In selectFirstProductMethod(), ContentsData is populated.");

            fUICallback.updateForSelectFirstProduct();

            HelpTreeItem item = ContentsData.getFirstProductItem();

            if (item != null)
            {
                TreePath newPath = TreeUtils.nodeToPath(item.getTreeNode());

                // Selecting an already selected path fires no selection event, so the page is
                // shown directly.
                if (HelpUtils.isSelectedPath(this, newPath))
                {
                    // Force a (re)display.
                    showHelpTreeItemInBrowser(item);
                }
                else if (TreeUtils.pathExists(fModel, newPath))
                {
                    setSelectionPath(newPath);
                }
                else
                {
                    // Falls back to row 0 when the first product's path is not in the model.
                    selectFirstRow();
                }
            }
            else
            {
                selectFirstRow();
            }
        }
        else
        {
            if (fLoggingEnabled)
                System.out.println(
                    "In selectFirstProductMethod(), ContentsData isn't populated.");
        }
    }


    private void selectFirstRow()
    {
        //
        // If first row is already selected, inform the browser ourselves.
        // Otherwise, setting the row will automatically inform the browser.
        //
        if (isRowSelected(0))
        {
            TreePath newPath = getPathForRow(0);
            showHelpTreeItemInBrowser(
                HelpTreeUtils.getItemForTreeNode((TreeNode) newPath.getLastPathComponent()));
        }
        else
        {
            setSelectionRow(0);
        }
    }


    void showHelpTreeItemInBrowser(HelpTreeItem item)
    {
        // The visit overload for the item's own type decides how it is shown.
        item.accept(new ShowHelpTreeItemVisitor());
    }// method showHelpTreeItemInBrowser



    private class ShowHelpTreeItemVisitor implements HelpTreeItemVisitor
    {
        /**
         * Shows the page of a ProductHelpTreeItem in the browser.
         */
        public void visit(ProductHelpTreeItem helpTreeItem)
        {
            showContentsItemInBrowser(helpTreeItem.getProduct(),
                                      helpTreeItem.getFilename());
        }// method visit


        /**
         * Shows the page of a ContentsItem in the browser.
         */
        public void visit(ContentsItem contentsItem)
        {
            showContentsItemInBrowser(contentsItem.getProduct(),
                                      contentsItem.getFilename());
        }// method visit


        /**
         * Launches the demo of a DemoTreeItem, or shows its page in the browser.
         */
        public void visit(DemoTreeItem demoHelpTreeItem)
        {
            // Displays a demo for DemoTreeItem's that represent demos
            boolean bLaunchedDemo = false;
            // Only leaves may launch a demo; inner demo nodes always show a page.
            if (demoHelpTreeItem.isLeaf())
            {
                bLaunchedDemo = DemoUtils.displayDemo(demoHelpTreeItem,
                                                      demoHelpTreeItem.getCallback(),
                                                      ContentsTree.this);
            }

            // The page comes from the first available source: the HTML file, then an index built
            // from the XML file, then the text description. A null index leaves the browser
            // unchanged.
            if (!bLaunchedDemo)
            {
                // Only show in the browser if we didn't launch demo, or didn't have to
                String filename = demoHelpTreeItem.getFilename();
                String xmlFileName = demoHelpTreeItem.getXmlFilename();

                if (isNotEmpty(filename))
                {
                    // Displays a demo.html file for DemoTreeItem's that represent file hierarchies
                    HelpBrowser.setCurrentLocation(filename, false);
                }
                else if (isNotEmpty(xmlFileName))
                {
                    String indexHTML = DemoPageBuilder.createIndexFromXml(
                                                                    demoHelpTreeItem);
                    if (indexHTML != null)
                        HelpBrowser.setHtmlText(indexHTML);
                }
                else
                {
                    HelpBrowser.setHtmlText(demoHelpTreeItem.getTextDescription());
                }

                // The demo id is set only for items whose tree node is valid.
                if (HelpTreeUtils.isValidTreeNode(demoHelpTreeItem.getTreeNode()))
                {
                    String demoIdentifier =
                        DemoInfoUtils.getIdentifierForTreeNode(demoHelpTreeItem);
                    HelpBrowser.setCurrentDemoId(demoIdentifier);
                }
            } // end if
        }// method visit


        /**
         * Shows the page of a ReferenceItem in the browser.
         */
        public void visit(ReferenceItem refItem)
        {
            showContentsItemInBrowser(refItem.getProduct(), refItem.getFilename());
        }// method visit


        private boolean isEmptyOrNull(String string)
        {
            return (string == null || string.length() == 0);
        }// method isEmptyOrNull


        private boolean isNotEmpty(String string)
        {
            return !isEmptyOrNull(string);
        }// method isNotEmpty
    }// inner class ShowHelpTreeItemVisitor



    private void showContentsItemInBrowser(String product, String filename)
    {
        // A null filename is treated as empty, so the prefix checks below never dereference null.
        if ( filename == null )
            filename = "";

        // Only the literal "http:" prefix is passed through unchanged; a missing product also uses
        // the location as given.
        if ( product == null || product.length() == 0 || filename.startsWith("http:") )
        {
            // No product or a remote URL: show the location as is
            HelpBrowser.setCurrentLocation(filename, false);
        }
        else if ( isAnchorOnCurrentPage( product, filename ) )
        {
            // Anchor on the page currently shown
            HelpBrowser.showHelpPageForFullProductName( product, filename, false );
        }
        else if (filename.startsWith("file:"))
        {
            // Reached only when the page is not the current one. A "file:" URL to the current page
            // takes the branch above and skips this segment search.
            boolean found = false;
            HelpInfoItem[] items = HelpInfo.getInstalledProductHelpInfo();
            // Used when no segment matches; the filename then stays the full "file:" URL.
            String safeProductName = HelpInfo.getProductShortName(product);

            // Look at each path segment after "file:" for the short name
            // of an installed product.
            int iStart = "file:".length();

            // Example: for "file:/docroot/signal/ref.html" with an installed short name "signal",
            // the segments "", "docroot" and "signal" are tested in turn. The match leaves product
            // "signal" and filename "ref.html". The last segment has no trailing '/' and is never
            // tested.
            while (!found && iStart < filename.length())
            {
                int iEnd = filename.indexOf('/', iStart);

                // No more path segments.
                if (iEnd < 0)
                {
                    break;
                }
                else if (iEnd > 0)
                {
                    String potentialProductName = filename.substring(iStart, iEnd);

                    // Parent directory segments are never product names.
                    if (!potentialProductName.equals(".."))
                    {
                        for (int i = 0; !found && i < items.length; i++)
                        {
                            String potentialShortName = items[i].getShortName();

                            if (potentialShortName.equals(potentialProductName))
                            {
                                safeProductName = potentialProductName;
                                filename = filename.substring(iEnd + 1);
                                found = true;
                            }
                        }
                    }
                }

                iStart = iEnd + 1;
            }

            HelpBrowser.showHelpPage(safeProductName, filename, false);

            if (!found && fLoggingEnabled)
            {
                System.out.println("In showContentsItemInBrowser(ContentsItem), " +
                                   "file not found.");
            }
        } // end if
        else
        {
            HelpBrowser.showHelpPageForFullProductName(product, filename, false);
        }
    }// method showContentsItemInBrowser


    /**
     * True when the current location starts with HTMLUtils.getFilenameFromURL of the product
     * prefix plus filename. It is false when there is no current location.
     */
    private static boolean isAnchorOnCurrentPage( String product, String filename )
    {
        String currLocation = HelpBrowser.getCurrentLocation();

        if ( currLocation != null )
        {
            String filenameToSet = HelpInfo.getPrefixForProductName(product) + filename;

            return currLocation.startsWith( HTMLUtils.getFilenameFromURL(filenameToSet) );
        }// end if

        return false;
    }// end isAnchorOnCurrentPage

}// public class ContentsTree
