/*
 * Final wizard page that saves chosen result variables to the MATLAB workspace and generates M
 * code or a Simulink diagram. Four busy flags drive updateStatus: while any flag is set, every
 * button is disabled and a busy message shows. Otherwise the page checks the variable panels to
 * decide which buttons are enabled. Workspace refresh, export and Simulink generation run through
 * asynchronous calls, and their acceptors clear the flag and refresh the status. Export is a
 * chain: an overwrite check, the MATLAB export call, a workspace refresh, then a reset to
 * defaults. Subclasses supply the M code.
 */
package com.mathworks.toolbox.nnet.v6.gui.wizards;

import com.mathworks.mlservices.MLEditorServices;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.toolbox.nnet.gui.NNIcons;
import com.mathworks.toolbox.nnet.matlab.NNMatlab;
import com.mathworks.toolbox.nnet.matlab.NNMatlabInfo;
import com.mathworks.toolbox.nnet.matlab.nnAcceptor;
import com.mathworks.toolbox.nnet.matlab.nnMatlabError;
import com.mathworks.toolbox.nnet.v6.gui.layout.nnPanels;
import com.mathworks.toolbox.nnet.v6.gui.nnIcon;
import com.mathworks.toolbox.nnet.v6.gui.nnIcons;
import com.mathworks.toolbox.nnet.v6.gui.widgets.nnButton;
import com.mathworks.toolbox.nnet.v6.gui.widgets.nnWidgets;
import com.mathworks.toolbox.nnet.v6.workspace.nnWorkspace;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public abstract class nnSaveResultsPage extends nnWizardPage {

  // PROPERTIES
  
  private final Component panel;

  // The selector for saving the 'results' structure.
  private final nnVariableDef structureDef = new nnVariableDef(
    NNIcons.STRUCTURE_ICON.get(), "ALL selected values above", 
    "struct", "results", false,
    "Optionally save all variables as a single struct.");
  /**
   * Built with no parent and no dependency because it is itself the parent of every other variable
   * panel and sits last in variablePanels.
   */
  private final nnSelectVariablePanel structurePanel = 
    new nnSelectVariablePanel(this, null, null, structureDef);
  
  // The selectors for saving each variable, followed by the structure selector
  private final nnSelectVariablePanel[] variablePanels;

  // Final panel of buttons
  private final nnButton mFileButton = nnWidgets.newButton(
    "mFileButton", "Generate M-File", NNIcons.NEW_DOCUMENT_LABEL_ICON.get(), 
    "Generate an m-function which trains and test your network just like this tool.", 
    new ActionListener() { public void actionPerformed(ActionEvent e) { 
      generateMFile(); }});

  private final nnButton simulinkButton = nnWidgets.newButton(
    "simulinkButton", "Generate Simulink Diagram",
    nnIcons.SIMULINK_16.toIcon(),
    "Generate a Simulink version of your trained network.", 
    new ActionListener() { public void actionPerformed(ActionEvent e) { 
      generateSimulinkBlock(); }});

  private final nnButton defaultButton = nnWidgets.newButton(
    "defaultButton", "Restore Defaults", 
    "Set variable selection and names to unique default values.", 
    new ActionListener() { public void actionPerformed(ActionEvent e) { 
      setDefaults(); }});

  private final nnButton exportButton = nnWidgets.newButton(
    "exportButton", "Save Results", NNIcons.EXPORT_LABEL_ICON.get(), 
    "Save your selected variables to the workspace.", 
    new ActionListener() { public void actionPerformed(ActionEvent e) {
      exportToWorkspace(); }});

  // What is going on?
  private boolean isAccessingWorkspace = false;
  /**
   * Each flag is set just before an operation starts and cleared in its completion or failure
   * path, so isBusy stays true until the callback runs.
   */
  private boolean isSaving = false;
  private boolean isGeneratingMFile = false;
  private boolean isGeneratingSimulink = false;
  
  // CONSTRUCTOR
  
  public nnSaveResultsPage(nnWizard wizard, nnVariableDef[] vars) {
    super(wizard,"saveResultsPanel");

    // Create all the accompanying variable panels
    variablePanels = new nnSelectVariablePanel[vars.length+1];
    // Each panel receives the panel before it as its dependency, so the first panel gets null. For
    // vars A and B, A depends on null and B on A, and both have structurePanel as their parent.
    nnSelectVariablePanel dependencyPanel = null;
    for (int i=0; i < vars.length; i++) {
      
      // Create output variable panel
      nnSelectVariablePanel variablePanel = new nnSelectVariablePanel(
        this, structurePanel, dependencyPanel, vars[i]);
      // Spaces are stripped from the default name, so a default name of "my net" yields the
      // component name "mynet_panel".
      variablePanel.setName(vars[i].defaultName.replaceAll(" ","") + "_panel");
      variablePanels[i] = variablePanel;
      dependencyPanel = variablePanel;
    }
    // Appended after the loop so the structure selector always comes last.
    variablePanels[vars.length] = structurePanel;
    
    // Join them together
    Component[] variablePanelLines = new Component[2*variablePanels.length];
    // Panels and 3-pixel spacers alternate, giving 2n entries: panel i goes to index 2i and its
    // spacer to 2i+1, so 3 panels fill indexes 0 to 5.
    for (int i=0; i < variablePanels.length; i++) {
      variablePanelLines[2*i] = variablePanels[i];
      variablePanelLines[2*i+1] = nnPanels.newVSpace(3);
    }
    
    // Page layout
    panel = nnPanels.newTitledBorderPanel(
      "Save Data to Workspace",
      nnPanels.newStretchyTopPanel(
        nnPanels.newColumnPanel(new Component[] {
          nnPanels.newColumnPanel(variablePanelLines),
          nnPanels.newSeparator(),
          nnPanels.newVSpace(3),
          structurePanel,
          nnPanels.newVSpace(10),
          nnPanels.newRightPanel(nnPanels.newRowPanel(new Component[] {
            defaultButton,nnPanels.newHSpace(10),
            exportButton,
            nnPanels.newHSpace(6),
            new MJLabel(NNIcons.BLANK_ICON.get())})),
          nnPanels.newVSpace(10),
          nnPanels.newSeparator(),
          nnPanels.newVSpace(10),
          nnPanels.newLeftRightPanel(
            new MJLabel("Generate an M-function to reproduce these results " +
            "and solve other problems:"),
            nnPanels.newRightPanel(nnPanels.newRowPanel(new Component[] {
            mFileButton,
            nnPanels.newHSpace(6),
            new MJLabel(NNIcons.BLANK_ICON.get())}))),
          nnPanels.newVSpace(10),
          nnPanels.newLeftRightPanel(new MJLabel(
            "Generate a Simulink version of the network:"),
            nnPanels.newRowPanel(new Component[] {
              simulinkButton,
              nnPanels.newHSpace(6),
              new MJLabel(NNIcons.BLANK_ICON.get())}))  ,
          nnPanels.newVSpace(5)
        }))
    );
    // Called only after panel and all the controls have been assigned.
    super.finishSetup();
  }
  
  // ABSTRACT METHODS
  
  public String title() {
    return "Save Results";
  }
  
  public String subtitle() {
    return "Save network and data to workspace, an m-file or Simulink.";
  }
  
  public nnIcon icon() {
    return nnIcons.BRAIN_48;
  }
  
  public Component panel() {
    return panel;
  }
  
  /**
   * Paired with createNextPage returning null, so the wizard ends on this page.
   */
  public boolean isLastPage() {
    return true;
  }
  
  /**
   * Clears every busy flag and resets every panel, including the structure panel. setDefaults
   * reuses this, so Restore Defaults also cancels any flag left set.
   */
  public void initialize() {
    // Start off not doing much.
    isAccessingWorkspace = false;
    isSaving = false;
    isGeneratingMFile = false;
    isGeneratingSimulink = false;
    // Initialize each variable panel
    for (int i=0; i < variablePanels.length; i++) {
      variablePanels[i].initialize();
    }
  }
  
  /**
   * Each time the page is shown, the workspace list is refreshed, which keeps the page busy until
   * updateWorkspaceAcceptor answers.
   */
  public void activate() {
    // Update available workspace variables
    updateWorkspace();
  }
  
  /**
   * Panels refresh their own controls first, because their isDefault, isDefined, isLegal and
   * isUnique fields are read below.
   */
  public void updateStatus() {
    // Update all the panels
    for (int i=0; i < variablePanels.length; i++) {
      variablePanels[i].updateControls();
    }
    // Tested in a fixed order, so if several flags are set, the first one in this chain picks the
    // message.
    if (isAccessingWorkspace) {
      // Accessing workspace variables
      mFileButton.setEnabled(false);
      simulinkButton.setEnabled(false);
      defaultButton.setEnabled(false);
      exportButton.setEnabled(false);
      setStatus(nnIcons.WIZARD_STATUS_BUSY,
        "Accessing workspace.",false,true);
    } else if (isSaving) {
      // Saving to workspace
      mFileButton.setEnabled(false);
      simulinkButton.setEnabled(false);
      defaultButton.setEnabled(false);
      exportButton.setEnabled(false);
      setStatus(nnIcons.WIZARD_STATUS_BUSY,
        "Saving to workspace.",false,true);
    } else if (isGeneratingMFile) {
      // Generating m-file
      mFileButton.setEnabled(false);
      simulinkButton.setEnabled(false);
      defaultButton.setEnabled(false);
      exportButton.setEnabled(false);
      setStatus(nnIcons.WIZARD_STATUS_BUSY,
        "Generating m-file.",false,true);
    } else if (isGeneratingSimulink) {
      // Generating Simulink diagram
      mFileButton.setEnabled(false);
      simulinkButton.setEnabled(false);
      defaultButton.setEnabled(false);
      exportButton.setEnabled(false);
      setStatus(nnIcons.WIZARD_STATUS_BUSY,
        "Generating Simulink diagram.",false,true);
    } else {
      // Check validity
      boolean isSaveSelected = false;
      boolean isBadName = false;
      boolean isDirty = false;
      for (int i=0; i < variablePanels.length; i++) {
        nnSelectVariablePanel panel = variablePanels[i];
        if (!panel.isDefault) { isDirty = true; }
        if (panel.checkBox.isSelected()) {
          if (i < variablePanels.length-1) isSaveSelected = true;
          // The non-short-circuit | tests all three conditions. Only ticked panels can produce a
          // bad name, so a bad name in an unticked panel does not block saving.
          if (!panel.isDefined |!panel.isLegal | !panel.isUnique) {
            isBadName = true;
          }
        }
      }
      // Bad name is the most important message
      if (isBadName) {
        mFileButton.setEnabled(true);
        // The Simulink button is enabled only when a Simulink license is reported, even when
        // everything else is valid.
        simulinkButton.setEnabled(NNMatlabInfo.getSimulinkLicense());
        defaultButton.setEnabled(true);
        exportButton.setEnabled(false);
        setStatus(
          nnIcons.WIZARD_STATUS_WARNING,
          "Bad variable name.",
          false,false);
      } else {
        // Good to go.
        mFileButton.setEnabled(true);
        simulinkButton.setEnabled(NNMatlabInfo.getSimulinkLicense());
        // Restore Defaults is offered only when at least one panel differs from its default.
        defaultButton.setEnabled(isDirty);
        exportButton.setEnabled(isSaveSelected);
        setStatus(
          nnIcons.WIZARD_STATUS_FINISHED,
          "Save results and click [Finish].",
          false,false);
      }
    }
  }
  
  public nnWizardPage createNextPage() {
    return null;
  }
  
  public void invalidateNextPage(nnWizardPage nextPage) {
  }
  
  /**
   * Used by the wizard base class to know when the page is busy; true if any of the four
   * operations is running.
   */
  protected boolean isBusy() {
    return isAccessingWorkspace | isSaving | 
      isGeneratingSimulink | isGeneratingMFile;
  }
  
  // WORKSPACE VARIABLES
  
  private final void updateWorkspace() {
    // The flag is set and the status refreshed before the request, so the buttons are already
    // disabled when the asynchronous call goes out.
    isAccessingWorkspace = true;
    updateStatus();
    nnWorkspace.updateWorkspaceVariables(updateWorkspaceAcceptor);
  }
    
  // (new workspace variables found)
  private final nnAcceptor updateWorkspaceAcceptor = new nnAcceptor() {
    // Both outcomes clear the flag. Failure also shows an error dialog but leaves the current
    // selections unchanged.
    public void succeed(Object info) {
      isAccessingWorkspace = false;
      updateStatus();
    }
    public void fail(nnMatlabError error) {
      wizard.feedbackDialog.launch(
        "Unable to access workspace variables.",
        error.message,
        nnIcons.ERROR_48);
      isAccessingWorkspace = false;
      updateStatus();
    }
  };
    
  // (save requested)
  private final void exportToWorkspace() {
    // The page is marked busy before the names are gathered, so the export button cannot fire
    // twice while the overwrite dialog is open.
    isSaving = true;
    updateStatus();
    
    // Names to save to
    Object[] saveNames = new Object[variablePanels.length];
    boolean allFree = true;
    for (int i=0; i < variablePanels.length; i++) {
      saveNames[i] = variablePanels[i].getSaveName();
      if (saveNames[i].toString().length() > 0 && !variablePanels[i].isFree) {
        allFree = false;
      }
    }
    
    // Ask if overwrite is OK
    if (allFree || nnOverwriteDialog.launch(wizard)) {
      // Export with MATLAB
      NNMatlab.call(exportToWorkspaceAcceptor,wizard.mfunction,
        "exportToWorkspace",saveNames);
    } else {
      // Don't bother saving if not OK
      isSaving = false;
      updateStatus();
    }
  }

  // (save call completed)
  private final nnAcceptor exportToWorkspaceAcceptor = new nnAcceptor() {
    // isSaving is deliberately left set here, so the page stays busy until
    // exportToWorkspaceAcceptor2 finishes the follow-up refresh.
    public void succeed(Object info) {
      // Refresh workspace variables so they reflect the save
      nnWorkspace.updateWorkspaceVariables(exportToWorkspaceAcceptor2);
    }
    public void fail(nnMatlabError error) {
      wizard.feedbackDialog.launch(
        "Unable to export to workspace.",
        error.message,
        nnIcons.ERROR_48);
      isSaving = false;
      updateStatus();
    }
  };
  
  // (workspace variables reflect save)
  private final nnAcceptor exportToWorkspaceAcceptor2 = new nnAcceptor() {
    // Once the workspace shows the saved names, setDefaults resets every panel against the new
    // variable list before the busy state ends.
    public void succeed(Object info) {
      setDefaults();
      isSaving = false;
      updateStatus();
    }
    public void fail(nnMatlabError error) {
      wizard.feedbackDialog.launch(
        "Unable to export to workspace.",
        error.message,
        nnIcons.ERROR_48);
      isSaving = false;
      updateStatus();
    }
  };
  
  // GENERATE M FILE
  
  private void generateMFile() {
    // Runs synchronously: the flag is set and cleared within this call. The text from the subclass
    // opens as a new editor document.
    isGeneratingMFile = true;
    updateStatus();
    String code = generateMCode();
    MLEditorServices.newDocument(code);
    isGeneratingMFile = false;
    updateStatus();
  }
  
  /**
   * Subclasses return the full text of the M-function that reproduces this wizard's work.
   */
  protected abstract String generateMCode();
  
  // GENERATE SIMULINK
  
  private final void generateSimulinkBlock() {
    // Follows the same pattern as export: set the flag, refresh the status, then let the acceptor
    // clear the flag when MATLAB answers.
    isGeneratingSimulink = true;
    updateStatus();
    NNMatlab.call(generateSimulinkBlockAcceptor,
      wizard.mfunction,"generateSimulinkBlock");
  }
  
  // (generate Simulink block completed)
  private final nnAcceptor generateSimulinkBlockAcceptor = new nnAcceptor() {
    public void succeed(Object info) {
      isGeneratingSimulink = false;
      updateStatus();
    }
    public void fail(nnMatlabError error) {
      wizard.feedbackDialog.launch(
        "Unable to Generate Simulink Block.",
        error.message,
        nnIcons.ERROR_48);
      isGeneratingSimulink = false;
      updateStatus();
    }
  };
  
  // MISC
  
  private final void setDefaults() {
    // Resets all panels and busy flags through initialize, then recomputes the buttons and status
    // message.
    initialize();
    updateStatus();
  }
}
