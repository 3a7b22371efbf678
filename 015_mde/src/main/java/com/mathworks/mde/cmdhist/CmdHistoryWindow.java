/*
 * Shows the command history as a Swing tree: each top-level node is a line beginning with "%--",
 * and its children are the commands recorded after that line. getInstance makes the single window,
 * and refresh builds the tree before a background thread reads CmdHistory, fills the nodes and
 * hands the tree to the event dispatch thread. After that, a history listener appends or clears
 * nodes, while the delete actions remove entries from CmdHistory and then from the tree
 * themselves. Other actions copy, run, print, profile or reuse the selected commands, and the
 * window is also a find client that searches rows upward or downward. fCurrentDateNode is shared
 * state: new commands are added under it, and deleting the selection skips it.
 */
package com.mathworks.mde.cmdhist;

import com.jidesoft.plaf.UIDefaultsLookup;
import com.jidesoft.swing.SearchableUtils;
import com.jidesoft.swing.TreeSearchable;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mde.desk.MLMenuMergeTag;
import com.mathworks.mlservices.MLEditorServices;
import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.mlwidgets.prefs.ConfirmationDialogPrefsPanel;
import com.mathworks.mlwidgets.shortcuts.ShortcutEditor;
import com.mathworks.mlwidgets.shortcuts.ShortcutUtils;
import com.mathworks.mwswing.AppearanceFocusDispatcher;
import com.mathworks.mwswing.AppearanceFocusEvent;
import com.mathworks.mwswing.AppearanceFocusListener;
import com.mathworks.mwswing.ColorUtils;
import com.mathworks.mwswing.ExtendedAction;
import com.mathworks.mwswing.MInputMap;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJList;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuBar;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTree;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.datatransfer.MJClipboard;
import com.mathworks.mwswing.datatransfer.MJDragCursorUtilities;
import com.mathworks.mwswing.desk.DTClientAdapter;
import com.mathworks.mwswing.desk.DTClientBase;
import com.mathworks.mwswing.desk.DTClientEvent;
import com.mathworks.mwswing.desk.DTMenuMergeTag;
import com.mathworks.services.ColorPrefs;
import com.mathworks.services.FontListener;
import com.mathworks.services.FontPrefs;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.binding.MatlabKeyBindings;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.StringUtils;
import com.mathworks.widgets.Dialogs;
import com.mathworks.widgets.SyntaxTextLabel;
import com.mathworks.widgets.find.FindClientInterface;
import com.mathworks.widgets.find.FindClientRegistry;
import com.mathworks.widgets.find.FindDialog;
import com.mathworks.widgets.find.FindEvent;
import com.mathworks.widgets.find.FindParentListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceContext;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JTree;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.text.Position;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class CmdHistoryWindow extends DTClientBase implements FindClientInterface
{
    // strings
    private static final String NEWLINE = "\n";
    /**
     * Supplies the window title, the search label, action names and every dialog message used
     * below. It is loaded when the class initialises, so a missing bundle stops the class from
     * loading at all.
     */
    static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mde.cmdhist.resources.RES_CmdHist");
    // will be the one-and-only instance
    private static CmdHistoryWindow sHistoryWindow = null;
    // used as the window identifier
    private static String sCmdHistoryName = sRes.getString("title");


    // command history info
    private CmdHistory fHistory;
    /**
     * Lines exactly as CmdHistory returns them. commandAdded reads a new line from here by the row
     * index the history passes it, so this list and the history's row numbering must stay in step.
     */
    private Vector fHistoryCommands;
    /**
     * Becomes true only as the last step of PopulateThread.run and is read by isDoneLoading.
     */
    private boolean fIsPopulated = false;
    /**
     * Created once and kept, so later refresh calls reuse it and do not register the same listener
     * with the color preferences again.
     */
    private CmdHistColorListener fColorListener = null;
    /**
     * Kept for the same reason as the color listener: it is registered with the font preferences
     * on the first createTree only.
     */
    private CmdHistFontListener fFontListener = null;

    // UI elements
    private HistoryTree fTree;
    /**
     * The scroll pane is what addTreeToPanelMethod puts in the panel; each refresh makes a new one
     * and the old one is removed with removeAll.
     */
    private MJScrollPane fScrolledTree;
    private DefaultTreeModel fModel;
    private DefaultMutableTreeNode fTopNode;
    /**
     * Starts as null, is moved to each "%--" node while populating, and is set to fTopNode after
     * the whole history is cleared, so that the next "%--" line becomes a new top-level node.
     */
    private DefaultMutableTreeNode fCurrentDateNode; // date node commands are appended to
    /**
     * Shared with the selection-color switching: setActiveColors and setDeactivatedColors change
     * this renderer's selection colors, and every tree cell picks them up on its next paint.
     */
    private ColorTreeRenderer fHistoryRenderer;

    private MJPopupMenu fPopupMenu;
    /**
     * Set by executeSelectedCommands to the number of selected paths. While it is above zero, each
     * command that arrives skips the scroll to the bottom and counts it down by one.
     */
    private int fPendingCommands = 0;

    /**
     * A single DragListener object fills all three drag-and-drop roles. The drop target listener
     * is cast to the gesture listener, so the casting in PopulateThread depends on DragListener
     * implementing both interfaces.
     */
    private DropTargetListener fDropTargetListener = null;
    private DragGestureListener fDragGestureListener = null;
    private DragSource fDragSource = null;

    // Actions
    private CopyAction fCopyAction;
    private CutAction fCutAction;
    private PrintAction fPrintAction;
    private PrintSelectionAction fPrintSelectionAction;
    private PageSetupAction fPageSetupAction;
    private EvalAction fEvalAction;
    private CreateMFileAction fCreateMFileAction;
    private CreateShortcutAction fCreateShortcutAction;
    private ProfileCodeAction fProfileCodeAction;
    private DeleteSelectionAction fDeleteSelectionAction;
    private DeleteToSelectionAction fDeleteToSelectionAction;
    private DeleteEntireHistoryAction fDeleteEntireHistoryAction;
    private FindDialogAction fFindAction;
    
    // Find members
    private FindDialog fFindDialog;
    /**
     * Set by the find dialog through addFindParentListener and cleared by
     * removeFindParentListener. A null value makes populate and clientActivated register this
     * window with the find registry again.
     */
    private FindParentListener fFindListener;
    /**
     * Remembered between searches and passed back to FindDialog.invoke, so reopening the dialog
     * shows the last search text and options.
     */
    private String fFindString = ""; 
    private int fFindOptions = 0;
    /**
     * Set when the find dialog opens and cleared after any search, so only the first forward
     * search can start from the top when the bottom row is selected.
     */
    private boolean fFirstFind = false;
    /**
     * True only while a find call changes the selection. The selection listener then skips
     * auto-selecting the children of a date node, so a match highlights only its own row.
     */
    private boolean fInFindSelection = false;
    /**
     * Stands for "no row" or "not found". It matches the -1 that JTree returns for a hidden or
     * unknown path, and the -1 the find loops compare StringUtils.indexOf against.
     */
    private static final int END_INDEX = -1;
    
    private Dimension fPreviousSize;

    /**
     * The key-binding context under which each action's constructor registers its command id.
     */
    private static final String COMMAND_HISTORY_CONTEXT = "CommandHistory";


    public static void main(String[] args)
    {
        // Creates and fills the window but never adds it to the desktop; invoke is what shows it.
        getInstance();
    }

    /**
     * Create the command history window
     */
    private CmdHistoryWindow()
    {
        setLayout(new BorderLayout());
        setName("Command History");
        // Building the menu bar creates every action object, so the actions exist before populate
        // binds their keys and before the popup menu adds them.
        setMenuBar(createMenuBar());
        // Publishes the instance while it is being built; getInstance assigns the same object
        // again right after the constructor returns.
        sHistoryWindow = this;
    }


    /**
     * Get a reference to the sole instance of Command History.
     *
     * @return sole instance of the command history window
     */
    public static CmdHistoryWindow getInstance()
    {
        // This check is not synchronized, so two threads calling at the same moment could each
        // build a window; callers are expected to use one thread.
        if (sHistoryWindow == null)
        {
            sHistoryWindow = new CmdHistoryWindow();
            // Returns as soon as the population thread starts, so the tree may still be empty when
            // the caller gets the instance.
            sHistoryWindow.refresh();
        }

        return sHistoryWindow;
    }


    
   /**
    * Refresh the CommandHistoryWindow.
    */
   public void refresh()
   {   
      // Each call builds a new tree, model and root, then refills them from CmdHistory on a new
      // thread. Anything that kept a reference to the old fTree or fModel no longer sees updates.
      createTree();
      populate();
   }
   
   
    /**
     * Set up the JTree for the cmd hist
     */
    private void createTree()
    {
        // The root is hidden by setRootVisible(false), so its label is never shown; its children
        // are the date nodes.
        fTopNode = new DefaultMutableTreeNode("Top Level");
        fTree = new HistoryTree();
        // Large-model mode relies on a fixed row height, which is why a height is set here and
        // then replaced with the renderer's preferred height further down.
        fTree.setLargeModel(true);
        fTree.setRowHeight(20);
        fTree.setName("Command History Tree");
        fTree.getAccessibleContext().setAccessibleName(sCmdHistoryName);
        fModel = new DefaultTreeModel(fTopNode);
        fTree.setModel(fModel);
        fTree.setRootVisible(false);
        fTree.setShowsRootHandles(true);
        // Discontiguous selection lets scattered commands be picked with control-click, for copy,
        // run, delete or print.
        fTree.getSelectionModel().setSelectionMode(
                TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
        fTree.setRightSelectionEnabled(true);
        // This listener also widens the selection: selecting an expanded date node adds all of its
        // children.
        fTree.addTreeSelectionListener(new CmdHistTreeSelectionListener());
        fTree.setCellViewerEnabled(true);
        
        // These color setters write to fTree, so they must run after fTree has been created above.
        setBackgroundColor();
        setForegroundColor();
        if (fColorListener == null)
        {
            fColorListener = new CmdHistColorListener();
            // Both preference keys go to one listener, which uses the key to decide which color to
            // reapply.
            ColorPrefs.addColorListener("ColorsText", fColorListener);
            ColorPrefs.addColorListener("ColorsBackground", fColorListener);
        }

        fHistoryRenderer = new ColorTreeRenderer();

        // set the row height to fit the cells rendered with larger fonts
        fTree.setRowHeight(fHistoryRenderer.getPreferredSize().height);
        // The same renderer instance has its selection colors switched on focus changes, so it
        // must stay the tree's renderer.
        fTree.setCellRenderer(fHistoryRenderer);

        fTree.addMouseListener(new CmdHistoryMouseAdapter());
        
        // Together with HistoryTree.getNextMatch returning null, this turns off the tree's own
        // type-to-select, so typed keys reach the JIDE searchable installed below.
        fTree.setFirstCharacterNavigationEnabled(false);
        
        fTree.addPropertyChangeListener(new CmdHistPropertyChangedListener());
        
        // The setFont override passes the font on to fTree as well, which now exists.
        setFont(FontPrefs.getFontForComponent(sCmdHistoryName));
        
        if (fFontListener == null)
        {
            fFontListener = new CmdHistFontListener();
            FontPrefs.addFontListener(sCmdHistoryName, fFontListener);
        }

        fScrolledTree = new MJScrollPane(fTree);
        fScrolledTree.anchorToBottom();

        // The JIDE setup must run before SearchableUtils installs the search popup on the tree.
        MJUtilities.initJIDE();
        final TreeSearchable searcher = SearchableUtils.installSearchable(fTree);
        searcher.setSearchLabel(sRes.getString("jide.search_history")+" ");

        // Searches into children of collapsed date nodes too, and reverses the search order.
        searcher.setRecursive(true);
        searcher.setReverseOrder(true);
        searcher.setHeavyweightComponentEnabled(true);
        searcher.setRepeats(true);
        
        // hide the search popup when the tree is clicked
        fTree.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mousePressed(MouseEvent e)
            {
                // A click on the tree closes any open type-to-search popup before the click
                // changes the selection.
                searcher.hidePopup();
            }
        });
    }
    
   
    /**
     * Make the cmd hist visible
     */
    public static void invoke()
    {
        // If the window already exists it is only shown, without being added to the desktop a
        // second time.
        if(sHistoryWindow != null)
        {
            MLDesktop.getInstance().showClient(sHistoryWindow, null, true);
        }
        else
        {
            getInstance();
            // The first call creates the instance, which also starts filling it, and adds it to
            // the desktop under the fixed client name.
            MLDesktop.getInstance().addClient(sHistoryWindow, "Command History");
        }
    }
    
    
    /**
     * Fill the Cmd Hist with commands on a separate thread
     */
    private void populate()
    {
	// Building nodes for a long history happens off the event dispatch thread; the finished tree
	// is attached to the panel later on the event dispatch thread.
	new PopulateThread().start();
    }
    
    /**
     * Builds the nodes on its own thread. It must run after createTree, because it fills fTopNode
     * and then wires listeners, drag and drop, and key bindings onto fTree.
     */
    private class PopulateThread extends Thread
    {
	public void run()
	{
	    // get the cmds from the history, add them to our tree
	    fHistory = CmdHistory.getInstance();
	    fHistoryCommands = fHistory.getHistoryCommands();
            // Registered before the nodes are built. Callbacks that arrive during the fill are
            // passed to the event dispatch thread and so run after this thread has queued the tree
            // setup.
            fHistory.addHistoryChangedListener(new MyHistoryChangedListener());
	    // The first history line must start with "%--": any other line needs a current date node
	    // to be its parent.
	    fCurrentDateNode = null;
    
	    // fill tree with commands
	    for(int i=0; i < fHistoryCommands.size(); i++)
	    {
		// Example: the lines "%-- s1", "a", "b", "%-- s2", "c" give two top-level nodes, one
		// holding a and b and the other holding c.
		String command = (String)fHistoryCommands.elementAt(i);
		DefaultMutableTreeNode commandNode = new DefaultMutableTreeNode(command);
		if(command.startsWith("%--"))
		{
		    fTopNode.add(commandNode);
		    fCurrentDateNode = commandNode;
		}
		else
		{
		    fCurrentDateNode.add(commandNode);
		}
	    }
    
	    // Hands the tree to the event dispatch thread; the model reload and expansion happen
	    // there, not here.
	    addTreeToPanel();
    
	    // drag and drop stuff
	    fDropTargetListener = new DragListener();
	    // Registering the tree as a drop target lets DragListener refuse every drop, while the
	    // gesture recognizer below lets commands be dragged out.
	    new DropTarget(fTree, fDropTargetListener);
	    fDragSource = new DragSource();
	    fDragGestureListener = (DragGestureListener)fDropTargetListener;
	    // Copy and move gestures both start a drag; the data offered is always the text of the
	    // selected commands.
	    fDragSource.createDefaultDragGestureRecognizer(fTree, DnDConstants.ACTION_COPY_OR_MOVE, fDragGestureListener);
    
	    // Listen for desktop client events
            MLDesktop.getInstance().addClientListener(CmdHistoryWindow.this, new ClientListener());
    
	    // Track appearance focus of the tree
	    AppearanceFocusDispatcher focusDispatcher = new AppearanceFocusDispatcher();
	    // Focus gained or lost on the tree switches the renderer between the normal and the
	    // secondary selection colors.
	    focusDispatcher.addAppearanceFocusListener(new MyAppearanceFocusListener());
	    fTree.addFocusListener(focusDispatcher);
    
	   // Set up edit control delegates of menu items
            ActionMap actionMap = fTree.getActionMap();
            InputMap inputMap = fTree.getInputMap(JComponent.WHEN_FOCUSED);
            MInputMap mInputMap = new MInputMap();
            // The new map's parent is the tree's original map, so the bindings added below win,
            // and keys they do not bind still reach the tree's default actions.
            mInputMap.setParent(inputMap);
            fTree.setInputMap(JComponent.WHEN_FOCUSED, mInputMap);
            
            // Each action was created in createMenuBar; the key-binding manager adds both its
            // action entry and its keys, using the context and command id registered in the
            // action's constructor.
            for (ExtendedAction extendedAction : new ExtendedAction[]{fCopyAction, fCutAction, fEvalAction, 
                fDeleteSelectionAction, fDeleteToSelectionAction, fFindAction,
                fPrintAction, fPrintSelectionAction, fPageSetupAction, fCreateMFileAction,
                fCreateShortcutAction, fProfileCodeAction, fDeleteEntireHistoryAction})
            {
                MatlabKeyBindings.getManager().addToActionMap(extendedAction, actionMap);
                MatlabKeyBindings.getManager().addKeyBindings(extendedAction, mInputMap);
            }
	    
	    // Registers with the find dialog only if the dialog has not already attached a listener.
	    if (fFindListener == null) registerWithFindDialog();

	    // Set last, so the flag means the listeners and bindings are in place, even if the queued
	    // tree setup has not yet run on the event dispatch thread.
	    fIsPopulated = true;
	}
    }

    
    /**
     * Are commands currently selected?
     */
    private class CmdHistTreeSelectionListener implements TreeSelectionListener
    {
        public void valueChanged(TreeSelectionEvent e)
        {
            // Print Selection is enabled exactly when at least one path is selected; the other
            // actions are updated by enableCommands.
            fPrintSelectionAction.setEnabled(fTree != null &&
                    fTree.getSelectionPaths() != null && fTree.getSelectionPaths().length > 0);
            TreePath[] paths = e.getPaths();
            if (paths != null) {
	            for (int i = 0; i < paths.length; i++) {
	                TreePath tp = paths[i];
	                // Only paths that were added to the selection are looked at; removed paths
	                // need no follow-up.
	                if (e.isAddedPath(tp)) {
	                    DefaultMutableTreeNode node = (DefaultMutableTreeNode) tp.getLastPathComponent();
	                    int row = fTree.getRowForPath(tp);
	                    // The children of an expanded date node are the rows directly below it, so
	                    // selecting row r with n children adds rows r+1 to r+n. Example: a date
	                    // node at row 4 with 3 commands adds rows 5 to 7. The listener then runs
	                    // again for those rows, but they are leaves and are ignored.
	                    if (isExpandedDateNode(tp) && !fInFindSelection) {
	                        int childCount = node.getChildCount();
	                        boolean singleExpandedNode = false; // expanded node && it's the only selection
	                        // Checked before the children are added, because afterwards the
	                        // selection holds more than one path.
	                        if (fTree.getSelectionPaths().length == 1 && fTree.isPathSelected(tp)) {
	                            singleExpandedNode = true;
	                        }
	                        fTree.addSelectionInterval(row + 1, row + childCount);
	                        if (singleExpandedNode) {
	                            // Runs after this event is handled and resets the anchor and lead
	                            // to the date node, so shift-click extends the selection from it
	                            // rather than from its last child.
	                            SwingUtilities.invokeLater(new SetAnchorSelectionThread(tp, tp));
	                        }
	                    }
	                }
	            }
            }
        }
    }
    
    private boolean isExpandedDateNode(TreePath tp)
    {
        if (tp != null) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) tp.getLastPathComponent();
            // Level 1 means a direct child of the hidden root, that is a date node; a leaf date
            // node has no children to select.
            return node.getLevel() == 1 && !node.isLeaf() && fTree.isExpanded(tp);
        }
        
        return false;
    }

    /**
     * Selects all children of date nodes when the date node is expanded
     */
    private class ContentsTreeExpansionListener implements TreeExpansionListener
    {
        public void treeCollapsed(TreeExpansionEvent event) {}
        /**
         * Only a date node that is already selected when it expands gets its newly visible
         * children added to the selection; expanding an unselected node leaves the selection
         * alone.
         */
        public void treeExpanded(TreeExpansionEvent event)
        {
            TreePath tp = event.getPath();
            TreePath[] selections = fTree.getSelectionPaths();
            if (selections != null) {
	            boolean tpIsSelected = false;
	            for (int i = 0; i < selections.length; i ++) {
	                if (selections[i].equals(tp)) {
	                    tpIsSelected = true;
	                    break;
	                }
	            }
	
	            if (tpIsSelected) { // only do this if the expansion is on a selected path
	                DefaultMutableTreeNode node = (DefaultMutableTreeNode) tp.getLastPathComponent();
	                int row = fTree.getRowForPath(tp);
	                
	                if (node.getLevel() == 1 && !node.isLeaf()) { // date nodes
	                    int childCount = node.getChildCount();
	                    
	                    // Saved because addSelectionInterval moves the anchor to the interval's
	                    // start.
	                    TreePath oldAnchor = fTree.getAnchorSelectionPath();
	                    // The children take the rows right after the node. Example: a selected
	                    // date node at row 2 with 4 children adds rows 3 to 6.
	                    fTree.addSelectionInterval(row+1, row+childCount);
	                    
	                    // Suppress anchor change that the addSelectionInterval caused
	                    SwingUtilities.invokeLater(
	                        new SetAnchorSelectionThread(oldAnchor, fTree.getPathForRow(row+childCount)));
	                }
	            }
            }
        }
    }
    
    /**
     * Runs later through invokeLater, so it overwrites the anchor and lead that the tree set while
     * processing the selection change that queued it.
     */
    private class SetAnchorSelectionThread implements Runnable
    {
        private TreePath fAnchorPath;
        private TreePath fLeadPath;
        
        SetAnchorSelectionThread(TreePath anchorPath, TreePath leadPath)
        {
            fAnchorPath = anchorPath;
            fLeadPath = leadPath;
        }
        
        public void run()
        {
            // If an anchor path was not set in the interval selection,
            // then don't set the anchor (which isn't really an anchor)
            if (fAnchorPath != null) {
                // The anchor is set only when a path was given; a null anchor leaves the tree's
                // current anchor unchanged.
                fTree.setAnchorSelectionPath(fAnchorPath);
            }
            if (fLeadPath != null) {
                fTree.setLeadSelectionPath(fLeadPath);
            }
        }
    }


    /**
     * Override of requestFocus() to give the focus to the tree.
     */
    public void requestFocus()
    {
        // Focus goes to the tree, where the key bindings and selection live; before createTree has
        // run the request is dropped.
        if(fTree != null)
        {
            fTree.requestFocus();
        }

    }

    public void setFont(Font font)
    {
        super.setFont(font);
        // fTree is null until createTree runs, and setFont can be called before that.
        if (null != fTree) fTree.setFont(font);
    }


    /**
     * Font listener for command history
     *
     */
    private class CmdHistFontListener implements FontListener
    {
        public void fontChanged(Font font)
        {
            // The window's own setFont is used so the tree gets the new font as well.
            setFont(font);
        }
    }

    private class CmdHistColorListener implements PrefListener
    {
        public void prefChanged(PrefEvent e)
        {
            // Both keys are checked separately, so an event for another key only repaints the
            // tree.
            if(e.getPrefKey().equals("ColorsBackground"))
            {
                setBackgroundColor();
            }
            if(e.getPrefKey().equals("ColorsText"))
            {
                setForegroundColor();
            }
            fTree.repaint();
        }

    }

    private void setBackgroundColor()
    {
        fTree.setBackground(ColorPrefs.getBackgroundColor());
        this.setBackground(ColorPrefs.getBackgroundColor());
    }

    private void setForegroundColor()
    {
        this.setForeground(ColorPrefs.getTextColor());
        fTree.setForeground(ColorPrefs.getTextColor());
    }


    /**
     * Creates every action and builds the File and Edit menus. The merge tags let the desktop
     * place these items into its own menus.
     */
    private MJMenuBar createMenuBar()
    {
        // create Actions, set enable state
	fCopyAction = new CopyAction();
	fCutAction = new CutAction();
	fPrintAction = new PrintAction();
	// Print is enabled here even though its constructor disabled it; Print Selection stays off
	// until the selection listener turns it on.
	fPrintAction.setEnabled(true);
	fPrintSelectionAction = new PrintSelectionAction();
	fPrintSelectionAction.setEnabled(false);
	fPageSetupAction = new PageSetupAction();
	fEvalAction = new EvalAction();
	fCreateMFileAction = new CreateMFileAction();
        fCreateShortcutAction = new CreateShortcutAction();
        fProfileCodeAction = new ProfileCodeAction();
	fDeleteSelectionAction = new DeleteSelectionAction();
	fDeleteToSelectionAction = new DeleteToSelectionAction();
	fDeleteEntireHistoryAction = new DeleteEntireHistoryAction();
        fFindAction = new FindDialogAction();

        // create a menubar
        MJMenuBar menuBar = new MJMenuBar();

    	MJMenu fileMenu = new MJMenu();
    	menuBar.add(fileMenu);
    	DTMenuMergeTag.FILE.setTag(fileMenu);

        // create file menu and add actions
        JMenuItem pageSetupItem = new MJMenuItem(fPageSetupAction);
	DTMenuMergeTag.PAGE_SETUP.setTag(pageSetupItem);
    	fileMenu.add(pageSetupItem);

        JMenuItem printItem = new MJMenuItem(fPrintAction);
	DTMenuMergeTag.PRINT.setTag(printItem);
    	fileMenu.add(printItem);

        JMenuItem printSelectionItem = new MJMenuItem(fPrintSelectionAction);
	DTMenuMergeTag.PRINT_SELECTION.setTag(printSelectionItem);
    	fileMenu.add(printSelectionItem);

    	MJMenu editMenu = new MJMenu();
    	menuBar.add(editMenu);
        DTMenuMergeTag.EDIT.setTag(editMenu);

        // create edit menu and add actions
        JMenuItem copyItem = new MJMenuItem(fCopyAction);
	DTMenuMergeTag.COPY.setTag(copyItem);
    	editMenu.add(copyItem);

        JMenuItem cutItem = new MJMenuItem(fCutAction);
	DTMenuMergeTag.CUT.setTag(cutItem);
    	editMenu.add(cutItem);

        JMenuItem clearItem = new MJMenuItem(fDeleteSelectionAction);
	MLMenuMergeTag.DELETE.setTag(clearItem);
    	editMenu.add(clearItem);

        JMenuItem findItem = new MJMenuItem(fFindAction);
        MLMenuMergeTag.FIND.setTag(findItem);
        editMenu.add(findItem);

    	return menuBar;
    }


    /**
     * Create right click popupMenu
     */
    private void createPopupMenu()
    {
	// This static setter changes the default for popup menus created after it, not only this one.
	MJPopupMenu.setDefaultLightWeightPopupEnabled(false);
        // Called lazily from the mouse adapter the first time a popup trigger arrives; later
        // triggers reuse this menu.
        fPopupMenu = new MJPopupMenu();

        fPopupMenu.add(fCutAction);
        fPopupMenu.add(fCopyAction);
        fPopupMenu.add(fEvalAction);
        fPopupMenu.add(fCreateMFileAction);
        fPopupMenu.add(fCreateShortcutAction);
        fPopupMenu.add(fProfileCodeAction);
        fPopupMenu.addSeparator();
        fPopupMenu.add(fDeleteSelectionAction);
        fPopupMenu.add(fDeleteToSelectionAction);
        fPopupMenu.add(fDeleteEntireHistoryAction);
    }

    /**
     * Listener that listens for changes to the list of commands within the history
     *
     */
    private class MyHistoryChangedListener implements HistoryChangedListener
    {
	/**
	 * The history may call this from any thread. It re-posts itself to the event dispatch thread
	 * so the tree model is only changed there.
	 */
	public void commandAdded(final int row, final boolean addedToTopLevel)
	{
            if (!SwingUtilities.isEventDispatchThread()) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() { commandAdded(row, addedToTopLevel); }
                });
                return;
            }
	    // row indexes the shared history list, so the list must already hold the new line when
	    // this runs.
	    String command = (String)fHistoryCommands.elementAt(row);
	    DefaultMutableTreeNode commandNode = new DefaultMutableTreeNode(command);
	    // Saved before the change because the reload below can clear the tree's selection.
	    TreePath selectedNodes[] = fTree.getSelectionPaths();
	    fCurrentDateNode.add(commandNode);
	    // The new node is level 1 only while fCurrentDateNode is the root, which is the case after
	    // the history is cleared; a "%--" line that arrives under a date node is kept as an
	    // ordinary child.
	    if( commandNode.getLevel() == 1 && command.startsWith("%--")) // a "%--" line on the first level starts a new date
	    {
		fCurrentDateNode = commandNode;
                if (addedToTopLevel) {
                    // Only the newly added last child of the root is reported to the model.
                    fModel.nodesWereInserted(fTopNode, new int[]{fTopNode.getChildCount() - 1});
                }
	    }
	    else
	    {
                if (addedToTopLevel)
                {
                    // Reloading the date node makes the new child appear, but it collapses the
                    // node, so the path is expanded again right below.
                    fModel.reload(fCurrentDateNode);
                }

                TreePath toExpand = new TreePath(fCurrentDateNode.getPath());
                fTree.expandPath(toExpand);
                        
		if(selectedNodes != null)
		{
		    // Puts back the selection that was saved before the reload.
		    fTree.setSelectionPaths(selectedNodes);
                    selectedNodes = null;
		}
		// Example: running 3 selected commands sets the count to 3. The next three additions skip
		// the scroll and count down to 0, and every later addition scrolls to the bottom row.
		if(fPendingCommands == 0)
		{
		    int lastRow = fTree.getRowCount() - 1;
                    scrollToRow(lastRow);
		}
		if( fPendingCommands > 0)
		{
		    fPendingCommands--;
		}
	    }
	}

	public void allCommandsRemoved()
	{
            if (!SwingUtilities.isEventDispatchThread()) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() { allCommandsRemoved(); }
                });
                return;
            }
	    // The tree is cleared here, after the history has been emptied, rather than in
	    // DeleteEntireHistoryAction.
	    deleteAllHistory();
	}

	/**
	 * Does nothing; the delete methods remove tree nodes themselves after changing the history.
	 */
	public void commandRemoved(final int row)
	{
	}
    }

    
   /**
    * History tree
    */
   private class HistoryTree extends MJTree
   {
      /**
       * getRowCount is read again on each pass because expanding a node adds rows, so the loop
       * also reaches rows that appear during the loop.
       */
      public void expandAllNodes()
      {
         for (int i = 0; i < getRowCount(); i ++)
         {
            final TreePath tp = this.getPathForRow(i);
            if (tp != null)
            {
               this.expandRecursively(tp);
            }
         }
      }

        /**
         * JTree calls this for keyboard type-ahead. Returning null means no row is ever chosen
         * that way, so typed keys go to the JIDE searchable instead.
         */
        public TreePath getNextMatch(String prefix, int startingRow, Position.Bias bias)
        {
            // prefix matching is disabled
            return null;
        }
   }


    /**
     * Add the fTree to the panel, using the application's EDT
     */
    private void addTreeToPanel()
    {
	// Called from the population thread, so normally it takes the invokeLater branch.
	if( SwingUtilities.isEventDispatchThread())
	{
	    addTreeToPanelMethod();
	}
	else
	{
	    SwingUtilities.invokeLater(new AddTreeToPanelThread());
	}
    }

    private class AddTreeToPanelThread implements Runnable
    {
        public void run()
        {
            addTreeToPanelMethod();
        }
    }

    private void addTreeToPanelMethod()
    {
        // Removes the scroll pane from an earlier refresh before the new one is added.
        removeAll();
        add(fScrolledTree, BorderLayout.CENTER);

	// Model must be loaded before getRowCount() method is called
	// to scroll to the last row
	fModel.reload();
	fTree.expandAllNodes();
	// Added after expandAllNodes, so the first full expansion does not trigger the child-selection
	// logic.
	fTree.addTreeExpansionListener(new ContentsTreeExpansionListener());
	// Shows the newest command, which is the last row.
	scrollToRow(fTree.getRowCount()-1);
        // Needed after removeAll and add so the panel lays out the new scroll pane.
        validate();
    }

    /**
     * ReloadModel, using the application's EDT
     */
    public void reloadModel()
    {
        
        // Public entry that can be called from any thread; the reload itself always happens on the
        // event dispatch thread.
        if( SwingUtilities.isEventDispatchThread())
	{
	    reloadModelMethod();
	}
	else
	{
	    SwingUtilities.invokeLater(new ReloadModelThread());
	}
    }

    private class ReloadModelThread implements Runnable
    {
        public void run()
        {
            reloadModelMethod();
        }
    }

    private void reloadModelMethod()
    {
        // A full reload collapses the date nodes.
        fModel.reload();
    }


    /**
     * Mouse listener that popups right click menu
     *
     */
    private class CmdHistoryMouseAdapter extends MouseAdapter
    {
        /**
         * Both press and release are checked because the event that counts as the popup trigger
         * differs between platforms.
         */
        public void mousePressed(MouseEvent e)
        {
	    if(e.isPopupTrigger())
	    {
                showPopupMenu(e);
	    }
        }

        public void mouseReleased(MouseEvent e)
        {
	    if(e.isPopupTrigger())
	    {
                showPopupMenu(e);
	    }
	    else
	    {
		// A double click runs the selection as it stands after the clicks, not only the row under
		// the mouse.
		if (e.getClickCount() == 2)
		{
		    executeSelectedCommands();
		}
	    }
        }

        private void showPopupMenu(MouseEvent e)
        {
            Object o = e.getSource();
            if (o instanceof Component)
            {
                Component c = (Component) o;
                if (fPopupMenu == null)
                    createPopupMenu();
                int height = e.getY();
                int width = e.getX();
                // Action states are updated just before showing, so the menu matches the current
                // selection.
                enableCommands();
                // The menu opens at the click point, in the coordinates of the component that got
                // the click.
                fPopupMenu.show(c, width, height);
            }
        }
    }
    
    private class CmdHistPropertyChangedListener implements PropertyChangeListener
    {
        // Update the enabled state of the actions when a property of the tree changes
        public void propertyChange(PropertyChangeEvent evt)
        {
            // Any property change of the tree recomputes the enabled state of the selection
            // actions.
            enableCommands();
        }
    }
    
    public static ConfirmationDialogPrefsPanel.DialogItem[] getDialogItems()
    {
        // The preference key "CommandHistoryDeleteConfirm" is the same key that
        // deleteSelectedCommands passes to showOptionalConfirmDialog, so this preference item
        // controls whether that dialog appears.
        return new ConfirmationDialogPrefsPanel.DialogItem[] { 
                new ConfirmationDialogPrefsPanel.DialogItem(sRes.getString("chpp.delete_dialog"), "CommandHistoryDeleteConfirm", sCmdHistoryName, true) };
    }

    /**
     * Gives a node's position in the flat history by counting nodes in preorder, skipping the
     * hidden root. Example: with dates D1{a,b} and D2{c}, the indexes are D1=0, a=1, b=2, D2=3,
     * c=4. It walks the whole tree on each call and returns END_INDEX when the node is not
     * present.
     */
    private int getHistoryIndex(TreeNode node)
    {
        int index = 0;
        Enumeration e = fTopNode.preorderEnumeration();
        e.nextElement(); // skip the hidden root
        while (e.hasMoreElements())
        {
            if (e.nextElement() == node) return index;
            index++;
        }
        return END_INDEX;
    }

    private boolean hasTreePathInArray(TreePath[] array, TreePath tp)
    {
    	// TreePath.equals compares the path elements. A null tp matches nothing, so it returns
    	// false.
    	for (int i = 0; i < array.length; i ++)
    	{
    		if (array[i].equals(tp))
    			return true;
    	}
    	return false;
    }
    
    /**
     * Delete selected commands
     */
    private void deleteSelectedCommands(boolean askForConfirmation)
    {        
        // If nothing is selected, get out
        if (fTree.isSelectionEmpty())
            return;
            
    	// The lead row is the row the user acted on last; the search below starts from it to pick
    	// the row to select after the deletion.
    	int row = fTree.getLeadSelectionRow();
        TreePath selections[] = fTree.getSelectionPaths();
        int skip = 1;
        // Example: lead at row 5, rows 6 and 7 also selected, row 8 not, gives skip 3 and the path
        // of row 8. Past the last row getPathForRow returns null, which no selection matches, so
        // the loop stops.
        TreePath nextOutsideOfSelectionPath = fTree.getPathForRow(row+skip);
        while (hasTreePathInArray(selections, nextOutsideOfSelectionPath)) // skip rows that are being deleted
        {
            skip ++;
            nextOutsideOfSelectionPath = fTree.getPathForRow(row+skip);
        }

        // Saved before deleting, because the rows change afterwards; selectAfterDelete uses it to
        // decide whether to beep.
        boolean isLastRow = row == fTree.getRowCount()-1;
        // Without confirmation no dialog is shown and deletion keeps this starting value; cut
        // passes false.
        int deletion = 0;
        if (askForConfirmation)
        {
            // The optional dialog uses the preference key from getDialogItems, so it can be turned
            // off in the confirmation preferences.
            deletion = Dialogs.showOptionalConfirmDialog(CmdHistoryWindow.this,
                                                         sRes.getString("message.delete_commands"),
                                                         sCmdHistoryName,
                                                         MJOptionPane.OK_CANCEL_OPTION,
                                                         MJOptionPane.WARNING_MESSAGE,
                                                         "CommandHistoryDeleteConfirm",
                                                         MJOptionPane.YES_OPTION,
                                                         true /*default selection value*/
                                                         );
        }

        if(deletion == MJOptionPane.YES_OPTION)
        {
            TreePath[] selectedPaths = fTree.getSelectionPaths();
            if(selectedPaths != null)
            {
            	NodeRemovalList toRemove = new NodeRemovalList();
                for(int i=0; i<selectedPaths.length && (deletion != MJOptionPane.CANCEL_OPTION); i++)
                {
                	DefaultMutableTreeNode firstSelected = (DefaultMutableTreeNode)selectedPaths[i].getLastPathComponent();
                	// Only nodes holding a command or date string are deleted.
                	if (!(firstSelected.getUserObject() instanceof String))
                		continue;
                	
                	int firstSelectionRow = fTree.getRowForPath(selectedPaths[i]);
                	// A path under a collapsed node has no row and is skipped, since selecting the
                	// collapsed date node itself covers it.
                	if (firstSelectionRow != END_INDEX)
                	{
                		// A non-leaf node can only be a date node, because commands have no
                		// children.
                		if (!firstSelected.isLeaf()) // then it may be a date node
	                	 {
                			boolean allChildrenSelected = true;
                			if (fTree.isExpanded(firstSelectionRow))  // if it's collapsed, you can't delete its children, you would select it and delete it
                			{
	                			int childCount = firstSelected.getChildCount();
	                			// Checks children from the last one up to the first and stops at
	                			// the first unselected child. A date node with any unselected
	                			// child is kept, and its selected children are queued through
	                			// their own selected paths.
	                			while (childCount > 0) // If all of the date nodes children are selected, delete the date node
	                			{
	                				int childRow = firstSelectionRow + childCount;
	                				boolean isChildSelected = fTree.isPathSelected(fTree.getPathForRow(childRow));
	                				if (!isChildSelected)
	                				{
	                					allChildrenSelected = false;
	                					break;
	                				}
	                				childCount --;
	                			}
                			}
                			
                			if (allChildrenSelected)
                			{
                				// Children are queued last to first with explicit history
                				// positions, because for a collapsed node the tree cannot give
                				// rows for paths under it.
                				for (int j = firstSelected.getChildCount(); j > 0; j --) // delete children individually
                				{
                					TreeNode child = firstSelected.getChildAt(j-1);
                					// Builds the child's path by adding the child to the date
                					// node's path, since a collapsed node's children have no
                					// visible path to read.
                					Object[] pathComponents = new Object[selectedPaths[i].getPathCount()+1];
	                				for (int k = 0; k < selectedPaths[i].getPathCount(); k ++)
	                				{
	                					pathComponents[k] = selectedPaths[i].getPathComponent(k);
	                				}
	                				pathComponents[pathComponents.length-1] = child;
	                				TreePath tp = new TreePath(pathComponents);
	                				toRemove.add(tp, getHistoryIndex(child));
                				}
                				// The date node itself is queued after its children;
                				// NodeRemovalList.add ignores it if it is the current date node.
                				toRemove.add(selectedPaths[i]);
                			}
	                	}
                		else
                		{
                			toRemove.add(selectedPaths[i]);
                		}
            		}
                }
                // All history positions are gathered before anything is removed, so
                // getHistoryIndex sees the untouched tree for every queued node.
                toRemove.fireAll();
                // The path found before the deletion is used to choose the new selection; its row
                // is looked up again after the removal.
                selectAfterDelete(nextOutsideOfSelectionPath, isLastRow);
            }
        }
    }
   
    /**
     * Gathers the removals for one delete. History positions are kept sorted, tree paths are
     * grouped by parent, and fireAll applies both.
     */
    private class NodeRemovalList 
    {
    	/**
    	 * Grouping by parent lets fireAll send a single structure-change event for each parent
    	 * that lost children.
    	 */
    	private final Map<TreeNode, List<TreePath>> removals = new HashMap<TreeNode, List<TreePath>>();
    	
    	/**
    	 * A TreeSet keeps the positions in ascending order and drops duplicates, which the shifted
    	 * removal in fireAll relies on.
    	 */
    	private final Set<Integer> rows = new TreeSet<Integer>();

        public void add(TreePath path) // removes all children
        {
        	// don't delete current date node since it is needed for new commands
        	if (path.getLastPathComponent() == fCurrentDateNode) return;
        	
            // Uses the node's preorder position, which is the same as its index in the flat
            // history.
            int row = getHistoryIndex((TreeNode)path.getLastPathComponent());
            add(path, row);
        }
        
        public void add(TreePath path, int row)
        {
        	// don't delete current date node since it is needed for new commands
        	if (path.getLastPathComponent() == fCurrentDateNode) return;
            
        	rows.add(row);
            // The parent is read from the node before removal, because removing a node clears its
            // parent link.
            MutableTreeNode n = (MutableTreeNode)((TreeNode)path.getLastPathComponent()).getParent();
            List<TreePath> paths = removals.get(n);
            if (paths == null)
            {
                paths = new LinkedList<TreePath>();
                removals.put(n, paths);
            }
            paths.add(path);
        }
        
        public void fireAll()
        {
            // Each earlier removal moves later entries up by one. Example: positions {2, 5, 6}
            // become remove(2), remove(4), remove(4).
            int control = 0;
            Iterator iter = rows.iterator();
            while (iter.hasNext())
            {
                Integer val = (Integer) iter.next();
                fHistory.remove(val-(control++));
            }
            
            // Preserve expansion state (erased by fModel.nodeStructureChanged)
            List<TreePath> expanded = new Vector<TreePath>();
            // Only date nodes can be expanded, so checking the root's direct children is enough.
            for (int j = 0; j < fTopNode.getChildCount(); j ++)
            {
                DefaultMutableTreeNode n = (DefaultMutableTreeNode) fTopNode.getChildAt(j);
                TreePath tp = new TreePath(n.getPath());
                if (fTree.isExpanded(tp))
                {
                    expanded.add(tp);
                }
            }

            for (TreeNode n : removals.keySet())
            {
                DefaultMutableTreeNode dman = (DefaultMutableTreeNode) n;
                List<TreePath> paths = removals.get(n);
                for (TreePath tp : paths)
                {
                    // The index is looked up again for each path, because earlier removals from
                    // the same parent move the remaining children; a node already gone gives -1
                    // and is skipped.
                    int ndx = n.getIndex((TreeNode)tp.getLastPathComponent());
                    if (ndx >= 0) dman.remove(ndx);
                }

                // This event collapses everything below the parent, which is why the expansion
                // state saved above is restored afterwards.
                fModel.nodeStructureChanged(n);
            }
            
            // Restore expanded state
            for (TreePath path : expanded)
            {
                fTree.expandPath(path);
            }
        }
    }
    
    /**
     * Select the row following the deleted commands
     * @param tp
     * @param isLastRow
     */
    private void selectAfterDelete(TreePath tp, boolean isLastRow)
    {
    	// May have jumped over a bunch of children nodes
        int nextRow = fTree.getRowForPath(tp);
        // If the next row is an expanded date node with children, the loop moves on to its first
        // child. Example: date at row 3 with children at rows 4 and 5 gives row 3 on the first
        // pass, row 4 on the second, and stops at that leaf.
        if (tp != null)
        {
            int childCount = ((DefaultMutableTreeNode)tp.getLastPathComponent()).getChildCount();
            while (isExpandedDateNode(tp) && childCount > 0 && nextRow < fTree.getRowCount())
            {
                tp = fTree.getPathForRow(nextRow ++);
            }
        }
        
        // If there was no row after the deleted ones, or that path has disappeared, the last row
        // of the tree is selected instead.
        if (tp == null || nextRow == END_INDEX)
        {
            int rowCount = fTree.getRowCount();
            tp = fTree.getPathForRow(rowCount-1);
        }
        
        DefaultMutableTreeNode dman = (DefaultMutableTreeNode)tp.getLastPathComponent();
        // Beeps when the deletion took the last row and left only the empty current date node
        // there, as long as the tree has more than one row.
        if (dman == fCurrentDateNode && dman.getChildCount() == 0
                && fTree.getRowCount() > 1 && isLastRow) // only beep if the last row in the tree is selected for deletion
        {
            Toolkit.getDefaultToolkit().beep();
        }
        // The selection goes to a single row.
        if (tp != null) fTree.setSelectionPath(tp);
    }

    /**
     * Collects selected strings in row order, used for printing and profiling. Date lines are
     * included, and a collapsed date node also adds its children right after itself.
     */
    private String[] getSelectedStrings()
    {
        TreePath[] selected = fTree.getSelectionPaths();
        // Sorting makes the output follow the order in the tree rather than the order of the
        // clicks.
        selected = getSortedTreePaths(selected);
        List strings = new LinkedList();
        for(int i = 0; i < selected.length; i++)
        {
            DefaultMutableTreeNode currentNode = (DefaultMutableTreeNode)selected[i].getLastPathComponent();
            if (currentNode.getUserObject() instanceof String)
            {
            	strings.add((String)currentNode.getUserObject());
            }
            if (currentNode.getChildCount() > 0 && fTree.isCollapsed(selected[i]))
            {
                for (int j = 0; j < currentNode.getChildCount(); j ++)
                {
                    DefaultMutableTreeNode child = (DefaultMutableTreeNode)currentNode.getChildAt(j);
                    if (child.getUserObject() instanceof String)
                    {
                    	strings.add((String)child.getUserObject());
                    }
                }
            }
        }
        // An empty selection here gives an empty array.
        String[] cmds = (String[]) strings.toArray(new String[] {});
        
        return cmds;
    }
    
    /**
     * Get the selected commands
     */
    private String getSelectedCommands()
    {
        // Get the selected commands
        String cmdString = "";

        // If nothing is selected, get out
        if (fTree.isSelectionEmpty())
        {
            // An empty string is returned for no selection; callers such as copy test its length.
            return cmdString;
        }

	TreePath[] selectedPaths = fTree.getSelectionPaths();
	selectedPaths = getSortedTreePaths(selectedPaths);
	// Loop through the selected commands and append them
	for(int i=0; i<selectedPaths.length; i++)
	{
	    DefaultMutableTreeNode currentNode = (DefaultMutableTreeNode)selectedPaths[i].getLastPathComponent();
	    if(currentNode.getUserObject() instanceof String)
	    {
		cmdString += (String)currentNode.getUserObject();
		cmdString += NEWLINE;
		// Children of a collapsed date node are added because they cannot be selected on their
		// own. Example: a collapsed "%-- s" holding a and b gives "%-- s\na\nb\n".
		if (currentNode.getChildCount() > 0 && fTree.isCollapsed(selectedPaths[i]))
		{
		    for (int j = 0; j < currentNode.getChildCount(); j ++)
		    {
			DefaultMutableTreeNode child = (DefaultMutableTreeNode)currentNode.getChildAt(j);
			cmdString += (String)child.getUserObject();
			cmdString += NEWLINE;
		    }
		}
	    }
	}
	return cmdString;
    }


    /**
     * Execute the selected commands
     */
    private void executeSelectedCommands()
    {
        if (fTree.isSelectionEmpty())
        {
            return;
        }

	TreePath[] selectedPaths = fTree.getSelectionPaths();
	selectedPaths = getSortedTreePaths(selectedPaths);
	// Counts every selected path, including date nodes that are not run, to hold back
	// auto-scrolling while the run commands come back into the history.
	fPendingCommands = selectedPaths.length;
	// Execute each selected leaf command
	for(int i=0; i<selectedPaths.length; i++)
	{
	    DefaultMutableTreeNode currentNode = (DefaultMutableTreeNode)selectedPaths[i].getLastPathComponent();
	    // Only leaves are run, in row order. A selected date node, collapsed or not, runs none of
	    // its children.
	    if( currentNode.isLeaf() && currentNode.getUserObject() instanceof String )
	    {
		MLExecuteServices.executeCommand((String)currentNode.getUserObject());
	    }
	}
    }


    /**
     * Copy the selected commands
     */
    private void copySelectedCommands()
    {
        // Get the selected commands
        String cmdString = "";

        // If nothing is selected, get out
        if (fTree.isSelectionEmpty())
        {
            return;
        }

        // Trimming removes the newline that getSelectedCommands adds after the last line.
        cmdString = getSelectedCommands().trim();

        // Copy to the clipboard, if there's anything there
        if(cmdString.length() > 0)
        {
	    MJClipboard.getMJClipboard().setContents(cmdString, null);
	    // On X Windows the text is also put in the primary selection, so it can be pasted with the
	    // middle mouse button.
	    if(PlatformInfo.isXWindows())
	    {
		MJClipboard.getMJClipboard().setXSelectionContents(cmdString);
	    }
        }
    }

    /**
     * Re-orders paths by their visible row. The given array is rewritten in place and returned,
     * with each entry fetched again by row. Example: rows 7, 2, 5 give the paths of rows 2, 5, 7.
     */
    private TreePath[] getSortedTreePaths(TreePath[] paths)
    {
    	int currentSize = paths.length;
    	Vector rows = new Vector(currentSize);
  	
    	for (int i = 0; i < paths.length; i ++)
    	{
    		rows.addElement(new Integer(fTree.getRowForPath(paths[i])));
    	}
    	
    	Collections.sort(rows);
    	
    	for (int i = 0; i < rows.size(); i ++)
    	{
    		Integer intRow = (Integer)rows.elementAt(i);
    		int row = intRow.intValue();
    		TreePath originalPath = fTree.getPathForRow(row);
    		paths[i] = originalPath;
    	}
    	
    	return paths;
    }

    /**
     * Enable commands that are currently valid to execute
     */
    private void enableCommands()
    {
        // Every selection action follows whether anything is selected; Print Selection is handled
        // in the selection listener instead.
        boolean enable = !fTree.isSelectionEmpty();
        fCopyAction.setEnabled(enable);
        fCutAction.setEnabled(enable);
        fEvalAction.setEnabled(enable);
        fCreateMFileAction.setEnabled(enable);
        fCreateShortcutAction.setEnabled(enable);
        fDeleteSelectionAction.setEnabled(enable);
        fProfileCodeAction.setEnabled(enable);
        int[] selectionRows = fTree.getSelectionRows();
        // Delete To Selection needs exactly one selected row, because deleteToSelection reads only
        // the first selected path.
        fDeleteToSelectionAction.setEnabled(selectionRows != null && selectionRows.length == 1);
    }

    private class CopyAction extends MJAbstractAction
    {
        CopyAction()
        {
            // Registers this action under the window's key-binding context with its command id;
            // populate later copies its bindings into the tree's maps.
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo(COMMAND_HISTORY_CONTEXT, "copy-to-clipboard", this);
            // Starts disabled until enableCommands sees a selection.
            this.setEnabled(false);
        }
        public void actionPerformed(ActionEvent evt)
        {
            copySelectedCommands();
        }
    }
    private class CutAction extends MJAbstractAction
    {
        CutAction()
        {
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo(COMMAND_HISTORY_CONTEXT, "cut-to-clipboard", this);
            this.setEnabled(false);
        }
        public void actionPerformed(ActionEvent evt)
        {
            // The text is copied before the delete, which clears the selection, and the delete
            // asks for no confirmation.
            copySelectedCommands();
	    deleteSelectedCommands(/*askForConfirmation*/false);
        }
    }
    private class PrintAction extends MJAbstractAction
    {
        PrintAction()
        {
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo(COMMAND_HISTORY_CONTEXT, "print", this);

	    // createMenuBar enables this action right after creating it.
	    this.setEnabled(false);
        }
        public void actionPerformed(ActionEvent evt)
        {
	    CmdHistoryPrinter.print(fTree);
        }
    }

    private class PrintSelectionAction extends MJAbstractAction
    {
        PrintSelectionAction()
        {
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo(COMMAND_HISTORY_CONTEXT, "print-selection", this);
        }

        public void actionPerformed(ActionEvent evt)
        {
	    // print a list of the selected commands
	    CmdHistoryPrinter.print(new SelectionList(getSelectedStrings()));
        }

        private class SelectionList extends MJList
        {
            SelectionList(String[] strings)
	    {
                super(strings);
		// The list is drawn through the tree renderer's list entry, which renders with fTree, so
		// the printout matches the tree's look.
		setCellRenderer(new ColorTreeRenderer());
		// The tree's font is passed through FontPrefs.convertPointToJavaFont before being given to
		// the list.
		setFont(FontPrefs.convertPointToJavaFont(fTree.getFont()));
	    }
        }
    }

    class PageSetupAction extends MJAbstractAction
    {
        PageSetupAction()
        {
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo(COMMAND_HISTORY_CONTEXT, "show-page-setup", this);
        }
        public void actionPerformed(ActionEvent evt)
        {
	    CmdHistoryPrinter.pageSetup();
        }
    }
    private class EvalAction extends MJAbstractAction
    {
        EvalAction()
        {
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo(COMMAND_HISTORY_CONTEXT, "evaluate-selection", this);
        }
        public void actionPerformed(ActionEvent evt)
        {
	    executeSelectedCommands();
        }
    }
    private class CreateMFileAction extends MJAbstractAction
    {
        CreateMFileAction()
        {
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo(COMMAND_HISTORY_CONTEXT, "create-mfile-from-selection", this);
        }
        public void actionPerformed(ActionEvent evt)
        {
	    // The newline-joined selection becomes the content of a new editor document.
	    MLEditorServices.getEditorApplication().newEditor(getSelectedCommands());
        }
    }
    private class CreateShortcutAction extends MJAbstractAction
    {
        CreateShortcutAction()
        {
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo(COMMAND_HISTORY_CONTEXT, "create-shortcut-from-selection", this);
        }
        public void actionPerformed(ActionEvent evt)
        {
            // Opens the shortcut editor with the selected text as the callback, in the default
            // toolbar category.
            ShortcutEditor.invoke(null, getSelectedCommands(), ShortcutUtils.getDefaultToolbarCategoryName());
        }
    }
    private class ProfileCodeAction extends MJAbstractAction
    {
        ProfileCodeAction()
        {
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo(COMMAND_HISTORY_CONTEXT, "profile-selected-code", this);
        }
        public void actionPerformed(ActionEvent evt)
        {
            // Uses getSelectedStrings, so the date lines among the selection are sent as commands
            // too.
            String[] commands = getSelectedStrings();
            // Profiling is switched on, each command is issued, and then the viewer is requested,
            // in that order.
            MLExecuteServices.executeCommand("profile on");
            for(int i=0; i<commands.length; i++)
            {
                MLExecuteServices.executeCommand(commands[i]);
            }
            MLExecuteServices.executeCommand("profile viewer");
        }
    }
    private class DeleteSelectionAction extends MJAbstractAction
    {
        DeleteSelectionAction()
        {
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo(COMMAND_HISTORY_CONTEXT, "delete-next", this);
            // Sets the action name from the resource bundle.
            this.setName(sRes.getString("action.delete_selection"));
        }
        
        public void actionPerformed(ActionEvent evt)
        {
	    deleteSelectedCommands(/*askForConfirmation*/true);
        }
    }
   
    private class DeleteToSelectionAction extends MJAbstractAction
    {
        DeleteToSelectionAction()
        {
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo(COMMAND_HISTORY_CONTEXT, "delete-commands-to-selection", this);
        }
        
        public void actionPerformed(ActionEvent evt)
        {
        	// Always asks for confirmation; the version without a dialog is used by the test hook.
        	deleteToSelection(/*askForConfirmation*/true);
        }
    }
   
    private void deleteToSelection(boolean askForConfirmation)
    {
    	// If nothing is selected, get out
		if (fTree.isSelectionEmpty())
		{
			return;
		}
		
		int dialogVal = 0;
		if (askForConfirmation)
		{
			dialogVal = MJOptionPane.showConfirmDialog(CmdHistoryWindow.this,
					sRes.getString("message.delete_to_selected"),
					sCmdHistoryName, MJOptionPane.YES_NO_OPTION);
		}
		// Continues when no confirmation was asked for, or when the user answered yes.
		if (!askForConfirmation || dialogVal == MJOptionPane.YES_OPTION)
		{
		    TreePath[] selectedPaths = fTree.getSelectionPaths();
		    // The first path in the selection array decides the cut point; the action is enabled
		    // only when a single row is selected.
		    int firstRow = fTree.getRowForPath(selectedPaths[0]);
		    int currentDateNodeRow = fTree.getRowForPath(new TreePath(fCurrentDateNode.getPath()));
			// delete rows backwards
			for (int row = firstRow - 1; row >= 0; row--)
			{
				// Rows above the selection are removed from the bottom up, so lower positions keep
				// their meaning, and the current date node's row is kept. Example: with D1{a,b},
				// D2{c,d}, D2 current at row 3 and d selected at row 5, rows 4, 2, 1 and 0 are
				// removed.
				if (row != currentDateNodeRow)
				{
					fHistory.remove(row);
				}
			}
	
			DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode)selectedPaths[0].getLastPathComponent();
			int level = selectedNode.getLevel();
			// For a selected command, its earlier siblings in the same date node go first, and the
			// search for earlier date nodes then starts from its parent.
			if (level == 2)
			{
				DefaultMutableTreeNode parent = (DefaultMutableTreeNode)selectedNode.getParent();
				int parentIndex = parent.getIndex(selectedNode);
				// delete from the parent node backwards
				for(int i=parentIndex-1; i>=0; i--)
				{
					DefaultMutableTreeNode nodeToBeDeleted = (DefaultMutableTreeNode)parent.getChildAt(i);
					fModel.removeNodeFromParent(nodeToBeDeleted);
				}
				selectedNode = parent;
			}
			
	        int selectedNodeIndex = fTopNode.getIndex(selectedNode);
	        // delete from the selected node, backwards
	        for (int i = selectedNodeIndex - 1; i >= 0; i--)
	        {
	            // Each earlier top-level node is removed through the model, which sends its own
	            // removal event, so no reload is needed.
	            DefaultMutableTreeNode nodeToBeDeleted = (DefaultMutableTreeNode)fTopNode.getChildAt(i);
	            fModel.removeNodeFromParent(nodeToBeDeleted);
	        }
		}
    }

    private class DeleteEntireHistoryAction extends MJAbstractAction
    {
        DeleteEntireHistoryAction()
        {
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo(COMMAND_HISTORY_CONTEXT, "clear-command-history", this);
        }
        public void actionPerformed(ActionEvent evt)
        {
	    int returnVal = MJOptionPane.showConfirmDialog(CmdHistoryWindow.this,
                                                    sRes.getString("message.delete_entire_history"),
                                                    sCmdHistoryName,
						    MJOptionPane.YES_NO_OPTION
						);
	    if(returnVal == MJOptionPane.YES_OPTION)
	    {
		// Only the history is emptied here; the tree is cleared when the listener gets
		// allCommandsRemoved.
		fHistory.removeAll();
	    }
        }
    }

    /**
     * Delete the entire history.  This occurs after the history listener
     * has been notified that all commands have been removed.
     */
    private void deleteAllHistory()
    {
	fTopNode.removeAllChildren();
	// With the root as the current date node, the next "%--" line lands at level 1 and becomes the
	// new date node in commandAdded.
	fCurrentDateNode = fTopNode;
        // CmdHistoryIO is asked to add its starting tag line after the tree has been emptied.
        CmdHistoryIO.addStartingTagLine();
        fModel.reload(fTopNode);
    }


    /**
     * Drag and Drop listener
     */
    class DragListener implements DragGestureListener, DragSourceListener, DropTargetListener
    {
	/**
	 * Catalyst for dragging
	 */

	public void dragGestureRecognized(DragGestureEvent e)
	{
	    // A drag is started only when something is selected.
	    if (fTree.isSelectionEmpty())
	    {
		return;
	    }

	    // Get the selected commands
            String cmdString = null;

	    TreePath[] selectedPaths = fTree.getSelectionPaths();
	    selectedPaths = getSortedTreePaths(selectedPaths);
	    // Join the selected leaf commands
	    for(int i=0; i<selectedPaths.length; i++)
	    {
		DefaultMutableTreeNode currentNode = (DefaultMutableTreeNode)selectedPaths[i].getLastPathComponent();
		// Only leaf commands are dragged, joined by newlines with none after the last; date lines
		// and the children of collapsed date nodes are left out.
		if(currentNode.isLeaf() && currentNode.getUserObject() instanceof String)
		{
		    if (cmdString == null)
			cmdString = (String)currentNode.getUserObject();
		    else
			cmdString = cmdString.concat(NEWLINE + (String)currentNode.getUserObject());
		}
	    }

            // A selection made only of date nodes gives no text, and no drag starts.
            if (cmdString == null)
                return; // got nothing to drag

	    Transferable transferable = new StringSelection(cmdString);
	    // The drag offers plain text, and this listener also gets the drag-source events that
	    // update the cursor.
	    fDragSource.startDrag(e, MJDragCursorUtilities.getCursor(1),
				      MJDragCursorUtilities.getMacImageToDrag(), new Point(0,0), transferable, this);
	}

	public void dragEnter(DragSourceDragEvent e)
	{
	    DragSourceContext context = e.getDragSourceContext();
	    Cursor cursor = null;
	    // The cursor is changed only when it differs from the wanted one, which avoids setting it
	    // on every drag event.
	    Cursor currentCursor = context.getCursor();
	    switch (e.getUserAction())
	    {
	    case DnDConstants.ACTION_COPY:
		{
		    if (!currentCursor.equals(MJDragCursorUtilities.getCursor(1)))
		    {
			cursor = MJDragCursorUtilities.getCursor(1);
		    }

		}
		break;
	    default:
		{
		    cursor = MJDragCursorUtilities.getCursor(1);
		}
	    }
	    if (cursor != null)
	    {
		context.setCursor(cursor);
	    }
	}

	public void dragExit(DragSourceEvent e)
	{
	    // Leaving a target switches the cursor to a different one from the same utility.
	    e.getDragSourceContext().setCursor(MJDragCursorUtilities.getCursor(7563));
	}

	public void dragOver(DragSourceDragEvent e)
	{
	    // Same cursor logic as dragEnter, run on each movement over a target.
	    DragSourceContext context = e.getDragSourceContext();
	    Cursor cursor = null;
	    Cursor currentCursor = context.getCursor();

	    switch (e.getUserAction())
	    {
	    case DnDConstants.ACTION_COPY:
		{
		    if (!currentCursor.equals(MJDragCursorUtilities.getCursor(1)))
		    {
			cursor = MJDragCursorUtilities.getCursor(1);
		    }

		}
		break;
	    default:
		{
		    cursor = MJDragCursorUtilities.getCursor(1);
		}
	    }
	    if (cursor != null)
	    {
		context.setCursor(cursor);
	    }
	}

	/**
	 * Drag and drop events that need no handling; drops are rejected
	 */
	public void dragDropEnd(DragSourceDropEvent e){}
	public void dropActionChanged(DragSourceDragEvent e){}
	public void dragEnter(DropTargetDragEvent e){}
	public void dragExit(DropTargetEvent e){}
	public void dragOver(DropTargetDragEvent e)
	{
	    // Every drag over the tree is refused, so nothing can be dropped into the history.
	    e.rejectDrag();
	}
	public void drop(DropTargetDropEvent e)
	{
	    e.rejectDrop();
	}
	public void dropActionChanged(DropTargetDragEvent e){}
    }


    /**
     * One renderer serves both the tree and the print-selection list. It reuses a single label for
     * all cells, so each call resets every property it sets.
     */
    class ColorTreeRenderer extends DefaultTreeCellRenderer  implements ListCellRenderer
    {
        /**
         * A label that applies syntax coloring to the command text.
         */
        private SyntaxTextLabel fLabel;
        /**
         * A plain label that is returned for calls made off the event dispatch thread.
         */
        private MJLabel fJawsLabel;

        ColorTreeRenderer()
        {
            fLabel = new SyntaxTextLabel(SwingConstants.CENTER);
            fLabel.setOpaque(true);
            fJawsLabel = new MJLabel();
        }

        // ListCellRenderer
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
        {
            // List cells are drawn as leaves through the tree code, using fTree for the font and
            // text conversion and the list index as the row.
            return getTreeCellRendererComponent(CmdHistoryWindow.this.fTree, value, isSelected, false, true, index, cellHasFocus);
        }

        // TreeCellRenderer
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
                                                      boolean expanded, boolean leaf, int row, boolean hasFocus)
        {
            // The tree turns the node into text, which for these nodes is the string they hold.
            String stringValue = tree.convertValueToText(value, selected, expanded, leaf, row, hasFocus);

            // Calls from other threads get only the plain label with the text, with no colors,
            // font or border, so the shared styled label is changed only on the event dispatch
            // thread.
            if (SwingUtilities.isEventDispatchThread())
            {
                // Clears the width widened for the previous cell so the preferred size is worked
                // out again from the new text.
                fLabel.setPreferredSize(null);
                fLabel.setText(stringValue, false);
                fLabel.setFont(tree.getFont());

                fLabel.setSelected(selected);
                // Selected cells use the renderer's selection colors, which change on focus; other
                // cells follow the tree's preference colors.
                if (selected)
                {
                    fLabel.setBackground(getBackgroundSelectionColor());
                    fLabel.setForeground(getTextSelectionColor());
                }
                else
                {
                    fLabel.setBackground(fTree.getBackground());
                    fLabel.setForeground(fTree.getForeground());
                }

                // widen the preferred size slightly so the cell text is not cut off
                Dimension size = fLabel.getPreferredSize();
                // Example: a preferred width of 120 becomes 122 with the same height.
                fLabel.setPreferredSize(new Dimension(size.width + 2, size.height));

                if (hasFocus)
                {
                    fLabel.setBorder(null);

                    // A focused selected cell uses the look-and-feel's focused-selected table
                    // border; if there is none, the plain focused-cell border is used.
                    if (selected)
                    {
                        fLabel.setBorder(UIDefaultsLookup.getBorder("Table.focusSelectedCellHighlightBorder"));
                    }

                    if (null == (fLabel.getBorder()))
                    {
                        fLabel.setBorder(UIDefaultsLookup.getBorder("Table.focusCellHighlightBorder"));
                    }
                }
                else
                {
                    // Unfocused cells get a one-pixel empty border.
                    fLabel.setBorder(new EmptyBorder(1, 1, 1, 1));
                }

                return fLabel;
            }
            else
            {
                fJawsLabel.setText(stringValue);
                return fJawsLabel;
            }
        }

    }

    /**
     * Add a find listener
     * @param findListener
     */
    public void addFindParentListener(FindParentListener findListener)
    {
        // Attaching the find dialog switches to the active selection colors, so matches stand out
        // while typing in the dialog.
        fFindListener = findListener;
        setActiveColors();
    }


    /**
     * Brings the client forward, even if the client is floating or tabbed.
     */
    public void bringForward()
    {
        // Uses the desktop's call for this window, which also works when it is floating or tabbed.
        MLDesktop.getInstance().showCommandHistory();
    }


    /**
     * Find back
     * @param findEvent
     */
    public void findBack(FindEvent findEvent)
    {
        // Option bits: 1 is match case, 2 is wrap around and 4 is whole word. The values are kept
        // so the dialog can reopen with them.
        fFindString = findEvent.getFindString();
        fFindOptions = findEvent.getOptions();

        // An empty search text or an empty tree only beeps.
        if (fFindString.length() > 0 && fTree.getRowCount() > 0) 
        {
            fInFindSelection = true;
            boolean matchCase = (fFindOptions & 1) != 0;
            boolean wholeWord = (fFindOptions & 4) != 0;
            boolean wrapAround = (fFindOptions & 2) != 0;

            // Row 0, the top row, is where an upward search ends.
            int anchor = 0;
            
            int searchIndexFromListBottom = 0;
            // Change the search options to find previous instead of find next
            int[] selectedRows = fTree.getSelectionRows();
            if (selectedRows == null || selectedRows.length == 0) 
            {
                // With no selection the search starts at the bottom row.
                searchIndexFromListBottom = fTree.getRowCount() - 1;
            }
            else 
            {
                searchIndexFromListBottom = selectedRows[selectedRows.length - 1];
                // see if the current cell contains the string that we are looking for
                String text = getStringFromRow(searchIndexFromListBottom);
                // If the selected row already matches, the search starts one row above it, so the
                // same match is not found again. At the top row it goes to the bottom if wrapping,
                // and otherwise stops.
                boolean containsText = (StringUtils.indexOf(text, fFindString, 0, matchCase) != -1);

                // if so, start searching on the line above
                if (containsText && searchIndexFromListBottom != anchor) 
                {
                    searchIndexFromListBottom --;
                }   
                else if (containsText && searchIndexFromListBottom == anchor)
                {
                    if (wrapAround) 
                    {
                        searchIndexFromListBottom = fTree.getRowCount() - 1;
                    }
                    else 
                    {
                        searchIndexFromListBottom = END_INDEX;
                    }
                    MJUtilities.beep();
                }
            }

            boolean foundString = false;
            boolean wrappedSearch = false;
            int startSearchIdx = 0;
            int count = 0;
            // get the starting and ending indexes
            int lastIndexFromListTop = fTree.getRowCount();
            
            while (searchIndexFromListBottom != END_INDEX && !foundString) 
            {
                // search for the occurance in the list
                String stringToSearch = getStringFromRow(searchIndexFromListBottom);
                // startSearchIdx is kept from the previous row, so each row's check starts from
                // the position the last check returned.
                startSearchIdx = StringUtils.indexOf(stringToSearch, fFindString, startSearchIdx, matchCase);
                foundString = startSearchIdx != END_INDEX;

                // Make sure matches are not sub-words of other words.
                if (foundString && wholeWord)
                {
                    String str = stringToSearch;
                    String pattern = fFindString;
                    // A whole-word match is checked on the row's full text, not only at the index
                    // found.
                    foundString = StringUtils.isWholeWord(str, pattern);
                }

                if (foundString) 
                {
                    // Clears the selection first so only the matching row stays selected.
                    fTree.removeSelectionRows(fTree.getSelectionRows());
                    fTree.setSelectionRow(searchIndexFromListBottom);
                    scrollToRow(searchIndexFromListBottom);
                    if (wrappedSearch) 
                    {
                        MJUtilities.beep();
                    }
                }
                count ++;

                // After one check per row the loop ends with a beep, even if no match was found.
                if (count == lastIndexFromListTop) 
                {
                    // We've wrapped and there is only one occurance. break out of loop
                    foundString = true;
                    MJUtilities.beep();
                }

                searchIndexFromListBottom --;

                // check if we are at the end of the search.
                if (searchIndexFromListBottom < 0) 
                {
                    // Going past the top wraps to the bottom row when wrapping is on. With
                    // wrapping off the index goes negative, which is not END_INDEX, so the loop
                    // goes on until count reaches the row count.
                    if (wrapAround) 
                    {
                        searchIndexFromListBottom = fTree.getRowCount() - 1;
                        wrappedSearch = true;
                    }
                    else 
                    {
                        if (!foundString) 
                        {
                            MJUtilities.beep();
                        }
                    }
                }

            }
            // Lets the selection listener expand date-node selections again.
            fInFindSelection = false;
        }
        else 
        {
            MJUtilities.beep();
        }
        // Any search, upward or downward, ends the first-find state set when the dialog opened.
        fFirstFind = false;
    }
    

    /**
     * Find forward
     * @param findEvent
     */
    public void findForward(FindEvent findEvent)
    {
        
        fFindString = findEvent.getFindString();
        fFindOptions = findEvent.getOptions();
        
        if (fFindString.length() > 0 && fTree.getRowCount() > 0) 
        {
            boolean matchCase = (fFindOptions & 1) != 0;
            boolean wholeWord = (fFindOptions & 4) != 0;
            boolean wrapAround = (fFindOptions & 2) != 0;
            boolean isFirstFind = fFirstFind;
            
            fInFindSelection = true;
            
            // Get the starting index of the search.
            int searchIndex = END_INDEX;
            // On the first find with the bottom row selected, start from the top
            int bottomRow = fTree.getRowCount()-1;
            // On the first search after opening the dialog, if the bottom row is selected (as
            // after new commands arrive), the search starts at the top row. Example: with 10 rows
            // and row 9 selected, the search starts at row 0.
            if (isFirstFind) 
            {
                if (fTree.isRowSelected(bottomRow)) 
                {
                    searchIndex = 0;
                }
                else 
                {
                    isFirstFind = false;
                }
            }
            if (!isFirstFind) 
            {
                // Get the row where to start the search next search
                int[] selectedRows = fTree.getSelectionRows();
                if (selectedRows != null && selectedRows.length > 0) 
                {
                    // Otherwise the search starts at the last selected row, or at row 0 if nothing
                    // is selected.
                    searchIndex = selectedRows[selectedRows.length - 1];
                    // see if the current cell contains the string that we are looking for
                    String text = getStringFromRow(searchIndex);
                    boolean containsText = (StringUtils.indexOf(text, fFindString, 0, matchCase) != -1);

                    // if so, update the current index to be the next line
                    if (containsText && searchIndex != bottomRow) 
                    {
                        searchIndex ++;
                    }   
                    else if (containsText && searchIndex == bottomRow)
                    {
                        if (wrapAround) 
                        {
                            searchIndex = 0;
                        }
                        else 
                        {
                            searchIndex = END_INDEX;
                        }
                        MJUtilities.beep();
                    }
                }
                else 
                {
                    searchIndex = 0;
                }
            }
            
            boolean foundString = false;
            boolean wrappedSearch = false;
            int startSearchIdx = 0;
            int count = 0;
            String stringToSearch;
            // get the starting and ending indexes
            int lastIndex = fTree.getRowCount();
            // The loop also stops when the index reaches the row count, so without wrapping it
            // ends after the bottom row.
            while (searchIndex != END_INDEX && !foundString && searchIndex < fTree.getRowCount()) 
            {
                // search for the occurance in the list
                stringToSearch = getStringFromRow(searchIndex);
                startSearchIdx = StringUtils.indexOf(stringToSearch, fFindString, startSearchIdx, matchCase);
                foundString = startSearchIdx != END_INDEX;

                // Make sure matches are not sub-words of other words.
                if (foundString && wholeWord)
                {
                    String str = stringToSearch;
                    String pattern = fFindString;
                    foundString = StringUtils.isWholeWord(str, pattern);
                }

                if (foundString) 
                {
                    fTree.removeSelectionRows(fTree.getSelectionRows());
                    fTree.setSelectionRow(searchIndex);
                    scrollToRow(searchIndex);
                    if (wrappedSearch) 
                    {
                        MJUtilities.beep();
                    }
                }
                count ++;

                // After one check per row the loop ends with a beep, matching the upward search.
                if (count == lastIndex) 
                {
                    // We've wrapped and there is only one occurance. break out of loop
                    foundString = true;
                    MJUtilities.beep();
                }

                searchIndex ++;

                // check if we are at the end of the search.
                if (searchIndex >= fTree.getRowCount()) 
                {
                    if (wrapAround) 
                    {
                        searchIndex = 0;
                        wrappedSearch = true;
                    }
                    else 
                    {
                        if (!foundString) 
                        {
                            MJUtilities.beep();
                        }
                    }
                }

            }
            fInFindSelection = false;
        }
        else 
        {
            MJUtilities.beep();
        }
        
        fFirstFind = false;
    }


    /**
     * Scroll to the specified row
     * @param row
     */
    private void scrollToRow(int row)
    {
        // A row outside the tree gives null bounds, and nothing scrolls.
        Rectangle cellBounds = fTree.getRowBounds(row);
        if (cellBounds != null) {
            // Setting x to 0 makes the tree scroll back to its left edge while bringing the row
            // into view.
            cellBounds.x = 0; // x representing the left edge of the tree.
            fTree.scrollRectToVisible(cellBounds);
        }
    } // scrollToRow


    public Component getInvoker()
    {
        // The find dialog places itself relative to this component.
        return this;
    }


    /**
     * Remove a find listener
     * @param findListener
     */
    public void removeFindParentListener(FindParentListener findListener)
    {
        // With no listener, losing focus to the dialog no longer keeps the active colors.
        fFindListener = null;

        // Only deactivate highlight color if the find dialog is reparenting.
        if (FindDialog.isReparenting()) {
            // Only switches to the secondary selection colors when the find dialog is moving to
            // another parent.
            setDeactivatedColors();
        }
    } // removeFindParentListener


    /**
     * Replace all: does nothing
     * @param findEvent
     */
    public void replaceAll(FindEvent findEvent){}


    /**
     * Replace: does nothing
     * @param findEvent
     */
    public void replace(FindEvent findEvent){}


    FindParentListener getFindParentListener()
    {
        return fFindListener;
    } // getFindParentListener


    FindDialog getFindDialog()
    {
        return fFindDialog;
    } // getFindDialog


    /**
     * Switches the selection colors when this client gains or loses focus,
     * keeping the active colors while the focus is in the find dialog.
     */
    private class MyAppearanceFocusListener implements AppearanceFocusListener
    {
        public void appearanceFocusGained(AppearanceFocusEvent e)
        {
            setActiveColors();
        }

        public void appearanceFocusLost(AppearanceFocusEvent e)
        {
            // Losing focus to the find dialog's window, or to a component inside that window,
            // keeps the active colors, because the search still targets this tree.
            FindParentListener listener = getFindParentListener();
            Component oppositeComp = e.getFocusEvent().getOppositeComponent();
            Window parent = listener == null ? null : listener.getWindow();
            if (listener != null && parent != null && (oppositeComp == parent ||
                (SwingUtilities.getAncestorOfClass(parent.getClass(), oppositeComp) != null &&
                SwingUtilities.getAncestorOfClass(parent.getClass(), oppositeComp).equals(parent))))
            {
                return;
            }
            // Any other loss of focus shows the secondary selection colors.
            setDeactivatedColors();
        }
    }


    /**
     * Use the secondary selection colors while the window is inactive
     */
    private void setDeactivatedColors()
    {
        // The secondary colors come from this component's context; the repaint applies them to the
        // visible cells.
        fHistoryRenderer.setBackgroundSelectionColor(MJUtilities.getSecondarySelectionBackground(this));
        fHistoryRenderer.setTextSelectionColor(MJUtilities.getSecondarySelectionForeground(this));
        repaint();
    } // setDeactivatedColors


    /**
     * Use the normal selection colors.
     */
    private void setActiveColors()
    {
        // Restores the standard selection colors and repaints so the change shows at once.
        fHistoryRenderer.setBackgroundSelectionColor(ColorUtils.getSelectionBackgroundColor());
        fHistoryRenderer.setTextSelectionColor(ColorUtils.getSelectionForegroundColor());
        repaint();
    } // setActiveColors


    /**
     * @param row
     * @return The string of the row
     */
    private String getStringFromRow(int row)
    {
        // The row must be visible and its node must hold a string; both find loops only pass rows
        // between 0 and the row count minus one.
        DefaultMutableTreeNode searchIndexObject = (DefaultMutableTreeNode) fTree.getPathForRow(row).getLastPathComponent();
        
        return (String) searchIndexObject.getUserObject();
    }


    /**
     * Opens the find dialog
     */
    private class FindDialogAction extends MJAbstractAction
    {
        FindDialogAction()
        {
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo(COMMAND_HISTORY_CONTEXT, "find-and-replace", this);
        }

        public void actionPerformed(ActionEvent e)
        {
            // Reopens the dialog with the last search text and options, and keeps the returned
            // dialog for getFindDialog.
            fFindDialog = FindDialog.invoke(CmdHistoryWindow.this, fFindString, fFindOptions);
            // Marks the next forward search as the first one, which may start from the top row.
            fFirstFind = true;
        }
    }


    /**
     * Listen for DTClient events
     */
    private class ClientListener extends DTClientAdapter
    {
        public void clientActivated(DTClientEvent event)
        {
            // Activation registers again only if the find dialog has no listener attached, unlike
            // opening, which always registers.
            if (fFindListener == null) registerWithFindDialog();
        }
        
        public void clientDocked(DTClientEvent event)
        {
            FindParentListener listener = fFindListener;
            // The attached find dialog is told when this window docks or undocks.
            if (listener != null) listener.docked(CmdHistoryWindow.this);
        }

        public void clientUndocked(DTClientEvent event)
        {
            FindParentListener listener = fFindListener;
            if (listener != null) listener.undocked(CmdHistoryWindow.this);
        }

        public void clientClosed(DTClientEvent event)
        {
            FindParentListener listener = fFindListener;
            if (listener != null) listener.closing(CmdHistoryWindow.this);
            // Closing tells the attached dialog first and then takes this window out of the find
            // registry.
            FindClientRegistry.unregister(CmdHistoryWindow.this);
        }

        public void clientOpened(DTClientEvent event)
        {
            registerWithFindDialog();
        }
    }


    /**
     * Add the Cmd Hist to the list of search targets.
     */
    private void registerWithFindDialog()
    {
        // The registry lists this window under its component name, "Command History".
        FindClientRegistry.register(this, new String[]{ getName() }, false);        
    }
    
    private static void deleteSelForTesting()
    {
        // Deletes the selection without a dialog. It needs getInstance to have run first, because
        // it uses the static instance.
        sHistoryWindow.deleteSelectedCommands(false);
    }
    
    private static void deleteToSelectionForTesting()
    {
        sHistoryWindow.deleteToSelection(false);
    }
    
    /**
     * Whether the tree has been populated with the history; used for testing
     */
    private static synchronized Boolean isDoneLoading()
    {
        // The flag is written by the population thread, so a caller can poll this until the tree
        // is filled.
        return sHistoryWindow.fIsPopulated;
    }
}
