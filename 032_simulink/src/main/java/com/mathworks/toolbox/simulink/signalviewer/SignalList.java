package com.mathworks.toolbox.simulink.signalviewer;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwt.MWTList;
import com.mathworks.util.Assert;
import com.mathworks.util.ResLoader;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Hashtable;

/** This class represents a list of signals in the SignalViewer application.
*/
public class SignalList
    extends MWTList
    implements ItemListener, ActionListener
{
/* Custom events' ID, which are used by SignalList class for the implementation
* of the behavior, beyond the built-in features of MWTList.
*/
/* Fired when the user checks a checkbox in a checkmarkable SignalList;
* the action command holds the signal handle.
*/   
  public static final int CHECKMARK_ITEM = 7456;
/* Fired when the user unchecks a checkbox in a checkmarkable SignalList;
* the action command holds the signal handle.
*/   
  public static final int REMOVE_ITEM = 6547;
/* Fired when all items are removed from the list.
*/
  public static final int REMOVE_ALL = 72698;
/* Pass items' handles to event's listeners. Listeners will decide 
* themselves, what to do with the signal.
*/
  public static final int ITEM_SELECTED = 72498;
  public static final int ITEM_DESELECTED = 72598;

  public static final String sSimulinkInterfaceFunction = "sviewer";

/* Icons for the signal list.
*/
  private Image imTestPointIcon = null;
  private Image imBulletIcon = null;
  private Image imCheckmarkIcon = null;
  private Image imHilitedTestPointIcon = null;
  private Image imHilitedBulletIcon = null;
  private Image imHilitedCheckmarkIcon = null;
/* Names of image resources, containing the icons.
*/
  private String sTestPointIconName = "resources/testpoint.gif";
  private String sBulletIconName = "resources/bullet.gif";
  private String sCheckmarkIconName = "resources/checkmark.gif";
  private String sHilitedTestPointIconName = "resources/htestpoint.gif";
  private String sHilitedBulletIconName = "resources/hbullet.gif";
  private String sHilitedCheckmarkIconName = "resources/hcheckmark.gif";

  private Double fDbl_CurrentHandle = null;
  private boolean fb_WaitingForReply = false;

  private static Simulink The_Simulink = null;

  private boolean bIsTestPoint[];
  private boolean bIsSelected[];
  private boolean bIsCheckmarkable = false;
  private int iNextId = 0;
  private Hashtable hSignalHandles;

  private String sListIdentificator = null;
/* This field is initialized in constructor. It has only two possible values,
* which are represented in the class as a pair of String constants:
* "LIST_WITH_ACTIVE_CHECKMARK_CONTROLS" and 
* "LIST_WITHOUT_ACTIVE_CHECKMARK_CONTROLS".
* For a list with LIST_WITHOUT_ACTIVE_CHECKMARK_CONTROLS, each call of
* setCurrentHandle(Double) adds the name of the signal with that handle.
* For a list with LIST_WITH_ACTIVE_CHECKMARK_CONTROLS, each call of
* setCurrentHandle(Double) erases the list and fills it with all the signals
* of the block with the given handle. Each entry shows the signal label
* (or source block and port), the source and the port, and has a check box.
* Checking or unchecking it fires CHECKMARK_ITEM or REMOVE_ITEM.
*/
  private static final byte ICON_COLUMN = 0;
  private static final byte CHECKBOX_COLUMN = 1;

  private static final String LIST_WITH_ACTIVE_CHECKMARK_CONTROLS =
      "LIST_WITH_ACTIVE_CHECKMARK_CONTROLS";
  private static final String LIST_WITHOUT_ACTIVE_CHECKMARK_CONTROLS =
      "LIST_WITHOUT_ACTIVE_CHECKMARK_CONTROLS";

/* Set current block, whose signals we are showing in the list.
*/
  private void setCurrentHandle(Double fDbl_CurHandle)
  {
    fDbl_CurrentHandle = fDbl_CurHandle;
    updateList();
  }

  private synchronized void updateList()
  {
    // No request is sent before the first handle is set or while a reply is marked pending.
    if (fb_WaitingForReply || fDbl_CurrentHandle == null)
      return;
    fb_WaitingForReply = true;

    // sListIdentificator is only ever assigned one of the two constants, so comparing references
    // picks the right branch.
    if (sListIdentificator == LIST_WITH_ACTIVE_CHECKMARK_CONTROLS)
    {
      // super.removeAll clears the rows without firing REMOVE_ALL, which the public removeAll
      // would fire. The rows are refilled later in CompleteTreePopulation.
      super.removeAll();
      // Five outputs are expected, in order: handles, labels, sources, ports and test point flags,
      // read as oData[0] to oData[4].
      The_Simulink.feval(sSimulinkInterfaceFunction, "GetSignalLayer",
          fDbl_CurrentHandle, 5, new SignalListCompletionObserver(fDbl_CurrentHandle));
    } else if (sListIdentificator == LIST_WITHOUT_ACTIVE_CHECKMARK_CONTROLS)
      The_Simulink.feval(sSimulinkInterfaceFunction, "GetSignalName",
          fDbl_CurrentHandle, 2, new SignalListCompletionObserver(fDbl_CurrentHandle));
    else
      Assert._assert(false, "Unknown value of the sListIdentificator field "+
          "of SignalList class detected");
  }

  private Double getCurrentHandle()
  {
    return fDbl_CurrentHandle;
  }

  private Double getHandleOfItem(int i_Id)
  {
    if (sListIdentificator == LIST_WITH_ACTIVE_CHECKMARK_CONTROLS)
      return (Double) hSignalHandles.get(new Integer(i_Id));
    for (Enumeration en = hSignalHandles.keys(); en.hasMoreElements();)
    {
      Object oKey = en.nextElement();
      if (new Integer(i_Id).equals(hSignalHandles.get(oKey)))
        return (Double) oKey;
    }
    return null;
  }

/* Item ids stay as they were given; the rows below the removed one move up, and the
* test point flags, which drawItem reads by row, move with them.
*/
  private void removeItem(int i_Id)
  {
    int i_Row = 0;
    for (int i = getFirstItem(); i != i_Id && i != -1; i = getNextItem(i))
      i_Row++;
    this.remove(i_Id);
    System.arraycopy(bIsTestPoint, i_Row + 1, bIsTestPoint, i_Row, bIsTestPoint.length - i_Row - 1);
  }

/* Public methods, used for changing fields' values.
*/
  public void setTestPointIcon(Image im_ImageResource)
  {
    imTestPointIcon = im_ImageResource;
  }

  public void setTestPointIcon(String s_FileName)
  {
    ResLoader lCallback = new ResLoader(this);
    imTestPointIcon = lCallback.loadImage(s_FileName);
    lCallback.waitForPendingImages();
  }

  public void setBulletIcon(Image im_ImageResource)
  {
    imBulletIcon = im_ImageResource;
  }

  public void setBulletIcon(String s_FileName)
  {
    ResLoader lCallback = new ResLoader(this);
    imBulletIcon = lCallback.loadImage(s_FileName);
    lCallback.waitForPendingImages();
  }

  public void setCheckmarkIcon(Image im_ImageResource)
  {
    imCheckmarkIcon = im_ImageResource;
  }

  public void setCheckmarkIcon(String s_FileName)
  {
    ResLoader lCallback = new ResLoader(this);
    imCheckmarkIcon = lCallback.loadImage(s_FileName);
    lCallback.waitForPendingImages();
  }

  public void setHilitedTestPointIcon(Image im_ImageResource)
  {
    imHilitedTestPointIcon = im_ImageResource;
  }

  public void setHilitedTestPointIcon(String s_FileName)
  {
    ResLoader lCallback = new ResLoader(this);
    imHilitedTestPointIcon = lCallback.loadImage(s_FileName);
    lCallback.waitForPendingImages();
  }

  public void setHilitedBulletIcon(Image im_ImageResource)
  {
    imHilitedBulletIcon = im_ImageResource;
  }

  public void setHilitedBulletIcon(String s_FileName)
  {
    ResLoader lCallback = new ResLoader(this);
    imHilitedBulletIcon = lCallback.loadImage(s_FileName);
    lCallback.waitForPendingImages();
  }

  public void setHilitedCheckmarkIcon(Image im_ImageResource)
  {
    imHilitedCheckmarkIcon = im_ImageResource;
  }

  public void setHilitedCheckmarkIcon(String s_FileName)
  {
    ResLoader lCallback = new ResLoader(this);
    imHilitedCheckmarkIcon = lCallback.loadImage(s_FileName);
    lCallback.waitForPendingImages();
  }

  public void invalidateDefaultIcons()
  {
    imTestPointIcon = null;
    imBulletIcon = null;
    imCheckmarkIcon = null;
    imHilitedTestPointIcon = null;
    imHilitedBulletIcon = null;
    imHilitedCheckmarkIcon = null;
  }

  private class SignalListCompletionObserver implements CompletionObserver
  {
    private Double fDbl_local_Handle = null;

    private SignalListCompletionObserver()
    {}

    public SignalListCompletionObserver(Double fDbl_curHandle)
    {
      fDbl_local_Handle = fDbl_curHandle;
    }

    public void completed(int id, Object result)
    {
      switch (Matlab.getExecutionStatus(id))
      {
        case 0: // call succeeded
          fb_WaitingForReply = false;

          // Handles are compared by reference, so a newer Double with the same value still counts
          // as a change. A reply for a handle that is no longer current is dropped, and the
          // current handle is requested again.
          if (fDbl_local_Handle != fDbl_CurrentHandle)
          {
            updateList();
            return;
          }
                 
          if (sListIdentificator == LIST_WITH_ACTIVE_CHECKMARK_CONTROLS)
            CompleteTreePopulation(result);
          else if (sListIdentificator == LIST_WITHOUT_ACTIVE_CHECKMARK_CONTROLS)
            CompleteSignalAding(result);
          else
            Assert._assert(false, "Unknown value of the sListIdentificator field "+
                "of SignalList class detected");
          break;
        default:
          // Any non-zero status is only reported through Assert, and the list is left unchanged.
          fb_WaitingForReply = false;
          Assert._assert(false, "Error in dara returned");
      }
    }

    private void CompleteTreePopulation(Object od)
    {
      Object oData[] = (Object[]) od;
      double daObjectHandles[] = (oData[0] != null) ?
          (double[]) oData[0] : null;
      String saSignalLabels[] = (oData[1] != null) ?
          (String[]) oData[1] : null;
      String saSignalSources[] = (oData[2] != null) ?
          (String[]) oData[2] : null;
      String saSignalPorts[] = (oData[3] != null) ?
          (String[]) oData[3] : null;

      int iLength = (daObjectHandles != null) ?
          daObjectHandles.length : 0;

      // On an empty layer the list stays cleared, and bIsTestPoint and bIsSelected keep their
      // previous arrays.
      if (iLength == 0) // There is no signals on a given layer
        return;

      // Create arrays for signal lists
      hSignalHandles = new Hashtable();
      boolean[] ba_IsTestPoint = The_Simulink.ConvertStrings2Booleans((String[])oData[4]);
      bIsTestPoint = new boolean[iLength];
      bIsSelected = new boolean[iLength];

      // Populate the list
      for (int i = 0; i < iLength; i++)
      {
        if (daObjectHandles[i] != Simulink.INVALID_HANDLE)
        {
          // This maps row id to signal handle. clickItem and itemStateChanged look the handle up
          // by row index.
          hSignalHandles.put(new Integer(iNextId),
              new Double(daObjectHandles[i]));
          // Unlabeled signals are named after their source and port
          if (saSignalLabels[i].length() == 0)
            saSignalLabels[i] = saSignalSources[i] + "_Port" + saSignalPorts[i];
          // The columns are icon, checkbox, label, source and port. The first two stay empty
          // because drawItem paints them. Newlines are replaced so each entry stays on one row.
          add( -1, iNextId++, new String[]
              {"", "", saSignalLabels[i].replace('\n', ' '),
              saSignalSources[i].replace('\n', ' '), saSignalPorts[i]}, null, false);
          bIsTestPoint[iNextId - 1] = ba_IsTestPoint[i];
          bIsSelected[iNextId - 1] = false;
        }
      }
      return;
    }

    private void CompleteSignalAding(Object od)
    {
      Object oData[] = (Object[]) od;
      String[] sa_SignalLabels = (String[]) oData[0];
      boolean[] ba_IsTestPoint =
          The_Simulink.ConvertStrings2Booleans((String[]) oData[1]);

/*  Implemented only for a case, when only one signal per object is allowed.
*  Otherwise only the first signal's status will be saved with this implementation.
*/
      int i_Row = getRows();
      if (i_Row >= bIsTestPoint.length)
      {
        boolean[] ba_Grown = new boolean[i_Row * 2 + 1];
        System.arraycopy(bIsTestPoint, 0, ba_Grown, 0, bIsTestPoint.length);
        bIsTestPoint = ba_Grown;
      }
      bIsTestPoint[i_Row] = ba_IsTestPoint[0];

/* The signal handle maps to the id of its item in the list.
*/
      hSignalHandles.put(fDbl_local_Handle, new Integer(iNextId));

      SignalList.this.add( -1, iNextId++, new String[]
          {"", sa_SignalLabels[0]}, null, false);
      return;
    }
  }

  /**
   * A list with more than two columns gets checkboxes. b_SetCheckmarkable decides whether clicks
   * toggle them. The given Simulink is stored in a static field shared by all lists.
   */
  public SignalList(boolean b_SetCheckmarkable, int i_ColumnNumber,
      Simulink Local_Simulink)
  {
    super(false, false, i_ColumnNumber);
    setDrawColumnLines(false);
    setDrawRowLines(false);
    setWholeItemSelect(true);
// The type of the list is defined by the number of columns.
// With more than two columns the list has checkboxes, otherwise names only.
    if (i_ColumnNumber > 2)
      sListIdentificator = LIST_WITH_ACTIVE_CHECKMARK_CONTROLS;
    else
      sListIdentificator = LIST_WITHOUT_ACTIVE_CHECKMARK_CONTROLS;

/* The bIsTestPoint is initialized to contain a fixed amount of signals.
*/
    bIsTestPoint = new boolean[1000];
    bIsCheckmarkable = b_SetCheckmarkable;
    The_Simulink = Local_Simulink;
    hSignalHandles = new Hashtable();

/* Read default icons for the given
* instance of the list.
*/
    ResLoader lCallback = new ResLoader(this);
    imTestPointIcon = lCallback.loadImage(sTestPointIconName);
    imBulletIcon = lCallback.loadImage(sBulletIconName);
    imCheckmarkIcon = lCallback.loadImage(sCheckmarkIconName);
    imHilitedTestPointIcon = lCallback.loadImage(sHilitedTestPointIconName);
    imHilitedBulletIcon = lCallback.loadImage(sHilitedBulletIconName);
    imHilitedCheckmarkIcon = lCallback.loadImage(sHilitedCheckmarkIconName);
    // This blocks until all six default icons are loaded.
    lCallback.waitForPendingImages();

/* Add item listeners, that are used to detect item selection
*/
    addItemListener(this);
  }

  /**
   * This public clear notifies action listeners with REMOVE_ALL. Internal resets call
   * super.removeAll so they do not fire it.
   */
  public void removeAll()
  {
    super.removeAll();
    processActionEvent(new ActionEvent(this, REMOVE_ALL, "remove_all"));
  }

/* Received an item state change event. We fire 1 of the 2 following
* events, depending on type of the state change:
* 1) ItemEvent.SELECTED fires (SignalList.ITEM_SELECTED, handle of the
*    signal)
* 2) ItemEvent.DESELECTED fires (SignalList.ITEM_DESELECTED)
*/
  public void itemStateChanged(ItemEvent e)
  {
    int i_Index;
    String s_Handle;
    
    switch (e.getStateChange())
    {
      case ItemEvent.SELECTED:
        i_Index = getFirstSelectedItem();
        // Only the first selected row is reported. If that row has no handle in the map, the
        // command becomes the string "null".
        s_Handle = String.valueOf(
            getHandleOfItem(i_Index));
        processActionEvent(new ActionEvent(this, ITEM_SELECTED,
            s_Handle));
        break;
      case ItemEvent.DESELECTED:
        processActionEvent(new ActionEvent(this, ITEM_DESELECTED,
            "deselected"));
        break;
    }
  }

/* Handle item's selection/deselection and recalculate check marks for selections 
* when it is necessary.
*/
  public void actionPerformed(ActionEvent e)
  {
    String[] AnswerFromSimulink;
    
    switch (e.getID())
    {
    case SVTree.ITEM_SELECTED:
    {
// The action command is an MString whose first element is the handle to show.
      AnswerFromSimulink = Simulink.MString2Array(e.getActionCommand());
      // Row ids restart at 0 before the list is refilled for a new handle.
      iNextId = 0;
      setCurrentHandle(Double.valueOf(AnswerFromSimulink[0]));
      break;
    }
    
    case SVTree.ITEM_DESELECTED:
    {
/*  Reset the list; it will be populated again when a handle is set.
*/
      iNextId = 0;
      super.removeAll();
      break;
    }

    case CHECKMARK_ITEM:
/*  Show the signal with the handle given in the action command.
*/
      setCurrentHandle(Double.valueOf(e.getActionCommand()));
      break;

    case REMOVE_ALL:
    {
/* Blank all the check boxes of the signal lists.
*/
      if (sListIdentificator == LIST_WITH_ACTIVE_CHECKMARK_CONTROLS && bIsSelected != null)
      {
        // Only the check states are cleared; the rows stay in the list.
        for (int i = 0; i < bIsSelected.length; i++)
          bIsSelected[i] = false;
        repaint();
      }
      break;
    } // End case REMOVE_ALL

    case REMOVE_ITEM:
/* Remove the signal with the given handle from a list without checkboxes.
* Nothing happens if the list has checkboxes.
*/
      if (sListIdentificator == LIST_WITHOUT_ACTIVE_CHECKMARK_CONTROLS)
        removeItem( ( (Integer) hSignalHandles.remove(Double.valueOf(
            e.getActionCommand()))).intValue()); // from the signal handle to its item id
      break;
    } // end switch (e.getID)
  }

/* If a checkbox is clicked, toggles it and dispatches this information
* to other objects.
* Return false to have MWTList perform default selection handling
* on an item.
*/
  public boolean clickItem(MouseEvent e, int y, int x, Rectangle r)
  {
    switch (x)
    {
      case ICON_COLUMN:
        return true; // Don't do anything
      case CHECKBOX_COLUMN:
        if (sListIdentificator == LIST_WITHOUT_ACTIVE_CHECKMARK_CONTROLS)
          return false;// Call default selection handling
/* This happens  only for signal lists with checkboxes.
*/
        if (bIsCheckmarkable)
        {
          // The flag is flipped first, so the event reflects the new state. Checking fires
          // CHECKMARK_ITEM and unchecking fires REMOVE_ITEM, each carrying the row's handle.
          bIsSelected[y] = !bIsSelected[y];
          repaint(r.x, r.y, r.width, r.height);
          if (bIsSelected[y])
          {
            processActionEvent(new ActionEvent(this, CHECKMARK_ITEM,
                String.valueOf( (Double) hSignalHandles.get(new Integer(y)))));
          } else
          {
            processActionEvent(new ActionEvent(this, REMOVE_ITEM,
                String.valueOf( (Double) hSignalHandles.get(new Integer(y)))));
          }
          return true; // don't call default selection handling
        } 
      // In a list with checkboxes that is not checkmarkable, a click in the checkbox column falls
      // through to here.
      default:
        return false; // Call default selection handling
    }
  }

/* Draws check box, marked appropriately.
* The column is numbered "x", the row is numbered "y".
* Draws different icons if the item is currently selected.
* Use isSelected(int row) method to check, if a
* given element is in the selection.
*/
  public void drawItem(Graphics g, int y, int x, Rectangle r, boolean b_IsInList)
  {
    switch (x)
    {
      case ICON_COLUMN:
        // Rows that are not test points leave the icon column blank.
        if (bIsTestPoint[y])
        {
          if (isSelected(y))
            g.drawImage(imHilitedTestPointIcon, r.x, r.y, 16, 16, this);
          else
            g.drawImage(imTestPointIcon, r.x, r.y, 16, 16, this);
        }
        break;
      case CHECKBOX_COLUMN:
        if (bIsCheckmarkable)
        {
          if (bIsSelected[y])
          {
            if (isSelected(y))
              g.drawImage(imHilitedCheckmarkIcon, r.x, r.y, 16, 16, this);
            else
              g.drawImage(imCheckmarkIcon, r.x, r.y, 16, 16, this);
          } else
          {
            if (isSelected(y))
              g.drawImage(imHilitedBulletIcon, r.x, r.y, 16, 16, this);
            else
              g.drawImage(imBulletIcon, r.x, r.y, 16, 16, this);
          }
        } else
          super.drawItem(g, y, x, r, b_IsInList);
        break;
      default:
        super.drawItem(g, y, x, r, b_IsInList);
    }
  }

}
