/*
 * Lets the user pick one workspace variable for each named data input, choose whether samples are
 * rows or columns, load an example data set, or import data by browsing. Four busy flags record
 * which MATLAB request is pending, and updateStatus reads them to disable the controls and set the
 * wizard status. Each asynchronous call goes through an acceptor that clears its flag and
 * refreshes the status. Change watchers on every data control and on the orientation value call
 * updateSettings, which stores new selections and invalidates later pages. next() sends the chosen
 * names and orientation to the wizard's "cacheData" function and moves forward only when that call
 * succeeds.
 */
package com.mathworks.toolbox.nnet.v6.gui.wizards;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.toolbox.nnet.matlab.NNMatlab;
import com.mathworks.toolbox.nnet.matlab.nnAcceptor;
import com.mathworks.toolbox.nnet.matlab.nnMFunction;
import com.mathworks.toolbox.nnet.matlab.nnMatlabError;
import com.mathworks.toolbox.nnet.utils.nnObjects;
import com.mathworks.toolbox.nnet.utils.nnStrings;
import com.mathworks.toolbox.nnet.v6.gui.layout.nnPanels;
import com.mathworks.toolbox.nnet.v6.gui.nnIcon;
import com.mathworks.toolbox.nnet.v6.gui.nnIcons;
import com.mathworks.toolbox.nnet.v6.gui.widgets.nnButton;
import com.mathworks.toolbox.nnet.v6.gui.widgets.nnTextLabel;
import com.mathworks.toolbox.nnet.v6.gui.widgets.nnWidgets;
import com.mathworks.toolbox.nnet.v6.modules.nnDataset;
import com.mathworks.toolbox.nnet.v6.variables.nnChangeWatcher;
import com.mathworks.toolbox.nnet.v6.variables.nnVariable;
import com.mathworks.toolbox.nnet.v6.workspace.nnWorkspace;
import com.mathworks.toolbox.nnet.v6.workspace.nnWorkspaceType;
import com.mathworks.toolbox.nnet.v6.workspace.nnWorkspaceVariable;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

public abstract class nnSelectDataPage extends nnWizardPage
{
  // Computed Variables
  private final String[] dataNames;
  private final String subtitle;
  
  // Fixed Variables
  private final nnVariable<Boolean> columnSelected = new nnVariable<Boolean>(Boolean.TRUE);
  private final nnDataOrientationControl orientationControl = new nnDataOrientationControl(columnSelected);

  // Controls and Dialogs
  private final nnSelectDataControl[] dataControls;
  private final nnTextLabel[] feedbackLabels;
  
  // Panels
  private final Component panel;

  // Examples Button
  private final nnButton datasetButton;
  private final nnDatasetChooser datasetChooser;
  
  // Change Watcher
  private nnChangeWatcher changeWatcher = new nnChangeWatcher()
  {public void changed() {updateSettings();}};

  /**
   * Constructor Method.
   */
  public nnSelectDataPage(nnWizard wizard, String[] dataNames, nnIcon[] icons, nnWorkspaceType[] types, nnDataset[] datasets)
  { 
    super(wizard,"selectDataPanel");
    
    this.dataNames = dataNames;
    subtitle = "What " + nnStrings.newAndString(dataNames) + " define your problem?";
    
    datasetButton = nnWidgets.newButton("loadButton","Load Example Data Set","Open " + wizard.name + " Data Set Chooser.", new ActionListener()
    {public void actionPerformed(ActionEvent evt) {loadDataset();}});
    datasetChooser = new nnDatasetChooser(wizard, wizard.name + " Data Set Chooser",datasets);
    
    // Controls & Labels
    dataControls = new nnSelectDataControl[dataNames.length];
    // One slot per data name, left null until a variable is accepted by updateSettings.
    dataVariables = new nnWorkspaceVariable[dataNames.length];
    feedbackLabels = new nnTextLabel[dataNames.length];
    // Each input adds its control or label plus a 10-pixel spacer, so with two data names the
    // array holds four components: panels or labels at 0 and 2, spacers at 1 and 3.
    Component[] dataComponents = new Component[dataNames.length*2];
    Component[] feedbackComponents = new Component[dataNames.length*2];
    for (int i=0; i<dataNames.length; i++)
    {
      dataControls[i] = new nnSelectDataControl(dataNames[i].toLowerCase(), icons[i], columnSelected, types[i]);
      feedbackLabels[i] = nnWidgets.newTextLabel(dataNames[i].toLowerCase() + "_feedbackLabel",dataControls[i].feedback(),halfWidth,60);
      
      dataComponents[i*2] = dataControls[i].panel();
      dataComponents[i*2+1] = nnPanels.newVSpace(10);
      feedbackComponents[i*2] = feedbackLabels[i];
      feedbackComponents[i*2+1] = nnPanels.newVSpace(10);
    }

    // Panels
    panel = nnPanels.newGridRowPanel(
      // Get Data from Workspace
      nnPanels.newTitledBorderPanel("Get Data from Workspace",
        nnPanels.newTopBottomPanel(
          nnPanels.newColumnPanel(new Component[] {
            nnPanels.newColumnPanel(dataComponents),
            orientationControl.panel()
          }),
          nnPanels.newColumnPanel(new Component[] {
            nnPanels.newSeparator(),
            nnPanels.newVSpace(10),
            nnPanels.newLeftPanel(new MJLabel("Want to try out this tool with an example data set?")),
            nnPanels.newVSpace(15),
            nnPanels.newCenterHPanel(datasetButton),
            nnPanels.newVSpace(15)
          })
        )
      ),
      // Summary
      nnPanels.newTitledBorderPanel("Summary",
        nnPanels.newStretchyTopPanel(
          nnPanels.newColumnPanel(feedbackComponents)
        )
      )
    );
    
    // Watchers are added only after every control exists, because updateSettings reads all of
    // dataControls; retire removes these same watchers.
    for (int i=0; i<dataControls.length; i++) dataControls[i].variable().addWatcher(changeWatcher);
    // Each listener keeps its own index so the import result is later selected into the control
    // whose button was pressed.
    for (int i=0; i<dataNames.length; i++) dataControls[i].importButton().addActionListener(new BrowseListener(i));
    columnSelected.addWatcher(changeWatcher);
    
    super.finishSetup();
  }
  
  public void retire()
  {
    // Watchers are removed first so that retiring the controls cannot trigger updateSettings on a
    // page that is being torn down.
    for (int i=0; i<dataControls.length; i++) dataControls[i].variable().removeWatcher(changeWatcher);
    columnSelected.removeWatcher(changeWatcher);
    for (int i=0; i<dataControls.length; i++) dataControls[i].retire();
    orientationControl.retire();
  }
  
  public String title() {return "Select Data";}
  public String subtitle() {return subtitle;}
  public nnIcon icon() {return nnIcons.IMPORT_48;};
  public Component panel() {return panel;}
  
  // Action Listeners
  private final class BrowseListener implements ActionListener
  {
    private final int index;
    BrowseListener(int index) {this.index = index;}
    public void actionPerformed(ActionEvent evt) {browse(index);}
  }

  // Busy Flags
  private boolean isAccessingWorkspace = false;
  private boolean isLoadingDataset = false;
  private boolean isLoading = false;
  private boolean isBrowsing = false;
  /**
   * Set by browse() and read by updateStatus for its message and by browseAcceptor2 to choose
   * which control receives the imported name.
   */
  private int browsingIndex = 0;
  private String browsingName = "";
  
  // Used to check if settings need updating. 
  private nnWorkspaceVariable[] dataVariables;
  /**
   * Last accepted orientation, compared in updateSettings alongside dataVariables.
   */
  private boolean useColumns= true;
  
  // Vars
  private nnDataset selectedDataset = null;
    
  /**
   * Initialize Method.
   */
  public void initialize()
  {
    isAccessingWorkspace = false;
    isLoadingDataset = false;
    isLoading = false;
    isBrowsing = false;
    browsingIndex = 0;
    browsingName = "";
    
    // Stored selections are also nulled directly below, so updateStatus reports every input as
    // unselected after initialization.
    for (int i=0; i<dataControls.length; i++) dataControls[i].selectNone();
    columnSelected.set(true);
    for (int i=0; i<dataControls.length; i++) dataVariables[i] = null;
    useColumns = true;
  }
  
  /**
   * Activate Method.
   */
  public void activate()
  {
    // The workspace list is refreshed only when no request is pending. The non-short-circuit |
    // gives the same result as || here.
    if (!(isLoadingDataset | isLoading | isAccessingWorkspace)) updateWorkspace();
  }

  /**
   * Update Status Method.
   */
  public void updateStatus()
  {
    // The first true flag in this order sets the message: workspace, browsing, data set, loading.
    // The busy branches differ only in their text.
    if (isAccessingWorkspace)
    {
      for (int i=0; i<dataControls.length; i++) dataControls[i].panel().setEnabled(false);
      orientationControl.panel().setEnabled(false);
      setStatus(nnIcons.WIZARD_STATUS_BUSY,"Accessing workspace.",false,true);
    }
    else if (isBrowsing)
    {
      for (int i=0; i<dataControls.length; i++) dataControls[i].panel().setEnabled(false);
      orientationControl.panel().setEnabled(false);
      setStatus(nnIcons.WIZARD_STATUS_BUSY,"Browsing for " + dataNames[browsingIndex] + ".",false,true);
    }
    else if (isLoadingDataset)
    {
      for (int i=0; i<dataControls.length; i++) dataControls[i].panel().setEnabled(false);
      orientationControl.panel().setEnabled(false);
      setStatus(nnIcons.WIZARD_STATUS_BUSY,"Loading dataset.",false,true);
    }
    else if (isLoading)
    {
      for (int i=0; i<dataControls.length; i++) dataControls[i].panel().setEnabled(false);
      orientationControl.panel().setEnabled(false);
      setStatus(nnIcons.WIZARD_STATUS_BUSY,"Loading data.",false,true);
    }
    else
    {
      for (int i=0; i<dataControls.length; i++) dataControls[i].panel().setEnabled(true);
      orientationControl.panel().setEnabled(true);
      
      // Data Selected
      int selectCount = 0;
      // Collects the names of unselected inputs in dataNames order for the prompt.
      Vector notSelected = new Vector();
      for (int i=0; i<dataControls.length; i++)
      {
        if (dataVariables[i] != null) selectCount++;
        else notSelected.add(dataNames[i]);
      }
      if (selectCount < dataNames.length)
      {
        setStatus(nnIcons.WIZARD_STATUS_INFO,"Select " + nnStrings.newAndString(notSelected) + ", then click [Next].",false,false);
      }
      else
      {
        // Enough Samples
        boolean columnSamples = getColumnSamples();
        // Every input is compared with the first. For example, with columns selected, a 10x20 and
        // a 10x10 matrix have 20 and 10 samples, which differ, and 10 and 10 elements, which
        // match.
        int firstSamples = getNumDataSamples(0);
        int firstElements = getNumDataElements(0);
        boolean enoughSamples = true;
        boolean enoughElements = true;
        for (int i=1; i<dataNames.length; i++)
        {
          if (getNumDataSamples(i) != firstSamples) enoughSamples = false;
          if (getNumDataElements(i) != firstElements) enoughElements = false;
        }
        if (enoughSamples)
        {
          setStatus(nnIcons.WIZARD_STATUS_NEXT,"To continue, click [Next].",true,false);
        }
        else
        {
          // Matching element counts with unequal sample counts suggest the other orientation. In
          // the 10x20 and 10x10 example, switching to rows gives 10 samples each.
          if (enoughElements)
            setStatus(nnIcons.WIZARD_STATUS_WARNING,"Data selections have different numbers of samples. Select '" +
            (columnSamples ? "Rows" : "Columns") + "' orientation?",false,false);
          else
            setStatus(nnIcons.WIZARD_STATUS_WARNING,"Data selections have different numbers of samples.",false,false);
        }
      }
    }
  }
  
  /**
   * Next Method.
   */
  public void next()
  {
    // The flag is set and the status refreshed before the call so the controls stay disabled while
    // MATLAB caches the data.
    isLoading = true;
    updateStatus();
    
    // Selected Parameters
    Vector selectedVariableNames = new Vector();
    for (int i=0; i<dataNames.length; i++)
    {
      // Names are gathered in dataNames order, so position i in the call matches input i.
      selectedVariableNames.add(dataControls[i].variable().get().name);
    }
    Boolean useColumns = columnSelected.get();
    
    // Next
    NNMatlab.call(nextAcceptor, wizard.mfunction,"cacheData",selectedVariableNames,useColumns);
  }
  
  nnAcceptor nextAcceptor = new nnAcceptor()
  {
    public void succeed(Object value)
    {
      // The flag is cleared before goForwardPage so the page is no longer busy when it is left.
      isLoading = false;
      updateStatus();
      goForwardPage();
    }

    public void fail(nnMatlabError error)
    {
      // On failure the page stays put and its controls are re-enabled.
      wizard.feedbackDialog.launch("Unable to Load Data.",error.message,nnIcons.ERROR_48);
      isLoading = false;
      updateStatus();
    }
  };
  
  /**
   * Returns page setting.
   */
  public Object getPageSetting(Object key)
  {
    // Keys are matched by identity, so callers must pass the nnSettingKeys constants. NUM_SAMPLES
    // uses the first input only; the page shows the Next status only when all inputs agree on
    // sample count.
    if (key == nnSettingKeys.SAMPLE_BY_COLUMN) return getColumnSamples();
    else if (key == nnSettingKeys.NUM_SAMPLES) return getNumDataSamples(0);
    else return null;
  }
  
  /**
   * Returns page setting for specific data selection.
   */
  public Object getPageSetting(Object key, int index)
  {
    // Returns null for DATA when that input has not been selected yet.
    if (key == nnSettingKeys.DATA) return dataVariables[index];
    else if (key == nnSettingKeys.NUM_DATA_ELEMENTS) return getNumDataElements(index);
    else return null;
  }
  
  /*
   * True if samples are by column.
   */
  private boolean getColumnSamples()
  {
    return columnSelected.get().booleanValue();
  }
  
  /*
   * Private method, gets number of data elements.
   */
  private int getNumDataElements(int index)
  {
    // Orientation decides which dimension counts elements. A 5x200 matrix has 5 elements and 200
    // samples by column, or 200 elements and 5 samples by row.
    return getColumnSamples() ? getDataRows(index) : getDataColumns(index);
  }
  
  /*
   * Private Method, gets number of samples.
   */
  private int getNumDataSamples(int index)
  {
    return getColumnSamples() ? getDataColumns(index) : getDataRows(index);
  }
  
  /*
   * Private Method, gets data dimensions.
   */
  private int getDataRows(int index)
  {
    // Requires dataVariables[index] to be non-null, which updateStatus ensures before calling the
    // count helpers.
    return dataVariables[index].dimensions[0];
  }
  
  /*
   * Private Method, gets data dimensions.
   */
  private int getDataColumns(int index)
  {
    return dataVariables[index].dimensions[1];
  }

  /**
   * Update Settings Method.
   * This is called by the ChangeWatchers to indicate that the setting has changed,
   * it also stores the selected data variables.
   * 
   * By updating the status, it can enable 
   * or disable page navigation buttons.
   */
  private final void updateSettings()
  {
    // Don't embrace workspace changes.
    if (isAccessingWorkspace) return;
    
    // Update Settings
    nnWorkspaceVariable[] newDataVariables = new nnWorkspaceVariable[dataNames.length];
    for (int i=0; i<dataNames.length; i++)
      newDataVariables[i] = dataControls[i].variable().get();
    // Both sides of & are always evaluated. A change in any variable, or in orientation, counts as
    // a change.
    boolean selectionsChanged = !(
      nnObjects.equals(dataVariables,newDataVariables) & 
      columnSelected.get().booleanValue() == useColumns);
    if (selectionsChanged)
    {
      // Later pages are invalidated only on a real change, so leaving and re-entering without
      // edits keeps their state.
      invalidateFollowingPanels();
      
      // Store new selections.
      for (int i=0; i<dataNames.length; i++) dataVariables[i] = newDataVariables[i];
      useColumns = columnSelected.get().booleanValue();
      
      // Update
      updateStatus();
    }
  }
  
  /**
   * Update Workspace Method.
   * Queries the workspace for variables.
   * When done, calls updateSettings which notifies the wizard
   * on whether the selected variables are valid,
   * and updates labels.
   */
  
  public void updateWorkspace()
  {
    // The flag is set and the busy status shown before the asynchronous request starts.
    isAccessingWorkspace = true;
    updateStatus();
    nnWorkspace.updateWorkspaceVariables(updateWorkspaceAcceptor);
  }
  
  private final nnAcceptor updateWorkspaceAcceptor = new nnAcceptor()
  {
    public void succeed(Object value)
    {
      // The flag is cleared before updateSettings, otherwise updateSettings would return at once.
      isAccessingWorkspace = false;
      updateSettings();
      updateStatus();
    }
    
    public void fail(nnMatlabError error)
    {
      wizard.feedbackDialog.launch("Unable to access workspace variables.",error.message,nnIcons.ERROR_48);
      // Even on failure the selections are re-read and the controls re-enabled.
      isAccessingWorkspace = false;
      updateSettings();
      updateStatus();
    }
  };
  
  // Load Data Set ------------------------
  
  private final void loadDataset()
  {
    isLoadingDataset = true;
    updateStatus();
    
    // A null result is treated as no data set chosen, which simply ends the busy state.
    selectedDataset = datasetChooser.launch();
    wizard.toFront();
    
    if (selectedDataset != null)
    {
      // Starts a chain: loadDatasetAcceptor1 refreshes the workspace list, then
      // loadDatasetAcceptor2 selects the data set's variables.
      NNMatlab.call(loadDatasetAcceptor1, nnMFunction.NNJAVA,"loadDataset",selectedDataset.prefix);
    }
    else
    {
      isLoadingDataset = false;
      updateStatus();
    }
  }
  
  private final nnAcceptor loadDatasetAcceptor1 = new nnAcceptor()
  {
    public void succeed(Object value)
    {
      nnWorkspace.updateWorkspaceVariables(loadDatasetAcceptor2);
    }
    
    public void fail(nnMatlabError error)
    {
      wizard.feedbackDialog.launch("Unable to load data set.",error.message,nnIcons.ERROR_48);
      isLoadingDataset = false;
      updateStatus();
    }
  };
  
  private final nnAcceptor loadDatasetAcceptor2 = new nnAcceptor()
  {
    public void succeed(Object value)
    {
      updateSettings();
      updateStatus();
      
      for (int i=0; i<dataNames.length; i++)
      {
        // Each variable name is the data set prefix joined to nnStrings.capitalize of the data
        // name, one per input in dataNames order.
        String variableName = selectedDataset.prefix + nnStrings.capitalize(dataNames[i]);
        dataControls[i].select(variableName);
      }
      
      // The flag is cleared only after all selections are made, so the intermediate updateStatus
      // calls still report the page as busy.
      isLoadingDataset = false;
      updateStatus();
    }
    
    public void fail(nnMatlabError error)
    {
      wizard.feedbackDialog.launch("Unable to load data set.",error.message,nnIcons.ERROR_48);
      isLoadingDataset = false;
      updateStatus();
    }
  };
  
  // Browse Button ------------------------
  
  private final void browse(int index)
  {
    isBrowsing = true;
    // The index is stored before updateStatus because the busy message names
    // dataNames[browsingIndex].
    browsingIndex = index;
    updateStatus();
    NNMatlab.call(browseAcceptor,nnMFunction.NNJAVA,"importData");
  }
  
  private final nnAcceptor browseAcceptor = new nnAcceptor()
  {
    public void succeed(Object value)
    {
      wizard.toFront();
      browsingName = (String) value;
      // A zero-length name means nothing was imported, so browsing ends without a workspace
      // refresh.
      if (browsingName.length() > 0)
        nnWorkspace.updateWorkspaceVariables(browseAcceptor2);
      else
      {
        isBrowsing = false;
        updateStatus();
      }
    }
    
    public void fail(nnMatlabError error)
    {
      wizard.toFront();
      wizard.feedbackDialog.launch("Unable to import data.",error.message,nnIcons.ERROR_48);
      isBrowsing = false;
      updateStatus();
    }
  };
  
  private final nnAcceptor browseAcceptor2 = new nnAcceptor()
  {
    public void succeed(Object value)
    {
      updateSettings();
      updateStatus();
      // The imported name is selected only after the workspace list has been refreshed.
      dataControls[browsingIndex].select(browsingName);
      isBrowsing = false;
      updateStatus();
    }
    
    public void fail(nnMatlabError error)
    {
      wizard.feedbackDialog.launch("Unable to import data.",error.message,nnIcons.ERROR_48);
      isBrowsing = false;
      updateStatus();
    }
  };
}
