/*
 * Builds the last wizard page, where the user picks which training results to save as MATLAB
 * workspace variables and under what names. The seven variable rows drive updateButtonEnables,
 * which decides whether Save Results can be clicked. export collects each row's save name, asks
 * NFOverwriteDialog for confirmation when a named variable already exists, and sends the names to
 * NFTool.exportData. The workspace name list is fetched asynchronously and cached in
 * workspaceVariables, which isWorkspaceVariable and getUnusedName read. The inherited busy flag is
 * set before each fetch or export and cleared once the refreshed list is handled or the overwrite
 * is cancelled; generateMFile opens a new editor document holding a MATLAB function built from the
 * tool's saved settings.
 */
package com.mathworks.toolbox.nnet.nftool;

import com.mathworks.mlservices.MLEditorServices;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.nnet.v6.gui.layout.nnBorders;
import com.mathworks.toolbox.nnet.gui.NNButton;
import com.mathworks.toolbox.nnet.gui.NNIcons;
import com.mathworks.toolbox.nnet.gui.NNLayout;
import com.mathworks.toolbox.nnet.gui.NNWizardPanel;
import com.mathworks.toolbox.nnet.matlab.NNCallReturn;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JSeparator;

/**
 * The variable panels are declared as a chain in which each one takes structurePanel and the panel
 * declared just before it as constructor arguments, so the declaration order cannot change unless
 * those arguments change too. variablePanels keeps structurePanel last, and createBodyPanel and
 * updateButtonEnables both rely on that position.
 */
public final class NF7SaveResultsPanel extends NNWizardPanel
{
  private final static String TITLE = "Save Results";
  private final static String SUBTITLE = "Save network and data to workspace.";
  
  // Hierarchy
  private final NFTool parent;

  // Data 
  private Vector workspaceVariables;

  // Panels
  private final NNSelectVariablePanel
  structurePanel = new NNSelectVariablePanel(this, NNIcons.STRUCTURE_ICON.get(), "ALL selected values above",
    "struct", "results", false, null, null, "Optionally save all variables as a single struct."), 
  networkPanel = new NNSelectVariablePanel(this, NNIcons.NETWORK_LABEL_ICON.get(), "network",
    "network object", "net", true, structurePanel, null, "Trained neural network."), 
  performancePanel = new NNSelectVariablePanel(this, NNIcons.PERFORMANCE_ICON.get(),
    "performance and data set information", "struct", "info", true, structurePanel, networkPanel, "Mean square error for the trained neural network."), 
  outputPanel = new NNSelectVariablePanel(this, NNIcons.OUTPUT_ICON.get(), "output",
    "matrix", "output", true, structurePanel, performancePanel, "Final outputs of the trained neural network."),
  errorPanel = new NNSelectVariablePanel(this, NNIcons.ERROR_ICON.get(), "error",
    "matrix", "error", true, structurePanel, outputPanel, "Difference between target and output for the trained neural network."),
  inputPanel = new NNSelectVariablePanel(this, NNIcons.INPUT_ICON.get(), "input",
    "matrix", "input", false, structurePanel, errorPanel, "Input you imported from the workspace."),
  targetPanel = new NNSelectVariablePanel(this, NNIcons.TARGET_ICON.get(), "target",
    "matrix", "target", false, structurePanel, inputPanel, "Target you imported from the workspace.");
  // Display order; the structure panel comes last
  private final NNSelectVariablePanel[] variablePanels =
  {
    networkPanel, 
    performancePanel, 
    outputPanel,
    errorPanel,
    inputPanel, 
    targetPanel,
    structurePanel   
  };
  
  // Buttons
  private final NNButton 
    mFileButton = new NNButton("Generate M-File",NNIcons.NEW_DOCUMENT_LABEL_ICON.get()),
    defaultButton = new NNButton("Restore Defaults"),
    exportButton = new NNButton("Save Results",NNIcons.EXPORT_LABEL_ICON.get());
  
  // Create
  protected NF7SaveResultsPanel(final NFTool parent)
  {
    // Superclass
    super(TITLE, SUBTITLE);
   
    // Hierarchy
    this.parent = parent;
    
    // Assign component names for automated testing purposes.
    networkPanel.setName("networkPanel_pnl7");
    performancePanel.setName("performancePanel_pnl7");
    outputPanel.setName("outputPanel_pnl7");
    errorPanel.setName("errorPanel_pnl7");
    inputPanel.setName("inputPanel_pnl7");
    targetPanel.setName("targetPanel_pnl7");
    structurePanel.setName("structurePanel_pnl7");
    defaultButton.setName("defaultButton_pnl7");
    exportButton.setName("exportButton_pnl7");
    mFileButton.setName("mFileButton_pnl7");

    // The default button's tooltip names the same four panels that are built with true as their
    // sixth constructor argument.
    mFileButton.setToolTipText("Generate M-function for training networks.");
    defaultButton.setToolTipText("Select network, performance, output and error only");
  }
  
  // Layout
  protected MJPanel createBodyPanel()
  {
    // Struct
    final Box 
      structBox = NNLayout.newHPanel(
        defaultButton,
        Box.createHorizontalStrut(10),
        exportButton,
        Box.createHorizontalStrut(6),
        new MJLabel(NNIcons.BLANK_ICON.get())
        );
    
    // All
    final Box box = Box.createVerticalBox();
    
    // Values
    for (int i=0; i< variablePanels.length - 1; i++)
    {
      // Stops one short of the end, so structurePanel is left out here and added below the
      // separator instead.
      box.add(variablePanels[i]);
      box.add(Box.createVerticalStrut(3));
    }
    
    // Struct
    box.add(new JSeparator());
    box.add(Box.createVerticalStrut(3));
    // structurePanel sits apart from the six value rows, under its own separator, with the Restore
    // Defaults and Save Results buttons right-aligned beneath it.
    box.add(structurePanel);
    
    // Save
    box.add(Box.createVerticalStrut(10));
    // The blank icon label at the end of structBox pads the buttons by one icon width, matching
    // the padding of the M-file button row.
    box.add(NNLayout.newRightPanel(structBox));
    
    // Generate M-File
    box.add(Box.createVerticalStrut(10));
    box.add(new JSeparator());
    box.add(Box.createVerticalStrut(10));
    box.add(NNLayout.newLeftRightPanel(
      new MJLabel("Generate an M-function to reproduce results or solve other problems:"),
      NNLayout.newRightPanel(mFileButton,Box.createHorizontalStrut(6),new MJLabel(NNIcons.BLANK_ICON.get()))));
    box.add(Box.createVerticalStrut(5));
    
    final MJPanel panel = NNLayout.newStretchyTopPanel(box);
    panel.setBorder(nnBorders.newTitledBorder("Save Data to Workspace"));
    
    // Actions
    defaultButton.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { initializePanel(); } });
    // The listeners are attached when the body is built, not in the constructor. Restore Defaults
    // calls initializePanel, which fetches the workspace list again and reinitializes every panel.
    exportButton.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { export(); } });
    mFileButton.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { generateMFile(); } });
    
    return panel;
  }
  
  /**
   * Issues two asynchronous fetches, both with initialize set to true: one directly and one
   * through updateWorkspaceVariables. Each reply reinitializes all seven panels.
   */
  protected void initializePanel()
  {
    getWorkspaceVariables(true);
    updateWorkspaceVariables();
  }
  
  protected ImageIcon getTitleIcon() { return NNIcons.EXPORT_ICON.get(); }

  // Event Handling
  void updateButtonEnables()
  {
    // One selected, all ok?
    boolean oneSelected = false;
    // anyIllegal considers only selected panels, while anyNonDefault considers every panel,
    // whether checked or not.
    boolean anyIllegal = false;
    boolean anyNonDefault = false;
    
    for (int i=0; i<variablePanels.length; i++)
    {
      NNSelectVariablePanel panel = variablePanels[i];
      if (!panel.isDefault) anyNonDefault = true;
      if (panel.checkBox.isSelected())
      {
        // A checked structure panel alone does not count as a selection. For example, if only
        // structurePanel is checked, oneSelected stays false and export is disabled.
        if (i<variablePanels.length-1) oneSelected = true;
        // The non-short-circuit | reads all three flags. A selected row whose name is undefined,
        // illegal or not unique blocks export, and this includes the structure row.
        if (!panel.isDefined | !panel.isLegal | !panel.isUnique)
        {
          anyIllegal = true;
        }
      }
    }
    
    // Export also stays disabled while busy is set, that is, while a workspace fetch or an export
    // is pending.
    exportButton.setEnabled(!anyIllegal & oneSelected & !busy);
    // The tooltip explains the first blocking reason found in this order: bad names first, then no
    // selection.
    if (anyIllegal)
    {
      exportButton.setToolTipText("Variable names must be fixed before you can click this button.");
    }
    else if (!oneSelected)
    {
      exportButton.setToolTipText("Variables must be selected before you can click this button.");
    }
    else
    {
      exportButton.setToolTipText("Save results to variables in the MATLAB workspace.");
    }
    // Restore Defaults is enabled only if at least one panel differs from its default state.
    defaultButton.setEnabled(anyNonDefault);
    updateWizardButtons();
  }
  
  private void export()
  {
    // Disable
    busy = true;
    // busy is raised before the overwrite dialog opens, so both buttons stay disabled while the
    // user decides.
    updateButtonEnables();
    
    // Save names
    final Object[] saveNames = new Object[variablePanels.length];
    // saveNames has one slot per entry of variablePanels, in the same order. The cast below
    // assumes getSaveName returns a String.
    boolean allFree = true;
    for (int i=0; i<saveNames.length; i++)
    {
      saveNames[i] = variablePanels[i].getSaveName();
      // A row needs overwrite confirmation only when it has a nonempty save name and its isFree
      // flag is false. Rows with an empty name never trigger the dialog.
      if ((((String) saveNames[i]).length() > 0) &&
          (!variablePanels[i].isFree)) allFree = false;
    }
    
    // Confirm overwrites
    if (allFree || NFOverwriteDialog.launch(parent))
    {
      // On success busy stays set. exportReturn refetches the workspace list, and busy is cleared
      // only when that reply is handled.
      NFTool.exportData(saveNames,new NNCallReturn(parent.delayWindow,"Saving Results",NNIcons.EXPORT_ICON.get()) { public void accept(Object o) { exportReturn(); }});
    }
    else
    {
      // If the user cancels the overwrite, nothing is sent and the buttons are restored at once.
      busy = false;
      updateButtonEnables();
    }
  }

  /**
   * Refetches with initialize false, so the user's selections are kept and only the controls are
   * refreshed against the new workspace contents.
   */
  private void exportReturn()
  {
    // Front and Update
    parent.toFront();
    getWorkspaceVariables(false);
  }
  
  // Workspace
  boolean isWorkspaceVariable(final String variableName)
  {
    // This is a linear scan of the most recently fetched names using equals, so matching is
    // case-sensitive.
    for (int i=0; i<workspaceVariables.size(); i++)
    {
      if (variableName.equals(workspaceVariables.elementAt(i))) return true;
    }
    return false;
  }
  
  /**
   * Asynchronous: the list arrives later in getWorkspaceVariablesReturn, which clears busy.
   * initialize says whether the panels are initialized again when it arrives.
   */
  private void getWorkspaceVariables(final boolean initialize)
  {
    // Disable
    busy = true;
    // Disables the buttons until getWorkspaceVariablesReturn clears busy.
    updateButtonEnables();
    
    // Get
    NFTool.getWorkspaceVariables(new NNCallReturn(parent.delayWindow,"Checking Workspace Variables",NNIcons.MATLAB_ICON.get())
      {
        // The anonymous callback captures initialize, so each reply is handled with the flag that
        // was passed when its request was made.
        public void accept(Object o) { getWorkspaceVariablesReturn(o, initialize); }
      });
  }

  /**
   * The reply must be a Vector of names. With initialize, every panel is initialized before any of
   * them updates its controls.
   */
  private void getWorkspaceVariablesReturn(Object o, boolean initialize)
  {
    // Front
    parent.toFront();
    
    // Set
    workspaceVariables = (Vector) o;
    
    // Initialize and Enable
    if (initialize)
    {
      // Every panel is initialized first; the updateControls pass below then runs over all of
      // them.
      for (int i=0; i<variablePanels.length; i++) variablePanels[i].initialize();
      // The panels were just reset to their defaults, so there is nothing to restore. Both enables
      // set here are recomputed by updateButtonEnables at the end of this method.
      defaultButton.setEnabled(false);
      exportButton.setEnabled(true);
    }
    
    // Update
    for (int i=0; i<variablePanels.length; i++) variablePanels[i].updateControls();
    
    // Update
    busy = false;
    // Clearing busy before recomputing lets the export button enable again if the selections allow
    // it.
    updateButtonEnables();
  }

  /**
   * Always reinitializes the panels, unlike the refresh that follows an export.
   */
  protected void updateWorkspaceVariables()
  {
    // Update
    getWorkspaceVariables(true);
  }
  
  /**
   * Nothing happens on activation; the workspace list is loaded through initializePanel and
   * updateWorkspaceVariables.
   */
  protected void activate() { }
  
  // M-File generation
  private void generateMFile()
  {
    // Variables
    final String
      x_y = parent.inputName,
      y_t = parent.targetName,
      conjugate = (parent.transpose) ? "'" : "",
      trainFcn = (parent.trainFcn.equals("trainlm")) ? "" :
        "net.trainFcn = '" + parent.trainFcn + "'; % Not enough memory to use 'trainlm'.\n";
    
    // M-File
    MLEditorServices.newDocument(
      "function net = fitwithnet(p,t)\n" +
      "%FITWITHNET Creates and trains a neural network to fit input/target data.\n" +
      "%\n" +
      "%  [NET,PS,TS] = FITWITHNET(P,T) takes:\n" +
      "%    P - RxQ matrix of Q R-element input samples\n" +
      "%    T - SxQ matrix of Q S-element associated target samples\n" +
      "%  arranged as columns, and returns these results:\n" +
      "%    NET - The trained neural network\n" +
      "%    PS - Settings for preprocessing network inputs with MAPMINMAX.\n" +
      "%    TS - Settings for postprocessing network outputs with MAPMINMAX.\n" +
      "%\n" +
      "%  For example, to create an network with this function:\n" +
      "%\n" +
      "%    load housing\n" +
      "%    net = fitwithnet(p,t);\n" +
      "%\n" +
      "%  To test the network on the original or new data:\n" +
      "%\n" +
      "%    y = sim(net,p); % Apply network\n" +
      "%    e = t - y; % Compare targets and outputs\n" +
      "%\n" +
      "%  To reproduce the results you obtained in NFTOOL:\n" +
      "%\n" +
      "%    net = fitwithnet(" + x_y + conjugate + "," + y_t + conjugate + ");\n" +
      "\n" +
      "% Create Network\n" +
      "numHiddenNeurons = " + parent.numHiddenNeurons + ";  % Adjust as desired\n" +
      "net = newff(p,t,numHiddenNeurons);\n" +
      "\n" +
      "% Division of Samples\n" +
      "% (Delete these lines to use default settings of 0.6, 0.2 and 0.2.)\n" +
      "net.divideParam.trainRatio = " + ((100 - parent.validatePercent - parent.testPercent) / 100.0) + ";  % Adjust as desired\n" +
      "net.divideParam.valRatio = " + (parent.validatePercent / 100.0) + ";  % Adjust as desired\n" +
      "net.divideParam.testRatio = " + (parent.testPercent / 100.0) + ";  % Adust as desired\n" +
              "\n" +
      "% Random Seed for Reproducing NFTool Results\n" +
      "% (Delete these lines to get different results each time this function is called.)\n" +
      "rand('seed'," + parent.randSeed + ")\n" +
      "net = init(net);\n" +
      "\n" +
      "% Train Network\n" +
      trainFcn +
      "[net,tr] = train(net,p,t);\n" +
      "\n" +
      " % Simulate Network\n" +
      "[trainOutput,Pf,Af,E,trainPerf] = sim(net,p(:,tr.trainInd),[],[],t(:,tr.trainInd));\n" +
      "[valOutput,Pf,Af,E,valPerf] = sim(net,p(:,tr.valInd),[],[],t(:,tr.valInd));\n" +
      "[testOutput,Pf,Af,E,testPerf] = sim(net,p(:,tr.testInd),[],[],t(:,tr.testInd));\n" +
      "\n" +
      "% Display Performance\n" +
      "fprintf('Train vector MSE: %f\\n',trainPerf);\n" +
      "fprintf('Validation vector MSE: %f\\n',valPerf);\n" +
      "fprintf('Test vector MSE: %f\\n',testPerf);\n" +
      "\n" +
      "% Plot Regression\n" +
      "figure\n" +
      "postreg({trainOutput,valOutput,testOutput}, ...\n" +
      "  {t(:,tr.trainInd),t(:,tr.valInd),t(:,tr.testInd)});\n"
    );
  }
  
  /**
   * Returns varName unchanged if it is free. Otherwise it appends the smallest counter from 1
   * upward that gives a free name. For example, with net and net1 in the workspace, it returns
   * net2.
   */
  String getUnusedName(String varName)
  {
    if (!isWorkspaceVariable(varName)) return varName;
    // Numbering starts at 1, so the bare name counts as the first candidate and net0 is never
    // produced.
    int i = 1;
    while (isWorkspaceVariable(varName + i)) i++;
    // The loop ends when a name is found that is not in the cached list; the list is not refreshed
    // during the search.
    return varName+i;
  }
}
