package com.mathworks.toolbox.simulink.slvnv;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJCheckBoxMenuItem;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJList;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJSplitPane;
import com.mathworks.mwswing.MJToolBar;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Stack;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

//Class SlVerifyPanel
//This class integrates all GUI elements  required by the GUI.
//It is created by this constructor:
//    SlVerifyPanel( double hgHandle ) where the hgHandle
//    is a double representation of the HG figure handle.


class SlVerifyPanel implements ActionListener
{

  // Tree objects:  top node, tree object, tree model, blank leaf node
  SlVerifyTree   tree;
  SlVerifyNode   treeRoot;
  SlVerifyNode   emptyNode;
  DefaultTreeModel treeModel;

  double         figHandle;
  double         blkHandle;

  // Callback object for triggering matlab callbacks
  Matlab mlCaller;
  String fMatlabRoot;
  String IconRoot;

  // Arguments for callbacks.
  Object[] mlArgs;

  // Components for the whole panel
  MJPanel topPanel;

  // Components for the leaf panel
  MJPanel verifyPanel;
  MJPanel reqPanel;
  VerifyToolbar toolbar;
  MJSplitPane splitPane;
  MJLabel verifyLabel;
  MJLabel reqLabel;
  MJScrollPane verifyPane;
  MJScrollPane reqPane;

  // Context sensitive menus for tree window
  VerifyContext verifyPopup;
  ReqContext    reqPopup;

  // Collection of leaf nodes.
  SlVerifyNode allLeafNodes[];

  // Requirements String list
  String reqEntries[];
  String defaultReqList[] = { "No requirements in this group" };
  boolean emptyReqList = true;
  MJList reqList;

  // Current display mode:
  //  0: full tree
  //  1: show group overrides for group verifications
  //  2: show enabled set
  //  3: show group enabled set
  int     activeDisplayMode;
  boolean activeListEnabled;

  // Constructor
  public SlVerifyPanel( double hgHandle ){
    super();
    mlCaller = new Matlab();

    // Compile all static arguments for callbacks.
    mlArgs = new Object[4];
    // Slot 1 is the figure handle and slot 2 this panel; slots 0 and 3 are overwritten by every
    // ml_callback.
    mlArgs[1] = new Double( hgHandle );
    mlArgs[2] = this;

    // Setup tree
    treeRoot = new SlVerifyNode( "root", 0 );
    tree = new SlVerifyTree( treeRoot, this );
    treeModel = (DefaultTreeModel)tree.getModel();

    verifyPopup = new VerifyContext();
    // ReqContext copies mlArgs[1] and mlArgs[2] in its constructor, so it must be built after
    // those slots are filled above.
    reqPopup = new ReqContext();
    emptyNode = new SlVerifyNode( "No verification blocks", 0, 3 );

    fMatlabRoot = Matlab.matlabRoot();
    // Backslashes become forward slashes and a trailing slash is added so file names can be
    // appended; "C:\ml" becomes "C:/ml/".
    fMatlabRoot = fMatlabRoot.replace('\\','/') + "/";
    IconRoot    = fMatlabRoot + "toolbox/slvnv/slvnv/resources/";

    tree.setRootVisible( false );
    // Several unrelated nodes may be selected at once, so the selected_* methods can return many
    // nodes, including a group and its own descendants.
    tree.getSelectionModel().setSelectionMode
      (TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
    // The tree stays hidden until populate_tree fills it.
    tree.setVisible(false);
    tree.setBorder(new EmptyBorder( 2,2,2,2 ));

    verifyPanel = new MJPanel(new BorderLayout());
    verifyLabel = new MJLabel("Verification block settings:");
    verifyLabel.setFont(verifyLabel.getFont().deriveFont(Font.BOLD));
    verifyLabel.setBorder(new EmptyBorder( 5,5,2,2 ));
    verifyPane = new MJScrollPane(tree);

    VerifyPopupListener vPopupListener = new VerifyPopupListener();
    verifyPane.addMouseListener(vPopupListener);
    tree.addMouseListener(vPopupListener);

    verifyPanel.add(verifyLabel, BorderLayout.NORTH );
    verifyPanel.add(verifyPane, BorderLayout.CENTER );
    verifyPanel.setBorder(null);

    // Setup requirements panel
    reqPanel = new MJPanel(new BorderLayout());
    reqLabel = new MJLabel("Requirements:");
    reqLabel.setFont(reqLabel.getFont().deriveFont(Font.BOLD));
    reqLabel.setBorder(new EmptyBorder( 5,5,2,2 ));
    reqList = new MJList(defaultReqList);
    reqList.addMouseListener(reqPopup);
    reqList.setBorder(new EmptyBorder( 2,2,2,2 ));
    reqPane = new MJScrollPane(reqList);

    ReqPopupListener rPopupListener = new ReqPopupListener();
    reqPane.addMouseListener(rPopupListener);
    reqList.addMouseListener(rPopupListener);
    reqList.setRightSelectionEnabled(true);

    // Add components to requirments panel.
    reqPanel.add(reqLabel, BorderLayout.NORTH );
    reqPanel.add(reqPane, BorderLayout.CENTER );
    reqPanel.setBorder(null);

    // Make top componet: toolbar, followed by split pane with tree and
    // requirements list
    topPanel = new MJPanel(new BorderLayout());
    // VerifyToolbar reads IconRoot for its button images, so it must be created after IconRoot is
    // set.
    toolbar = new VerifyToolbar();
    splitPane = new MJSplitPane(
			      JSplitPane.VERTICAL_SPLIT, verifyPanel, reqPanel);
    // 0.6 is a fraction of the split height, giving the tree 60%.
    splitPane.setDividerLocation(.6);
    splitPane.setBorder(null);

    // Add components to top level
    topPanel.add(toolbar, BorderLayout.NORTH);
    topPanel.add(splitPane, BorderLayout.CENTER);

    verifyPopup.m_toolbar = toolbar;

    // s_iconCnt is static, so the icons are loaded once and shared by every panel.
    if( SlVerifyNode.s_iconCnt == 0 ){
      load_icons();
    }
  }

  // load_icons
  // This method loads all the icons used by the verification
  // panel.
  private void load_icons(){
    SlVerifyNode.setIcon( 0, new ImageIcon( IconRoot + "subsystem.gif") );
    SlVerifyNode.setIcon( 1, new ImageIcon( IconRoot + "block2.gif") );
    SlVerifyNode.setIcon( 2, new ImageIcon( IconRoot + "check_noedit.gif") );

  }

  // ml_callback
  // This method takes an action (e.g. "jcbContext") and an argument,
  // and deliver it to Matlab to trigger a designated callback.
  // See SlVerifyPanel constructor for the explanation of the static
  // arugments used when callbacks are triggered.
  public void ml_callback( String action,
                    String arg ){
    // E.g. ml_callback("jcbContext", "view") sends {"jcbContext", figure handle, this panel,
    // "view"}.
    mlArgs[0] = action;
    mlArgs[3] = arg;
    mlCaller.feval( "vnv_panel_mgr", mlArgs, (CompletionObserver) null );
  }

  // selected_handles
  // Returns an array of handles corresponding to the selected nodes.
  // This method returns null if there are no selected nodes.
  // handle==0 corresponds to a group node, non zero corresponds
  // to a verifcation block handle.
  public double[] selected_handles(){
    double  handles[];
    SlVerifyNode nodes[] = selected_nodes();

    // A null slot from selected_nodes becomes handle 0, the same value as a group.
    if( nodes == null ) return( null );

    handles = new double[ nodes.length ];
    for( int i = 0; i < nodes.length; ++i ){
      if( nodes[i] != null )
        handles[i] = nodes[i].getHandle();
      else
	handles[i] = 0;
    }
			 
    return( handles );
  }

  // selected_leaf_descendent_handles
  // Returns the handles of all leaf elements below the current selection.
  // This method returns null if the current selection is null.
  // handle==0 corresponds to a group node; non zero corresponds
  // to a verifcation block handle.
  public double[] selected_leaf_descendent_handles(){
    double  handles[];
    SlVerifyNode nodes[] = selected_leaf_descendents();

    if( nodes == null ) return( null );

    handles = new double[ nodes.length ];
    for( int i = 0; i < nodes.length; ++i ){
      if( nodes[i] != null )
        handles[i] = nodes[i].getHandle();
      else
	handles[i] = 0;
    }

    return( handles );
  }

  // selected_leaf_descendents
  // Get leaf descendents
  public SlVerifyNode[] selected_leaf_descendents(){
    SlVerifyNode nodes[] = selected_nodes();
    SlVerifyNode retNodes[];
    int count = 0;

    if( nodes == null ) return( null );

    // Determine total number of leaf nodes below selected nodes.
    for( int i = 0; i < nodes.length; ++i )
      if( nodes[i] != null )
	if( nodes[i].isLeaf() == true )
          ++count;
	else
          count += nodes[i].getLeafCount();

    // Sized in the pass above: one slot per selected leaf plus the leaf count of each selected
    // group. A leaf under both a selected group and a selected descendant is counted and returned
    // twice.
    retNodes = new SlVerifyNode[ count ];
    count = 0;
    for( int i = 0; i < nodes.length; ++i ){

      if( nodes[i] != null ){

        SlVerifyNode last, next;

	// Loop overall all leaf descendents and add
        last = (SlVerifyNode)nodes[i].getLastLeaf();
          next = (SlVerifyNode)nodes[i].getFirstLeaf();

          retNodes[ count++ ] = next;
          while( last != next ){
            next = (SlVerifyNode)next.getNextLeaf();
            retNodes[ count++ ] = next;
          }
      }
    }

    return( retNodes );
  }

  // handle2node
  // Returns the node corresponding the the handle passed in.
  // Returns a null pointer if the handle is not found.
  public SlVerifyNode handle2node( double handle ){
    SlVerifyNode node = null;

    // Returns the first leaf whose handle matches exactly. Only leaves are searched, so the handle
    // of a group with children finds nothing.
    for( int i = 0; i < allLeafNodes.length; ++i ){
      if( allLeafNodes[i].getHandle() == handle ){
        node = allLeafNodes[i];
        break;
      }
    }

    return( node );
  }

  // selected_nodes
  // Returns an array of the selected nodes.
  // This method returns null if there are no selected nodes.
  public SlVerifyNode[] selected_nodes(){
    TreePath paths[] = tree.getSelectionModel().getSelectionPaths();

    if( paths == null || paths.length == 0 )
      return( null );

    SlVerifyNode nodes[] = new SlVerifyNode[ paths.length];
    for( int i = 0; i < paths.length; ++i ){

      Object c = paths[i].getLastPathComponent();
      // A path ending in something other than SlVerifyNode leaves a null slot; the handle methods
      // turn that into 0, the group value.
      if( c != null && (c instanceof SlVerifyNode) )
        nodes[i] = (SlVerifyNode)c;
    }

    return( nodes );
  }

  // new_leaves_icon_checks
  // This method accepts arrays of icon indicies and check flags
  // to set the icons and check marks for all leaf elements.
  // 
  // This method returns null is only if the arrays are the correct
  // length; otherwise an error string is returned.
  public String new_leaves_icon_checks( int iconIdxs[], boolean checkFlags[] ){
    // Both arrays are matched by index to allLeafNodes, in leaf order. The message quotes only
    // iconIdxs.length, even when checkFlags is the array that differs.
    if( iconIdxs.length != allLeafNodes.length ||
	checkFlags.length != allLeafNodes.length )
      return( new String("Parameters do not match leaf count: " +
	allLeafNodes.length + " leaf nodes, " +
	iconIdxs.length + " parameters.") );

    for( int i = 0; i < allLeafNodes.length; ++i ){
      allLeafNodes[i].setIconIdxNoSideEffect( iconIdxs[i] );
      allLeafNodes[i].setCheckedNoSideEffect( checkFlags[i] );
    }

    treeRoot.update_subTreeFlags();
    // Modes 2 and 3 reapply their filters from the new icons and checks; modes 0 and 1 only
    // repaint.
    if( activeDisplayMode > 1 )
      apply_display_mode( activeDisplayMode, activeListEnabled );
    else
      tree.repaint();

    return( null );
  }

  // enableRefresh
  // This method allows the refresh button to be pressed
  public void enableRefresh() {
    // The button changes on the Swing event thread, whatever thread calls this.
    SwingUtilities.invokeLater(
      new Runnable() {
          public void run() {
            toolbar.btn_reload.setEnabled(true);
          }
        });
  }

  // disableRefresh
  // This method disables the refresh button.
  public void disableRefresh() {
    SwingUtilities.invokeLater(
      new Runnable() {
          public void run() {
            toolbar.btn_reload.setEnabled(false);
          }
        });
  }

  // populate_tree
  // Set data model for tree.  The tree is made visible, and the tree
  // structure is created based on the levels.
  //
  // If there is no data, a placeholder node is displayed.
  //
  // The created nodes are returned, or null if there is no data.
  public SlVerifyNode[] populate_tree( double handles[],
                                int levels[],
                                int iconIdxs[],
                                String labels[] ){
    int           nodeCnt = 0;
    int           level = 1;
    SlVerifyNode parent;
    SlVerifyNode child = this.treeRoot;
    SlVerifyNode nodes[] = null;
    Stack         stack = new Stack();

    // The old filter and children are removed, so each call rebuilds the tree from scratch; the
    // active display mode is not reapplied here.
    treeRoot.removeFilter();
    treeRoot.removeAllChildren();

    // Push in the root node.
    stack.push( treeRoot );

    // If data does not exist, create a dummy node.
    if( handles != null && handles.length != 0){
      // handles, levels, iconIdxs and labels are read in parallel, so the other three must be at
      // least as long as handles.
      nodeCnt = handles.length;

      // Nodes are created based is the single pass algorithm.
      nodes = new SlVerifyNode[ nodeCnt ];

      // Create nodes.
      // The first node is not absolute; the level contains "1"
      //
      for( int i = 0; i < nodeCnt; ++i ){

        // Levels are 1-based below the hidden root, and each entry may exceed the previous one by
        // at most one. A jump of two still pushes only one parent, so later nodes land one level
        // too high.
        if( levels[i] > level ){
          // Higher level: push up parent; the next created block
	  // is considered a child of previous created block.
          //
          // Assumes:  levels are in order and don't skip!
          stack.push( child );
          level += 1;
        } else
          if( levels[i] < level ){
            // Lower level: pop up parent as necessary, based 
            // on the number of level differences.
            while( level > levels[i] ){
              // One pop per level dropped; going from level 3 to level 1 pops two parents, leaving
              // the root on top.
              stack.pop();
              level -= 1;
            }
          }

        // The stack top is the parent for the current level. Levels must be at least 1, since a
        // lower value pops the root itself and peek then fails.
        parent = (SlVerifyNode)stack.peek();
        child = new SlVerifyNode( labels[i],
          handles[i], iconIdxs[i] );
        parent.add( child );
        nodes[i] = child;
      }

    } else
      this.treeRoot.add( emptyNode);

    // Update all sub tree flags.
    treeRoot.update_subTreeFlags();
    tree.setVisible(true);
    verifyPane.setVisible(true);

    // The model reload and expansion run later on the Swing event thread, while update_leaves
    // below runs first on the calling thread.
    SwingUtilities.invokeLater(
      new Runnable() {
          public void run() {
            tree.getCellEditor().cancelCellEditing();
            ((DefaultTreeModel)tree.getModel()).reload();
            tree.expandRecursively( new TreePath(treeRoot));
            tree.repaint();
          }
        });

    // Rebuilds allLeafNodes from the new tree; handle2node and new_leaves_icon_checks index into
    // it.
    update_leaves();

    if( nodeCnt == 0 )
      return( null );
    else
      return( nodes );
  }

  // update_leaves
  // This method accesses a linked list of leave elements
  // and copies the array to an array allLeavesNode.
  public void update_leaves(){
    SlVerifyNode node;
    int leaf_cnt = treeRoot.getLeafCount();
    int i = 0;

    // Leaves are stored in first-to-last leaf order, the order new_leaves_icon_checks expects.
    // Group nodes with children are skipped, so a leaf's index here differs from its index in the
    // populate_tree input.
    allLeafNodes = new SlVerifyNode[ leaf_cnt ];
    node = (SlVerifyNode)treeRoot.getFirstLeaf();

    while( node != null ){
      allLeafNodes[i++] = node;
      node = (SlVerifyNode)node.getNextLeaf();
    }
  }
  
  // apply_display_mode
  // This method updates the tree to reflect the display mode
  // 0: full tree; filter nothing
  // 1: filter all leaf nodes whose icons are not "-1"
  // 2: filter all leaf nodes whos icons are not in enabled state
  //    and checked mark is false.
  // 3: filter all leaf nodes whos icons are not "-1"
  //    or checked mark is false.
  // 
  // If activeListEnable is true, then list, instead of a tree
  // is displayed.
  public void apply_display_mode( int index, boolean activeListEnable ){

    // Remove all previous filters.
    treeRoot.removeFilter();

    // Update all filters for leaf nodes.
    // This forces an updated set of filters to be copied up to 
    // parent nodes.
    treeRoot.update_subTreeFlags();

    // Loop over all leaf nodes, and flag nodes which should be
    // filtered out of the tree, and out of a list.
    switch( index ){

        // View everything
        case 0:
          // Nothing to do here.
          emptyNode.setLabel( "No verification blocks" );
          // Mode 0 flags no leaves; the filters cleared above leave the full tree.
          break;

        // View group override
        case 1:
          // A leaf stays visible only when its icon is -1.
          for( int i = 0; i < allLeafNodes.length; ++i ){
            if( allLeafNodes[i].getIconIdx() == -1 )
	      allLeafNodes[i].setFilter( false );
	    else
              allLeafNodes[i].setFilter( true );
          }
          emptyNode.setLabel( "No group controlled verification blocks" );
	  break;

        // View enables set
        case 2:
          // A leaf stays visible when its icon is 2 or it is checked; it is hidden only when both
          // fail.
          for( int i = 0; i < allLeafNodes.length; ++i ){
            if( allLeafNodes[i].getIconIdx() != 2 && 
                allLeafNodes[i].isChecked() == false )
	      allLeafNodes[i].setFilter( true );
	    else
              allLeafNodes[i].setFilter( false );
          }
          emptyNode.setLabel( "No enabled verification blocks" );
	  break;

        // View group override + enables set
        case 3:
          // A leaf stays visible only when its icon is -1 and it is checked.
          for( int i = 0; i < allLeafNodes.length; ++i ){
            if( allLeafNodes[i].getIconIdx() == -1 &&
	        allLeafNodes[i].isChecked() == true )
	      allLeafNodes[i].setFilter( false );
	    else
              allLeafNodes[i].setFilter( true );
	  }
          emptyNode.setLabel( "No group enabled verification blocks" );
	  break;
      }

      // In list mode the visible leaves go into a flat list. If none pass, emptyNode is shown with
      // the mode's label, which is why each case above resets that label. Mode 0 in tree form
      // flags nothing, so there is nothing to propagate.
      if( activeListEnable == true ){
        Vector vec = new Vector();

        for( int i = 0; i < allLeafNodes.length; ++i )
	  if( allLeafNodes[i].isFiltered() == false )
            vec.add( allLeafNodes[i]);

        if( vec.isEmpty() )
          vec.add( emptyNode );

        treeRoot.setFilteredList(vec); 
        tree.repaint();
      } else
          if( index != 0 )
            treeRoot.propogateFilter();

    SwingUtilities.invokeLater(
      new Runnable() {
          public void run() {
            tree.getCellEditor().cancelCellEditing();
            ((DefaultTreeModel)tree.getModel()).reload();
            tree.expandRecursively( new TreePath(treeRoot));
            tree.repaint();
          }
        });

    // An index outside 0 to 3 changes no leaf flags or label but is still stored as the active
    // mode.
    activeDisplayMode = index;
    activeListEnabled = activeListEnable;
  }

  // apply_disp_context
  // This method inspects the display context menu, and toolbars
  // to display the tree correctly.
  public void apply_disp_context(){

    boolean dispTree   = verifyPopup.dispTree.getState();
    boolean dispActive = verifyPopup.dispOnlyActive.getState();
    boolean dispOverri = verifyPopup.dispOnlyOveride.getState();
    int     dispMode = 0;

    // Overridden plus active gives 3, overridden alone 1, active alone 2, neither 0; the list form
    // is used when tree format is unchecked.
    if( dispOverri == true )
      if( dispActive == true )
          dispMode = 3;
      else
          dispMode = 1;
    else
      if( dispActive == true )
	dispMode = 2;

    apply_display_mode( dispMode, !dispTree );
  }

  // Getter and setter methods for current objects.
  //
  public double getHgHandle(){ return( blkHandle ); }
  public void   setHgHandle( double hgHandle ){ blkHandle = hgHandle; }
  public SlVerifyNode getTreeRoot(){ return( treeRoot ); }
  public SlVerifyTree getTree(){ return( tree ); }
  public MJPanel  getPane(){ return( topPanel ); }

  public int  getActiveDisplayMode(){ return( activeDisplayMode ); }
  public boolean getActiveListEnabled(){ return( activeListEnabled ); }
  public double  getReqDispPrcnt(){
    Dimension dim = splitPane.getSize();

    // Divider position over split height, e.g. 240 over 400 gives 0.6. A hidden panel reports 0,
    // which update_display turns back into hidden.
    if( reqPanel.isVisible() == true )
      return( (1.0d * splitPane.getDividerLocation())/dim.getHeight() );
    else
      return( 0.0d );
  }

  // update_display
  // This method updates the display to show the given settings.
  public void update_display( int dispMode,
                              boolean dispList, 
			      double reqDispPrcnt ){
    
    verifyPopup.dispTree.setState( !dispList );

    // Modes 2 and 3 mean active only; subtracting 2 leaves 0 or 1 for the override flag, so 3
    // becomes active on and overridden on.
    if( dispMode > 1 ){
      verifyPopup.dispOnlyActive.setState( true );
      // The list button is selected only for plain list mode 2, the tree button only for plain
      // tree mode 0; mixed settings select neither.
      toolbar.btn_list.setSelected( dispList && dispMode == 2 );
      toolbar.btn_tree.setSelected( false );
      dispMode = dispMode - 2;
    }
    else{
      verifyPopup.dispOnlyActive.setState( false );
      toolbar.btn_list.setSelected( false );
      toolbar.btn_tree.setSelected( !dispList && dispMode == 0 );
    }

    verifyPopup.dispOnlyOveride.setState( dispMode == 1 );
    // A reqDispPrcnt of 0 or less hides the requirements panel; a positive value is the divider
    // fraction, e.g. 0.6 gives 60% of the height to the tree.
    apply_disp_context();

    // Show requirements panel if percentage is greater than 0.
    if( reqDispPrcnt <= 0 )
      reqPanel.setVisible(false);
    else {
      reqPanel.setVisible(true);
      splitPane.setDividerLocation( reqDispPrcnt );
    }

    toolbar.btn_req.setSelected( reqDispPrcnt > 0 );
  }

  // setAllReqStrs
  // This method sets the list or requirements.
  // If no requirements entries are specified, (e.g., set to null),
  // this method will fill the list with a disclaimer string.
  public void setAllReqStrs( String reqText[] ){
    final String setArray[];

    reqEntries = reqText;

    // null and empty arrays both show the placeholder line. emptyReqList is set now, while the
    // list itself changes later on the Swing event thread.
    if( reqEntries == null || reqEntries.length == 0 ){
      setArray = defaultReqList;
      emptyReqList = true;
    } else {
      setArray =  reqEntries;
      emptyReqList = false;
    }

    SwingUtilities.invokeLater(
      new Runnable() {
          public void run() {
            reqList.setListData(setArray);
          }
        });
  }

  // getReqIdx
  // This method returns the selected Idx as an integer
  // If no entries are on the list, a -1 is returned.
  public int  getReqIdx( ){
    // While the placeholder is shown, its row is never reported as a requirement index.
    if( emptyReqList == true ) return( -1 );
    return( reqList.getSelectedIndex() );
  }

  //
  // All definitions for popup menu and toolbar buttons follow:
  //

  class VerifyContext extends MJPopupMenu implements ActionListener
  {
    /**
     * These field initializers run before the constructor body, so View and Properties... are the
     * first two menu items.
     */
    public MJMenuItem view = newMenu( "View" );
    public MJMenuItem props = newMenu( "Properties..." );
    public MJMenuItem enable;
    public MJMenuItem disable;
    private  JSeparator sep;
    public MJMenuItem activate;
    public MJMenuItem disactivate;
    public MJMenu      display;
    public MJCheckBoxMenuItem dispTree;
    public MJCheckBoxMenuItem dispOnlyOveride;
    public MJCheckBoxMenuItem dispOnlyActive;
    public VerifyToolbar m_toolbar;

    // Constructor
    public VerifyContext(){
      super();

      this.addSeparator();
      enable     = newMenu( "Block enable for all groups" );
      disable    = newMenu( "Block enable by group" );
      sep = new JSeparator();
      this.add( sep );
      activate   = newMenu( "Block group enable" );
      disactivate= newMenu( "Block group disable" );
      this.addSeparator();

      display    = new MJMenu( "Display" );
      dispTree   = newCheckMenuItem( "Tree format", display, true );
      dispOnlyOveride=newCheckMenuItem( "Overridden blocks only", display, false );
      dispOnlyActive= newCheckMenuItem( "Active blocks only", display, false );

      this.add(display);
    }

    // newMenus
    // Creates a menu, add action listener, and add component to self.
    private MJMenuItem newMenu( String label ){
      MJMenuItem item = new MJMenuItem( label );
      item.addActionListener( this );
      this.add( item );
      return( item );
    }

    // new_check_menu
    private MJCheckBoxMenuItem newCheckMenuItem( String label,
                                               MJMenu parent,
                                               boolean state ){
      MJCheckBoxMenuItem item = new MJCheckBoxMenuItem( label, state );
      item.addActionListener( this );
      parent.add( item );
      return( item );
    }

    // update_visibility
    // This method updates the menu bar depending on the selection
    // For example, group nodes do not have as many options as leaf nodes.
    public void update_visibility(){
      int mark, multiSelected;
      boolean disableOpt = false;
      boolean enableOpt = false;
      boolean activateOpt = false;
      boolean disactivateOpt = false;
      SlVerifyNode nodes[] = selected_nodes();

      if( nodes == null ){ 
        view.setVisible(false);
        enable.setVisible(false);
        disable.setVisible(false);
        activate.setVisible(false);
        disactivate.setVisible(false);
        props.setVisible(false);
      } else {
        multiSelected = nodes.length > 1 ? 1 : 0;

        for( int i = 0; i < nodes.length; ++i ){
          mark = nodes[i].get_subtreeFlags();
          // Bit 0x01 shows the enable item, 0x02 disable, 0x08 activate and 0x04 disactivate.
          disableOpt    |= ( ( mark & 0x02 ) != 0 );
          enableOpt     |= ( ( mark & 0x01 ) != 0 );
          activateOpt   |= ( ( mark & 0x08 ) != 0 );
          disactivateOpt|= ( ( mark & 0x04 ) != 0 );
        }

        // View is offered only for a single selection.
        view.setVisible( multiSelected == 0 );

        enable.setVisible(enableOpt);
        disable.setVisible(disableOpt);
        activate.setVisible(activateOpt);
        disactivate.setVisible(disactivateOpt);
        // The separator appears only when both the enable pair and the activate pair have a
        // visible item.
        sep.setVisible( (enableOpt || disableOpt) &&
                        (activateOpt || disactivateOpt) );

        // A single leaf gets Block labels and Properties...; groups and multiple selections get
        // Contents labels.
        if( multiSelected == 0 && nodes[0].isLeaf() ){
          enable.setText( "Block enable for all groups" );
          disable.setText( "Block enable by group" );
          activate.setText( "Block group enable" );
          disactivate.setText( "Block group disable" );
          props.setVisible( true );
        } else {
          enable.setText( "Contents enable for all groups" );
          disable.setText( "Contents enable by group" );
          activate.setText( "Contents group enable" );
          disactivate.setText( "Contents group disable" );
          props.setVisible( false );
        }
      }
    }

    // actionPerformed
    // This method dispatches the action events, and
    // triggers a Matlab callback.
    public void actionPerformed( final ActionEvent ae ){
      SlVerifyNode nodes[];

      // Any cell edit in progress is ended before nodes change or MATLAB is called.
      tree.getCellEditor().cancelCellEditing();

      if( ae.getSource() == verifyPopup.view )
        ml_callback( "jcbContext", "view" );
      else
        if( ae.getSource() == verifyPopup.props )
          ml_callback( "jcbContext", "props" );
        else
          if( ae.getSource() == verifyPopup.activate ){
            // The check mark is set on every leaf below the selection before MATLAB is told.
            nodes = selected_leaf_descendents();
            for( int i = 0; i < nodes.length; ++i )
              nodes[i].setChecked( true );

            tree.repaint();
            ml_callback( "jcbContext", "activate" );
          }
          else
            if( ae.getSource() == verifyPopup.disactivate ){
              nodes = selected_leaf_descendents();
              for( int i = 0; i < nodes.length; ++i )
                nodes[i].setChecked( false );

              tree.repaint();
              ml_callback( "jcbContext", "disactivate" );
            }
            else
              if( ae.getSource() == verifyPopup.enable ){

                // Enable sets icon 2 and disable icon -1, the values display modes 1 to 3 filter
                // on.
                nodes = selected_leaf_descendents();
                for( int i = 0; i < nodes.length; ++i )
	          nodes[i].setIconIdx( 2 );

                tree.repaint();
                ml_callback( "jcbContext", "enable" );
              }
              else
                if( ae.getSource() == verifyPopup.disable ){

                    nodes = selected_leaf_descendents();
                    for( int i = 0; i < nodes.length; ++i )
                      nodes[i].setIconIdx( -1 );
                    
                    tree.repaint();
                    ml_callback( "jcbContext", "disable" );
                }
                else
                  if( ae.getSource() == verifyPopup.dispTree      ||
                      ae.getSource() == verifyPopup.dispOnlyActive  ||
                      ae.getSource() == verifyPopup.dispOnlyOveride   ){

                    boolean dispTree = verifyPopup.dispTree.getState();
                    boolean dispActive = verifyPopup.dispOnlyActive.getState();
                    boolean dispOverrides = verifyPopup.dispOnlyOveride.getState();
                    boolean list = false;
                    // Inside this branch the local boolean tree hides the panel's tree field, so
                    // any tree call added here needs SlVerifyPanel.this.tree.
                    boolean tree = false;

                    // Only plain tree (tree format, no filters) and plain list (list, active only)
                    // match a toolbar button. The matching button is selected and disabled; other
                    // combinations clear and enable both.
                    if( dispTree && !dispOverrides && !dispActive )
                      tree = true;
                    else
                      if( !dispTree && !dispOverrides && dispActive )
                        list = true;

                    if( list || tree ){
                      m_toolbar.btn_list.setSelected( !tree );
                      m_toolbar.btn_list.setEnabled( tree );
                      m_toolbar.btn_tree.setSelected( tree );
                      m_toolbar.btn_tree.setEnabled( !tree );
                    } else {
                      m_toolbar.btn_list.setSelected( false );
                      m_toolbar.btn_list.setEnabled( true );
                      m_toolbar.btn_tree.setSelected( false );
                      m_toolbar.btn_tree.setEnabled( true );
                    }

                    apply_disp_context();
                  }
                
}
  }

  class VerifyToolbar extends MJToolBar implements ActionListener
  {
    public Action act_reload;
    public Action act_req;
    public Action act_list;
    public Action act_tree;
    public Action act_help;

    public JButton btn_reload;
    public JButton btn_help;
    public JToggleButton btn_req;
    public JToggleButton btn_list;
    public JToggleButton btn_tree;

    // Constructor
    public VerifyToolbar(){
      super();

      this.setFloatable(false);

      act_reload= new tbAction( "Reload",
                                new ImageIcon( IconRoot + "tb_reload.gif"));
      act_req   = new tbAction( "Show requirements",
                                new ImageIcon( IconRoot + "tb_requirements.gif"));
      act_list  = new tbAction( "List verification blocks",
                                new ImageIcon( IconRoot + "tb_list.gif"));
      act_tree  = new tbAction( "Tree of verification blocks",
                                new ImageIcon( IconRoot + "tb_tree.gif"));
      act_help  = new tbAction( "Help",
                                new ImageIcon( IconRoot + "tb_help.gif"));

      btn_reload= this.add( act_reload, "Refresh verification blocks" );
      // Reload stays disabled until enableRefresh is called.
      btn_reload.setEnabled( false );

      btn_req   = this.addToggle( act_req, "Requirements display" );
      btn_req.setSelected( true );

      this.addSeparator();

      btn_tree   = this.addToggle( act_tree, "Show verification block hierarchy" );
      btn_tree.setSelected( true );
      // The selected button is disabled after use, so this keeps its normal icon in that state.
      btn_tree.setDisabledSelectedIcon( btn_tree.getIcon());

      btn_list  = this.addToggle( act_list, "List enabled verifications" );
      btn_list.setDisabledSelectedIcon( btn_list.getIcon());

      this.addSeparator();

      btn_help  = this.add( act_help, "Help" );
    }

    public JButton add( Action a, String mouseOver ){
      final JButton btn = super.add(a);
      btn.addActionListener(this);
      btn.setToolTipText( mouseOver );
      return( btn );
    }
    public JToggleButton addToggle( Action a, String mouseOver ){
      final JToggleButton btn = super.addToggle(a);
      btn.addActionListener(this);
      btn.setToolTipText( mouseOver );
      return( btn );
    }
    public void actionPerformed( final ActionEvent ae ){
      if( ae.getSource() == btn_req ){
        if( reqPanel.isVisible())
          reqPanel.setVisible(false);
        else {
          reqPanel.setVisible(true);
          // Reopening the requirements panel resets the divider to 60% for the tree.
          splitPane.setDividerLocation( .6 );
        }
        } else
          if( ae.getSource() == btn_tree &&
              btn_tree.isSelected() == true ){
            // Tree and list act only when they become selected and then disable themselves, so
            // each works as a one-way switch back from the other.
            tree.getCellEditor().cancelCellEditing();
            verifyPopup.dispTree.setState( true );
            verifyPopup.dispOnlyOveride.setState( false );
            verifyPopup.dispOnlyActive.setState( false );
            btn_list.setSelected( false );
            apply_disp_context();
            btn_tree.setEnabled( false );
            btn_list.setEnabled( true );
          } else
            if( ae.getSource() == btn_reload ){
              tree.getCellEditor().cancelCellEditing();
              ml_callback( "jcbRefresh", null );
            } else
              if( ae.getSource() == btn_list &&
                  btn_list.isSelected() == true ){
                tree.getCellEditor().cancelCellEditing();
                verifyPopup.dispTree.setState( false );
                verifyPopup.dispOnlyOveride.setState( false );
                verifyPopup.dispOnlyActive.setState( true );
                btn_tree.setSelected( false );
                apply_disp_context();
                btn_list.setEnabled( false );
                btn_tree.setEnabled( true );
              } else
		if( ae.getSource() == btn_help ){
		  ml_callback( "help", null );
		}
    } // actionPerformed
  } // class VerifyToolbar

  // Action events from requirements popup menu and toolbar
  //
  class ReqContext extends MJPopupMenu implements ActionListener,
                                                       MouseListener
  {
    public MJMenuItem view;
    public MJMenuItem addModify;
    public MJMenuItem delete;

    /**
     * Slots: 0 "jcbReqCtxt", 1 figure handle, 2 panel, 3 action, 4 requirement index.
     */
    private Object[] cbArgs = new Object[5];

    public ReqContext(){
      super();
      view      = newMenu( "View" );
      addModify = newMenu( "Edit/Add Links..." );
      delete    = newMenu( "Delete" );

      // Copy previous arguments for callback.
      cbArgs[1] = mlArgs[1];
      cbArgs[2] = mlArgs[2];
    }

    // newMenu
    private MJMenuItem newMenu( String label ){
      MJMenuItem item = new MJMenuItem( label );
      item.addActionListener( this );
      this.add( item );
      return( item );
    }

    // new_check_menu
    private MJCheckBoxMenuItem newCheckMenuItem( String label,
                                                 MJMenu parent,
                                                 boolean state ){
      MJCheckBoxMenuItem item = new MJCheckBoxMenuItem( label, state );
      item.addActionListener( this );
      parent.add( item );
      return( item );
    }

    // actionPerformed
    // This method dispatches the action events, and
    // triggers a Matlab callback.
    public void actionPerformed( final ActionEvent ae ){
      if( ae.getSource() == view )
        req_callback( "view" );
      else
        if( ae.getSource() == addModify )
          req_callback( "addModify" );
        else
          if( ae.getSource() == delete )
            req_callback( "delete" );
    }

    // req_callback
    // Sends a message to matlab
    private void req_callback( String action ){
      cbArgs[0] = "jcbReqCtxt";
      cbArgs[3] = action;
      // -1 is sent while only the placeholder is listed.
      cbArgs[4] = new Integer( getReqIdx() );

      mlCaller.feval( "vnv_panel_mgr", cbArgs, (CompletionObserver) null );
    }

    // MouseListener methods.
    // Certain input actions from mouse need
    // direct action listens.
    public void mousePressed(MouseEvent e) {}
    public void mouseEntered(MouseEvent e) {}
    public void mouseExited(MouseEvent e) {}
    public void mouseReleased(MouseEvent e) {}
    public void mouseClicked(MouseEvent e) {
      // A double click on the list sends the same "view" request as the menu item.
      if( e.getClickCount() > 1)
        req_callback( "view" );
    }
  } // ReqContext

  /**
   * The panel's own listener does nothing; menu and toolbar events go to the inner classes.
   */
  public void actionPerformed( final ActionEvent ae )
  {
  }

  // Mouse listener for the verification tree
  class VerifyPopupListener extends MouseAdapter {
    /**
     * All three events are checked because the popup trigger arrives on press on some platforms
     * and on release on others.
     */
    public void mousePressed(MouseEvent e) { checkPopup( e ); }
    public void mouseClicked(MouseEvent e) { checkPopup( e ); }
    public void mouseReleased(MouseEvent e) { checkPopup( e ); }

    private void checkPopup( MouseEvent e ){
      if( e.isPopupTrigger() == true ){
        verifyPopup.update_visibility();
        verifyPopup.show( tree, e.getX(), e.getY());
      }
    }
  }

  // Mouse listener for the requirements list control
  class ReqPopupListener extends MouseAdapter {
    public void mousePressed(MouseEvent e) { checkPopup( e ); }
    public void mouseClicked(MouseEvent e) { checkPopup( e ); }
    public void mouseReleased(MouseEvent e) { checkPopup( e ); }

    private void checkPopup( MouseEvent e ){
      if( e.isPopupTrigger() == true ){
        reqPopup.show( reqList, e.getX(), e.getY());
      }
    }
  }

  // Test to make sure works as a window.
  //
  public void testFcn(){
    MJFrame frame = new MJFrame();
    String labels[] = { new String("Root"),
                        new String("Leaf 1" ),
                        new String("subsys" ),
                        new String( "Leaf 2") };

    // Levels {1, 2, 2, 3}: "Root" under the hidden root, "Leaf 1" and "subsys" under it, "Leaf 2"
    // under "subsys".
    double handles[] = { 0, .1, .2, .3 };
    int    levels [] = { 1, 2, 2, 3 };
    int    icons []  = { 0, 1, 0, -1 };
    populate_tree( handles, levels, icons, labels );

    frame.getContentPane().setLayout( new BorderLayout() );
    frame.getContentPane().add( verifyPane, BorderLayout.CENTER );
    frame.setSize( 200, 400 );
    frame.show();
  }

  // tbAction
  class tbAction extends AbstractAction {

    // Constructor
    public tbAction( String label, Icon icon ){
      // These actions supply only label and icon; clicks are handled by
      // VerifyToolbar.actionPerformed.
      super( label, icon );
    }

    // actionPerformed
    public void actionPerformed( ActionEvent e ){
    }
  } // tbAction
} // SlVerifyPanel
