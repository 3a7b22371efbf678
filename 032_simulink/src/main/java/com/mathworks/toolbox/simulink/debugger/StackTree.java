package com.mathworks.toolbox.simulink.debugger;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.mwt.MWTreeView;
import com.mathworks.mwt.table.LabeledImageResource;
import com.mathworks.mwt.table.Style;
import com.mathworks.mwt.table.TreeData;
import com.mathworks.mwt.table.ValueEvent;
import com.mathworks.mwt.table.ValueListener;
import com.mathworks.util.Assert;
import com.mathworks.util.IntHashtable;

import java.awt.Font;
import java.util.ResourceBundle;

/**
 * Shows the debugger stack as a tree. Children are fetched from MATLAB through sldebugui only when
 * needed. A placeholder child keeps the expander visible until then.
 */
public class StackTree extends MWTreeView implements ValueListener {

  /**
   * This field is static, so each new StackTree replaces the Matlab used by all instances.
   */
  private static Matlab sMatlab = null;
  private IntHashtable fStackHash = null;
  private StackTree fStackTree = null;
  /**
   * Set by initStackTreeDisplay and cleared by clearStackTreeDisplay; results that arrive while it
   * is false are dropped.
   */
  private boolean fOkToRefreshTree = false;
  private int fRootId;

  /**
   * Values of 0 or below mean there is nothing to highlight.
   */
  public double fHighlightHandle = -1;

  // Placeholder child object for branches whose children are not loaded yet.
  private StackObject fDummyStackObject = 
      new StackObject("dummy", -1, "inactive", 0, -2, null, 0);

  private static final int NUM_COLS = 3;
  public static final int  OBJECT_COL = 0;
  private static final int BREAK_COL = 1;
  private static final int ID_COL = 2;

  // initial images
	private static final String prefix =
			"/com/mathworks/toolbox/simulink/debugger/resources/";

  private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.simulink.debugger.resources.RES_SimDebugger");

  // Construct tree
  public StackTree(Matlab matlab) {

    sMatlab = matlab;

    // Step 1, initialize stack hash
    fStackHash = new IntHashtable(100);

    // Alias this object
    fStackTree = this;

    // Step 2, initialize tree properties and data model
    getData().setWidth(NUM_COLS);

    // Set column header data
    setColumnHeaderData(OBJECT_COL, sRes.getString("tree.method"));
		setColumnHeaderData(
      BREAK_COL,
      new LabeledImageResource(prefix + "break_gray.gif", ""));
    setColumnHeaderData(ID_COL, sRes.getString("tree.id"));

    // Make column header "sticky"
    getColumnOptions().setHeaderVisible(true);
    getColumnOptions().setResizable(false);
    
    getVScrollbarOptions().setOverlappingHeader(false);

	  // Auto expand column and min auto expand column
    setAutoExpandColumn(OBJECT_COL);
    setMinAutoExpandColumnWidth(30);

    // Fix break column
    setColumnWidth(BREAK_COL, 20);

    // Fix id column
	setColumnWidth(ID_COL, 40);

    // Declare custom cell type
    registerCellType(StackObject.class, new StackCell(this));

    // User custom Tree data model
    setTreeData(new StackTreeData(this));

    // Set properties
    setFont(new Font("Monospaced", Font.PLAIN, 12));
    
    // Make breaks checkboxes
    Style checkStyle = new Style(Style.H_ALIGNMENT | Style.EDITABLE);
    checkStyle.setEditable(true);
    checkStyle.setHAlignment(1);
    setColumnStyle(BREAK_COL, checkStyle);
    
	Style idCellStyle = new Style(Style.H_ALIGNMENT);
	idCellStyle.setHAlignment(2);
	setColumnStyle(ID_COL, idCellStyle);

    // Manage events
    addValueListener(this);
  }

  // ValueListener interface method
  public void valueChanged(ValueEvent e) {
    int row = e.getRow();
    if (e.getColumn() == BREAK_COL) {
      TreeData treeData = getTreeData();
      int cellId = treeData.getItemId(row);
      Boolean breakBool = (Boolean) treeData.getItem(cellId, BREAK_COL);
      StackObject stackObj = (StackObject) treeData.getItem(cellId, OBJECT_COL);
      // The row's StackObject is updated to match the checkbox before the break or clear command
      // goes to MATLAB.
      stackObj.setBreak(breakBool.booleanValue());
      if (breakBool.booleanValue()) {
        sMatlab.evalNoOutput(
          "break m:" + stackObj.getIndex(), 2048);
      } else {
        sMatlab.evalNoOutput(
          "clear m:" + stackObj.getIndex(), 2048);
      }
    }
  }

  public void highlightHandle(boolean i_Hilite) {
     if (fHighlightHandle > 0) {
        Object[] args = new Object[2];
        args[0] = new Double(fHighlightHandle);
        args[1] = new String(i_Hilite ? "find" : "none");
        sMatlab.feval("hilite_system", args, (CompletionObserver)null);
     }
  }

  /**
   * A user expansion always fetches children and expands the node itself.
   */
  public void expandItem(int cellId) {
    showStackTreeDisplay(cellId, true, true);
  }

  /**
  * Clear display
  */
  public void clearStackTreeDisplay() {
    // With the hash emptied, every object in the next result is treated as new and added.
    fStackHash.clear();
    removeAllItems();
    highlightHandle(false);
    fOkToRefreshTree = false;  // For async
  }

  /**
   * Fill stack form data from scratch
   */
  public void initStackTreeDisplay() {

    // Clear Stack tree display
    clearStackTreeDisplay();
    fOkToRefreshTree = true;  // For async

    // Parent id -1 puts the results at the top level.
    Object[] args = {new String("GetTopLevelStackData"),
                     new Integer(0)};
    sMatlab.feval("sldebugui", args, new StackCompletionObserver(-1, false));
  }

  // Add a dummy Stackobject child to node cellId.
  private void addDummyObjectChild(int cellId) {
    // Placeholder row; setBranch makes the node expandable before any real children exist.
    Object[] insertedRow = new Object[NUM_COLS];
    insertedRow[OBJECT_COL] = fDummyStackObject;
    insertedRow[BREAK_COL] = new Boolean(false);
    insertedRow[ID_COL] = new String("-1");
    getTreeData().setBranch(cellId, true);
    addItem(cellId, insertedRow, false);
  }

  /**
   * Completion observer for stack query callbacks.
   */
  private class StackCompletionObserver implements CompletionObserver {

    // Instance variables
    private int fParentId;
    private boolean fExpand;

    // Constructor
    public StackCompletionObserver(int i_ParentId, boolean i_Expand) {
      fParentId = i_ParentId;
      fExpand = i_Expand;
    }

    // Completion method
    public void completed(int i_Value, Object i_EvalResult) {

      // Any nonzero execution status discards the result without changes.
      if (Matlab.getExecutionStatus(i_Value) != 0) return;

      // Unpack results
      Object[] results = (Object[])i_EvalResult;
      
      // Remove placeholder child object from node fParentId if necessary.
      int [] existingChildren = getChildren(fParentId);
      // The placeholder is only added to nodes with no loaded children, so it can only be child 0.
      if (existingChildren != null && existingChildren.length > 0 &&
    	  getTreeData().getItem(existingChildren[0], OBJECT_COL) == fDummyStackObject) {
        removeItem(existingChildren[0]);
      }

      int cellId;
      
      // Got to loop over entire list, needed for break/action point display
      //   resolution.  StackObjects are collected and assigned to CellObject
      Boolean[] expandVec = new Boolean[results.length];
      int cnt = 0;
      
      // Must get children after node placeholder removal, if appropriate
      int[] childIds = getChildren(fParentId);

      // Skip all updates if invalid state possible, no refresh
      if (fOkToRefreshTree) {
        for (int i = 0; i < results.length; i++) {
          StackObject stackObject = (StackObject)results[i];
          StackObject existingObject = (StackObject) fStackHash.get(stackObject.getIndex());
          if (existingObject == null) {
            // new object
            Object[] insertedRow = new Object[NUM_COLS];
            insertedRow[OBJECT_COL] = stackObject;
            insertedRow[BREAK_COL] = new Boolean(stackObject.getBreak());
            insertedRow[ID_COL] = new String("" + stackObject.getIndex());
            cellId = addItem(fParentId, insertedRow, stackObject.hasChildren());
            if (stackObject.hasChildren()) {
				addDummyObjectChild(cellId);
            }
            expandVec[i] = new Boolean(false);
            fStackHash.put(stackObject.getIndex(), stackObject);   
          } else {
            // Existing object: update its row in place.
            cellId = childIds[cnt];
            boolean hadChildren = existingObject.hasChildren();
            // Only applies to TreeData access
            StackTreeData treeData = (StackTreeData) getTreeData();
            // The expand decision uses the old status, read before copyPropertiesFrom overwrites
            // it.
            expandVec[i] = new Boolean(
              existingObject.isActive()
              || existingObject.isEntry()
              || existingObject.isExit()
              || treeData.isExpanded(cellId));
            // Copying in place keeps the same object in the row and in fStackHash.
            existingObject.copyPropertiesFrom(stackObject);
            treeData.setItem(cellId, BREAK_COL, new Boolean(stackObject.getBreak()));   
            if (!hadChildren && existingObject.hasChildren()) {
              // Schedule placeholder child node without associated object.
              addDummyObjectChild(cellId);
            }
            // Only increment existing cell count
            cnt++;
          }
          if (stackObject.isEntry() || stackObject.isExit()) {
              // Scroll to active row.
              // Scroll the cell, not the header
              StackTreeData railTreeData = ((StackTreeData)getTreeData());
              int row = railTreeData.getItemIndex(cellId);
              // -2 means the item has no row index, so there is nothing to scroll to.
              if ( row != -2 ) {
                  scrollToCell(row,0);
              }
          }
        }
        // Every current child row must have matched one existing object.
        Assert._assert(childIds.length == cnt, sRes.getString("error.children"));
        StackObject stackObject = (StackObject)getTreeData().getItem(fParentId, OBJECT_COL);
        // Expand the parent if requested, at the root, or when it is active.
        if (fExpand || stackObject == null || stackObject.isActive()) {
            ((StackTreeData)fStackTree.getTreeData()).expandItemNoUpdate(fParentId);
        }
        childIds = getChildren(fParentId);
        // After additions, the rows match results one to one, so expandVec[i] belongs to
        // childIds[i].
        Assert._assert(results.length == childIds.length, sRes.getString("error.populating"));
        // Now expand children as appropriate
        if (childIds != null && childIds.length > 0) {
          for (int i = 0; i < childIds.length; i++) {
            // This recurses: each child fetches its own children only if it is flagged or in an
            // active, entry or exit state.
            showStackTreeDisplay(childIds[i], expandVec[i].booleanValue(), false);
          }
        }
        if (fParentId == -1) {
          // The first top-level row is recorded as the root.
          fRootId = childIds[0];
        }
        // Select first row if none selected
        int [] selRows = fStackTree.getSelectedRows();
        if (selRows == null || selRows.length == 0) {
          fStackTree.select(0, 0);
        }
        fStackTree.repaint();
      }
    }
  }

  // Refresh the tree from the top level stack data
  public void showStackTreeDisplay() {
    Object[] args = { new String("GetTopLevelStackData"),
                      new Integer(0) };
    // On the MATLAB thread the call runs synchronously, and status 0 is passed so the observer
    // accepts the result. Elsewhere the call is queued asynchronously.
    if (NativeMatlab.nativeIsMatlabThread()) {
      try {
        Object result =
          Matlab.mtFeval("sldebugui", args, 1);
        (new StackCompletionObserver(-1, false)).completed(0, result);
      } catch (Exception x) {
        x.printStackTrace();
      }
    } else {
        sMatlab.feval("sldebugui", args,
           new StackCompletionObserver(-1, false));
    }
  }

  /**
  * Populate the children of a node on the stack
  */
  private void showStackTreeDisplay(int i_ParentId, boolean i_ForceCall, boolean i_Expand) {
    // Only forced, active, entry or exit nodes request their children
    StackObject stackObject = (StackObject)getTreeData().getItem(i_ParentId, OBJECT_COL);
    // Other nodes keep their placeholder until expanded by the user.
    if ( (i_ForceCall) ||
         (stackObject.isActive()) ||
         (stackObject.isEntry()) ||
         (stackObject.isExit()) ) {
      int [] objectsIndices = stackObject.getChildren();
      if (objectsIndices != null) {
        Integer[] args = new Integer[objectsIndices.length];
        for (int i = 0; i < objectsIndices.length; i++) {
          args[i] = new Integer(objectsIndices[i]);
        }
        Object[] temp = { new String("GetStackData"), args };
        if (NativeMatlab.nativeIsMatlabThread()) {
          try {
            Object result =
              Matlab.mtFeval("sldebugui", temp, 1);
            (new StackCompletionObserver(i_ParentId, i_Expand)).completed(0, result);
          } catch (Exception x) {
            x.printStackTrace();
          }
        } else { 
          sMatlab.feval("sldebugui", temp,
            new StackCompletionObserver(i_ParentId, i_Expand));
        }
      }
    }
  }  
}
