/*
 * Shows the file system as a lazily loaded tree whose top nodes are the file system roots, and
 * lets the user select and drag entries. At construction the tree is opened down to a starting
 * directory: each directory on that path is listed, the target directory is fully populated, and
 * every other directory gets an empty placeholder child so it shows an expand toggle. Expanding a
 * node that holds only the placeholder lists the real directory through populateDirectories, and
 * an optional name-suffix filter limits which files appear. getSelectedFiles and the drag gesture
 * both read the current tree selection, and getNodeFullPath turns each selected node back into a
 * file system path.
 */
package com.mathworks.toolbox.compiler;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.datatransfer.MJDragCursorUtilities;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FilenameFilter;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class FileBrowser extends MJPanel implements DragGestureListener, DragSourceListener {

    private JScrollPane mJFileBrowserPane;
    private JTree mJFileBrowserTree;
    private DefaultMutableTreeNode mJBrowserTreeRoot;
    /**
     * Path from the hidden root down to the node of the starting directory, extended one node at a
     * time while the tree is first built and expanded once at the end of the constructor.
     */
    private TreePath mJExpanedPath;
    private JList mJFilePackageList;

    private MJButton mJButtonAdd;
    private MJButton mJButtonRemove;

    /**
     * Starting directory the tree opens to; it is compared against root and directory paths while
     * the tree is first built.
     */
    private String mJDirName;
    private String mJFileNameFilter;
    /**
     * Holds the full paths built by getSelectedFiles; the same Vector object is returned to
     * callers, and it is cleared again on each call and on each selection change.
     */
    private Vector<String> mJBrowseFileSelected;

    /**
     * An empty filter makes MJFileFilter accept every name, so all files are listed.
     */
    public FileBrowser(String pDirName) {
        this(pDirName, "");
    }

    /**
     * The filter is read only when a directory is listed, so nodes already listed keep their
     * content until they are listed again.
     */
    public void setFileNameFilter( String fileNameFilter ){
        mJFileNameFilter = fileNameFilter;
    }

    public FileBrowser(String pDirName, String pFileNamingFilter) {
        mJDirName = pDirName;
        mJFileNameFilter = pFileNamingFilter;

        mJButtonAdd = new MJButton(Utils.sRes.getString("Add"));
        mJButtonRemove = new MJButton(Utils.sRes.getString("Remove"));
        mJBrowseFileSelected = new Vector<String>(10);

        mJButtonAdd.setEnabled(false);
        mJButtonRemove.setEnabled(false);
        mJButtonAdd.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        for (int i = 0; i < mJBrowseFileSelected.size(); i++) {
                        }
                    }
                });
        mJButtonRemove.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        for (int i = mJFilePackageList.getSelectedIndices().length - 1; i >= 0; i--) {
                        }
                    }
                });

        // The root has an empty label and is hidden, so its visible children are the file system
        // roots, and it is skipped when full paths are built.
        mJBrowserTreeRoot = new DefaultMutableTreeNode("");
        mJFileBrowserTree = new JTree(mJBrowserTreeRoot);
        mJExpanedPath = new TreePath(mJBrowserTreeRoot);
        mJFileBrowserTree.setDragEnabled(true);
        mJFileBrowserTree.setRootVisible(false);
        // Several unrelated nodes may be selected at once; getSelectedFiles returns one path per
        // selected node.
        mJFileBrowserTree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);

        mJFileBrowserTree.addTreeSelectionListener(
                new TreeSelectionListener(){
                    public void valueChanged(TreeSelectionEvent e)  {
                        mJBrowseFileSelected.removeAllElements();
                        TreePath selectedPaths[] = mJFileBrowserTree.getSelectionPaths();
                        if (selectedPaths == null)
                            return;
                        for (int i = 0; i< selectedPaths.length; i++) {
                            TreePath selectedPath = selectedPaths[i];
                            int selectedPathComponentSize = selectedPath.getPathCount();
                            DefaultMutableTreeNode selectedTreeNode = (DefaultMutableTreeNode)
                                   selectedPath.getPathComponent(selectedPathComponentSize - 1);
                        }
                    }
                });

        mJFileBrowserTree.addTreeWillExpandListener(
                new TreeWillExpandListener()  {
                    public void treeWillCollapse(TreeExpansionEvent event)
                            throws ExpandVetoException {
                            }

                    public void treeWillExpand(TreeExpansionEvent event)
                            throws ExpandVetoException {
                                TreePath path = event.getPath();
                                JTree sourceTree = (JTree) event.getSource();
                                DefaultMutableTreeNode node = (DefaultMutableTreeNode)
                                        path.getLastPathComponent();
                                if (node == null)
                                    return;

                                // A node holding only a child whose label is null is still
                                // unlisted, because a DefaultMutableTreeNode with a null user
                                // object returns null from toString.
                                if ((node.getChildCount() == 1)
                                        && (node.getFirstChild().toString() == null)){
                                    mJFileBrowserPane.setCursor(new Cursor(Cursor.WAIT_CURSOR));
                                    boolean ret = populateDirectories( node);
                                    if (!ret){
                                        // The cursor is restored before the veto is thrown, so a
                                        // directory that cannot be read, is not a directory, or
                                        // lists nothing stays collapsed without a stuck wait
                                        // cursor.
                                        mJFileBrowserPane.setCursor(Cursor.getDefaultCursor());
                                        throw new ExpandVetoException(event);
                                    }
                                    mJFileBrowserPane.setCursor(Cursor.getDefaultCursor());
                                }
                            }
                });

        // Each root's node goes down one of three paths: it is fully listed when it is the start
        // directory, walked into when it is a prefix of the start directory, and otherwise given a
        // placeholder.
        File[] entries = File.listRoots();
        for (int j = 0; j < entries.length; j++) {
            String directoryName = entries[j].getAbsoluteFile().toString();
            DefaultMutableTreeNode f = new DefaultMutableTreeNode(directoryName);
            mJBrowserTreeRoot.insert(f, j);
            // The prefix test ignores case, so a start directory of "c:\work" lies under a root
            // labelled "C:\" and the walk continues into that root.
            if (mJDirName.toLowerCase().startsWith( directoryName.toLowerCase() )){
                mJExpanedPath = mJExpanedPath.pathByAddingChild(f);
                if ( mJDirName.toLowerCase().equals( directoryName.toLowerCase() ))
                    populateDirectories( f ) ;
                else
                    expandDirectories( f, directoryName);
            } else
                f.add(new DefaultMutableTreeNode());
        }

        // This opens every node added along the starting path in one step, since those nodes were
        // already populated above.
        mJFileBrowserTree.expandPath( mJExpanedPath );
        mJFileBrowserPane = new JScrollPane(mJFileBrowserTree);

        setOpaque(true);
        setBackground(javax.swing.UIManager.getColor("control"));
        setLayout(new BorderLayout());
        add(mJFileBrowserPane);

        // Drag gestures on the tree are reported to dragGestureRecognized, with copy as the
        // permitted action.
        new DragSource().createDefaultDragGestureRecognizer(
                mJFileBrowserTree, DnDConstants.ACTION_COPY, this);
        mJFileBrowserTree.setDragEnabled( true );
    }

    /**
     * Builds a file system path from a node's tree path. Index 0 is the hidden root. A root label
     * already ends with the separator, and every later name gets one appended; the trailing
     * separator is then cut unless the node is a root. Example: "C:\", "work", "src" gives "C:\work\src\" and then
     * "C:\work\src".
     */
    private String getNodeFullPath( DefaultMutableTreeNode p_selectTreeNode ) {
        TreeNode[] pathElements = p_selectTreeNode.getPath();
        String dirName;
        if (pathElements.length < 1)
            dirName = "";
        else {
            //The first is node is a computer/partition, skip it
            dirName = pathElements[1].toString();
            for (int k = 2; k < pathElements.length; k++)
                dirName += pathElements[k].toString() + File.separator;
        }
        if (pathElements.length > 2)
            dirName = dirName.substring(0, dirName.length() - 1); //remove the last "/"
        return dirName;
    }

    /**
     * Replaces a node's children with the entries of its directory that pass the filter, giving
     * each subdirectory a placeholder child so it can be expanded later. It returns false, leaving
     * the children as they were, when the node is not a directory or the filtered listing is null
     * or empty; the expand listener turns that false into a veto.
     */
    private boolean populateDirectories( DefaultMutableTreeNode p_directoryTreeNode ) {
        String dirName = getNodeFullPath( p_directoryTreeNode );
        File nodeToBeExpanded;
        try {
            nodeToBeExpanded = new File(dirName);
        } catch (java.lang.SecurityException securityException) {
            return false;
        } catch (java.lang.NullPointerException nullPointerException) {
            return false;       //nothing we need to do...
        }
        if (!nodeToBeExpanded.isDirectory()) {      //not a directory
            return false;
        }
        MJFileFilter mjFileFilter = new MJFileFilter(mJFileNameFilter);
        String[] children = nodeToBeExpanded.list(mjFileFilter);
        if ((children == null) || (children.length == 0))
            return false;

        // The placeholder is removed here, just before the real entries are added, so it does not
        // show up as an extra row.
        p_directoryTreeNode.removeAllChildren();
        for (int i = 0; i < children.length; i++) {
            String childName = children[i];
            File child = new File(dirName, childName);
            try {
                DefaultMutableTreeNode f = new DefaultMutableTreeNode(childName);
                p_directoryTreeNode.add(f);
                if (child.isDirectory()) {
                    f.add(new DefaultMutableTreeNode());
                }
            } catch (Throwable t) {
                //dont't bother create the node if there is an error
                return false;
            }
        }
        return true;
    }

    //Used only at the beginning to expand
    private boolean expandDirectories( DefaultMutableTreeNode topNode, String dirName ) {
        //need to populate just 1 level deep unless the node reaches the selected dir, in which case we populate it too
        File nodeToBeExpanded;
        nodeToBeExpanded= new File(dirName);

        String[] children;
        MJFileFilter mjFileFilter = new MJFileFilter( mJFileNameFilter );
        children = nodeToBeExpanded.list(mjFileFilter);
        if (children == null)
            return false;

        for (int i = 0; i < children.length; i++) {
            String childName = children[i];
            File child = new File(dirName, childName);
            try {
                DefaultMutableTreeNode f = new DefaultMutableTreeNode(childName);
                topNode.add(f);
                // Plain files stay leaves, with no placeholder and no path check.
                if (!child.isDirectory()) continue;
                String newDirName = child.getCanonicalPath();
                if (mJDirName.equals(newDirName))  {
                    mJExpanedPath = mJExpanedPath.pathByAddingChild(f);
                    populateDirectories( f );
                    continue;
                }
                // The separator is appended so a sibling that shares a prefix does not match: with
                // mJDirName "C:\work\src", "C:\work" matches because "C:\work\" is a prefix, while
                // "C:\wo" does not, because "C:\wo\" is not.
                if ( mJDirName.startsWith( newDirName + File.separator ) ) {
                    mJExpanedPath = mJExpanedPath.pathByAddingChild(f);
                    expandDirectories( f, newDirName );
                }  else
                    //This is needed to show the toggle ...
                    f.add(new DefaultMutableTreeNode()) ;

            } catch (Throwable t) {
                //dont't bother create the node if there is an error
                return false;
            }
        }
        return true;
    }

    /**
     * Builds the full path of every selected node, so a selected directory such as "src" under
     * "C:\" and "work" becomes "C:\work\src"; with no selection the returned Vector is empty.
     */
    public Vector getSelectedFiles() {
        mJBrowseFileSelected.removeAllElements();
        TreePath selectedPaths[] = mJFileBrowserTree.getSelectionPaths();
        if (selectedPaths == null)
            return mJBrowseFileSelected;

        for (int i = 0; i< selectedPaths.length; i++) {
            TreePath selectedPath = selectedPaths[i];
            int selectedPathComponentSize = selectedPath.getPathCount();
            DefaultMutableTreeNode selectedTreeNode = (DefaultMutableTreeNode)
                    selectedPath.getPathComponent(selectedPathComponentSize - 1);
            String dirName = getNodeFullPath( selectedTreeNode );
            mJBrowseFileSelected.add( dirName );
        }
        return mJBrowseFileSelected;
    }

    /**
     * Filenamefilter that accepts directories and file names ending
     * with the filter; with no filter set, everything is accepted.
     */
    public class MJFileFilter implements FilenameFilter {
        private String filter = "";

        public MJFileFilter(String pFilter) {
            filter = pFilter;
        }

        /**
         * A null or empty filter accepts everything. Otherwise directories always pass, so
         * subfolders can still be browsed, and files pass only when the name ends with the filter
         * text, case sensitive: with ".m", "a.m" passes and "a.M" does not.
         */
        public boolean accept( File dir, String name) {
            if ((filter == null) || (filter.length() == 0)) {
                return true;
            }

            File file = new File( dir, name );
            if (file.isDirectory())
                return true;

            return name.endsWith( filter );
        }
    }

    /**************
     * TEST ONLY
     *  *****/

    public static void main( String[] argv ) {
        MJFrame mainFrame = new MJFrame("Test Packing File Component");
        // A null filter is handled like an empty one by MJFileFilter, so every file is shown.
        FileBrowser fileBrowser = new FileBrowser(System.getProperty("user.dir"), null);
        mainFrame.getContentPane().add(fileBrowser);
        mainFrame.pack();
        mainFrame.addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
            System.exit(0);
                }
                });
        mainFrame.setVisible(true);
    }

    /**
     * The DragSourceListener callbacks take no action.
     */
    public void dragEnter(DragSourceDragEvent dsde) {
    }

    public void dragOver(DragSourceDragEvent dsde) {
    }

    public void dropActionChanged(DragSourceDragEvent dsde) {
    }

    public void dragDropEnd(DragSourceDropEvent dsde) {
    }

    public void dragExit(DragSourceEvent dse) {
    }

    /**
     * This method is invoked by
     * the drag gesture recognizers
     * when the recognizer detects a platform dependent drag initiating gesture
     */
    public void dragGestureRecognized(DragGestureEvent dge) {

        TreePath[] selArray = mJFileBrowserTree.getSelectionPaths();

        Transferable trans = new TransferableTreePaths(selArray);
        Cursor dragCursor = null;

        // Only copy and move drags start, each with its matching cursor; any other drag action
        // returns without starting a drag.
        switch (dge.getDragAction()) {
            case DnDConstants.ACTION_COPY:
                dragCursor = MJDragCursorUtilities.getCursor(DnDConstants.ACTION_COPY);
                break;
            case DnDConstants.ACTION_MOVE:
                dragCursor = MJDragCursorUtilities.getCursor(DnDConstants.ACTION_MOVE);
                break;
            default:
                return;
        }
        dge.startDrag( dragCursor, MJDragCursorUtilities.getMacImageToDrag(), new Point(0, 0),
                trans, null);
    }
}
