/*
 * Shows the help table of contents as a lazily loaded tree and keeps it in step with the help
 * browser. populate builds the tree once over a ContentsData model, adds key, mouse and expansion
 * listeners, and registers a page listener on the help browser's HTML renderer; later calls only
 * reload the data. Selecting an entry calls showSelectedEntryInBrowser, which loads a product's
 * nodes on first use, works out the product and file, and sends the browser there. When the
 * browser changes page for other reasons, the page listener schedules SyncTocThread to find and
 * select the matching node. The fSyncTOC flag stops a selection-driven page change from syncing
 * back into the tree.
 */
package com.mathworks.mde.help;

import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.help.HelpInfo;
import com.mathworks.mlwidgets.help.HelpInfoItem;
import com.mathworks.mlwidgets.html.HTMLUtils;
import com.mathworks.mlwidgets.html.PageChangedListener;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTree;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

class Contents extends MJPanel
{
    //
    // Data
    //

    // tree
    private MJTree fTree;
    /**
     * Owns the tree model; created together with fTree on the first populate call.
     */
    private ContentsData fContentsData;
    private MJScrollPane fScrolledTree;

    // finding and synching
    private boolean fSyncTOC = true;
    /**
     * Set from outside through setIsShowing; browser page changes resync the tree only while this
     * is true.
     */
    private boolean fIsShowing = false;
    /**
     * Last page reported by the browser; a page change to the same page triggers no sync.
     */
    private String fCurrentPage = "";

    // products whose nodes have already been loaded
    private java.util.Vector fLoadedProducts = new java.util.Vector();
    /**
     * Registered once, on the help browser's renderer, during the first populate.
     */
    private MyPageChangedListener fPageChangedListener = null;

    //
    // Constructors
    //
    
    public static void main (String[] args)
    {
        // Runs the panel on its own: places it in a frame and populates it with the first entry
        // selected.
        Contents contents = new Contents();
        HelpUtils.placeComponentInFrame( contents );
        contents.populate( true );
    }
    
    Contents()
    {
        setLayout( new BorderLayout() );
        setName( "Help Contents" );
    }

    //
    // Public methods
    //
    
    void clear(){

        // Also forgets which products were loaded, so their nodes are loaded lazily again after
        // the next populate.
        if ( fContentsData != null ){
            fContentsData.clear();
        }

        if ( fLoadedProducts != null ){
            fLoadedProducts.removeAllElements();
        }
    }
    
    void populate( boolean selectFirst )
    {
        // Setup runs only on the first call; a non-null fTree marks it as done.
        if ( fTree == null )
        {
            fContentsData = new ContentsData();
            fTree = new MJTree();
            // These run after fTree exists, so the setFont, setBackground and setForeground
            // overrides below pass them on to the tree as well.
            setFont( HelpNavigator.getNavigatorFont() );
            setBackground( HelpNavigator.getBackgroundColor() );
            setForeground( HelpNavigator.getTextColor() );
            fTree.setName( "Help Contents Tree" );
            fTree.getAccessibleContext().setAccessibleName("Help table of contents");
            fTree.setModel( fContentsData.getTreeModel() );
            fTree.setRootVisible( false );
            fTree.setShowsRootHandles( true );
            fTree.setCellViewerEnabled( true );
            fTree.getSelectionModel().setSelectionMode( TreeSelectionModel.SINGLE_TREE_SELECTION );

            ContentsRenderer cr = new ContentsRenderer( this );
            // Every row takes the renderer's preferred height.
            int rowHeight = (cr.getPreferredSize()).height;
            fTree.setRowHeight(rowHeight);
            fTree.setCellRenderer(cr);

            fTree.addKeyListener( new ContentsKeyListener( this ) );
            fTree.addMouseListener( new ContentsMouseAdapter( this ) );
            fTree.addTreeExpansionListener( new ContentsTreeExpansionListener() );
            
            fScrolledTree = new MJScrollPane( fTree );

            fPageChangedListener = new MyPageChangedListener();
            // Requires the help browser singleton and its panel, browser panel and renderer to
            // exist already.
            HelpBrowser.getInstance().
                getHelpPanel().getHtmlBrowserPanel().getHTMLRenderer().
                addPageChangedListener(fPageChangedListener);
            
            // The scroll pane is added to the panel later, on the event dispatch thread.
            SwingUtilities.invokeLater( new AddTreeToPanelThread() );
        }

        // Runs on every call; on repeat calls the existing tree keeps its model and only the data
        // is refreshed.
        fContentsData.populate();
        fContentsData.reloadModel();

        if (selectFirst) {
            // On the first call this is queued after the task that adds the tree, so the first row
            // is selected once the tree is in the panel.
            SwingUtilities.invokeLater( new SelectFirstEntryThread() );
        }
    }

    /**
     * fTree is null until populate, so earlier calls affect only the panel; populate applies the
     * navigator font and colours again after creating the tree.
     */
    public void setFont( java.awt.Font aFont )
    {
        super.setFont( aFont );
        if ( fTree != null )
        {
            fTree.setFont( aFont );
        }
    }

    public void setBackground( java.awt.Color aColor )
    {
        super.setBackground( aColor );
        if ( fTree != null )
        {
            fTree.setBackground( aColor );
            fTree.repaint();
        }
    }

    public void setForeground( java.awt.Color aColor )
    {
        super.setForeground( aColor );
        if ( fTree != null )
        {
            fTree.setForeground( aColor );
            fTree.repaint();
        }
    }

    void setIsShowing( boolean isShowing )
    {
        fIsShowing = isShowing;
    }
    
    //
    // Private methods
    //

    private void selectFirstEntryMethod()
    {
        // Row 0 is the first visible row, because the root is hidden; no selection listener is
        // registered, so the browser is updated explicitly.
        fTree.setSelectionRow(0);
        showSelectedEntryInBrowser();
    }

    //
    // Inner classes
    //
    
    private class SelectFirstEntryThread implements Runnable
    {
        public void run()
        {
            selectFirstEntryMethod();
        }
    }

    private class AddTreeToPanelThread implements Runnable
    {
        public void run()
        {
            // validate lays out the newly added scroll pane.
            add(fScrolledTree, BorderLayout.CENTER);
            validate();
        }
    }
    
    private class ContentsTreeExpansionListener implements TreeExpansionListener 
    {
        // Required by TreeExpansionListener interface.
        public void treeCollapsed(TreeExpansionEvent e) {
        }

        // Required by TreeExpansionListener interface.
        public void treeExpanded(TreeExpansionEvent e) {
            // Expanding a node also selects it.
            TreePath path = e.getPath();
            fTree.setSelectionPath(path);
      
            DefaultMutableTreeNode node =
                (DefaultMutableTreeNode)path.getLastPathComponent();
            // Nodes at levels 1 and 2 are loaded lazily: until they are loaded, their first child
            // is a node labelled "placeholder".
            if ( node.getLevel()==1 || node.getLevel()==2 )
            {
                DefaultMutableTreeNode placeholderNode =
                    (DefaultMutableTreeNode)node.getChildAt(0);
                String productName = fContentsData.getNodeLabel(node);
                // Loading happens only while the placeholder is still present and the label hasn't
                // been recorded; the label is recorded even when ContentsData reports the product
                // already loaded, so the check is not repeated.
                if ( fContentsData.getNodeLabel(placeholderNode).equals("placeholder") &&
                    !fLoadedProducts.contains(productName) ){
                    fLoadedProducts.addElement(productName);
                    ContentsItem ci = (ContentsItem) (node.getUserObject());
                    if ( !fContentsData.isProductLoaded(ci.getProductName()) ){
                        fContentsData.loadProductNodeInfo(node, true);
                        // Expanded again so the newly loaded children show.
                        fTree.expandPath(path);
                    }
                }
            }
        }
    }
    
    private static class ContentsRenderer extends DefaultTreeCellRenderer
    {
        /**
         * Holds the icon of the most recently rendered item.
         */
        ImageIcon myIcon;

        private final Contents contents;

        private ContentsRenderer(final Contents contents)
        {
            this.contents = contents;
            myIcon = null;
        }

        public Component getTreeCellRendererComponent(
            JTree tree,
            Object value,
            boolean sel,
            boolean expanded,
            boolean leaf,
            int row,
            boolean hasFocus)
        {
            // The base call sets the default text, selection colours and icons, which are then
            // overridden.
            super.getTreeCellRendererComponent(tree, value, sel,
                expanded, leaf, row, hasFocus);
     
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
      
            // Nodes without a ContentsItem get a fixed label.
            if ( !(node.getUserObject() instanceof ContentsItem) ){
                // root node
                setText("MathWorks Help");
            } else {
                // help item
                ContentsItem ci = (ContentsItem) (node.getUserObject());
                String nodeText = ci.getLabel();
                myIcon = ci.getIcon();
      
                setText(nodeText);
                setIcon(myIcon);
            }
            setToolTipText(null); //no tool tip
            // Only unselected rows are opaque and painted with the navigator colours; selected
            // rows keep the look set by the base renderer.
            setOpaque(!sel);
      
            if ( !sel ){
                setForeground( HelpNavigator.getTextColor() );
                setBackground( HelpNavigator.getBackgroundColor() );
            }
      
            return this;
        }
    }

    // called in response to selection changes - keyboard and mouse
    private void showSelectedEntryInBrowser()
    {
        TreePath path = fTree.getSelectionPath();
        // With nothing selected, path is null and the method returns before using it.
        if ( fTree.isSelectionEmpty() ) { return; }
        
        DefaultMutableTreeNode node =
            (DefaultMutableTreeNode)path.getLastPathComponent();

        // lazy-load product nodes
        if ( (node.getLevel()==1 || node.getLevel()==2) && !node.isLeaf() )
        {
            DefaultMutableTreeNode placeholderNode =
                (DefaultMutableTreeNode)node.getChildAt(0);
            String productName = fContentsData.getNodeLabel(node);
            if ( fContentsData.getNodeLabel(placeholderNode).equals("placeholder") &&
                !fLoadedProducts.contains(productName) ){
                fLoadedProducts.addElement(productName);
                fContentsData.loadProductNodeInfo(node, true);
            }
        }

        String baseProductName = null;
        // Path component 0 is the hidden root, 1 the top-level node and 2 the node below it. A
        // node deeper than level 1 takes its product from its level-2 ancestor, and falls back to
        // the level-1 ancestor when that is null or empty.
        if ( node.getLevel()>1 )
        {
            DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode)path.getPathComponent( 2 );
            ContentsItem ci = (ContentsItem)parentNode.getUserObject();
            baseProductName = ci.getProductName();
        }

        if ( baseProductName==null || baseProductName.equals("") )
        {
            DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode)path.getPathComponent( 1 );
            ContentsItem ci = (ContentsItem)parentNode.getUserObject();
            baseProductName = ci.getProductName();
        }

        ContentsItem ci = (ContentsItem)node.getUserObject();
        String filename = ci.getFilename();

        // Items with no base product, and http: links, are opened as a plain location rather than
        // through a product.
        if ( baseProductName == null || baseProductName.equals("") ||
            (filename.startsWith("http:")) ){

            // don't make help browser scroll tree to colorize it->tree is sycned
            // Any scroll/color changes with new page would be false positive
            fSyncTOC = false;
            
            // either this item is for root node (base product name not set) or
            // a web link - doesn't resolve to a helpbrowser filename
            HelpBrowser.setCurrentLocation(filename);
        }
        else
        {
            // For file: URLs the product is taken from the path itself where possible.
            if (filename.startsWith("file:"))
            {
                // look for an installed product's short name among the
                // directories of the file: path
                boolean gotMatch = false;
                HelpInfoItem helpItems[] = HelpInfo.getInstalledProductHelpInfo();
                String useProductName = HelpInfo.getProductShortName(baseProductName);
                // The scan starts at index 5, just past "file:", and tests each slash-delimited
                // segment against the installed products' short names. For
                // "file:/x/prodA/page.html" the segments are "", "x", then "prodA"; if "prodA" is
                // a short name, it becomes the product and the filename becomes "page.html". With
                // no match, the short name of baseProductName and the full file: URL are used.
                for ( int startChar = 5, nextChar;
                      !gotMatch && startChar < filename.length() && (nextChar = filename.indexOf('/', startChar)) >= 0;
                      startChar = nextChar+1 )
                {
                    if ( nextChar > 0 )
                    {
                        String nextProduct = filename.substring( startChar, nextChar );
                        if ( nextProduct.equals("..") )
                        {
                            // a parent-directory segment is never a product name
                            continue;
                        }
                        for ( int i = 0; i < helpItems.length; ++i )
                        {
                            if ( helpItems[i].getShortName().equals( nextProduct ) )
                            {
                                gotMatch = true;
                                useProductName = nextProduct;
                                filename = filename.substring( nextChar+1 );
                                break;
                            }
                        }
                    }
                }

                // Cleared before navigating, so the resulting page change does not sync back into
                // the tree.
                fSyncTOC = false;
                HelpBrowser.showHelpPage( useProductName, filename );
                if ( !gotMatch )
                    System.out.println( "file not found." );
            }

            else
            {
                // don't make help browser scroll tree to colorize it!
                fSyncTOC = false;
                // Any other filename is resolved against the full product name.
                HelpBrowser.showHelpPageForFullProductName( baseProductName, filename );
            }
        }
    }
    
    // used to listen for changes in help browser location
    private class MyPageChangedListener implements PageChangedListener
    {
        // do sync-to-contents
        public void pageChanged (String previousPage, String currentPage)
        {
	    // When false, the page change was caused by this tree's own selection, so the flag is
	    // reset and that one change is not synced.
	    if (fSyncTOC)
            {
                // Syncs only while the contents are showing and the page really differs;
                // fCurrentPage is updated in every case.
                if (fIsShowing && (fCurrentPage==null || !fCurrentPage.equals(currentPage)))
                {
                    syncTOC( currentPage );
                }
            }
            
            else
            {
                // page change came from a selection in this tree; skip one sync
                fSyncTOC = true;
            }
            
            fCurrentPage = currentPage;
        }
    }

    void syncTOC()
    {
        // Syncs to the browser's current location.
        syncTOC( MLHelpServices.getCurrentLocation() );
    }

    void syncTOC( final String location )
    {
        // Does nothing when the sync-to-contents preference is off or the location is null;
        // otherwise the search runs later on the event dispatch thread.
        if ( HelpBrowserPrefs.getSyncTocEnabled() && location != null )
        {
            SwingUtilities.invokeLater( new SyncTocThread(location) );
        }
    }

    private class SyncTocThread implements Runnable
    {
        private String fFilename;
        
        public SyncTocThread( String filename )
        {
            fFilename = filename;
        }

        public void run()
        {
            // When a product is found for the file, its nodes are loaded first, so
            // getNodeForFilename can find the matching node.
            String productName = HelpInfo.getProductNameForFilename( fFilename );

            // load the product's nodes if not done yet
            if ( productName != null &&
                !fContentsData.isProductLoaded(productName) &&
                !fLoadedProducts.contains(productName) ){
                fLoadedProducts.addElement(productName);
                fContentsData.loadProductNodeInfo( productName );
            }

            String syncId = null;
            if (productName != null)
            {
                // The filename is rebuilt as the product's help location, a slash if one is
                // missing, then the file part of the relative path.
                syncId = HelpInfo.getRelativePath(fFilename);

                if (syncId != null)
                {
                    fFilename = HelpInfo.getHelpLocation(productName);
                    if ( fFilename != null )
                    {
                        if (!fFilename.endsWith("/"))
                            fFilename += "/";
                        fFilename += HTMLUtils.getFilenameFromURL(syncId);
                    }
                }
            }

            // If no node matches, the current page's HTML is searched for a SYNCHTO comment that
            // names another file to sync to.
            if (!syncToFile(fFilename))
            {
                // Check to see if there is a SYNCHTO field in there
                String docText = HelpBrowser.getHtmlText();
                if (docText != null)
                {
                    int index = docText.indexOf( "<!-- SYNCHTO" );
                    if (index != -1)
                    {
                        // Get the href section
                        int endIndex = docText.indexOf( "-->", index-1 );
                        // "<!-- SYNCHTO" is 12 characters, so index+13 also skips the separator
                        // after it. For "<!-- SYNCHTO page2.html -->" the text up to "-->" is
                        // "page2.html ", and trim gives "page2.html".
                        String syncToFile = docText.substring( index+13, endIndex );
                        syncToFile = syncToFile.trim();

                        // Add the path part from where we've come from
                        File fileName = new File(fFilename);
                        // The named file is resolved against the directory of the current file.
                        String newFilename = fileName.getParent();
                        newFilename += "/";
                        newFilename += syncToFile;
                        newFilename = HTMLUtils.getFilenameFromURL(newFilename);

                        // Try hitting the contents
                        syncToFile( newFilename );
                    }
                }
            }
        }

        /**
         * Returns false only when no node matches; on a match it expands, selects and scrolls to
         * that node.
         */
        private boolean syncToFile( String filenameToSync )
        {
            DefaultMutableTreeNode node =
                fContentsData.getNodeForFilename( filenameToSync );

            if ( node != null )
            {
                TreeNode[] nodes = node.getPath();
                TreePath path = new TreePath( nodes );

                if ( path != null )
                {
                    fTree.expandPath( path );
                    fTree.setSelectionPath( path );
                    fTree.setSelectionRow( fTree.getRowForPath( path ) );

                    Rectangle rect = fTree.getRowBounds( fTree.getRowForPath( path ) );
                    if ( rect != null )
                    {
                        // x is set to 0 so the view scrolls to the row's left edge rather than to
                        // the indented cell.
                        rect.x = 0;
                        fTree.scrollRectToVisible( rect );
                    }

                    return true;
                }
            }

            return false;
        }         
    }
    
    private static class ContentsKeyListener extends KeyAdapter
    {
        private final Contents contents;

        private ContentsKeyListener(final Contents contents)
        {
            this.contents = contents;
        }

        public void keyReleased(KeyEvent evt) {
            // Acts on key release, and only for navigation keys.
            if ( evt.getKeyCode()==KeyEvent.VK_UP ||
                evt.getKeyCode()==KeyEvent.VK_DOWN ||
                evt.getKeyCode()==KeyEvent.VK_LEFT ||
                evt.getKeyCode()==KeyEvent.VK_RIGHT ||
                evt.getKeyCode()==KeyEvent.VK_PAGE_DOWN ||
                evt.getKeyCode()==KeyEvent.VK_PAGE_UP)
                contents.showSelectedEntryInBrowser();
        }
    }

    private static class ContentsMouseAdapter extends MouseAdapter
    {
        private Point fLastClickPoint;

        private final Contents contents;

        private ContentsMouseAdapter(final Contents contents)
        {
            this.contents = contents;
        }

        public void mousePressed( MouseEvent event )
        {
            // A popup trigger does not navigate; the press point is kept for the double-click
            // check on release.
            if ( !event.isPopupTrigger() ) contents.showSelectedEntryInBrowser();
            fLastClickPoint = event.getPoint();
        }

        public void mouseReleased( MouseEvent event )
        {
            if ( !event.isPopupTrigger() ) doStuff( event );
        }

        private void doStuff( MouseEvent event )
        {
            if ( event.getClickCount() == 2 ){
                // expansion on double-click is left to the tree itself
                TreePath tp = contents.fTree.getClosestPathForLocation( fLastClickPoint.x, fLastClickPoint.y );
                DefaultMutableTreeNode dmtn = (DefaultMutableTreeNode)tp.getLastPathComponent();
                if ( dmtn.getChildCount()>0 && contents.fTree.isExpanded(tp) ){
                } else if ( dmtn.getChildCount()>0 && !contents.fTree.isExpanded(tp) )
                {
                }
            }
        }
    }
}
