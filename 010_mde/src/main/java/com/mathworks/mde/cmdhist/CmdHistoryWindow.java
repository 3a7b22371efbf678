/*
 * Shows the command history as a two-level tree of date headings, which are strings starting with
 * "%--", each holding the commands entered under it, inside a single dockable desktop client. A
 * background thread builds the tree from the history's list of strings and then hands the finished
 * tree to the event thread to be shown. After that, a history-changed listener appends each new
 * entry to the current date node. Menu, popup, key and mouse actions copy, cut, run, print,
 * profile or delete the selected entries; deletions change the history by index and then the tree
 * model, so the two stay in the same order. A shared find dialog searches the visible rows
 * backward or forward through the FindClientInterface methods.
 */
package com.mathworks.mde.cmdhist;

import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mde.desk.MLMenuMergeTag;
import com.mathworks.mde.shortcuts.ShortcutEditor;
import com.mathworks.mde.shortcuts.ShortcutUtils;
import com.mathworks.mlservices.MLEditorServices;
import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.mwswing.AppearanceFocusDispatcher;
import com.mathworks.mwswing.AppearanceFocusEvent;
import com.mathworks.mwswing.AppearanceFocusListener;
import com.mathworks.mwswing.MInputMap;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJList;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuBar;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTree;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.action.AbstractCopyAction;
import com.mathworks.mwswing.action.AbstractCutAction;
import com.mathworks.mwswing.action.AbstractPageSetupAction;
import com.mathworks.mwswing.action.AbstractPrintAction;
import com.mathworks.mwswing.action.AbstractPrintSelectionAction;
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
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.StringUtils;
import com.mathworks.widgets.SyntaxTextLabel;
import com.mathworks.widgets.find.FindClientInterface;
import com.mathworks.widgets.find.FindDialog;
import com.mathworks.widgets.find.FindEvent;
import com.mathworks.widgets.find.FindParentListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.datatransfer.StringSelection;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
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
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.Enumeration;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * The desktop adds this panel as a client in invoke. It serves as the find dialog's client, and
 * the dialog calls its find, listener and frame methods.
 */
public class CmdHistoryWindow extends DTClientBase implements FindClientInterface
{
    /**
     * Ends each line in getSelectedCommands and separates the commands in dragged text.
     */
    private static final String NEWLINE = "\n";
    /**
     * Supplies the window title, action names and confirmation messages. The static nested action
     * classes read it directly.
     */
    static ResourceBundle sRes
            = ResourceBundle.getBundle("com.mathworks.mde.cmdhist.resources.RES_CmdHist");
    /**
     * Sole instance, assigned by the constructor and returned by getInstance and invoke.
     */
    private static CmdHistoryWindow sHistoryWindow;
    /**
     * Used as the tree's accessible name, the font preference key and the title of the
     * confirmation dialogs.
     */
    private static String sCmdHistoryName = sRes.getString("title");
    private CmdHistory fHistory;
    /**
     * Every history entry in order, dates and commands alike. commandAdded reads the new entry at
     * the index it is given from this vector.
     */
    private Vector fHistoryCommands;
    private HistoryTree fTree;
    private MJScrollPane fScrolledTree;
    private DefaultTreeModel fModel;
    /**
     * Hidden root. Its children are the date nodes, in the same order as the date headings in the
     * history.
     */
    private DefaultMutableTreeNode fTopNode;
    /**
     * Node that receives each new entry in commandAdded. It is the latest date heading, or
     * fTopNode after the current date has been deleted or the whole history cleared.
     */
    private DefaultMutableTreeNode fCurrentDateNode;
    private ColorTreeRenderer fHistoryRenderer;
    /**
     * Preference background, read by the renderer for every unselected cell.
     */
    private Color fBackgroundColor;
    private MJPopupMenu fPopupMenu;
    /**
     * Count of commands run from this window whose echoes have not yet come back through
     * commandAdded. While it is above zero, new entries do not scroll the tree to the bottom.
     */
    private int fPendingCommands = 0;
    private DropTargetListener dropTargetListener = null;
    private DragGestureListener dragGestureListener = null;
    /**
     * Drag source that createDefaultDragGestureRecognizer binds to the tree and that
     * dragGestureRecognized starts drags on.
     */
    private DragSource dragSource = null;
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
    private FindDialog fFindDialog;
    private FindParentListener fFindListener;
    /**
     * Last search text and option bits. They are kept so the find dialog reopens with them.
     */
    private String fFindString = "";
    private int fFindOptions = 0;
    /**
     * Set when the find dialog is opened and cleared after every search. findForward reads it to
     * decide whether to restart at the top.
     */
    private boolean fFirstFind = false;
    /**
     * Stays true while a search changes the selection, so the selection listener does not also
     * select all the commands of a matched date.
     */
    private boolean fInFindSelection = false;
    /**
     * Row value meaning "stop searching". Because it is -1, stepping below row 0 in findBack ends
     * the loop by itself.
     */
    private static final int END_INDEX = -1;
    /**
     * Fetched on first use by any of the three print actions and then shared by them.
     */
    private CmdHistoryPrinter fPrinter;

    /**
     * Creating the instance starts the populate thread but does not add the window to the desktop.
     */
    public static void main(String[] args)
    {
        getInstance();
    }

    /**
     * createMenuBar builds every action object. It has to run here, before populate, because the
     * populate thread puts fCopyAction and fCutAction into the tree's action map.
     */
    private CmdHistoryWindow()
    {
        super();
        setLayout(new BorderLayout());
        setName("Command History");
        setMenuBar(createMenuBar());
        addComponentListener(new ResizeListener(this));

        sHistoryWindow = this;
    }

    /**
     * The first call constructs the window and starts the populate thread, then returns at once.
     * Until that thread has run, fTree, fModel and the other tree fields are still null.
     */
    public static CmdHistoryWindow getInstance()
    {
        if(sHistoryWindow == null)
        {
            sHistoryWindow = new CmdHistoryWindow();
            sHistoryWindow.populate();
        }

        return sHistoryWindow;
    }

    /**
     * An existing window is shown through the desktop. Otherwise the window is created and added
     * as a new client.
     */
    public static void invoke()
    {
        if(sHistoryWindow != null)
        {
            MLDesktop.getInstance().showClient(sHistoryWindow, null, true);
        }
        else
        {
            getInstance();
            MLDesktop.getInstance().addClient(sHistoryWindow, "Command History");
        }
    }

    private void populate()
    {
        new PopulateThread(this).start();
    }

    /**
     * Builds the tree, the model, the listeners, the drag support and the key bindings off the
     * event thread. The only step sent to the event thread is addTreeToPanel, which shows the
     * finished tree.
     */
    private static class PopulateThread extends Thread
    {
        private final CmdHistoryWindow fWindow;

        private PopulateThread(CmdHistoryWindow window)
        {
            super();
            fWindow = window;
        }

        public void run()
        {
            fWindow.fTopNode = new DefaultMutableTreeNode("Top Level");
            fWindow.fTree = new HistoryTree(fWindow);

            // Large model with a fixed row height. The height set here is replaced below by the
            // renderer's preferred height.
            fWindow.fTree.setLargeModel(true);

            fWindow.fTree.setRowHeight(20);

            fWindow.fTree.setName("Command History Tree");
            fWindow.fTree.getAccessibleContext().setAccessibleName(sCmdHistoryName);

            fWindow.fModel = new DefaultTreeModel(fWindow.fTopNode);
            fWindow.fTree.setModel(fWindow.fModel);
            fWindow.fTree.setRootVisible(false);
            fWindow.fTree.setShowsRootHandles(true);
            // Discontiguous selection lets any set of dates and commands be selected at once,
            // which the delete, copy and run paths all handle.
            fWindow.fTree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);

            fWindow.fTree.setRightSelectionEnabled(true);
            fWindow.fTree.addTreeSelectionListener(fWindow.new CmdHistTreeSelectionListener());
            fWindow.fTree.setCellViewerEnabled(true);

            // Replaces the tree's "copy" and "cut" action map entries. The standard Swing key
            // bindings look up these names, so the usual shortcuts reach this window's actions.
            fWindow.fTree.getActionMap().put("copy", fWindow.fCopyAction);
            fWindow.fTree.getActionMap().put("cut", fWindow.fCutAction);

            // The background is read here, before the renderer is created, because the renderer
            // paints unselected cells with fBackgroundColor.
            fWindow.setBackgroundColor();

            CmdHistColorListener listener = fWindow.new CmdHistColorListener();
            // One listener serves all three color preference keys. Only a background change
            // re-reads the color, but every change repaints the tree.
            ColorPrefs.addColorListener("Colors_M_", listener);
            ColorPrefs.addColorListener("ColorsText", listener);
            ColorPrefs.addColorListener("ColorsBackground", listener);
            fWindow.fHistoryRenderer = new ColorTreeRenderer(fWindow);
            // Row height follows the renderer's label so that every row fits the syntax-colored
            // text.
            fWindow.fTree.setRowHeight(fWindow.fHistoryRenderer.getPreferredSize().height);
            fWindow.fTree.setCellRenderer(fWindow.fHistoryRenderer);

            fWindow.fTree.addMouseListener(new CmdHistoryMouseAdapter(fWindow));
            fWindow.fTree.addKeyListener(new CmdHistoryKeyListener(fWindow));

            fWindow.fTree.addPropertyChangeListener(fWindow.new CmdHistPropertyChangedListener());

            fWindow.setFont(FontPrefs.getFontForComponent(sCmdHistoryName));
            FontPrefs.addFontListener(sCmdHistoryName, fWindow.new CmdHistFontListener());

            fWindow.fScrolledTree = new MJScrollPane(fWindow.fTree);

            fWindow.fHistory = CmdHistory.getInstance();

            // The first entry is expected to be a date heading, because a command that comes
            // before any heading has no date node to go under.
            fWindow.fHistoryCommands = fWindow.fHistory.getHistoryCommands();

            fWindow.fHistory.addHistoryChangedListener(fWindow.new MyHistoryChangedListener());

            DefaultMutableTreeNode tmpNode = null;

            // Initialize the current date node so that the following for loop
            // is guaranteed to set it to the most recently read date column heading.
            fWindow.fCurrentDateNode = null;

            // Builds the two-level tree in a single pass. For example, entries "%-- a", "x", "y",
            // "%-- b", "z" give two dates: the first holds x and y, the second holds z, and
            // fCurrentDateNode ends on "%-- b".
            for(int i = 0; i < fWindow.fHistoryCommands.size(); i++)
            {
                String newCmdStr = (String) fWindow.fHistoryCommands.elementAt(i);
                tmpNode = new DefaultMutableTreeNode(newCmdStr);

                // New date column heading begins with "%--".
                if(newCmdStr.startsWith("%--"))
                {
                    fWindow.fTopNode.add(tmpNode);
                    fWindow.fCurrentDateNode = tmpNode;
                }
                // Add all following command nodes belonging to the most recently
                // read date column heading.
                else
                {
                    fWindow.fCurrentDateNode.add(tmpNode);
                }
            }

            // Called only after the model is fully built. From this thread it is queued onto the
            // event thread.
            fWindow.addTreeToPanel();

            // DropTargetListener and DragGestureListener.
            fWindow.dropTargetListener = fWindow.new DragListener();
            // The drop target rejects every drag and drop (see DragListener), so nothing can be
            // dropped on the history.
            new DropTarget(fWindow.fTree, fWindow.dropTargetListener);

            fWindow.dragSource = new DragSource();
            // A single DragListener object is the drop target listener, the gesture listener and,
            // through startDrag, the drag source listener.
            fWindow.dragGestureListener = (DragGestureListener) fWindow.dropTargetListener;
            // Drags out of the tree offer only the copy action.
            fWindow.dragSource.createDefaultDragGestureRecognizer(fWindow.fTree,
                                                                  DnDConstants.ACTION_COPY,
                                                                  fWindow.dragGestureListener);

            // The client listener registers with the find dialog on activation and forwards dock,
            // undock and close events to it.
            MLDesktop.getInstance().addClientListener(fWindow, new ClientListener(fWindow));
            /*
             * Use an AppearanceFocusDispatcher so the selection colors change
             * when focus leaves the tree.
             */
            AppearanceFocusDispatcher dispatcher = new AppearanceFocusDispatcher();
            dispatcher.addAppearanceFocusListener(fWindow.new MyAppearanceFocusListener());
            // Focus changes reach MyAppearanceFocusListener, which switches the renderer between
            // active and deactivated selection colors.
            fWindow.fTree.addFocusListener(dispatcher);
            /*
             * Bind Ctrl-Insert to the copy action
             */
            ActionMap actionMap = fWindow.fTree.getActionMap();
            // The new input map takes the tree's existing map as its parent. It adds only
            // Ctrl-Insert, and every other keystroke falls through to the original bindings.
            InputMap inputMap = fWindow.fTree.getInputMap(JComponent.WHEN_FOCUSED);
            MInputMap mlInputMap = new MInputMap();
            mlInputMap.setParent(inputMap);
            // The action is registered under the command key set in createMenuBar, and that key is
            // what the Ctrl-Insert binding names.
            actionMap.put(fWindow.fCopyAction.getValue(Action.ACTION_COMMAND_KEY), fWindow.fCopyAction);
            mlInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, InputEvent.CTRL_MASK),
                           fWindow.fCopyAction.getValue(Action.ACTION_COMMAND_KEY));
            fWindow.fTree.setInputMap(JComponent.WHEN_FOCUSED, mlInputMap);

            // Registers with the find dialog unless a find listener is already attached.
            // addFindParentListener sets fFindListener.
            if(fWindow.fFindListener == null)
            {
                FindDialog.registerComponent(fWindow,
                                             new String[]{"Command History"},
                                             2,
                                             "Command History");
            }
        }
    }

    /**
     * On each selection change it updates Print Selection, scrolls a new lead row into view, and
     * extends the selection of an expanded date to its commands.
     */
    private class CmdHistTreeSelectionListener implements TreeSelectionListener
    {
        public void valueChanged(TreeSelectionEvent e)
        {
            // Print Selection is enabled only while the tree has at least one selected path.
            fPrintSelectionAction.setEnabled(fTree != null
                                                     && fTree.getSelectionPaths() != null
                                                     && fTree.getSelectionPaths().length > 0);

            // Holds every path whose selection changed, whether added or removed. Only the added
            // ones are handled below.
            TreePath[] paths = e.getPaths();
            if(paths == null)
            {
                return;
            }

            TreePath newLeadPath = e.getNewLeadSelectionPath();

            if(newLeadPath != null)
            {
                TreePath oldLeadPath = e.getOldLeadSelectionPath();
                if(oldLeadPath == null || !newLeadPath.equals(oldLeadPath))
                {
                    int lastLeadRow = fTree.getRowForPath(newLeadPath);
                    Rectangle rect = fTree.getRowBounds(lastLeadRow);
                    // Resetting x keeps the view scrolled to the left, so only vertical scrolling
                    // happens.
                    rect.x = 0;

                    fTree.scrollRectToVisible(rect);
                }
            }

            for(int i = 0; i < paths.length; i++)
            {
                TreePath path = paths[i];
                if(e.isAddedPath(path))
                {
                    DefaultMutableTreeNode node
                            = (DefaultMutableTreeNode) path.getLastPathComponent();
                    /*
                     * If this row is selected, then select children rows
                     */
                    int row = fTree.getRowForPath(path);
                    /*
                     * If this item is an expanded date node, select all the
                     * children of this date node.
                     */
                    if(node.getLevel() == 1 && !node.isLeaf() && fTree.isExpanded(path)
                       && !fInFindSelection)
                    {
                        // Commands of an expanded date sit in the rows directly below it. A date
                        // at row 3 with 4 commands adds rows 4 to 7.
                        int numChildren = node.getChildCount();
                        /*
                         * If this date is the only selected item, the anchor
                         * is set to it afterwards.
                         */
                        TreePath[] selections = fTree.getSelectionPaths();
                        boolean setAnchorSelection = false;
                        // When the date was the only selection, adding its children moves the
                        // anchor and the lead. The queued task puts both back on the date after
                        // the selection settles.
                        if(selections.length == 1 && fTree.isPathSelected(path))
                        {
                            setAnchorSelection = true;
                        }
                        // This fires the listener again with the commands as added paths. They are
                        // at level 2, so the date branch is not taken again.
                        fTree.addSelectionInterval(row + 1, row + numChildren);
                        if(setAnchorSelection)
                        {
                            SwingUtilities.invokeLater(new SetAnchorSelectionThread(path,
                                                                                    path));
                        }
                    }
                }
            }
        }
    }

    /**
     * Added only after expandAllNodes in addTreeToPanelMethod, so the initial expansion does not
     * run it. Collapsing is ignored.
     */
    private class ContentsTreeExpansionListener implements TreeExpansionListener
    {
        public void treeCollapsed(TreeExpansionEvent e)
        {
        }

        public void treeExpanded(TreeExpansionEvent e)
        {
            //
            // Make sure the children of an expanded, selected date get selected
            //
            TreePath path = e.getPath();

            // With nothing selected there is nothing to extend.
            TreePath[] selections = fTree.getSelectionPaths();
            if(selections == null)
            {
                return;
            }
            final int numSelections = selections.length;
            TreePath anchorSelectionPath = null;
            /*
             * If this row is still selected, then select children rows
             */
            boolean pathSelected = false;
            // A linear scan checks whether the expanded date is itself selected.
            for(int i = 0; i < numSelections; i++)
            {
                if(selections[i].equals(path))
                {
                    pathSelected = true;
                    break;
                }
            }
            if(pathSelected)
            {
                DefaultMutableTreeNode node
                        = (DefaultMutableTreeNode) path.getLastPathComponent();
                int row = fTree.getRowForPath(path);
                if(node.getLevel() == 1 && !node.isLeaf())
                {
                    int numChildren = node.getChildCount();
                    /*
                     * Save off the anchor selection path for fTree tree
                     */
                    anchorSelectionPath = fTree.getAnchorSelectionPath();
                    // The anchor stays where it was and the lead moves to the last command. A date
                    // at row 2 with 3 commands adds rows 3 to 5, and the lead goes to row 5.
                    fTree.addSelectionInterval(row + 1, row + numChildren);
                    SwingUtilities.invokeLater(
                        new SetAnchorSelectionThread(anchorSelectionPath,
                                                     fTree.getPathForRow(row
                                                                         + numChildren)));
                }
            }
        }
    }

    /*
     *  SetAnchorSelectionThread sets the anchor and lead selection paths for fTree
     *  tree. It is run via invokeLater so that it happens after the pending
     *  selection changes have been applied.
     */
    private class SetAnchorSelectionThread implements Runnable
    {
        /**
         * Either path may be null; run skips a null path, so anchor and lead are set
         * independently.
         */
        private TreePath fAnchorPath;
        private TreePath fLeadPath;

        public SetAnchorSelectionThread(TreePath anchorPath, TreePath leadPath)
        {
            fAnchorPath = anchorPath;
            fLeadPath = leadPath;
        }

        public void run()
        {
            if(fAnchorPath != null)
            {
                fTree.setAnchorSelectionPath(fAnchorPath);
            }

            if(fLeadPath != null)
            {
                fTree.setLeadSelectionPath(fLeadPath);
            }
        }
    }

    /**
     * Focus goes to the tree once it exists. Before population finishes the call does nothing.
     */
    public void requestFocus()
    {
        if(fTree != null)
        {
            fTree.requestFocus();
        }
    }

    /**
     * setFont
     *
     * @param font Font
     */
    public void setFont(Font font)
    {
        // The tree is null until populated. The populate thread calls setFont again after creating
        // it, so the tree still gets the preference font.
        super.setFont(font);
        if(fTree != null)
        {
            fTree.setFont(font);
        }
    }

    /**
     * Applies font preference changes for the window title key to the panel and the tree.
     */
    private class CmdHistFontListener implements FontListener
    {
        public void fontChanged(Font font)
        {
            setFont(font);
        }
    }

    /**
     * The renderer reads fBackgroundColor for every cell, so only the background needs refreshing
     * before the repaint.
     */
    private class CmdHistColorListener implements PrefListener
    {
        public void prefChanged(PrefEvent event)
        {
            if(event.getPrefKey().equals("ColorsBackground"))
            {
                setBackgroundColor();
            }
            fTree.repaint();
        }
    }

    /**
     * Stores the color for the renderer and also sets it on the tree itself.
     */
    private void setBackgroundColor()
    {
        fBackgroundColor = ColorPrefs.getBackgroundColor();
        fTree.setBackground(fBackgroundColor);
    }

    //----------------------------------------------------------
    // Initialize all actions and assign each action to the
    // appropriate menu items
    //----------------------------------------------------------
    private MJMenuBar createMenuBar()
    {
        // Builds every action, including those used only by the popup menu and the key bindings,
        // and then the File and Edit menus. Each menu and item carries a merge tag, which the
        // desktop reads when it merges this window's menus.
        MJMenuBar mainMenuBar;
        MJMenu fileMenu;
        MJMenu editMenu;
        MJMenuItem fileMenuItem;
        MJMenuItem cutMenuItem;
        MJMenuItem copyMenuItem;
        MJMenuItem deleteMenuItem;
        MJMenuItem findMenuItem;

        //----------------------------------------------------------
        // Initialize all actions
        //----------------------------------------------------------

        fCopyAction = new CopyAction(this);
        // The Ctrl-Insert binding made in PopulateThread looks the action up by this command key.
        fCopyAction.putValue(Action.ACTION_COMMAND_KEY, "history-copy-action");
        fCutAction = new CutAction(this);

        fPrintAction = new PrintAction(this);
        // Printing the whole tree is always available. Print Selection starts disabled until the
        // selection listener sees a selection.
        fPrintAction.setEnabled(true);

        fPrintSelectionAction = new PrintSelectionAction(this);
        fPrintSelectionAction.setEnabled(false);

        fPageSetupAction = new PageSetupAction(this);

        //
        // Actions only included in the pop-up menu
        //
        fEvalAction = new EvalAction(this);
        fCreateMFileAction = new CreateMFileAction(this);
        fCreateShortcutAction = new CreateShortcutAction(this);
        fProfileCodeAction = new ProfileCodeAction(this);
        fDeleteSelectionAction = new DeleteSelectionAction(this);
        fDeleteToSelectionAction = new DeleteToSelectionAction(this);
        fDeleteEntireHistoryAction = new DeleteEntireHistoryAction(this);

        //
        // Actions only included in application menus
        //
        fFindAction = new FindDialogAction(this);

        //----------------------------------------------------------
        // Assign actions to menus
        //----------------------------------------------------------

        mainMenuBar = new MJMenuBar();
        fileMenu = new MJMenu();
        mainMenuBar.add(fileMenu);
        DTMenuMergeTag.FILE.setTag(fileMenu);

        fileMenuItem = new MJMenuItem(fPageSetupAction);
        DTMenuMergeTag.PAGE_SETUP.setTag(fileMenuItem);
        fileMenu.add(fileMenuItem);

        fileMenuItem = new MJMenuItem(fPrintAction);
        DTMenuMergeTag.PRINT.setTag(fileMenuItem);
        fileMenu.add(fileMenuItem);

        fileMenuItem = new MJMenuItem(fPrintSelectionAction);
        DTMenuMergeTag.PRINT_SELECTION.setTag(fileMenuItem);
        fileMenu.add(fileMenuItem);

        editMenu = new MJMenu();
        mainMenuBar.add(editMenu);
        DTMenuMergeTag.EDIT.setTag(editMenu);

        copyMenuItem = new MJMenuItem(fCopyAction);
        DTMenuMergeTag.COPY.setTag(copyMenuItem);
        editMenu.add(copyMenuItem);

        cutMenuItem = new MJMenuItem(fCutAction);
        DTMenuMergeTag.CUT.setTag(cutMenuItem);
        editMenu.add(cutMenuItem);

        deleteMenuItem = new MJMenuItem(fDeleteSelectionAction);
        MLMenuMergeTag.DELETE.setTag(deleteMenuItem);
        editMenu.add(deleteMenuItem);

        findMenuItem = new MJMenuItem(fFindAction);
        MLMenuMergeTag.FIND.setTag(findMenuItem);
        editMenu.add(findMenuItem);

        return mainMenuBar;
    }

    /**
     * Called on the first popup request. It reuses the same action objects as the menu bar, so the
     * enabled state set by enableCommands shows in both.
     */
    private void createPopupMenu()
    {
        MJPopupMenu.setDefaultLightWeightPopupEnabled(false);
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

    private class MyHistoryChangedListener implements HistoryChangedListener
    {
        /**
         * New entries are added under fCurrentDateNode. A "%--" heading becomes the new current
         * date only when it lands at level 1, which happens when fCurrentDateNode is fTopNode, as
         * after deleteAllHistory or deleting the current date. For example, after "clear all" the
         * next heading goes under the top node and becomes the date that later commands join.
         */
        public void commandAdded(int cmdIndex, boolean loading)
        {
            String newCmdStr = (String) fHistoryCommands.elementAt(cmdIndex);
            DefaultMutableTreeNode tmpNode = new DefaultMutableTreeNode(newCmdStr);

            // All new command nodes initially added to the current date node.
            fCurrentDateNode.add(tmpNode);

            // When a new date node encountered, set current date node to this node and
            // reload the model if necessary.
            if(tmpNode.getLevel() == 1 && newCmdStr.startsWith("%--"))
            {
                fCurrentDateNode = tmpNode;
                // The model is told about the new node only when the history reports loading. It
                // then reloads the whole root for a new date, or just the current date for a
                // command.
                if(loading)
                {
                    fModel.reload(fTopNode);
                }
            }
            // All other new nodes, always command nodes, reload the current date node
            // if necessary.
            else
            {
                if(loading)
                {
                    fModel.reload(fCurrentDateNode);
                }
                // If date node for this command node is not expanded, then expand it.
                TreePath datePath = new TreePath(fCurrentDateNode.getPath());
                // Expands the current date so the new command can be seen.
                fTree.expandPath(datePath);

                // scroll to bottom of List
                // if no pending commands from previous selection
                if(fPendingCommands == 0)
                {
                    int lastRow = fTree.getRowCount() - 1;
                    Rectangle rect = fTree.getRowBounds(lastRow);
                    // No bounds while the tree shows no rows yet (a history loaded into an emptied
                    // window): nothing to scroll to.
                    if (rect != null)
                    {
                        rect.x = 0;
                        fTree.scrollRectToVisible(rect);
                    }
                }

                if(fPendingCommands > 0)
                {
                    fPendingCommands--;
                }
            }
        }

        /**
         * Deletions made from this window update the tree themselves in deleteSelectedCommands and
         * DeleteToSelectionAction.
         */
        public void commandRemoved(int cmdIndex)
        {
        }

        /**
         * A full clear of the history empties the tree and resets the current date.
         */
        public void allCommandsRemoved()
        {
            deleteAllHistory();
        }
    }

    /**
     * Adds a way to expand every node on top of MJTree and keeps a reference to its window.
     */
    private static class HistoryTree extends MJTree
    {
        private final CmdHistoryWindow fWindow;

        private HistoryTree(CmdHistoryWindow window)
        {
            fWindow = window;
        }

        /**
         * getRowCount is read again on each pass, because expanding a row adds rows below it that
         * the loop then visits as well.
         */
        public void expandAllNodes()
        {
            int k;
    
            k = 0;
            while(k < getRowCount())
            {
                TreePath treePath = getPathForRow(k);
                if(treePath != null)
                {
                    expandRecursively(treePath);
                }
                k++;
            }
        }
    }

    /**
     * The panel is changed only on the event thread. From the populate thread the work is queued.
     */
    private void addTreeToPanel()
    {
        if(SwingUtilities.isEventDispatchThread())
        {
            // Call method directly if already in AWT thread.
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

    /**
     * Shows the scroll pane, reloads the model with all nodes, expands everything and scrolls to
     * the last row. The expansion listener is added only after the initial expansion so that it
     * cannot select commands.
     */
    private void addTreeToPanelMethod()
    {
        add(fScrolledTree, BorderLayout.CENTER);

        fModel.reload();

        fTree.expandAllNodes();
        fTree.addTreeExpansionListener(new ContentsTreeExpansionListener());

        int lastRow = fTree.getRowCount() - 1;
        Rectangle rect = fTree.getRowBounds(lastRow);
        // Resetting x keeps the horizontal scroll at the left edge.
        rect.x = 0;

        fTree.scrollRectToVisible(rect);
        // Lays the panel out again now that the scroll pane has been added.
        validate();
    }

    /**
     * Reloads the model in the AWT event thread.
     */
    public void reloadModel()
    {
        if(SwingUtilities.isEventDispatchThread())
        {
            // Call method directly if already in AWT thread.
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
        fModel.reload();
    }

    /**
     * Shows the popup menu and runs commands on a double click.
     */
    private static class CmdHistoryMouseAdapter extends MouseAdapter
    {
        private final CmdHistoryWindow fWindow;

        private CmdHistoryMouseAdapter(CmdHistoryWindow window)
        {
            fWindow = window;
        }

        /**
         * Popup triggers are tested on both press and release, because platforms report the
         * trigger on different events.
         */
        public void mousePressed(MouseEvent evt)
        {
            if(evt.isPopupTrigger())
            {
                showPopupMenu(evt);
            }
        }

        public void mouseReleased(MouseEvent evt)
        {
            if(evt.isPopupTrigger())
            {
                showPopupMenu(evt);
            }
            else if(evt.getClickCount() == 2)
            {
                // A double click that is not a popup trigger runs the selected commands, not only
                // the one clicked.
                fWindow.executeSelectedCommands();
            }
        }

        private void showPopupMenu(MouseEvent evt)
        {
            Object source = evt.getSource();
            if(source instanceof Component)
            {
                Component component = (Component) source;
                // The popup is built on first use. enableCommands runs before every show so that
                // the items match the current selection.
                if(fWindow.fPopupMenu == null)
                {
                    fWindow.createPopupMenu();
                }
                fWindow.enableCommands();
                fWindow.fPopupMenu.show(component, evt.getX(), evt.getY());
            }
        }
    }

    /**
     * Enter runs the selected commands. Delete removes them after asking for confirmation.
     */
    private static class CmdHistoryKeyListener extends KeyAdapter
    {
        private final CmdHistoryWindow fWindow;

        private CmdHistoryKeyListener(CmdHistoryWindow window)
        {
            fWindow = window;
        }

        public void keyPressed(KeyEvent e)
        {
            final int keyCode = e.getKeyCode();
            if(keyCode == KeyEvent.VK_ENTER)
            {
                fWindow.executeSelectedCommands();
            }
            else if(keyCode == KeyEvent.VK_DELETE)
            {
                fWindow.deleteSelectedCommands(true);
            }
        }
    }

    /**
     * JTree reports lead and anchor selection changes as property changes, so moving the selection
     * reaches enableCommands through this listener.
     */
    private class CmdHistPropertyChangedListener implements PropertyChangeListener
    {
        public void propertyChange(PropertyChangeEvent ev)
        {
            enableCommands();
        }
    }

    /**
     * Removes the selected entries from the history and then from the tree. confirm is false only
     * for cut. A selected date is deleted only when all of its commands are selected, and
     * otherwise it stays.
     */
    private void deleteSelectedCommands(boolean confirm)
    {
        if(fTree.isSelectionEmpty())
        {
            return;
        }

        int result = MJOptionPane.YES_OPTION;
        if(confirm)
        {
            result = MJOptionPane.showConfirmDialog(this,
                                                    sRes.getString("message.delete_commands"),
                                                    sCmdHistoryName,
                                                    MJOptionPane.YES_NO_OPTION);
        }
        if(result == MJOptionPane.YES_OPTION)
        {
            TreePath[] selectedPaths = fTree.getSelectionPaths();
            // The selected paths are captured once, before any removal. Later paths may already be
            // gone, which the row check below catches.
            if(selectedPaths != null)
            {
                for(int i = 0; i < selectedPaths.length && result != MJOptionPane.CANCEL_OPTION;
                    i++)
                {
                    DefaultMutableTreeNode selectedNode
                            = (DefaultMutableTreeNode) selectedPaths[i].getLastPathComponent();

                    if(selectedNode.getUserObject() instanceof String)
                    {
                        // The history index is counted from the tree nodes. Row and index are
                        // looked up for each path after the earlier removals from the model, so
                        // they reflect the tree as already shrunk. A row of -1 means the path is
                        // no longer shown, and the node is then skipped.
                        int row = fTree.getRowForPath(selectedPaths[i]);
                        int index = getHistoryIndex(selectedNode);

                        boolean removed = false;
                        if(row != -1)
                        {
                            // A date node is removed only if all its children are selected
                            if(!selectedNode.isLeaf())
                            {
                                boolean allChildrenSelected = true;
                                // Checks the rows right below the date, from the last one up. A
                                // date at row 2 with 3 commands checks rows 5, 4 and 3.
                                for(int k = selectedNode.getChildCount(); k > 0; k--)
                                {
                                    if(!fTree.isPathSelected(fTree.getPathForRow(row + k)))
                                    {
                                        allChildrenSelected = false;
                                        break;
                                    }
                                }
                                if(allChildrenSelected)
                                {
                                    for(int k = selectedNode.getChildCount(); k > 0; k--)
                                    {
                                        // Children are removed from the highest index down, and
                                        // then the date itself, so each index still points at the
                                        // same entry when it is used. A date at index 4 with three
                                        // commands removes 7, 6 and 5, then 4.
                                        fHistory.remove(index + k);
                                    }

                                    fHistory.remove(index);

                                    removed = true;
                                }
                            }
                            else
                            {
                                fHistory.remove(index);
                                removed = true;
                            }

                            if(removed)
                            {
                                // New commands then go to the top node, and commandAdded treats
                                // the next heading as the new current date.
                                if(selectedNode == fCurrentDateNode)
                                {
                                    // Change current date node back to top node and
                                    // add a start date tag to indicate this fact.
                                    fCurrentDateNode = fTopNode;
                                    CmdHistoryIO.addStartingTagLine();
                                }

                                // removeNodeFromParent tells the model's listeners, so the tree
                                // updates. Removing a date takes its commands with it.
                                fModel.removeNodeFromParent(selectedNode);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The first date gets 0 and its first command gets 1. For example, with dates at indexes 0 and
     * 3, the second date's first command is 4. A node not under fTopNode gets the total number of
     * entries.
     */
    private int getHistoryIndex(DefaultMutableTreeNode node)
    {
        // The history holds every date and command in tree order, so the index is the node's
        // position in a preorder walk that leaves out the top node.
        Enumeration nodes = fTopNode.preorderEnumeration();
        // Starts at -1 because the enumeration yields the top node first, and the top node is not
        // a history entry.
        int index = -1;
        while(nodes.hasMoreElements() && nodes.nextElement() != node)
        {
            index++;
        }
        return index;
    }

    /**
     * Returns one string per selected path in row order, date headings included. An entry stays
     * null when its node's user object is not a String.
     */
    private String[] getSelectedStrings()
    {
        TreePath[] selectedPaths = fTree.getSelectionPaths();
        selectedPaths = getSortedTreePaths(selectedPaths);
        String[] selectedStrings = new String[selectedPaths.length];
        for(int i = 0; i < selectedPaths.length; i++)
        {
            DefaultMutableTreeNode node
                    = (DefaultMutableTreeNode) selectedPaths[i].getLastPathComponent();
            if(node.getUserObject() instanceof String)
            {
                String nodeString = (String) node.getUserObject();
                selectedStrings[i] = nodeString;
            }
        }

        return selectedStrings;
    }

    /**
     * Get the strings for the selected commands as a newline delimited String object.
     *
     * @return String object containing the selected commands.
     */
    private String getSelectedCommands()
    {
        String selectedCommands = "";

        if(fTree.isSelectionEmpty())
        {
            return selectedCommands;
        }

        TreePath[] selectionPaths = fTree.getSelectionPaths();
        // Sort the selection paths so that the result contains them in correct order.
        selectionPaths = getSortedTreePaths(selectionPaths);
        // Append the string of each selected node to the result.
        for(int i = 0; i < selectionPaths.length; i++)
        {
            DefaultMutableTreeNode node
                    = (DefaultMutableTreeNode) selectionPaths[i].getLastPathComponent();
            if(node.getUserObject() instanceof String)
            {
                String commandString = (String) node.getUserObject();
                selectedCommands = selectedCommands + commandString + NEWLINE;
            }
        }

        return selectedCommands;
    }

    /**
     * Runs the selected leaf entries one at a time through MLExecuteServices, in row order.
     */
    private void executeSelectedCommands()
    {
        if(fTree.isSelectionEmpty())
        {
            return;
        }

        TreePath[] selectedPaths = fTree.getSelectionPaths();
        selectedPaths = getSortedTreePaths(selectedPaths);
        int executed = 0;
        for(int i = 0; i < selectedPaths.length; i++)
        {
            DefaultMutableTreeNode selectedNode
                    = (DefaultMutableTreeNode) selectedPaths[i].getLastPathComponent();

            // A date with commands under it is not a leaf, so its heading is not run.
            if(selectedNode.isLeaf() && (selectedNode.getUserObject() instanceof String))
            {
                String commandString = (String) selectedNode.getUserObject();
                MLExecuteServices.executeCommand(commandString);
                executed++;
            }
        }
        // Set to the number of commands run. commandAdded decrements it for each added command
        // and scrolls again only once it is back at zero.
        fPendingCommands = executed;
    }

    private void copySelectedCommands()
    {
        if(fTree.isSelectionEmpty())
        {
            return;
        }

        // Trimming drops the final newline. A selection with no text leaves the clipboard as it
        // was.
        String commandString = getSelectedCommands().trim();

        // If any text selected...
        if(commandString.length() > 0)
        {
            // Write selected history commands to the clipboard.
            MJClipboard.getMJClipboard().setContents(commandString, null);

            // If on an X Windows system, also write to the X selection.
            if(PlatformInfo.isXWindows())
            {
                MJClipboard.getMJClipboard().setXSelectionContents(commandString);
            }
        }
    }

    /**
     * Sorts the selection by visible row and writes the paths back into the given array, which is
     * also returned. Rows 7, 2 and 5 become the paths at rows 2, 5 and 7.
     */
    private TreePath[] getSortedTreePaths(TreePath[] treePaths)
    {
        int size = treePaths.length;
        Vector rows = new Vector(size);
        int row;
        for(int i = 0; i < treePaths.length; i++)
        {
            row = fTree.getRowForPath(treePaths[i]);
            rows.addElement(new Integer(row));
        }
        // Collections.sort orders the Integer row numbers in ascending order.
        Collections.sort(rows);

        Integer rowInteger;
        for(int i = 0; i < rows.size(); i++)
        {
            rowInteger = (Integer) rows.elementAt(i);
            row = rowInteger.intValue();
            treePaths[i] = fTree.getPathForRow(row);
        }
        return treePaths;
    }

    /**
     * Copy, Cut, Evaluate, Create M-File, Create Shortcut and Delete Selection follow whether
     * anything is selected.
     */
    private void enableCommands()
    {
        boolean enabled = !fTree.isSelectionEmpty();

        fCopyAction.setEnabled(enabled);
        fCutAction.setEnabled(enabled);
        fEvalAction.setEnabled(enabled);
        fCreateMFileAction.setEnabled(enabled);
        fCreateShortcutAction.setEnabled(enabled);
        fDeleteSelectionAction.setEnabled(enabled);

        // Delete to selection requires exactly one tree row to be selected.
        boolean enabledDeleteToSelection = false;
        // One selected date or one selected command enables it. Two selected rows of any kind do
        // not.
        int[] selectedRows = fTree.getSelectionRows();
        if(selectedRows != null && selectedRows.length == 1)
        {
            enabledDeleteToSelection = true;
        }
        fDeleteToSelectionAction.setEnabled(enabledDeleteToSelection);

    }

    private static class CopyAction extends AbstractCopyAction
    {
        private final CmdHistoryWindow fWindow;

        private CopyAction(CmdHistoryWindow window)
        {
            super();
            fWindow = window;
        }

        /**
         * The copy action puts the selected entries on the clipboard and, on X Windows, also in
         * the X selection.
         */
        public void actionPerformed(ActionEvent ev)
        {
            fWindow.copySelectedCommands();
        }
    }

    private static class CutAction extends AbstractCutAction
    {
        private final CmdHistoryWindow fWindow;

        private CutAction(CmdHistoryWindow window)
        {
            super();
            fWindow = window;
        }

        /**
         * Copies first and then deletes without a confirmation dialog, so the entries are on the
         * clipboard before they leave the history.
         */
        public void actionPerformed(ActionEvent ev)
        {
            fWindow.copySelectedCommands();
            fWindow.deleteSelectedCommands(false);
        }
    }

    private static class PrintAction extends AbstractPrintAction
    {
        private final CmdHistoryWindow fWindow;

        private PrintAction(CmdHistoryWindow window)
        {
            super();
            fWindow = window;
        }

        /**
         * Prints the whole tree with the printer shared by all print actions.
         */
        public void actionPerformed(ActionEvent e)
        {
            if(fWindow.fPrinter == null)
            {
                fWindow.fPrinter = CmdHistoryPrinter.getInstance();
            }
            fWindow.fPrinter.print(fWindow.fTree);
        }
    }

    private static class PrintSelectionAction extends AbstractPrintSelectionAction
    {
        private final CmdHistoryWindow fWindow;

        private PrintSelectionAction(CmdHistoryWindow window)
        {
            super();
            fWindow = window;
        }

        public void actionPerformed(ActionEvent e)
        {
            if(fWindow.fPrinter == null)
            {
                fWindow.fPrinter = CmdHistoryPrinter.getInstance();
            }
            // The selected strings are put into a list with the tree's renderer so the printout
            // looks like the tree.
            SelectionList selectionList = new SelectionList(this,
                                                            fWindow.getSelectedStrings());
            fWindow.fPrinter.print(selectionList);
        }

        /**
         * List of strings whose cells are drawn by a ColorTreeRenderer tied to the window's tree.
         */
        private static class SelectionList extends MJList
        {
            private final PrintSelectionAction fAction;

            SelectionList(PrintSelectionAction action, String[] listData)
            {
                super(listData);
                fAction = action;
                // The renderer's list method forwards to its tree method with the window's tree,
                // so the list cells take the tree's font.
                setCellRenderer(new ColorTreeRenderer(action.fWindow));
            }
        }
    }

    static class PageSetupAction extends AbstractPageSetupAction
    {
        private final CmdHistoryWindow fWindow;

        PageSetupAction(CmdHistoryWindow window)
        {
            super();
            fWindow = window;
        }

        /**
         * Opens page setup on the printer shared with the print actions.
         */
        public void actionPerformed(ActionEvent e)
        {
            if(fWindow.fPrinter == null)
            {
                fWindow.fPrinter = CmdHistoryPrinter.getInstance();
            }
            fWindow.fPrinter.pageSetup();
        }
    }

    private static class EvalAction extends MJAbstractAction
    {
        private final CmdHistoryWindow fWindow;

        public EvalAction(CmdHistoryWindow window)
        {
            super(sRes.getString("action.eval_selection"));
            fWindow = window;
        }

        /**
         * Runs the selected leaf commands, the same as Enter or a double click.
         */
        public void actionPerformed(ActionEvent ev)
        {
            fWindow.executeSelectedCommands();
        }
    }

    private static class CreateMFileAction extends MJAbstractAction
    {
        private final CmdHistoryWindow fWindow;

        public CreateMFileAction(CmdHistoryWindow window)
        {
            super(sRes.getString("action.create_mfile"));
            fWindow = window;
        }

        /**
         * Sends the newline-terminated text of the selected entries to a new editor document.
         */
        public void actionPerformed(ActionEvent ev)
        {
            String code = fWindow.getSelectedCommands();

            // Send the actual code snippet to the editor
            MLEditorServices.newDocument(code);
        }
    }

    private static class CreateShortcutAction extends MJAbstractAction
    {
        private final CmdHistoryWindow fWindow;

        public CreateShortcutAction(CmdHistoryWindow window)
        {
            super(sRes.getString("action.create_shortcut"));
            fWindow = window;
        }

        /**
         * Opens the shortcut editor with the selected text as its code, under the default toolbar
         * category.
         */
        public void actionPerformed(ActionEvent ev)
        {
            String code = fWindow.getSelectedCommands();

            // Send the actual code snippet to the shortcut editor
            ShortcutEditor.invoke(null, code, ShortcutUtils.getDefaultToolbarCategoryName());
        }
    }

    private static class ProfileCodeAction extends MJAbstractAction
    {
        private final CmdHistoryWindow fWindow;

        public ProfileCodeAction(CmdHistoryWindow window)
        {
            super(sRes.getString("action.profile_code"));
            fWindow = window;
        }

        /**
         * Runs "profile on", then each selected string in row order, then "profile viewer", each
         * through MLExecuteServices.
         */
        public void actionPerformed(ActionEvent ev)
        {
            String[] code = fWindow.getSelectedStrings();

            MLExecuteServices.executeCommand("profile on");

            for(int i = 0; i < code.length; i++)
            {
                MLExecuteServices.executeCommand(code[i]);
            }

            MLExecuteServices.executeCommand("profile viewer");
        }
    }

    private static class DeleteSelectionAction extends MJAbstractAction
    {
        private final CmdHistoryWindow fWindow;

        public DeleteSelectionAction(CmdHistoryWindow window)
        {
            super(sRes.getString("action.delete_selection"));
            fWindow = window;
        }

        /**
         * Uses the same path as the Delete key, so a confirmation is asked first.
         */
        public void actionPerformed(ActionEvent ev)
        {
            fWindow.deleteSelectedCommands(true);
        }
    }

    private static class DeleteToSelectionAction extends MJAbstractAction
    {
        private final CmdHistoryWindow fWindow;

        public DeleteToSelectionAction(CmdHistoryWindow window)
        {
            super(sRes.getString("action.delete_to_selection"));
            fWindow = window;
        }

        /**
         * Removes every entry above the selected row from both the history and the tree. When a
         * command is selected, its date heading is kept.
         */
        public void actionPerformed(ActionEvent ev)
        {
            if(fWindow.fTree.isSelectionEmpty())
            {
                return;
            }

            int result = MJOptionPane.showConfirmDialog(fWindow,
                                                        sRes.getString("message.delete_to_selected"),
                                                        sCmdHistoryName,
                                                        MJOptionPane.YES_NO_OPTION);

            if(result == MJOptionPane.YES_OPTION)
            {
                TreePath[] selectedPaths = fWindow.fTree.getSelectionPaths();
                // Delete all previous elements in the history...
                DefaultMutableTreeNode topNode = fWindow.fTopNode;
                // History entries before the selected one are removed, highest index first. With
                // the selection at index 5, that is 4, 3, 2, 1 and 0, except the date of a
                // selected command, which the tree keeps. The action is enabled only when exactly
                // one row is selected.
                DefaultMutableTreeNode selectedNode
                        = (DefaultMutableTreeNode) selectedPaths[0].getLastPathComponent();
                // For a command, keep holds its date's index so that heading survives. For a date
                // it is -1 and nothing is spared. With dates at 0 and 3 and a command at 5
                // selected, 4, 2, 1 and 0 are removed and 3 stays.
                int keep = selectedNode.getLevel() == 2
                        ? fWindow.getHistoryIndex((DefaultMutableTreeNode) selectedNode.getParent())
                        : -1;
                // Removing from the highest index down leaves the lower indexes pointing at the
                // same entries.
                for(int row = fWindow.getHistoryIndex(selectedNode) - 1; row >= 0;
                    row--)
                {
                    if(row != keep)
                    {
                        fWindow.fHistory.remove(row);
                    }
                }
                // Delete all previous elements in the tree...
                // If in the middle of a date, remove the previous commands of that date,
                // then remove any previous dates
                int nodeLevel = selectedNode.getLevel();
                DefaultMutableTreeNode parent = selectedNode;
                if(nodeLevel == 2)
                {
                    int removeTo = 0;
                    parent = (DefaultMutableTreeNode) selectedNode.getParent();
                    removeTo = parent.getIndex(selectedNode);
                    // Earlier siblings are removed from the highest child index down, so the
                    // indexes still to be used do not shift.
                    for(int i = removeTo - 1; i >= 0; i--)
                    {
                        DefaultMutableTreeNode removeNode
                                = (DefaultMutableTreeNode) parent.getChildAt(i);
                        fWindow.fModel.removeNodeFromParent(removeNode);
                    }
                }
                int removeTo = 0;
                // parent is the selected date or the selected command's date. Every date before
                // it, with its commands, is removed.
                removeTo = topNode.getIndex(parent);
                for(int i = removeTo - 1; i >= 0; i--)
                {
                    DefaultMutableTreeNode removeNode
                            = (DefaultMutableTreeNode) topNode.getChildAt(i);
                    fWindow.fModel.removeNodeFromParent(removeNode);
                }
            }
        }
    }

    private static class DeleteEntireHistoryAction extends MJAbstractAction
    {
        private final CmdHistoryWindow fWindow;

        public DeleteEntireHistoryAction(CmdHistoryWindow window)
        {
            super(sRes.getString("action.delete_entire_history"));
            fWindow = window;
        }

        /**
         * Only the history is cleared here. The tree is emptied when the history calls
         * allCommandsRemoved.
         */
        public void actionPerformed(ActionEvent ev)
        {
            int result = MJOptionPane.showConfirmDialog(fWindow,
                                                        sRes.getString("message.delete_entire_history"),
                                                        sCmdHistoryName,
                                                        MJOptionPane.YES_NO_OPTION);

            if(result == MJOptionPane.YES_OPTION)
            {
                fWindow.fHistory.removeAll();
            }
        }
    }

    // Remove all history data from the tree.
    private void deleteAllHistory()
    {
        // Removes the tree's data only. The history itself is cleared through fHistory.removeAll
        // in DeleteEntireHistoryAction.
        fTopNode.removeAllChildren();
        fModel.reload();

        // Change current date node back to top node and
        // add a start date tag to indicate this fact.
        fCurrentDateNode = fTopNode;
        CmdHistoryIO.addStartingTagLine();
    }

    /**
     * Lets commands be dragged out of the tree as text and refuses anything dropped onto it.
     */
    class DragListener implements DragGestureListener, DragSourceListener, DropTargetListener
    {
        /**
         * dragGestureRecognized
         *
         * @param dge DragGestureEvent
         * @see DragGestureListener
         */
        public void dragGestureRecognized(DragGestureEvent dge)
        {

            // Nothing to drag without a selection
            if(fTree.isSelectionEmpty())
            {
                return;
            }

            // Joins the selected leaf strings in row order with newlines, without the trailing
            // newline that getSelectedCommands adds.
            String text = null;
            TreePath[] selectedPaths = fTree.getSelectionPaths();

            selectedPaths = getSortedTreePaths(selectedPaths);
            DefaultMutableTreeNode selectedNode;
            for(int i = 0; i < selectedPaths.length; i++)
            {
                selectedNode = (DefaultMutableTreeNode) selectedPaths[i].getLastPathComponent();
                if(selectedNode.isLeaf() && (selectedNode.getUserObject() instanceof String))
                {
                    if(text == null)
                    {
                        text = (String) selectedNode.getUserObject();
                    }
                    else
                    {
                        text = text.concat(NEWLINE +
                                           (String) selectedNode.getUserObject());
                    }
                }
            }

            // Do not start dragging when no command is selected
            if(text == null)
            {
                return;
            }

            StringSelection transferable = new StringSelection(text);
            // Starts a copy drag with a copy cursor, a drag image and offset (0, 0), carrying the
            // text as a StringSelection. This listener then gets the source-side events.
            dragSource.startDrag(dge,
                                 MJDragCursorUtilities.getCursor(DnDConstants.ACTION_COPY),
                                 MJDragCursorUtilities.getMacImageToDrag(),
                                 new Point(0, 0),
                                 transferable,
                                 this);
        }

        /**
         * Both cases end with the copy cursor. The equality check only skips setting a cursor that
         * is already shown.
         */
        public void dragEnter(DragSourceDragEvent dsde)
        {
            Cursor cursor = null;
            Cursor currCursor = dsde.getDragSourceContext().getCursor();
            switch(dsde.getUserAction())
            {
                case DnDConstants.ACTION_COPY:
                    if(!currCursor.equals(MJDragCursorUtilities.getCursor(
                            DnDConstants.ACTION_COPY)))
                    {
                        cursor = MJDragCursorUtilities.getCursor(DnDConstants.ACTION_COPY);
                    }
                    break;

                default:
                    cursor = MJDragCursorUtilities.getCursor(DnDConstants.ACTION_COPY);
            }
            if(cursor != null)
            {
                dsde.getDragSourceContext().setCursor(cursor);
            }
        }

        public void dragExit(DragSourceEvent dse)
        {
            dse.getDragSourceContext().setCursor(MJDragCursorUtilities.getCursor(7563));
        }

        /**
         * dragOver
         *
         * @param dsde DragSourceDragEvent
         */
        public void dragOver(DragSourceDragEvent dsde)
        {
            Cursor cursor = null;
            Cursor currCursor = dsde.getDragSourceContext().getCursor();
            switch(dsde.getUserAction())
            {
                case DnDConstants.ACTION_COPY:
                    if(!currCursor.equals(MJDragCursorUtilities.getCursor(
                            DnDConstants.ACTION_COPY)))
                    {
                        cursor = MJDragCursorUtilities.getCursor(DnDConstants.ACTION_COPY);
                    }
                    break;

                default:
                    cursor = MJDragCursorUtilities.getCursor(DnDConstants.ACTION_COPY);
            }
            if(cursor != null)
            {
                dsde.getDragSourceContext().setCursor(cursor);
            }
        }

        public void dragDropEnd(DragSourceDropEvent dsde)
        {
        }

        public void dropActionChanged(DragSourceDragEvent dsde)
        {
        }

        public void dragEnter(DropTargetDragEvent dtde)
        {
        }

        public void dragExit(DropTargetEvent dte)
        {
        }

        /**
         * User is dragging over the tree; drags are rejected
         *
         * @param dtde DropTargetDragEvent
         */
        public void dragOver(DropTargetDragEvent dtde)
        {
            // Rejecting here refuses drags over the tree from any source, the tree's own drags
            // included.
            dtde.rejectDrag();
        }

        /**
         * User has released the dragged item
         *
         * @param e DropTargetDropEvent
         */
        public void drop(DropTargetDropEvent e)
        {
            // We don't accept any drops.
            e.rejectDrop();
        }

        public void dropActionChanged(DropTargetDragEvent dtde)
        {
        }
    }

    /**
     * One SyntaxTextLabel is reused for every cell, in the tree and in the print-selection list.
     */
    static class ColorTreeRenderer extends DefaultTreeCellRenderer implements ListCellRenderer
    {
        private SyntaxTextLabel fLabel;
        private final CmdHistoryWindow fWindow;

        public ColorTreeRenderer(CmdHistoryWindow window)
        {
            super();
            fWindow = window;
            fLabel = new SyntaxTextLabel(0);
            // The label is made opaque so the background colors set below are actually painted.
            fLabel.setOpaque(true);
        }

        public Component getListCellRendererComponent(JList list,
                                                      Object value,
                                                      int index,
                                                      boolean isSelected,
                                                      boolean cellHasFocus)
        {
            // A list cell is drawn as a collapsed leaf of the window's tree, with the list index
            // as the row.
            return getTreeCellRendererComponent(fWindow.fTree,
                                                value,
                                                isSelected,
                                                false,
                                                true,
                                                index,
                                                cellHasFocus);
        }

        public Component getTreeCellRendererComponent(JTree tree,
                                                      Object value,
                                                      boolean selected,
                                                      boolean expanded,
                                                      boolean leaf,
                                                      int row,
                                                      boolean hasFocus)
        {
            String stringValue = tree.convertValueToText(value,
                                                         selected,
                                                         expanded,
                                                         leaf,
                                                         row,
                                                         hasFocus);

            // Clearing the preferred size makes the label measure the new text and not the fixed
            // size left by the previous cell.
            fLabel.setPreferredSize(null);
            fLabel.setText(stringValue);
            fLabel.setFont(tree.getFont());
            fLabel.setSelected(selected);
            if(selected)
            {
                // The selection colors come from the renderer's settings, which setActiveColors
                // and setDeactivatedColors change.
                fLabel.setBackground(getBackgroundSelectionColor());
                fLabel.setForeground(getTextSelectionColor());
            }
            else
            {
                fLabel.setBackground(fWindow.fBackgroundColor);
                fLabel.setForeground(getTextNonSelectionColor());
            }
            Dimension dim = fLabel.getPreferredSize();
            // With text 100 pixels wide, the preferred width becomes 102.
            dim.width += 2;   // Add extra width to handle right and left border edges...
            fLabel.setPreferredSize(dim);
            return fLabel;
        }
    }

    //----------------------------------------------------------
    // FindClientInterface methods
    //----------------------------------------------------------

    public void addFindParentListener(FindParentListener aListener)
    {
        // Once the find dialog attaches, selections are drawn in active colors even if the tree
        // itself lacks focus.
        fFindListener = aListener;
        setActiveColors();
    }

    /**
     * Brings the window forward through the desktop's showCommandHistory.
     */
    public void bringForward()
    {
        MLDesktop.getInstance().showCommandHistory();
    }

    /**
     * Support the Find Backwards request
     */
    public void findBack(FindEvent event)
    {
        fFindString = event.getFindString();

        //
        // Create boolean flags representing the current find-options.
        //
        fFindOptions = event.getOptions();
        if(fFindString.length() > 0)
        {
            if(fTree.getRowCount() > 0)
            {
                fInFindSelection = true; // Set this boolean to avoid over-selecting dates
                // Option bits as read here: 1 is match case, 4 is whole word and 2 is wrap around.
                boolean matchCase = (fFindOptions & 1) != 0;
                boolean wholeWord = (fFindOptions & 4) != 0;
                boolean wrapAround = (fFindOptions & 2) != 0;

                //
                // First look for the find-index
                //
                int cIndex = 0;
                // cIndex stays 0. It serves both as row 0 in the comparisons below and as the
                // start position of the substring test.
                int lastRow;

                int[] lastSelected = fTree.getSelectionRows();
                // With no selection the search starts at the last row.
                if(lastSelected == null || lastSelected.length == 0)
                {
                    lastRow = fTree.getRowCount() - 1;
                }
                else
                {
                    lastRow = lastSelected[lastSelected.length - 1];
                    String str = getStringFromRow(lastRow);
                    boolean foundLastSelected = StringUtils.indexOf(str, fFindString, cIndex,
                                                                    matchCase) != -1;

                    // If the last selected row matches and is not row 0, the search starts one row
                    // above it so the same row is not found again. A row that does not match is
                    // searched from itself. A match at row 0 wraps to the bottom or stops, with a
                    // beep.
                    if(foundLastSelected && lastRow != cIndex)
                    {
                        // If the last element selected was found, start at the previous
                        // one. If a wrap can occur, the end index will
                        // be correctly adjusted later
                        lastRow--;
                    }
                    else
                    {
                        if(foundLastSelected && lastRow == cIndex)
                        {
                            // If the string was found and we're at the first row,
                            // either wrap around or end the search, and beep
                            if(wrapAround)
                            {
                                lastRow = fTree.getRowCount() - 1;
                            }
                            else
                            {
                                lastRow = END_INDEX;
                            }

                            MJUtilities.beep();
                        }
                    }
                }

                //
                // If we've been completely thru the list and still haven't
                // found a match we're done
                //
                boolean done = false;
                boolean hasWrapped = false; // Were we at the end and now wrapping?
                int foundIndex = 0;
                int fromIndex = 0;
                int numChecked = 0;           // How many elements have we
                // looked thru (so that we don't
                // end up checking the same ones
                // twice)
                int tc = fTree.getRowCount();

                //
                // Now that we've found the starting point
                //
                while(lastRow != END_INDEX && !done)
                {
                    // Grab the next string from the cmdhist
                    String tmp = getStringFromRow(lastRow);
                    //
                    // Now see if it's found in this String
                    //
                    foundIndex = StringUtils.indexOf(tmp, fFindString, fromIndex, matchCase);
                    // fromIndex stays 0, so the whole string of each row is searched.
                    done = foundIndex != -1;
                    if(done && wholeWord)
                    {
                        //
                        // If the looking for a whole word-look to see if
                        // this string contains a whole word. If not, this
                        // one is rejected.
                        //
                        done = StringUtils.isWholeWord(tmp, fFindString);
                    }

                    if(done)
                    {
                        // The whole selection is replaced by the matched row.
                        fTree.removeSelectionRows(fTree.getSelectionRows());
                        fTree.setSelectionRow(lastRow);
                        // Beep when the match was found after wrapping
                        if(hasWrapped)
                        {
                            MJUtilities.beep();
                        }
                    }

                    // tc is fixed at the start, so with 5 rows at most 5 rows are checked before
                    // the search ends with a beep.
                    if(++numChecked == tc)
                    {
                        //
                        // If we've checked as many elements as there are
                        // in the view - enough is enough
                        //
                        done = true;
                        MJUtilities.beep();
                    }

                    // Example: 5 rows, no wrap, and the last selected row 3 matches. The search
                    // checks rows 2, 1 and 0, then lastRow becomes -1, which equals END_INDEX, so
                    // the loop ends with a beep.
                    if(--lastRow < 0)
                    {
                        if(wrapAround)
                        {
                            lastRow = fTree.getRowCount() - 1;
                            hasWrapped = true;
                        }
                        else
                        {
                            //
                            // If no string found-the exit condition is in
                            // force, and wrapping isn't requested-beep
                            //
                            if(!done)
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
        }
        else
        {
            MJUtilities.beep();
        }
        // Any finished search, successful or not, clears the first-find flag.
        fFirstFind = false;
    }

    /*
     *  Support the Find Forward request
     */
    public void findForward(FindEvent event)
    {
        fFindString = event.getFindString();
        //
        // Create boolean flags representing the current find-options.
        //
        fFindOptions = event.getOptions();

        if(fFindString.length() > 0)
        {
            if(fTree.getRowCount() > 0)
            {
                boolean matchCase = (fFindOptions & 1) != 0;
                boolean wholeWord = (fFindOptions & 4) != 0;
                boolean wrapAround = (fFindOptions & 2) != 0;
                boolean isFirstFind = fFirstFind;

                fInFindSelection = true; // Set this boolean to avoid over-selecting dates

                //
                // First look for the find-index
                //
                int cIndex = -1;
                int lastRow = fTree.getRowCount() - 1;

                // On the first search after the dialog opens, a selected last row makes the search
                // start at row 0. Otherwise the search starts from the selection, as on later
                // searches.
                if(isFirstFind)
                {
                    // If the last row is selected, start at the top
                    boolean selected = fTree.isRowSelected(lastRow);
                    if(selected)
                    {
                        cIndex = 0;
                    }
                    else
                    {
                        isFirstFind = false;
                    }
                }

                if(!isFirstFind)
                {
                    int[] lastSelected = fTree.getSelectionRows();
                    // With no selection the search starts at row 0.
                    if(lastSelected == null || lastSelected.length <= 0)
                    {
                        cIndex = 0;
                    }
                    else
                    {
                        // Get most current selected row
                        cIndex = lastSelected[lastSelected.length - 1];
                        String str = getStringFromRow(cIndex);
                        boolean foundLastSelected = StringUtils.indexOf(str,
                                                                        fFindString,
                                                                        0,
                                                                        matchCase)
                                                    != -1;

                        // A matching last-selected row moves the start one row down. A match on
                        // the last row wraps to 0 or stops, with a beep.
                        if(foundLastSelected && cIndex != lastRow)
                        {
                            //
                            // If the last element selected was found, start at the next
                            // one. If a wrap can occur, the end index will be correctly
                            // adjusted later
                            cIndex++;
                        }
                        else
                        {
                            if(foundLastSelected && cIndex == lastRow)
                            {
                                // If the string was found and we're at the last row,
                                // either wrap around or end the search, and beep
                                if(wrapAround)
                                {
                                    cIndex = 0;
                                }
                                else
                                {
                                    cIndex = END_INDEX;
                                }

                                MJUtilities.beep();
                            }
                        }
                    }
                }

                //
                // Looked thru the whole list and didn't find a
                // match? We're done
                //
                boolean done = false;
                boolean hasWrapped = false; // Were we at the end and now
                // wrapping?
                int foundIndex = 0;
                int fromIndex = 0;
                int numChecked = 0;             // How many elements have we
                // looked thru (so that we don't
                // end up checking the same ones twice)
                int tc = fTree.getRowCount();

                //
                // Now that we've found the starting point
                //
                while(cIndex != END_INDEX && !done && cIndex < fTree.getRowCount())
                {
                    //
                    // Grab the next string from the cmdhist
                    //
                    String tmp = getStringFromRow(cIndex);
                    //
                    // Now see if it's found in this String
                    //
                    foundIndex = StringUtils.indexOf(tmp, fFindString, fromIndex, matchCase);
                    // fromIndex stays 0, so each row's whole string is searched.
                    done = foundIndex != -1;

                    if(done && wholeWord)
                    {
                        //
                        // If the looking for a whole word-look to see if
                        // this string contains a whole word. If not, this
                        // one is rejected.
                        //
                        done = StringUtils.isWholeWord(tmp, fFindString);
                    }

                    if(done)
                    {
                        fTree.removeSelectionRows(fTree.getSelectionRows());
                        // The whole selection is replaced by the matched row.
                        fTree.setSelectionRow(cIndex);
                        // Beep when the match was found after wrapping
                        if(hasWrapped)
                        {
                            MJUtilities.beep();
                        }
                    }

                    // Limits the search to one check per row counted at the start, so a wrapped
                    // search never checks a row twice.
                    if(++numChecked == tc)
                    {
                        //
                        // If we've checked as many elements as there are in the view -
                        // enough is enough
                        done = true;

                        MJUtilities.beep();
                    }

                    // Example: 6 rows, no wrap, and selected row 2 matches. The search checks rows
                    // 3, 4 and 5, then cIndex becomes 6 and the loop condition ends it.
                    if(++cIndex >= fTree.getRowCount())
                    {
                        if(wrapAround)
                        {
                            cIndex = 0;
                            hasWrapped = true;
                        }
                        else
                        {
                            //
                            // If no string found-the exit condition is in force, and
                            // wrapping isn't requested-beep
                            //
                            if(!done)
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
        }
        else
        {
            MJUtilities.beep();
        }

        fFirstFind = false;
    }

    /**
     * Walks up the parent chain and returns the nearest Frame, or null when the window is not
     * inside a frame.
     */
    public Frame getParentFrame()
    {
        Component parent = this;
        while(parent != null)
        {
            parent = parent.getParent();
            if(parent instanceof Frame)
            {
                return (Frame) parent;
            }
        }

        return null;
    }

    /**
     * Drops the find listener. Selection colors switch to the deactivated set only while the find
     * dialog reports that it is reparenting.
     */
    public void removeFindParentListener(FindParentListener aListener)
    {
        fFindListener = null;
        if(FindDialog.isReparenting())
        {
            setDeactivatedColors();
        }
    }

    /**
     * Read by the focus listener to see whether focus went to the attached find dialog.
     */
    FindParentListener getFindParentListener()
    {
        return fFindListener;
    }

    FindDialog getFindDialog()
    {
        return fFindDialog;
    }

    /**
     * Replace requests from the find dialog change nothing here.
     */
    public void replace(FindEvent event)
    {
        /*
         * Ignore, since we're not editable.
         */
    }

    public void replaceAll(FindEvent event)
    {
        /*
         * Ignore, since we're not editable.
         */
    }

    /**
     * Switches selection colors as the tree gains or loses focus, so a selection looks inactive
     * once focus is elsewhere.
     */
    private class MyAppearanceFocusListener implements AppearanceFocusListener
    {
        public void appearanceFocusGained(AppearanceFocusEvent ev)
        {
            setActiveColors();
        }

        public void appearanceFocusLost(AppearanceFocusEvent ev)
        {
            FindParentListener l = getFindParentListener();
            FocusEvent fe = ev.getFocusEvent();
            Component other = fe.getOppositeComponent();
            FindDialog findDialog = getFindDialog();
            if(l != null && findDialog != null)
            {
                // Focus counts as moving into the dialog when the other component is the dialog
                // itself or has the dialog as its nearest ancestor of the dialog's class.
                if(other == findDialog
                   || (SwingUtilities.getAncestorOfClass(
                        findDialog.getClass(), other) != null
                       && SwingUtilities.getAncestorOfClass(
                            findDialog.getClass(), other).equals(findDialog)))
                {
                    // Focus moved to the find dialog, so we keep our active
                    // colors
                    return;
                }
            }
            setDeactivatedColors();
        }
    }

    /**
     * Uses the secondary selection colors so selected rows look inactive, and repaints.
     */
    private void setDeactivatedColors()
    {
        fHistoryRenderer.setBackgroundSelectionColor(MJUtilities.getSecondarySelectionBackground(
                this));
        fHistoryRenderer.setTextSelectionColor(MJUtilities.getSecondarySelectionForeground(
                this));
        repaint();
    }

    private void setActiveColors()
    {
        // Uses the system highlight colors for a focused selection, and repaints.
        fHistoryRenderer.setBackgroundSelectionColor(SystemColor.textHighlight);
        fHistoryRenderer.setTextSelectionColor(SystemColor.textHighlightText);
        repaint();
    }

    /**
     * Returns the row's node text, whether the row is a date heading or a command.
     */
    private String getStringFromRow(int row)
    {
        DefaultMutableTreeNode dateNode
                = (DefaultMutableTreeNode) fTree.getPathForRow(row).getLastPathComponent();
        return (String) dateNode.getUserObject();
    }

    /**
     * Opens the find dialog for this window. Ctrl+F is its accelerator.
     */
    private static class FindDialogAction extends MJAbstractAction
    {
        private final CmdHistoryWindow fWindow;

        public FindDialogAction(CmdHistoryWindow window)
        {
            super(MJUtilities.intlString("action.Find"));
            fWindow = window;
            setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F,
                                                  InputEvent.CTRL_MASK));
        }

        public void actionPerformed(ActionEvent ev)
        {
            // The dialog opens with the last search text and options. Storing it lets the focus
            // listener recognize focus moving into it.
            fWindow.fFindDialog = FindDialog.invoke(fWindow,
                                                    fWindow.fFindString,
                                                    fWindow.fFindOptions);
            // Marks the next search as the first one, so findForward can restart at the top.
            fWindow.fFirstFind = true;
        }
    }

    /**
     * Connects the window to the find dialog as the desktop activates, docks, undocks and closes
     * it.
     */
    private static class ClientListener extends DTClientAdapter
    {
        private final CmdHistoryWindow fWindow;

        private ClientListener(CmdHistoryWindow window)
        {
            super();
            fWindow = window;
        }

        public void clientActivated(DTClientEvent ev)
        {
            // Registers on every activation that finds no attached find listener.
            if(fWindow.fFindListener == null)
            {
                FindDialog.registerComponent(fWindow,
                                             new String[]{"Command History"},
                                             2,
                                             "Command History");
            }
        }

        public void clientDocked(DTClientEvent ev)
        {
            FindParentListener listener = fWindow.fFindListener;
            if(listener != null)
            {
                listener.docked(fWindow);
            }
        }

        public void clientUndocked(DTClientEvent ev)
        {
            FindParentListener listener = fWindow.fFindListener;
            if(listener != null)
            {
                listener.undocked(fWindow);
            }
        }

        public void clientClosed(DTClientEvent ev)
        {
            FindParentListener listener = fWindow.fFindListener;
            if(listener != null)
            {
                listener.closing(fWindow);
            }
            // Closing also unregisters the window from the find dialog, after the listener has
            // been told.
            FindDialog.unregister(fWindow);
        }
    }

    /**
     * Keeps the last row in view whenever the panel is resized.
     */
    private static class ResizeListener extends ComponentAdapter
    {
        private final CmdHistoryWindow fWindow;

        private ResizeListener(CmdHistoryWindow window)
        {
            super();
            fWindow = window;
        }

        public void componentResized(ComponentEvent ev)
        {
            // The tree is null until the populate thread has built it.
            if(fWindow.fTree != null)
            {
                fWindow.fTree.scrollRowToVisible(fWindow.fTree.getRowCount() - 1);
            }
        }
    }
}
