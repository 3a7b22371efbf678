/*
 * Shows a single training window that displays a network diagram, the training algorithms,
 * progress bars for each status measure and buttons to open plots, and exposes state flags that
 * callers poll during training. A call to launch queues a rebuild on the Swing event thread:
 * setupLaunch stores the parallel arrays and builds the panel contents, then doLaunch attaches
 * them, resets the state flags and shows the window. While training runs, updateStatus(Double[])
 * copies new values and queues a redraw of the bars, and done queues doFinish, which freezes the
 * bars and sets finished. The Stop and Cancel buttons only set flags read through isStopped and
 * isCancelled, and the plot buttons either flag a plot for getPlotFlag or, once training has
 * ended, open it through a MATLAB call.
 */
package com.mathworks.toolbox.nnet.v6.gui.tools.nntraintool;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJSlider;
import com.mathworks.mwswing.desk.DTWindowHandler;
import com.mathworks.toolbox.nnet.matlab.NNMatlab;
import com.mathworks.toolbox.nnet.matlab.nnAcceptor;
import com.mathworks.toolbox.nnet.matlab.nnMFunction;
import com.mathworks.toolbox.nnet.matlab.nnMatlabError;
import com.mathworks.toolbox.nnet.v6.diagram.nnDiagramStyle;
import com.mathworks.toolbox.nnet.v6.gui.layout.nnPanels;
import com.mathworks.toolbox.nnet.v6.gui.nnColors;
import com.mathworks.toolbox.nnet.v6.gui.nnFeedbackDialog;
import com.mathworks.toolbox.nnet.v6.gui.nnFonts;
import com.mathworks.toolbox.nnet.v6.gui.nnIcon;
import com.mathworks.toolbox.nnet.v6.gui.nnIcons;
import com.mathworks.toolbox.nnet.v6.gui.nnImage2JComponent;
import com.mathworks.toolbox.nnet.v6.gui.nnWindows;
import com.mathworks.toolbox.nnet.v6.gui.widgets.nnProgressBar;
import com.mathworks.toolbox.nnet.v6.gui.widgets.nnStringLabel;
import com.mathworks.toolbox.nnet.v6.gui.widgets.nnWidgets;
import com.mathworks.toolbox.nnet.v6.image.nnAlignTopLeftImage;
import com.mathworks.toolbox.nnet.v6.image.nnBorderImage;
import com.mathworks.toolbox.nnet.v6.image.nnExpandImage;
import com.mathworks.toolbox.nnet.v6.image.nnFitImage;
import com.mathworks.toolbox.nnet.v6.image.nnImage;
import com.mathworks.toolbox.nnet.v6.image.nnStringImage;
import com.mathworks.toolbox.nnet.v6.variables.nnVariable;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.util.Locale;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * nnTrainTool displays a window for training a neural network, with extra functions
 * for plotting and checking training status.
 */
public class nnTrainTool extends MJFrame
{
  // Singleton
  private static nnTrainTool INSTANCE = null;
  
  /**
   * Get singleton instance of nnTrainTool.
   * @return The instance
   */
  public static final nnTrainTool getInstance()
  {
    // The window is built on the first call and the same instance is returned afterwards, so every
    // launch reuses one frame and its components.
    if (INSTANCE == null)
      INSTANCE = new nnTrainTool();
    return INSTANCE;
  }
  
//------------------------------------------------------------------------------
//  Properties
//------------------------------------------------------------------------------

  // Network
  private nnImage diagram = null;

  // Algorithm
  protected String [] algorithmTypes = null;
  protected String [] algorithmNames = null;
  protected String [] algorithmTitles = null;

  // Progress Bars
  private String [] statusNames = null;
  private String [] statusUnits = null;
  private String [] statusType = null;
  private String [] statusForm = null;
  private Double [] statusMin = null;
  private Double [] statusMax = null;
  private Double [] statusValue = null;
  private boolean [] statusLimits = null;
  private nnProgressBar [] statusBars = null;
  
  // Plots
  private String [] plotNames = null;
  private String [] plotTitles = null;
  private boolean doingFirstSetup = false;
  private int plotDelay = 1;
  private MJButton [] plotOpenButtons = null;
  /**
   * Slider range is 0 to 100 with the initial position at plotDelay; larger delays are shown only
   * by the label as ">100".
   */
  private MJSlider plotDelaySlider = new MJSlider(0, 100, plotDelay);
  private MJLabel plotDelayLabel = new MJLabel("100", MJLabel.LEFT);
  private boolean [] plotFlags = null;

  //------------------------------------------------------------------------------
  //  Constants
  //------------------------------------------------------------------------------

  private static final nnIcon STOP_ICON = nnIcons.getIcon("actions/stop", 16);
  private static final nnIcon CANCEL_ICON = nnIcons.getIcon("actions/cancel", 16);

  private static final nnIcon TRAINING_ICON = nnIcons.getIcon("training_status/busy", 24);
  private static final nnIcon STOPPED_ICON = nnIcons.getIcon("training_status/stopped", 24);
  private static final nnIcon CANCELLED_ICON = nnIcons.getIcon("training_status/cancelled", 24);
  private static final nnIcon FINISHED_ICON = nnIcons.getIcon("training_status/finished", 24);

  private static final Point2D fitSize = new Point2D.Double(400, 200);
  private static final Point2D expandSize = new Point2D.Double(400, 0);

  /**
   * Holds these 20 characters when the constructor first calls pack, before doLaunch replaces the
   * text with a real status message.
   */
  private final nnVariable<String> statusString = new nnVariable<String>("XXXXXXXXXXXXXXXXXXXX");
  private final nnVariable<nnIcon> statusIcon = new nnVariable<nnIcon>(CANCELLED_ICON);
  /**
   * Passed with statusIcon to the spinning icon label built in the constructor; it is true while
   * training runs or a plot is opening, and false when idle or finished.
   */
  private final nnVariable<Boolean> busyStatus = new nnVariable<Boolean>(false);

  private static final Color barNormalColor = nnDiagramStyle.BLOCK_COLOR;
  private static final Color barHighlightColor = nnDiagramStyle.SIGNAL_COLOR;
  private static final Color barLowlightColor = nnDiagramStyle.BLOCK_COLOR;
  /**
   * Black with an alpha of 92 out of 255, so function names in parentheses appear faded next to
   * their titles.
   */
  private static final Color FUNCTION_NAME_COLOR = new Color(0, 0, 0, 92);

  //------------------------------------------------------------------------------
  //  Components
  //------------------------------------------------------------------------------

  private MJButton cancelButton;
  private MJButton stopButton;
  
  //------------------------------------------------------------------------------
  //  Data
  //------------------------------------------------------------------------------
  
  private boolean cancelled = false;
  private boolean stopped = false;
  private boolean finished = false;
  private String trainingStop;
  
  //------------------------------------------------------------------------------
  //  Panels
  //------------------------------------------------------------------------------

  private final MJPanel networkPanel = new MJPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
  private final MJPanel algorithmPanel = new MJPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
  private final MJPanel progressPanel = new MJPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
  private final MJPanel plotPanel = new MJPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));

  private final nnFeedbackDialog feedbackDialog = new nnFeedbackDialog(this);
  
  //------------------------------------------------------------------------------
  //  Listeners
  //------------------------------------------------------------------------------

  private class OpenWindowButtonListener implements ActionListener
  {
    /**
     * Each plot button gets its own listener holding its row index, so clicking row i calls
     * openPlot(i).
     */
    int index;
    
    OpenWindowButtonListener(int i)
    { 
      index = i;
    }
    
    public void actionPerformed(ActionEvent e) 
    { 
      openPlot(index); 
    }
  }
  
  //------------------------------------------------------------------------------
  //  Constructor
  //------------------------------------------------------------------------------

  /**
   * Creates window.
   */
  private nnTrainTool()
  {
    // System
    
    setName("nnTrainTool");
    
    // Widgets
    
    cancelButton = nnWidgets.newButton("cancelButton", "Cancel", CANCEL_ICON.toImageIcon(), "Cancel training, return original network.");
    stopButton = nnWidgets.newButton("stopButton", "Stop Training", STOP_ICON.toImageIcon(), "Stop training, return latest network.");
    // Reserves the width of the widest label text, " >100 epochs", plus 20 pixels, so the plot
    // interval row does not change size as the label text changes.
    int labelWidth = (int)(new MJLabel(" >100 epochs").getPreferredSize().getWidth()) + 20;
    nnStringLabel statusLabel = nnWidgets.newStringLabel("statusStringLabel", statusString);
    statusLabel.setFont(nnFonts.BOLD_LABEL_FONT);
    statusLabel.setForeground(nnColors.TITLE_COLOR);
    
    // Listeners
    
    cancelButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e) { cancel(); }
    });
  
    stopButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e) { stop(); }
    });

    plotDelaySlider.setMajorTickSpacing(10);
    plotDelaySlider.setMinorTickSpacing(2);
    plotDelaySlider.setPaintTicks(true);
    plotDelaySlider.addChangeListener(new ChangeListener()
    {
      public void stateChanged(ChangeEvent e) { updatePlotDelay(plotDelaySlider.getValue()); }
    });

    // Panels
    
    getContentPane().add(nnPanels.newEmptyBorderPanel(10, nnPanels.newColumnPanel
    (
      nnPanels.newTitledBorderPanel("Neural Network", networkPanel),
      nnPanels.newTitledBorderPanel("Algorithms", algorithmPanel),
      nnPanels.newVSpace(5),
      nnPanels.newTitledBorderPanel("Progress", progressPanel),
      nnPanels.newVSpace(5),
      nnPanels.newTitledBorderPanel("Plots", 
        nnPanels.newColumnPanel(
          plotPanel,
          nnPanels.newVSpace(10),
          nnPanels.newRowPanel(
            new MJLabel("Plot Interval:"), 
            nnPanels.newHSpace(5),
            plotDelaySlider,
            nnPanels.newHSpace(5),
            nnPanels.newTablePanel(2, 1, new Component [] { plotDelayLabel, nnPanels.newHSpace(labelWidth) })
          )
        )
      ),
      nnPanels.newVSpace(5),
      nnPanels.newLeftPanel(nnPanels.newRowPanel
      (
        nnWidgets.newSpinningIconLabel("statusIconLabel", statusIcon, busyStatus), 
        nnPanels.newHSpace(5), 
        statusLabel
      )),
      nnPanels.newVSpace(5),
      nnPanels.newRightPanel(nnPanels.newRowPanel
      (
        stopButton,
        nnPanels.newHSpace(5),
        cancelButton
      ))
    )));
    
    
    // Misc
    
    setTitle("Neural Network Training (nntraintool)");
    // The window is fixed in size; each launch calls pack again to fit the new contents.
    setResizable(false);
    pack();
    
    // Launch
    
    setupLaunch
    (
      new nnStringImage("(No network trained yet)", nnFonts.WIZARD_TITLE_FONT, Color.GRAY), 
      new String [] {},
      new String [] {},
      new String [] {},
      new String [] {},
      new String [] {},
      new String [] {},
      new String [] {},
      new Double [] {},  
      new Double [] {},  
      new Double [] {},  
      new String [] {},
      new String [] {},
      false
    );
    
    // The constructor's launch passes false for doingFirstSetup, so doLaunch leaves the window
    // idle with disabled buttons and centers it without showing it.
    doLaunch();
    
    // Closing the window only hides it
    
    new DTWindowHandler(this)
    {
      public void close()
      {
        // Closing only hides the frame, so the singleton and its components remain for the next
        // launch.
        nnTrainTool.this.setVisible(false);
      }
    };
  }

  /**
   * Sets up the dialog, then opens it later.
   */
  synchronized public void launch
  (
    nnImage network,
    String [] algorithmTypes,
    String [] algorithmNames,
    String [] algorithmTitles,
    String [] statusNames,
    String [] statusUnits,
    String [] statusType,
    String [] statusForm,
    Double [] statusMin,
    Double [] statusMax,
    Double [] statusValue,
    String [] plotNames,
    String [] plotTitles
  )
  {    
    // Launch Async
    
    SwingUtilities.invokeLater(new launchThread(
      network,
      algorithmTypes,
      algorithmNames,
      algorithmTitles,
      statusNames,
      statusUnits,
      statusType,
      statusForm,
      statusMin,
      statusMax,
      statusValue,
      plotNames,
      plotTitles
    ));
  }

  /**
   * Used only as a Runnable handed to SwingUtilities.invokeLater, so run executes on the event
   * dispatch thread and is never started as a separate thread. The arrays are stored by reference,
   * not copied.
   */
  private final class launchThread extends Thread
  {
    private final nnImage network;
    private final String [] algorithmTypes;
    private final String [] algorithmNames;
    private final String [] algorithmTitles;
    private final String [] statusNames;
    private final String [] statusUnits;
    private final String [] statusType;
    private final String [] statusForm;
    private final Double [] statusMin;
    private final Double [] statusMax;
    private final Double [] statusValue;
    private final String [] plotNames;
    private final String [] plotTitles;
    
    public launchThread
    (
      nnImage network,
      String [] algorithmTypes,
      String [] algorithmNames,
      String [] algorithmTitles,
      String [] statusNames,
      String [] statusUnits,
      String [] statusType,
      String [] statusForm,
      Double [] statusMin,
      Double [] statusMax,
      Double [] statusValue,
      String [] plotNames,
      String [] plotTitles
    )
    {
      this.network = network;
      this.algorithmTypes = algorithmTypes;
      this.algorithmNames = algorithmNames;
      this.algorithmTitles = algorithmTitles;
      this.statusNames = statusNames;
      this.statusUnits = statusUnits;
      this.statusType = statusType;
      this.statusForm = statusForm;
      this.statusMin = statusMin;
      this.statusMax = statusMax;
      this.statusValue = statusValue;
      this.plotNames = plotNames;
      this.plotTitles = plotTitles;
    }
    
    public void run()
    {
      // Always passes true, so a real launch shows the window, unlike the constructor's empty
      // setup.
      setupLaunch(
        network,
        algorithmTypes,
        algorithmNames,
        algorithmTitles,
        statusNames,
        statusUnits,
        statusType,
        statusForm,
        statusMin,
        statusMax,
        statusValue,
        plotNames,
        plotTitles,
        true
      );
      doLaunch();
    }
  }
  
  //------------------------------------------------------------------------------
  //  Private Methods
  //------------------------------------------------------------------------------

  private boolean statusReady = false;
  /**
   * Built by setupLaunch and attached to their titled panels by doLaunch, which always runs after
   * it.
   */
  private Component networkPanelContent;
  private Component algorithmPanelContent;
  private Component progressPanelContent;
  private Component plotPanelContent;
  
  private void setupLaunch
  (
    nnImage diagram,
    String [] algorithmTypes,
    String [] algorithmNames,
    String [] algorithmTitles,
    String [] statusNames,
    String [] statusUnits,
    String [] statusType,
    String [] statusForm,
    Double [] statusMin,
    Double [] statusMax,
    Double [] statusValue,
    String [] plotNames,
    String [] plotTitles,
    boolean doingFirstSetup
  )
  {
    // Cleared first so a queued status redraw cannot read arrays that are only partly replaced.
    statusReady = false;
    
    // Plots
    
    if (plotNames == null)
      plotNames = new String [] {};
    
    // Store data
    
    this.diagram = diagram;
    
    cancelled = false;
    stopped = false;
    finished = false;
    
    this.algorithmTypes = algorithmTypes;
    this.algorithmNames = algorithmNames;
    this.algorithmTitles = algorithmTitles;
    
    this.statusNames = statusNames;
    this.statusUnits = statusUnits;
    this.statusType = statusType;
    this.statusForm = statusForm;
    this.statusMin = statusMin;
    this.statusMax = statusMax;
    this.statusValue = statusValue;
    
    this.plotTitles = plotTitles;
    this.plotNames = plotNames;
    
    // A fresh array per launch discards plot requests left from an earlier training; all flags
    // start false.
    this.plotFlags = new boolean[plotNames.length];
    for (int i = 0; i < plotNames.length; i++)
    {
      this.plotFlags[i] = false;
    }
    
    // statusNames sets the row count; statusUnits, statusType, statusForm, statusMin, statusMax
    // and statusValue must each have at least this many entries, and the min and max entries must
    // be non-null because they are unboxed.
    int count = statusNames.length;
    statusLimits = new boolean [count];
    for (int i=0; i<count; i++)
    {
      // A bar shows proportional progress only when both limits are finite; for example a minimum
      // of 0 and a maximum of Infinity gives false, and that row shows only its value text.
      statusLimits[i] = !Double.isInfinite(statusMin[i]) && !Double.isInfinite(statusMax[i]);
    }
    
    this.doingFirstSetup = doingFirstSetup;
    
    // Content Panels
    {
      // Diagram
        
      networkPanelContent = new nnImage2JComponent(new nnExpandImage(new nnFitImage(
          new nnAlignTopLeftImage(new nnBorderImage(this.diagram, 5)), fitSize), expandSize));
      
      // Algorithm Panel
      {
        int columns = 3;
        int count2 = algorithmTypes.length;
        Component [] components2 = new Component [count2 * columns];
  
        
        for (int i = 0; i < count2; i++)
        {
          MJLabel typeLabel = new MJLabel(algorithmTitles[i]);
          typeLabel.setName("algorithmTitleLabel" + i);
          MJLabel nameLabel = new MJLabel("  (" + algorithmNames[i] + ")");
          nameLabel.setName("algorithmNameLabel" + i);
          nameLabel.setForeground(FUNCTION_NAME_COLOR);
  
          // Cells fill the table row by row at index i*columns + column; with 3 columns, row 1
          // starts at index 3.
          components2[i*columns + 0] = new MJLabel(algorithmTypes[i] + ":");
          components2[i*columns + 1] = nnPanels.newHSpace(20);
          components2[i*columns + 2] = nnPanels.newRowPanel(typeLabel, nameLabel);
        }
  
        algorithmPanelContent = nnPanels.newTablePanel(count2, columns, components2);
      }
  
      // Progress Panel
      {
        int columns = 4;
        int count2 = statusNames.length;
        Component [] components2 = new Component [count2 * columns];
  
        statusBars = new nnProgressBar [count2];
        
        for (int i=0; i<count2; i++)
        {
          boolean useLimits = statusLimits[i];
          // The bar range 0 to 1 matches the fraction that updateStatus computes, and each new bar
          // starts empty.
          statusBars[i] = nnWidgets.newProgressBar(0, 1, 0);
          statusBars[i].setName("progressBar" + i);
          statusBars[i].setColor(barNormalColor);
          
          MJLabel leftLabel = new MJLabel(statusNames[i] + ":");
          leftLabel.setName("progressTitleLabel" + i);
          // Rows without finite limits get empty minimum and maximum labels, so all four columns
          // stay filled.
          String minString = useLimits ? formatDouble(statusMin[i], statusForm[i], statusUnits[i]) : "";
          MJLabel centerLeftLabel = new MJLabel(minString, MJLabel.RIGHT);
          centerLeftLabel.setName("progressMinLabel" + i);
          String maxString = useLimits ? formatDouble(statusMax[i], statusForm[i], statusUnits[i]) : "";
          MJLabel centerRightLabel = new MJLabel(maxString, MJLabel.LEFT);
          centerRightLabel.setName("progressMaxLabel" + i);
          
          components2[i*columns + 0] = leftLabel;
          components2[i*columns + 1] = centerLeftLabel;
          components2[i*columns + 2] = statusBars[i];
          components2[i*columns + 3] = centerRightLabel;
        }
        
        progressPanelContent = nnPanels.newTablePanel(count2, columns, 10, 2, components2);
      }
      
      // Plot Panel
      {
        int columns = 2;
        int count2 = plotNames.length;
        Component [] components2 = new Component [count2 * columns];
        plotOpenButtons = new MJButton [count2];
        
        for (int i=0; i<count2; i++)
        {
          MJLabel typeLabel = new MJLabel("(" + plotNames[i] + ")");
          typeLabel.setForeground(FUNCTION_NAME_COLOR);
          // The component name is the title with spaces removed plus "Button", so "Training State"
          // becomes "TrainingStateButton". plotTitles must have at least as many entries as
          // plotNames.
          plotOpenButtons[i] = nnWidgets.newButton(plotTitles[i].replaceAll(" ", "") + "Button", plotTitles[i], "Open a plot window.");
          plotOpenButtons[i].addActionListener(new OpenWindowButtonListener(i));
          
          components2[i*columns + 0] = plotOpenButtons[i];
          components2[i*columns + 1] = nnPanels.newRowPanel(typeLabel);
        }
        
        plotPanelContent = nnPanels.newTablePanel(count2, columns, 10, 2, components2);
      }
    }
  }
  
  /**
   * Runs on the event thread, after setupLaunch has built the content components; it swaps them
   * into the existing titled panels instead of rebuilding the frame.
   */
  private void doLaunch()
  {
    // States
    
    cancelled = false;
    stopped = false;
    finished = false;

    // Enable Buttons
    
    cancelButton.setEnabled(true);
    stopButton.setEnabled(true);
    
    // Add Content Panels
    
    networkPanel.removeAll();
    algorithmPanel.removeAll();
    progressPanel.removeAll();
    plotPanel.removeAll();
    
    networkPanel.add(networkPanelContent);
    algorithmPanel.add(algorithmPanelContent);
    progressPanel.add(progressPanelContent);
    plotPanel.add(plotPanelContent);
    // Resyncs the slider and label with the current plotDelay, which is kept across launches.
    updatePlotDelay();
    
    // Status

    if (doingFirstSetup)
    {
      // A real launch shows the busy state; updateStatus draws the initial values before the
      // window is packed.
      statusString.set("Training neural network...");
      statusIcon.set(TRAINING_ICON);
      busyStatus.set(true);
      updateStatus();
      
      // The window is centered only when it is hidden, so a window that is already open stays in
      // place when training starts again.
      pack();
      
      if (!isVisible())
        nnWindows.centerInScreen(this);
      
      setVisible(true);
      stopButton.requestFocus();
    }
    else
    {
      // The idle state disables both buttons, because there is no training to stop or cancel.
      statusString.set("No network trained.");
      statusIcon.set(CANCELLED_ICON);
      busyStatus.set(false);
      cancelButton.setEnabled(false);
      stopButton.setEnabled(false);
      pack();
      nnWindows.centerInScreen(this);
    }
      
    // Redraws are allowed only from this point on, once the bars for this launch exist.
    statusReady = true;
  }
  
  /**
   * Update status values asynchronously using the original values passed
   * @param statusValue values to copy, up to the number of status entries passed to nnTrainTool.launch()
   */
  public void updateStatus(Double[] statusValue)
  {
    // Copies only as many values as both arrays hold: 5 status rows and 3 new values update rows 0
    // to 2 and leave rows 3 and 4 unchanged. The values are written into the array that was passed
    // to launch, because setupLaunch keeps that reference.
    int count = java.lang.Math.min(statusNames.length, statusValue.length);
    for (int i=0; i<count; i++)
      this.statusValue[i] = statusValue[i];
    
    // Update Async
    
    SwingUtilities.invokeLater(updateStatusThread);
  }
  
  /**
   * One shared Runnable is queued for every update; each run reads whatever values are current at
   * that time, so several queued runs just redraw the latest state.
   */
  private final Thread updateStatusThread = new Thread()
  {
    public void run()
    {
      if (statusReady)
      {
        updateStatus();
      }
    }
  };
  
  private void updateStatus()
  {
    // Update Plot Count Slider...
    
    updatePlotDelay();
    
    // Update progress bars.
    
    int n = statusNames.length;
    
    for (int i=0; i<n; i++)
    {
      double vmin  = statusMin[i];
      double vmax  = statusMax[i];
      double v     = statusValue[i];
      String units = statusUnits[i];
      // Seconds are already formatted as h:mm:ss, so they get no suffix; other units get a space
      // before them, as in "12 epochs", and an empty unit adds nothing.
      String sunits = units.equals("seconds") ? "" : (units.length() > 0 ? " " + units : "");
      String valueString = formatDouble(v, statusForm[i], units);
      
      if (statusBars[i] == null)
      {
        // A missing bar is reported on standard error and skipped, so the other rows still update.
        System.err.println("statusBars[" + i + "] is null.");
      }
      else
      {
        statusBars[i].setString(valueString + sunits);

        if (statusLimits[i])
        {
          // The fraction of the way from vmin to vmax also works for a falling measure: with vmin
          // 10, vmax 0 and v 2.5, progress is (2.5-10)/(0-10) = 0.75.
          double progress = (v - vmin) / (vmax - vmin);
          
          // The log mapping moves the bar halfway to full for each tenfold step toward the limit:
          // a linear 0.9 gives 1/(1-0.9) = 10, log10 gives 1, so the result is 1-1/2 = 0.5; a
          // linear 0.99 gives 1-1/4 = 0.75.
          if (statusType[i].equals("log"))
            progress = 1 - 1 / (Math.pow(2, Math.log10(1 / (1 - progress))));
            
          // The clamps compare v against the limits in the direction of the range, so overshooting
          // vmax gives 1 and reaching or passing vmin gives 0. This also covers the log mapping's
          // infinite and NaN results at or beyond the limits.
          if (vmax > vmin ? v >= vmax : v <= vmax) progress = 1;
          if (vmax > vmin ? v <= vmin : v >= vmin) progress = 0;
            
          statusBars[i].setValue(progress);
        }
      }
    }
  }
  
  //------------------------------------------------------------------------------
  //  Cancel Training
  //------------------------------------------------------------------------------
  
  /**
   * Returns true if cancel button has been clicked.
   * @return boolean  
   */
  public boolean isCancelled() 
  {
    return cancelled;
  }
  
  /**
   * Returns true if stop button has been clicked.
   * @return boolean  
   */
  public boolean isStopped() 
  {
    return stopped;
  }
  
  /**
   * Returns true if training finished normally.
   * @return boolean  
   */
  public boolean isFinished() 
  {
    return finished;
  }
  
  /**
   * Returns false if cancel/stop/finished.
   * @return boolean  
   */
  public boolean isRunning() 
  {
    // The status is running only while none of the three flags is set; any stop, cancel or finish
    // ends it until the next doLaunch resets them.
    return !(cancelled | stopped | finished);
  }
  
  /**
   * The method only marks the request and shows "Cancelling..." with a busy icon. Both buttons are
   * disabled, so at most one of cancel or stop can be chosen from the window per launch.
   */
  private void cancel()
  {
    statusString.set("Cancelling...");
    statusIcon.set(CANCELLED_ICON);
    busyStatus.set(true);
    cancelButton.setEnabled(false);
    stopButton.setEnabled(false);
    cancelled = true;
  }
  
  private void stop()
  {
    // The busy icon stays on until doFinish runs, and doFinish replaces the icon and the text with
    // the final reason.
    statusString.set("Stopping...");
    statusIcon.set(STOPPED_ICON);
    busyStatus.set(true);
    cancelButton.setEnabled(false);
    stopButton.setEnabled(false);
    stopped = true;
  }
  
  /**
   * Asynchronously finish training.
   * @param trainingStop (String) Reason for stopping, shown as the final status
   */
  public void done(String trainingStop)
  {
    // The reason is stored before the update is queued, so doFinish, which runs later on the event
    // thread, shows it as the final status.
    this.trainingStop = trainingStop;
    
    // Finish Async
    SwingUtilities.invokeLater(finishThread);
  }
  
  /**
   * Shared Runnable queued by done; doFinish runs on the event dispatch thread.
   */
  private final Thread finishThread = new Thread()
  {
    public void run()
    {
      doFinish();
    }
  };
  
  private void doFinish()
  {
    cancelButton.setEnabled(false);
    stopButton.setEnabled(false);
    
    int n = statusNames.length;
    
    for (int i=0; i<n; i++)
    {
      nnProgressBar ps = statusBars[i];
      // The bars are disabled to show their final values, and the value text is left unchanged.
      ps.setEnabled(false);
      
      if (statusLimits[i])
      {
        double v = statusValue[i];
        double vmin = statusMin[i];
        double vmax = statusMax[i];
        // A bar is highlighted only when its value has reached or passed vmax in the direction of
        // the range, which marks the measure that hit its limit; for example v 0 with vmax 0 and
        // vmin 10 is highlighted.
        boolean highlight = vmax > vmin ? v >= vmax : v <= vmax;
          
        ps.setColor(highlight ? barHighlightColor : barLowlightColor);
      }
    }
    
    // Status
    statusString.set(trainingStop);
    statusIcon.set(FINISHED_ICON);
    this.busyStatus.set(false);
    
    // The flag is set last, after the bars and status text show the final state.
    finished = true;
  }

  //------------------------------------------------------------------------------
  //  Plotting
  //------------------------------------------------------------------------------
  
  /**
   * Get one of the changed plot flags, clearing it to signify it has been handled.
   * @return a change plot flag, true or false.
   */
  public boolean getPlotFlag(int plotFlagIndex)
  {
    if (plotFlags == null)
      return false;
    // An index past the end of the current launch's plots returns false.
    if (plotFlags.length <= plotFlagIndex)
      return false;
    boolean plotFlag = plotFlags[plotFlagIndex];
    // Reading clears the flag, so each button click is reported once; two clicks before a read
    // still yield a single true.
    plotFlags[plotFlagIndex] = false;
    return plotFlag;
  }
  
  /**
   * Get the plot epoch delay value.
   * @return number of epochs between plot updates
   */
  public int getPlotDelay()
  {
    return plotDelay;
  }
  
  /**
   * Update the plot delay value, asynchronously sets the slider.
   * @param newPlotDelay number of epochs delay (zero is treated as one)
   */
  public void updatePlotDelay(int newPlotDelay)
  {
    // The slider can reach 0, but an interval of 0 epochs is stored as 1, so the value is always
    // at least 1.
    if (newPlotDelay == 0)
      newPlotDelay = 1;
    plotDelay = newPlotDelay;
    
    // Update Async
    
    SwingUtilities.invokeLater(updatePlotDelayThread);
  }
  
  private final Thread updatePlotDelayThread = new Thread()
  {
    public void run()
    {
      updatePlotDelay();
    }
  };
  
  private void updatePlotDelay()
  {
    // Values over the slider maximum are labelled ">100"; for example 250 gives ">100 epochs"
    // while the slider rests at 100.
    String s = plotDelay > 100 ? ">100" : "" + plotDelay;
    // Setting the slider fires its change listener, which sends the value back through
    // updatePlotDelay(int). The chain ends once the slider value stops changing.
    // A delay beyond the slider's range is kept after the slider settles at its end.
    int requestedDelay = plotDelay;
    plotDelaySlider.setValue(plotDelay);
    if (requestedDelay > 100)
      plotDelay = requestedDelay;
    plotDelayLabel.setText(s + " epochs");
  }
  
  
  private nnIcon saveIcon = null;
  
  // Run MATLAB code to open the selected plot function in a new window,
  // or flag it for the training loop while training is still running.
  private void openPlot(final int userPlotFunctionIndex)
  {
    // After training ends there is no training loop left to poll getPlotFlag, so the plot is
    // opened directly through MATLAB; while training is running, the request is only flagged.
    if (finished | stopped | cancelled)
    {
      // The current icon is saved so openPlotAcceptor can restore it once MATLAB answers; all plot
      // buttons are disabled until then, so only one plot request is pending at a time.
      saveIcon = statusIcon.get();
      statusIcon.set(TRAINING_ICON);
      this.busyStatus.set(true);
      
      for (int i = 0; i < plotNames.length; i++)
        plotOpenButtons[i].setEnabled(false);
      
      statusString.set("Opening " + plotTitles[userPlotFunctionIndex] + " Plot");
      
      // Asks the MATLAB train tool function to run its "plot" action with the chosen plot name;
      // the result or error goes to openPlotAcceptor.
      NNMatlab.call(openPlotAcceptor, nnMFunction.TRAIN_TOOL, "plot", plotNames[userPlotFunctionIndex]);
    }
    else
    {
      // Picked up and cleared by the training side through getPlotFlag(index).
      plotFlags[userPlotFunctionIndex] = true;
    }
  }
  
  /**
   * Success and failure both restore the saved icon, clear the busy state and re-enable every plot
   * button; on failure the MATLAB error message is also shown in a dialog first.
   */
  private final nnAcceptor openPlotAcceptor = new nnAcceptor()
  {
    public void succeed(Object result)
    {
      statusIcon.set(saveIcon);
      busyStatus.set(false);
      
      for (int i = 0; i < plotNames.length; i++)
      {
        plotOpenButtons[i].setEnabled(true);
      }
    }
    
    public void fail(nnMatlabError e)
    {
      feedbackDialog.launch("Unable to Open Plot.", e.message, nnIcons.ERROR_48);
      
      statusIcon.set(saveIcon);
      busyStatus.set(false);
      
      for (int i = 0; i < plotNames.length; i++)
      {
        plotOpenButtons[i].setEnabled(true);
      }
    }
  };

  //------------------------------------------------------------------------------
  //  Utility methods
  //------------------------------------------------------------------------------
  
  /**
   * Formats a double as a string, depending on its form and units.  
   * @param d        The double.
   * @param type     double, discrete.
   * @param units    seconds, epochs, etc.
   * @return A string representation of the double.
   */
  private static final String formatDouble(double d,  String type, String units)
  {
    // Units
    if (units.equals("seconds"))
    {
      // Splits whole hours, then minutes, then seconds, and drops the fraction: 3725.4 gives h 1,
      // a remainder of 125.4, m 2, then s 5, formatted as "1:02:05". Hours are not padded, so
      // 36000 gives "10:00:00".
      int h = (int)(d / (60 * 60));
      d -= (h*60*60);
      int m = (int)(d / 60);
      d -= (m*60);
      int s = (int)(d);
      String hs = "" + h; 
      String ms = "" + (m < 10 ? "0" : "") + m; 
      String ss = "" + (s < 10 ? "0" : "") + s; 
      return hs + ":" + ms + ":" + ss;
    }

    // Discrete values are truncated to an int, so 12.7 gives "12". Others use three significant
    // digits with no locale, so the decimal separator is always "."; 0.0012345 gives "0.00123".
    return type.equals("discrete") ? (int) d + "" : String.format((Locale) null, "%1.3g", new Double(d));
  }
}
