/*
 * Builds a wizard step with two side-by-side boxes. One box has three buttons that send the user
 * back to earlier steps through the parent tool. The other tests the network on workspace
 * variables picked from two combo boxes, with a choice of row or column sample orientation. Each
 * call into NFTool marks the panel busy, calls updateStatus, and passes an NNCallReturn whose
 * accept method stores the reply, clears busy and calls updateStatus again. updateStatus rebuilds
 * every control's enabled state, hint, preview and error text from the fields. The updatingMenus
 * flag mutes the data listener while combos are rebuilt, and defined marks that the shown MSE and
 * R values belong to the current selection.
 */
package com.mathworks.toolbox.nnet.nftool;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.toolbox.nnet.v6.gui.layout.nnBorders;
import com.mathworks.toolbox.nnet.gui.NNIcons;
import com.mathworks.toolbox.nnet.gui.NNLayout;
import com.mathworks.toolbox.nnet.gui.NNStrings;
import com.mathworks.toolbox.nnet.gui.NNWizardPanel;
import com.mathworks.toolbox.nnet.matlab.NNCallReturn;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JSeparator;

public final class NF6EvaluateNetworkPanel extends NNWizardPanel {
  
  private static final String TITLE = "Evaluate Network";
  private static final String SUBTITLE = "Optionally test network on more data, then decide if network performance is good enough.";
  /**
   * Added as item 0 of both combo boxes on every rebuild, so a selected index of 0 means no
   * variable and index k maps to entry k-1 of variableNames and variableSizes.
   */
  private static final String NONE_STRING = "(none)               ";
  
  /**
   * Supplies the expected input and output sizes checked in getErrorDescription, the delay window
   * used by every NNCallReturn, and the back-navigation methods.
   */
  private final NFTool parent;
  /**
   * Set while the combo contents are rebuilt or an import reply is pending; dataActionListener
   * ignores events while it is true, so programmatic selection changes do not clear test results.
   */
  private boolean updatingMenus = false;
  
  /**
   * Parallel vectors replaced as a whole on each refresh or import: entry i of variableNames is a
   * name and entry i of variableSizes is a double array holding rows at [0] and columns at [1].
   */
  private Vector variableNames;
  private Vector variableSizes;
  
  /* Performance Box */
  private MJButton trainAgainButton = new MJButton("Train Again",NNIcons.TRAIN_LABEL_ICON.get());
  private MJButton increaseNetworkButton = new MJButton("Increase Network Size",NNIcons.SIZE_LABEL_ICON.get());
  private MJButton largerDataButton = new MJButton("Import Larger Data Set",NNIcons.IMPORT_LABEL_ICON.get());
  
  /* Test Box */
  private final MJComboBox inputChoice = new MJComboBox(new String[] {NONE_STRING});
  private final MJButton inputImportButton = new MJButton("...");
  private final MJComboBox targetChoice = new MJComboBox(new String[] {NONE_STRING});
  private final MJButton targetImportButton = new MJButton("...");
  private final MJRadioButton sampleColumns = new MJRadioButton("Columns");
  private final MJRadioButton sampleRows = new MJRadioButton("Rows");
  private MJButton testButton = new MJButton("Test Network",NNIcons.NETWORK_LABEL_ICON.get());
  private final MJLabel mseValueLabel = new MJLabel("-");
  private final MJLabel regValueLabel = new MJLabel("-");
  private MJButton viewRegButton = new MJButton("View Regression",NNIcons.NEW_WINDOW_LABEL_ICON.get());
  private final MJTextArea previewTextArea = NNLayout.newDisplayTextArea(2);
  private final MJLabel errorLabel = new MJLabel("",NNIcons.BLANK_ICON.get(),MJLabel.LEFT);
  private final MJTextArea errorTextArea = NNLayout.newDisplayTextArea(2);
  private final MJLabel inputLabel = new MJLabel("Input Data: ",NNIcons.INPUT_ICON.get(),MJLabel.LEFT);
  private final MJLabel targetLabel = new MJLabel("Target Data: ",NNIcons.TARGET_ICON.get(),MJLabel.LEFT);
  private final ButtonGroup targetGroup = new ButtonGroup();
  private final MJLabel mseLabel = new MJLabel("Mean Squared Error",NNIcons.MSE_SM.get(),MJLabel.LEFT);
  private final MJLabel regressionLabel = new MJLabel("Regression R Value",NNIcons.REGRESSION_SM.get(),MJLabel.LEFT);
  
  /**
   * True only after testNetworkReturn has stored mseValue and regValue; any user change of data or
   * orientation, and any import, sets it back to false.
   */
  private boolean defined = false;
  private double mseValue = 0;
  private double regValue = 0;
  
  /**
   * Cached by updateStatus from the current combo indexes; err holds the last text from
   * getErrorDescription, or null when the data fit the network.
   */
  private boolean inputSelected = false;
  private boolean targetSelected = false;
  private String err = null;
  
  /**
   * Sets only names and tooltips; layout and listener wiring happen in createBodyPanel.
   */
  protected NF6EvaluateNetworkPanel(NFTool parent) {
    super(TITLE,SUBTITLE);
    this.parent = parent;
    
    trainAgainButton.setName("trainAgainButton_pnl6");
    increaseNetworkButton.setName("increaseNetworkButton_pnl6");
    largerDataButton.setName("largerDataButton_pnl6");
    
    inputChoice.setName("inputChoice_pnl6");
    inputImportButton.setName("inputImportButton_pnl6");
    targetChoice.setName("targetChoice_pnl6");
    sampleColumns.setName("sampleColumns_pnl6");
    sampleRows.setName("sampleRows_pnl6");
    targetImportButton.setName("targetImportButton_pnl6");
    testButton.setName("testButton_pnl6");
    mseValueLabel.setName("mseValueLabel_pnl6");
    regValueLabel.setName("regValueLabel_pnl6");
    viewRegButton.setName("viewRegButton_pnl6");
    previewTextArea.setName("previewTextArea_pnl6");
    errorLabel.setName("errorLabel_pnl6");
    errorTextArea.setName("errorTextArea_pnl6");
    
    inputChoice.setToolTipText("Select a matrix of column input vectors");
    targetChoice.setToolTipText("Select a matrix of column target vectors");
    
    inputLabel.setToolTipText("Matrix of column input vectors that will be given to the network");
    targetLabel.setToolTipText("Matrix of column target vectors that the network will be trained to output");
    
    trainAgainButton.setToolTipText("Go back to Train Network step");
    increaseNetworkButton.setToolTipText("Go back to Network Size step");
    largerDataButton.setToolTipText("Go back to Select Data step");
    testButton.setToolTipText("Test network with selected input and target data");
    
    mseLabel.setToolTipText("Mean squared difference between test outputs and targets");
    mseValueLabel.setToolTipText("Mean squared difference between test outputs and targets");
    regressionLabel.setToolTipText("Correlation between test outputs and targets");
    regValueLabel.setToolTipText("Correlation between test outputs and targets");
    viewRegButton.setToolTipText("Plot correlations between test input and outputs");
  }
  
  protected MJPanel createBodyPanel() {
    // The shared ButtonGroup lets at most one orientation be selected; initializePanel picks
    // Columns as the default.
    targetGroup.add(sampleColumns);
    targetGroup.add(sampleRows);
    
    //    Performance box
    Box panel1a = NNLayout.newVPanel(
      Box.createVerticalStrut(10),
      NNLayout.newLeftPanel(new MJLabel("Try training again if you require marginal improvement.")),
      Box.createVerticalStrut(15),
      NNLayout.newCenterPanel(trainAgainButton),
      Box.createVerticalStrut(20),
      new JSeparator(),
      Box.createVerticalStrut(15),
      NNLayout.newLeftPanel(new MJLabel("Increase network size if more improvement is needed.")),
      Box.createVerticalStrut(15),
      NNLayout.newCenterPanel(increaseNetworkButton),
      Box.createVerticalStrut(20),
      new JSeparator(),
      Box.createVerticalStrut(15),
      NNLayout.newLeftPanel(new MJLabel("Not working? You may need to use a larger data set.")),
      Box.createVerticalStrut(15),
      NNLayout.newCenterPanel(largerDataButton));
    
    MJPanel panel1 = NNLayout.newStretchyTopPanel(panel1a);
    panel1.setBorder(nnBorders.newTitledBorder("Iterate for improved performance"));
    
    // Test Box
    Box panel2b = NNLayout.newVPanel(
      NNLayout.newLeftRightPanel(inputLabel,NNLayout.newHPanel(inputChoice,Box.createHorizontalStrut(4),inputImportButton)),
      Box.createVerticalStrut(4),
      NNLayout.newLeftRightPanel(targetLabel,NNLayout.newHPanel(targetChoice,Box.createHorizontalStrut(4),targetImportButton)),
      Box.createVerticalStrut(5),
      NNLayout.newLeftRightPanel(
        NNLayout.newLeftPanel(Box.createHorizontalStrut(20),new MJLabel("Samples are oriented as: ")),
        NNLayout.newRightPanel(sampleRows,sampleColumns)),
      
      NNLayout.newCenterPanel(testButton),
      Box.createVerticalStrut(5),
      NNLayout.newLeftRightPanel(mseLabel,mseValueLabel),
      Box.createVerticalStrut(2),
      NNLayout.newLeftRightPanel(regressionLabel,regValueLabel),
      Box.createVerticalStrut(5),
      NNLayout.newCenterPanel(viewRegButton),
      Box.createVerticalStrut(10),
      new JSeparator(),
      Box.createVerticalStrut(10),
      previewTextArea,
      Box.createVerticalStrut(4),
      NNLayout.newLeftVPanel(NNLayout.newLeftPanel(errorLabel),errorTextArea));
    
    MJPanel panel2 = NNLayout.newStretchyTopPanel(panel2b);
    panel2.setBorder(nnBorders.newTitledBorder("Optionally perform additional tests"));
    
    // Both boxes side by side
    MJPanel panel3 = new MJPanel(new GridLayout(1,2));
    panel3.add(panel1);
    panel3.add(panel2);
    
    /* Callbacks */
    
    inputChoice.addActionListener(dataActionListener);
    targetChoice.addActionListener(dataActionListener);
    sampleColumns.addActionListener(dataActionListener);
    sampleRows.addActionListener(dataActionListener);
    
    inputImportButton.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) { importInput(); }
      }
    );
    
    targetImportButton.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) { importTarget(); }
      }
    );
    
    testButton.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) { testNetwork(); }
      }
    );
    
    viewRegButton.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) { showRegression(); }
      }
    );
    
    // The improvement buttons hand navigation to the parent and leave this panel's state
    // untouched.
    trainAgainButton.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) { parent.backToTrainPanel(); }
      }
    );
    
    increaseNetworkButton.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) { parent.backToNeuronsPanel(); }
      }
    );
    
    largerDataButton.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) { parent.backToImport(); }
      }
    );
    
    return panel3;
  }
  
  /**
   * Resets both combos to the none entry, starts a workspace refresh, then defaults the
   * orientation to columns.
   */
  protected void initializePanel() {
    inputChoice.setSelectedIndex(0);
    targetChoice.setSelectedIndex(0);
    updateMenus();
    sampleColumns.setSelected(true);
  }
  
  //  Panel state changes
  
  protected void updateStatus() {
    // A selection counts only above index 0, the none entry.
    inputSelected = (inputChoice.getSelectedIndex() > 0);
    targetSelected = (targetChoice.getSelectedIndex() > 0);
    boolean ready = inputSelected & targetSelected;
    err = getErrorDescription();
    // Testing needs both variables chosen and no size mismatch; err must be computed first because
    // the preview, error area, hints and test button all read it.
    boolean readyTest = ready & err == null;
    setReady(!busy);
    
    // Preview text, e.g. input chosen but no target gives the input description followed by "No
    // target data selected.".
    if (!inputSelected & !targetSelected) {
      previewTextArea.setText("No input or target data selected.");
    }
    else {
      String inputStr = inputSelected ? getInputDescription() : "No input data selected.";
      String targetStr = targetSelected ? getTargetDescription() : "No target data selected.";
      previewTextArea.setText(inputStr + "\n" + targetStr);
    }
    
    if (err == null) {
      errorLabel.setIcon(NNIcons.BLANK_ICON.get());
      errorLabel.setText("");
      errorTextArea.setText("");
    }
    else {
      errorLabel.setIcon(NNIcons.GENERAL_ERROR_ICON.get());
      errorLabel.setText("DATA PROBLEM:");
      errorTextArea.setText(err);
    }
    
    // Hints are tried in order: ready with no error, ready with an error, nothing chosen, no
    // input, and finally input chosen without a target.
    if (ready & err == null) {
      if (defined) {
        hintLabel.setText("Click [View Regression], select different data, click an improvement button or click [Next].");
        hintLabel.setIcon(NNIcons.GREEN_FLAG_ICON.get());
      }
      else {
        hintLabel.setText("Click [Test Network], click an improvement button, or click [Next].");
        hintLabel.setIcon(NNIcons.GREEN_FLAG_ICON.get());
      }
    }
    else if (ready & err != null) {
      hintLabel.setText("Select better inputs and targets, click an improvement button, or click [Next].");
      hintLabel.setIcon(NNIcons.RED_FLAG_ICON.get());
    }
    else if (!inputSelected & !targetSelected) {
      hintLabel.setText("Select inputs and targets, click an improvement button, or click [Next].");
      hintLabel.setIcon(NNIcons.BLUE_FLAG_ICON.get());
    }
    else if (!inputSelected) {
      hintLabel.setText("Select inputs, click an improvement button, or click [Next].");
      hintLabel.setIcon(NNIcons.BLUE_FLAG_ICON.get());
    }
    else {
      hintLabel.setText("Select targets, click an improvement button, or click [Next].");
      hintLabel.setIcon(NNIcons.BLUE_FLAG_ICON.get());
    }
    
    inputChoice.setEnabled(!busy);
    targetChoice.setEnabled(!busy);
    // Enabled only when not busy, ready and not yet tested; the button comes back once a selection
    // change clears defined.
    testButton.setEnabled(!busy & readyTest & !defined);
    mseLabel.setEnabled(defined);
    regressionLabel.setEnabled(defined);
    mseValueLabel.setEnabled(defined);
    regValueLabel.setEnabled(defined);
    
    // The label shows the value formatted by doubleToEString, while the tooltip shows the full
    // double text; both revert to "-" and no tooltip until a test has run.
    mseValueLabel.setText(defined ? NNStrings.doubleToEString(mseValue) : "-");
    regValueLabel.setText(defined ? NNStrings.doubleToEString(regValue) : "-");
    mseValueLabel.setToolTipText(defined ? mseValue + "" : null);
    regValueLabel.setToolTipText(defined ? regValue + "" : null);
    
    viewRegButton.setEnabled(defined & !busy);
    trainAgainButton.setEnabled(!busy);
    increaseNetworkButton.setEnabled(!busy);
    largerDataButton.setEnabled(!busy);
    
    updateWizardButtons();
  }
  
  /**
   * busy and updatingMenus are set and the status refreshed before the workspace query, so every
   * control is disabled and the data listener is muted until returnUpdateMenus runs.
   */
  private void updateMenus() {
    busy = true;
    updatingMenus = true;
    updateStatus();
    
    NFTool.getWorkspaceDataVariables(new NNCallReturn(parent.delayWindow,"Browsing Workspace Variables",NNIcons.MATLAB_ICON.get()) {
      public void accept(Object ret) { returnUpdateMenus(ret); }
    });
  }
  
  /**
   * Expects a Vector with the name list at 0 and the size list at 1. busy is cleared and the
   * status recomputed before updatingMenus is released, so the listener stays muted until menus
   * and status agree.
   */
  private void returnUpdateMenus(Object ret) {
    parent.toFront();
    Vector variableInfo = (Vector) ret;
    
    variableNames = (Vector) variableInfo.elementAt(0);
    variableSizes = (Vector) variableInfo.elementAt(1);
    
    updateMenu(inputChoice);
    updateMenu(targetChoice);
    
    busy = false;
    updateStatus();
    updatingMenus = false;
  }
  
  private void updateMenu(MJComboBox choice) {
    // Keeps the current item so the user's choice can be restored by value after the list is
    // rebuilt.
    Object selection = choice.getSelectedItem();
    choice.removeAllItems();
    choice.addItem(NONE_STRING);
    // Names start at combo index 1 because of the none entry, which is why the getters subtract
    // one.
    for (int i=0; i < variableNames.size(); i++) choice.addItem(variableNames.elementAt(i));
    choice.setSelectedItem(selection);
  }
  
  protected ImageIcon getTitleIcon() {
    return NNIcons.EVALUATE_ICON.get();
  }
  
  /**
   * Skips the refresh while one is already pending, so activating twice does not start overlapping
   * workspace queries.
   */
  protected void activate() {
    if (!updatingMenus) updateMenus();
  }
  
  private final ActionListener dataActionListener = new ActionListener() {
    public void actionPerformed(ActionEvent e) {
      // User-driven changes invalidate any previous test result; programmatic rebuilds are ignored
      // so the results survive them.
      if (!updatingMenus) {
        defined = false;
        updateStatus();
      }
    }
  };
  
  //  Data access
  
  private int getInputRows() {
    // Precondition: an input must be selected, or elementAt(-1) throws
    // ArrayIndexOutOfBoundsException. The double size is truncated to int by the cast.
    return (int) ((double[]) variableSizes.elementAt(inputChoice.getSelectedIndex()-1))[0];
  }
  
  private int getInputColumns() {
    return (int) ((double[]) variableSizes.elementAt(inputChoice.getSelectedIndex()-1))[1];
  }
  
  private String getInputName() {
    return (String) variableNames.elementAt(inputChoice.getSelectedIndex()-1);
  }
  
  private int getTargetRows() {
    return (int) ((double[]) variableSizes.elementAt(targetChoice.getSelectedIndex()-1))[0];
  }
  
  private int getTargetColumns() {
    return (int) ((double[]) variableSizes.elementAt(targetChoice.getSelectedIndex()-1))[1];
  }
  
  private String getTargetName() {
    return (String) variableNames.elementAt(targetChoice.getSelectedIndex()-1);
  }
  
  /**
   * Rows are elements and columns are samples, unless Rows is selected. Example: a 3 by 100 matrix
   * gives "Input is 100 samples of 3 elements." with Columns, and "Input is 3 samples of 100
   * elements." with Rows.
   */
  private String getInputDescription() {
    int inputSize = getInputRows();
    int nInputSamples = getInputColumns();
    if (sampleRows.isSelected()) {
      int temp = inputSize; inputSize = nInputSamples; nInputSamples = temp;
    }
    String inputSizeS = (inputSize == 1) ? "" : "s";
    String nInputSamplesS = (nInputSamples == 1) ? "" : "s";
    return "Input is " + nInputSamples + " sample" + nInputSamplesS + " of " + inputSize + " element" + inputSizeS + ".";
  }
  
  /**
   * Same rules as getInputDescription, applied to the target variable.
   */
  private String getTargetDescription() {
    int targetSize = getTargetRows();
    int nTargetSamples = getTargetColumns();
    if (sampleRows.isSelected()) {
      int temp = targetSize; targetSize = nTargetSamples; nTargetSamples = temp;
    }
    String targetSizeS = (targetSize == 1) ? "" : "s";
    String nTargetSamplesS = (nTargetSamples == 1) ? "" : "s";
    return "Target is " + nTargetSamples + " sample" + nTargetSamplesS + " of " + targetSize + " element" + targetSizeS + ".";
  }
  
  /**
   * Reads the combos directly rather than the cached flags, so it is correct even when
   * updateStatus calls it before refreshing them. Returns null when nothing conflicts.
   */
  private String getErrorDescription() {
    boolean inputSelected = inputChoice.getSelectedIndex() > 0;
    boolean targetSelected = targetChoice.getSelectedIndex() > 0;
    
    // Zero sizes for an unselected variable are never compared, because each check below also
    // requires that variable to be selected.
    int inputSize = inputSelected ? getInputRows() : 0;
    int nInputSamples = inputSelected ? getInputColumns() : 0;
    int targetSize = targetSelected ? getTargetRows() : 0;
    int nTargetSamples = targetSelected ? getTargetColumns() : 0;
    
    // Row orientation swaps the two dimensions so that size always means elements per sample and
    // the n values mean sample counts.
    if (sampleRows.isSelected()) {
      int temp1 = inputSize; inputSize = nInputSamples; nInputSamples = temp1;
    }
    if (sampleRows.isSelected()) {
      int temp2 = targetSize; targetSize = nTargetSamples; nTargetSamples = temp2;
    }
    
    String inputS = (parent.inputSize == 1) ? "" : "s";
    String outputS = (parent.outputSize == 1) ? "" : "s";
    
    String err = null;
    // Example: parent.inputSize 2 and a 3 by 50 input in columns gives "Input samples need to have
    // 2-elements."; a target mismatch adds its own sentence after a space.
    if (inputSelected & (inputSize != parent.inputSize))
      err = "Input samples need to have " + parent.inputSize + "-element" + inputS + ".";
    if (targetSelected & (targetSize != parent.outputSize))
      err = ((err == null) ? "" : err + " ") +
        "Target samples need to have " +
        parent.outputSize + "-element" + outputS + ".";
    // Sample counts are compared only when both sizes already fit, so at most one kind of message
    // is reported.
    if (inputSelected & targetSelected & (err == null) & (nInputSamples != nTargetSamples))
      err = "Please select input and target data with matching numbers of samples.";
    return err;
  }
  
  //  Testing data
  
  private void testNetwork() {
    // Disables the controls before calling NFTool; the orientation flag is passed once for the
    // input and once for the target.
    busy = true;
    updateStatus();
    
    NFTool.testNetwork(getInputName(), getTargetName(),
      sampleRows.isSelected(),sampleRows.isSelected(),
      new NNCallReturn(parent.delayWindow,"Testing Network",NNIcons.NETWORK_ICON.get()) {
        public void accept(Object ret) { testNetworkReturn(ret); }
      }
    );
  }
  
  /**
   * Expects a Vector with MSE at 0 and the regression R value at 1, both Doubles. Setting defined
   * also disables Test Network until the data change.
   */
  private void testNetworkReturn(Object ret) {
    Vector resultInfo = (Vector) ret;
    mseValue = ((Double) resultInfo.elementAt(0)).doubleValue();
    regValue = ((Double) resultInfo.elementAt(1)).doubleValue();
    defined = true;
    busy = false;
    updateStatus();
  }
  
  /**
   * busy stays set until showRegressionReturn runs, which ignores the reply and only re-enables
   * the controls.
   */
  private void showRegression() {
    busy = true;
    updateStatus();
    
    NFTool.showTestRegression(new NNCallReturn(parent.delayWindow,"Plotting Regression",NNIcons.NEW_WINDOW_ICON.get()) {
      public void accept(Object ret) { showRegressionReturn(); }
    });
  }
  
  private void showRegressionReturn() {
    busy = false;
    updateStatus();
  }
  
  //  Data importing
  
  private void importInput() {
    busy = true;
    updatingMenus = true;
    updateStatus();
    
    NFTool.importData(new NNCallReturn(parent.delayWindow,"Importing Input Data",NNIcons.MATLAB_ICON.get()) {
      public void accept(Object ret) { finishImportInput((Vector) ret); }
    });
  }
  
  /**
   * The import reply carries names at 0, sizes at 1 and the chosen variable name at 2. Both combos
   * are rebuilt because they share one variable list, then the imported name is selected as input.
   * defined is cleared here because the muted listener cannot clear it.
   */
  private void finishImportInput(Vector importResult) {
    parent.toFront();
    variableNames = (Vector) importResult.elementAt(0);
    variableSizes = (Vector) importResult.elementAt(1);
    String selectedName = (String) importResult.elementAt(2);
    updateMenu(inputChoice);
    updateMenu(targetChoice);
    inputChoice.setSelectedItem(selectedName);
    if (inputChoice.getSelectedIndex() == 0) inputChoice.setSelectedIndex(0);
    updatingMenus = false;
    defined = false;
    busy = false;
    updateStatus();
  }
  
  private void importTarget() {
    busy = true;
    updatingMenus = true;
    updateStatus();
    
    NFTool.importData(new NNCallReturn(parent.delayWindow,"Importing Target Data",NNIcons.MATLAB_ICON.get()) {
      public void accept(Object ret) { finishImportTarget((Vector) ret); }
    });
  }
  
  /**
   * Mirrors finishImportInput, selecting the imported variable in the target combo instead; the
   * input combo is still rebuilt and keeps its previous choice by value.
   */
  private void finishImportTarget(Vector importResult) {
    parent.toFront();
    variableNames = (Vector) importResult.elementAt(0);
    variableSizes = (Vector) importResult.elementAt(1);
    String selectedName = (String) importResult.elementAt(2);
    updateMenu(inputChoice);
    updateMenu(targetChoice);
    targetChoice.setSelectedItem(selectedName);
    if (targetChoice.getSelectedIndex() == 0) targetChoice.setSelectedIndex(0);
    updatingMenus = false;
    defined = false;
    busy = false;
    updateStatus();
  }
}
