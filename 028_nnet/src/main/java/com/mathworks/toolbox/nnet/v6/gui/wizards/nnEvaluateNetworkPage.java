/*
 * Implements a wizard page where the user judges a trained network. From here the user can go back
 * to training, sizing or data selection, or test the network on more workspace data and then open
 * plots. Each long-running action sets a busy flag (isAccessingWorkspace, isBrowsing, isTesting or
 * isPlotting) and calls updateStatus to lock controls. It then makes an asynchronous MATLAB or
 * workspace call, and that call's acceptor clears the flag and calls updateStatus again. Selection
 * and orientation changes reach updateSettings through changeWatcher; it copies the choices into
 * dataVariables and clears hasTested, so a new test is needed before plotting.
 */
package com.mathworks.toolbox.nnet.v6.gui.wizards;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.toolbox.nnet.gui.NNButton;
import com.mathworks.toolbox.nnet.gui.NNIcons;
import com.mathworks.toolbox.nnet.gui.NNStrings;
import com.mathworks.toolbox.nnet.matlab.NNMatlab;
import com.mathworks.toolbox.nnet.matlab.nnAcceptor;
import com.mathworks.toolbox.nnet.matlab.nnMFunction;
import com.mathworks.toolbox.nnet.matlab.nnMatlabError;
import com.mathworks.toolbox.nnet.utils.nnObjects;
import com.mathworks.toolbox.nnet.utils.nnStrings;
import com.mathworks.toolbox.nnet.v6.gui.layout.nnPanels;
import com.mathworks.toolbox.nnet.v6.gui.nnIcon;
import com.mathworks.toolbox.nnet.v6.gui.nnIcons;
import com.mathworks.toolbox.nnet.v6.gui.widgets.nnTextLabel;
import com.mathworks.toolbox.nnet.v6.gui.widgets.nnWidgets;
import com.mathworks.toolbox.nnet.v6.modules.nnMetric;
import com.mathworks.toolbox.nnet.v6.modules.nnPlot;
import com.mathworks.toolbox.nnet.v6.variables.nnChangeWatcher;
import com.mathworks.toolbox.nnet.v6.variables.nnVariable;
import com.mathworks.toolbox.nnet.v6.workspace.nnWorkspace;
import com.mathworks.toolbox.nnet.v6.workspace.nnWorkspaceType;
import com.mathworks.toolbox.nnet.v6.workspace.nnWorkspaceVariable;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

/**
 * The constructor takes the three back-target pages plus parallel arrays of data names, icons and
 * workspace types. It also takes the metrics whose values a test reports and the plots offered
 * afterwards.
 */
public abstract class nnEvaluateNetworkPage extends nnWizardPage {

  private static final String TITLE = "Evaluate Network";
  private static final String SUBTITLE = "Optionally test network on more data, then decide if network performance is good enough.";

  // page data
  private final nnPlot[] plots;
  /**
   * Value i of a test result is shown in valueLabels[i], so the result order must follow this
   * array.
   */
  private final nnMetric[] metrics;
  /**
   * Index i lines up across dataNames, dataControls, dataVariables, feedbackLabels and the
   * constructor's dataIcons and workspaceTypes arrays.
   */
  private final String[] dataNames;

  // page panel
  private final Component panel;
  
  // Alternate wizard pages
  private final nnWizardPage selectDataPage;
  /**
   * Together with selectDataPage and trainNetworkPage, this is a backToPage target for one of the
   * three improvement buttons.
   */
  private final nnWizardPage networkSizePage;
  private final nnWizardPage trainNetworkPage;
  
  // Improve buttons
  private MJButton trainAgainButton = new MJButton("Train Again",NNIcons.TRAIN_LABEL_ICON.get());
  private MJButton increaseNetworkButton = new MJButton("Adjust Network Size",NNIcons.SIZE_LABEL_ICON.get());
  private MJButton largerDataButton = new MJButton("Import Larger Data Set",NNIcons.IMPORT_LABEL_ICON.get());
  
  // data select controls and vars
  private final nnVariable<Boolean> columnSelected;
  /**
   * Shares columnSelected with every data control, so all of them see one orientation choice.
   */
  private final nnDataOrientationControl orientationControl;
  private final nnSelectDataControl[] dataControls;
  /**
   * One feedback label per data slot, showing that control's feedback text.
   */
  private final nnTextLabel[] feedbackLabels;
  
  // test button
  private MJButton testButton = new MJButton("Test Network",NNIcons.NETWORK_LABEL_ICON.get());

  // metric labels and plot buttons
  private final MJLabel[] metricLabels;
  private final MJLabel[] valueLabels;
  private final NNButton[] plotButtons;
  private final MJLabel mseLabel = new MJLabel("Mean Squared Error",NNIcons.MSE_SM.get(),MJLabel.LEFT);
  private final MJLabel regressionLabel = new MJLabel("Regression R Value",NNIcons.REGRESSION_SM.get(),MJLabel.LEFT);
  
  // listeners
  private nnChangeWatcher changeWatcher = new nnChangeWatcher() {public void changed() {updateSettings();}};
    
  // status flags
  private boolean isAccessingWorkspace = false;
  /**
   * At most one busy state is reported at a time; updateStatus checks them in the order workspace,
   * browsing, testing, plotting.
   */
  private boolean isTesting = false;
  private boolean isBrowsing = false;
  /**
   * Slot whose import button started the current browse; browseAcceptor2 selects the imported name
   * in this slot.
   */
  private int browsingIndex = 0;
  private String browsingName = "";
  /**
   * Non-null only while a plot call is pending; its name appears in the busy status text.
   */
  private nnPlot isPlotting = null;
  
  // data flags
  private boolean hasTested = false;
  /**
   * Orientation at the last accepted settings; updateSettings compares it with columnSelected to
   * detect a change.
   */
  private boolean useColumns = true;
  /**
   * A null slot means no data is selected for that name, which keeps Test disabled.
   */
  private nnWorkspaceVariable dataVariables[]; 

  // Construction
  
  public nnEvaluateNetworkPage(
    nnWizard wizard,
    nnWizardPage selectDataPage,
    nnWizardPage networkSizePage, 
    nnWizardPage trainNetworkPage, 
    String[] dataNames,
    nnIcon[] dataIcons,
    nnWorkspaceType[] workspaceTypes,
    nnMetric[] metrics,
    nnPlot[] plots)
  {
    super(wizard,"evaluateNetworkPanel");
    this.metrics = metrics;
    this.plots = plots;
    this.selectDataPage = selectDataPage;
    this.networkSizePage = networkSizePage;
    this.trainNetworkPage = trainNetworkPage;
    this.dataNames = dataNames;
    // Starts with column orientation, matching useColumns.
    columnSelected = new nnVariable<Boolean>(true);
    orientationControl = new nnDataOrientationControl(columnSelected);
    dataControls = new nnSelectDataControl[dataNames.length];
    dataVariables = new nnWorkspaceVariable[dataNames.length];
    feedbackLabels = new nnTextLabel[dataNames.length];

    // data panels
    Component[] importPanels = new Component[dataNames.length*2];
    // Both panel arrays are twice the data count because each entry is followed by a 10-pixel
    // spacer; two data names give four components each.
    Component[] feedbackLabelPanels = new Component[dataNames.length*2];
    for (int i=0; i<dataNames.length; i++)
    {
      dataControls[i] = new nnSelectDataControl(dataNames[i].toLowerCase(),dataIcons[i],columnSelected,workspaceTypes[i]);
      feedbackLabels[i] =
        nnWidgets.newTextLabel(dataNames[i].toLowerCase()+"_feedbackLabel",dataControls[i].feedback(),halfWidth,60);
      importPanels[i*2] = dataControls[i].panel();
      importPanels[i*2+1] = nnPanels.newVSpace(10);
      feedbackLabelPanels[i*2] = feedbackLabels[i];
      feedbackLabelPanels[i*2+1] = nnPanels.newVSpace(10);
    }

    // Create Plot Buttons, two per row
    plotButtons = new NNButton[plots.length];
    for (int i=0; i<plots.length; i++) plotButtons[i] = new NNButton("Plot " + plots[i].name);
    // Rounds up so an odd plot count gets a final row. With 3 plots there are 2 rows, and the
    // second holds plotButtons[2] alone.
    int plotRowCount = (plots.length+1)/2;
    Component[] plotPanels = new Component[plotRowCount];
    for (int i=0; i<plotRowCount; i++)
    {
      // Uses a pair only when a second button exists for this row.
      if (i*2+1 < plots.length)
        plotPanels[i] = nnPanels.newCenterHPanel(
          nnPanels.newRowPanel(new Component[]{
            plotButtons[i*2],
            nnPanels.newHSpace(10),
            plotButtons[i*2+1]
          }));
      else
        plotPanels[i] = nnPanels.newCenterHPanel(plotButtons[i*2]);
    }

    // Metrics panel
    Component metricsPanel;

    // Only the first two metrics are laid out as label and value rows in this panel.
    if (metrics.length > 0)
    {
      // create metrics labels and values
      metricLabels = new MJLabel[metrics.length];
      for (int i = 0; i < metrics.length; i++)
      {
        metricLabels[i] = new MJLabel(metrics[i].abbreviation,metrics[i].icon.toImageIcon(),MJLabel.CENTER);
        metricLabels[i].setToolTipText(metrics[i].tip);
      }
      valueLabels = new MJLabel[metrics.length];
      for (int i = 0; i < metrics.length; i++)
      {
        valueLabels[i] = new MJLabel("",MJLabel.CENTER);
        // Spaces are removed for the component name, so a metric named "Mean Squared Error" gives
        // "MeanSquaredError_label".
        valueLabels[i].setName(metrics[i].name.replaceAll(" ","") + "_label");
      }
      metricsPanel = nnPanels.newColumnPanel(new Component[]{
        nnPanels.newVSpace(10),
        nnPanels.newLeftRightPanel(metricLabels[0],valueLabels[0]),
        nnPanels.newVSpace(2),
        nnPanels.newLeftRightPanel(metricLabels[1],valueLabels[1]),
        nnPanels.newVSpace(10)
      });
    }
    else
    {
      // With no metrics these arrays stay null. Every loop that touches them runs to
      // metrics.length, which is zero here.
      metricLabels = null;
      valueLabels = null;
      metricsPanel = nnPanels.newVSpace(10);
    }

    // Improve panel
    Component improvePanel =
      nnPanels.newTitledBorderPanel("Iterate for improved performance",
        nnPanels.newStretchyTopPanel(
          nnPanels.newColumnPanel(new Component[]{
            nnPanels.newVSpace(10),
            nnPanels.newLeftPanel(new MJLabel("Try training again if a first try did not generate good results")),
            nnPanels.newLeftPanel(new MJLabel("or you require marginal improvement.")),
            nnPanels.newVSpace(15),
            nnPanels.newCenterHPanel(trainAgainButton),
            nnPanels.newVSpace(20),
            nnPanels.newSeparator(),
            nnPanels.newVSpace(15),
            nnPanels.newLeftPanel(new MJLabel("Increase network size if retraining did not help.")),
            nnPanels.newVSpace(15),
            nnPanels.newCenterHPanel(increaseNetworkButton),
            nnPanels.newVSpace(20),
            nnPanels.newSeparator(),
            nnPanels.newVSpace(15),
            nnPanels.newLeftPanel(new MJLabel("Not working? You may need to use a larger data set.")),
            nnPanels.newVSpace(15),
            nnPanels.newCenterHPanel(largerDataButton)
          })));

    Component testPanel =
      nnPanels.newTitledBorderPanel("Optionally perform additonal tests",
        nnPanels.newStretchyTopPanel(
          nnPanels.newColumnPanel(new Component[]{
            nnPanels.newColumnPanel(importPanels),
            orientationControl.panel(),
            nnPanels.newVSpace(15),
            nnPanels.newSeparator(),
            nnPanels.newVSpace(5),
            nnPanels.newColumnPanel(feedbackLabelPanels),
            nnPanels.newVSpace(5),
            nnPanels.newSeparator(),
            nnPanels.newVSpace(15),
            nnPanels.newCenterHPanel(testButton),
            metricsPanel,
            nnPanels.newColumnPanel(10,plotPanels)
          })));

    // Places the improvement options and the testing controls side by side in one grid row.
    panel =
      nnPanels.newGridRowPanel(
          improvePanel,
          testPanel);

    // Install listeners

    for (int i=0; i<dataControls.length; i++) dataControls[i].variable().addWatcher(changeWatcher);
    // Each import button gets its own listener holding its slot index, so browse knows which
    // control to fill.
    for (int i=0; i<dataNames.length; i++) dataControls[i].importButton().addActionListener(new BrowseListener(i));
    // An orientation change also goes through updateSettings, because it changes how samples are
    // counted.
    columnSelected.addWatcher(changeWatcher);
    
    testButton.addActionListener(new ActionListener(){
      public void actionPerformed(java.awt.event.ActionEvent e) {testNetwork();}
    });
    
    for (int i=0; i<plots.length; i++) plotButtons[i].addActionListener(new PlotListener(plots[i]));

    // The three improvement buttons only navigate back; they do not touch this page's data.
    trainAgainButton.addActionListener(new ActionListener(){
      public void actionPerformed(java.awt.event.ActionEvent e) {backToPage(nnEvaluateNetworkPage.this.trainNetworkPage);}
    });
    
    increaseNetworkButton.addActionListener(new ActionListener(){
      public void actionPerformed(java.awt.event.ActionEvent e) {backToPage(nnEvaluateNetworkPage.this.networkSizePage);}
    });
    
    largerDataButton.addActionListener(new ActionListener(){
      public void actionPerformed(java.awt.event.ActionEvent e) {backToPage(nnEvaluateNetworkPage.this.selectDataPage);}
    });
    
    // Called last, once the panel and all listeners exist.
    super.finishSetup();
  }

  /**
   * Detaches the watchers added in the constructor, then retires the child controls.
   */
  public void retire()
  {
    // Remove listeners
    for (int i=0; i<dataControls.length; i++) dataControls[i].variable().removeWatcher(changeWatcher);
    columnSelected.removeWatcher(changeWatcher);
    for (int i=0; i<dataControls.length; i++) dataControls[i].retire();
    orientationControl.retire();
  }
  
  private final class PlotListener implements ActionListener
  {
    final nnPlot plot;
    PlotListener(nnPlot plot) {this.plot = plot;}
    public void actionPerformed(ActionEvent e) {viewPlot(plot);}
  }

  // nnWizardPage functions

  public String title() {return TITLE;}
  
  public String subtitle() {return SUBTITLE;}
  
  public nnIcon icon() {return nnIcons.BRAIN_48;}
    
  public Component panel() {return panel;}

  // initialize page
  public void initialize()
  {
    // Clears every busy flag and the tested state, so the page always starts unlocked and
    // untested.
    isAccessingWorkspace = false;
    isTesting = false;
    isBrowsing = false;
    browsingIndex = 0;
    browsingName = "";
    isPlotting = null;
    hasTested = false;
    
    for (int i=0; i<dataControls.length; i++) dataControls[i].selectNone();
    columnSelected.set(true);
    // Clearing dataVariables directly means the next updateSettings sees any selection as a
    // change.
    for (int i=0; i<dataControls.length; i++) dataVariables[i] = null;
    useColumns = true;
  }
  
  public void activate()
  {
    // Refreshes the workspace list; its acceptor then runs updateSettings and updateStatus.
    updateWorkspace();
  }

  // *********************************** Update Status *********************************
  public void updateStatus()
  {
    // Metric Labels
    mseLabel.setEnabled(hasTested);
    // Metric labels are greyed out until a test has succeeded since the last data change.
    regressionLabel.setEnabled(hasTested);
    for (int i=0; i<metrics.length; i++)
    {
      metricLabels[i].setEnabled(hasTested);
      valueLabels[i].setEnabled(hasTested);
    }
    
    // The first busy flag found wins. Workspace access, testing and plotting lock data, test and
    // plot controls; browsing locks only the data controls.
    if (isAccessingWorkspace)
    {
      for (int i=0; i<dataControls.length; i++) dataControls[i].panel().setEnabled(false);
      orientationControl.panel().setEnabled(false);
      testButton.setEnabled(false);
      for (int i=0; i<plots.length; i++) plotButtons[i].setEnabled(false);
      setStatus(nnIcons.WIZARD_STATUS_BUSY,"Accessing workspace.",true,true);
    }
    else if (isBrowsing)
    {
      for (int i=0; i<dataControls.length; i++) dataControls[i].panel().setEnabled(false);
      orientationControl.panel().setEnabled(false);
      setStatus(nnIcons.WIZARD_STATUS_BUSY,"Browsing for " + dataNames[browsingIndex] + ".",false,true);
    }
    else if (isTesting)
    {
      for (int i=0; i<dataControls.length; i++) dataControls[i].panel().setEnabled(false);
      orientationControl.panel().setEnabled(false);
      testButton.setEnabled(false);
      for (int i=0; i<plots.length; i++) plotButtons[i].setEnabled(false);
      setStatus(nnIcons.WIZARD_STATUS_BUSY,"Testing network.",true,true);
    }
    else if (isPlotting != null)
    {
      for (int i=0; i<dataControls.length; i++) dataControls[i].panel().setEnabled(false);
      orientationControl.panel().setEnabled(false);
      testButton.setEnabled(false);
      for (int i=0; i<plots.length; i++) plotButtons[i].setEnabled(false);
      setStatus(nnIcons.WIZARD_STATUS_BUSY,"Plotting " + isPlotting.name.toLowerCase() + ".",false,true);
    }
    else
    {
      // Enable controls
      for (int i=0; i<dataControls.length; i++) dataControls[i].panel().setEnabled(true);
      orientationControl.panel().setEnabled(true);

      // Check Data is valid
      int count = 0;
      // Collects the names of empty slots to list in the prompt.
      Vector missing = new Vector();
      for (int i=0; i<dataControls.length; i++)
      {
        if (dataVariables[i] != null)
        {
          count++;
        }
        else
        {
          missing.add(dataNames[i]);
        }
      }
      // Any empty slot disables both Test and all plots.
      if (count < dataNames.length)
      {
        testButton.setEnabled(false);
        for (int i=0; i<plotButtons.length; i++) plotButtons[i].setEnabled(false);
        setStatus(nnIcons.WIZARD_STATUS_INFO,"Select " + nnStrings.newAndString(missing) + ", click an improvement button, or click [Next].",true,false);
      }
      else
      {
        // Slot 0 is the reference; every other slot must have the same sample count for testing to
        // go ahead.
        boolean isColumnSamples = getColumnSamples();
        int samples = getNumDataSamples(0);
        int elements = getNumDataElements(0);
        boolean samplesMatch = true;
        boolean elementsMatch = true;
        for (int i=1; i<dataNames.length; i++)
        {
          if (getNumDataSamples(i) != samples) samplesMatch = false;
          if (getNumDataElements(i) != elements) elementsMatch = false;
        }
        if (samplesMatch)
        {  
          // After a successful test, Test stays disabled and plots are enabled until
          // updateSettings clears hasTested.
          if (!hasTested)
          {
            // Enable Test Button
            testButton.setEnabled(true);
            for (int i=0; i<plotButtons.length; i++) plotButtons[i].setEnabled(false);
            setStatus(nnIcons.WIZARD_STATUS_INFO,"Click an improvement button, test, or click [Next]",true,false);
          }
          else
          {
            testButton.setEnabled(false);
            for (int i=0; i<plotButtons.length; i++) plotButtons[i].setEnabled(true);
            setStatus(nnIcons.WIZARD_STATUS_INFO,"Click an improvement button, plot, or click [Next]",true,false);
          }
        }
        else
        {
          // Enable no buttons
          for (int i=0; i<plotButtons.length; i++) plotButtons[i].setEnabled(false);
          testButton.setEnabled(false);
          // Matching element counts with mismatched sample counts suggest the wrong orientation.
          // For example, 100x3 and 100x1 read as columns give 3 and 1 samples but 100 elements
          // each, so the page suggests Rows, which gives 100 samples for both.
          if (elementsMatch)
          {
            setStatus(nnIcons.WIZARD_STATUS_WARNING,
              "Data selections have different numbers of samples. Select '" + (isColumnSamples?"Rows":"Columns") + "' orientation?",true,false);
          }
          else
          {
            setStatus(nnIcons.WIZARD_STATUS_WARNING,
              "Data selections have different numbers of samples.",true,false);
          }
        }
      }
    }
  }

  // ******************* Local Helper Functions ******************************
  
  private boolean getColumnSamples() {return columnSelected.get();}
  
  private int getNumDataElements(int index)
  {
    // In column orientation each column is a sample, so elements are the rows; in row orientation
    // the two swap.
    return  getColumnSamples() ? getDataRows(index) : getDataColumns(index);
  }

  private int getNumDataSamples(int index)
  {
    return  getColumnSamples() ? getDataColumns(index) : getDataRows(index);
  }

  private int getDataRows(int index) 
  {
    // Requires a non-null slot; updateStatus calls it only after confirming every slot is filled.
    return dataVariables[index].dimensions[0];
  }
  
  private int getDataColumns(int index)
  {
    return dataVariables[index].dimensions[1];
  }
  
  // *********************************** Update Settings *********************************

  private final void updateSettings()
  {
    // Proceed only if not accessing the workspace.
    if (isAccessingWorkspace) return;
    
    // Update variables
    nnWorkspaceVariable[] variables = new nnWorkspaceVariable[dataNames.length];
    // Reads the current selection of every control, including empty ones.
    for (int i=0; i<dataNames.length; i++) variables[i] = dataControls[i].variable().get();

    // If the data changes, reset everything ready test again or plot.
    boolean dataChanged =
      !nnObjects.equalsArray(this.dataVariables,variables) ||
      (columnSelected.get() != useColumns);

    // Acts only on a real change, so repeated watcher events with the same data keep an earlier
    // test result.
    if (dataChanged)
    {
      for (int i=0; i<dataNames.length; i++) dataVariables[i] = variables[i];
      useColumns = columnSelected.get();
      // New data or orientation invalidates the shown metric values, so Test is offered again and
      // plots are locked.
      hasTested = false;
      updateStatus();
    }
  }

  // *********************************** Test Network Button Response *****************************

  private void testNetwork()
  {
    // switch to is testing status
    isTesting = true;
    // Locks the controls before the asynchronous call so the selections cannot change while MATLAB
    // runs.
    updateStatus();
    
    // copy data
    Vector varNames = new Vector();
    // Sends workspace variable names rather than data, along with the orientation flag, to the
    // wizard's MATLAB function "testNetwork".
    for (int i=0; i<dataNames.length; i++)
      varNames.add(dataControls[i].variable().get().name);

    // copy options
    Boolean columnSamples = columnSelected.get();

    // call matlab
    NNMatlab.call(
      testAcceptor,
      wizard.mfunction,
      "testNetwork",
      varNames,
      columnSamples);
  }

  /**
   * Expects the output to be a Vector of Double values with at least one entry per metric, in
   * metrics order.
   */
  private final nnAcceptor testAcceptor = new nnAcceptor() {
    public void succeed(Object output) {
      
      // Show output values
      Vector metricValues = (Vector)output; // get vector of metrics and performance
      for (int i=0; i<metrics.length; i++)
      {
        double v = ((Double)metricValues.elementAt(i)).doubleValue();
        // The label shows the formatted value and the tooltip shows the full double text.
        valueLabels[i].setText(NNStrings.doubleToEString(v));
        valueLabels[i].setToolTipText("" + v);
      }
      
      
      // Switch to not testing status
      hasTested = true;
      isTesting = false;
      updateStatus();
    }
    // On failure hasTested keeps its previous value and only the busy state is cleared.
    public void fail(nnMatlabError error) {
      wizard.feedbackDialog.launch("Unable to Load Data.",error.message,nnIcons.ERROR_48);
      isTesting = false;
      updateStatus();
   }
  };

  // Plot Button Response
  private void viewPlot(nnPlot plot)
  {
    // Start the busy response
    isPlotting = plot;
    // The flag is set first so the busy status can name the plot being drawn.
    updateStatus();
    
    // call matlab
    NNMatlab.call(viewFitAcceptor,wizard.mfunction,"viewTestPlot",plot.mfunction);
  }
    
  // Plot callbacks
  private nnAcceptor viewFitAcceptor = new nnAcceptor(){
    // On success or failure the flag is cleared and controls are unlocked; only failure shows a
    // dialog.
    public void succeed(Object output)
    {
      // revert to non busy response
      isPlotting = null;
      updateStatus();
    }
    public void fail(nnMatlabError error)
    {
      // revert to non busy response
      wizard.feedbackDialog.launch("Unable to Plot Fit.",error.message,nnIcons.ERROR_48);
      isPlotting = null;
      updateStatus();
    }
  };

  // update workspace
  
  public void updateWorkspace()
  {
    // switch to updating workspace state
    isAccessingWorkspace = true;
    // Locks all controls until the workspace list has been refreshed.
    updateStatus();
    
    // update options from workspace
    nnWorkspace.updateWorkspaceVariables(updateWorkspaceAcceptor);
  }

  /**
   * Both outcomes clear isAccessingWorkspace before updateSettings, because updateSettings returns
   * at once while that flag is set.
   */
  private final nnAcceptor updateWorkspaceAcceptor = new nnAcceptor() {
    public void succeed(Object output) {
      isAccessingWorkspace = false;
      updateSettings();
      updateStatus();
    }
    public void fail(nnMatlabError error) {
      wizard.feedbackDialog.launch("Unable to access workspace variables.",error.message,nnIcons.ERROR_48);
      isAccessingWorkspace = false;
      updateSettings();
      updateStatus();
    }
  };
    
  // browse callbacks
  
  private final class BrowseListener implements ActionListener
  {
    /**
     * Slot index of the data control whose import button was pressed.
     */
    private final int index;
    BrowseListener(int index) {this.index = index;}
    public void actionPerformed(ActionEvent e) {browse(index);}
  }
  
  /**
   * Records the slot being filled and locks the data controls before starting the import.
   */
  private final void browse(int index)
  {
    isBrowsing = true;
    browsingIndex = index;
    updateStatus();

    // The import call returns the chosen variable name as a String, or an empty string when
    // nothing was imported.
    NNMatlab.call(browseAcceptor,nnMFunction.NNJAVA,"importData");
  }
  
  private final nnAcceptor browseAcceptor = new nnAcceptor() {
    public void succeed(Object output) {
      // Brings the wizard window forward again after the import step.
      wizard.toFront();
      browsingName = (String)output;
      // An empty name ends browsing without a workspace refresh.
      if (browsingName.length() > 0)
      {
        // update variables
        nnWorkspace.updateWorkspaceVariables(browseAcceptor2);
      }
      else
      {
        isBrowsing = false;
        updateStatus();
      }
    }
    public void fail(nnMatlabError error) {
      wizard.toFront();
      wizard.feedbackDialog.launch("Unable to import data.",error.message,nnIcons.ERROR_48);
      isBrowsing = false;
      updateStatus();
    }
  };

  /**
   * Runs after the workspace refresh that follows an import. It syncs settings, selects the
   * imported name in the slot recorded by browse, then leaves the browsing state.
   */
  private final nnAcceptor browseAcceptor2 = new nnAcceptor() {
    public void succeed(Object output) {
      updateSettings();
      updateStatus();
      // The selection is made only after the refresh has finished.
      dataControls[browsingIndex].select(browsingName);
      isBrowsing = false;
      updateStatus();
    }
    public void fail(nnMatlabError error) {
      wizard.feedbackDialog.launch("Unable to import data.",error.message,nnIcons.ERROR_48);
      isBrowsing = false;
      updateStatus();
    }
  };
  
}
