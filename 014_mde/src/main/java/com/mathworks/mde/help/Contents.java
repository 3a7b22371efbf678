/*
 * Shows the help table of contents as a tree backed by ContentsData and keeps the tree and the
 * help browser in step in both directions. The tree, its listeners and a page-changed listener on
 * the browser's HTML renderer are created lazily by the first populate or addLoadingNode call.
 * Tree navigation goes through showSelectedEntryInBrowser, which opens the page and sets fSyncTOC
 * to say whether the resulting page change should move the tree. Browser page changes go through
 * MyPageChangedListener and syncTOC, which queue a SyncTocThread to find the matching node and
 * scroll to it. Product subtrees keep a "placeholder" child until their entries are loaded on
 * selection, expansion or sync.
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
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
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
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Call populate or addLoadingNode before collapseTree, selectFirstProduct, syncTOC or the tab
 * methods that reach them, since these use fTree, fContentsData and fScrolledTree without null
 * checks.
 */
class Contents extends MJPanel implements HelpNavigatorTabItem {

    /**
     * Standalone harness: puts the panel in a frame and populates it with the first product
     * selected.
     */
    public static void main(String[] args) {
        Contents c = new Contents();
        HelpUtils.placeComponentInFrame(c);
        c.populate(true);
    }

    private MJTree fTree;
    private ContentsData fContentsData;
    private MJScrollPane fScrolledTree;

    /**
     * One-shot flag read by MyPageChangedListener: false means the next page change was caused by
     * the tree itself, so it is skipped and the flag is set back to true.
     */
    private boolean fSyncTOC = true;
    /**
     * Set by tabSelected and tabUnselected; page changes only resync the tree while this is true.
     */
    private boolean fIsShowing = false;
    /**
     * Last URL reported by the browser; a page change to the same URL does not resync.
     */
    private String fCurrentPage = ""; 

    /**
     * Set when a node collapses so the mouse press that caused it does not also open a page;
     * cleared after every key release and mouse press.
     */
    private boolean fCollapsing = false;

    /**
     * Constructor
     */
    Contents() {
        super();

        // Add panel format information
        setLayout(new BorderLayout());

        setName("Help Contents");
    }

    /**
     * Removes all contents items from the navigator tree.
     */
    void clear() {
        // Before the first populate there is no model, so there is nothing to clear.
        if (fContentsData != null) {
            fContentsData.clear();
        }
    }

    /**
     * Creates the contents model and the navigator tree showing it.
     */
    private void initializeTree() {
        // Initialize the contents model
        fContentsData = new ContentsData();

        // Initialize the contents tree
        fTree = new MJTree();
        // fTree is already non-null here, so the overridden setters pass the navigator's font and
        // colours on to the tree as well as the panel.
        setFont(HelpNavigator.getNavigatorFont());
        setBackground(HelpNavigator.getBackgroundColor());
        setForeground(HelpNavigator.getTextColor());
        fTree.setName("Help Contents Tree");
        fTree.getAccessibleContext().setAccessibleName("Help table of contents");
        fTree.setModel(fContentsData.getTreeModel());
        fTree.setRootVisible(false);
        fTree.setShowsRootHandles(true);
        fTree.setCellViewerEnabled(true);
        fTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        ContentsRenderer renderer = new ContentsRenderer();
        fTree.setRowHeight(renderer.getPreferredSize().height); // Set height for updateing speed.
        fTree.setCellRenderer(renderer);
        fTree.addKeyListener(new ContentsKeyListener());
        fTree.addMouseListener(new ContentsMouseAdapter());
        fTree.addTreeExpansionListener(new ContentsTreeExpansionListener());

        fScrolledTree = new MJScrollPane(fTree);

        MyPageChangedListener pcl = new MyPageChangedListener();
        HelpBrowser.getInstance().getHelpPanel().getHtmlBrowserPanel().getHTMLRenderer().addPageChangedListener(pcl);

        // The scroll pane is added later on the event thread; until then the panel is empty.
        SwingUtilities.invokeLater(new AddTreeToPanelThread());
    }

    /**
     * Populate the contents
     * @param selectFirst selects the first product in the tree
     */
    void populate(boolean selectFirst) {
        if (fTree == null) {
            // Tree has not been initialized yet
            initializeTree();
        }

        // The loading node is removed before the model is filled, and reloadModel makes the tree
        // show the new nodes.
        fContentsData.removeLoadingNode();
        fTree.setShowsRootHandles(true);
        fContentsData.populate();
        fContentsData.reloadModel();

        if (selectFirst) {
            // Deferred so it runs after an AddTreeToPanelThread queued by initializeTree, because
            // the event queue runs tasks in order.
            SwingUtilities.invokeLater(new SelectFirstProductThread());
        }
    }

    void collapseTree() {
        // Goes from the last row to the first because collapsing a row removes its visible
        // descendants and shifts later rows up. With rows 0 (A, expanded), 1 (child of A) and 2
        // (B), going forward would collapse A and then see B at row 1 and skip it.
        for (int i = fTree.getRowCount() - 1; i >= 0; i--) {
            fTree.collapseRow(i);
        }
    }

    void addLoadingNode() {
        if (fTree == null) {
            // Tree has not been initialized yet
            initializeTree();
        }

        // Root handles stay hidden while only the loading node is shown; populate turns them back
        // on.
        fTree.setShowsRootHandles(false);
        fContentsData.addLoadingNode();
    }

    /**
     * Resets the contents space
     */
    public void reset() {
    }

    /**
     * As part of the navigator, collapses the navigator when the browser is first opened.
     */
    public void helpBrowserOpened(boolean selectFirst) {
        if (fTree != null) {
            collapseTree();

            if (selectFirst) {
                selectFirstProduct();
            }
        }

    }

    /**
     * Function to set the font for subcomponents in the navigator
     * @param font Font to be set
     */
    public void setFont(Font font) {
        super.setFont(font);

        if (fTree != null) {
            fTree.setFont(font);
        }
    }

    public void setBackground(Color color) {
        super.setBackground(color);

        if (fTree != null) {
            fTree.setBackground(color);
            fTree.repaint();
        }
    }

    public void setForeground(Color color) {
        super.setForeground(color);

        if (fTree != null) {
            fTree.setForeground(color);
            fTree.repaint();
        }
    }

    void setIsShowing(boolean show) {
        fIsShowing = show;
    }

    void selectFirstProduct() {
        // Scrolls to the top, selects the first product node, or row 0 if ContentsData returns
        // none, and opens that entry.
        fScrolledTree.getVerticalScrollBar().setValue(0);
        DefaultMutableTreeNode root = fContentsData.getFirstProductNode();

        if (root != null) {
            fTree.setSelectionPath(new TreePath(root.getPath()));
        } else {
            fTree.setSelectionRow(0);
        }

        showSelectedEntryInBrowser();

    }

    /**
     * Page changes are ignored while the tab is hidden, so showing it resyncs to the browser's
     * current location.
     */
    public void tabSelected() {
        setIsShowing(true);
        syncTOC();
    }

    public void tabUnselected() {
        setIsShowing(false);
    }

    private class SelectFirstProductThread implements Runnable {
        public void run() {
            selectFirstProduct();

        }
    }

    private class AddTreeToPanelThread implements Runnable {
        public void run() {
            // validate lays out the panel again so the newly added scroll pane appears.
            Contents.this.add(fScrolledTree, BorderLayout.CENTER);
            Contents.this.validate();
        }
    }

    /**
     * The renderer for the document navigator tree
     */
    private class ContentsRenderer extends DefaultTreeCellRenderer {

        ImageIcon myIcon = null;

        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
                                                      boolean leaf, int row, boolean hasFocus) {

            // Default initialization
            super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

            // Get the current node
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;

            // Set the text and icon for the cell
            if (!(node.getUserObject() instanceof ContentsItem)) {
                // Any node whose user object is not a ContentsItem gets this fixed label and keeps
                // the default icon.
                setText("MathWorks Help");
            } else {
                ContentsItem item = (ContentsItem) node.getUserObject();
                String label = item.getLabel();
                myIcon = item.getIcon();
                setText(label);
                setIcon(myIcon);
            }

            setToolTipText(null);

            // Unselected cells are painted opaque in the navigator's colours; selected cells stay
            // non-opaque so the renderer's default selection look shows through.
            setOpaque(!sel);

            if (!sel) {
                setForeground(HelpNavigator.getTextColor());
                setBackground(HelpNavigator.getBackgroundColor());
            }

            return this;
        }
    }

    /**
     * Retrieves the selected entry in the contents tree and pushes it to the
     * browser.
     */
    private void showSelectedEntryInBrowser() {

        TreePath tp = fTree.getSelectionPath();
        // tp is read before the empty check but is only used once a selection exists.
        if (fTree.isSelectionEmpty()) {
            return;
        }
        DefaultMutableTreeNode currentNode = (DefaultMutableTreeNode) tp.getLastPathComponent();

        // Make sure this node has everything under it.
        if ((currentNode.getLevel() == 1 || currentNode.getLevel() == 2) && !currentNode.isLeaf()) {
            // A first child labelled "placeholder" marks a product node whose entries are not
            // loaded yet; loading replaces it before the page is opened.
            if (fContentsData.getNodeLabel((DefaultMutableTreeNode) currentNode.getChildAt(0)).equals("placeholder")) {
                fContentsData.loadProductNodeInfo(currentNode, true);
            }
        }

        String moduleName = null;

        // The product name comes from the level-2 ancestor (path component 2) for nodes below
        // level 1, and falls back to the level-1 ancestor when that name is null or empty.
        if (currentNode.getLevel() > 1) {
            DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) tp.getPathComponent(2);
            ContentsItem parentItem = (ContentsItem) parentNode.getUserObject();
            moduleName = parentItem.getProductName();
        }
        if (moduleName == null || moduleName.equals("")) {
            DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) tp.getPathComponent(1);
            ContentsItem parentItem = (ContentsItem) parentNode.getUserObject();
            moduleName = parentItem.getProductName();
        }

        String pageName = ((ContentsItem) currentNode.getUserObject()).getFilename();

        // Three routes: an anchor on the page already shown is opened with fSyncTOC true, so the
        // page change does resync the tree; other product pages are opened with fSyncTOC false, so
        // the listener skips the change the tree caused; entries with no product name or with an
        // http: address go straight to setCurrentLocation.
        if (moduleName != null && !moduleName.equals("") && !pageName.startsWith("http:")) {
            if (isAnchorOnCurrentPage(moduleName, pageName)) {
                fSyncTOC = true;
                HelpBrowser.showHelpPageForFullProductName(moduleName, pageName, false);
            } else {
                if (pageName.startsWith("file:")) {
                    // Look for an installed product's short name among the
                    // directories of the file URL
                    boolean tocProductFound = false;
                    // Starts at index 5, just after "file:", and checks each '/'-delimited segment
                    // except ".." against installed short names. For "file:/a/matlab/ref/x.html"
                    // with "matlab" installed, the segments "" and "a" fail, "matlab" matches, and
                    // pageName becomes "ref/x.html". With no match, the short name for moduleName
                    // and the whole URL are used.
                    int length = 5;
                    HelpInfoItem[] productHelpInfoItems = HelpInfo.getInstalledProductHelpInfo();
                    String shortProductName = HelpInfo.getProductShortName(moduleName);
                    int bar_location;
                    while (!tocProductFound && length < pageName.length()) {
                        bar_location = pageName.indexOf('/', length);
                        if (bar_location < 0) {
                            break;
                        } else if (bar_location > 0) {
                            String tocTargetProductName = pageName.substring(length, bar_location);
                            if (!tocTargetProductName.equals("..")) {
                                for (HelpInfoItem hii : productHelpInfoItems) {
                                    if (hii.getShortName().equals(tocTargetProductName)) {
                                        shortProductName = tocTargetProductName;
                                        pageName = pageName.substring(bar_location + 1);
                                        tocProductFound = true;
                                        break;
                                    }
                                }
                            }
                        }
                        // Moves past the '/' just found; the loop ends when no '/' is left.
                        length = bar_location + 1;
                    }
                    fSyncTOC = false;
                    HelpBrowser.showHelpPage(shortProductName, pageName, false);
                    if (!tocProductFound) {
                        System.out.println("file not found.");
                    }
                    return;
                }
                fSyncTOC = false;
                HelpBrowser.showHelpPageForFullProductName(moduleName, pageName, false);
            }
        } else {
            fSyncTOC = false;
            HelpBrowser.setCurrentLocation(pageName, false);
        }
    }

    private boolean isAnchorOnCurrentPage(String moduleName, String pageName) {
        String currentPage = HelpBrowser.getCurrentLocation();
        if (currentPage != null) {
            // The match is a prefix test: the current location only has to start with the filename
            // built from the product's prefix and pageName.
            return currentPage.startsWith(HTMLUtils.getFilenameFromURL(HelpInfo.getPrefixForProductName(moduleName) + pageName));
        }
        return false;
    }

    private class MyPageChangedListener implements PageChangedListener {
        public void pageChanged(String page, String url) {
            // A skipped change re-arms fSyncTOC; fCurrentPage is updated in every case.
            if (fSyncTOC) {
                if (fIsShowing) {
                    if (fCurrentPage == null || !fCurrentPage.equals(url)) {
                        syncTOC(url);
                    }
                }
            } else {
                fSyncTOC = true;
            }
            fCurrentPage = url;
        }
    }

    void syncTOC() {
        String url = MLHelpServices.getCurrentLocation();
        if (url != null && url.trim().length() > 0) {
            syncTOC(url);
        }
    }

    void syncTOC(String url) {

        if (!HelpBrowserPrefs.getSyncTocEnabled() || url == null || url.startsWith("text://")) {
            return;
        }
        SwingUtilities.invokeLater(new SyncTocThread(url));

    }

    private class SyncTocThread implements Runnable {
        private String fFilename;

        private SyncTocThread(String filename) {
            fFilename = filename;
        }

        public void run() {
            String product = HelpInfo.getProductNameForFilename(fFilename);
            if (product != null) {
                // The product's entries are loaded first so that the node lookup below can find
                // them.
                if (!fContentsData.isProductLoaded(product)) {
                    fContentsData.loadProductNodeInfo(product);
                }
            }

            String anchor = HTMLUtils.getAnchorFromURL(fFilename);

            // Product pages are rebuilt as the product's help location plus the relative path,
            // adding a '/' when needed; pages with no product are only reduced by
            // getFilenameFromURL.
            if (product != null) {
                String relativePath = HelpInfo.getRelativePath(fFilename);
                if (relativePath != null) {
                    String prefix = HelpInfo.getHelpLocation(product);
                    if (prefix != null) {
                        if (!prefix.endsWith("/")) {
                            prefix = prefix + "/";
                        }
                        prefix = prefix + HTMLUtils.getFilenameFromURL(relativePath);
                    }
                    fFilename = prefix;
                }

            } else {
                fFilename = HTMLUtils.getFilenameFromURL(fFilename);
            }

            // Fallback when no node matches: if the shown HTML holds a "<!-- SYNCHTO" marker, the
            // text from one character past the marker to the next "-->" is resolved against the
            // page's parent directory and tried once.
            if (!syncToFile(fFilename, anchor)) {
                String htmlText = HelpBrowser.getHtmlText();
                if (htmlText != null) {
                    int syncPos = htmlText.indexOf("<!-- SYNCHTO");
                    if (syncPos != -1) {
                        String syncURL = htmlText.substring(syncPos + 13, htmlText.indexOf("-->", syncPos - 1)).trim();
                        File original = new File(fFilename);
                        fFilename = HTMLUtils.getFilenameFromURL(original.getParent() + "/" + syncURL);
                        anchor = HTMLUtils.getAnchorFromURL(syncURL);
                        syncToFile(fFilename, anchor);
                    }
                }
            }

        }

        private boolean syncToFile(String filename, String anchor) {
            DefaultMutableTreeNode n = fContentsData.getNodeForFilename(filename, anchor);
            if (n != null) {
                // Scrolls using the viewport height; the return value tells run whether to try the
                // fallback.
                HelpUtils.scrollToNode(fTree, n, fScrolledTree.getViewport().getHeight());
                return true;
            }
            return false;
        }
    }

    /**
     * The key listener for the contents tree
     */
    private class ContentsKeyListener extends KeyAdapter {

        public void keyReleased(KeyEvent evt) {
            // These keys move the selection, so the newly selected entry is opened when they are
            // released.
            if (evt.getKeyCode() == KeyEvent.VK_UP || evt.getKeyCode() == KeyEvent.VK_DOWN ||
                evt.getKeyCode() == KeyEvent.VK_LEFT || evt.getKeyCode() == KeyEvent.VK_RIGHT ||
                evt.getKeyCode() == KeyEvent.VK_PAGE_DOWN || evt.getKeyCode() == KeyEvent.VK_PAGE_UP) {
                showSelectedEntryInBrowser();
            }

            fCollapsing = false;
        }
    }

    /**
     * The mouse listener for the contents tree
     */
    private class ContentsMouseAdapter extends MouseAdapter {
        public void mousePressed(MouseEvent evt) {
            // Popup-trigger presses and a press right after a collapse do not open a page.
            if (!evt.isPopupTrigger() && !fCollapsing) {
                showSelectedEntryInBrowser();
            }
            fCollapsing = false;
        }
    }

    private class ContentsTreeExpansionListener implements TreeExpansionListener {
        public void treeCollapsed(TreeExpansionEvent event) {
            // Set a flag to alert that just collapsed.  Don't change
            // TOC when this is the case.
            fCollapsing = true;
        }

        public void treeExpanded(TreeExpansionEvent event) {
            // When a node is expanded, select it and load its product
            // contents if only the placeholder is there yet.

            TreePath path = event.getPath();
            // Expanding also selects the node but does not open it in the browser.
            fTree.setSelectionPath(path);

            DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();

            // Level 1 and 2 nodes still holding the placeholder are loaded once, then expanded
            // again so the loaded children show.
            if ((node.getLevel() == 1 || node.getLevel() == 2)) {
                DefaultMutableTreeNode child = (DefaultMutableTreeNode) node.getChildAt(0);
                if (fContentsData.getNodeLabel(child).equals("placeholder")) {
                    ContentsItem item = (ContentsItem) node.getUserObject();
                    if (!fContentsData.isProductLoaded(item)) {
                        fContentsData.loadProductNodeInfo(node, true);
                        fTree.expandPath(path);
                    }
                }


            }



        }
    }
    public boolean requestFocusInWindow() {
        // Focus goes to the tree once it exists, otherwise to the panel itself.
        if (fTree != null) {
            return fTree.requestFocusInWindow();
        }
        return super.requestFocusInWindow();
    }

}
