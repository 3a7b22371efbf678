/*
 * Builds the wizard page that trains a network through MATLAB and shows per-sample results and
 * plot buttons. The constructor lays out a train button, a results table of samples by metrics,
 * and plot buttons in pairs; initialize resets the state and fills the sample counts from wizard
 * settings. A click on train or on a plot button sets a busy flag, calls updateStatus to lock the
 * controls, then calls the wizard's MATLAB function through NNMatlab.call. The matching acceptor
 * clears the flag and calls updateStatus again. A successful training run fills the table and
 * enables the plot buttons.
 */
package com.mathworks.toolbox.nnet.v6.gui.wizards;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.toolbox.nnet.gui.NNButton;
import com.mathworks.toolbox.nnet.gui.NNIcons;
import com.mathworks.toolbox.nnet.gui.NNStrings;
import com.mathworks.toolbox.nnet.matlab.NNMatlab;
import com.mathworks.toolbox.nnet.matlab.nnAcceptor;
import com.mathworks.toolbox.nnet.matlab.nnMatlabError;
import com.mathworks.toolbox.nnet.v6.gui.layout.nnPanels;
import com.mathworks.toolbox.nnet.v6.gui.nnIcon;
import com.mathworks.toolbox.nnet.v6.gui.nnIcons;
import com.mathworks.toolbox.nnet.v6.gui.widgets.nnButton;
import com.mathworks.toolbox.nnet.v6.gui.widgets.nnWidgets;
import com.mathworks.toolbox.nnet.v6.modules.nnMetric;
import com.mathworks.toolbox.nnet.v6.modules.nnPlot;
import com.mathworks.toolbox.nnet.v6.modules.nnSample;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;
import javax.swing.SwingConstants;

/**
 * {@value TITLE} wizard page.
 */
public abstract class nnTrainNetworkPage extends nnWizardPage
{
  /** Page title. */
  private static final String TITLE = "Train Network";
  /**
   * Bold form of the default label font, derived once and shared by the sample-count and metric
   * headings.
   */
  private static final Font tableHeadingFont = (new MJLabel()).getFont().deriveFont(Font.BOLD);
    
  private final nnPlot[] plots;
  private final nnSample[] samples;
  private final nnMetric[] metrics;
  private final Component panel;
  private final nnButton[] plotButtons;
  private final MJLabel trainExamplesLabel = new MJLabel("", SwingConstants.CENTER);
  private final MJLabel validateExamplesLabel = new MJLabel("", SwingConstants.CENTER);
  private final MJLabel testExamplesLabel = new MJLabel("", SwingConstants.CENTER);
  /**
   * Result cells indexed [sample][metric], with rows in the order of samples. It is null when no
   * metrics are given; the loops over metrics.length still work then, because their inner loops
   * never run.
   */
  private final MJLabel[][] valueLabels;
  private NNButton trainButton = new NNButton("Retrain",NNIcons.TRAIN_LABEL_ICON.get());
  private final MJLabel samplesLabel =
    new MJLabel("Samples",NNIcons.ALL_DATA_LABEL_ICON.get(),SwingConstants.CENTER);
  
  /**
   * Binds one plot to its button, so a click opens that plot through viewPlot.
   */
  private final class PlotListener implements ActionListener
    {
    final nnPlot plot;
    
    PlotListener(nnPlot plot) { this.plot = plot; }
    
    public void actionPerformed(ActionEvent e)
      {
      viewPlot(plot);
      }
    }
  
  /**
   * Busy flag set by train and cleared by either outcome of trainAcceptor; while it is true,
   * updateStatus disables every button.
   */
  private boolean isTraining = false; 
  /**
   * The plot currently being drawn, or null when idle; its name appears in the busy status.
   */
  private nnPlot isPlotting = null; 
  /**
   * Set only by a successful training run; it switches the button to Retrain and enables the plot
   * buttons and result cells.
   */
  private boolean hasTrained = false; 
  
  /**
   * Creates the {@value TITLE} wizard page.
   */
  public nnTrainNetworkPage(nnWizard theWizard,
                            String trainerDescription,
                            nnMetric[] metricsDescription,
                            nnPlot[] plotsDescription,
                            String trainingDescription)
    {
    super(theWizard,"trainNetworkPanel");
    metrics = metricsDescription;
    plots = plotsDescription;
    // Fixed order of training, validation, testing. It sets the table rows and the index j used
    // when reading training results.
    samples = new nnSample[]{nnSample.TRAINING, nnSample.VALIDATION, nnSample.TESTING};
    trainExamplesLabel.setName("trainExamplesLabel");
    validateExamplesLabel.setName("validateExamplesLabel");
    testExamplesLabel.setName("testExamplesLabel");
    trainButton.setName("trainButton");
    trainExamplesLabel.setToolTipText("Examples used to optimize the network");
    validateExamplesLabel.setToolTipText("Examples used to stop training for best generalization");
    testExamplesLabel.setToolTipText("Examples used to evaluate network performance");
    samplesLabel.setToolTipText("Number of samples in each category");
    samplesLabel.setFont(tableHeadingFont);
    trainButton.setToolTipText("Optimize network on inputs and targets");
    String trainingNotes =
      "Training multiple times will generate different results due to different initial conditions and sampling.";

    // Plots
    plotButtons = new nnButton[plots.length];
    // Button names drop the spaces from the plot name, so a plot named "A B" gives "AB_button".
    for (int i=0; i < plots.length; i++)
      plotButtons[i] = nnWidgets.newButton(
        plots[i].name .replaceAll(" ","") +"_button",
        "Plot " + plots[i].name,
        "Open plot window."
        );
    // Rounds up, so an odd count gets a final half row: 5 plots give 3 rows, pairing buttons 0-1
    // and 2-3 and leaving button 4 alone, since 2*2+1 = 5 is not less than 5.
    int numPlotRows = (plots.length+1)/2;
    Component[] plotRows = new Component[numPlotRows];
    for (int i=0; i < numPlotRows; i++)
      {
      // Two buttons per row; an odd last button gets a row of its own
      if (i*2+1 < plots.length)
        plotRows[i] = nnPanels.newCenterHPanel(nnPanels.newRowPanel(
          plotButtons[i*2],
          nnPanels.newHSpace(10),
          plotButtons[i*2+1]));
      else
        plotRows[i] = nnPanels.newCenterHPanel(plotButtons[i*2]);
      }

    // Fit Table
    Container resultsPanel;
    // The grid below is fixed at 4 by 4 and reads only metrics 0 and 1, so a non-empty metric list
    // needs at least two entries or the array reads throw; any further metrics get labels but no
    // cell.
    if (metrics.length > 0)
      {
      MJLabel[] sampleLabels = new MJLabel[samples.length];
      for (int i=0; i < samples.length; i++)
        {
        sampleLabels[i] = new MJLabel(
          samples[i].name+": ",
          samples[i].icon.toImageIcon(),
          SwingConstants.LEFT);
        sampleLabels[i].setToolTipText(samples[i].tip);
        }
      MJLabel[] metricsLabels = new MJLabel[metrics.length];
      for (int i=0; i < metrics.length; i++)
        {
        metricsLabels[i] = new MJLabel(
          metrics[i].abbreviation,
          metrics[i].icon.toImageIcon(),
          SwingConstants.CENTER);
        metricsLabels[i].setFont(tableHeadingFont);
        metricsLabels[i].setToolTipText(metrics[i].tip);
        }
      valueLabels = new MJLabel[samples.length][];
      for (int j=0; j < samples.length; j++)
        {
        valueLabels[j] = new MJLabel[metrics.length];
        for (int i=0; i < metrics.length; i++)
          {
          valueLabels[j][i] = new MJLabel("", SwingConstants.CENTER);
          // Each cell name joins the lower-cased sample name and the metric name without spaces,
          // ending in _label.
          valueLabels[j][i].setName(samples[j].name.toLowerCase() + "_" + metrics[i].name.replaceAll(" ","") + "_label");
          }
        }
      // Row-major order: a blank corner and the column headings come first, then one row per
      // sample with its label, its count and its two metric values.
      Component resultsTable = nnPanels.newGridPanel(4,4,0,8,new Component[]{
        new MJLabel(" "),  samplesLabel,    metricsLabels[0], metricsLabels[1],
        sampleLabels[0],   trainExamplesLabel, valueLabels[0][0], valueLabels[0][1],
        sampleLabels[1], validateExamplesLabel, valueLabels[1][0], valueLabels[1][1],
        sampleLabels[2],  testExamplesLabel, valueLabels[2][0], valueLabels[2][1]
        });
      resultsPanel = nnPanels.newColumnPanel(new Component[]{
        resultsTable,
        nnPanels.newVSpace(15),
        nnPanels.newSeparator(),
        nnPanels.newVSpace(10),
        nnPanels.newColumnPanel(10, plotRows),
        });
      }
    else
      {
      resultsPanel = nnPanels.newColumnPanel(10, plotRows);
      valueLabels = null;
      }
    
    Component[] metricsDescriptions = new Component[metrics.length];
    for (int i=0; i < metrics.length; i++)
      metricsDescriptions[i] = nnPanels.newIconDisplayTextArea(metrics[i].description,metrics[i].icon.toImageIcon());
        
    // Two titled panels side by side, holding the training controls and the Results, sit above a
    // Notes panel with the training note and the metric descriptions.
    panel = nnPanels.newTopCenterPanel(nnPanels.newGridPanel(1,2,10,10, new Component[]{
      nnPanels.newTitledBorderPanel(TITLE, nnPanels.newTopBottomPanel(nnPanels.newColumnPanel(new Component[]{
          nnPanels.newDisplayTextArea(
            "Train using " + trainerDescription + "."),
          nnPanels.newVSpace(15),
          nnPanels.newCenterHPanel(trainButton),
          nnPanels.newVSpace(10),
          }),
        nnPanels.newDisplayTextArea(trainingDescription)
        )),
      nnPanels.newTitledBorderPanel("Results",  nnPanels.newStretchyTopPanel(resultsPanel)),
      }),   
      nnPanels.newTitledBorderPanel("Notes", nnPanels.newGridPanel(1,2,
        nnPanels.newStretchyTopPanel(nnPanels.newLeftPanel(nnPanels.newIconDisplayTextArea(
          trainingNotes,NNIcons.TRAIN_LABEL_ICON.get()))),
        nnPanels.newStretchyTopPanel(nnPanels.newLeftColumnPanel(8, metricsDescriptions)))
        )
      );
 
    // Listen for actions
    trainButton.addActionListener(new ActionListener()
      {
      public void actionPerformed(ActionEvent e)
        {
        train();
        }
      });
    for (int i=0; i < plots.length; i++)
      plotButtons[i].addActionListener(new PlotListener(plots[i]));
    
    // Finish setup
    super.finishSetup();
    }

  // Own Title
  public String title() { return TITLE; }
  
  // Contract Subtitle
  public abstract String subtitle();
  
  // Contract Icon
  public nnIcon icon() { return nnIcons.TRAIN_48; }

  // Own Panel
  public Component panel() { return panel; }
  
  /**
   * Resets every state flag as if no training had happened, so results from an earlier visit are
   * cleared.
   */
  public void initialize()
    {
    isTraining = false;
    isPlotting = null;
    hasTrained = false;

    // Concatenating with an empty string turns the stored setting into text; a missing (null)
    // setting would show as "null".
    trainExamplesLabel.setText(getSetting(nnSettingKeys.NUM_TRAINING_SAMPLES_SETTING)+"");
    validateExamplesLabel.setText(getSetting(nnSettingKeys.NUM_VALIDATION_SAMPLES_SETTING)+"");
    testExamplesLabel.setText(getSetting(nnSettingKeys.NUM_TEST_SAMPLES_SETTING)+"");

    for (int i=0; i < samples.length; i++)
      {
      for (int j=0; j < metrics.length; j++)
        {
        // A dash marks a metric not yet computed, and the tooltip that held the full value is
        // removed.
        valueLabels[i][j].setText("-");
        valueLabels[i][j].setToolTipText(null);
        }
      }
    }

  // Own Status
  public void updateStatus()
    {
    trainButton.setText(hasTrained ? "Retrain":"Train");
    
    // Enabled
    for (int i=0; i < samples.length; i++)
      {
      // Result cells look disabled until the first successful training.
      for (int j=0; j < metrics.length; j++)
        valueLabels[i][j].setEnabled(hasTrained);
      }
    // Buttons
    if (isTraining)
      {
      // Training takes priority over plotting. In both busy states every button is disabled, so no
      // second MATLAB call can start until the acceptor finishes.
      trainButton.setEnabled(false);
      for (int i=0; i < plots.length; i++)
        plotButtons[i].setEnabled(false);
      setStatus(nnIcons.WIZARD_STATUS_BUSY,
        "Training network.",
        false,true);
      }
    else if (isPlotting != null)
      {
      trainButton.setEnabled(false);
      for (int i=0; i < plots.length; i++)
        plotButtons[i].setEnabled(false);
      setStatus(nnIcons.WIZARD_STATUS_BUSY,
        "Plotting " + isPlotting.name.toLowerCase() + ".",
        false,true);
      }
    else
      {
      trainButton.setEnabled(true);
      // Plot buttons stay disabled until a training run has succeeded.
      for (int i=0; i < plots.length; i++)
        plotButtons[i].setEnabled(hasTrained);
      // Only after training does the status invite moving on with [Next].
      if (hasTrained)
        {
        setStatus(nnIcons.WIZARD_STATUS_NEXT,
          "Open a plot, retrain, or click [Next] to continue.",
          true,false);
        }
      else
        {
        setStatus(nnIcons.WIZARD_STATUS_INFO,
          "Train network, then click [Next].",
          false,false);
        }
      }
    }

  /**
   * Train network.
   */
  private void train()
    {
    // The flag is set and the controls are locked before the MATLAB call; trainAcceptor clears the
    // flag on success and on failure.
    isTraining = true;
    updateStatus();
    
    // Both settings must hold Integer values or the casts throw ClassCastException; only the
    // validation and test percentages are passed to trainNetwork.
    Integer vaPercent = (Integer) getSetting(nnSettingKeys.VALIDATION_PERCENT_SETTING);
    Integer tsPercent = (Integer) getSetting(nnSettingKeys.TEST_PERCENT_SETTING);
    NNMatlab.call(trainAcceptor, wizard.mfunction,"trainNetwork",vaPercent,tsPercent);
    }

  /**
   * Set output of training.
   */
  private nnAcceptor trainAcceptor = new nnAcceptor()
    {
    public void succeed(Object o)
      {
      Vector trainingResults = (Vector) o;
      for (int j=0; j < samples.length; j++)
        for (int i=0; i < metrics.length; i++)
          {
          // Results arrive as one flat Vector, ordered metric by metric. The value for metric i
          // and sample j sits at i*samples.length+j, so with three samples, metric 1 on the
          // validation sample (j=1) is element 1*3+1 = 4.
          double value = ((Double) trainingResults.elementAt(i*samples.length+j)).doubleValue();
          // The cell shows the value formatted by NNStrings.doubleToEString, while the tooltip
          // keeps Double's full text.
          valueLabels[j][i].setText(NNStrings.doubleToEString(value));
          valueLabels[j][i].setToolTipText(value+"");
          }
      isTraining = false;  
      hasTrained = true;
      // Brings the wizard window back to the front after training.
      wizard.toFront();
      updateStatus();
      }
    // hasTrained is left as it was, so results and plots from an earlier successful run stay
    // available.
    public void fail(nnMatlabError error)
      {
      wizard.feedbackDialog.launch("Unable to Train Network.",
        error.message,nnIcons.ERROR_48);
      isTraining = false;
      updateStatus();
      }
    };

  /**
   * View a plot.
   */
  private void viewPlot(nnPlot thePlot)
    {
    // Marks which plot is busy, so updateStatus can lock the controls and name that plot in the
    // status.
    isPlotting = thePlot;
    updateStatus();
    
    // Passes the plot's own MATLAB function name to viewTrainPlot; viewFitAcceptor then clears the
    // busy state.
    NNMatlab.call(viewFitAcceptor,wizard.mfunction,"viewTrainPlot",thePlot.mfunction);
    }
    
  /**
   * View fit acceptor.
   */
  private nnAcceptor viewFitAcceptor = new nnAcceptor()
    {
    public void succeed(Object o)
      {
      // The returned object is not used; success only ends the busy state.
      isPlotting = null;
      updateStatus();
      }
    public void fail(nnMatlabError error)
      {
      wizard.feedbackDialog.launch("Unable to Plot Fit.",
        error.message,nnIcons.ERROR_48);
      isPlotting = null;
      updateStatus();
      }
    };

  }
