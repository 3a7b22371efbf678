/*
 * Holds one node of the debugger stack: a name, a numeric handle, a status string, a break flag,
 * an index and the indices of its child nodes. The status queries compare the status
 * case-insensitively with entry, active and exit. The break and is-block flags arrive as ints, and
 * only the value 1 counts as true. copyPropertiesFrom updates an existing node in place from a
 * newer one.
 */
package com.mathworks.toolbox.simulink.debugger;

// Contains all properties of a stack object displayed in the StackTree.
public class StackObject {
  
  private String fName = null;
  private double fHandle = 0;
  private String fStatus = null;
  private int fBreak = 0;
  private int fIndex = 0;
  private int [] fChildren = null;
  private boolean fIsBlock = false;
  
  // Constructor
  public StackObject(String i_Name,
                     double i_Handle,
                     String i_Status,
                     int i_Index,
                     int [] i_Children) {
    // This form sets no break and marks the node as not a block.
    this(i_Name, i_Handle, i_Status, 0, i_Index, i_Children, 0);
  }
  
  public StackObject(String i_Name,
                     double i_Handle,
                     String i_Status,
                     int i_Break,
                     int i_Index,
                     int [] i_Children,
                     int i_IsBlock) {
    fName = i_Name;
    fHandle = i_Handle;
    fStatus = i_Status;
    fBreak = i_Break;
    fIndex = i_Index;
    fChildren = i_Children;
    // Any value other than 1, such as 0 or 2, gives false.
    fIsBlock = i_IsBlock == 1;
  }
  
  public String getName() {
    return fName;
  }

  public double getHandle() {
    return fHandle;
  }
  
  public String getStatus() {
    return fStatus;
  }
  
  /**
   * The status must not be null, or these checks throw NullPointerException.
   */
  public boolean isEntry() {
    return (fStatus.equalsIgnoreCase("entry"));
  }
  
  public boolean isActive() {
    return (fStatus.equalsIgnoreCase("active"));
  }
  
  public boolean isExit() {
    return (fStatus.equalsIgnoreCase("exit"));
  }
  
  public void setBreak(boolean i_Break) {
     fBreak = i_Break ? 1 : 0;
  }
  
  public boolean getBreak() {
    return fBreak == 1;
  }
  
  public int getIndex() {
    return fIndex;
  }
  
  public int [] getChildren() {
    return fChildren;
  }

  /**
   * A null array and an empty array both mean no children.
   */
  public boolean hasChildren() {
     boolean hasKids = fChildren != null;
     if (hasKids) {
        hasKids = fChildren.length > 0;
     }
    return hasKids;
  }

  public boolean getIsBlock() {
    return fIsBlock;
  }
  
  public String toString() {
    return fName;
  }
  
  /**
   * Copy properties from another StackObject
   */
  public void copyPropertiesFrom(StackObject stackObj) {
    // The source's name and status must not be null, because both are passed to new String.
    fName = new String(stackObj.fName);
    fHandle = stackObj.fHandle;
    fStatus = new String(stackObj.fStatus);
    fBreak   = stackObj.fBreak;
    fIndex   = stackObj.fIndex;
    // The child indices are copied into a new array. A null source array becomes an empty one, so
    // hasChildren stays false while getChildren no longer returns null.
    int cnt = stackObj.fChildren == null ? 0 : stackObj.fChildren.length;
    int [] children = new int[cnt];
    for (int i = 0; i < cnt; i++) {
       children[i] = stackObj.fChildren[i];
    }
    fChildren = children;
    fIsBlock = stackObj.fIsBlock;
  }
}
