/*
 * Lets the user pick which signals inside referenced models are logged for one model reference
 * block, and how each is logged: custom name, point limit, decimation and frame logging. Each
 * load, from the constructor, a tree click, Refresh or window activation, goes through populate,
 * which sends a "Populate" request to the MATLAB function modelrefsiglog. PopulateListener then
 * rebuilds one DataCheckbox per signal and a set of Hashtables keyed by those checkboxes. Listener
 * methods copy widget edits into the tables and record 1-based changed rows. Apply and OK send
 * every row back with "ApplyAll", and closing waits for a "Close" call to finish before the frame
 * is disposed.
 */
package com.mathworks.toolbox.simulink.mdlrefsignallog;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJStatusBar;
import com.mathworks.mwt.MWBorderLayout;
import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWCardPanel;
import com.mathworks.mwt.MWCheckbox;
import com.mathworks.mwt.MWGroupbox;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWSplitter;
import com.mathworks.mwt.MWTextField;
import com.mathworks.mwt.command.MWCommandPanel;
import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.mwt.dialog.MWAlert;
import com.mathworks.toolbox.simulink.signalselector.CellRenderer;
import com.mathworks.toolbox.simulink.signalselector.DataCheckbox;
import com.mathworks.toolbox.simulink.signalselector.SignalTable;
import com.mathworks.toolbox.simulink.signalviewer.SVTree;
import com.mathworks.toolbox.simulink.signalviewer.Simulink;
import com.mathworks.util.Assert;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.SwingUtilities;

public class ModelReferenceSignalLog
  extends MWCommandPanel
  implements ActionListener, MouseListener, FocusListener, ItemListener, TextListener
{
  /**
   * Supplies the localized labels. ResourceBundle.getString throws MissingResourceException for
   * any key the bundle lacks.
   */
  private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.simulink.mdlrefsignallog.resources.RES_mdlrefsiglog");

  private SVTree fModelTree;
  private int fNumOfTestPoints = 0;
  private MWCardPanel fSignalPanel;
  private SignalTable fSignalTable;
  /**
   * Entries of fLogChoice in this order. Index 0 means use the signal name and index 1 means a
   * custom name, which is why the code tests getSelectedIndex() == 1 for "custom".
   */
  private String[] fVarName =
  { sRes.getString("items.useSigName"), sRes.getString("items.custom") };

  /**
   * Its state is sent as the block's DefaultDataLogging parameter, "on" or "off". While it is
   * checked the table is light gray and every per-signal control is kept disabled through
   * getDefaultDataLogging.
   */
  MWCheckbox fSpecifiedByReferenceModel;
  /**
   * Set when the default-logging checkbox toggles. Only then does setParamDefaultDataLogging call
   * set_param, and after a load it is the value the Apply button is restored to.
   */
  private boolean fSpecifiedByRefModelButtonDirty = false;
  /**
   * Second flag of the Populate request. It is true for the first load and after Refresh, and
   * PopulateListener resets it to false after each successful load.
   */
  private boolean fDiveIntoRefMdls = true;

  MWGroupbox fDataPanel;

  MWCheckbox fMaxPointsCheckBox;
  MWCheckbox fDecimationCheckBox;
  MWCheckbox fLogFramesIndividuallyCheckBox;
  MWTextField fMaxPointsEditBox;
  MWTextField fDecimationEditBox;

  MWCheckbox fLogSigDataCheckBox;
  MWTextField fCustomSigName;
  MWLabel fSignalNameEditBox;
  MJComboBox fLogChoice;
  private MJStatusBar fStatusBar;
  private MJStatusBar.Field fLockStatusLabel;

  private MWButton fHelpButton;
  private MWButton fCancelButton;
  private MWButton fApplyButton;
  private MWButton fOkButton;
  private MWButton fRefreshButton;

  /**
   * Both handles stay -1 until the constructor stores the values it is given. Every MATLAB request
   * passes them as Doubles.
   */
  private double fModelHandle = -1.0D;
  private double fModelRefBlockHandle = -1.0D;

  private Matlab fMatlab = Simulink.getSimulinkInstance();

  /**
   * Set by a failed load. While it is true, window activation no longer reloads automatically.
   */
  private boolean fPopulateError = false;
  /**
   * Guards against overlapping loads. Only a successful PopulateListener or the Refresh button
   * clears it, so after a failed load only Refresh can start another one.
   */
  private boolean fCurrentlyPopulating = false;
  /**
   * Set once doClose has to interrupt MATLAB. From then on populate returns at once, and
   * actionPerformed ignores every button except Cancel.
   */
  private boolean fInterruptInitiated = false;

  /**
   * Set by CloseListener when MATLAB reports the close succeeded. doClose reads it right after its
   * feval.
   */
  private boolean fDialogDisposed = false;

  /**
   * Signals from the last load, in MATLAB result order. These same objects are the keys of every
   * per-signal Hashtable below.
   */
  private DataCheckbox[] fCheckbox;
  private boolean fValidMouseClick = false;

  /**
   * Per-signal properties, keyed by DataCheckbox identity. Flags are stored as Double 0.0 or 1.0
   * to match the doubles MATLAB returns. PopulateListener replaces every table on each load, so
   * checkboxes from an earlier load are not keys in the new ones.
   */
  private Hashtable fLogSignal;
  private Hashtable fUseCustomName;
  private Hashtable fLogName;
  private Hashtable fLimitDataPoints;
  private Hashtable fMaxPoints;
  private Hashtable fDecimate;
  private Hashtable fDecimation;
  private Hashtable fLogFramesIndv;
  private Hashtable fBlockPath;
  private Hashtable fPortIndex;
  private Hashtable fIsSigNameEmpty;
  private Hashtable fSigNamesToShow;
  /**
   * Holds 1-based row numbers (index + 1) of signals edited since the last apply or load, with no
   * duplicates. It is sent to MATLAB as the list of rows to update.
   */
  private Vector fVectorOfChangedSignals = new Vector();
  /**
   * 0-based table row whose properties are shown, or -1 before any. It survives reloads, so the
   * same row is reselected when it still exists.
   */
  private int fActiveSignalIndex = -1;
  /**
   * Tree node whose encoded path accompanies every apply request.
   */
  private int fActiveTreeNodeItem = 0;

  /**
   * Makes the full expansion in selectTreeItemFromBlockHandle happen at most once per dialog.
   */
  boolean fTreeHasBeenExpanded = false;
  /**
   * True only while the latest mouse press was on fLogChoice. It lets the combo listener tell a
   * user's switch to "signal name" from one made through setSelectedIndex.
   */
  boolean fUpdateCustomLogName = false;

  /**
   * Receives the completion of the "Close" request. Only when the execution status is 0 does it
   * mark the dialog disposed and dispose the frame. Exceptions during disposal are swallowed.
   */
  private class CloseListener
    implements CompletionObserver
  {
    private ModelReferenceSignalLog fDialog;

    public CloseListener(ModelReferenceSignalLog dialog)
    {
      this.fDialog = dialog;
    }

    public void completed(int status, Object result)
    {
      if (Matlab.getExecutionStatus(status) == 0)
        try {
          ModelReferenceSignalLog.this.fDialogDisposed = true;
          this.fDialog.getFrame().dispose();
        } catch (Exception localException) {
        }
    }
  }

  /**
   * Asks MATLAB to close the block's dialog. If fDialogDisposed is still false when feval returns,
   * MATLAB is interrupted, a retry message is shown and fInterruptInitiated is set. That freezes
   * loading and every button but Cancel, and Cancel or the window's close button can call this
   * again.
   */
  private void doClose()
  {
    Object[] arguments = { new String("Close"), new Double(this.fModelRefBlockHandle) };
    try
    {
      this.fMatlab.feval("modelrefsiglog", arguments, 0, new CloseListener(this));

      if (!this.fDialogDisposed) {
        this.fMatlab.interrupt();
        setLockStatus("MATLAB is busy. Please retry closing.");
        this.fInterruptInitiated = true;
      }
    }
    catch (Exception localException)
    {
    }
  }

  /**
   * The setters below skip a null checkbox, which happens when no row is selected, because
   * Hashtable.put throws on a null key.
   */
  private void setLogSignalHashValue(DataCheckbox cb, double value)
  {
    if (cb != null)
      this.fLogSignal.put(cb, new Double(value));
  }

  private void setUseCustomNameHashValue(DataCheckbox cb, double value)
  {
    if (cb != null)
      this.fUseCustomName.put(cb, new Double(value));
  }

  /**
   * Catches instead of testing. Hashtable.put throws NullPointerException for a null key (no
   * selected row) or a null value (null text), and either case just leaves the table unchanged.
   */
  private void setCustomLoggingNameHashValue(DataCheckbox cb, String value)
  {
    try {
      this.fLogName.put(cb, value);
    }
    catch (NullPointerException localNullPointerException)
    {
    }
  }

  private void setLimitDataPointsHashValue(DataCheckbox cb, double value)
  {
    if (cb != null)
      this.fLimitDataPoints.put(cb, new Double(value));
  }

  private void setMaxPointsHashValue(DataCheckbox cb, double value)
  {
    if (cb != null)
      this.fMaxPoints.put(cb, new Double(value));
  }

  private void setDecimateHashValue(DataCheckbox cb, double value)
  {
    if (cb != null)
      this.fDecimate.put(cb, new Double(value));
  }

  private void setDecimationHashValue(DataCheckbox cb, double value)
  {
    if (cb != null)
      this.fDecimation.put(cb, new Double(value));
  }

  private void setLogFramesIndvHashValue(DataCheckbox cb, double value)
  {
    if (cb != null)
      this.fLogFramesIndv.put(cb, new Double(value));
  }

  /**
   * Stores the decimation field as a number for the given signal. Empty text leaves the stored
   * value alone. Text that does not parse is ignored, so "3 " stores 3.0, while "  " passes the
   * length test, trims to "" and is dropped by the catch.
   */
  private void updateDecimationHashTable(DataCheckbox cb)
  {
    try {
      String decStr = this.fDecimationEditBox.getText();
      if (decStr.length() > 0)
        setDecimationHashValue(cb, Double.valueOf(decStr.trim()).doubleValue());
    }
    catch (NumberFormatException localNumberFormatException)
    {
    }
  }

  /**
   * Same rule as the decimation field: text that is empty or does not parse keeps the last number
   * stored for the signal.
   */
  private void updateMaxPointsHashTable(DataCheckbox cb)
  {
    String maxStr;
    try {
      maxStr = this.fMaxPointsEditBox.getText();
      if (maxStr.length() > 0)
        setMaxPointsHashValue(cb, Double.valueOf(maxStr.trim()).doubleValue());
    }
    catch (NumberFormatException localNumberFormatException)
    {
    }
  }

  /**
   * Converts a 0-based row to the 1-based number MATLAB expects and adds it once. For example row
   * 0 adds 1, and a second call for row 0 adds nothing. A -1 row, meaning no selection, is
   * ignored.
   */
  private void updateVectorOfChangedSignals(int index)
  {
    if ((index > -1) && (!this.fVectorOfChangedSignals.contains(new Integer(index + 1))))
      this.fVectorOfChangedSignals.add(new Integer(index + 1));
  }

  /**
   * Reloads the table for the new mode, recolors it, marks the default setting dirty and enables
   * Apply. populate returns at once if a load is already running.
   */
  private void updateDefaultDataLogging()
  {
    populate();

    if (this.fSpecifiedByReferenceModel.getState())
      this.fSignalTable.setTableBackground(Color.lightGray);
    else {
      this.fSignalTable.setTableBackground(Decorations.getColor(2));
    }
    this.fSpecifiedByRefModelButtonDirty = true;

    setApplyButton(true);
  }

  /**
   * Writes DefaultDataLogging on the block only when the checkbox changed, then clears the flag,
   * so repeated Apply or OK presses send it once.
   */
  private void setParamDefaultDataLogging()
  {
    if (this.fSpecifiedByRefModelButtonDirty)
    {
      boolean activeStatus = this.fSpecifiedByReferenceModel.getState();

      Object[] arguments = { new Double(this.fModelRefBlockHandle), new String("DefaultDataLogging"), activeStatus ? new String("on") : new String("off") };
      this.fMatlab.feval("set_param", arguments, 0, (MatlabListener)null);

      this.fSpecifiedByRefModelButtonDirty = false;
    }
  }

  /**
   * Passes the request to modelrefsiglog with "Help" and the block handle. The result is not
   * awaited.
   */
  private void doHelp()
  {
    Object[] arguments = { new String("Help"), new Double(this.fModelRefBlockHandle) };
    this.fMatlab.feval("modelrefsiglog", arguments, 0, (MatlabListener)null);
  }

  /**
   * Sends only the selected signal as an "Apply" request of 15 arguments. The row is
   * fActiveSignalIndex + 1 and the custom-name flag is logChoice == 1. Values come straight from
   * the widgets, not from the Hashtables. Apply is disabled and the changed list cleared even when
   * no row is selected.
   */
  private void doApply()
  {
    int activeRow = this.fActiveSignalIndex + 1;
    String sigName = "";
    DataCheckbox currCheckBox = (DataCheckbox)this.fSignalTable.getFirstSelectedItem();

    if (currCheckBox != null)
    {
      int logChoice = this.fLogChoice.getSelectedIndex();

      String blockPath = (String)this.fBlockPath.get(currCheckBox);

      Object[] arguments = { new String("Apply"), new Double(this.fModelHandle), new Double(this.fModelRefBlockHandle), new Integer(activeRow), this.fSignalNameEditBox.getText(), new Boolean(this.fLogSigDataCheckBox.getState()), new Boolean(logChoice == 1), this.fCustomSigName.getText(), new Boolean(this.fMaxPointsCheckBox.getState()), this.fMaxPointsEditBox.getText(), new Boolean(this.fDecimationCheckBox.getState()), this.fDecimationEditBox.getText(), new Boolean(this.fLogFramesIndividuallyCheckBox.getState()), blockPath, getEncodedPathFromSelectedNode() };

      this.fMatlab.feval("modelrefsiglog", arguments, 0, (MatlabListener)null);
    }

    setApplyButton(false);
    this.fVectorOfChangedSignals.removeAllElements();
  }

  /**
   * Checks every checked row whose signal has no name: such a row needs a custom logging name. If
   * the combo is on "custom" and the row's stored name is "", it shows an alert and returns true
   * at the first such row, otherwise false. The combo test reads the current selection for every
   * row.
   */
  private boolean isAnySignalEmpty()
  {
    boolean signalEmpty = false;
    for (int i = 0; i < this.fSignalTable.getData().getHeight(); i++)
    {
      DataCheckbox cb = (DataCheckbox)this.fSignalTable.getCellData(i, 0);

      if ((cb != null) && (cb.getState())) {
        double isNameEmpty = ((Double)this.fIsSigNameEmpty.get(cb)).doubleValue();
        boolean logNameBlank = ((String)this.fLogName.get(cb)).equals("");
        int logChoice = this.fLogChoice.getSelectedIndex();
        if ((isNameEmpty > 0.0D) && (logChoice == 1) && (logNameBlank))
        {
          String winTitle = "Model Reference Signal Logging";
          String blockPath = (String)this.fBlockPath.get(cb);
          Double portNum = (Double)this.fPortIndex.get(cb);
          // The port is stored as a Double, so a value of 2.0 prints as "port 2".
          String messName = "Error: Invalid logging name specified for block:\n  " + blockPath + ", port " + portNum.intValue();
          new MWAlert(getFrame(), winTitle, messName, 1);
          return true;
        }
      }
    }
    return signalEmpty;
  }

  private boolean doApplyAll()
  {
    return doApplyAll(true);
  }

  /**
   * Returns true when the dialog should stay open. The default-logging setting is written first,
   * so it is saved even when validation then stops the apply. More than 1000 changed rows fall
   * back to applying the selected signal alone, which still returns true. Otherwise every row plus
   * the changed list go to MATLAB, and the status reads "Please wait" until the completion
   * listener sets "Ready".
   */
  private boolean doApplyAll(boolean setDefaults)
  {
    if (setDefaults) {
      setParamDefaultDataLogging();
    }
    if (isAnySignalEmpty()) {
      return true;
    }
    if (this.fVectorOfChangedSignals.size() > 1000) {
      System.out.println("Number of signals to be updated is greater than 1000, updating the current selected signal only");

      doApply();
      return true;
    } else {
      Object[] arguments = { new String("ApplyAll"), new Double(this.fModelHandle), new Double(this.fModelRefBlockHandle), getCurrentSignals(), this.fVectorOfChangedSignals.toArray(), getEncodedPathFromSelectedNode() };

      setLockStatus("Please wait... Updating Model Block");
      this.fMatlab.feval("modelrefsiglog", arguments, 0, new MatlabListener()
      {
        public void matlabEvent(MatlabEvent event)
        {
          ModelReferenceSignalLog.this.setLockStatus("Ready");
        }
      });
    }
    setApplyButton(false);
    this.fVectorOfChangedSignals.removeAllElements();
    return false;
  }

  /**
   * Returns the tree's first selected item id.
   */
  public int getLastNode()
  {
    return this.fModelTree.getFirstSelectedItem();
  }

  /**
   * Returns the tree's last selected item id. mousePressed and mouseReleased use this one to set
   * fActiveTreeNodeItem.
   */
  public int getFirstNode()
  {
    return this.fModelTree.getLastSelectedItem();
  }

  /**
   * A -1 node falls back to node 0, which is also selected in the tree, so the assertion holds and
   * every apply carries a path.
   */
  public String getEncodedPathFromSelectedNode()
  {
    if (this.fActiveTreeNodeItem == -1) {
      this.fActiveTreeNodeItem = 0;
      this.fModelTree.selectItem(this.fActiveTreeNodeItem);
    }

    Assert._assert(this.fActiveTreeNodeItem != -1, "ModelRef: Invalid tree node item");
    return this.fModelTree.getEncodedPathFromNodeId(this.fActiveTreeNodeItem);
  }

  /**
   * Builds one row of 11 values per table row for "ApplyAll", in this column order: name, block
   * path, port, log flag, custom flag, log name, limit flag, max points, decimate flag,
   * decimation, frame flag. Column 0 is "" for unnamed signals even though the checkbox shows a
   * display name. A row whose cell holds no checkbox stays all null.
   */
  public Object[][] getCurrentSignals()
  {
    Object[][] currSignals = new Object[this.fSignalTable.getData().getHeight()][11];

    for (int i = 0; i < this.fSignalTable.getData().getHeight(); i++) {
      DataCheckbox cb = (DataCheckbox)this.fSignalTable.getCellData(i, 0);

      if (cb != null)
      {
        double isNameEmpty = ((Double)this.fIsSigNameEmpty.get(cb)).doubleValue();
        if (isNameEmpty > 0.0D)
          currSignals[i][0] = "";
        else {
          currSignals[i][0] = cb.getLabel();
        }

        currSignals[i][1] = ((String)this.fBlockPath.get(cb));
        currSignals[i][2] = ((Double)this.fPortIndex.get(cb));
        currSignals[i][3] = ((Double)this.fLogSignal.get(cb));
        currSignals[i][4] = ((Double)this.fUseCustomName.get(cb));
        currSignals[i][5] = ((String)this.fLogName.get(cb));
        currSignals[i][6] = ((Double)this.fLimitDataPoints.get(cb));
        currSignals[i][7] = ((Double)this.fMaxPoints.get(cb));
        currSignals[i][8] = ((Double)this.fDecimate.get(cb));
        currSignals[i][9] = ((Double)this.fDecimation.get(cb));
        currSignals[i][10] = ((Double)this.fLogFramesIndv.get(cb));
      }
    }

    return currSignals;
  }

  /**
   * Entry point for callers off the event thread. It runs safeUpdateSignal on the event dispatch
   * thread and waits for it. Exceptions are printed, not rethrown. It must not be called on the
   * event thread, where invokeAndWait throws an Error.
   */
  public void updateSignal(final String sigName, final String blockPath, final double logSignal, final double useCustomName, final String logName, final double limitDataPoints, final double maxPoints, final double decimate, final double decimation, final double logFramesIndv)
  {
    try
    {
      SwingUtilities.invokeAndWait(
        new Runnable()
      {
        public void run() {
          ModelReferenceSignalLog.this.safeUpdateSignal(sigName, blockPath, logSignal, useCustomName, logName, limitDataPoints, maxPoints, decimate, decimation, logFramesIndv);
        }
      });
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Finds the first row whose block path matches ignoring case and overwrites all its stored
   * properties. It then relabels the checkbox, refreshes every property widget, selects the row,
   * marks it changed and applies at once through doApplyAll. The doubles are cast to int, so 1.0
   * counts as logged and 0.9 does not.
   */
  public void safeUpdateSignal(String sigName, String blockPath, double logSignal, double useCustomName, String logName, double limitDataPoints, double maxPoints, double decimate, double decimation, double logFramesIndv)
  {
    int numOfSignals = this.fSignalTable.getData().getHeight();

    for (int i = 0; i < this.fSignalTable.getData().getHeight(); i++) {
      DataCheckbox cb = (DataCheckbox)this.fSignalTable.getCellData(i, 0);

      if ((cb != null) && 
        (((String)this.fBlockPath.get(cb)).equalsIgnoreCase(blockPath)))
      {
        this.fLogSignal.put(cb, new Double(logSignal));
        this.fUseCustomName.put(cb, new Double(useCustomName));
        this.fLogName.put(cb, logName);
        this.fLimitDataPoints.put(cb, new Double(limitDataPoints));
        this.fMaxPoints.put(cb, new Double(maxPoints));
        this.fDecimate.put(cb, new Double(decimate));
        this.fDecimation.put(cb, new Double(decimation));
        this.fLogFramesIndv.put(cb, new Double(logFramesIndv));

        cb.setLabel(sigName);

        // The Log checkbox is both checked and enabled only when logSignal is exactly 1.
        this.fLogSigDataCheckBox.setState((int)logSignal == 1);
        this.fLogSigDataCheckBox.setEnabled((int)logSignal == 1);

        this.fSignalNameEditBox.setText(sigName);

        setUseCustomNameUI((int)useCustomName, (int)logSignal == 1);

        setCustomSigNameUI(sigName, logName);

        setLimitDataPointsUI((int)limitDataPoints, (int)logSignal == 1);

        setMaxPointsUI((int)maxPoints, (int)logSignal == 1);
        setDecimateUI((int)decimate, (int)logSignal == 1);
        setDecimationUI((int)decimation, (int)logSignal == 1);
        setLogFrameUI((int)logFramesIndv, (int)logSignal > 0);

        // Runs after the earlier setText(sigName), so the name label keeps showing sigName.
        this.fSignalNameEditBox.setText(sigName);
        this.fSignalTable.select(i, 0);
        updateVectorOfChangedSignals(i);
        this.fSignalTable.repaint();
        doApplyAll();
        break;
      }
    }
  }

  /**
   * Returns the item after the tree's first item.
   */
  public int getNextTreeItem()
  {
    int firstItem = this.fModelTree.getFirstItem();
    return this.fModelTree.getNextItem(firstItem);
  }

  /**
   * Negative ids are ignored. It records the node for later apply requests but does not reload the
   * table.
   */
  public void selectTreeItem(int nodeId)
  {
    if (nodeId >= 0)
    {
      this.fModelTree.selectItem(nodeId);
      this.fActiveTreeNodeItem = nodeId;
    }
  }

  /**
   * Selects the tree node of the given block and then the table row of the given block path. If
   * the selected node already has that handle, it is simply reselected. Otherwise the tree is
   * expanded once and walked, and the first match is selected and the table reloaded.
   * fActiveTreeNodeItem is not changed here.
   */
  public void selectTreeItemFromBlockHandle(double modelRefBlockHandle, String modelBlockname)
  {
    boolean usingMatch = false;

    int activeNodeId = this.fModelTree.getFirstSelectedItem();

    double activeBlockHandle = -1.0D;
    if (activeNodeId >= 0)
      activeBlockHandle = this.fModelTree.getHandlefromId(activeNodeId);

    if ((activeBlockHandle != modelRefBlockHandle) || (activeBlockHandle < 0.0D))
    {
      if (!this.fTreeHasBeenExpanded)
      {
        this.fModelTree.expandAllChilds(0);
        this.fTreeHasBeenExpanded = true;
      }

      // The walk steps past the first item before comparing, so the first item never matches. It
      // runs at most getRows() + 1 steps and stops early at the last item. Nodes whose handle
      // lookup throws NullPointerException are skipped.
      int nextItem = this.fModelTree.getFirstItem();
      for (int count = 0; count <= this.fModelTree.getRows(); count++) {
        nextItem = this.fModelTree.getNextItem(nextItem);
        try {
          activeBlockHandle = this.fModelTree.getHandlefromId(nextItem);
          if (modelRefBlockHandle == activeBlockHandle) {
            this.fModelTree.selectItem(nextItem);
            usingMatch = true;
            break;
          }
        } catch (NullPointerException localNullPointerException) {
        }
        if (nextItem == this.fModelTree.getLastItem())
          break;
      }
    }
    else {
      this.fModelTree.selectItem(activeNodeId);
    }

    if (usingMatch) {
      populate();
    }
    int i = 0;
    // Table rows are matched by block path ignoring case. The first match is selected and its
    // properties are shown.
    for (i = 0; i < this.fSignalTable.getData().getHeight(); i++) {
      DataCheckbox cb = (DataCheckbox)this.fSignalTable.getCellData(i, 0);

      if ((cb != null) && 
        (((String)this.fBlockPath.get(cb)).equalsIgnoreCase(modelBlockname)))
      {
        this.fSignalTable.select(i, 0);
        selectSignalProperies();

        this.fSignalTable.repaint();
        break;
      }
    }
  }

  /**
   * Rebuilds the tree from scratch, showing subsystems and following links.
   */
  private void updateModelTree()
  {
    this.fModelTree.removeAll();
    this.fModelTree.setModifiers(SVTree.SHOW_SUBSYSTEMS | SVTree.FOLLOW_LINKS);
    this.fModelTree.populate();
  }

  /**
   * Returns -1 when nothing is selected. populate then uses the top model handle instead.
   */
  private double getSelectedBlockHandle()
  {
    double blockHandle = -1.0D;
    int activeNodeId = this.fModelTree.getFirstSelectedItem();

    if (activeNodeId >= 0) {
      blockHandle = this.fModelTree.getHandlefromId(activeNodeId);
    }
    return blockHandle;
  }

  /**
   * Light gray unless the default-logging checkbox exists and is unchecked. During construction
   * the checkbox is created before this is called.
   */
  Color getSignalPanelBackGroundColor()
  {
    Color backGrnd = Color.lightGray;

    if ((this.fSpecifiedByReferenceModel != null) && (!this.fSpecifiedByReferenceModel.getState()))
    {
      backGrnd = Decorations.getColor(2);
    }
    return backGrnd;
  }

  /**
   * Returns the widest checkbox label in pixels, using the panel font, plus 50. For example labels
   * 80 and 120 pixels wide give 170. An empty array gives 49.
   */
  private int getMaxTextWidth(DataCheckbox[] checkbox)
  {
    int maxTextWidth = -1;
    FontMetrics fm = getFontMetrics(getFont());

    for (int i = 0; i < checkbox.length; i++)
    {
      if (maxTextWidth < fm.stringWidth(checkbox[i].getLabel())) {
        maxTextWidth = fm.stringWidth(checkbox[i].getLabel());
      }

    }

    return maxTextWidth + 50;
  }

  /**
   * Lays the checkboxes out column by column in a grid that fits the table height. Example: height
   * 200 with rows of 20 gives 10 - 1 = 9 rows, and 20 signals give 20 / 9 + 1 = 3 columns. Columns
   * 0 and 1 are filled fully and column 2 gets two cells before p reaches 20. A null or empty list
   * leaves the table at height 0.
   */
  private void adjustTableContents()
  {
    this.fSignalTable.getData().setHeight(0);

    int famounts = this.fCheckbox == null ? 0 : this.fCheckbox.length;
    boolean validList = this.fCheckbox != null;

    if (validList)
      validList = this.fCheckbox.length > 0;

    if (!validList) {
      return;
    }
    int amounts = this.fCheckbox.length;

    Rectangle rect = this.fSignalTable.getBounds();
    int heightPreColumn = this.fSignalTable.getRowOptions().getDefaultHeight();

    int cycles = rect.height / heightPreColumn;
    cycles--;

    // At least one row, so the column count never divides by zero.
    if (cycles <= 0) {
      cycles = 1;
    }
    int newWidth = amounts / cycles + 1;

    int maxTextWidth = getMaxTextWidth(this.fCheckbox);

    int p = 0;
    this.fSignalTable.getColumnOptions().setDefaultWidth(maxTextWidth);
    this.fSignalTable.getData().setWidth(newWidth);
    this.fSignalTable.getData().setHeight(cycles);
    for (int i = 0; i < newWidth; i++) {
      for (int j = 0; j < cycles; j++) {
        this.fSignalTable.setCellData(j, i, this.fCheckbox[(p++)]);
        if (p == famounts)
          return;
      }
    }
  }

  /**
   * Starts an asynchronous reload unless one is running or a close interrupt happened. The request
   * carries the top model, the selected tree block (or the top model), the edited block, and two
   * 0/1 flags: default logging and dive into referenced models. Refresh stays disabled until
   * PopulateListener re-enables it.
   */
  public void populate()
  {
    if ((this.fCurrentlyPopulating) || (this.fInterruptInitiated)) {
      return;
    }
    this.fCurrentlyPopulating = true;

    if (this.fRefreshButton != null) {
      this.fRefreshButton.setEnabled(false);
    }
    boolean activeStatus = this.fSpecifiedByReferenceModel.getState();

    double activeBlockHandle = getSelectedBlockHandle();
    if (activeBlockHandle < 0.0D)
      activeBlockHandle = this.fModelHandle;
    int i;
    Object[] arguments = new Object[5];
    i = 0;
    arguments[(i++)] = new String("Populate");
    arguments[(i++)] = new Double(this.fModelHandle);
    arguments[(i++)] = new Double(activeBlockHandle);
    arguments[(i++)] = new Double(this.fModelRefBlockHandle);
    Integer[] flags = new Integer[2];
    flags[0] = new Integer(activeStatus ? 1 : 0);
    flags[1] = new Integer(this.fDiveIntoRefMdls ? 1 : 0);
    arguments[(i++)] = flags;

    // The table and fields are cleared, and placeholder values 5000 and 2 are shown until the
    // results arrive.
    this.fSignalTable.getData().setHeight(0);

    this.fSignalNameEditBox.setText("");

    this.fCustomSigName.setText("");

    this.fMaxPointsEditBox.setText("5000");
    this.fDecimationEditBox.setText("2");

    setLockStatus("Please wait... Loading signals");

    // The MATLAB side returns 14 outputs, unpacked in PopulateListener.
    this.fMatlab.feval("modelrefsiglog", arguments, 14, new PopulateListener());
  }

  /**
   * Creates the signal table inside a card panel. It starts 1 by 1 and is filled by
   * PopulateListener. This dialog listens to its mouse, item, action and focus events, and
   * DataCheckbox cells are drawn by CellRenderer.
   */
  private MWCardPanel createSignalViewPanel()
  {
    MWCardPanel signalPanel = new MWCardPanel("", 5);

    signalPanel.setMargins(new Insets(0, 0, 0, 0));

    this.fSignalTable = new SignalTable();
    this.fSignalTable.getTableStyle().setHGridVisible(false);
    this.fSignalTable.getTableStyle().setVGridVisible(false);
    this.fSignalTable.getColumnOptions().setHeaderVisible(false);

    this.fSignalTable.getRowOptions().setHeaderVisible(false);
    this.fSignalTable.setCursorType(0);
    this.fSignalTable.getSelectionOptions().setMode(1);
    this.fSignalTable.getSelectionOptions().setSelectBy(0);
    this.fSignalTable.getTableStyle().setCustomHilite(true);
    this.fSignalTable.setTableBackground(getSignalPanelBackGroundColor());
    this.fSignalTable.getTableStyle().setBackground(Decorations.getColor(2));
    this.fSignalTable.getData().setHeight(1);
    this.fSignalTable.getData().setWidth(1);

    this.fSignalTable.getVScrollbarOptions().setVisibility(0);
    this.fSignalTable.getHScrollbarOptions().setVisibility(0);
    this.fSignalTable.getHScrollbarOptions().setMode(1);

    this.fSignalTable.addMouseListener(this);
    this.fSignalTable.addItemListener(this);
    this.fSignalTable.addActionListener(this);
    this.fSignalTable.addFocusListener(this);
    this.fSignalTable.registerCellType(DataCheckbox.class, new CellRenderer(this.fSignalTable, this));

    signalPanel.addPanel("Signals", this.fSignalTable);

    return signalPanel;
  }

  /**
   * Adds a component with GridBagConstraints built from the arguments. fill and align take the
   * GridBagConstraints fill and anchor values. The container must already use GridBagLayout or the
   * cast throws ClassCastException.
   */
  private void addComponent(Container con, Component comp, int x, int y, double dx, double dy, int w, int h, int fill, Insets in, int align)
  {
    GridBagLayout gbl = (GridBagLayout)con.getLayout();

    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx = x;
    gbc.gridy = y;
    gbc.gridwidth = w;
    gbc.gridheight = h;
    gbc.weightx = dx;
    gbc.weighty = dy;
    gbc.fill = fill;
    gbc.insets = in;
    gbc.anchor = align;

    con.add(comp, gbc);
  }

  /**
   * Builds the property side: a signal name label with the Log checkbox, the log-name combo with
   * the custom-name field, and the data group with limit and decimation checkboxes and fields. The
   * limit and decimation controls start disabled until a signal's values enable them.
   */
  private MWGroupbox createPropertiesPanel()
  {
    MWPanel signalName = new MWPanel();
    MWLabel lsigName = new MWLabel(sRes.getString("label.sigName"));
    this.fSignalNameEditBox = new MWLabel();
    this.fLogSigDataCheckBox = new MWCheckbox(sRes.getString("label.logSigData"));
    this.fLogSigDataCheckBox.addItemListener(this);
    signalName.setLayout(new BorderLayout(5, 5));
    signalName.add(lsigName, "West");
    signalName.add(this.fSignalNameEditBox, "Center");
    signalName.add(this.fLogSigDataCheckBox, "South");

    MWGroupbox loggingName = new MWGroupbox(sRes.getString("label.logName"));
    loggingName.setLayout(new MWBorderLayout(5, 5));
    this.fLogChoice = new MJComboBox();
    this.fLogChoice.addItem(this.fVarName[0]);
    this.fLogChoice.addItem(this.fVarName[1]);
    this.fLogChoice.addMouseListener(this);
    // A switch to index 0 disables the custom field. It stores "not custom" and marks the row
    // changed only when the switch followed a mouse press on the combo. A switch to index 1
    // outside default-logging mode always stores the flag, enables the field and marks the row
    // changed, including when setUseCustomNameUI changed the selection.
    this.fLogChoice.addItemListener(new ItemListener()
    {
      public void itemStateChanged(ItemEvent ie)
      {
        int activeRow = ModelReferenceSignalLog.this.fSignalTable.getFirstSelectedRow();

        DataCheckbox cb = (DataCheckbox)ModelReferenceSignalLog.this.fSignalTable.getFirstSelectedItem();

        int logChoice = ModelReferenceSignalLog.this.fLogChoice.getSelectedIndex();

        if (logChoice == 0) {
          ModelReferenceSignalLog.this.fCustomSigName.setEnabled(false);
          if (ModelReferenceSignalLog.this.fUpdateCustomLogName)
          {
            ModelReferenceSignalLog.this.setUseCustomNameHashValue(cb, 0.0D);
            ModelReferenceSignalLog.this.setCustomLoggingNameHashValue(cb, ModelReferenceSignalLog.this.fCustomSigName.getText());
            ModelReferenceSignalLog.this.updateVectorOfChangedSignals(activeRow);
            ModelReferenceSignalLog.this.setApplyButton(true);
          }
        }
        else if (!ModelReferenceSignalLog.this.fSpecifiedByReferenceModel.getState())
        {
          ModelReferenceSignalLog.this.setUseCustomNameHashValue(cb, 1.0D);

          ModelReferenceSignalLog.this.fCustomSigName.setEnabled(true);
          ModelReferenceSignalLog.this.updateVectorOfChangedSignals(activeRow);
          ModelReferenceSignalLog.this.setApplyButton(true);
        }
        ModelReferenceSignalLog.this.fCustomSigName.repaint();
      }
    });
    this.fCustomSigName = new MWTextField();
    this.fCustomSigName.addTextListener(this);

    loggingName.add(this.fLogChoice, "West");
    loggingName.add(this.fCustomSigName, "Center");

    MWPanel sigProperties = new MWPanel();
    sigProperties.setLayout(new BorderLayout(5, 5));
    sigProperties.add(signalName, "North");
    sigProperties.add(loggingName, "Center");

    this.fDataPanel = new MWGroupbox(sRes.getString("label.data"));
    this.fDataPanel.setLayout(new GridBagLayout()); MJPanel dataP = null;

    this.fMaxPointsCheckBox = new MWCheckbox(sRes.getString("label.limit"));
    this.fDecimationCheckBox = new MWCheckbox(sRes.getString("label.dec"));
    this.fLogFramesIndividuallyCheckBox = new MWCheckbox("Log frames individually (frame signals only) ");

    this.fMaxPointsCheckBox.addItemListener(this);
    this.fDecimationCheckBox.addItemListener(this);
    this.fLogFramesIndividuallyCheckBox.addItemListener(this);
    this.fMaxPointsCheckBox.setEnabled(false);
    this.fDecimationCheckBox.setEnabled(false);

    this.fMaxPointsEditBox = new MWTextField();
    this.fMaxPointsEditBox.addTextListener(this);

    this.fDecimationEditBox = new MWTextField();
    this.fDecimationEditBox.addTextListener(this);

    this.fMaxPointsEditBox.setEnabled(false);
    this.fDecimationEditBox.setEnabled(false);

    MWPanel limitPanel = new MWPanel();
    limitPanel.setLayout(new GridLayout(2, 2, 5, 5));

    limitPanel.add(this.fMaxPointsCheckBox);
    limitPanel.add(this.fMaxPointsEditBox);
    limitPanel.add(this.fDecimationCheckBox);
    limitPanel.add(this.fDecimationEditBox);

    limitPanel.setInsets(new Insets(5, 10, 5, 5));

    MWPanel framePanel = new MWPanel();
    framePanel.setLayout(new GridLayout(0, 1));

    framePanel.setInsets(new Insets(5, 10, 5, 5));

    addComponent(this.fDataPanel, limitPanel, 0, 0, 0.0D, 0.0D, 1, 1, 0, new Insets(2, 2, 2, 2), 18);

    addComponent(this.fDataPanel, framePanel, 0, 1, 0.0D, 0.0D, 1, 1, 0, new Insets(2, 2, 2, 2), 18);

    dataP = new MJPanel();

    addComponent(this.fDataPanel, dataP, 1, 0, 1.0D, 0.0D, 1, 1, 2, new Insets(2, 0, 6, 3), 18);

    MWGroupbox signalProperties = new MWGroupbox(sRes.getString("label.sigProp"), 0);

    signalProperties.setLayout(new GridBagLayout());

    addComponent(signalProperties, sigProperties, 0, 0, 1.0D, 0.0D, 1, 1, 2, new Insets(3, 3, 3, 3), 18);

    addComponent(signalProperties, this.fDataPanel, 0, 1, 1.0D, 1.0D, 1, 30, 2, new Insets(3, 3, 3, 3), 18);

    return signalProperties;
  }

  /**
   * Creates the model hierarchy tree rooted at the top model, with model reference blocks shown,
   * and fills it. The constructor calls this even when the tree is not displayed, so fModelTree
   * always exists.
   */
  private MWGroupbox createTreePanel(String modelName)
  {
    this.fModelTree = new SVTree(true, Simulink.getSimulinkInstance(), SVTree.SHOW_SUBSYSTEMS);
    this.fModelTree.setModelName(modelName);
    this.fModelTree.setRootModelHandle(this.fModelHandle);
    this.fModelTree.setModelReferenceBlockDisplayStatus(true);
    this.fModelTree.addItemListener(this);
    this.fModelTree.addMouseListener(this);
    this.fModelTree.setImmediateClick(true);

    updateModelTree();

    MWGroupbox treeGroupBox = new MWGroupbox("Model hierarchy", 0);

    treeGroupBox.setLayout(new MWBorderLayout(5, 5));
    treeGroupBox.setInsets(new Insets(0, 0, 0, 0));
    treeGroupBox.add(this.fModelTree, "Center");
    return treeGroupBox;
  }

  /**
   * Holds the Refresh button, which actionPerformed handles.
   */
  private MWGroupbox createRefreshPanel()
  {
    MWGroupbox refreshPanel = new MWGroupbox("", 0);
    refreshPanel.setLayout(new GridBagLayout());

    this.fRefreshButton = new MWButton("Refresh");
    this.fRefreshButton.addActionListener(this);

    addComponent(refreshPanel, this.fRefreshButton, 0, 0, 1.0D, 0.0D, 1, 1, 2, new Insets(0, 0, 0, 0), 13);

    return refreshPanel;
  }

  public void focusGained(FocusEvent e)
  {
    Object source = e.getSource();
  }

  public void focusLost(FocusEvent e) {
    Object source = e.getSource();
  }

  /**
   * Cancel is checked before the interrupt guard, so closing can be retried after an interrupt. OK
   * applies all rows only outside default-logging mode, writes the default setting while Apply is
   * still enabled, and closes unless the apply returned true. Refresh clears the busy flag and
   * requests a deep load, so it works even after a failed load.
   */
  public void actionPerformed(ActionEvent e) {
    Object source = e.getSource();

    if (source == this.fCancelButton) {
      doClose();
    }
    if (this.fInterruptInitiated) {
      return;
    }
    if (source == this.fApplyButton) {
      doApplyAll();
    }
    if (source == this.fOkButton) {
      boolean usingWarning = false;
      boolean currentStatus = getDefaultDataLogging();
      if (!currentStatus) {
        usingWarning = doApplyAll();
      }
      if (isDirty()) {
        setParamDefaultDataLogging();
      }
      if (!usingWarning) {
        doClose();
      }
    }
    if (source == this.fRefreshButton)
    {
      this.fDiveIntoRefMdls = true;
      this.fCurrentlyPopulating = false;
      populate();
    }
    if (source == this.fHelpButton)
      doHelp();
  }

  /**
   * Routes item events by source. Each per-signal change updates the selected row's Hashtable
   * entry, enables Apply and records the row as changed.
   */
  public void itemStateChanged(ItemEvent e)
  {
    Object source = e.getSource();
    DataCheckbox currCheckBox = (DataCheckbox)this.fSignalTable.getFirstSelectedItem();
    int activeRow = this.fSignalTable.getFirstSelectedRow();

    // Leaving a tree node with unapplied edits applies them first. It passes false so the
    // default-logging setting is not sent here.
    if ((source == this.fModelTree) && 
      (e.getStateChange() == ItemEvent.SELECTED)) {
      if (isDirty())
        doApplyAll(false);
    }
    if (source == this.fSpecifiedByReferenceModel)
      updateDefaultDataLogging();
    if (source == this.fLogSigDataCheckBox)
    {
      // Turning logging on or off enables or disables the data controls, mirrors the state onto
      // the table checkbox and stores it as 1.0 or 0.0.
      boolean checked = this.fLogSigDataCheckBox.getState();
      setSignalDataProperties(this.fLogSigDataCheckBox.getState());
      if (currCheckBox != null) {
        currCheckBox.setState(checked);
        this.fSignalTable.repaint();
        setLogSignalHashValue(currCheckBox, checked ? 1.0D : 0.0D);

        setApplyButton(true);
        updateVectorOfChangedSignals(activeRow);
      }
    }

    // Checking the limit also stores the field's current number and forces the row's log flag to
    // 1. Unchecking only stores 0.
    if (source == this.fMaxPointsCheckBox) {
      this.fMaxPointsEditBox.setEnabled(this.fMaxPointsCheckBox.getState());
      setLimitDataPointsHashValue(currCheckBox, this.fMaxPointsCheckBox.getState() ? 1.0D : 0.0D);

      if (this.fMaxPointsCheckBox.getState()) {
        updateMaxPointsHashTable(currCheckBox);
        setLogSignalHashValue(currCheckBox, 1.0D);
      }
      setApplyButton(true);
      updateVectorOfChangedSignals(activeRow);
    }

    // Same pattern as the limit: checking stores the current decimation and forces logging on.
    if (source == this.fDecimationCheckBox) {
      this.fDecimationEditBox.setEnabled(this.fDecimationCheckBox.getState());
      setDecimateHashValue(currCheckBox, this.fDecimationCheckBox.getState() ? 1.0D : 0.0D);

      if (this.fDecimationCheckBox.getState())
      {
        updateDecimationHashTable(currCheckBox);
        setLogSignalHashValue(currCheckBox, 1.0D);
      }
      setApplyButton(true);
      updateVectorOfChangedSignals(activeRow);
    }

    if (source == this.fLogFramesIndividuallyCheckBox) {
      setLogFramesIndvHashValue(currCheckBox, this.fLogFramesIndividuallyCheckBox.getState() ? 1.0D : 0.0D);

      setApplyButton(true);
      updateVectorOfChangedSignals(activeRow);
    }
  }

  /**
   * Any edit in the three text fields enables Apply and marks the selected row changed. The text
   * is then stored for that row, and numbers are parsed only for the limit and decimation fields.
   */
  public void textValueChanged(TextEvent e)
  {
    Object source = e.getSource();

    DataCheckbox currCheckBox = (DataCheckbox)this.fSignalTable.getFirstSelectedItem();

    int activeRow = this.fSignalTable.getFirstSelectedRow();
    if ((source == this.fMaxPointsEditBox) || (source == this.fDecimationEditBox) || (source == this.fCustomSigName))
    {
      setApplyButton(true);
      updateVectorOfChangedSignals(activeRow);
    }

    if (source == this.fCustomSigName) {
      setCustomLoggingNameHashValue(currCheckBox, this.fCustomSigName.getText());
    }

    if (source == this.fDecimationEditBox) {
      updateDecimationHashTable(currCheckBox);
    }

    if (source == this.fMaxPointsEditBox)
      updateMaxPointsHashTable(currCheckBox);
  }

  /**
   * Remembers whether the press landed on table content. If nothing is selected, it reselects the
   * last shown row. It also records whether the combo was pressed, and which tree node is current.
   */
  public void mousePressed(MouseEvent e)
  {
    Object source = e.getSource();

    if ((source == this.fSignalTable) && (this.fSignalTable.isContent(e.getX(), e.getY())))
    {
      this.fValidMouseClick = true;
    }
    if ((DataCheckbox)this.fSignalTable.getFirstSelectedItem() == null) {
      this.fSignalTable.select(this.fActiveSignalIndex, 0);
    }
    if (source == this.fLogChoice)
      this.fUpdateCustomLogName = true;
    else {
      this.fUpdateCustomLogName = false;
    }
    if (source == this.fModelTree) {
      this.fActiveTreeNodeItem = getFirstNode();
    }
  }

  /**
   * A release on table content shows the selected signal's properties. Outside default-logging
   * mode, a click in the checkbox area flips that signal's logging and flag. The properties are
   * read again afterwards so the widgets match the flipped state. A release on the tree reloads
   * the table for the recorded node when it is valid.
   */
  public void mouseReleased(MouseEvent e) {
    Object source = e.getSource();

    if ((source == this.fSignalTable) && (this.fSignalTable.isContent(e.getX(), e.getY())))
    {
      selectSignalProperies();

      // A click in the checkbox area toggles logging of the signal.
      if (e.getX() < 16) {
        if (!this.fSpecifiedByReferenceModel.getState())
        {
          Object activeItem = this.fSignalTable.getFirstSelectedItem();
          int activeRow = this.fSignalTable.getFirstSelectedRow();
          if (activeItem instanceof DataCheckbox) {
            DataCheckbox cb = (DataCheckbox)activeItem;

            selectThisCheckbox(cb, !cb.getState());
          }
          setApplyButton(true);
          updateVectorOfChangedSignals(activeRow);
        }

      }

      selectSignalProperies();
    }

    if (source == this.fModelTree) {
      this.fActiveTreeNodeItem = getFirstNode();
      if (this.fActiveTreeNodeItem >= 0)
        populate();
    }
  }

  public void mouseClicked(MouseEvent e)
  {
    Object source = e.getSource();
  }

  public void mouseEntered(MouseEvent e) {
    Object source = e.getSource();
  }

  public void mouseExited(MouseEvent e) {
  }

  private void processContextEvents(MouseEvent me) {
  }

  /**
   * Only acts when exactly one cell is selected and it holds a DataCheckbox. It flips that
   * checkbox and the Log checkbox without touching the Hashtables.
   */
  private void processSingleSelection()
  {
    int amounts = 0;
    Enumeration enums = this.fSignalTable.getSelectedCells();
    while (enums.hasMoreElements()) {
      enums.nextElement();
      amounts++;
    }
    if (amounts != 1) {
      return;
    }
    DataCheckbox[] tempCheckBoxes = (DataCheckbox[])null;

    Object activeItem = this.fSignalTable.getFirstSelectedItem();
    int activeRow = this.fSignalTable.getFirstSelectedRow();
    if (!(activeItem instanceof DataCheckbox)) {
      return;
    }
    DataCheckbox cb = (DataCheckbox)activeItem;
    tempCheckBoxes = new DataCheckbox[1];
    tempCheckBoxes[0] = cb;
    selectCheckbox(tempCheckBoxes, !cb.getState(), activeRow);
  }

  /**
   * False until the default-logging checkbox exists, and false while it is unchecked.
   */
  public boolean getDefaultDataLogging()
  {
    boolean status = false;
    if ((this.fSpecifiedByReferenceModel != null) && (this.fSpecifiedByReferenceModel.getState()))
    {
      status = true;
    }return status;
  }

  /**
   * The checkbox shows the stored flag but can be changed only for a logged signal outside
   * default-logging mode. The field's enabling ignores that mode. Example: flag 1 on an unlogged
   * signal leaves the box checked and both controls disabled.
   */
  private void setLimitDataPointsUI(int limitDataPoints, boolean signalEnabled) {
    this.fMaxPointsCheckBox.setState(limitDataPoints == 0 ? false : true);
    this.fMaxPointsCheckBox.setEnabled(signalEnabled && !getDefaultDataLogging());
    this.fMaxPointsEditBox.setEnabled((limitDataPoints != 0) && (signalEnabled));
  }

  /**
   * Reads the limit checkbox, so it must run after setLimitDataPointsUI. The value arrives already
   * truncated to int, so a stored 5000.7 shows as "5000".
   */
  private void setMaxPointsUI(int maxPoints, boolean signalEnabled) {
    this.fMaxPointsEditBox.setEnabled(this.fMaxPointsCheckBox.getState() && signalEnabled);

    this.fMaxPointsEditBox.setText(String.valueOf(maxPoints));
  }

  /**
   * Mirrors setLimitDataPointsUI for decimation.
   */
  private void setDecimateUI(int decimate, boolean signalEnabled) {
    this.fDecimationCheckBox.setState(decimate == 0 ? false : true);
    this.fDecimationCheckBox.setEnabled(signalEnabled && !getDefaultDataLogging());
    this.fDecimationEditBox.setEnabled((decimate != 0) && (signalEnabled));
  }

  /**
   * Like setMaxPointsUI, it depends on the decimation checkbox already being set by setDecimateUI.
   */
  private void setDecimationUI(int deci, boolean signalEnabled) {
    this.fDecimationEditBox.setEnabled(this.fDecimationCheckBox.getState() && signalEnabled);

    this.fDecimationEditBox.setText(String.valueOf(deci));
  }

  /**
   * Any positive flag checks the box. It is editable only for a logged signal outside
   * default-logging mode.
   */
  private void setLogFrameUI(int logFrameIndi, boolean signalEnabled) {
    this.fLogFramesIndividuallyCheckBox.setState(logFrameIndi > 0);
    this.fLogFramesIndividuallyCheckBox.setEnabled(signalEnabled && !getDefaultDataLogging());
  }

  /**
   * Queued on the event thread behind pending events. The combo is enabled only for a logged
   * signal outside default-logging mode, and the custom field then follows the combo's enabled
   * state.
   */
  private void updateCustomUIState()
  {
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run() {
        ModelReferenceSignalLog.this.fLogChoice.setEnabled((ModelReferenceSignalLog.this.fLogSigDataCheckBox.getState()) && (!ModelReferenceSignalLog.this.getDefaultDataLogging()));

        ModelReferenceSignalLog.this.setCustomSigName(ModelReferenceSignalLog.this.fLogChoice.isEnabled());
      }
    });
  }

  /**
   * Selects "custom" for any non-zero flag, which fires the combo listener. The field is enabled
   * here whenever default-logging mode is off, and updateCustomUIState narrows that later.
   */
  private void setUseCustomNameUI(int useCustomName, boolean signalEnabled) {
    if (!this.fSpecifiedByReferenceModel.getState())
      this.fCustomSigName.setEnabled(true);
    else {
      this.fCustomSigName.setEnabled(false);
    }
    if (useCustomName != 0)
      this.fLogChoice.setSelectedIndex(1);
    else
      this.fLogChoice.setSelectedIndex(0);
  }

  /**
   * Shows the stored custom name. The enable state set here is provisional until the queued
   * updateCustomUIState runs.
   */
  private void setCustomSigNameUI(String sigName, String customName)
  {
    this.fCustomSigName.setText(customName);

    if (!this.fSpecifiedByReferenceModel.getState())
      this.fCustomSigName.setEnabled(true);
    else {
      this.fCustomSigName.setEnabled(false);
    }
    updateCustomUIState();

    this.fCustomSigName.repaint();
    this.fLogChoice.repaint();
  }

  /**
   * Copies the selected signal's stored values into every property widget. The checkbox's checked
   * state serves as "signal logged", and the name label is left blank for unnamed signals. It
   * records the row as fActiveSignalIndex. In default-logging mode the Log checkbox and combo are
   * disabled afterwards.
   */
  private void selectSignalProperies()
  {
    DataCheckbox tempCheckbox = null;
    Object activeItem = this.fSignalTable.getFirstSelectedItem();
    if ((activeItem instanceof DataCheckbox)) {
      tempCheckbox = (DataCheckbox)activeItem;

      String sigName = tempCheckbox.getLabel();

      if (((Double)this.fIsSigNameEmpty.get(tempCheckbox)).doubleValue() > 0.0D)
        this.fSignalNameEditBox.setText("");
      else {
        this.fSignalNameEditBox.setText(sigName);
      }
      this.fLogSigDataCheckBox.setState(tempCheckbox.getState());

      setUseCustomNameUI(((Double)this.fUseCustomName.get(tempCheckbox)).intValue(), tempCheckbox.getState());

      setCustomSigNameUI(sigName, (String)this.fLogName.get(tempCheckbox));

      setLimitDataPointsUI(((Double)this.fLimitDataPoints.get(tempCheckbox)).intValue(), tempCheckbox.getState());
      setMaxPointsUI(((Double)this.fMaxPoints.get(tempCheckbox)).intValue(), tempCheckbox.getState());
      setDecimateUI(((Double)this.fDecimate.get(tempCheckbox)).intValue(), tempCheckbox.getState());
      setDecimationUI(((Double)this.fDecimation.get(tempCheckbox)).intValue(), tempCheckbox.getState());
      setLogFrameUI(((Double)this.fLogFramesIndv.get(tempCheckbox)).intValue(), tempCheckbox.getState());

      this.fActiveSignalIndex = this.fSignalTable.getFirstSelectedRow();
    }
    boolean defaultDataLogging = this.fSpecifiedByReferenceModel.getState();

    if (defaultDataLogging) {
      enableSignalPropertiesPanel(!defaultDataLogging);
    }
  }

  /**
   * The Apply button's enabled state serves as the pending-edits flag.
   */
  private boolean isDirty()
  {
    return this.fApplyButton.isEnabled();
  }

  private void setApplyButton(boolean flag)
  {
    this.fApplyButton.setEnabled(flag);
    this.fApplyButton.repaint();
  }

  /**
   * Only the first array element is used. The stored log flag is not changed.
   */
  private void selectCheckbox(DataCheckbox[] cbs, boolean status, int activeRow) {
    this.fLogSigDataCheckBox.setState(status);
    cbs[0].setState(status);
    this.fSignalTable.repaint();
  }

  /**
   * Updates the Log checkbox, the table cell and the stored log flag together. Enabling Apply is
   * left to the caller.
   */
  private void selectThisCheckbox(DataCheckbox cb, boolean status)
  {
    this.fLogSigDataCheckBox.setState(status);
    cb.setState(status);
    setLogSignalHashValue(cb, status ? 1.0D : 0.0D);

    this.fSignalTable.repaint();
  }

  /**
   * The field is editable only when the caller allows it, default-logging mode is off and "custom"
   * is chosen. For example, with logging on, mode off and index 1 it is enabled, and with index 0
   * it is not.
   */
  private void setCustomSigName(boolean state)
  {
    int logChoice = this.fLogChoice.getSelectedIndex();

    state = (state) && (!getDefaultDataLogging()) && (logChoice != 0);

    this.fCustomSigName.setEnabled(state);
  }

  /**
   * Enables the data controls for a logged signal. The checkboxes also require default-logging
   * mode off, and each field also requires its own checkbox to be checked.
   */
  private void setSignalDataProperties(boolean state)
  {
    this.fDataPanel.setEnabled(state);
    this.fMaxPointsCheckBox.setEnabled((state) && 
      (!getDefaultDataLogging()));
    this.fDecimationCheckBox.setEnabled((state) && 
      (!getDefaultDataLogging()));

    this.fLogFramesIndividuallyCheckBox.setEnabled((state) && 
      (!getDefaultDataLogging()));

    this.fMaxPointsEditBox.setEnabled((state) && 
      (this.fMaxPointsCheckBox.getState()));
    this.fDecimationEditBox.setEnabled((state) && 
      (this.fDecimationCheckBox.getState()));

    updateCustomUIState();

    this.fDataPanel.repaint();
  }

  /**
   * The Log checkbox changes now. The combo changes later on the event thread, after other queued
   * updates.
   */
  private void enableSignalPropertiesPanel(final boolean state)
  {
    this.fLogSigDataCheckBox.setEnabled(state);

    SwingUtilities.invokeLater(new Runnable()
    {
      public void run() {
        ModelReferenceSignalLog.this.fLogChoice.setEnabled(state);
      }
    });
  }

  /**
   * Only "on", in any case, gives true. "off" and "always_off" both give false.
   */
  private boolean getBooleanValueFromString(String newValue)
  {
    boolean newState = false;

    if (newValue.equalsIgnoreCase("on")) {
      newState = true;
    }
    return newState;
  }

  /**
   * Runs directly on the event thread and is queued otherwise, so MATLAB callbacks can call it
   * from their own thread.
   */
  private void setLockStatus(final String status)
  {
    Runnable updateUI = new Runnable()
    {
      public void run() {
        ModelReferenceSignalLog.this.fLockStatusLabel.setText(status);
      }
    };
    if (SwingUtilities.isEventDispatchThread())
    {
      updateUI.run();
    }
    else
      SwingUtilities.invokeLater(updateUI);
  }

  /**
   * Handles the result of a "Populate" request. On a non-zero status it records the error,
   * re-enables Refresh and leaves fCurrentlyPopulating set, so only Refresh can load again. On
   * success it unpacks 14 outputs in fixed order, rebuilds the checkboxes and every Hashtable, and
   * restores the shown row.
   */
  private class PopulateListener
    implements MatlabListener
  {
    private PopulateListener()
    {
    }

    public void matlabEvent(MatlabEvent e)
    {
      int status = e.getStatus();
      Matlab matlabExec = ModelReferenceSignalLog.this.fMatlab;

      if (status != 0)
      {
        ModelReferenceSignalLog.this.fPopulateError = true;
        if (ModelReferenceSignalLog.this.fRefreshButton != null) {
          ModelReferenceSignalLog.this.fRefreshButton.setEnabled(true);
        }
        ModelReferenceSignalLog.this.setLockStatus("Error loading. Click on Refresh to reload.");
        return;
      }
      ModelReferenceSignalLog.this.fCurrentlyPopulating = false;
      ModelReferenceSignalLog.this.fPopulateError = false;
      ModelReferenceSignalLog.this.setLockStatus("Loading...");

      Object[] result = (Object[])e.getResult();
      String[] sigNames = (String[])result[0];

      double[] logSignal = (double[])result[1];
      double[] useCustomName = (double[])result[2];
      String[] logName = (String[])result[3];
      double[] limitDataPoints = (double[])result[4];
      double[] maxPoints = (double[])result[5];
      double[] decimate = (double[])result[6];
      double[] decimation = (double[])result[7];
      double[] logFramesIndv = (double[])result[8];

      String[] blockPath = (String[])result[9];
      double[] portIndex = (double[])result[10];
      String maskActType = (String)result[11];
      double[] isSigNameEmpty = (double[])result[12];
      String[] sigNamesToShow = (String[])result[13];

      // The signal count comes from the max-points array. The other arrays are indexed with the
      // same count.
      int numOfSig = maxPoints.length;

      ModelReferenceSignalLog.this.fCheckbox = new DataCheckbox[numOfSig];

      ModelReferenceSignalLog.this.fSignalTable.getData().setHeight(numOfSig);
      int i = 0; int activeIndex = 0;

      ModelReferenceSignalLog.this.fLogSignal = new Hashtable();
      ModelReferenceSignalLog.this.fUseCustomName = new Hashtable();
      ModelReferenceSignalLog.this.fLogName = new Hashtable();
      ModelReferenceSignalLog.this.fLimitDataPoints = new Hashtable();
      ModelReferenceSignalLog.this.fMaxPoints = new Hashtable();
      ModelReferenceSignalLog.this.fDecimate = new Hashtable();
      ModelReferenceSignalLog.this.fDecimation = new Hashtable();
      ModelReferenceSignalLog.this.fLogFramesIndv = new Hashtable();
      ModelReferenceSignalLog.this.fBlockPath = new Hashtable();
      ModelReferenceSignalLog.this.fPortIndex = new Hashtable();
      ModelReferenceSignalLog.this.fIsSigNameEmpty = new Hashtable();
      ModelReferenceSignalLog.this.fSigNamesToShow = new Hashtable();

      for (i = 0; i < numOfSig; i++) {
        // The table shows the display name, and a row is checked only when its log flag is exactly
        // 1.
        DataCheckbox cb = new DataCheckbox(sigNamesToShow[i], (int)logSignal[i] == 1, null);

        ModelReferenceSignalLog.this.fCheckbox[i] = cb;
        ModelReferenceSignalLog.this.fSignalTable.setCellData(i, 0, ModelReferenceSignalLog.this.fCheckbox[i]);

        ModelReferenceSignalLog.this.fLogSignal.put(cb, new Double(logSignal[i]));
        ModelReferenceSignalLog.this.fUseCustomName.put(cb, new Double(useCustomName[i]));
        ModelReferenceSignalLog.this.fLogName.put(cb, logName[i]);
        ModelReferenceSignalLog.this.fLimitDataPoints.put(cb, new Double(limitDataPoints[i]));

        ModelReferenceSignalLog.this.fMaxPoints.put(cb, new Double(maxPoints[i]));
        ModelReferenceSignalLog.this.fDecimate.put(cb, new Double(decimate[i]));
        ModelReferenceSignalLog.this.fDecimation.put(cb, new Double(decimation[i]));
        ModelReferenceSignalLog.this.fLogFramesIndv.put(cb, new Double(logFramesIndv[i]));

        ModelReferenceSignalLog.this.fBlockPath.put(cb, blockPath[i]);
        ModelReferenceSignalLog.this.fPortIndex.put(cb, new Double(portIndex[i]));
        ModelReferenceSignalLog.this.fIsSigNameEmpty.put(cb, new Double(isSigNameEmpty[i]));
        ModelReferenceSignalLog.this.fSigNamesToShow.put(cb, new String(sigNamesToShow[i]));
      }

      // Keeps the previously shown row if it still exists, otherwise row 0. For example, a
      // previous row 7 with 5 signals now becomes 0, and -1 also becomes 0. That row's values fill
      // the property widgets, with the raw signal name in the name label.
      if (numOfSig > 0)
      {
        activeIndex = ModelReferenceSignalLog.this.fActiveSignalIndex < numOfSig ? ModelReferenceSignalLog.this.fActiveSignalIndex : 0;

        activeIndex = activeIndex < 0 ? 0 : activeIndex;

        ModelReferenceSignalLog.this.fLogSigDataCheckBox.setState((int)logSignal[activeIndex] == 1);

        ModelReferenceSignalLog.this.setLimitDataPointsUI((int)limitDataPoints[activeIndex], (int)logSignal[activeIndex] > 0);

        ModelReferenceSignalLog.this.setMaxPointsUI((int)maxPoints[activeIndex], (int)logSignal[activeIndex] == 1);

        ModelReferenceSignalLog.this.setDecimateUI((int)decimate[activeIndex], (int)logSignal[activeIndex] > 0);

        ModelReferenceSignalLog.this.setDecimationUI((int)decimation[activeIndex], (int)logSignal[activeIndex] == 1);

        ModelReferenceSignalLog.this.setLogFrameUI((int)logFramesIndv[activeIndex], (int)logSignal[activeIndex] > 0);

        ModelReferenceSignalLog.this.fSignalNameEditBox.setText(sigNames[activeIndex]);
        ModelReferenceSignalLog.this.setUseCustomNameUI((int)useCustomName[activeIndex], (int)logSignal[activeIndex] > 0);

        ModelReferenceSignalLog.this.setCustomSigNameUI(sigNames[activeIndex], logName[activeIndex]);

        ModelReferenceSignalLog.this.fActiveSignalIndex = activeIndex;
        try
        {
          ModelReferenceSignalLog.this.fSignalTable.select(ModelReferenceSignalLog.this.fActiveSignalIndex, 0);
        } catch (ArrayIndexOutOfBoundsException e1) {
          ModelReferenceSignalLog.this.fSignalTable.select(0, 0);
        }

        int maxTextWidth = ModelReferenceSignalLog.this.getMaxTextWidth(ModelReferenceSignalLog.this.fCheckbox);

        ModelReferenceSignalLog.this.fSignalTable.getColumnOptions().setDefaultWidth(maxTextWidth);
      } else {
        ModelReferenceSignalLog.this.fSignalTable.setTableBackground(Color.lightGray);
      }

      // The property panel is enabled and the table colored only outside default-logging mode and
      // with at least one signal. Otherwise both are grayed.
      boolean enabledPanel = (!ModelReferenceSignalLog.this.fSpecifiedByReferenceModel.getState()) && (numOfSig > 0);

      ModelReferenceSignalLog.this.enableSignalPropertiesPanel(enabledPanel);
      if (enabledPanel)
        ModelReferenceSignalLog.this.fSignalTable.setTableBackground(Decorations.getColor(2));
      else {
        ModelReferenceSignalLog.this.fSignalTable.setTableBackground(Color.lightGray);
      }
      ModelReferenceSignalLog.this.updateCustomUIState();

      ModelReferenceSignalLog.this.setCustomSigName(enabledPanel);

      ModelReferenceSignalLog.this.fSignalTable.repaint();
      ModelReferenceSignalLog.this.fSignalTable.repaintCells(0, 0, 0, 0);
      ModelReferenceSignalLog.this.fModelTree.repaint();

      ModelReferenceSignalLog.this.setLockStatus("Ready");
      // Unapplied per-signal edits are cleared by a reload. Apply stays enabled only for a pending
      // default-logging change.
      ModelReferenceSignalLog.this.fVectorOfChangedSignals.removeAllElements();

      ModelReferenceSignalLog.this.fDiveIntoRefMdls = false;

      ModelReferenceSignalLog.this.setApplyButton(ModelReferenceSignalLog.this.fSpecifiedByRefModelButtonDirty);
      if (ModelReferenceSignalLog.this.fRefreshButton != null)
        ModelReferenceSignalLog.this.fRefreshButton.setEnabled(true);
    }
  }

  /**
   * Builds the widgets in dependency order and loads the signals last. populate reads the default
   * checkbox, the table, the text fields and the status label, so all must exist first. The
   * default checkbox starts checked only for "on" and is disabled for "always_off". When
   * modelRefSkipped is true, the tree is created but not displayed.
   */
  public ModelReferenceSignalLog(String modelName, double modelH, double subModelH, String activeState, boolean modelRefSkipped)
  {
    this.fModelHandle = modelH;
    this.fModelRefBlockHandle = subModelH;
    setLayout(new BorderLayout(0, 0));
    setInsets(new Insets(0, 5, 0, 5));
    MWGroupbox signalProperities = createPropertiesPanel();

    this.fSpecifiedByReferenceModel = new MWCheckbox(sRes.getString("label.asSpecified"));
    this.fSpecifiedByReferenceModel.addItemListener(this);
    this.fSpecifiedByReferenceModel.setState(getBooleanValueFromString(activeState));

    if (activeState.equalsIgnoreCase("always_off"))
      this.fSpecifiedByReferenceModel.setEnabled(false);
    this.fSignalPanel = createSignalViewPanel();

    MWGroupbox signalTableAndPropertyPanels = new MWGroupbox("Signals", 0);

    signalTableAndPropertyPanels.setLayout(new MWBorderLayout(5, 5));
    signalTableAndPropertyPanels.setInsets(new Insets(0, 0, 0, 0));
    signalTableAndPropertyPanels.add(this.fSignalPanel, "Center");

    MWPanel objectPropertyPanel = new MWPanel();
    objectPropertyPanel.setLayout(new MWBorderLayout(5, 5));
    objectPropertyPanel.setInsets(new Insets(12, 5, 0, 5));
    objectPropertyPanel.add(this.fSpecifiedByReferenceModel, "North");
    objectPropertyPanel.add(signalProperities, "Center");

    MWSplitter signalSplitter = new MWSplitter(signalTableAndPropertyPanels, objectPropertyPanel, 0);

    signalSplitter.setDividerLocation(0.33D);

    if (!modelRefSkipped) {
      MWPanel treePane = new MWPanel(new BorderLayout(0, 0));

      treePane.add(createTreePanel(modelName), "Center");
      treePane.add(createRefreshPanel(), "South");

      MWSplitter allSplitter = new MWSplitter(treePane, signalSplitter, 0);
      allSplitter.setDividerLocation(0.3D);

      add(allSplitter, "Center");
    } else {
      createTreePanel(modelName);
      add(signalSplitter, "Center");
    }

    this.fHelpButton = new MWButton(sRes.getString("label.hp"));
    this.fHelpButton.addActionListener(this);
    this.fCancelButton = new MWButton(sRes.getString("label.cl"));
    this.fCancelButton.addActionListener(this);
    this.fOkButton = new MWButton(sRes.getString("label.ok"));
    this.fOkButton.addActionListener(this);
    this.fApplyButton = new MWButton(sRes.getString("label.ap"));
    this.fApplyButton.addActionListener(this);
    this.fApplyButton.setEnabled(false);

    this.fStatusBar = new MJStatusBar();
    this.fLockStatusLabel = new MJStatusBar.Field(250, true);
    setLockStatus("Ready");
    this.fStatusBar.add(this.fLockStatusLabel, "West");

    MWPanel ps = new MWPanel();
    ps.setLayout(new GridBagLayout());

    addComponent(ps, this.fStatusBar, 0, 0, 1.0D, 0.0D, 1, 1, 2, new Insets(2, 2, 2, 2), 17);

    addComponent(ps, this.fOkButton, 1, 0, 0.0D, 0.0D, 1, 1, 0, new Insets(2, 0, 2, 2), 13);
    addComponent(ps, this.fCancelButton, 2, 0, 0.0D, 0.0D, 1, 1, 0, new Insets(2, 2, 2, 2), 13);
    addComponent(ps, this.fHelpButton, 3, 0, 0.0D, 0.0D, 1, 1, 0, new Insets(2, 2, 2, 2), 13);
    addComponent(ps, this.fApplyButton, 4, 0, 0.0D, 0.0D, 1, 1, 0, new Insets(2, 2, 2, 2), 13);

    add(ps, "South");

    populate();
  }

  /**
   * Puts this panel in a frame whose title has its newlines replaced by spaces, with fixed bounds.
   */
  public void CreateModelReferenceSignalLogWindow(String name)
  {
    MJFrame d = new MJFrame(name.replace('\n', ' '));

    d.setBounds(100, 100, 850, 420);

    d.getContentPane().setLayout(new BorderLayout(5, 5));
    d.getContentPane().add(this, "Center");

    // The close button goes through doClose. The frame is disposed only once MATLAB confirms.
    d.setDefaultCloseOperation(MJFrame.DO_NOTHING_ON_CLOSE);
    d.addWindowListener(new ModelRefSigLogWindowActivater(this));
  }

  /**
   * Builds the dialog, which starts the first load, and places it in its frame.
   */
  public static ModelReferenceSignalLog CreateModelReferenceSignal(String modelName, double modelHandle, double subModelHandle, String winName, String activeState, boolean modelRefSkipped)
  {
    ModelReferenceSignalLog mt = new ModelReferenceSignalLog(modelName, modelHandle, subModelHandle, activeState, modelRefSkipped);

    mt.CreateModelReferenceSignalLogWindow(winName);

    return mt;
  }

  /**
   * Routes the close button through doClose. On activation it reloads the signals, unless the last
   * load failed, edits are pending or a load is already running, so unapplied edits are not
   * overwritten.
   */
  class ModelRefSigLogWindowActivater extends WindowAdapter
  {
    public ModelRefSigLogWindowActivater(Component c)
    {
    }

    public void windowClosing(WindowEvent e)
    {
      ModelReferenceSignalLog.this.doClose();
    }

    public void windowActivated(WindowEvent e) {
      super.windowActivated(e);
      if ((!ModelReferenceSignalLog.this.fPopulateError) && (!ModelReferenceSignalLog.this.fApplyButton.isEnabled()) && (!ModelReferenceSignalLog.this.fCurrentlyPopulating))
      {
        ModelReferenceSignalLog.this.populate();
      }
    }
    public void windowDeactivated(WindowEvent e) {
      super.windowDeactivated(e);
    }
  }
}
