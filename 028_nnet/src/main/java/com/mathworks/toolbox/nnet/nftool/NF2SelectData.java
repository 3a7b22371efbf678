/*
 * Drives the wizard page where the user picks the input and target matrices and the sample
 * orientation. activate and initializePanel ask NFTool for the workspace variables;
 * returnUpdateMenus stores the parallel name and size lists and rebuilds both menus. Menu, radio
 * and import events call invalidateNextPanel on the parent and recompute readiness, preview, error
 * and hint text in updateStatus. The busy and updatingMenus flags are set before each asynchronous
 * call and cleared in its callback; while updatingMenus is set, the events fired by rebuilding the
 * menus do not rerun updateStatus. finish copies the chosen names and sizes into NFTool and asks
 * it to cache the data.
 */
package com.mathworks.toolbox.nnet.nftool;

import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.toolbox.nnet.v6.gui.layout.nnBorders;
import com.mathworks.toolbox.nnet.gui.NNButton;
import com.mathworks.toolbox.nnet.gui.NNIcons;
import com.mathworks.toolbox.nnet.gui.NNLayout;
import com.mathworks.toolbox.nnet.gui.NNWizardPanel;
import com.mathworks.toolbox.nnet.matlab.NNCallReturn;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.SwingConstants;

/**
 * NF2SelectData is the interface for selecting inputs and targets for NF.
 */
public final class NF2SelectData extends NNWizardPanel
{
  /// TEXT

  private static final String TITLE = "Select Data";
  private static final String SUBTITLE = "What inputs and associated targets define your problem?";
  /**
   * Always entry 0 of both menus, so menu index i greater than 0 refers to element i-1 of
   * variableNames and variableSizes.
   */
  private static final String NONE_STRING = "(none)               ";

  private final NFTool parent;

  /**
   * True while a workspace query or import is pending, or while the menus are being rebuilt. It
   * stops menuActionListener from calling updateStatus on every item the rebuild adds, and stops
   * activate from starting a second query.
   */
  private boolean updatingMenus = false;

  /**
   * Parallel lists from the last workspace query or import: a name at index i matches the size
   * array at index i, read as a double[] of rows then columns.
   */
  private Vector variableNames;
  private Vector variableSizes;

  protected NF2SelectData(NFTool parent_)
  {
    super(TITLE, SUBTITLE);
    parent = parent_;
    inputChoice.setToolTipText("Select a matrix of column input vectors");
    targetChoice.setToolTipText("Select a matrix of column target vectors");
    inputLabel.setToolTipText("Matrix of column input vectors that will be given to the network");
    targetLabel.setToolTipText("Matrix of column target vectors that the network will be trained to output");
  }

  /// COMPONENTS

  private final MJLabel inputLabel = new MJLabel("Input Data: ", NNIcons.INPUT_ICON.get(), SwingConstants.LEFT);
  private final MJLabel targetLabel = new MJLabel("Target Data: ", NNIcons.TARGET_ICON.get(), SwingConstants.LEFT);
  private final MJComboBox inputChoice = new MJComboBox(new String[]{NONE_STRING});
  private final NNButton inputImportButton = new NNButton("...");
  private final MJComboBox targetChoice = new MJComboBox(new String[]{NONE_STRING});
  private final NNButton targetImportButton = new NNButton("...");
  private final MJRadioButton sampleColumns = new MJRadioButton("Columns");
  private final MJRadioButton sampleRows = new MJRadioButton("Rows");
  private final ButtonGroup sampleGroup = new ButtonGroup();
  private final MJTextArea previewTextArea = NNLayout.newDisplayTextArea(5);
  private final MJLabel errorLabel = new MJLabel("", NNIcons.BLANK_ICON.get(), SwingConstants.LEFT);
  private final MJTextArea errorTextArea = NNLayout.newDisplayTextArea(4);

  /// PANEL CREATION

  protected final MJPanel createBodyPanel()
  {
    // Component names
    inputChoice.setName("inputChoice_pnl2");
    inputImportButton.setName("inputImportButton_pnl2");
    targetChoice.setName("targetChoice_pnl2");
    sampleColumns.setName("sampleColumns_pnl2");
    sampleRows.setName("sampleRows_pnl2");
    targetImportButton.setName("targetImportButton_pnl2");
    previewTextArea.setName("previewTextArea_pnl2");
    errorLabel.setName("errorLabel_pnl2");
    errorTextArea.setName("errorTextArea_pnl2");

    // Assemble radio buttons.
    sampleGroup.add(sampleColumns);
    sampleGroup.add(sampleRows);

    // Left column
    MJPanel importPanel = NNLayout.newStretchyTopPanel(
      NNLayout.newVPanel(
        Box.createVerticalStrut(4),
        NNLayout.newLeftRightPanel(
          NNLayout.newStretchyBottomPanel(inputLabel),
          NNLayout.newHPanel(
            inputChoice,
            Box.createHorizontalStrut(4),
            inputImportButton)),
        Box.createVerticalStrut(10),
        NNLayout.newLeftRightPanel(
          targetLabel,
          NNLayout.newHPanel(
            targetChoice,
            Box.createHorizontalStrut(4),
            targetImportButton)),
        Box.createVerticalStrut(10),
        NNLayout.newLeftRightPanel(
          NNLayout.newLeftPanel(Box.createHorizontalStrut(20), new MJLabel("Samples are oriented as: ")),
          NNLayout.newRightPanel(sampleRows, sampleColumns))
      ));
    importPanel.setBorder(nnBorders.newTitledBorder("Get Matrices from Workspace"));

    // Right column
    MJPanel summaryPanel = NNLayout.newStretchyTopPanel(
      NNLayout.newVPanel(
        previewTextArea,
        Box.createVerticalStrut(10),
        NNLayout.newLeftPanel(errorLabel),
        errorTextArea));
    summaryPanel.setBorder(nnBorders.newTitledBorder("Summary"));

    // columns
    MJPanel dataPanel = new MJPanel(new GridLayout(1,2));
    dataPanel.add(importPanel);
    dataPanel.add(summaryPanel);

    // Listeners
    inputChoice.addActionListener(menuActionListener);
    targetChoice.addActionListener(menuActionListener);
    sampleColumns.addActionListener(menuActionListener);
    sampleRows.addActionListener(menuActionListener);
    inputImportButton.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e) {importInput();}});
    targetImportButton.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e) {importTarget();}});

    // Return
    return dataPanel;
  }

  /// PANEL INITIALIZATION

  protected final void initializePanel()
  {
    // Set defaults
    inputChoice.setSelectedIndex(0);
    targetChoice.setSelectedIndex(0);
    // Both menus are reset to the none entry before the asynchronous refresh starts. Columns
    // becomes the default orientation, meaning each column of a matrix is one sample.
    updateMenus();
    sampleColumns.setSelected(true);
  }

  /// SELECTION

  protected void updateStatus()
  {
    // Selection state
    boolean inputsSelected = inputChoice.getSelectedIndex() > 0;
    boolean targetsSelected = targetChoice.getSelectedIndex() > 0;

    // Readiness
    String errorDescription = (inputsSelected & targetsSelected) ? getErrorDescription() : null;
    // getErrorDescription is only called when both menus have a variable, because its getters
    // subtract one from the selected index and would read index -1 for the none entry. The page is
    // ready only with both selections and no data error.
    setReady(inputsSelected & targetsSelected & (errorDescription == null));

    // Data preview text
    if (!inputsSelected & !targetsSelected)
      previewTextArea.setText("No input or target data selected.");
    else
    {
      // Each missing selection gets its own placeholder line, so a partial choice still previews
      // the matrix that was picked.
      String inputDescription = inputsSelected ? getInputDescription() : "No input data selected.";
      String targetDescription = targetsSelected ? getTargetDescription() : "No target data selected.";
      previewTextArea.setText(inputDescription + "\n\n" + targetDescription);
    }

    // Data preview error
    if (errorDescription == null)
    {
      errorLabel.setIcon(NNIcons.BLANK_ICON.get());
      errorLabel.setText("");
      errorTextArea.setText("");
    }
    else
    {
      errorLabel.setIcon(NNIcons.GENERAL_ERROR_ICON.get());
      errorLabel.setText("DATA PROBLEM:");
      errorTextArea.setText(errorDescription);
    }

    // Hint message
    if (inputsSelected & targetsSelected & (errorDescription == null))
    {
      // There are five cases, tested in order: ready (green flag), both selected but bad (red),
      // neither selected, only targets selected, and only inputs selected (blue for the last
      // three).
      hintLabel.setText("To continue, click [Next].");
      hintLabel.setIcon(NNIcons.GREEN_FLAG_ICON.get());
    }
    else if (inputsSelected & targetsSelected & (errorDescription != null))
    {
      hintLabel.setText("Select better inputs and targets, then click [Next].");
      hintLabel.setIcon(NNIcons.RED_FLAG_ICON.get());
    }
    else if (!inputsSelected & !targetsSelected)
    {
      hintLabel.setText("Select inputs and targets, then click [Next].");
      hintLabel.setIcon(NNIcons.BLUE_FLAG_ICON.get());
    }
    else if (!inputsSelected)
    {
      hintLabel.setText("Select inputs, then click [Next].");
      hintLabel.setIcon(NNIcons.BLUE_FLAG_ICON.get());
    }
    else
    {
      hintLabel.setText("Select targets, then click [Next].");
      hintLabel.setIcon(NNIcons.BLUE_FLAG_ICON.get());
    }

    // Controls
    inputChoice.setEnabled(!busy);
    // The menus and import buttons are disabled while a query or import is pending; the
    // orientation radio buttons stay enabled.
    targetChoice.setEnabled(!busy);
    inputImportButton.setEnabled(!busy);
    targetImportButton.setEnabled(!busy);
    updateWizardButtons();
  }

  /**
   * Any change to a menu or orientation invalidates the next panel, even during a rebuild. Only
   * the status refresh is suppressed while updatingMenus is set.
   */
  private final ActionListener menuActionListener = new ActionListener()
  {
    public void actionPerformed(ActionEvent e)
    {
      parent.invalidateNextPanel();
      if (!updatingMenus) updateStatus();
    }
  };

  /**
   * Marks the page busy and shows that state right away; the menus are rebuilt later in
   * returnUpdateMenus, when NFTool delivers the result.
   */
  private void updateMenus()
  {
    busy = true;
    updatingMenus = true;
    updateStatus();
    NFTool.getWorkspaceDataVariables(new NNCallReturn(parent.delayWindow, "Getting Workspace Variables", (NNIcons.MATLAB_ICON.get()))
    {public void accept(Object o) {returnUpdateMenus(o);}});
  }

  /**
   * Expects a Vector whose element 0 is the name list and element 1 the size list.
   * parent.toFront() is called before the menus are rebuilt.
   */
  private void returnUpdateMenus(Object result)
  {
    parent.toFront();
    Vector data = (Vector)result;
    variableNames = (Vector)data.elementAt(0);
    variableSizes = (Vector)data.elementAt(1);
    updateMenu(inputChoice);
    updateMenu(targetChoice);
    // busy is cleared and the single status refresh runs while updatingMenus is still true; the
    // flag is cleared only after that refresh.
    busy = false;
    updateStatus();
    updatingMenus = false;
  }

  /**
   * Rebuilds a menu from variableNames, keeping the none entry first, then asks to select the name
   * that was selected before, so a refresh keeps an existing choice.
   */
  private void updateMenu(MJComboBox menu)
  {
    Object selection = menu.getSelectedItem();
    menu.removeAllItems();
    menu.addItem(NONE_STRING);
    for (int i=0; i < variableNames.size(); i++)
    {
      menu.addItem(variableNames.elementAt(i));
    }
    menu.setSelectedItem(selection);
  }


  /// PANEL CONTROL

  protected final ImageIcon getTitleIcon()
  {
    return NNIcons.IMPORT_ICON.get();
  }


  /// ENTERING AND LEAVING PANELS

  protected void finish()
  {
    // Copies the choices into NFTool. With Columns selected, the element count is the row count
    // and the sample count is the column count; Rows swaps them. For example, a 3x100 input gives
    // inputSize 3 and numExamples 100 under Columns.
    parent.inputName = getInputName();
    parent.targetName = getTargetName();
    parent.transpose = sampleRows.isSelected();
    parent.inputSize = sampleColumns.isSelected() ? getInputRows() : getInputColumns();
    parent.outputSize = sampleColumns.isSelected() ? getTargetRows() : getTargetColumns();
    parent.numExamples = sampleColumns.isSelected() ? getInputColumns() : getInputRows();
    // The rows-orientation flag is passed twice, once next to the input name and once next to the
    // target name. The callback passed here ignores its result.
    NFTool.cacheData(getInputName(), getTargetName(), sampleRows.isSelected(), sampleRows.isSelected(),
      new NNCallReturn(parent.delayWindow, "Importing Data", NNIcons.IMPORT_ICON.get()) {public void accept(Object o) {}});
  }


  protected void activate()
  {
    // Entering the page starts a fresh workspace query unless one is already running.
    if (!updatingMenus) updateMenus();
  }


  /// INPUT AND TARGET METHODS
  private int getInputRows() {return (int) ((double[]) variableSizes.elementAt(inputChoice.getSelectedIndex() - 1))[0];}
  /**
   * Each getter maps the menu index back to the list by subtracting one for the none entry, then
   * casts the stored double size to int. They all require a non-none selection.
   */
  private int getInputColumns() {return (int) ((double[]) variableSizes.elementAt(inputChoice.getSelectedIndex() - 1))[1];}
  private String getInputName() {return (String) variableNames.elementAt(inputChoice.getSelectedIndex() - 1);}
  private int getTargetRows() {return (int) ((double[]) variableSizes.elementAt(targetChoice.getSelectedIndex() - 1))[0];}
  private int getTargetColumns() {return (int) ((double[]) variableSizes.elementAt(targetChoice.getSelectedIndex() - 1))[1];}
  private String getTargetName() {return (String) variableNames.elementAt(targetChoice.getSelectedIndex() - 1);}


  /// DATA SUMMARY

  private String getInputDescription()
  {
    // After the orientation swap, xr is the element count and xc the sample count. For example, a
    // 100x3 matrix under Rows reads "Inputs are 3x100 representing 100 samples of 3 elements."; a
    // count of 1 drops the plural s.
    int xr = getInputRows();
    int xc = getInputColumns();
    if (sampleRows.isSelected()) {int s = xr; xr = xc; xc = s;}
    String rs = (xr == 1) ? "" : "s";
    String cs = (xc == 1) ? "" : "s";
    return ("Inputs are " + xr + "x" + xc +
      " representing " + xc + " sample" + cs + " of " + xr + " element" + rs + ".");
  }

  private String getTargetDescription()
  {
    int xr = getTargetRows();
    int xc = getTargetColumns();
    if (sampleRows.isSelected()) {int s = xr; xr = xc; xc = s;}
    String rs = (xr == 1) ? "" : "s";
    String cs = (xc == 1) ? "" : "s";
    return ("Targets are " + xr + "x" + xc +
      " representing " + xc + " sample" + cs + " of " + xr + " element" + rs + ".");
  }

  private String getErrorDescription()
  {
    int rowMultiplier = 3;
    int xr = getInputRows();
    int xc = getInputColumns();
    int tr = getTargetRows();
    int tc = getTargetColumns();

    if (sampleRows.isSelected()) {int s = xr; xr = xc; xc = s;}
    if (sampleRows.isSelected()) {int s = tr; tr = tc; tc = s;}

    // The minimum sample count is three times (xr*tr + tr), but never below 10. For example,
    // 2-element inputs with 1-element targets give (2+1)*3 = 9, raised to 10; 4 and 2 give (8+2)*3
    // = 30.
    int minSamples = Math.max(10, (xr * tr + tr) * rowMultiplier);
    String errorMsg = null;

    // A mismatch in sample counts is reported in place of the minimum-size check.
    if (xc != tc)
    {
      errorMsg = "Please select input and target data with matching numbers of samples.";
    }
    else if (xc < minSamples)
    {
      errorMsg = "For a problem with " + xr + "-element inputs and " +
        tr + "-element targets, please select data with at least " +
        minSamples + " samples.";
    }

    // When either error is found and the element counts match after the swap, the message suggests
    // switching to the other orientation radio button.
    if ((errorMsg != null) && (xr == tr))
    {
      String advice = sampleRows.isSelected() ? "Columns" : "Rows";
      String notThis = sampleRows.isSelected() ? "Rows" : "Columns";
      errorMsg += (" The inputs and targets have matching numbers of rows, perhaps you should select '" + advice +
      "' instead of '" + notThis + "'.");
    }

    return errorMsg;
  }


  /// IMPORT DATA

  private void importInput()
  {
    // Busy during import method
    busy = true;
    // Sets the same busy and updatingMenus state as updateMenus. finishImportInput clears it.
    updatingMenus = true;
    updateStatus();
    // Input data return
    NFTool.importData(new NNCallReturn(parent.delayWindow, "Importing Input Data", NNIcons.MATLAB_ICON.get())
    {
      public void accept(Object result) {finishImportInput((Vector) result);}
    });
  }

  private void finishImportInput(Vector dataAndSelection)
  {
    parent.toFront();
    // A null result or one with fewer than three elements leaves the lists and menus untouched;
    // busy and updatingMenus are still cleared below.
    if ((dataAndSelection != null) && (dataAndSelection.size() >= 3))
    {
      // Because we are now changing inputs.
      parent.invalidateNextPanel();
      // Data size and names
      variableNames = (Vector) dataAndSelection.elementAt(0);
      variableSizes = (Vector) dataAndSelection.elementAt(1);
      Object matrixName = dataAndSelection.elementAt(2);
      // The imported name can arrive as a Character, which is turned into a one-character String
      // so it can match a menu item.
      String newMatrixName = (matrixName instanceof Character) ? ("" + ((Character) matrixName).charValue()) : ((String) dataAndSelection.elementAt(2));
      // Menus
      updateMenu(inputChoice);
      // Both menus are rebuilt because the variable list may have changed, but only the input menu
      // is moved to the imported name.
      updateMenu(targetChoice);
      inputChoice.setSelectedItem(newMatrixName);
      if (inputChoice.getSelectedIndex() == 0) inputChoice.setSelectedIndex(0);
    }
    // The same order as returnUpdateMenus: one status refresh runs before updatingMenus is
    // cleared.
    busy = false;
    updateStatus();
    updatingMenus = false;
  }

  private void importTarget()
  {
    // Busy during import method
    busy = true;
    updatingMenus = true;
    updateStatus();
    // Target data return
    NFTool.importData(new NNCallReturn(parent.delayWindow, "Importing Target Data", NNIcons.MATLAB_ICON.get())
    {
      public void accept(Object result) {finishImportTarget((Vector) result);}
    });
  }

  private void finishImportTarget(Vector dataAndSelection)
  {
    parent.toFront();
    // Mirrors finishImportInput, except that the target menu is the one moved to the imported
    // name.
    if ((dataAndSelection != null) && (dataAndSelection.size() >= 3))
    {
      // Because we are now changing targets.
      parent.invalidateNextPanel();
      // Data size and names
      variableNames = (Vector) dataAndSelection.elementAt(0);
      variableSizes = (Vector) dataAndSelection.elementAt(1);
      Object matrixName = dataAndSelection.elementAt(2);
      String newMatrixName = (matrixName instanceof Character) ? ("" + ((Character) matrixName).charValue()) : ((String) dataAndSelection.elementAt(2));
      // Menus
      updateMenu(inputChoice);
      updateMenu(targetChoice);
      targetChoice.setSelectedItem(newMatrixName);
      if (targetChoice.getSelectedIndex() == 0) targetChoice.setSelectedIndex(0);
    }
    busy = false;
    updateStatus();
    updatingMenus = false;
  }
}
