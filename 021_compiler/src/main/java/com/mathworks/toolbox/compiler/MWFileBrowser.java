package com.mathworks.toolbox.compiler;

import com.mathworks.mlwidgets.util.MatlabFileIconUtils;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.util.FileUtils;
import com.mathworks.util.PlatformInfo;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**************************************************************************
 *
 * Generic file browser component - A swing UI consisting of a 'standard' file
 * browser and a selected files browser.
 * Includes filtering using the file name filter
 *
 *************************************************************************/
public class MWFileBrowser extends MJPanel implements KeyListener
{

	/**
     * helper class to create filename filter for MJFileBrowser.
     */
    public class MJFileFilter implements FilenameFilter
    {
        /* requested file extensions */
        private String filter = "";


        /**
         * An empty string means no filtering. fltr must not be null, because accept calls length()
         * on it.
         */
        public MJFileFilter(String fltr)
        {
            filter = fltr;
        }

        /**
         *
         * @param dir java.io.File
         * @param filename java.lang.String
         * @return boolean
         */
        public boolean accept(File dir, String filename) {
            // An empty filter accepts every entry without touching the file system.
            if (filter.length() == 0)
                return true;

            File file = new File(dir, filename);
            // Directories always pass, so folders holding no matching files can still be browsed.
            if(file.isDirectory())return true;
            // String.endsWith is case-sensitive, so ".java" accepts "A.java" but not "A.JAVA".
            return filename.endsWith(filter);
        }
    }


    private static int SPLIT_DIVIDER_LOCATION = 200;
    
    private MJButton mJButtonAdd = new MJButton(Utils.sRes.getString("Add"));
    private MJButton mJButtonRemove = new MJButton(Utils.sRes.getString("Remove"));
    private MJTextArea mJAdditionalFileInfo =
                    new MJTextArea(Utils.sRes.getString("MWFileBrowser.browserTitle"));
    private JSplitPane mJSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
    private JScrollPane mJFileBrowserPane;
    private JScrollPane mJFilePackagePane;
    private Vector<String> mJBrowseFileSelected;

    private DefaultMutableTreeNode mJBrowserTreeRoot;
    private JTree mJFileBrowserTree;
    private JList mJFilePackageList;
    private String projectLocation;
    private TreePath mJExpanedPath;
    
    private DefaultTreeModel mJFileBrowserTreeModel;

    // filename filter for browser
    private String mJFileNameFilter;

    // if exact match has been found
    private boolean mExactMatchFound;


    /**
     * Create a builtin browser and a selected files browser on the left and right
     */
    public MWFileBrowser(String location)
    {
        this(location, "", null);
    }
    
    /**
     * This is a tree node that keeps the File it stands for. Leaf state is asked of the file
     * system on every call, so a directory shows an expander before its children load, and a path
     * that is not an existing file is drawn as expandable.
     */
    private class FileFolderNode extends DefaultMutableTreeNode
    {
    	File fFile;
    	
    	public  FileFolderNode(File aFile, String name)
    	{
    		super(name);
    		fFile = aFile;
    	}
    	
    	public boolean isLeaf()
    	{
    	    return fFile.isFile();
    	}
    }

    /**
     * vFiles may be null. fileNameFilter must not be null; pass "" to show every file.
     */
    public MWFileBrowser( String location, String fileNameFilter, Vector<String> vFiles)
    {
        super();
        
        Vector<File> vf = new Vector<File>();
        this.projectLocation = location;
        mJFileNameFilter = fileNameFilter;
        
        mJBrowseFileSelected = new Vector<String>(10);

        mJButtonAdd.setEnabled(false);
        mJButtonRemove.setEnabled(false);

        // init exact match found flag
        mExactMatchFound = false;

        // Get initial file list
        if(vFiles != null)
        {
        	// The list holds File objects, so the duplicate checks in Add and on double-click
        	// compare File paths.
        	for(int i = 0; i < vFiles.size(); i++)
        	{
        		vf.add(new File(vFiles.elementAt(i)));
        	}
        }
        
        // The model of this list is cast to DefaultListModel by the code below.
        mJFilePackageList = new MJDnDList(vf)
        {
            // overide tooltip for selected file list
            public String getToolTipText(MouseEvent e)
            {
                String tip = null;
                Point p = e.getPoint();
                int location = locationToIndex(p);
                
                // -1 means the list is empty.
                if (location < 0)
                {
                    return null;
                }
                
                // locationToIndex returns the nearest cell even in the empty area below the last
                // entry. The bounds check suppresses the tooltip there.
                if (location == getLastVisibleIndex() && 
                    !getCellBounds(location, location+1).contains(p))
                {
                    return null;
                }

                Object obj = getModel().getElementAt(location);
                tip = obj.toString();
                return tip;
            }
        };
        // The overridden getToolTipText is only consulted once the list is registered with the
        // shared ToolTipManager.
        ToolTipManager.sharedInstance().registerComponent(mJFilePackageList);
        
        // add listner to remove package action
        mJFilePackageList.addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent e)
            {
                // Remove is enabled here but never disabled on deselection. It is disabled only
                // when the list becomes empty.
                if(mJFilePackageList.getSelectedIndices().length > 0)
                {
                    mJButtonRemove.setEnabled(true);
                }
            }
        });

        mJButtonAdd.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                DefaultListModel listModel =
                    (DefaultListModel)mJFilePackageList.getModel();
                    
                // An entry is skipped when an equal File is already listed, so the same path is
                // never added twice.
                for(int i = 0; i < mJBrowseFileSelected.size(); i ++)
                {   
                    if (!listModel.contains(new File(
                        mJBrowseFileSelected.get(i).toString())))
                    {
                        listModel.addElement(
                            new File(mJBrowseFileSelected.get(i).toString()));
                    }
                }
            }    
        });
        
        mJButtonRemove.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                int[] selection = mJFilePackageList.getSelectedIndices();
                DefaultListModel listModel =
                    (DefaultListModel)mJFilePackageList.getModel();

                // Removal runs from the highest index down so earlier removals do not shift
                // indices still waiting to be removed. For selection {1,3}, row 3 goes first, then
                // row 1.
                for(int i = selection.length - 1; i >= 0; i --)
                {
                    listModel.remove(selection[i]);
                }
                
                if(listModel.size() == 0)
                {
                    mJButtonRemove.setEnabled(false);
                }
                else
                {
                    // Selecting row 0 keeps a selection, so Remove stays enabled.
                    mJFilePackageList.setSelectedIndex(0);
                }
            }
        });

        // This label never enters a file path, because getNodeFullPath skips the root.
        mJBrowserTreeRoot = new DefaultMutableTreeNode("My Computer");
        mJFileBrowserTreeModel = new DefaultTreeModel(mJBrowserTreeRoot);

        mJFileBrowserTree = new FileTreeDnD(mJFileBrowserTreeModel);
        mJFileBrowserTree.setCellRenderer(new DefaultTreeCellRenderer()
        { 
            public Component getTreeCellRendererComponent(
               JTree tree, Object value, boolean sel, boolean expanded,
               boolean leaf, int row, boolean hasFocus)
            {
                super.getTreeCellRendererComponent(
                    tree, value, sel, expanded, leaf, row, hasFocus);

                DefaultMutableTreeNode node = ((DefaultMutableTreeNode)value);
                if (leaf)
                {
                    File nodeFile = (node instanceof FileFolderNode)
                        ? ((FileFolderNode)node).fFile
                        : new File(node.getUserObject().toString());
                    setIcon(MatlabFileIconUtils.getFileIcon(nodeFile,false));
                    
                    // Add corresponding tooltip
                    if (nodeFile.exists())
                    {
                        setToolTipText(
                            nodeFile.getAbsolutePath());
                    }
                    else
                    {
                        // File doesn't exist, add proper message as tooltip
                        setToolTipText(Utils.sRes.getString("Project.fileNotExists"));
                    }
                }
                
                return this;
            }
        });
        
        mJFileBrowserTree.setDragEnabled(true);
        // Several unrelated entries can be selected, and Add takes every one of them.
        mJFileBrowserTree.getSelectionModel().setSelectionMode(
            TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
            
        // The path starts at the hidden root. The loop below appends one node per directory level
        // leading to selectedDrive, and the result is then selected.
        mJExpanedPath = new TreePath(mJBrowserTreeRoot); 
          
        mJFileBrowserTree.addTreeSelectionListener(new TreeSelectionListener()
            {
                public void valueChanged(TreeSelectionEvent e)
                {
                    // The vector is rebuilt so it mirrors exactly the current selection.
                    // getSelectionPaths returns null when nothing is selected.
                    mJBrowseFileSelected.removeAllElements();
                    TreePath[] selpaths =
                        mJFileBrowserTree.getSelectionPaths();
                        
                    if(selpaths == null)
                    {
                    	return;
                    }

	                for(int i = 0; i < selpaths.length; i++)
	                {
	                    TreePath tp = selpaths[i];
	                    DefaultMutableTreeNode currentNode = (DefaultMutableTreeNode)
	                        tp.getPathComponent(tp.getPathCount() - 1);
	                    // Directories are collected as well as files, so Add can put a folder in
	                    // the list.
	                    mJBrowseFileSelected.add(
	                        getNodeFullPath(currentNode));
	                }

                    if(mJBrowseFileSelected.size() > 0)
                    {
                        mJButtonAdd.setEnabled(true);
                    }
                    else
                    {
                        mJButtonAdd.setEnabled(false);
                    }
                }
            });

        // add double-click listner to add package action
        mJFileBrowserTree.addMouseListener(new MouseListener()
        {
            public void mouseClicked(MouseEvent e)
            {
            }

            public  void mouseEntered(MouseEvent e)
            {
            }
            
            public void mouseExited(MouseEvent e)
            {
            }

            public void mouseReleased(MouseEvent e)
            {
            }
            
            public void mousePressed(MouseEvent e)
            {
                // This acts on the second press, and only on leaves, so double-clicking a folder
                // is left to the tree's own expansion.
                if(e.getClickCount() == 2)
                {
                    // on double-click
                    TreePath tp =
                        mJFileBrowserTree.getPathForLocation(e.getX(), e.getY());
                        
                    if(tp != null)
                    {
                        DefaultMutableTreeNode currentNode = (DefaultMutableTreeNode)
                            tp.getPathComponent(tp.getPathCount() - 1);
                        
                        if(currentNode.isLeaf())
                        {
                            String fullPath =
                                getNodeFullPath(currentNode);

                            // add to package file list
                            DefaultListModel listModel =
                                (DefaultListModel)mJFilePackageList.getModel();
                            // This uses the same duplicate check as the Add button.
                            if (!listModel.contains(new File(fullPath)))
                            {
                                 listModel.addElement(
                                    new File(fullPath));
                            }

                        }
                    }
                }
            }
        });

        // add root
        File editorRoots[] = File.listRoots();
        // File compares by path, so drives are listed in path order.
        Arrays.sort(editorRoots);

    	//start out by selecting the C drive
    	String selectedDrive = FileUtils.absolutePathname("C:\\");
    	// Off Windows the browser starts in HOME. If that lookup throws, selectedDrive keeps the
    	// value computed above.
    	if( !PlatformInfo.isWindows() )
    	{
    		try
    		{
    			selectedDrive = FileUtils.absolutePathname(System.getenv("HOME"));
    		}
    		catch(Exception e)
    		{
    			//Do nothing.
    		}
    	}
        	
        // Roots are inserted at index ii, keeping the sorted order. Only a root that prefixes
        // selectedDrive gets children now; the others fill on expansion.
        for(int ii=0;ii<editorRoots.length; ii++)
        {
			String rootFilePath = editorRoots[ii].getAbsoluteFile().toString();
			// Every drive shows an expander, even before its children are loaded and even when it
			// is empty.
			DefaultMutableTreeNode fileRoot = new DefaultMutableTreeNode(rootFilePath)
			{
				// roots are always shown as expandable
				public boolean isLeaf()
				{
					return false;
				}
			};
			mJFileBrowserTreeModel.insertNodeInto(fileRoot, mJBrowserTreeRoot, ii);
			
			// case-insensitive match on platform 1
			if(selectedDrive.regionMatches(PlatformInfo.getPlatform() == 1, 0, rootFilePath, 0, rootFilePath.length()))
			{
				// Once an exact match has been found, later roots no longer extend the selection
				// path.
				if(!mExactMatchFound)
				{
					//find the path to the selected directory, adding nodes only to the tree that are material to that search
					mJExpanedPath = mJExpanedPath.pathByAddingChild(fileRoot);
				}				
				//if there are no '/' on the end, then the string could match if it matches up until the last token, so we want to check that case last
				// (e.g. the String 'c:/foo/test2' matches the root 'c:/foo/test')
				if(Utils.StrcmpPerPlatform(selectedDrive,rootFilePath) == 0)
				{
					//if this is the root and we just want this one root populated, add the files of this root and return, we're done
					mExactMatchFound = true;
					// On an exact match only this root's children are listed; no deeper directory
					// is opened.
					populateDirectories(fileRoot);
	        	}
				else
				{
        			// Otherwise only the directories leading toward selectedDrive are opened.
        			expandDirectories(fileRoot,rootFilePath,selectedDrive);
				}
			}
        }

        mJFileBrowserPane = new MJScrollPane(mJFileBrowserTree);
        mJFilePackagePane = new MJScrollPane(mJFilePackageList);

        // expand to the given selected directory

		mJFileBrowserTree.setSelectionPath(mJExpanedPath);
		// The root is hidden after the selection is set, so the drives appear as top-level rows.
		mJFileBrowserTree.setRootVisible(false);
		
        // The view scrolls to one row above the selection so the parent of the selected row stays
        // visible. Row 7 gives 6, while row 1 or -1 (no selection) gives 0.
        int row = mJFileBrowserTree.getLeadSelectionRow();
        int gotoRow = (row - 1) > 0 ? row - 1 : 0;

        mJFileBrowserTree.scrollRowToVisible(gotoRow);
        
        // fine tune horizontal offset
        JScrollBar hb = mJFileBrowserPane.getHorizontalScrollBar();
        // The horizontal scroll moves 40 px left. The scroll bar model clamps the value at its
        // minimum.
        hb.setValue(hb.getValue() - 40);

        // Children load lazily and are re-read from disk on every expansion. A false result from
        // populateDirectories vetoes the expansion, so a directory that is unreadable, empty, or
        // has no entries passing the filter will not open.
        mJFileBrowserTree.addTreeWillExpandListener(new TreeWillExpandListener()
            {
                public void treeWillCollapse(TreeExpansionEvent evt) throws
                    ExpandVetoException
                {
                    // No action needed here
                }

                public void treeWillExpand(TreeExpansionEvent evt) throws
                    ExpandVetoException
                {
                    TreePath tp = evt.getPath();
                    JTree tree = (JTree)evt.getSource();
                    DefaultMutableTreeNode ssnode = (DefaultMutableTreeNode)tp.getLastPathComponent();
                    if (ssnode!=null)
                    {
                        if(!populateDirectories(ssnode))
                            {
                                throw new ExpandVetoException (evt);
                        }
                    
                        // reload the browser tree
                        ((DefaultTreeModel)mJFileBrowserTree.getModel()).reload(ssnode);
                        
                        // revalidate and repaint tree
                        tree.revalidate();
                        tree.repaint();
                    }
                }
            });


        mJFilePackageList.addKeyListener(this);

        /*
         * package range layout
         */
        setOpaque(true);
        setBackground(UIManager.getColor("control"));

        setLayout(new GridBagLayout());

        // explaination for the panel
        mJAdditionalFileInfo.setLineWrap(true);
        mJAdditionalFileInfo.setWrapStyleWord(true);
        mJAdditionalFileInfo.setEditable(false);
        // The text area shares the panel colour so it reads as a label.
        mJAdditionalFileInfo.setBackground(UIManager.getColor("control"));
        add(mJAdditionalFileInfo, 
            new GridBagConstraints(0,                // column
                                    0,               // row
                                    2,               // width in columns
                                    1,               // height in rows
                                    0.5,             // weight x
                                    0.0,             // weight y
                                    GridBagConstraints.WEST,             // alignment
                                    GridBagConstraints.HORIZONTAL,                   // fill
                                    new Insets(10,10,5,5),           // insets
                                    0,                                      // pad x
                                    0));                                    // pad y

        // create split pane

        mJSplitPane.setLeftComponent(mJFileBrowserPane);
        mJSplitPane.setRightComponent(mJFilePackagePane);
        mJSplitPane.setDividerSize(1);
        // A panel built without a parent uses the fixed 200 px. Otherwise the divider is centred
        // on the parent's width.
        int dividerLocation = SPLIT_DIVIDER_LOCATION;

        // center divider
        if(getParent() != null)
        {
            dividerLocation = getParent().getSize().width / 2;
        }
        
        mJSplitPane.setDividerLocation(dividerLocation);

        add(mJSplitPane,
            new GridBagConstraints(0,             // column
                                    1,            // row
                                    2,            // width in columns
                                    1,            // height in rows
                                    1.0,          // weight x
                                    1.0,          // weight y
                                    GridBagConstraints.WEST,          // alignment
                                    GridBagConstraints.BOTH,                   // fill
                                    new Insets(10,10,5,10),        // insets
                                    0,                                      // pad x
                                    0));                                    // pad y

        add(mJButtonAdd, new GridBagConstraints(0,            // column
                                                2,            // row
                                                1,            // width in columns
                                                1,            // height in rows
                                                0.0,          // weight x
                                                0.0,          // weight y
                                                GridBagConstraints.CENTER,          // alignment
                                                GridBagConstraints.NONE,                   // fill
                                                new Insets(5,10,5,5),        // insets
                                                0,                                      // pad x
                                                0));                                    // pad y


        add(mJButtonRemove, new GridBagConstraints(1,         // column
                                                    2,        // row
                                                    1,        // width in columns
                                                    1,        // height in rows
                                                    0.0,      // weight x
                                                    0.0,      // weight y
                                                    GridBagConstraints.CENTER,                // alignment
                                                    GridBagConstraints.NONE,                   // fill
                                                    new Insets(5,5,10,10),   // insets
                                                    0,                                      // pad x
                                                    0));                                    // pad y


        setPreferredSize(new Dimension(20,20));

    }

    /**
     * Method to add list data listener
     * @param listener javax.swing.event.ListDataListener
     */
    public void addListDataListener(ListDataListener listener)
    {
        // Observers see every change to the package list: Add, double-click, Remove, Delete and
        // setPackageFiles.
        mJFilePackageList.getModel().addListDataListener(listener);
    }

    public void keyTyped(KeyEvent e)
    {
        // No action needed here
    }

    public void keyPressed(KeyEvent e)
    {
        // No action needed here
    }

    /**
     * The Delete key removes the selected entries when the key is released.
     */
    public void keyReleased(KeyEvent e)
    {
        if (e.getID() == KeyEvent.KEY_TYPED)
        {
            e.getKeyChar();
        }
        else if (e.getKeyCode() == KeyEvent.VK_DELETE)
        {
            int[] selection = mJFilePackageList.getSelectedIndices();
            
            DefaultListModel listModel =
                (DefaultListModel)mJFilePackageList.getModel();
       
            // Removal runs in reverse index order so the remaining selected indices stay valid.
            for(int i = selection.length - 1; i >= 0; i --)
            {
                listModel.remove(selection[i]);
            }
       
            if(listModel.size() == 0)
            {
                mJButtonRemove.setEnabled(false);
            }
            else if(selection.length > 0)
            {
                // This selects the row that followed the removed block. With a,b,c,d and {1,2}
                // removed, index 1 is now d. If that index is past the end, JList ignores the call
                // and nothing is selected.
                mJFilePackageList.setSelectedIndex(selection[0]);
            }
        }
    }

    /**
     * Method to get the full path of the input node
     * @param currentNode javax.swing.tree.DefaultMutableTreeNode
     * @return String
     */
    private String getNodeFullPath( DefaultMutableTreeNode currentNode)
    {
        // Element 0 of the path is the hidden "My Computer" root and is skipped. Element 1 is the
        // drive path, and every deeper name gets a separator after it. Root "/" with nodes "home",
        // "me", "x.m" gives "/home/me/x.m/". Callers only use the result through new File(...).
        String fullPath = null;
        
        TreeNode nodes_path[] = currentNode.getPath();
        
        // put File.separator after each sub dir
        if(nodes_path.length <= 1)
        {
            fullPath = nodes_path[0].toString();
        }
        else
        {
            fullPath = nodes_path[1].toString();
            for(int i=2;i<nodes_path.length;i++)
            {
                fullPath += nodes_path[i].toString();
                fullPath += File.separator;
            } 
        }
        
        return fullPath.substring(0,fullPath.length()); 
    }

    /**
     * Method to list the directories and files, and add
     * them to the currentNode in the browser tree
     *
     * @param currentNode javax.swing.tree.DefaultMutableTreeNode
     */
    private boolean populateDirectories(DefaultMutableTreeNode currentNode)
    {
        boolean populated = true;
        File lCurrentFile = null;
        String fullPath = getNodeFullPath(currentNode);
        
        try
        {
            lCurrentFile = new File(fullPath);
        }
        catch (SecurityException e)
        {
            return false;
        }
        catch (NullPointerException e)
        {
            return false;
        }
        
        if(lCurrentFile.isDirectory() == false)
        {
            populated = false;
        }
        else
        {
	        // File.list returns null on an I/O error or when the path is not a directory.
	        String [] thisUF = lCurrentFile.list(new MJFileFilter(mJFileNameFilter));

	        if(thisUF == null || thisUF.length == 0)
	        {
	            populated = false;
	        }
	        else
	        {
	            // This is plain String ordering: case-sensitive, with uppercase names before
	            // lowercase ones, and files and directories interleaved.
	            Arrays.sort(thisUF);
	            
	            // Children are cleared only when there are entries to show, so a directory that
	            // has become empty keeps its old children.
	            currentNode.removeAllChildren();
	            
	            // walk thru the sorted array and add nodes to the parent
	            for(int i = 0;i < thisUF.length;i++)
	            {
	                // the leaf are files and directories will
	                // have the same name
	                String thisLabel = thisUF[i];
	                File subFile = new File(fullPath, thisLabel);
	                
	                try
	                {
	                    DefaultMutableTreeNode node = new FileFolderNode(subFile, thisLabel);
	                    mJFileBrowserTreeModel.insertNodeInto(node, currentNode, currentNode.getChildCount());
	                }
	                catch (Throwable e)
	                {
	                   populated = false;
	                   break;
	                }
	            }
	        }
        }

        return populated;
    }
    
    /**
     * Method similar to populate directories, but it only expands the child
     * directories that lead to the selected directory
     *
     * @param currentNode javax.swing.tree.DefaultMutableTreeNode
     */
    private boolean expandDirectories(DefaultMutableTreeNode currentNode, String currentFilePath, String selectedDirectory)
    {
        boolean populated = true;
        String [] thisUF = new File(currentFilePath).list(new MJFileFilter(mJFileNameFilter));
        if (thisUF == null)
            return false;
        //walk through the array and sort the file list
        Arrays.sort(thisUF);
        for(int i = 0;i < thisUF.length;i++)
        {
            // the leaf are files and directories will
            // have the same name
            String thisLabel = thisUF[i];
            File subFile = new File(currentFilePath, thisLabel);
            
            try
            {
                DefaultMutableTreeNode node = new FileFolderNode(subFile, thisLabel);
                mJFileBrowserTreeModel.insertNodeInto(node, currentNode, currentNode.getChildCount());
                if (subFile.isDirectory())
                {
	    	        // The canonical path resolves links and "..", so the comparisons below use
	    	        // resolved paths. The IOException it can throw is caught below and ends the
	    	        // loop with false.
	    	        String directoryFilePath = subFile.getCanonicalPath();
	
	    	        if(Utils.StrcmpPerPlatform(selectedDirectory,directoryFilePath) == 0)
	    	        {
	    		   	   	//this is the selected directory: add its files, then go on with its remaining siblings
	    	          	if(!mExactMatchFound)
	    	          	{
	    	        		//find the path to the selected directory, adding nodes only to the tree that are material to that search
	    	        		mJExpanedPath = mJExpanedPath.pathByAddingChild(node);
	    	          	}
	    	        	populateDirectories(node);
	    	        	mExactMatchFound = true;
	    	        	continue;
	    	        }  
	    	        //if there are no '/' on the end, then the string could match if it matches up until the last token, so we want to check that case last
					// (e.g. the String 'c:/foo/test2' matches the root 'c:/foo/test')
					else if(selectedDirectory.regionMatches(PlatformInfo.getPlatform() == 1, 0, directoryFilePath+File.separator, 0, directoryFilePath.length()+1))
					{
						if(!mExactMatchFound)
						{
							//find the path to the selected directory, adding nodes only to the tree that are material to that search
							mJExpanedPath = mJExpanedPath.pathByAddingChild(node);
						}
						expandDirectories(node, directoryFilePath, selectedDirectory);
					}
                }
            }
            catch (Throwable e)
            {
               populated = false;
               break;
            }
        }
        return populated;
    }
    
    /**
     * Method to get the list of files in the package file list box
     * @return Vector
     */
    public Vector<String> getPackageFiles()
    {
        Enumeration e = ((DefaultListModel)mJFilePackageList.getModel()).elements();
        Vector<String> packageFiles = new Vector<String>();
        
        while(e.hasMoreElements())
        {
        	File file;
        	Object oo = e.nextElement();
        	
        	if (oo instanceof File)
        	{
        		file = (File)oo;
        	}
        	else if (oo instanceof String)
        	{
        		String ss = (String)oo;
                // A String entry is resolved against projectLocation. A File entry is used as it
                // is.
                file = new File(projectLocation, ss);
        	} 
        	else
        	{
                // Entries of any other type, and files that no longer exist, are reported and
                // skipped rather than returned.
                MJOptionPane.showMessageDialog(null, new MJLabel(Utils.sRes.getString("PackagingProperties.invalidfileformat")), 
                Utils.sRes.getString("Error"), JOptionPane.ERROR_MESSAGE);        		
        		continue;
        	}
            
            if (!file.exists())
            {                
                MJOptionPane.showMessageDialog(null, new MJLabel(Utils.sRes.getString("PackagingProperties.fileNotExist")), 
                    Utils.sRes.getString("Error"), JOptionPane.ERROR_MESSAGE);
                
                continue;
            }
            
            packageFiles.add(file.getAbsolutePath());
        }
                
        return packageFiles;
    }

    /**
     * Method to set the file package list box
     * @param fileList Vector of file names or files
     */
    public void setPackageFiles(Vector fileList)
    {
        DefaultListModel temp = (DefaultListModel)mJFilePackageList.getModel();
        // The list is cleared first, so this replaces its contents. Missing files are reported one
        // dialog each and left out.
        temp.removeAllElements();
        
        for(int i = 0; i < fileList.size(); i++)
        {
        	File tempFile;
        	if (fileList.elementAt(i) instanceof String)
        	{
            	tempFile = new File((String)fileList.elementAt(i));
        	}
        	else
        	{
                tempFile = (File)fileList.elementAt(i);
        	}
            
            if(tempFile.exists())
            {
                // Entries are stored as absolute Files, matching those added from the tree.
                temp.addElement(tempFile.getAbsoluteFile());
            }
            else
            {
                MJOptionPane.showMessageDialog(null, new MJLabel(Utils.sRes.getString("PackagingProperties.fileNotExist")), 
                    Utils.sRes.getString("Error"), JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Method to set file name filter
     * @param fileNameFilter String
     */
    public void setFileNameFilter(String fileNameFilter)
    {
        // The new filter applies only to directories listed from now on; nodes already in the tree
        // keep their children.
        mJFileNameFilter = fileNameFilter;
    }

    public static void main(String[] args) 
    {
        MJFrame frame = new MJFrame("Test Packing File Component");
        MWFileBrowser pf = new MWFileBrowser("D:\\Applications\\MATLAB R2006a\\work\\Compiler_GUI\\a\\b\\",
            ".java", null);

        frame.getContentPane().add(pf);
        frame.pack();

        frame.addWindowListener(new WindowAdapter()
            {
                public void windowClosing(WindowEvent e)
                {
                    System.exit(0);
                }
            });

        frame.setSize(new Dimension(600,400));
        frame.setVisible(true);
    }
}
