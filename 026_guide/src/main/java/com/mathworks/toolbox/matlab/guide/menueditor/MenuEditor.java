package com.mathworks.toolbox.matlab.guide.menueditor;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.Sizes;
import com.mathworks.jmi.AWTUtilities;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTabbedPane;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.mwswing.MJTree;
import com.mathworks.mwswing.WindowUtils;
import com.mathworks.services.ObjectOwner;
import com.mathworks.services.ObjectRegistry;
import com.mathworks.services.ObjectRegistryEvent;
import com.mathworks.services.ObjectRegistryListener;
import com.mathworks.toolbox.matlab.guide.LayoutEditor;
import com.mathworks.toolbox.matlab.guide.icons.GuideIcon;
import com.mathworks.toolbox.matlab.guide.icons.MenuEditorIcon;
import com.mathworks.toolbox.matlab.guide.utils.BottomBorder;
import com.mathworks.util.QueueEvent;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.plaf.basic.BasicSplitPaneUI;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

//////////////////////////////////////////////////
//              Menu Editor Dialog              //
//////////////////////////////////////////////////
/**
 * Menu Editor is used to view and manage the 
 * hierarchy of menu items and context menu items. 
 * 
 * The MenuEditor provides a simple tree-like 
 * representation of the menu and context menu 
 * hierarchy and provides the ability to 
 * add, delete and move context
 * and menu items. 
 * 
 * The MenuEditor forms the basis for *.fig menu
 * editing user features 
 */
public class MenuEditor extends MJPanel
{
    /**
     * Update flags for updateControls. Combine them with bitwise OR; each one selects a separate
     * part of doUpdate. ALL sets the low eight bits, so it covers every flag defined here.
     */
    protected final static int TREES = 1;
    protected final static int PANELS = 2;
    protected final static int COMMANDS = 4;
    protected final static int SELECTION = 8;
    protected final static int REGISTRY = 16;
    protected final static int ALL = 255;

    private final static String CARD_PREFIX = "panel";
    
    /**
     * MENU and CMNU are indexes into fTrees, fTreePanels and fHasItems. They are also tab indexes,
     * because addTabPane is called for MENU first and CMNU second. Code that passes
     * fTabPanel.getSelectedIndex() as a tree index depends on that order.
     */
    private final static int MENU     = 0;
    private final static int CMNU     = 1;
    
    private final static int NUM_TREES = 2;

    // Root handle
    private double fFigHandle;
    private Object fFigBean;

    private MJFrame  fFrame;
    private MJTree[] fTrees;
    private MenuTreePanel[] fTreePanels;
    // Whether or not each tree (menus or context menus) has items
    private boolean[] fHasItems;
    private MJPanel fCardPanel;
    private MenuPropertyPanel[] fPanels;

    private MJTabbedPane fTabPanel;
    // Top-level split pane
    private JSplitPane fSplitPane;
    
    protected static enum MenuMovement {
            MOVE_UP, MOVE_DOWN, MOVE_BACKWARD, MOVE_FORWARD
    };   
    
    // Nodes that have been expanded in the tree
    private List<MenuNode> expandedMenuObjects = new LinkedList<MenuNode>();
    private List<MenuNode> expandedContextObjects = new LinkedList<MenuNode>();
    private ObjectRegistry fRegistry;
	private RegistryHandler fRegistryListener;
	private MJButton fOk;
 
	private LayoutEditor fLayout;
	private MenuEditorActionManager fActionManager;
	private MJButton fHelp;

	// Event handler used for listening to the OK and Help buttons being pressed
	private EventHandler fHandler; 
	// Used for the default names (e.g. "untitled1") when a menu gets created
    private int fUntitledCount;

    /**
     * Creates a new <code>MenuEditor</code> dialog for the given figure
     * and starts loading its menus and context menus.
     * 
     * @param layout    the layout editor owning the figure
     * @param handle    the figure handle
     */
    public MenuEditor(LayoutEditor layout, double handle) 
    {
    	fLayout = layout;
        fFigHandle = handle;
        // Start untitled count from 0 by default
        fUntitledCount = 0;
        
        // Create the action manager
        fActionManager = new MenuEditorActionManager(this);
        
        // Create event handler            
        fHandler = new EventHandler();
        
        fTabPanel = new MJTabbedPane(JTabbedPane.BOTTOM);
        fTabPanel.setName("tabPanel");

        // Create the trees
        fHasItems = new boolean[NUM_TREES];
        fTrees = new MJTree[NUM_TREES];
        fTrees[MENU] = buildNewTree();
        fTrees[MENU].setName("menuTree");
        fTrees[CMNU] = buildNewTree();        
        fTrees[CMNU].setName("contextMenuTree");
        
        // Handle tree expansions
        attachTreeListeners(MENU, fTrees[MENU]);
        attachTreeListeners(CMNU, fTrees[CMNU]);

        fTreePanels = new MenuTreePanel[NUM_TREES];
        addTabPane(MENU, fTrees[MENU]);
        addTabPane(CMNU, fTrees[CMNU]);
        
        fTabPanel.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                updateControls(PANELS | COMMANDS);
            }
        });

        fCardPanel = new MJPanel();
        CardLayout layout1 = new CardLayout();
        fCardPanel.setLayout(layout1);
        // One card per node type, named "panel0" to "panel2". updateNewPropertyPanels uses the
        // selected node's type as the index, and uses 0 when nothing is selected.
        fPanels = new MenuPropertyPanel[3];
        
        for (int i = 0; i< fPanels.length; i++) {
            fPanels[i] = new MenuPropertyPanel(this, i);
            fCardPanel.add(CARD_PREFIX + i, fPanels[i]);
        }

        fSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, fTabPanel, fCardPanel);

        // The proportional setter has no effect before the split pane has a size. completeInvoke
        // sets it again after the frame is laid out.
        fSplitPane.setDividerLocation(0.5);
        fSplitPane.setResizeWeight(0.5);

        fSplitPane.setDividerSize(Sizes.dialogUnitXAsPixel(4, fSplitPane));    
        ((BasicSplitPaneUI)fSplitPane.getUI()).getDivider().setBorder(Borders.EMPTY_BORDER);
        fSplitPane.setBorder(Borders.createEmptyBorder("0dlu, 0dlu, 4dlu, 0dlu"));

        MJPanel panel1 = new MJPanel(new BorderLayout());
        panel1.add(fSplitPane, BorderLayout.CENTER);
        panel1.add(buildButtonBar(), BorderLayout.SOUTH);
        panel1.setBorder(Borders.DIALOG_BORDER);

        setLayout(new BorderLayout());

        add(buildToolbar(), BorderLayout.NORTH);
        add(panel1, BorderLayout.CENTER);
        setPreferredSize(new Dimension(540, 420));

        String title = MenuEditorUtils.getResource("frame.title");
        this.setName(title);

        fFrame = new MJFrame(title);
        fFrame.add(this, BorderLayout.CENTER);
        fFrame.setIconImage(GuideIcon.MENU_EDITOR.getIcon().getImage());
        fFrame.pack();
        
        fRegistry = ObjectRegistry.getLayoutRegistry();

		fRegistryListener = new RegistryHandler();		


        // Register this object with the object registry if it is not null
		if (fRegistry != null) {
			fRegistry.addObjectRegistryListener(fRegistryListener);
			fRegistry.addItemListener(fRegistryListener);
		}

        // Comes last so that every field the looper can reach through this editor is already
        // assigned.
        MenuEditorLooper.invoke(this);
    }

    /**
	 * Private convenience method to build the button bar for the
	 * dialog box.
	 * 
	 * @return the button bar component
	 */
    private JPanel buildButtonBar() {
        // Create the buttons        
        String resource = MenuEditorUtils.getResource("button.ok");
        fOk = new MJButton(resource);
        fOk.setName(resource);
        // And add listener (uses Event Handler inner class defined below)
        fOk.addActionListener(fHandler);

        //help
        resource = MenuEditorUtils.getResource("button.help");
        fHelp = new MJButton(resource);
        fHelp.setName(resource);
        // And add listener (uses Event Handler inner class defined below)
        fHelp.addActionListener(fHandler);
        return ButtonBarFactory.buildOKHelpBar(fOk,
                fHelp);
    }
   

    /**
	 * Convenience method to build tree.
	 * 
	 * @return new MJTree
	 */
    private MJTree buildNewTree()
    {
        MJTree result = new MJTree();

        // setup tree
        result.setRootVisible(false);                   // hide the root
        result.setShowsRootHandles(true);               // always show handles

        // Selecting a path never expands it by itself; expansion is driven only by the recorded
        // expansion lists and explicit expandPath calls.
        result.setExpandsSelectedPaths(false);          // Shouldn't expand selected paths 
                                                        // automatically

        final MenuEditorTreeCellRenderer cellRenderer = new MenuEditorTreeCellRenderer();
        result.setCellRenderer(cellRenderer);           // show icons and labels

        // set cell editor using the custom renderer
        DefaultTreeCellEditor de =
            new DefaultTreeCellEditor(result, cellRenderer);

        result.setCellEditor(de);
        // The cell editor is installed, but it is never activated while the tree stays
        // non-editable.
        result.setEditable(false);              // user cannot edit the name in place
        result.getSelectionModel().setSelectionMode (
             TreeSelectionModel.SINGLE_TREE_SELECTION);


        // The root carries no MenuNode. dispatchAction relies on this null user object to map a
        // move to the root onto the figure bean.
        MenuTreeNode root = new MenuTreeNode(MenuNodeType.ROOT, null);
        // With asksAllowsChildren set to true, leaf status comes from getAllowsChildren rather
        // than from the child count, so an empty menu can still show as a folder.
        DefaultTreeModel model = new DefaultTreeModel(root, true);
        result.setModel(model);
        
        result.getSelectionModel().addTreeSelectionListener(
            new TreeSelectionListener() {
                public void valueChanged(TreeSelectionEvent e) {
                    MenuNode item = getSelectedMenuItem();
                    if (item != null) {
                    	Object udd[] = new Object[1];
                    	udd[0] = item.getUDDNode();
                    	// Mirrors the tree selection into the layout registry. The registry's
                    	// itemStateChanged then sees its own selection echoed back.
                    	fRegistry.setSelected(udd,true);
                    }
                    updateControls(PANELS | COMMANDS);
                }
        });
        return result;
    }
    
    /*
     *   Create a tree and button panel and adds it to the tabbed panel
     */
    private void addTabPane(int whichTree, MJTree tree)
    {
        String name;
        // Labels, icon and action are chosen by tree, so whichTree must be MENU or CMNU.
        name = (whichTree==MENU ?
                    MenuEditorUtils.getResource("tab.MenuBar") : 
                    MenuEditorUtils.getResource("tab.ContextMenus"));

        String buttonName;
        buttonName = (whichTree==MENU ?
                        MenuEditorUtils.getResource("tab.ClickMenu") :
                        MenuEditorUtils.getResource("tab.ClickContext"));
        ImageIcon icon;
        icon = (whichTree==MENU ?
                    MenuEditorIcon.NEW_MENU.getIcon() :
                    MenuEditorIcon.NEW_CONTEXTMENU.getIcon());


        MenuEditorAction action;
        action = (whichTree==MENU ? 
                        fActionManager.getAction(MenuEditorCommand.NEW_MENU) :
                        fActionManager.getAction(MenuEditorCommand.NEW_CONTEXTMENU) );


        MJButton formatButton = new MJButton(action);
        formatButton.setText(buttonName);
        formatButton.setIcon(icon);
        formatButton.setIconTextGap( Math.round( formatButton.getIconTextGap() * 1.5f ) );
        formatButton.setBorder(Borders.createEmptyBorder("4dlu, 4dlu, 4dlu, 4dlu"));
        formatButton.setFocusable(false);
        formatButton.setFocusTraversable(false);
        formatButton.setHorizontalAlignment(SwingConstants.LEADING);
        formatButton.setContentAreaFilled(false);

        MenuTreePanel containerPanel = new MenuTreePanel(tree, formatButton);
        // The tree starts hidden behind the "click to add" button. populate and completeNew show
        // it once the tree has items.
        containerPanel.setTreeVisible(false);

        fTreePanels[whichTree] = containerPanel;

        fTabPanel.add(name,containerPanel);
    }



    private void doNewMenu() {
        // The figure handle is the parent; the new top-level menu is added to the MENU tree root.
        MenuEditorLooper.doNew(this, MenuNode.UIMENU,
            fFigHandle, untitled(), true, MENU);
    }

    
    private void doNewMenuItem() {
        MenuTreeNode node = getSelectedTreeNode();

        if (node != null) {
            MenuNode item = (MenuNode) node.getUserObject();
            if (item != null) {
                // The selected tab's index doubles as the tree index, so the new item goes under
                // the selected node of the visible tree.
                MenuEditorLooper.doNew(this, MenuNode.UIMENU,
                        item.getHandle(), untitled(), false, 
                        fTabPanel.getSelectedIndex());
            }
        }
    }    

    private void doNewContextMenu() {
        MenuEditorLooper.doNew(this, MenuNode.UICONTEXTMENU,
            fFigHandle, untitled(), true, CMNU);
    }

    /**
     * Removes the selected node from the menu tree representation and
     * then passes a delete instruction to the MenuEditorLooper, which
     * deletes the actual menu item.
     */

    private void doDelete() {
        MenuTreeNode selNode = getSelectedTreeNode();

        if (selNode != null) {
            MenuNode nodeObject = (MenuNode) selNode.getUserObject();
            if (nodeObject != null) {
                MJTree tree;
                boolean lastTreeNode = false;
                int whichTree = fTabPanel.getSelectedIndex();
                tree = fTrees[whichTree];
                // If it is the only top-level node then this is
                // the last node to delete
                lastTreeNode = (selNode.getParent() == tree.getModel().getRoot()
                                && selNode.getSiblingCount() == 1);
                // lastTreeNode was read before removal. Reading it afterwards would no longer
                // find the node under its parent.
                DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
                model.removeNodeFromParent(selNode);

                if (lastTreeNode) {
                    fHasItems[whichTree] = false;
                    fTreePanels[whichTree].setTreeVisible(false);
                }


                // Pass delete instruction to MenuEditorLooper
                MenuEditorLooper.doDelete(nodeObject);
                
				// The tree node is removed before the looper deletes the menu item, so the tree
				// never shows an item that no longer exists.
				fLayout.contentChanged(null);
                updateControls(PANELS | COMMANDS);
                
                // After a delete, the registry selection falls back to the figure itself, because
                // the deleted object can no longer be selected.
                Object udd[] = new Object[1];
                udd[0] = fFigBean;
                fRegistry.setSelected(udd,true);
            }
        }
    }

    // Determines whether this is currently a legal horizontal move
    private boolean canMoveHorizontal(MenuMovement movid) {
        MenuTreeNode selNode = getSelectedTreeNode();
        if (selNode == null) return false;
        MenuTreeNode parentNode = (MenuTreeNode) selNode.getParent();
        // Check to see if a contextmenu is trying to move off of the
        // root node in the tree
        // If so cannot do that
        int whichTree = fTabPanel.getSelectedIndex();
        
        // Top-level context menus stay at the root; they can be moved neither in nor out.
        if (whichTree==CMNU && parentNode.isRoot()) return false;
        
        // Backward movement is allowed only if the parent isn't the root
        // and, in the context menu tree, the parent is not a context menu
        if (movid==MenuMovement.MOVE_BACKWARD) {
            if  (whichTree==CMNU &&
                 parentNode.getType() == MenuNodeType.CONTEXTMENU) return false;
            // Because the root is hidden, a selected node always has a parent. Only moving into
            // the root level is ruled out here.
            return ( !parentNode.isRoot());
        }
        // Forward movement is allowed only if the selected node
        // has more than one sibling and a previous sibling
        else {
            // getSiblingCount includes the node itself, so a value above 1 means at least one
            // other sibling. The previous sibling is the node that becomes the new parent.
            if ((selNode.getSiblingCount()) > 1 &&
                 selNode.getPreviousSibling()!=null ) 
                return true;
            else return false;
         }
    }

    // Determines whether this is currently a legal up/down move
    private boolean canMoveVertical(MenuMovement movid) {
        MenuTreeNode metn = getSelectedTreeNode();
        if (metn == null) return false;
        // Movement UP is allowed if there is a previous sibling OR if the 
        // parent node is not the root and has a previous sibling
        MenuTreeNode parentNode;
        // Up and down moves may cross parent boundaries. Only a node at the edge of its parent,
        // whose parent also has no neighbour in that direction, is stuck.
        if (movid==MenuMovement.MOVE_UP) {
            if (metn.getPreviousSibling() !=null ) return true;
            else {
                parentNode = (MenuTreeNode) metn.getParent();
                return  ((!parentNode.isRoot()) && parentNode.getPreviousSibling()!= null);
            }
        }
        // Movement DOWN is allowed if metn has a next sibling OR if 
        // the parent node is not the root and has a next sibling
        else {
            if (metn.getNextSibling() !=null ) return true;
            else {
                parentNode = (MenuTreeNode) metn.getParent();
                return  ((!parentNode.isRoot()) && parentNode.getNextSibling()!= null);
            }
        }

    }

    private void doMoveForward() {
        MenuTreeNode selNode = getSelectedTreeNode();

        if (selNode != null) {
            MenuNode nodeObject = (MenuNode) selNode.getUserObject();
            if (nodeObject != null) {
                MenuEditorLooper.doMoveForward(this,
                        fFigHandle, nodeObject.getHandle(), selNode, 
                        fTabPanel.getSelectedIndex());
            }
        }
    }
    private void doMoveBackward() {
        MenuTreeNode selNode = getSelectedTreeNode();

        if (selNode != null) {
            MenuNode nodeObject = (MenuNode) selNode.getUserObject();
            if (nodeObject != null) {
                MenuEditorLooper.doMoveBackward(this,
                        fFigHandle, nodeObject.getHandle(), selNode,
                        fTabPanel.getSelectedIndex());
            }
        }
    }
    private void doMoveUp() {
        MenuTreeNode selNode = getSelectedTreeNode();

        if (selNode != null) {
            MenuNode nodeObject = (MenuNode) selNode.getUserObject();
            if (nodeObject != null) {
                MenuEditorLooper.doMoveUp(this,
                        fFigHandle, nodeObject.getHandle(), selNode,
                        fTabPanel.getSelectedIndex());
            }
        }
    }
    private void doMoveDown() {
        MenuTreeNode selNode = getSelectedTreeNode();

        if (selNode != null) {
            MenuNode nodeObject = (MenuNode) selNode.getUserObject();
            if (nodeObject != null) {
                MenuEditorLooper.doMoveDown(this,
                        fFigHandle, nodeObject.getHandle(), selNode, 
                        fTabPanel.getSelectedIndex());
            }
        }
    }    
    /**
     * Routes a toolbar or button command to its handler. Commands with no case are ignored.
     */
    public void doCommand(MenuEditorCommand cmd) {

        switch (cmd)
        {
           case NEW_MENU:
                doNewMenu();
                break;
           case NEW_MENUITEM:
               doNewMenuItem();
                break;
           case NEW_CONTEXTMENU:
                doNewContextMenu();
                break;
            case MOVE_FORWARD:
                doMoveForward();
                break;
            case MOVE_BACKWARD:
                doMoveBackward();
                break;
            case MOVE_UP:
                doMoveUp();
                break;
            case MOVE_DOWN:
                doMoveDown();
                break;
            case DELETE:
                doDelete();
                break;
           default:
          // do nothing
        }
    }

    /**
     * Decides which actions are enabled. NEW_MENU and NEW_CONTEXTMENU each work only on their own
     * tab. Commands with no case are always enabled.
     */
    public boolean isCommandEnabled(MenuEditorCommand cmd) {

        switch (cmd) {
            case NEW_MENU :
                return fTabPanel.getSelectedIndex() == MENU;
            case NEW_MENUITEM :
                return getSelectedTreeNode() != null ? true : false;
            case NEW_CONTEXTMENU :
                return fTabPanel.getSelectedIndex() == CMNU;
            case MOVE_FORWARD :
                return canMoveHorizontal(MenuMovement.MOVE_FORWARD);
            case MOVE_BACKWARD :
                return canMoveHorizontal(MenuMovement.MOVE_BACKWARD);
            case MOVE_UP :
                return canMoveVertical(MenuMovement.MOVE_UP);
            case MOVE_DOWN :
                return canMoveVertical(MenuMovement.MOVE_DOWN);
            case DELETE :
                return getSelectedTreeNode() != null ? true : false;
            default :
                return true;
        }
    }

    /**
     * Gets the selected MenuTreeNode in the tree of the current tab.
     * 
     * @return the MenuTreeNode instance or null
     */
    private MenuTreeNode getSelectedTreeNode()
    {
        return getSelectedTreeNode(fTabPanel.getSelectedIndex());
    }
    
    /**
     * Gets the selected MenuTreeNode in the given tree.
     * 
     * @return the MenuTreeNode instance or null
     */
    private MenuTreeNode getSelectedTreeNode(int whichTree)
    {
        MenuTreeNode result = null;
        TreePath path = fTrees[whichTree].getSelectionPath();

        if (path != null && path.getLastPathComponent() instanceof MenuTreeNode ) {
            result = (MenuTreeNode) path.getLastPathComponent();
        }
        return result;
    }
    
    /**
     * Listeners are removed before the frame is disposed, so a closed editor no longer receives
     * registry events. Both OK and the window close box end up here.
     */
    public void closeWindow()
    {
        if (fRegistry != null) {
            fRegistry.removeItemListener(fRegistryListener);
            fRegistry.removeObjectRegistryListener(fRegistryListener);
        }
        
        fFrame.setVisible(false);
        fFrame.dispose();
    }

    /**
     * @return the figure handle used by this menu editor.
     */
    protected double getFigHandle() {
    	return fFigHandle;
    }

    /**
     * @return the <code>ObjectOwner</code> of this component.
     */
    ObjectOwner getLayoutOwner() {
        return fLayout;
    }    
 
    /**
     * Called from MenuEditor Looper to complete a new instruction.
     * Creates a new UI Menu item based on the target user object
     * and adds it to the appropriate node
     *
     * @param isRootNewObject whether the item is added to the tree root
     *                  instead of the selected node
     * @param item     target MenuItem usr object
     * @param whichTree which tree to modify (MENU or CMNU defined above in MenuEditor)
     */
    protected void completeNew(boolean isRootNewObject, MenuNode item, final int whichTree)
    {
        if (item != null) {
            if (! fHasItems[whichTree]) {
                // fHasItems is still false for the first item in a tree. The tree panel is swapped
                // in later on the event thread because this method may be called from another
                // thread.
                EventQueue.invokeLater( new Runnable() {
                    public void run() {
                        fTreePanels[whichTree].setTreeVisible(true);
                    }
                });
            }
            fHasItems[whichTree] = true;

            MenuTreeNode parentNode = null;
            // Root additions use the model root. Other additions go under whatever is selected in
            // that tree when this runs.
            if (isRootNewObject) {
                parentNode 
                    = (MenuTreeNode) fTrees[whichTree].getModel().getRoot();

            } else {
                parentNode = getSelectedTreeNode(whichTree);
            }
            // If no node is selected, the item is not added to the tree, but the layout editor is
            // still told that its content changed.
            if (parentNode != null) {
                // Add the node to the appropriate root object as set above
                item.setTarget(fLayout);
                
                // the new child is either a menu or a context menu
                MenuNodeType newType = MenuNodeType.MENU;
                // Only direct children of the context menu root are context menus; anything deeper
                // is a menu item.
                if (parentNode.getType() == MenuNodeType.ROOT &&
                    whichTree==CMNU) 
                    
                    newType = MenuNodeType.CONTEXTMENU;
                    
                MenuTreeNode newTreeChild = new MenuTreeNode(newType, item);

                addNewChildToParent(fTrees[whichTree], parentNode, newTreeChild);
            }
            // Finally tell the Layout Editor that its contents have changed
			fLayout.contentChanged(null);
        }
    }

   /**
     *  Add the new child node to the target menu and ensure that it and 
     *  it's parent are expanded.
     * 
     * @param tree the menu tree (MENU or CMNU) 
     * @param parentNode the parent menu/context menu node
     * @param newChild the child to add item
     */
    private void addNewChildToParent(final MJTree tree,
            final MenuTreeNode parentNode, final MenuTreeNode newChild)
    {
        try {
            // invokeAndWait runs the model change on the event thread and blocks the caller until
            // it is done. A failure from either the wait or the Runnable lands in the catch below.
            AWTUtilities.invokeAndWait( new Runnable() {
                 public void run() {
                    // Appends: the new child always becomes the last child of its parent.
                    int iAddPosition = parentNode.getChildCount();
                    DefaultTreeModel model = (DefaultTreeModel)tree.getModel();
                    model.insertNodeInto(newChild, parentNode, iAddPosition);

                    // Show parent
                    TreePath path = new TreePath(parentNode.getPath());
                    if ( !tree.isExpanded(path)) {
                        tree.expandPath(path);
                    }
                    // Scroll to the node and show it
                    path = new TreePath(newChild.getPath());
                    tree.scrollPathToVisible(path);
                    if ( !tree.isExpanded(path)) {
                        tree.expandPath(path);
                    }
                }
            });
        } catch (final Throwable t) {
            // A failed add is reported as a warning dialog over the OK button's frame, using that
            // frame's title, instead of being rethrown.
            t.printStackTrace();
            String msg = MenuEditorUtils.getResource("error.cannot_add_child");
        	MJOptionPane.showMessageDialog(MJOptionPane.getFrameForComponent(fOk), 
        								   msg, 
							               MJOptionPane.getFrameForComponent(
									               fOk).getTitle(),
    										   JOptionPane.WARNING_MESSAGE);
        }
    }
    
    /**
     * Calls a private function dispatchAction to complete a move.
     * The function may be run on the event dispatcher thread or
     * posted to it dependent on the thread which call completeMove
     * 
     * @param node the menu tree node to move
     * @param whichTree which tree to modify (MENU or CMNU defined above in MenuEditor)
     * @param movid the direction to move the item
     */
    protected void completeMove(final MenuTreeNode node,
            final int whichTree, final MenuMovement movid) {
        
        // Tree changes must happen on the event dispatch thread. Off that thread the move is
        // posted as a queue event and completes later.
        if (EventQueue.isDispatchThread()) {
           dispatchAction(node, whichTree, movid);
        } else {
            QueueEvent.postQueueEvent(new QueueEvent() {
                public void dispatch() {
                   dispatchAction(node, whichTree, movid);
                }
            });
        }
    }
    
    // Perform a move action on the event dispatch thread
    private void dispatchAction(MenuTreeNode node,
                                int whichTree, MenuMovement movid) {

        if (node == null) {
            return;
        }

        MenuNode nodeObject = (MenuNode) node.getUserObject();
        if (nodeObject == null) {
            return;
        }

        MJTree tree = fTrees[whichTree];
        boolean move = false;
        switch (movid) {
            case MOVE_UP :

                move = moveMenuUp(node);
                break;
            case MOVE_DOWN :
                move = moveMenuDown(node);
                break;
            case MOVE_BACKWARD :
                move = moveMenuBackward(node);
                break;
            case MOVE_FORWARD :
                move = moveMenuForward(whichTree, node);
                break;
            default :

        }

        // Nodes were already moved in place by the move helpers. reload collapses the whole tree,
        // so the recorded expansions are replayed and the selection is set again afterwards.
        if (move) {
            ((DefaultTreeModel) tree.getModel()).reload();

            MenuTreeNode rootNode = (MenuTreeNode) tree.getModel().getRoot();
            restoreTreeExpansions(whichTree, tree, new TreePath(rootNode), null);
            tree.setSelectionPath(new TreePath(node.getPath()));

            fLayout.contentChanged(null);

            // Now perform the move in the Registry, placing the
            // child under its new parent at its new index
            MenuTreeNode node2 = (MenuTreeNode) node.getParent();
            // The registry receives the node's position after the tree move. For example, moving
            // the third child up gives index 1 under the same parent.
            int index = node2.getIndex(node);
            MenuNode newParent = (MenuNode) node2.getUserObject();
            // A null user object means the new parent is the root, so the figure bean is the
            // registry parent.
            Object udd = (newParent == null ? fFigBean : newParent.getUDDNode());
            Object childObject = nodeObject.getUDDNode();
            Object children[] = { childObject };
            fRegistry.move(children, udd, index);

        }
    }

    // Move a selected menu item up
    private boolean moveMenuUp(MenuTreeNode node) {
        boolean move = false;
        MenuTreeNode origParent = (MenuTreeNode) node.getParent();
        int origIndex = origParent.getIndex(node);
        if (origIndex < 0) {
            return false;
        }
        int destIndex = origIndex - 1;

        // insert first detaches the node from its current parent. For children [a, b, X],
        // inserting X at 1 gives [a, X, b].
        if (origIndex > 0) {
            origParent.insert(node, destIndex);
            move = true;
        } else {
            // If it is the first child then we move it to the end of the
            // previous parent's children
        	MenuTreeNode targetNode = (MenuTreeNode) origParent
                    .getPreviousSibling();
            if (targetNode != null) {
                // The first child wraps to become the last child of the parent's previous sibling.
                destIndex = targetNode.getChildCount();
                targetNode.insert(node, destIndex);
                move = true;
            }
        }
        return move;
    }
    
    // Move a selected menu item down
    private boolean moveMenuDown(MenuTreeNode node) {
        boolean move = false;
        MenuTreeNode origParent = (MenuTreeNode) node.getParent();
        int origIndex = origParent.getIndex(node);
        if (origIndex < 0) {
            return false;
        }
        // After detaching, destIndex is still one past the original slot. Children [a, X, b, c]
        // become [a, b, X, c].
        int destIndex = origIndex + 1;
        // If not last child then simply shift children around
        if (destIndex < origParent.getChildCount()) {
            origParent.insert(node, destIndex);
            move = true;
        }
        // If it is the last child then we move it to the next parent's
        // first child
        else {
        	MenuTreeNode targetNode = (MenuTreeNode) origParent.getNextSibling();
            if (targetNode != null) {
                // The last child wraps to become the first child of the parent's next sibling.
                destIndex = 0;
                targetNode.insert(node, destIndex);
                move = true;
            }
        }
        return move;
    }
    
    // Move a selected menu item backward (left)
    private boolean moveMenuBackward(MenuTreeNode node) {
        boolean move = false;
        MenuTreeNode origParent = (MenuTreeNode) node.getParent();
        // Move behind the parent 
        // The new parent will be the original grandparent (if it exists)
        // The new position will be one beyond the original parent position
        MenuTreeNode origGrandParent = (MenuTreeNode) origParent.getParent();
        if (origGrandParent == null) {
            return false;
        }
        int origIndex = origGrandParent.getIndex(origParent);
        // The node goes directly after its old parent. With grandparent children [P, Q], a child
        // of P becomes [P, node, Q].
        int destIndex = origIndex + 1;
        origGrandParent.insert(node, destIndex);
        move = true;
        return move;
    }

    // Move a selected menu item forward (right)
    private boolean moveMenuForward(int whichTree, MenuTreeNode node) {
        boolean move = false;
        MenuTreeNode origParent = (MenuTreeNode) node.getParent();
        MenuTreeNode targetParent;
        // Move the node to the end of its previous sibling's children
        MenuTreeNode brotherNode = (MenuTreeNode) node.getPreviousSibling();
        if (brotherNode != null) {
            // The node becomes the last child of its previous sibling. For example, [A, X] under a
            // parent turns into A's children followed by X.
            targetParent = brotherNode;
        }
        // If no previous sibling then use the parent's previous sibling,
        // or failing that the parent's next sibling
        else {
            // canMoveHorizontal already requires a previous sibling, so this fallback only runs
            // when a move is issued without that check.
            targetParent = (MenuTreeNode) origParent.getPreviousSibling();
            if (targetParent == null) {
                targetParent = (MenuTreeNode) origParent.getNextSibling();
            }
        }
        if (targetParent != null) {

            int destIndex = targetParent.getChildCount();
            targetParent.insert(node, destIndex);
            // Recording the new parent as expanded keeps the moved node visible after
            // dispatchAction reloads the model.
            addExpandedNode(whichTree, targetParent);
            move = true;
        }

        return move;
    }
    /** Selects a context menu or child menu item in the tree associated 
     *  with this menu editor. 
     * 
     * @param selection an array whose first element is the UDD object of
     *                  the target selection
     */
    private void selectMenuItem(Object[] selection) {
        MJTree tree;
        if (selection == null || selection.length == 0) return;

        // Find this node in the menu and context menu tree; if found
        // make sure the tree is expanded
        for (int i=0; i<fTrees.length; i++) {
            // Trees are searched in MENU, CMNU order, and the first match wins. Changing the tab
            // fires the tab change listener, which also updates panels and commands.
            tree = fTrees[i];
            MenuTreeNode root = (MenuTreeNode) tree.getModel().getRoot();
            MenuTreeNode selectedNode = findSelectedNode(root, selection[0]);
            if (selectedNode!= null) {
                // Switch to the right index
                fTabPanel.setSelectedIndex(i);
                TreePath path = new TreePath(selectedNode.getPath());
                tree.setSelectionPath(path);
                tree.expandPath(path);
                break;
            }
        }
    }

    /**
     * Recursive function to find a selected menu item in the tree associated 
     * with this menu editor. 
     * 
     * @param parent     the node whose descendants are searched
     * @param selection  the UDD object to look for
     */
    private MenuTreeNode findSelectedNode(MenuTreeNode parent, Object selection)
                {
        int i;
        MenuTreeNode foundChild = null;
        for (i = 0; i < parent.getChildCount(); i++) {
        	MenuTreeNode node = (MenuTreeNode) parent.getChildAt(i);
            MenuNode curMenuNode = (MenuNode) node.getUserObject();
            // Search for a node with the same UDD object as the selection
            Object udd = curMenuNode.getUDDNode();

            // Depth-first and pre-order: a node is compared before its descendants. Every child is
            // expected to carry a MenuNode with a non-null UDD node.
            if (udd.equals(selection)) {
                foundChild = node;
            } else {
                // Recursion will always check if the children of this
                // node contains the same selection as well
                foundChild = findSelectedNode(node, selection);
            }
            if (foundChild != null) {
                return foundChild;
            }
        }
        // Finally, Default return no found item
        return null;
    }
    
    /**
     * Returns the Menu Node for the UserObject reference
     *
     * @return user object associated with the selected tree node
     */
    private MenuNode getSelectedMenuItem() {
        MenuTreeNode treenode = getSelectedTreeNode();
        if (treenode == null) {
            return null;
        }
        return (MenuNode) treenode.getUserObject();
    }    

    /**
     * Tells the tree model that the currently selected tree node
     * has changed.
     */
    protected void fireNodeChange() {
        fireNodeChange(getSelectedTreeNode());
    }

    /**
     * Uses the model of the current tab, so node must belong to the visible tree.
     */
    protected void fireNodeChange(MenuTreeNode node) {
        int whichTree = fTabPanel.getSelectedIndex();
        DefaultTreeModel model = (DefaultTreeModel) fTrees[whichTree].getModel();
        // Announce the change to the model
        // (which will repaint the tree) 
        model.nodeChanged(node);
    }

    /**
     * Receives the figure bean, both hierarchy roots and the untitled counter. Frame listeners are
     * attached here so they exist only once the frame is about to be shown.
     */
    protected void completeInvoke(Object figBean, MenuNode menuNode, MenuNode contextNode, final int untitledCount) {
        fFigBean = figBean;
        fUntitledCount = untitledCount;
        populate(menuNode, contextNode);
        
        fFrame.addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                closeWindow();
            }
        });
        fFrame.addComponentListener(new ComponentAdapter() {
            // Enforces the preferred size as a minimum. A resize to 300x500 with a preferred size
            // of 540x420 is reset to 540x500.
            public void componentResized(ComponentEvent e) {
                Dimension prefSize = fFrame.getPreferredSize();
                Dimension newSize = fFrame.getSize();
                fFrame.setSize
                    ((newSize.width < prefSize.width) ? prefSize.width 
                                                      : newSize.width,
                     (newSize.height < prefSize.height) ? prefSize.height 
                                                        : newSize.height);
            }
        });

    	Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension alDim = fFrame.getPreferredSize();
        // Centred horizontally and placed at one third of the height. A 1920x1080 screen with a
        // 540x420 frame gives (690, 220). Negative results are clamped to 0.
        int tlX = (screenSize.width - alDim.width) / 2;
        int tlY = (screenSize.height - alDim.height) / 3;
        tlX = tlX > 0 ? tlX : 0;
        tlY = tlY > 0 ? tlY : 0;
        Point finalL = WindowUtils.ensureOnScreen(new Point(tlX, tlY), alDim, 0);
        fFrame.setBounds(finalL.x, finalL.y, alDim.width, alDim.height);
        // reset the divider location once the frame has been laid out
        EventQueue.invokeLater( new Runnable() {
            public void run() {
                fSplitPane.setDividerLocation(.5);
            }
        });

        fFrame.setVisible(true);
    }
    
	private String untitled() {
		// Pre-increment, so the first name uses count + 1. Starting from 0, the first new menu is
		// numbered 1.
		return	MenuEditorUtils.getResource("string.Untitled", ++fUntitledCount);
	}
    
    private MJToolBar buildToolbar() {

        MJToolBar toolBar = new MJToolBar();
        toolBar.setFloatable(false);
        toolBar.setBorder(new BottomBorder());

        toolBar.addGap(4);
        // Add list of actions
        addToolbarButton(toolBar, MenuEditorCommand.NEW_MENU);
        addToolbarButton(toolBar, MenuEditorCommand.NEW_MENUITEM);
        addToolbarButton(toolBar, MenuEditorCommand.NEW_CONTEXTMENU);
        toolBar.addSeparator();
        addToolbarButton(toolBar, MenuEditorCommand.MOVE_BACKWARD);
        addToolbarButton(toolBar, MenuEditorCommand.MOVE_FORWARD);
        addToolbarButton(toolBar, MenuEditorCommand.MOVE_UP);
        addToolbarButton(toolBar, MenuEditorCommand.MOVE_DOWN);
        toolBar.addSeparator();
        addToolbarButton(toolBar, MenuEditorCommand.DELETE);

        return toolBar;
    }

    private void addToolbarButton(MJToolBar bar, MenuEditorCommand command) {
        MenuEditorAction action = fActionManager.getAction(command);
        String actionName = action.getName();
        MJButton button = new MJButton(action);
        MJToolBar.configureButton(button);
        button.setName(actionName);

        bar.add(button);
    }


    /**
     * Updates the parts of the editor selected by the given flags
     * (TREES, PANELS, COMMANDS, SELECTION, REGISTRY) on the
     * event dispatch thread.
     */
    void updateControls(final int which) {
        // updateControls may be called from any thread; doUpdate always runs on the event dispatch
        // thread.
        if (SwingUtilities.isEventDispatchThread()) {
            doUpdate(which);
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    doUpdate(which);
                }
            });
        }
    }

    /**
     * Updates the <code>MenuEditor</code> controls selected by the
     * given flags.
     */
    private void doUpdate(final int which) {
        // All flags act on the tree of the selected tab. It is read again after a SELECTION step,
        // which may switch tabs.
        int whichTree = fTabPanel.getSelectedIndex();
        
        // Select the menu item on the UDD signal        
        if ((which & SELECTION)!=0) {        
            selectMenuItem(fRegistry.getSelectedObjects());
            whichTree = fTabPanel.getSelectedIndex();
        }
        // Repaint the current tree
        if ((which & TREES)!=0) {
            fTrees[whichTree].repaint();
        }
        
        // Update actions
        if ((which & COMMANDS)!=0) {
            for(int i=0; i< fTrees.length; i++) {
                // A tree with no items keeps no selection, so the commands that depend on the
                // selection are disabled.
                if (!fHasItems[i]) {
                    // Remove the selection
                    fTrees[i].getSelectionModel().clearSelection();
                }
            }

            updateAction(MenuEditorCommand.NEW_MENU);
            updateAction(MenuEditorCommand.NEW_CONTEXTMENU);
            updateAction(MenuEditorCommand.NEW_MENUITEM);
            updateAction(MenuEditorCommand.MOVE_BACKWARD);
            updateAction(MenuEditorCommand.MOVE_FORWARD);
            updateAction(MenuEditorCommand.MOVE_UP);
            updateAction(MenuEditorCommand.MOVE_DOWN);
            updateAction(MenuEditorCommand.DELETE);
        }

        updateNewPropertyPanels(which, whichTree);
    }

    /**
     * Populate the property panel
     * @param which the update flags
     * @param whichTree which tree to use for panels (MenuEditor.MENU or MenuEditor.CMNU)
     */
    private void updateNewPropertyPanels(int which,
            int whichTree) {
        
        // The card is chosen now, but panel contents are filled in later on the event thread.
        if ((which & PANELS)!=0) {
            // Select the associated property panel either on a selection change
            // or on a delete
            int indx = 0;
            final MenuTreeNode selectedNode = getSelectedTreeNode(whichTree);
            if (selectedNode != null) {

                final MenuNode menuData = (MenuNode) selectedNode
                        .getUserObject();

                if (menuData != null) {
                    final int type = menuData.getType();
                    // The node type is used directly as both the fPanels index and the card
                    // number, so it must lie in 0 to 2.
                    indx = type;
                    switch (type) {
                        // A menu item
                        case 1 :
                            // For context menus hide the accelerator panel
                            // and recreate the checkbox panel layout
                            EventQueue.invokeLater( new Runnable() {
            					public void run() {
                                    fPanels[type].synchToNode(selectedNode, menuData);
                                    // The tab is read again when the Runnable runs, not when it
                                    // was queued.
                                    if (fTabPanel.getSelectedIndex()==CMNU) {
                                        // Remove detailed menu item panels
										fPanels[type].fcheckboxPanel
												.remove(fPanels[type].faccelPanel);
										// The context menu tab hides the accelerator panel, which
										// leaves three checkbox rows.
										fPanels[type].fcheckboxPanel
										.setLayout(new GridLayout(3, 1, 0, 8));
                                        
                                    } else {
                                        // Add detailed menu item panels
										fPanels[type].fcheckboxPanel
												.add(fPanels[type].faccelPanel,0);
										// The accelerator panel goes back in as the first of four
										// rows. Adding a component that is already in the
										// container moves it rather than duplicating it.
										fPanels[type].fcheckboxPanel
										.setLayout(new GridLayout(4, 1, 0, 8));
                                    }
                                }
                            });
                            break;
                        // A context menu item
                        case 2 :
							EventQueue.invokeLater(new Runnable() {
								public void run() {
                                    fPanels[type].synchToNode(selectedNode, menuData);
                                }
                            });
                            break;
                        default :
                    }
                }
            }
            // Registry-driven updates leave the shown card unchanged
            CardLayout layout = (CardLayout) fCardPanel.getLayout();
            final String name = CARD_PREFIX + indx;
            // REGISTRY updates come from registry selection events and leave the visible card as
            // it is; all other updates switch to the card for the selection.
            if ((which & REGISTRY) == 0) {
                layout.show(fCardPanel, name);
            }
        }
       
    }
    
    private void updateAction(MenuEditorCommand command) {
        MJAbstractAction action = fActionManager.getAction(command);

        if (action != null) {
            // Enablement is recomputed from the current selection and tab each time. Commands with
            // no action are skipped.
            action.setEnabled(isCommandEnabled(command));
        }
    }

    /**
     * Convenience class to handle OK/Help Button clicks
     */
    private class EventHandler implements ActionListener {
        /**
         * Diverts call to commitButton() after getting the source of action.
         */
        public void actionPerformed(ActionEvent event) {
            commitButton(event.getSource());
        }
    }

    /**
     * Called by the eventHandler "button listener" when the user clicks a button.
     */
    private void commitButton(Object buttonType) {
        // OK only closes the window. Edits have already been applied as they were made, so there
        // is nothing to commit.
        if (buttonType == fOk) {
            closeWindow();
        } else if (buttonType == fHelp) {
            String helpTopic = MLHelpServices.getDocRoot() + "/techdoc/creating_guis/creating_guis.map";
            MLHelpServices.cshDisplayTopic(getParent(), helpTopic, 
            		                                    "menu_editor");
        }
    }
    
    /**
     * Populates both trees with the menu and context menu hierarchies.
     * 
     * @param menuHometree    the node holding the top-level menus
     * @param contextHometree the node holding the top-level context menus
     */
    private void populate(MenuNode menuHometree, MenuNode contextHometree)
    {        
        // Each tree is shown only if its hierarchy has at least one child. Otherwise the tab keeps
        // showing the add button.
        fHasItems[MENU] = populateHelper(MENU, fTrees[MENU],
                (MenuTreeNode) fTrees[MENU].getModel().getRoot(), menuHometree);
        fTreePanels[MENU].setTreeVisible(fHasItems[MENU]);
        
        fHasItems[CMNU] = populateHelper(CMNU, fTrees[CMNU],
                (MenuTreeNode) fTrees[CMNU].getModel().getRoot(),
                contextHometree);
        fTreePanels[CMNU].setTreeVisible(fHasItems[CMNU]);

        updateControls(TREES | PANELS | COMMANDS | SELECTION);
    }

    /**
     * Recursively adds the children of the given menu node to the tree
     * model under the given parent tree node.
     *  
     * @param parentNode the tree node to add children to
     * @param node the menu node whose children are added
     * @return whether any child was added
     */
    private boolean populateHelper(int whichTree, MJTree tree,
            MenuTreeNode parentNode, MenuNode node) {
        boolean newChild = false;

        // Populate all of the children of the node
        Vector children = node.getChildren();
        // Children are inserted at their vector index, so tree order matches the order of
        // node.getChildren(). An empty vector returns false.
        for (int i = 0; i < children.size(); i++) {
            MenuNode child = (MenuNode) children.elementAt(i);
            newChild = true;
            
            // All children are menus except for the children of the
            // root of the context menu tree, which are context menus
            MenuNodeType newType = MenuNodeType.MENU;
            // Same typing rule as completeNew: only root-level entries of the context menu tree
            // are context menus.
            if (parentNode.getType() == MenuNodeType.ROOT &&
                whichTree==CMNU) {
                // Top level context menu
                newType = MenuNodeType.CONTEXTMENU;
                }
            MenuTreeNode newTreeChild = new MenuTreeNode(newType, child);
            ((DefaultTreeModel) tree.getModel()).insertNodeInto(newTreeChild, 
                    parentNode, i);

            // Every MenuNode added to a tree is given the layout editor as its target, here as in
            // completeNew.
            child.setTarget(fLayout);
            // Recursion
            populateHelper(whichTree, tree, newTreeChild, child);

            // Expand the parent and the new child
            TreePath path = new TreePath(parentNode.getPath());
            // Expanding during population fires expansion events, so every populated parent is
            // also recorded in the expanded lists.
            if (!tree.isExpanded(path)) {
                tree.expandPath(path);
            }
            path = new TreePath(newTreeChild.getPath());
            if (!tree.isExpanded(path)) {
                tree.expandPath(path);
            }
        }
        return newChild;
    }

    /**
     * Convenience method to attach listeners to a tree
     *
     * @param tree the JTree whose expansion change we want to know about
     */
    private void attachTreeListeners(final int whichTree, MJTree tree) {

       // whichTree is captured so that each tree records its expansions in its own list.
       tree.addTreeExpansionListener(new TreeExpansionListener() {
            public void treeExpanded(TreeExpansionEvent event) {
                processTreeExpansion(whichTree, event);
            }
            public void treeCollapsed(TreeExpansionEvent event) {
                processTreeCollapse(whichTree, event);
            }
        });
    }

    /**
     * Convenience method to process tree Expansion
     * Simply converts the event into its corresponding MenuNode
     * and then adds it to the expanded list
     *
     * @param event the tree expansion event
     */
    private void processTreeExpansion(int whichTree, TreeExpansionEvent event) {

		Object[] path = event.getPath().getPath();

		// The last path component is the node that expanded. Its MenuNode, not the tree node, is
		// recorded, because the same MenuNode is still found after moves and reloads.
		MenuNode udd = (MenuNode) ((DefaultMutableTreeNode) path[path.length - 1])
								.getUserObject();

		if (whichTree == MENU) {
			if (!expandedMenuObjects.contains(udd)) expandedMenuObjects.add(udd);
		} else {
			if (!expandedContextObjects.contains(udd)) expandedContextObjects.add(udd);
		}
    }

    /**
     * Convenience method to process tree collapse
     * Simply converts the event into its corresponding MenuNode
     * and then removes it from the expanded list
     *
     * @param event the tree collapse event
     */
    private void processTreeCollapse(int whichTree, TreeExpansionEvent event) {

		Object[] path = event.getPath().getPath();

		MenuNode menuNode = (MenuNode) ((DefaultMutableTreeNode) path[path.length - 1])
								.getUserObject();
        if (whichTree == MENU) {
        	// Removes one matching entry from the list of the given tree.
        	expandedMenuObjects.remove(menuNode);
        } else {
        	expandedContextObjects.remove(menuNode);
        }
    }
    /**
     * Records a tree node as expanded if it is not currently expanded
     *
     */
    private void addExpandedNode(int whichTree, MenuTreeNode node)
    {
        // Only nodes not yet expanded are added; expanded ones were already recorded by
        // processTreeExpansion.
        if (fTrees[whichTree].isExpanded(new TreePath(node.getPath()))) {
            return;
        }
        MenuNode udd = (MenuNode)node.getUserObject();
        if (whichTree==MENU) expandedMenuObjects.add(udd);
        else expandedContextObjects.add(udd);
    }

    /**
     * Convenience method to restore the expansions on nodes
     *
     */
    private void restoreTreeExpansions(int whichTree, JTree tree,
            TreePath parent, MenuTreeNode parentnode) {
        MenuNode udd;

        // Traverse children
        MenuTreeNode node = (MenuTreeNode) parent.getLastPathComponent();

        // Post-order: children are handled before their parent, and the call for the root passes a
        // null parentnode, so only non-root nodes are expanded.
        if (node.getChildCount() >= 0) {
            for (Enumeration e = node.children(); e.hasMoreElements();) {
                MenuTreeNode n = (MenuTreeNode) e.nextElement();
                TreePath path = parent.pathByAddingChild(n);
                restoreTreeExpansions(whichTree, tree, path, n);
            }
        }

        // Expansion or collapse will be last action
        if (parentnode != null) {
            udd = (MenuNode) parentnode.getUserObject();

            if (whichTree == MENU) {
                if (expandedMenuObjects.contains(udd)) {
                    tree.expandPath(parent);
                }
            } else {
                if (expandedContextObjects.contains(udd)) {
                    tree.expandPath(parent);
                }
            }
        }
    }
    
    /**
     * Listens to the object registry for object changes and
     * selection changes and keeps the selected menu node and
     * the editor controls up to date.
     */
 
    private class RegistryHandler implements ObjectRegistryListener, ItemListener {

        public void objectChanged(ObjectRegistryEvent aEvent) {
            // Find the node and update the pane
            MenuNode menuNode = getSelectedMenuItem();
            Object changedItems[] = aEvent.getObjects();
            
            // Only the first changed object is compared, and only a change to the node selected in
            // the current tab refreshes it.
            if (changedItems != null
                    && menuNode != null
                    && changedItems[0].equals(menuNode.getUDDNode())) {

                menuNode.updateMenuNode(MenuEditor.this);
            }
        }

        public void objectMoved(ObjectRegistryEvent aEvent) {
        }

        public void objectRegistered(ObjectRegistryEvent aEvent) {
        }

        public void objectUnregistered(ObjectRegistryEvent aEvent) {
        }

        public void transactionEnded(ObjectRegistryEvent aEvent) {
        }

        public void transactionStarted(ObjectRegistryEvent aEvent) {
        }

        /**
         * Invoked when the selection set of the object registry
         * has changed. If the single selected object is the selected
         * menu node, that node is refreshed; otherwise the editor
         * selection, commands and panels are updated.
         */
        public void itemStateChanged(ItemEvent e) {
                      // Only SELECTED events are handled; deselection events are ignored.
                      if (e.getStateChange()==ItemEvent.SELECTED) {
                Object[] sel = fRegistry.getSelectedObjects();
                final MenuNode node = getSelectedMenuItem();
                // Empty and multiple selections leave the editor unchanged.
                if (sel == null || sel.length != 1) {
                    return;
                }
                // A new registry selection is pushed into the trees. The REGISTRY flag keeps the
                // visible property card from switching.
                if (node == null || ! sel[0].equals(node.getUDDNode())) {
                    updateControls(SELECTION|COMMANDS|PANELS|REGISTRY);
                } else {
                    if (sel[0].equals(node.getUDDNode())) {
                        node.updateMenuNode(MenuEditor.this);
       		            // The repaint goes through the tree model, which must run on the event
       		            // dispatch thread.
       		            if (SwingUtilities.isEventDispatchThread()) {
       		                fireNodeChange();
       		            } else {
  						    SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    fireNodeChange();
                                }
                            });
                        }
                    }
                }
            }
        }        

    }

	////////////////////////////////////////////////////////////////////
	//              MenuTreePanel                                     //
	////////////////////////////////////////////////////////////////////
	
    private class MenuTreePanel extends MJPanel {
        private MJButton button;
        private MJScrollPane scrollPane;
        private MJTree tree;
        
        public MenuTreePanel(MJTree tree, MJButton button) {
            super();
            this.tree = tree;
            this.button = button;
            buildPanel();
        }
        
        /**
         * Shows either the add button or the tree, never both.
         */
        public void setTreeVisible(boolean yup) {
            button.setVisible(!yup);
            scrollPane.setVisible(yup);
        }
        
        private void buildPanel() {
            tree.setBorder(Borders.createEmptyBorder(
                    "4dlu, 4dlu, 4dlu, 4dlu"));
            
            scrollPane = new MJScrollPane(tree);
            scrollPane.setBorder(BorderFactory.createEmptyBorder());

            setLayout(new BorderLayout());
            
            add(button, BorderLayout.NORTH);
            add(scrollPane, BorderLayout.CENTER);
            
            setBackground(tree.getBackground());
            setName(tree.getName() + "Panel");
        }
        
    }
    
	////////////////////////////////////////////////////////////////////
	//              MenuEditorTreeCellRenderer                        //
	////////////////////////////////////////////////////////////////////
    private class MenuEditorTreeCellRenderer extends DefaultTreeCellRenderer {

        /**
         * Set on each render call and read by the icon getters. It always holds the node rendered
         * most recently.
         */
        private MenuTreeNode treeNode = null;

        /**
         * Configures the renderer for the given node, using the
         * node's icon and its text.
         */
        public Component getTreeCellRendererComponent(JTree tree, 
                                                    Object value,
                                                    boolean sel,
                                                    boolean expanded,
                                                    boolean leaf,
                                                    int row,
                                                    boolean hasFocus) {

            // The superclass calls the icon getters before treeNode is updated, so it picks up the
            // previous node's icon.
            JLabel renderer = (JLabel) super.getTreeCellRendererComponent(tree, value, 
                                                                            sel, 
                                                                            expanded, 
                                                                            leaf, 
                                                                            row, 
                                                                            hasFocus);            
            treeNode = (MenuTreeNode) value;

            // treeNode is now the current node, so this sets the icon for the current node and
            // replaces the one chosen above.
            renderer.setIcon(getLeafIcon());

            // Change the name of the menu to match the label property
            renderer.setText(treeNode.toString());
            return renderer;
        }

        /**
         * Set custom leaf icons
         */
        public Icon getLeafIcon() {
            // Leaf, open and closed states all use the node's own icon, so expanding a node does
            // not change its icon.
            return getIcon();
        }

        /**
         * Set custom open icons
         */
        public Icon getOpenIcon() {
            return getIcon();
        }

        /**
         * Set custom closed icons
         */
        public Icon getClosedIcon() {
            return getIcon();
        }
        /**
         * Set custom icons
         */
        public Icon getIcon() {
            // This also overrides JLabel.getIcon, so the label paints the icon of treeNode. Before
            // any node has been rendered, it falls back to the default leaf icon.
            if (treeNode!= null) {
                return treeNode.getIcon();
            }
            else return super.getLeafIcon();
        }
    }


}
