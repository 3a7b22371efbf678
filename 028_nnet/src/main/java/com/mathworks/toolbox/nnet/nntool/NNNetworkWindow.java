/*
 * Builds and runs a window for one network, with tabs to view its diagram, train, simulate, adapt,
 * reinitialize weights and view or edit single weights. Every exchange with MATLAB goes through
 * NNMatlab.callNNTool, which is given a Vector to receive results and an NNCompletor whose
 * complete() carries on the work, so construction and each button action are chains of small inner
 * classes, each starting the next request. Six capability flags fetched first decide which widgets
 * are enabled for the rest of the window's life. Simulate, train and adapt record result names in
 * the shared NNManager lists, and the action buttons are disabled while such a chain runs and
 * re-enabled at its end or on any early error.
 */
package com.mathworks.toolbox.nnet.nntool;

import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.desk.DTWindowHandler;
import com.mathworks.toolbox.nnet.gui.NNFeedbackDialog;
import com.mathworks.toolbox.nnet.gui.NNIcons;
import com.mathworks.toolbox.nnet.gui.NNImages;
import com.mathworks.toolbox.nnet.gui.NNLayout;
import com.mathworks.toolbox.nnet.gui.NNWarningDialog;
import com.mathworks.toolbox.nnet.matlab.NNCompletor;
import com.mathworks.toolbox.nnet.matlab.NNMatlab;
import com.mathworks.toolbox.nnet.matlab.NNMatlabInfo;
import com.mathworks.toolbox.nnet.v6.diagram.nnNetwork;
import com.mathworks.toolbox.nnet.v6.gui.layout.nnPanels;
import com.mathworks.toolbox.nnet.v6.gui.nnImage2JComponent;
import com.mathworks.toolbox.nnet.v6.image.nnBorderImage;

import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * Acts as its own listener for window, item and action events; widgets are told apart by identity
 * in itemStateChanged and actionPerformed, so a new button or checkbox needs both an
 * addActionListener or addItemListener call and a matching branch in the dispatcher.
 */
class NNNetworkWindow extends JFrame implements WindowListener, ItemListener, ActionListener {

  /**
   * Initial bounds only: x centres the window, so a 1920-pixel-wide screen gives (1920 - 580) / 2
   * = 670, and y is fixed at 10; the pack() calls at the end of construction then resize the frame
   * to its preferred size.
   */
  static private int WINDOW_WIDTH = 580;
  static private int WINDOW_HEIGHT = 350;
  /**
   * Horizontal and vertical gap in pixels for every FlowLayout row of buttons and choices.
   */
  static private int SPACING = 6;
  /**
   * Column width of every result-name text field on the simulate, train and adapt tabs.
   */
  static private int TEXT_COLUMNS = 14;
  /**
   * Placeholder shown as the first entry of every data choice, and the value sent to MATLAB in
   * place of a data name whenever that choice is disabled, so a network without, for example,
   * input delays still receives a value for that argument.
   */
  static private String zeroString = "(zeros)";
  /**
   * The training parameter grid has 8 rows and 3 label/field pairs per row, so at most 8 × 3 = 24
   * parameters get a text field; Create4 fills it column by column.
   */
  static private int TRAIN_PARAM_COLS = 3;
  static private int TRAIN_PARAM_ROWS = 8;

  // INSTANCE VARIABLES
  protected NNManager manager;
  /**
   * Network name passed to every callNNTool request to pick the network, and the prefix of the
   * default result variable names set by updateResultNames.
   */
  protected String name;
  /**
   * Capability flags, each true only when the matching element of the getnetworkinfo reply is
   * exactly "true"; they stay false until Create2 runs and then decide which widgets are enabled
   * and which MATLAB requests the build makes.
   */
  boolean hasInputs;
  boolean hasOutputs;
  boolean hasInputDelays;
  boolean hasLayerDelays;
  boolean hasTrainFcn;
  boolean hasAdaptFcn;

  /**
   * Created only in Create8b near the end of construction; setPanel relies on it being non-null.
   */
  private JTabbedPane tabPanel;
  
  /**
   * The input range widgets exist only when hasInputs is true and are set to null otherwise, so
   * any code touching them must run under that flag, as updateInputRanges and
   * updateInputRangesChoice ensure.
   */
  private JTextArea rangesTextArea;
  private JComboBox rangesChoice;
  private JButton rangesRevertButton;
  private JButton rangesSetButton;
  
  private JButton revertButton;
  private JButton initButton;
  
  private JLabel simInputsLabel;
  private JLabel simInitInputStatesLabel;
  private JLabel simInitLayerStatesLabel;
  private JLabel simTargetsCheckboxLabel;
  private JLabel simTargetsLabel;

  /**
   * The simulation choices start with only zeroString and are filled from the manager lists by
   * updateChoices in the last build step, Create8c.
   */
  private JComboBox simInputsChoice = new JComboBox(new String[] {zeroString});
  private JComboBox simInitInputStatesChoice = new JComboBox(new String[] {zeroString});
  private JComboBox simInitLayerStatesChoice = new JComboBox(new String[] {zeroString});
  /**
   * Unchecked at start; ticking it runs updateSimTargets, which enables the targets choice and the
   * errors field together, so simulation errors are produced only when targets are supplied.
   */
  private JCheckBox simTargetsCheckbox = new JCheckBox("", false);
  private JComboBox simTargetsChoice = new JComboBox(new String[] {zeroString});

  private JLabel simOutputsLabel;
  private JLabel simFinalInputsLabel;
  private JLabel simFinalLayersLabel;
  private JLabel simErrorsLabel;

  private JTextField simOutputsField;
  private JTextField simFinalInputsField;
  private JTextField simFinalLayersField;
  private JTextField simErrorsField;

  private JButton simButton;

  private JLabel trainInputsLabel;
  private JLabel trainInitInputStatesLabel;
  private JLabel trainInitLayerStatesLabel;
  private JLabel trainTargetsLabel;

  private JComboBox trainInputsChoice = new JComboBox(new String[] {zeroString});
  private JComboBox trainInitInputStatesChoice = new JComboBox(new String[] {zeroString});
  private JComboBox trainInitLayerStatesChoice = new JComboBox(new String[] {zeroString});
  private JComboBox trainTargetsChoice = new JComboBox(new String[] {zeroString});

  private JLabel trainOutputsLabel;
  private JLabel trainFinalInputsLabel;
  private JLabel trainFinalLayersLabel;
  private JLabel trainErrorsLabel;

  private JTextField trainOutputsField;
  private JTextField trainFinalInputsField;
  private JTextField trainFinalLayersField;
  private JTextField trainErrorsField;

  /**
   * Parallel vectors: index i of the names matches index i of the fields. The names come from the
   * gettrainparams reply and the fields from Create4, which leaves null for any parameter beyond
   * the 24 grid cells.
   */
  private Vector<String> trainingParameterNames;
  private Vector<JTextField> trainingParameterFields;

  /**
   * Ticking this runs updateValidation, which enables the four validation choices, each still
   * limited by its own capability flag.
   */
  private JCheckBox validationCheckbox = new JCheckBox(
    "Supply optional validation data? " +
    "(Used for early stopping for many networks.)");
  
  private JLabel validationInputsLabel;
  private JLabel validationInitInputStatesLabel;
  private JLabel validationInitLayerStatesLabel;
  private JLabel validationTargetsLabel;

  private JComboBox validationInputsChoice = new JComboBox(new String[] {zeroString});
  private JComboBox validationInitInputStatesChoice = new JComboBox(new String[] {zeroString});
  private JComboBox validationInitLayerStatesChoice = new JComboBox(new String[] {zeroString});
  private JComboBox validationTargetsChoice = new JComboBox(new String[] {zeroString});

  /**
   * Ticking this runs updateTesting, enabling the four test choices under the same rules as the
   * validation ones.
   */
  private JCheckBox testCheckbox = new JCheckBox(
    "Supply optional testing data? " +
    "(Useful for estimating a network's ability to generalize.)");
  
  private JLabel testInputsLabel;
  private JLabel testInitInputStatesLabel;
  private JLabel testInitLayerStatesLabel;
  private JLabel testTargetsLabel;

  private JComboBox testInputsChoice = new JComboBox(new String[] {zeroString});
  private JComboBox testInitInputStatesChoice = new JComboBox(new String[] {zeroString});
  private JComboBox testInitLayerStatesChoice = new JComboBox(new String[] {zeroString});
  private JComboBox testTargetsChoice = new JComboBox(new String[] {zeroString});

  private JButton trainButton;
  
  private JLabel adaptInputsLabel;
  private JLabel adaptInitInputStatesLabel;
  private JLabel adaptInitLayerStatesLabel;
  private JLabel adaptTargetsLabel;

  private JComboBox adaptInputsChoice = new JComboBox(new String[] {zeroString});
  private JComboBox adaptInitInputStatesChoice = new JComboBox(new String[] {zeroString});
  private JComboBox adaptInitLayerStatesChoice = new JComboBox(new String[] {zeroString});
  private JComboBox adaptTargetsChoice = new JComboBox(new String[] {zeroString});

  private JLabel adaptOutputsLabel;
  private JLabel adaptFinalInputsLabel;
  private JLabel adaptFinalLayersLabel;
  private JLabel adaptErrorsLabel;
    
  private JTextField adaptOutputsField;
  private JTextField adaptFinalInputsField;
  private JTextField adaptFinalLayersField;
  private JTextField adaptErrorsField;

  /**
   * Parallel vectors for adaption parameters, filled like the training pair but through
   * getadaptparams and Create6, whose grid holds at most 6 × 3 = 18 fields.
   */
  private Vector<String> adaptionParameterNames;
  private Vector<JTextField> adaptParameterFields;

  private JButton adaptButton;

  /**
   * Filled with the names from getweightnames; an empty choice means the network has no weights or
   * biases, which disables the weight editor as well as the revert and initialize buttons.
   */
  private JComboBox weightsChoice = new JComboBox();
  private JTextArea weightsTextArea;
  private JButton weightsRevertButton;
  private JButton weightsSetButton;
    
  private JPanel viewPanel;
  private JPanel optionalPanel;
  private JTabbedPane trainTabPanel;
  private JPanel initPanel;
  private JPanel simulatePanel;
  private JPanel trainPanel;
  private JPanel westPanel;
  private JPanel adaptPanel;
  private JTabbedPane adaptTabPanel;
  private JPanel weightsPanel;

  // CONSTRUCTOR
  public NNNetworkWindow(NNManager m, String n) {
    // Registers the window with the manager before any MATLAB reply, then sets only title, bounds
    // and layout; the tabs are built later by the Create2 to Create8c chain started by the
    // getnetworkinfo request below.
    name = n;
    manager = m;
    manager.addNetworkWindow(this);
    setTitle("Network: " + n);
    setBounds((Toolkit.getDefaultToolkit().getScreenSize().width - WINDOW_WIDTH) / 2, 10, WINDOW_WIDTH, WINDOW_HEIGHT);
    getContentPane().setLayout(new BorderLayout());
    Vector returnVector;
    
    returnVector = new Vector();
    // getnetworkinfo fills returnVector with six strings that Create2 reads in a fixed order:
    // inputs, outputs, input delays, layer delays, train function, adapt function.
    NNMatlab.callNNTool(new Create2(returnVector),
      "getnetworkinfo",n,returnVector);
	}
  /**
   * First build step: stores the six capability flags and asks for the network diagram, since
   * every later step reads these flags to enable or disable its widgets.
   */
  private class Create2 implements NNCompletor {
    final Vector returnVector;
    Create2(Vector returnVector) {this.returnVector = returnVector;}
    public void complete() {
      // Each flag is true only for the exact string "true"; any other value, such as "false" or
      // "True", gives false.
      hasInputs = ((String) returnVector.elementAt(0)).equals("true");
      hasOutputs = ((String) returnVector.elementAt(1)).equals("true");
      hasInputDelays = ((String) returnVector.elementAt(2)).equals("true");
      hasLayerDelays = ((String) returnVector.elementAt(3)).equals("true");
      hasTrainFcn = ((String) returnVector.elementAt(4)).equals("true");
      hasAdaptFcn = ((String) returnVector.elementAt(5)).equals("true");
  
      // NETWORK DIAGRAM (view tab)
      viewPanel = new JPanel(new BorderLayout());
      Vector vector = new Vector();
      // getdiagram is expected to put an nnNetwork object at index 0, which Create3 casts and
      // renders.
      NNMatlab.callNNTool(new Create3(vector),
        "getdiagram",name,vector);
    }
  }
  /**
   * Builds the view tab from the diagram and the reinitialize-weights tab, then continues through
   * Create3a when the network has inputs, so the ranges can be fetched first, or straight to
   * Create3c otherwise.
   */
  private class Create3 implements NNCompletor {
    final Vector diagramResults;
    Create3(Vector diagramResults) {this.diagramResults = diagramResults;}
    public void complete() {
      nnNetwork diagram = (nnNetwork) diagramResults.get(0);
      // The diagram is wrapped in a border image with a 10.0 margin, turned into a Swing component
      // and placed in a scroll panel with both scroll bars always shown.
      MJScrollPane diagramScrollPanel =nnPanels.newScrollPanel(new nnImage2JComponent(new nnBorderImage(diagram, 10.0)));
      getContentPane().add(diagramScrollPanel);
      diagramScrollPanel.setHorizontalScrollBarPolicy(
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
      diagramScrollPanel.setVerticalScrollBarPolicy(
                      ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
    
      viewPanel.add(diagramScrollPanel, BorderLayout.CENTER);
    
      // INITIALIZE WEIGHTS (init tab)
      initPanel = new JPanel(new BorderLayout());

      // DIRECTIONS
      NNTitledPanel directionsPanel = new NNTitledPanel("Directions");
      directionsPanel.setLayout(new GridLayout(0,1));
      initPanel.add(directionsPanel, BorderLayout.NORTH);
      directionsPanel.add(new JLabel("Click [REVERT WEIGHTS] to set weights and biases to their last initial values."));
      directionsPanel.add(new JLabel("Click [INITIALIZE WEIGHTS] to set weights and biases to new initial values."));
      // The third direction line and the ranges panel below appear only for networks with inputs.
      if (hasInputs)
        directionsPanel.add(new JLabel("Use the \"Input Ranges\" area below to view and edit input ranges."));

      // INPUT RANGES
      if (hasInputs) {

        NNTitledPanel rangesPanel = new NNTitledPanel("Input Ranges");
        rangesPanel.setLayout(new BorderLayout());
        initPanel.add(rangesPanel, BorderLayout.CENTER);

        JPanel rangesBottomPanel = new JPanel(new BorderLayout());
        rangesPanel.add(rangesBottomPanel, BorderLayout.SOUTH);

        JPanel rangesWestPanel = new JPanel(new FlowLayout(FlowLayout.LEFT,SPACING,SPACING));
        rangesBottomPanel.add(rangesWestPanel, BorderLayout.WEST);

        JPanel rangesEastPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT,SPACING,SPACING));
        rangesBottomPanel.add(rangesEastPanel, BorderLayout.EAST);

        rangesTextArea = new JTextArea();
        rangesPanel.add(rangesTextArea,BorderLayout.CENTER);

        // Item events from this choice run setRangesWithChoice, but only for an index above 0,
        // since index 0 is the "Get from input:" header added by updateInputRangesChoice.
        rangesChoice = new JComboBox();
        rangesWestPanel.add(rangesChoice, BorderLayout.WEST);
        rangesChoice.addItemListener(NNNetworkWindow.this);

        rangesRevertButton = new JButton("Revert Input Ranges");
        rangesEastPanel.add(rangesRevertButton);
        rangesRevertButton.addActionListener(NNNetworkWindow.this);

        rangesSetButton = new JButton("Set Input Ranges");
        rangesEastPanel.add(rangesSetButton);
        rangesSetButton.addActionListener(NNNetworkWindow.this);

      } else {
        // Nulls mark the absent ranges editor; the methods that use these fields test hasInputs or
        // null first.
        rangesTextArea = null;
        rangesChoice = null;
        rangesRevertButton = null;
        rangesSetButton = null;
      }

      JPanel initBottomPanel = new JPanel(new BorderLayout());
      initPanel.add(initBottomPanel, BorderLayout.SOUTH);

      initBottomPanel.add(new JPanel(
        new FlowLayout(FlowLayout.LEFT,SPACING,SPACING)),
        BorderLayout.WEST);

      JPanel initEastPanel = new JPanel(
        new FlowLayout(FlowLayout.RIGHT,SPACING,SPACING));
      initBottomPanel.add(initEastPanel, BorderLayout.EAST);

      revertButton = new JButton("Revert Weights");
      initEastPanel.add(revertButton);
      revertButton.addActionListener(NNNetworkWindow.this);

      initButton = new JButton("Initialize Weights");
      initEastPanel.add(initButton);
      initButton.addActionListener(NNNetworkWindow.this);

      // TRAINING/SIMULATION PANELS
      if (hasInputs) {
        // The current ranges text is fetched before the next tabs are built so the editor shows
        // the network's ranges from the start; Create3a then fills the choice of input data.
        updateInputRanges(new Create3a());
      } else {
        new Create3c().complete();
      }
    }
  }
  /**
   * Bridge step run once the input ranges arrive: fills the ranges choice from the manager's input
   * list, then continues the build in Create3c.
   */
  private class Create3a implements NNCompletor {
    public void complete() {
      updateInputRangesChoice();
      new Create3c().complete();
    }
  }
  /**
   * Builds the simulate tab and the training info tab, then requests the training parameters when
   * there is a train function; without one the parameter grid stays empty and the build goes
   * straight on to Create5.
   */
  private class Create3c implements NNCompletor {
    public void complete() {
      simulatePanel = new JPanel(new BorderLayout());
      JPanel simPanel = new JPanel(new GridLayout(0,2));
      simulatePanel.add(simPanel, BorderLayout.NORTH);

      NNTitledPanel simRightPanel = new NNTitledPanel("Simulation Data");
      simRightPanel.setLayout(new GridLayout(0,2));
      simPanel.add(simRightPanel);

      simInputsLabel = new JLabel("Inputs",JLabel.CENTER);
      simRightPanel.add(NNLayout.newStretchyLeftPanel(simInputsLabel));
      simRightPanel.add(simInputsChoice);
      // Each label and its widget share one capability flag, so simulate() can use isEnabled() to
      // choose between the selected name and zeroString, or between a typed result name and an
      // empty one.
      simInputsLabel.setEnabled(hasInputs);
      simInputsChoice.setEnabled(hasInputs);

      simInitInputStatesLabel = new JLabel("Init Input Delay States",JLabel.CENTER);
      simRightPanel.add(NNLayout.newStretchyLeftPanel(simInitInputStatesLabel));
      simRightPanel.add(simInitInputStatesChoice);
      simInitInputStatesLabel.setEnabled(hasInputDelays);
      simInitInputStatesChoice.setEnabled(hasInputDelays);

      simInitLayerStatesLabel = new JLabel("Init Layer Delay States",JLabel.CENTER);
      simRightPanel.add(NNLayout.newStretchyLeftPanel(simInitLayerStatesLabel));
      simRightPanel.add(simInitLayerStatesChoice);
      simInitLayerStatesLabel.setEnabled(hasLayerDelays);
      simInitLayerStatesChoice.setEnabled(hasLayerDelays);

      simTargetsCheckboxLabel = new JLabel("Supply Targets",JLabel.CENTER);
      simRightPanel.add(NNLayout.newStretchyLeftPanel(simTargetsCheckboxLabel));
      simRightPanel.add(simTargetsCheckbox);
      simTargetsCheckbox.addItemListener(NNNetworkWindow.this);
      simTargetsCheckboxLabel.setEnabled(hasOutputs);
      simTargetsCheckbox.setEnabled(hasOutputs);

      simTargetsLabel = new JLabel("Targets",JLabel.CENTER);
      simRightPanel.add(NNLayout.newStretchyLeftPanel(simTargetsLabel));
      simRightPanel.add(simTargetsChoice);
      simTargetsLabel.setEnabled(hasOutputs);
      // Disabled until the Supply Targets checkbox is ticked, so simulate() sends zeroString for
      // targets unless the user opts in.
      simTargetsChoice.setEnabled(false);

      NNTitledPanel simLeftPanel = new NNTitledPanel("Simulation Results");
      simLeftPanel.setLayout(new GridLayout(0,2));
      simPanel.add(simLeftPanel);

      simOutputsLabel = new JLabel("Outputs",JLabel.CENTER);
      simLeftPanel.add(NNLayout.newStretchyLeftPanel(simOutputsLabel));
      simOutputsField = new JTextField("outputs",TEXT_COLUMNS);
      simLeftPanel.add(simOutputsField);
      simOutputsLabel.setEnabled(hasOutputs);
      simOutputsField.setEnabled(hasOutputs);

      simFinalInputsLabel = new JLabel("Final Input Delay States",JLabel.CENTER);
      simLeftPanel.add(NNLayout.newStretchyLeftPanel(simFinalInputsLabel));
      simFinalInputsField = new JTextField("inputStates",TEXT_COLUMNS);
      simLeftPanel.add(simFinalInputsField);
      simFinalInputsLabel.setEnabled(hasInputDelays);
      simFinalInputsField.setEnabled(hasInputDelays);

      simFinalLayersLabel = new JLabel("Final Layer Delay States",JLabel.CENTER);
      simLeftPanel.add(NNLayout.newStretchyLeftPanel(simFinalLayersLabel));
      simFinalLayersField = new JTextField("layerStates",TEXT_COLUMNS);
      simLeftPanel.add(simFinalLayersField);
      simFinalLayersLabel.setEnabled(hasLayerDelays);
      simFinalLayersField.setEnabled(hasLayerDelays);

      // Two empty canvases fill one label cell and one field cell, leaving a blank row before
      // Errors in the two-column grid.
      simLeftPanel.add(new Canvas());
      simLeftPanel.add(new Canvas());

      simErrorsLabel = new JLabel("Errors",JLabel.CENTER);
      simLeftPanel.add(NNLayout.newStretchyLeftPanel(simErrorsLabel));
      simErrorsField = new JTextField("errors",TEXT_COLUMNS);
      simLeftPanel.add(simErrorsField);
      simErrorsLabel.setEnabled(hasOutputs);
      // Like the targets choice, the errors field is enabled only through the Supply Targets
      // checkbox, never directly by the flags.
      simErrorsField.setEnabled(false);

      JPanel simBottomPanel = new JPanel(new BorderLayout());
      simulatePanel.add(simBottomPanel, BorderLayout.SOUTH);

      simBottomPanel.add(new JPanel(
        new FlowLayout(FlowLayout.LEFT,SPACING,SPACING)),
        BorderLayout.WEST);

      JPanel simEastPanel = new JPanel(
        new FlowLayout(FlowLayout.RIGHT,SPACING,SPACING));
      simBottomPanel.add(simEastPanel, BorderLayout.EAST);

      simButton = new JButton("Simulate Network");
      simEastPanel.add(simButton);
      simButton.addActionListener(NNNetworkWindow.this);

      // TRAIN (train tab)
      trainPanel = new JPanel(new BorderLayout());

      trainTabPanel = new JTabbedPane();
      trainPanel.add(trainTabPanel, BorderLayout.CENTER);
      // Each widget on the training tabs is enabled only if its own flag and hasTrainFcn are both
      // true.
      trainTabPanel.setEnabled(hasTrainFcn);

      // -- INFORMATION --
      JPanel trainInfoPanel = new JPanel(new BorderLayout());
      trainTabPanel.addTab("Training Info", trainInfoPanel);

      JPanel trainNorthPanel = new JPanel(new GridLayout(0,2));
      trainInfoPanel.add(trainNorthPanel,BorderLayout.NORTH);

      NNTitledPanel trainInfoTopPanel = new NNTitledPanel("Training Data");
      trainInfoTopPanel.setLayout(new GridLayout(0,2));
      trainNorthPanel.add(trainInfoTopPanel);
      trainInfoTopPanel.setEnabled(hasTrainFcn);

      trainInputsLabel = new JLabel("Inputs",JLabel.CENTER);
      trainInfoTopPanel.add(NNLayout.newStretchyLeftPanel(trainInputsLabel));
      trainInfoTopPanel.add(trainInputsChoice);
      trainInputsLabel.setEnabled(hasInputs && hasTrainFcn);
      trainInputsChoice.setEnabled(hasInputs && hasTrainFcn);

      trainTargetsLabel = new JLabel("Targets",JLabel.CENTER);
      trainInfoTopPanel.add(NNLayout.newStretchyLeftPanel(trainTargetsLabel));
      trainInfoTopPanel.add(trainTargetsChoice);
      trainTargetsLabel.setEnabled(hasOutputs && hasTrainFcn);
      trainTargetsChoice.setEnabled(hasOutputs && hasTrainFcn);

      trainInitInputStatesLabel = new JLabel("Init Input Delay States",JLabel.CENTER);
      trainInfoTopPanel.add(NNLayout.newStretchyLeftPanel(trainInitInputStatesLabel));
      trainInfoTopPanel.add(trainInitInputStatesChoice);
      trainInitInputStatesLabel.setEnabled(hasInputDelays && hasTrainFcn);
      trainInitInputStatesChoice.setEnabled(hasInputDelays && hasTrainFcn);

      trainInitLayerStatesLabel = new JLabel("Init Layer Delay States",JLabel.CENTER);
      trainInfoTopPanel.add(NNLayout.newStretchyLeftPanel(trainInitLayerStatesLabel));
      trainInfoTopPanel.add(trainInitLayerStatesChoice);
      trainInitLayerStatesLabel.setEnabled(hasLayerDelays && hasTrainFcn);
      trainInitLayerStatesChoice.setEnabled(hasLayerDelays && hasTrainFcn);

      NNTitledPanel trainInfoBottomPanel = new NNTitledPanel("Training Results");
      trainInfoBottomPanel.setLayout(new GridLayout(0,2,0,1));
      trainNorthPanel.add(trainInfoBottomPanel);
      trainInfoBottomPanel.setEnabled(hasTrainFcn);

      trainOutputsLabel = new JLabel("Outputs",JLabel.CENTER);
      trainInfoBottomPanel.add(NNLayout.newStretchyLeftPanel(trainOutputsLabel));
      trainOutputsField = new JTextField("outputs",TEXT_COLUMNS);
      trainInfoBottomPanel.add(trainOutputsField);
      trainOutputsLabel.setEnabled(hasOutputs && hasTrainFcn);
      trainOutputsField.setEnabled(hasOutputs && hasTrainFcn);

      trainErrorsLabel = new JLabel("Errors",JLabel.CENTER);
      trainInfoBottomPanel.add(NNLayout.newStretchyLeftPanel(trainErrorsLabel));
      trainErrorsField = new JTextField("errors",TEXT_COLUMNS);
      trainInfoBottomPanel.add(trainErrorsField);
      trainErrorsLabel.setEnabled(hasOutputs && hasTrainFcn);
      trainErrorsField.setEnabled(hasOutputs && hasTrainFcn);

      trainFinalInputsLabel = new JLabel("Final Input Delay States",JLabel.CENTER);
      trainInfoBottomPanel.add(NNLayout.newStretchyLeftPanel(trainFinalInputsLabel));
      trainFinalInputsField = new JTextField("inputStates",TEXT_COLUMNS);
      trainInfoBottomPanel.add(trainFinalInputsField);
      trainFinalInputsLabel.setEnabled(hasInputDelays && hasTrainFcn);
      trainFinalInputsField.setEnabled(hasInputDelays && hasTrainFcn);

      trainFinalLayersLabel = new JLabel("Final Layer Delay States",JLabel.CENTER);
      trainInfoBottomPanel.add(NNLayout.newStretchyLeftPanel(trainFinalLayersLabel));
      trainFinalLayersField = new JTextField("layerStates",TEXT_COLUMNS);
      trainInfoBottomPanel.add(trainFinalLayersField);
      trainFinalLayersLabel.setEnabled(hasLayerDelays && hasTrainFcn);
      trainFinalLayersField.setEnabled(hasLayerDelays && hasTrainFcn);

      // -- OPTIONAL DATA --

      optionalPanel = new JPanel(new BorderLayout());

      // Two rows, one per optional-data checkbox, 6 pixels apart, with a 10-pixel empty border
      // below.
      JPanel optionalTopPanel = new JPanel(new GridLayout(2,0,0,6));
      optionalTopPanel.setBorder(new EmptyBorder(new Insets(0,0,10,0)));
      optionalPanel.add(optionalTopPanel, BorderLayout.NORTH);

      optionalTopPanel.add(validationCheckbox);
      validationCheckbox.addItemListener(NNNetworkWindow.this);
      validationCheckbox.setEnabled(hasTrainFcn);

      optionalTopPanel.add(testCheckbox);
      testCheckbox.addItemListener(NNNetworkWindow.this);
      testCheckbox.setEnabled(hasTrainFcn);

      // -- TRAINING PARAMETERS --

      JPanel trainParamPanel = new JPanel(new BorderLayout());

      westPanel = new JPanel(new BorderLayout());
      // The parameter grid sits at the west of westPanel so it keeps its preferred width rather
      // than stretching; westPanel is reassigned in Create5 for the adaption parameters.
      trainTabPanel.addTab("Training Parameters", NNLayout.newStretchyEmptyBorderPanel(westPanel,6));
      westPanel.add(trainParamPanel, BorderLayout.WEST);

      // Rows are fixed at 8 and columns given as 0, so GridLayout derives the column count from
      // the components added: Create4 always adds 8 × 3 × 2 = 48 cells, giving 6 columns of
      // alternating labels and fields.
      JPanel trainingParameterPanel = new JPanel(new GridLayout(TRAIN_PARAM_ROWS,0,6,1));
      trainParamPanel.add(trainingParameterPanel, BorderLayout.NORTH);

      trainingParameterNames = new Vector();
      Vector values = new Vector();
      trainingParameterFields = new Vector();

      if (hasTrainFcn) {
        // gettrainparams fills trainingParameterNames with the parameter names and values with
        // their current values as strings, at matching indices.
        NNMatlab.callNNTool(new Create4(values,trainingParameterPanel),
          "gettrainparams",name,trainingParameterNames,values);
      } else {
        new Create5().complete();
      }
    }
  }
  /**
   * Lays out one text field per training parameter in the grid built by Create3c, then continues
   * with Create5.
   */
  private class Create4 implements NNCompletor {
    final Vector values;
    final JPanel trainingParameterPanel;
    Create4(Vector values, JPanel trainingParameterPanel) {
      this.values = values;
      this.trainingParameterPanel = trainingParameterPanel;
    }
    public void complete() {
      // Pre-filling the fields vector with n nulls lets the column-wise loop below store each
      // field at its parameter index with setElementAt.
      int n = trainingParameterNames.size();
      for (int i=0; i < n; ++i) {
        trainingParameterFields.addElement(null);
      }

      for (int r=0; r < TRAIN_PARAM_ROWS; ++r) {
        for (int c=0; c < TRAIN_PARAM_COLS; ++c) {
          // Cells are added row by row but indexed column-wise: row r holds parameters r, r + 8
          // and r + 16. For r = 2, c = 1 this gives i = 2 + 1 × 8 = 10. With n = 5 only the first
          // column gets fields (i = 0 to 4) and every other cell pair becomes two canvases;
          // parameters at index 24 or above get no field and keep null.
          int i = (r+c*TRAIN_PARAM_ROWS);
          if (i < n) {
            JTextField field = new JTextField((String) values.elementAt(i),8);
            trainingParameterFields.setElementAt(field,i);
            trainingParameterPanel.add(NNLayout.newStretchyLeftPanel(
              new JLabel(trainingParameterNames.elementAt(i))));
            trainingParameterPanel.add(field);
          } else {
            trainingParameterPanel.add(new Canvas());
            trainingParameterPanel.add(new Canvas());
          }
        }
      }
      new Create5().complete();
    }
  }
  /**
   * Builds the validation and test data panels, the train button and the adaption info tab, then
   * requests the adaption parameters when there is an adapt function, else goes straight on to
   * Create7.
   */
  private class Create5 implements NNCompletor {
    public void complete() {
      JPanel data = new JPanel(new BorderLayout());
      optionalPanel.add(data, BorderLayout.CENTER);

      JPanel dataPanel = new JPanel(new GridLayout(0,2));
      data.add(dataPanel, BorderLayout.NORTH);

      // VALIDATION DATA
      NNTitledPanel validationPanel = new NNTitledPanel("Validation Data");
      validationPanel.setLayout(new GridLayout(0,2));
      dataPanel.add(validationPanel);
      validationPanel.setEnabled(hasTrainFcn);

      validationInputsLabel = new JLabel("Inputs",JLabel.CENTER);
      validationPanel.add(NNLayout.newStretchyLeftPanel(validationInputsLabel));
      validationPanel.add(validationInputsChoice);
      validationInputsLabel.setEnabled(hasInputs && hasTrainFcn);
      // The validation and test choices start disabled whatever the flags; updateValidation and
      // updateTesting enable them when their checkbox is ticked.
      validationInputsChoice.setEnabled(false);

      validationTargetsLabel = new JLabel("Targets",JLabel.CENTER);
      validationPanel.add(NNLayout.newStretchyLeftPanel(validationTargetsLabel));
      validationPanel.add(validationTargetsChoice);
      validationTargetsLabel.setEnabled(hasOutputs && hasTrainFcn);
      validationTargetsChoice.setEnabled(false);

      validationInitInputStatesLabel = new JLabel("Init Input Delay States",JLabel.CENTER);
      validationPanel.add(NNLayout.newStretchyLeftPanel(validationInitInputStatesLabel));
      validationPanel.add(validationInitInputStatesChoice);
      validationInitInputStatesLabel.setEnabled(hasInputDelays && hasTrainFcn);
      validationInitInputStatesChoice.setEnabled(false);

      validationInitLayerStatesLabel = new JLabel("Init Layer Delay States",JLabel.CENTER);
      validationPanel.add(NNLayout.newStretchyLeftPanel(validationInitLayerStatesLabel));
      validationPanel.add(validationInitLayerStatesChoice);
      validationInitLayerStatesLabel.setEnabled(hasLayerDelays && hasTrainFcn);
      validationInitLayerStatesChoice.setEnabled(false);

      // TEST DATA
      NNTitledPanel testPanel = new NNTitledPanel("Test Data");
      testPanel.setLayout(new GridLayout(0,2));
      dataPanel.add(testPanel);
      testPanel.setEnabled(hasTrainFcn);

      testInputsLabel = new JLabel("Inputs",JLabel.CENTER);
      testPanel.add(NNLayout.newStretchyLeftPanel(testInputsLabel));
      testPanel.add(testInputsChoice);
      testInputsLabel.setEnabled(hasInputs && hasTrainFcn);
      testInputsChoice.setEnabled(false);

      testTargetsLabel = new JLabel("Targets",JLabel.CENTER);
      testPanel.add(NNLayout.newStretchyLeftPanel(testTargetsLabel));
      testPanel.add(testTargetsChoice);
      testTargetsLabel.setEnabled(hasOutputs && hasTrainFcn);
      testTargetsChoice.setEnabled(false);

      testInitInputStatesLabel = new JLabel("Init Input Delay States",JLabel.CENTER);
      testPanel.add(NNLayout.newStretchyLeftPanel(testInitInputStatesLabel));
      testPanel.add(testInitInputStatesChoice);
      testInitInputStatesLabel.setEnabled(hasInputDelays && hasTrainFcn);
      testInitInputStatesChoice.setEnabled(false);

      testInitLayerStatesLabel = new JLabel("Init Layer Delay States",JLabel.CENTER);
      testPanel.add(NNLayout.newStretchyLeftPanel(testInitLayerStatesLabel));
      testPanel.add(testInitLayerStatesChoice);
      testInitLayerStatesLabel.setEnabled(hasLayerDelays && hasTrainFcn);
      testInitLayerStatesChoice.setEnabled(false);

      JPanel trainBottomPanel = new JPanel(new BorderLayout());
      trainPanel.add(trainBottomPanel, BorderLayout.SOUTH);

      trainBottomPanel.add(new JPanel(
        new FlowLayout(FlowLayout.LEFT,SPACING,SPACING)),
        BorderLayout.WEST);

      JPanel trainEastPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT,SPACING,SPACING));
      trainBottomPanel.add(trainEastPanel, BorderLayout.EAST);

      trainButton = new JButton("Train Network",NNIcons.TRAIN_LABEL_ICON.get());
      trainEastPanel.add(trainButton);
      trainButton.addActionListener(NNNetworkWindow.this);
      // Enabled only with a train function; SetButtonEnablesThread later changes it only under the
      // same flag, so without one it stays disabled.
      trainButton.setEnabled(hasTrainFcn);

      // ADAPTION (adapt tab)
      adaptPanel = new JPanel(new BorderLayout());

      adaptTabPanel =  new JTabbedPane();
      adaptPanel.add(adaptTabPanel, BorderLayout.CENTER);
      // As on the training tabs, each adaption widget needs both its own flag and hasAdaptFcn.
      adaptTabPanel.setEnabled(hasAdaptFcn);

      // -- ADAPTION INFO --

      JPanel adaptInfoPanel = new JPanel(new BorderLayout());
      adaptTabPanel.addTab("Adaption Info", adaptInfoPanel);

      JPanel adaptNorthPanel = new JPanel(new GridLayout(0,2));
      adaptInfoPanel.add(adaptNorthPanel,BorderLayout.NORTH);

      NNTitledPanel adaptInfoTopPanel = new NNTitledPanel("Adaption Data");
      adaptInfoTopPanel.setLayout(new GridLayout(0,2));
      adaptNorthPanel.add(adaptInfoTopPanel);
      adaptInfoTopPanel.setEnabled(hasAdaptFcn);

      adaptInputsLabel = new JLabel("Inputs",JLabel.CENTER);
      adaptInfoTopPanel.add(NNLayout.newStretchyLeftPanel(adaptInputsLabel));
      adaptInfoTopPanel.add(adaptInputsChoice);
      adaptInputsLabel.setEnabled(hasInputs && hasAdaptFcn);
      adaptInputsChoice.setEnabled(hasInputs && hasAdaptFcn);

      adaptTargetsLabel = new JLabel("Targets",JLabel.CENTER);
      adaptInfoTopPanel.add(NNLayout.newStretchyLeftPanel(adaptTargetsLabel));
      adaptInfoTopPanel.add(adaptTargetsChoice);
      adaptTargetsLabel.setEnabled(hasOutputs && hasAdaptFcn);
      adaptTargetsChoice.setEnabled(hasOutputs && hasAdaptFcn);

      adaptInitInputStatesLabel = new JLabel("Init Input Delay States",JLabel.CENTER);
      adaptInfoTopPanel.add(NNLayout.newStretchyLeftPanel(adaptInitInputStatesLabel));
      adaptInfoTopPanel.add(adaptInitInputStatesChoice);
      adaptInitInputStatesLabel.setEnabled(hasInputDelays && hasAdaptFcn);
      adaptInitInputStatesChoice.setEnabled(hasInputDelays && hasAdaptFcn);

      adaptInitLayerStatesLabel = new JLabel("Init Layer Delay States",JLabel.CENTER);
      adaptInfoTopPanel.add(NNLayout.newStretchyLeftPanel(adaptInitLayerStatesLabel));
      adaptInfoTopPanel.add(adaptInitLayerStatesChoice);
      adaptInitLayerStatesLabel.setEnabled(hasLayerDelays && hasAdaptFcn);
      adaptInitLayerStatesChoice.setEnabled(hasLayerDelays && hasAdaptFcn);

      NNTitledPanel adaptInfoBottomPanel = new NNTitledPanel("Adaption Results");
      adaptInfoBottomPanel.setLayout(new GridLayout(0,2,0,1));
      adaptNorthPanel.add(adaptInfoBottomPanel);
      adaptInfoBottomPanel.setEnabled(hasAdaptFcn);

      adaptOutputsLabel = new JLabel("Outputs",JLabel.CENTER);
      adaptInfoBottomPanel.add(NNLayout.newStretchyLeftPanel(adaptOutputsLabel));
      adaptOutputsField = new JTextField("outputs",TEXT_COLUMNS);
      adaptInfoBottomPanel.add(adaptOutputsField);
      adaptOutputsLabel.setEnabled(hasOutputs && hasAdaptFcn);
      adaptOutputsField.setEnabled(hasOutputs && hasAdaptFcn);

      adaptErrorsLabel = new JLabel("Errors",JLabel.CENTER);
      adaptInfoBottomPanel.add(NNLayout.newStretchyLeftPanel(adaptErrorsLabel));
      adaptErrorsField = new JTextField("errors",TEXT_COLUMNS);
      adaptInfoBottomPanel.add(adaptErrorsField);
      adaptErrorsLabel.setEnabled(hasOutputs && hasAdaptFcn);
      adaptErrorsField.setEnabled(hasOutputs && hasAdaptFcn);

      adaptFinalInputsLabel = new JLabel("Final Input Delay States",JLabel.CENTER);
      adaptInfoBottomPanel.add(NNLayout.newStretchyLeftPanel(adaptFinalInputsLabel));
      adaptFinalInputsField = new JTextField("inputStates",TEXT_COLUMNS);
      adaptInfoBottomPanel.add(adaptFinalInputsField);
      adaptFinalInputsLabel.setEnabled(hasInputDelays && hasAdaptFcn);
      adaptFinalInputsField.setEnabled(hasInputDelays && hasAdaptFcn);

      adaptFinalLayersLabel = new JLabel("Final Layer Delay States",JLabel.CENTER);
      adaptInfoBottomPanel.add(NNLayout.newStretchyLeftPanel(adaptFinalLayersLabel));
      adaptFinalLayersField = new JTextField("layerStates",TEXT_COLUMNS);
      adaptInfoBottomPanel.add(adaptFinalLayersField);
      adaptFinalLayersLabel.setEnabled(hasLayerDelays && hasAdaptFcn);
      adaptFinalLayersField.setEnabled(hasLayerDelays && hasAdaptFcn);

      // -- ADAPTION PARAMETERS --

      JPanel adaptParamPanel = new JPanel(new BorderLayout());

      westPanel = new JPanel(new BorderLayout());
      adaptTabPanel.addTab("Adaption Parameters", westPanel);
      westPanel.add(adaptParamPanel, BorderLayout.WEST);

      // This local grid shadows the adaptPanel field inside this method; rows are fixed at 6 and
      // Create6 adds 6 × 3 × 2 = 36 cells, giving 6 columns.
      JPanel adaptPanel = new JPanel(new GridLayout(6,0,6,1));
      adaptParamPanel.add(adaptPanel, BorderLayout.NORTH);

      adaptionParameterNames = new Vector();
      Vector adaptParams = new Vector();
      adaptParameterFields = new Vector();

      if (hasAdaptFcn) {
        // getadaptparams fills adaptionParameterNames and adaptParams at matching indices, as
        // gettrainparams does for training.
        NNMatlab.callNNTool(new Create6(adaptParams,adaptPanel),
          "getadaptparams",name,adaptionParameterNames,adaptParams);
      } else {
        new Create7().complete();
      }
    }
  }
  /**
   * Same column-wise layout as Create4 but with 6 rows: row r holds parameters r, r + 6 and r +
   * 12, so up to 18 fields; for r = 4, c = 2 the index is 4 + 2 × 6 = 16. Parameters past index 17
   * keep a null field.
   */
  private class Create6 implements NNCompletor {
    private Vector values;
    private JPanel adaptPanel;
    Create6(Vector values,JPanel adaptPanel) {
      this.values = values;
      this.adaptPanel = adaptPanel;
    }
    public void complete() {
      int n = adaptionParameterNames.size();
      for (int i=0; i < n; ++i) {
        adaptParameterFields.addElement(null);
      }

      for (int r=0; r < 6; ++r) {
        for (int c=0; c < TRAIN_PARAM_COLS; ++c) {
          int i = (r+c*6);
          if (i < n) {
            JTextField field = new JTextField((String) values.elementAt(i),8);
            adaptParameterFields.setElementAt(field,i);
            adaptPanel.add(NNLayout.newStretchyLeftPanel(
              new JLabel(adaptionParameterNames.elementAt(i))));
            adaptPanel.add(field);
          } else {
            adaptPanel.add(new Canvas());
            adaptPanel.add(new Canvas());
          }
        }
      }
      new Create7().complete();
    }
  }
  /**
   * Adds the adapt button and starts the weights tab, then requests the names of the network's
   * weights and biases.
   */
  private class Create7 implements NNCompletor {
    public void complete() {
      JPanel adaptBottomPanel = new JPanel(new BorderLayout());
      // adaptPanel here is the field holding the whole adapt tab, not the local grid of the same
      // name in Create5.
      adaptPanel.add(adaptBottomPanel, BorderLayout.SOUTH);

      adaptBottomPanel.add(new JPanel(
        new FlowLayout(FlowLayout.LEFT,SPACING,SPACING)),
        BorderLayout.WEST);

      JPanel adaptEastPanel = new JPanel(
        new FlowLayout(FlowLayout.RIGHT,SPACING,SPACING));
      adaptBottomPanel.add(adaptEastPanel, BorderLayout.EAST);

      adaptButton = new JButton("Adapt Network");
      adaptEastPanel.add(adaptButton);
      adaptButton.addActionListener(NNNetworkWindow.this);
      adaptButton.setEnabled(hasAdaptFcn);

      // WEIGHTS (weights tab)
      weightsPanel = new JPanel(new BorderLayout());

      JPanel weightsChoicePanel = new JPanel(
        new FlowLayout(FlowLayout.LEFT,SPACING,SPACING));
      weightsPanel.add(weightsChoicePanel,BorderLayout.NORTH);
      Vector weightNames = new Vector();
      NNMatlab.callNNTool(new Create8(weightNames,weightsChoicePanel),
        "getweightnames",name,weightNames);
    }
  }
  /**
   * Fills the weight choice, builds the weight editor and its buttons, then loads the selected
   * weight's value before the tabs are assembled in Create8b.
   */
  private class Create8 implements NNCompletor {
    final Vector weightNames;
    final JPanel weightsChoicePanel;
    Create8(Vector weightNames,JPanel weightsChoicePanel) {
      this.weightNames = weightNames;
      this.weightsChoicePanel = weightsChoicePanel;
    }
    public void complete() {
      // Adding the first item to the empty combo box selects it, so updateWeightValue has a
      // selected name to query; the item listener is added after this loop, so filling the choice
      // does not trigger a reload.
      for (int i = 0; i < weightNames.size(); ++i)
        weightsChoice.addItem(weightNames.elementAt(i));
      weightsChoicePanel.add(new JLabel("Select the weight or bias to view: "));
      weightsChoicePanel.add(weightsChoice);
      weightsChoice.addItemListener(NNNetworkWindow.this);

      weightsTextArea = new JTextArea();
      weightsPanel.add(weightsTextArea,BorderLayout.CENTER);

      JPanel weightsBottomPanel = new JPanel(new BorderLayout());
      weightsPanel.add(weightsBottomPanel,BorderLayout.SOUTH);

      weightsBottomPanel.add(new JPanel(
        new FlowLayout(FlowLayout.LEFT,SPACING,SPACING)),
        BorderLayout.WEST);

      JPanel weightsEastPanel = new JPanel(
        new FlowLayout(FlowLayout.RIGHT,SPACING,SPACING));
      weightsBottomPanel.add(weightsEastPanel, BorderLayout.EAST);

      weightsRevertButton = new JButton("Revert Weight");
      weightsEastPanel.add(weightsRevertButton);
      weightsRevertButton.addActionListener(NNNetworkWindow.this);

      weightsSetButton = new JButton(" Set Weight ");
      weightsEastPanel.add(weightsSetButton);
      weightsSetButton.addActionListener(NNNetworkWindow.this);

      updateWeightValue(new Create8b());
    }
  }
    /**
     * Assembles the six tabs in display order, sets the window icon, packs and routes window
     * closing through DTWindowHandler to close(), then fetches the weight value again before
     * Create8c.
     */
    private class Create8b implements NNCompletor {
      public void complete() {
        tabPanel = new JTabbedPane();
        getContentPane().add(tabPanel, BorderLayout.CENTER);
        tabPanel.addTab("View", viewPanel);
        tabPanel.addTab("Train", trainPanel);
        tabPanel.addTab("Simulate", simulatePanel);
        tabPanel.addTab("Adapt", adaptPanel);
        tabPanel.addTab("Reinitialize Weights", initPanel);
        tabPanel.addTab("View/Edit Weights", weightsPanel);
        setIconImage(NNImages.NETWORK_IMAGE.get());
        pack();
        // The handler's close() sends the desktop close request to this window's close(), which
        // also unregisters the window from the manager.
        new DTWindowHandler(NNNetworkWindow.this) {
          public void close() {
            NNNetworkWindow.this.close();
          }
        };
        updateWeightValue(new Create8c());
      }

    }

    /**
     * Final build step: fills every data choice from the manager lists, sets the default result
     * names, enables the buttons, then packs with each tab selected and shows the window on the
     * View tab.
     */
    private class Create8c implements NNCompletor {
      public void complete() {
        // updateChoices and setButtonEnables queue their work with invokeLater rather than running
        // it here, so choice contents and button states are applied after this method has queued
        // them.
        updateChoices();
        updateResultNames();
        setButtonEnables(true);

        // Select each tab in turn, repacking after each selection.
    
        trainTabPanel.setSelectedIndex(0);
        adaptTabPanel.setSelectedIndex(0);

        tabPanel.setSelectedComponent(viewPanel);
        pack();
        tabPanel.setSelectedComponent(weightsPanel);
        pack();
        tabPanel.setSelectedComponent(viewPanel);
        pack();
        tabPanel.setSelectedComponent(initPanel);
        pack();
        tabPanel.setSelectedComponent(viewPanel);
        pack();
        tabPanel.setSelectedComponent(adaptPanel);
        pack();
        tabPanel.setSelectedComponent(viewPanel);
        pack();

        tabPanel.setSelectedComponent(simulatePanel);
        pack();
        tabPanel.setSelectedComponent(viewPanel);
        pack();

        tabPanel.setSelectedComponent(trainPanel);
        pack();
        tabPanel.setSelectedComponent(viewPanel);
        pack();

        // setPanel selects the View tab by its title, which is already selected by the last step
        // above; the window is brought to the front and asked for focus after it is shown.
        setVisible(true);
        setPanel("View");
        toFront();
        requestFocus();
      }
    }

  // INPUT RANGES GUI
  private void updateInputRanges(NNCompletor completor) {
    // Without inputs there are no ranges nor ranges widgets, so no MATLAB call is made and the
    // completor runs at once.
    if (!hasInputs) {
      if (completor != null) completor.complete();
      return;
    }
    // getinputranges returns the ranges as one editable text at index 0, or "?" when there are too
    // many values; CompleteUpdateInputRanges applies it and then runs the given completor.
    Vector returnValue = new Vector();
    NNMatlab.callNNTool(new CompleteUpdateInputRanges(returnValue,completor),
      "getinputranges",name,returnValue);
  }

  /**
   * Shows the fetched ranges and sets the editor and its two buttons to match; the completor may
   * be null, in which case the chain ends here.
   */
  private class CompleteUpdateInputRanges implements NNCompletor {
    final Vector returnValue;
    final NNCompletor completor;
    CompleteUpdateInputRanges(Vector returnValue, NNCompletor completor) {
      this.returnValue = returnValue;
      this.completor = completor;
    }
    public void complete() {
      String txt = (String) returnValue.elementAt(0);
      // The "?" marker turns editing off: the text area shows a notice and Set and Revert are
      // disabled, so the notice text cannot be sent back as ranges.
      if (txt.equals("?")) {
        rangesTextArea.setText("Too many values to view and edit.");
        rangesTextArea.setEnabled(false);
        rangesSetButton.setEnabled(false);
        rangesRevertButton.setEnabled(false);
      } else {
        rangesTextArea.setText(txt);
        rangesTextArea.setEnabled(true);
        rangesSetButton.setEnabled(true);
        rangesRevertButton.setEnabled(true);
      }
      if (completor != null) completor.complete();
    }
  }

  /**
   * Rebuilds the ranges choice from the manager's input list with a header at index 0, and enables
   * it only when at least one input exists: an empty list leaves 1 item and disables it. Does
   * nothing for a network without inputs.
   */
  protected void updateInputRangesChoice() {
    if (rangesChoice != null) {
      // Clearing and refilling leaves the header at index 0 selected, and itemStateChanged ignores
      // events while the header is selected.
      rangesChoice.removeAllItems();
      rangesChoice.addItem("Get from input:");
      for (int i=0; i < manager.inputList.getModel().getSize(); ++i)
        rangesChoice.addItem(manager.inputList.getModel().getElementAt(i));
      rangesChoice.setEnabled(rangesChoice.getItemCount() > 1);
    }
  }
  
    
  // WEIGHT VALUE GUI

  private void updateWeightValue(NNCompletor completor) {
    // With no weights the editor is disabled and the completor runs at once with no MATLAB call;
    // otherwise getweightvalue is asked for the currently selected weight or bias.
    if (weightsChoice.getItemCount() == 0) {
      weightsTextArea.setText("No weights or biases");
      weightsTextArea.setEnabled(false);
      weightsSetButton.setEnabled(false);
      weightsRevertButton.setEnabled(false);
      if (completor != null) completor.complete();
    } else {
      Vector returnValue = new Vector();
      NNMatlab.callNNTool(new CompleteUpdateWeightValue(returnValue,completor),
        "getweightvalue",name,weightsChoice.getSelectedItem(),returnValue);
    }
  }

  /**
   * Mirrors CompleteUpdateInputRanges for the weight editor, including the "?" marker for values
   * too large to show, then runs the completor if one was given.
   */
  private class CompleteUpdateWeightValue implements NNCompletor {
    final Vector returnValue;
    final NNCompletor completor;
    CompleteUpdateWeightValue(Vector returnValue, NNCompletor completor) {
      this.returnValue = returnValue;
      this.completor = completor;
    }
    public void complete() {
      String txt = (String) returnValue.elementAt(0);
      if (txt.equals("?")) {
        weightsTextArea.setText("Too many values to view and edit.");
        weightsTextArea.setEnabled(false);
        weightsSetButton.setEnabled(false);
        weightsRevertButton.setEnabled(false);
      } else {
        weightsTextArea.setText(txt);
        weightsTextArea.setEnabled(true);
        weightsSetButton.setEnabled(true);
        weightsRevertButton.setEnabled(true);
      }
      if (completor != null) completor.complete();
    }
  }
    
  /**
   * Default result names are the network name plus a suffix; network "net1" gives "net1_outputs",
   * "net1_inputStates", "net1_layerStates" and "net1_errors". Simulate, train and adapt share the
   * same defaults, so their results get the same names unless the fields are edited.
   */
  private void updateResultNames() {
    simOutputsField.setText(name + "_outputs");
    simFinalInputsField.setText(name + "_inputStates");
    simFinalLayersField.setText(name + "_layerStates");
    simErrorsField.setText(name + "_errors");
    trainOutputsField.setText(name + "_outputs");
    trainFinalInputsField.setText(name + "_inputStates");
    trainFinalLayersField.setText(name + "_layerStates");
    trainErrorsField.setText(name + "_errors");
    adaptOutputsField.setText(name + "_outputs");
    adaptFinalInputsField.setText(name + "_inputStates");
    adaptFinalLayersField.setText(name + "_layerStates");
    adaptErrorsField.setText(name + "_errors");
  }

  /**
   * Each validation choice is enabled only when the checkbox is ticked and the network has the
   * matching capability; hasTrainFcn is not tested here because the checkbox itself is disabled
   * without a train function.
   */
  private void updateValidation() {
    boolean selected = validationCheckbox.isSelected();
    validationInputsChoice.setEnabled(selected && hasInputs);
    validationInitInputStatesChoice.setEnabled(selected && hasInputDelays);
    validationInitLayerStatesChoice.setEnabled(selected && hasLayerDelays);
    validationTargetsChoice.setEnabled(selected && hasOutputs);
  }

  /**
   * Same rule as updateValidation, applied to the test data choices.
   */
  private void updateTesting() {
    boolean selected = testCheckbox.isSelected();
    testInputsChoice.setEnabled(selected && hasInputs);
    testInitInputStatesChoice.setEnabled(selected && hasInputDelays);
    testInitLayerStatesChoice.setEnabled(selected && hasLayerDelays);
    testTargetsChoice.setEnabled(selected && hasOutputs);
  }

  /**
   * Refills all twenty data choices from the manager's four lists (inputs, input delay states,
   * layer delay states, targets) and then the ranges choice; each choice keeps its selection where
   * the name still exists.
   */
  protected void updateChoices() {
    updateChoice(simInputsChoice, manager.inputList);
    updateChoice(simInitInputStatesChoice,manager.inputDelayList);
    updateChoice(simInitLayerStatesChoice,manager.layerDelayList);
    updateChoice(simTargetsChoice, manager.targetList);
    updateChoice(trainInputsChoice, manager.inputList);
    updateChoice(trainInitInputStatesChoice,manager.inputDelayList);
    updateChoice(trainInitLayerStatesChoice,manager.layerDelayList);
    updateChoice(trainTargetsChoice,manager.targetList);
    updateChoice(validationInputsChoice, manager.inputList);
    updateChoice(validationInitInputStatesChoice,manager.inputDelayList);
    updateChoice(validationInitLayerStatesChoice,manager.layerDelayList);
    updateChoice(validationTargetsChoice,manager.targetList);
    updateChoice(testInputsChoice, manager.inputList);
    updateChoice(testInitInputStatesChoice,manager.inputDelayList);
    updateChoice(testInitLayerStatesChoice,manager.layerDelayList);
    updateChoice(testTargetsChoice,manager.targetList);
    updateChoice(adaptInputsChoice, manager.inputList);
    updateChoice(adaptInitInputStatesChoice,manager.inputDelayList);
    updateChoice(adaptInitLayerStatesChoice,manager.layerDelayList);
    updateChoice(adaptTargetsChoice,manager.targetList);
    updateInputRangesChoice();
  }

  /**
   * Refills one choice with zeroString followed by every entry of the list, then restores the
   * earlier selection. If that name is gone, the uneditable combo box keeps zeroString, which
   * became selected when it was added as the first item.
   */
  private class UpdateChoiceThread implements Runnable {
   JComboBox choice;
   JList list;
   UpdateChoiceThread(JComboBox choice, JList list) {
     this.choice = choice;
     this.list = list;
   }
   public void run() {
     String cur = (String) choice.getSelectedItem();
     choice.removeAllItems();
     choice.addItem(zeroString);
     int n = list.getModel().getSize();
     for (int i=0; i < n; ++i)
       choice.addItem(list.getModel().getElementAt(i));
     choice.setSelectedItem(cur);
   }
  }

  /**
   * Queued with invokeLater, so the refill runs later on the Swing event thread instead of inside
   * the caller.
   */
  private void updateChoice(JComboBox choice, JList list) {
    SwingUtilities.invokeLater(new UpdateChoiceThread(choice,list));
  }

  /**
   * Applies the button states: revert and initialize also need at least one weight, simulate
   * follows the flag alone, and train and adapt are changed only when the network has those
   * functions.
   */
  private class SetButtonEnablesThread implements Runnable {
    boolean enable;
    SetButtonEnablesThread(boolean enable) {
      this.enable = enable;
    }
    public void run() {
      boolean haveWeights = weightsChoice.getItemCount() > 0;
      revertButton.setEnabled(haveWeights & enable);
      initButton.setEnabled(haveWeights & enable);
      simButton.setEnabled(enable);
      if (hasTrainFcn) trainButton.setEnabled(enable);
      if (hasAdaptFcn) adaptButton.setEnabled(enable);
    }
  }
  
  /**
   * Actions call this with false at their start and with true at their end or on any early error
   * exit, so simulate, train, adapt, revert and initialize cannot be restarted until the running
   * chain finishes.
   */
  private void setButtonEnables(boolean enable) {
    SwingUtilities.invokeLater(new SetButtonEnablesThread(enable));
  }
  
  /**
   * Ticking Supply Targets enables both the targets choice and the errors field; unticking
   * disables both, so simulate() then sends zeroString and an empty errors name.
   */
  private void updateSimTargets() {
    boolean targetsSupplied = simTargetsCheckbox.isSelected();
    simTargetsChoice.setEnabled(targetsSupplied);
    simErrorsField.setEnabled(targetsSupplied);
  }

  /**
   * Hides the window, unregisters it from the manager and disposes it, in that order; reached from
   * windowClosing and from the DTWindowHandler close hook.
   */
  protected void close() {
    setVisible(false);
    manager.removeNetworkWindow(this);
    dispose();
  }

  // REVERT WEIGHTS CALLBACK

  private void revertWeights() {
    // Reloads the selected weight's value from MATLAB into the editor, replacing any unsaved text,
    // and then reports through completeRevertWeights.
    updateWeightValue(completeRevertWeights);
  }
  
  /**
   * Final step of revertWeights: only shows a feedback dialog; the buttons were never disabled for
   * this action.
   */
  private NNCompletor completeRevertWeights = new NNCompletor() {
    public void complete() {
      NNFeedbackDialog dialog = new NNFeedbackDialog(
        NNNetworkWindow.this,
        "Revert Weights",
        "Weight values have been reverted to their pre-edited values.",
        NNIcons.MATLAB_ICON.get());
    }
  };

  // REVERT RANGES CALLBACK

  private void revertRanges() {
    // Reloads the ranges text from MATLAB, replacing unsaved edits, and then reports through
    // completeRevertRanges.
    updateInputRanges(completeRevertRanges);
  }
  
  private NNCompletor completeRevertRanges = new NNCompletor() {
    public void complete() {
      NNFeedbackDialog dialog = new NNFeedbackDialog(
        NNNetworkWindow.this,
        "Revert Input Ranges",
        "Input ranges have been reverted to their pre-edited values.",
        NNIcons.MATLAB_ICON.get());
    }
  };

  // REVERT CALLBACK

  private void revert() {
    // Order of the chain: buttons off, ranges editor refreshed, "revert" sent to MATLAB, then a
    // dialog and buttons back on in completeRevert2.
    setButtonEnables(false);
    updateInputRanges(completeRevert1);
  }

  private NNCompletor completeRevert1 = new NNCompletor() {
    public void complete() {
      // Runs after the ranges fetch and issues the revert request for this network, with
      // completeRevert2 as its completor.
      NNMatlab.callNNTool(completeRevert2,"revert",name);
    }
  };
  private NNCompletor completeRevert2 = new NNCompletor() {
    public void complete() {
      NNFeedbackDialog dialog = new NNFeedbackDialog(
        NNNetworkWindow.this,
        "Revert",
        "Weight values have been reverted to their pre-trained values.",
        NNIcons.MATLAB_ICON.get());
      setButtonEnables(true);
    }
  };

  // INITIALIZE CALLBACK

  private void initialize() {
    // Same order as revert, but after "initialize" the weight editor is also refreshed so it shows
    // the new values before the dialog appears.
    setButtonEnables(false);
    updateInputRanges(completeInitialize1);
  }

  private NNCompletor completeInitialize1 = new NNCompletor() {
    public void complete() {
      NNMatlab.callNNTool(completeInitialize2,"initialize",name);
    }
  };
  private NNCompletor completeInitialize2 = new NNCompletor() {
    public void complete() {
      updateWeightValue(completeInitialize3);
    }
  };
  private NNCompletor completeInitialize3 = new NNCompletor() {
    public void complete() {
      NNFeedbackDialog dialog = new NNFeedbackDialog(
        NNNetworkWindow.this,
        "Initialize",
        "Weight values have been initialize to new values.",
        NNIcons.MATLAB_ICON.get());
      setButtonEnables(true);
    }
  };

  // SIMULATE CALLBACK

  private void simulate() {
    setButtonEnables(false);
    // Disabled data choices map to zeroString; disabled result fields map to an empty name, which
    // skips that name's check here and skips recording that result in CompleteSimulate.
    String inputs = simInputsChoice.isEnabled() ?
      (String) simInputsChoice.getSelectedItem() : zeroString;
    String initInputStates = simInitInputStatesChoice.isEnabled() ?
      (String) simInitInputStatesChoice.getSelectedItem() : zeroString;
    String initLayerStates = simInitLayerStatesChoice.isEnabled() ?
      (String) simInitLayerStatesChoice.getSelectedItem() : zeroString;
    String targets = simTargetsChoice.isEnabled() ?
      (String) simTargetsChoice.getSelectedItem() : zeroString;

    String outputs = simOutputsField.isEnabled() ?
      simOutputsField.getText() : "";
    // Each enabled result name is checked by NNMatlabInfo.getVariableNameError; a non-null message
    // stops the action with a warning and the buttons re-enabled, before any MATLAB request is
    // made.
    String outputsError = simOutputsField.isEnabled() ?
      NNMatlabInfo.getVariableNameError(outputs) : null;
    if (outputsError != null) {
      NNWarningDialog dialog = new NNWarningDialog(this, "Outputs: " + outputsError);
      setButtonEnables(true);
      return;
    }

    String finalInputStates = simFinalInputsField.isEnabled() ?
      simFinalInputsField.getText() : "";
    String finalInputStatesError =  simFinalInputsField.isEnabled() ?
       NNMatlabInfo.getVariableNameError(finalInputStates) : null;
    if (finalInputStatesError != null) {
      NNWarningDialog dialog = new NNWarningDialog(this, "Final Input States: " + finalInputStatesError);
      setButtonEnables(true);
      return;
    }

    String finalLayerStates = simFinalLayersField.isEnabled() ?
      simFinalLayersField.getText() : "";
    String finalLayerStatesError = simFinalLayersField.isEnabled() ?
      NNMatlabInfo.getVariableNameError(finalLayerStates) : null;
    if (finalLayerStatesError != null) {
      NNWarningDialog dialog = new NNWarningDialog(this, "Final Output States: " + finalLayerStatesError);
      setButtonEnables(true);
      return;
    }

    String errors = simErrorsField.isEnabled() ? simErrorsField.getText() : "";
    String errorsError = simErrorsField.isEnabled() ?
      NNMatlabInfo.getVariableNameError(errors) : null;
    if (errorsError != null) {
      NNWarningDialog dialog = new NNWarningDialog(this, "Errors: " + errorsError);
      setButtonEnables(true);
      return;
    }

    Vector returnVector = new Vector();
    // The simulate request gets the four data names, the four result names and a Vector that is
    // expected to stay empty on success or hold an error message at index 0.
    NNMatlab.callNNTool(
      new CompleteSimulate(returnVector, outputs, finalInputStates, finalLayerStates, errors),
      "simulate",
      name, inputs,initInputStates,initLayerStates,targets,
      outputs,finalInputStates,finalLayerStates,errors,returnVector);
  }

  private class CompleteSimulate implements NNCompletor {
    final Vector returnVector;
    final String outputs;
    final String finalInputStates;
    final String finalLayerStates;
    final String errors;

    CompleteSimulate(Vector returnVector, String outputs, String finalInputStates, String finalLayerStates, String errors) {
      this.returnVector = returnVector;
      this.outputs = outputs;
      this.finalInputStates = finalInputStates;
      this.finalLayerStates = finalLayerStates;
      this.errors = errors;
    }

    /**
     * On success each non-empty result name is passed to manager.removeItem and then appended to
     * its list vector, the network windows are refreshed and a dialog reports; otherwise the first
     * element is shown as a warning. Buttons are re-enabled either way.
     */
    public void complete() {
      if (returnVector.size() == 0) {
        if (outputs.length() > 0) {
          manager.removeItem(outputs);
          manager.outputListVector.addElement(outputs);
        }
        if (finalInputStates.length() > 0) {
          manager.removeItem(finalInputStates);
          manager.inputDelayListVector.addElement(finalInputStates);
        }
        if (finalLayerStates.length() > 0) {
          manager.removeItem(finalLayerStates);
          manager.layerDelayListVector.addElement(finalLayerStates);
        }
        if (errors.length() > 0) {
          manager.removeItem(errors);
          manager.errorListVector.addElement(errors);
        }
        manager.updateNetworkWindows();
        NNFeedbackDialog dialog = new NNFeedbackDialog(
          NNNetworkWindow.this,
          "Simulate",
          "The network has been simulated and results stored in the Network/Data Manager.",
          NNIcons.MATLAB_ICON.get());
      } else {
        String errMsg = (String) returnVector.elementAt(0);
        NNWarningDialog warningDialog = new NNWarningDialog(NNNetworkWindow.this, errMsg);
      }
      setButtonEnables(true);
    }
  }
  
  // TRAIN CALLBACK
  
  protected void train() {
    // Reads and checks the training form like simulate(), then walks the training parameters one
    // at a time through checkvalue before setting them with settrainparams and training.
    setButtonEnables(false);

    String inputs = trainInputsChoice.isEnabled() ?
      (String) trainInputsChoice.getSelectedItem() : zeroString;

    String initInputStates = trainInitInputStatesChoice.isEnabled() ?
      (String) trainInitInputStatesChoice.getSelectedItem() : zeroString;

    String initLayerStates = trainInitLayerStatesChoice.isEnabled() ?
      (String) trainInitLayerStatesChoice.getSelectedItem() : zeroString;

    String targets = trainTargetsChoice.isEnabled() ?
      (String) trainTargetsChoice.getSelectedItem() : zeroString;

    String outputs = trainOutputsField.isEnabled() ?
      trainOutputsField.getText() : "";
    String outputsError = trainOutputsField.isEnabled() ?
      NNMatlabInfo.getVariableNameError(outputs) : null;
    if (outputsError != null) {
      NNWarningDialog dialog = new NNWarningDialog(this, "Outputs: " + outputsError);
      setButtonEnables(true);
      return;
    }

    String finalInputStates = trainFinalInputsField.isEnabled() ?
      trainFinalInputsField.getText() : "";
    String finalInputStatesError =  trainFinalInputsField.isEnabled() ?
       NNMatlabInfo.getVariableNameError(finalInputStates) : null;
    if (finalInputStatesError != null) {
      NNWarningDialog dialog = new NNWarningDialog(this, "Final Input States: " + finalInputStatesError);
      setButtonEnables(true);
      return;
    }

    String finalLayerStates = trainFinalLayersField.isEnabled() ?
      trainFinalLayersField.getText() : "";
    String finalLayerStatesError = trainFinalLayersField.isEnabled() ?
      NNMatlabInfo.getVariableNameError(finalLayerStates) : null;
    if (finalLayerStatesError != null) {
      NNWarningDialog dialog = new NNWarningDialog(this, "Final Layer States: " + finalLayerStatesError);
      setButtonEnables(true);
      return;
    }

    String errors = trainErrorsField.isEnabled() ? trainErrorsField.getText() : "";
    String errorsError = trainErrorsField.isEnabled() ?
      NNMatlabInfo.getVariableNameError(errors) : null;
    if (errorsError != null) {
      NNWarningDialog dialog = new NNWarningDialog(this, "Errors: " + errorsError);
      setButtonEnables(true);
      return;
    }

    // values collects each parameter's text in index order; n is the size of the fields vector,
    // which Create4 made equal to the number of parameter names.
    Vector<String> values = new Vector();
    int n = trainingParameterFields.size();
    
    (new CompleteTrain4(0,n,values,
       inputs, initInputStates, initLayerStates, targets, 
       outputs, finalInputStates, finalLayerStates, errors)).complete();
  }
  
    /**
     * One step of the parameter check loop: reads parameter i's text, or "0" when it has no field
     * because it lies beyond the 24 grid cells, and asks checkvalue about it. The loop starts at
     * index 0, which must exist in trainingParameterNames.
     */
    private class CompleteTrain4 implements NNCompletor {
      final int i;
      final int count;
      final Vector<String> values;
      final String inputs, initInputStates, initLayerStates, targets,
                         outputs, finalInputStates, finalLayerStates,
                         errors;
      CompleteTrain4(int i, int count, Vector<String> values,
        String inputs, String initInputStates, String initLayerStates, String targets,
        String outputs, String finalInputStates, String finalLayerStates, String errors)
      {
        this.i = i;
        this.count = count;
        this.values = values;
        this.inputs = inputs; this.initInputStates = initInputStates;
        this.initLayerStates = initLayerStates; this.targets = targets;
        this.outputs = outputs; this.finalInputStates = finalInputStates;
        this.finalLayerStates = finalLayerStates; this.errors = errors;
      }
      public void complete() {
        String paramname = trainingParameterNames.elementAt(i);
        String t = trainingParameterFields.elementAt(i) == null ?
           "0" : trainingParameterFields.elementAt(i).getText();
        Vector returnVector = new Vector();
        NNMatlab.callNNTool(
            new CompleteTrain4b(i,count,values,inputs,initInputStates,initLayerStates,targets,
            outputs,finalInputStates,finalLayerStates,errors,paramname,t,returnVector),
        "checkvalue",name,t,returnVector);
      }
    }

    /**
     * Handles checkvalue's reply: a non-empty returnVector means the value is not legal, which
     * ends the action with a warning naming the parameter. Otherwise the value is kept and the
     * next index is checked, or after the last all values go to settrainparams; with 3 parameters
     * the checks run for 0, 1 and 2 and then settrainparams receives 3 values.
     */
    private class CompleteTrain4b implements NNCompletor {
      int i;
      final int count;
      final Vector<String> values;
      final String inputs, initInputStates, initLayerStates, targets,
                         outputs, finalInputStates, finalLayerStates,
                         errors;
      final Vector returnVector;
      final String paramname;
      final String t;
      CompleteTrain4b(int i,int count,Vector<String> values,
        String inputs,String initInputStates,String initLayerStates,String targets,
        String outputs,String finalInputStates,String finalLayerStates,String errors,
        String paramname,String t,Vector returnVector)
      {
        this.i = i;
        this.count = count;
        this.values = values;
        this.inputs = inputs; this.initInputStates = initInputStates;
        this.initLayerStates = initLayerStates; this.targets = targets;
        this.outputs = outputs; this.finalInputStates = finalInputStates;
        this.finalLayerStates = finalLayerStates; this.errors = errors;
        this.paramname = paramname;
        this.t = t;
        this.returnVector = returnVector;
      }
      public void complete() {
        if (returnVector.size() > 0) {
          NNWarningDialog dialog = new NNWarningDialog(NNNetworkWindow.this,
            "Training parameter '" + paramname + "' does not have a legal value.");
          setButtonEnables(true);
          return;
        }
        values.addElement(t);
        // Each step has its own copy of i, so incrementing it here only chooses the index for the
        // next CompleteTrain4.
        ++i;
        if (i<count)
          (new CompleteTrain4(i,count,values,
            inputs,initInputStates,initLayerStates,targets,
            outputs,finalInputStates,finalLayerStates,errors)).complete();
        else
          NNMatlab.callNNTool(new CompleteTrain3(
            inputs,initInputStates,initLayerStates,targets,
            outputs,finalInputStates,finalLayerStates,errors),
            "settrainparams",name,values);
      }
    }

    /**
     * Runs after settrainparams and sends the train request with the form values captured when
     * training began.
     */
    private class CompleteTrain3 implements NNCompletor {
      final String inputs, initInputStates, initLayerStates, targets,
                         outputs, finalInputStates, finalLayerStates,
                         errors;
      CompleteTrain3(
        String inputs, String initInputStates, String initLayerStates, String targets,
        String outputs, String finalInputStates, String finalLayerStates, String errors)
      {
        this.inputs = inputs; this.initInputStates = initInputStates;
        this.initLayerStates = initLayerStates; this.targets = targets;
        this.outputs = outputs; this.finalInputStates = finalInputStates;
        this.finalLayerStates = finalLayerStates; this.errors = errors;
      }
      public void complete() {

        Vector returnVector = new Vector();
        NNMatlab.callNNTool(
          new CompleteTrain2(returnVector, outputs, finalInputStates, finalLayerStates, errors),
          "train",
          name, inputs,initInputStates,initLayerStates,targets,
          outputs,finalInputStates,finalLayerStates,errors,returnVector);
      }
    }

    /**
     * On success records the result names as CompleteSimulate does and reloads the weight editor
     * before completeTrain1 refreshes the windows; on failure shows the error and re-enables the
     * buttons.
     */
    private class CompleteTrain2 implements NNCompletor {
      final Vector returnVector;
      final String outputs;
      final String finalInputStates;
      final String finalLayerStates;
      final String errors;

      CompleteTrain2(Vector returnVector, String outputs, String finalInputStates, String finalLayerStates, String errors) {
        this.returnVector = returnVector;
        this.outputs = outputs;
        this.finalInputStates = finalInputStates;
        this.finalLayerStates = finalLayerStates;
        this.errors = errors;
      }

      public void complete() {
        if (returnVector.size() == 0) {
          if (outputs.length() > 0) {
            manager.removeItem(outputs);
            manager.outputListVector.addElement(outputs);
          }
          if (finalInputStates.length() > 0) {
            manager.removeItem(finalInputStates);
            manager.inputDelayListVector.addElement(finalInputStates);
          }
          if (finalLayerStates.length() > 0) {
            manager.removeItem(finalLayerStates);
            manager.layerDelayListVector.addElement(finalLayerStates);
          }
          if (errors.length() > 0) {
            manager.removeItem(errors);
            manager.errorListVector.addElement(errors);
          }
          updateWeightValue(completeTrain1);
        } else {
          String errMsg = (String) returnVector.elementAt(0);
          NNWarningDialog warningDialog = new NNWarningDialog(NNNetworkWindow.this, errMsg);
          setButtonEnables(true);
        }
      }
    }

    /**
     * End of a successful training run: refreshes every network window and re-enables the buttons,
     * with no feedback dialog.
     */
    private NNCompletor completeTrain1 = new NNCompletor() {
      public void complete() {
        manager.updateNetworkWindows();
        setButtonEnables(true);
      }
    };
  
  // ADAPTION CALLBACK
  
  private void adapt() {
    // The adapt form is read only after a "nop" request through NNMatlab has completed, in
    // CompleteAdapt5.
    NNMatlab.callNNTool(new CompleteAdapt5(),"nop");
  }
    /**
     * Same flow as train(): buttons off, disabled choices mapped to zeroString and disabled result
     * fields to empty names, each enabled result name checked, then the parameter check loop
     * started at index 0.
     */
    private class CompleteAdapt5 implements NNCompletor {
      public void complete() {
        setButtonEnables(false);
    
        String inputs = adaptInputsChoice.isEnabled() ?
          (String) adaptInputsChoice.getSelectedItem() : zeroString;
    
        String initInputStates = adaptInitInputStatesChoice.isEnabled() ?
          (String) adaptInitInputStatesChoice.getSelectedItem() : zeroString;

        String initLayerStates = adaptInitLayerStatesChoice.isEnabled() ?
          (String) adaptInitLayerStatesChoice.getSelectedItem() : zeroString;

        String targets = adaptTargetsChoice.isEnabled() ?
          (String) adaptTargetsChoice.getSelectedItem() : zeroString;

        String outputs = adaptOutputsField.isEnabled() ?
          adaptOutputsField.getText() : "";
        String outputsError = adaptOutputsField.isEnabled() ?
          NNMatlabInfo.getVariableNameError(outputs) : null;
        if (outputsError != null) {
          NNWarningDialog dialog = new NNWarningDialog(NNNetworkWindow.this, "Outputs: " + outputsError);
          setButtonEnables(true);
          return;
        }
    
        String finalInputStates = adaptFinalInputsField.isEnabled() ?
          adaptFinalInputsField.getText() : "";
        String finalInputStatesError = adaptFinalInputsField.isEnabled() ?
           NNMatlabInfo.getVariableNameError(finalInputStates) : null;
        if (finalInputStatesError != null) {
          NNWarningDialog dialog = new NNWarningDialog(NNNetworkWindow.this, "Final Input States: " + finalInputStatesError);
          setButtonEnables(true);
          return;
        }
    
        String finalLayerStates = adaptFinalLayersField.isEnabled() ?
          adaptFinalLayersField.getText() : "";
        String finalLayerStatesError = adaptFinalLayersField.isEnabled() ?
          NNMatlabInfo.getVariableNameError(finalLayerStates) : null;
        if (finalLayerStatesError != null) {
          NNWarningDialog dialog = new NNWarningDialog(NNNetworkWindow.this, "Final Layer States: " + finalLayerStatesError);
          setButtonEnables(true);
          return;
        }
    
        String errors = adaptErrorsField.isEnabled() ? 
            adaptErrorsField.getText() : "";
        String errorsError = adaptErrorsField.isEnabled() ?
          NNMatlabInfo.getVariableNameError(errors) : null;
        if (errorsError != null) {
          NNWarningDialog dialog = new NNWarningDialog(NNNetworkWindow.this, "Errors: " + errorsError);
          setButtonEnables(true);
          return;
        }
    
        Vector<String> values = new Vector();
        int n = adaptParameterFields.size();
        
       (new CompleteAdapt4(0,n,values,
           inputs, initInputStates, initLayerStates, targets, 
           outputs, finalInputStates, finalLayerStates, errors)).complete();
     }
    }
  
      /**
       * Adaption counterpart of CompleteTrain4: parameter i's text, or "0" for a parameter past
       * the 18 grid cells, is sent to checkvalue.
       */
      private class CompleteAdapt4 implements NNCompletor {
        final int i;
        final int count;
        final Vector<String> values;
        final String inputs, initInputStates, initLayerStates, targets,
                           outputs, finalInputStates, finalLayerStates,
                           errors;
        CompleteAdapt4(int i, int count, Vector<String> values,
            String inputs, String initInputStates, String initLayerStates, String targets,
            String outputs, String finalInputStates, String finalLayerStates, String errors)
        {
          this.i = i;
          this.count = count;
          this.values = values;
          this.inputs = inputs; this.initInputStates = initInputStates;
          this.initLayerStates = initLayerStates; this.targets = targets;
          this.outputs = outputs; this.finalInputStates = finalInputStates;
          this.finalLayerStates = finalLayerStates; this.errors = errors;
        }

        public void complete() {
          String paramname = adaptionParameterNames.elementAt(i);
          String t = adaptParameterFields.elementAt(i) == null ?
             "0" : adaptParameterFields.elementAt(i).getText();
          Vector returnVector = new Vector();
          NNMatlab.callNNTool(
              new CompleteAdapt4b(i,count,values,inputs,initInputStates,initLayerStates,targets,
              outputs,finalInputStates,finalLayerStates,errors,returnVector,paramname,t),
          "checkvalue",name,t,returnVector);
        }
      }
      
      /**
       * Like CompleteTrain4b, ends the action on the first illegal value; after the last index
       * setadaptparams receives all values in index order.
       */
      private class CompleteAdapt4b implements NNCompletor {
        int i;
        final int count;
        final Vector<String> values;
        final String inputs, initInputStates, initLayerStates, targets,
                           outputs, finalInputStates, finalLayerStates,
                           errors;
        final Vector returnVector;
        final String paramname;
        final String t;
        CompleteAdapt4b(
          int i, int count, Vector<String> values,
          String inputs, String initInputStates, String initLayerStates, String targets,
          String outputs, String finalInputStates, String finalLayerStates, String errors,
          Vector returnVector, String paramname, String t)
        {
          this.i = i;
          this.count = count;
          this.values = values;
          this.inputs = inputs; this.initInputStates = initInputStates;
          this.initLayerStates = initLayerStates; this.targets = targets;
          this.outputs = outputs; this.finalInputStates = finalInputStates;
          this.finalLayerStates = finalLayerStates; this.errors = errors;
          this.returnVector = returnVector;
          this.paramname = paramname;
          this.t = t;
        }
        public void complete() {
          if (returnVector.size() > 0) {
            NNWarningDialog dialog = new NNWarningDialog(NNNetworkWindow.this, 
              "Adaption parameter '" + paramname + "' does not have a legal value.");
            setButtonEnables(true);
            return;
          }
          values.addElement(t);
          ++i;
          if (i<count)
            (new CompleteAdapt4(i,count,values,
              inputs,initInputStates,initLayerStates,targets,
              outputs,finalInputStates,finalLayerStates,errors)).complete();
          else
            NNMatlab.callNNTool(new CompleteAdapt3(
              inputs,initInputStates,initLayerStates,targets,
              outputs,finalInputStates,finalLayerStates,errors,values),
              "setadaptparams",name,values);
        }
      }
      
      /**
       * Runs after setadaptparams and sends the adapt request with the form values captured when
       * adaption began.
       */
      private class CompleteAdapt3 implements NNCompletor {
        final String inputs, initInputStates, initLayerStates, targets,
                           outputs, finalInputStates, finalLayerStates,
                           errors;
        final Vector values;
        CompleteAdapt3(
          String inputs, String initInputStates, String initLayerStates, String targets,
          String outputs, String finalInputStates, String finalLayerStates, String errors,
          Vector values)
        {
          this.inputs = inputs; this.initInputStates = initInputStates;
          this.initLayerStates = initLayerStates; this.targets = targets;
          this.outputs = outputs; this.finalInputStates = finalInputStates;
          this.finalLayerStates = finalLayerStates; this.errors = errors;
          this.values = values;
        }
        public void complete() {
          Vector returnVector = new Vector();
          NNMatlab.callNNTool(
            new CompleteAdapt2(outputs, finalInputStates, finalLayerStates, errors,returnVector),
            "adapt",
            name, inputs,initInputStates,initLayerStates,targets,
            outputs,finalInputStates,finalLayerStates,errors,returnVector);
        }
      }

      /**
       * Unlike training, refreshes the network windows before reloading the weight editor, and
       * then completeAdapt1 reports and re-enables the buttons.
       */
      private class CompleteAdapt2 implements NNCompletor {
        final String outputs;
        final String finalInputStates;
        final String finalLayerStates;
        final String errors;
        final Vector returnVector;
        CompleteAdapt2(String outputs, String finalInputStates, String finalLayerStates, String errors, Vector returnVector) {
          this.outputs = outputs;
          this.finalInputStates = finalInputStates;
          this.finalLayerStates = finalLayerStates;
          this.errors = errors;
          this.returnVector = returnVector;
        }
        public void complete() {
          if (returnVector.size() == 0) {
            if (outputs.length() > 0) {
              manager.removeItem(outputs);
              manager.outputListVector.addElement(outputs);
            }
            if (finalInputStates.length() > 0) {
              manager.removeItem(finalInputStates);
              manager.inputDelayListVector.addElement(finalInputStates);
            }
            if (finalLayerStates.length() > 0) {
              manager.removeItem(finalLayerStates);
              manager.layerDelayListVector.addElement(finalLayerStates);
            }
            if (errors.length() > 0) {
              manager.removeItem(errors);
              manager.errorListVector.addElement(errors);
            }
            manager.updateNetworkWindows();
            updateWeightValue(completeAdapt1);
          } else {
            String errMsg = (String) returnVector.elementAt(0);
            NNWarningDialog warningDialog = new NNWarningDialog(NNNetworkWindow.this, errMsg);
            setButtonEnables(true);
          }
        }
      }

      private NNCompletor completeAdapt1 = new NNCompletor() {
        public void complete() {
          NNFeedbackDialog dialog = new NNFeedbackDialog(
            NNNetworkWindow.this,
            "Adapt",
            "The network has been adapted and results stored in the Network/Data Manager.",
            NNIcons.MATLAB_ICON.get());
          setButtonEnables(true);
        }
      };
  
  // SET WEIGHTS CALLBACK
  
  private void setWeightValue() {
    // The edited text is sent to checkweightvalue for the selected weight; setweightvalue follows
    // only if that check returns an empty Vector.
    String weightValue = weightsTextArea.getText();
    String weightName = (String) weightsChoice.getSelectedItem();
    Vector returnVector = new Vector();
    NNMatlab.callNNTool(new CompleteSetWeightValue0(weightValue,weightName,returnVector),"checkweightvalue",name,weightName,weightValue,returnVector);
  }

    /**
     * On a clean check writes the value, reloads the editor from MATLAB and reports; on failure
     * shows the returned message and sends nothing. Buttons are not disabled during this chain.
     */
    private class CompleteSetWeightValue0 implements NNCompletor {
      final String weightValue;
      final String weightName;
      final Vector returnVector;
      CompleteSetWeightValue0(String weightValue,String weightName,Vector returnVector) {
        this.returnVector = returnVector;
        this.weightValue = weightValue;
        this.weightName = weightName;
      }
      public void complete() {
        if (returnVector.size() == 0) {
            NNMatlab.callNNTool(completeSetWeightValue1,"setweightvalue",
              name,weightName,weightValue);
        } else {
          String errMsg = (String) returnVector.elementAt(0);
          NNWarningDialog warningDialog = new NNWarningDialog(NNNetworkWindow.this, errMsg);
        }
    }
  }
  
  /**
   * Reloads the editor after setweightvalue so it shows the value as MATLAB now holds it, then
   * reports.
   */
  private NNCompletor completeSetWeightValue1 = new NNCompletor() {
    public void complete() {
      updateWeightValue(completeSetWeightValue2);
    }
  };
  
  private NNCompletor completeSetWeightValue2 = new NNCompletor() {
    public void complete() {
      NNFeedbackDialog dialog = new NNFeedbackDialog(
        NNNetworkWindow.this,
        "Set Weights",
        "The network's weights have been set.",
        NNIcons.MATLAB_ICON.get());
    }
  };

  // SET RANGES CALLBACK
  
  private void setInputRanges() {
    // Same check-then-set pattern as setWeightValue, applied to the whole input ranges text.
    String ranges = rangesTextArea.getText();
    Vector returnVector = new Vector();
    NNMatlab.callNNTool(new CompleteSetInputRanges(ranges,returnVector),"checkinputranges",
      name,ranges,returnVector);
  }

    private class CompleteSetInputRanges implements NNCompletor {
      final String ranges;
      final Vector returnVector;
      CompleteSetInputRanges(String ranges, Vector returnVector) {
        this.ranges = ranges;
        this.returnVector = returnVector;
      }
    
      public void complete() {
         // An empty reply from checkinputranges means the text is acceptable and is sent with
         // setinputranges; otherwise the first element is shown and the network is left unchanged.
         if (returnVector.size() == 0) {
             NNMatlab.callNNTool(completeSetInputRanges1,"setinputranges",
               name,ranges);
         } else {
           String errMsg = (String) returnVector.elementAt(0);
           NNWarningDialog warningDialog = new NNWarningDialog(NNNetworkWindow.this, errMsg);
         }
      }
    }
  
  private NNCompletor completeSetInputRanges1 = new NNCompletor() {
    public void complete() {
      updateInputRanges(completeSetInputRanges2);
    }
  };
  
  private NNCompletor completeSetInputRanges2 = new NNCompletor() {
    public void complete() {
      NNFeedbackDialog dialog = new NNFeedbackDialog(
        NNNetworkWindow.this,
        "Set Input Ranges",
        "Input ranges have been set.",
        NNIcons.MATLAB_ICON.get());
    }
  };

  // SET RANGES WITH CHOICE CALLBACK
  
  private void setRangesWithChoice() {
    // This local name is the selected data item, not the network; it is what getdatarange
    // receives, while the later requests in the chain use the network name field.
    String name = (String) rangesChoice.getSelectedItem();
    Vector returnVector = new Vector();
    NNMatlab.callNNTool(new CompleteSetRangesWithChoice4(returnVector),
      "getdatarange", name, returnVector);
  }
  
    /**
     * Takes the data's ranges text from index 0 and checks it against the network with
     * checkinputranges, replacing the returnVector field with a fresh Vector for that second
     * reply.
     */
    private class CompleteSetRangesWithChoice4 implements NNCompletor {
      Vector returnVector;
      CompleteSetRangesWithChoice4(Vector returnVector) {
        this.returnVector = returnVector;
      }
      public void complete() {
        String ranges = (String) returnVector.elementAt(0);
        returnVector = new Vector();
        // name here is the enclosing window's field, the network name, since the local in
        // setRangesWithChoice is not visible in this class.
        NNMatlab.callNNTool(new CompleteSetRangesWithChoice3(ranges,returnVector),"checkinputranges",
          name,ranges,returnVector);
      }
    }
    
    /**
     * On an accepted size applies the ranges; otherwise warns and resets the choice to its header
     * at index 0, whose item event itemStateChanged ignores.
     */
    private class CompleteSetRangesWithChoice3 implements NNCompletor {
      final String ranges;
      final Vector returnVector;
      CompleteSetRangesWithChoice3(String ranges, Vector returnVector) {
        this.ranges = ranges;
        this.returnVector = returnVector;
      }
      public void complete() {
         if (returnVector.size() == 0) {
             NNMatlab.callNNTool(completeSetRangesWithChoice1,"setinputranges",
               name,ranges);
         } else {
           NNWarningDialog warningDialog = new NNWarningDialog(NNNetworkWindow.this,
             "That input you selected is incorrectly sized for this network.");
           rangesChoice.setSelectedIndex(0);
         }
      }
    }
  
  /**
   * Reloads the ranges editor so it shows the ranges just applied, then reports.
   */
  private NNCompletor completeSetRangesWithChoice1 = new NNCompletor() {
    public void complete() {
      updateInputRanges(completeSetRangesWithChoice2);
    }
  };
  
  private NNCompletor completeSetRangesWithChoice2 = new NNCompletor() {
    public void complete() {
      NNFeedbackDialog dialog = new NNFeedbackDialog(
        NNNetworkWindow.this,
        "Set Input Ranges",
        "Input ranges have been set.",
        NNIcons.MATLAB_ICON.get());
      // Resetting to the header means choosing the same input again later is a selection change
      // and fires a new item event.
      rangesChoice.setSelectedIndex(0);
    }
  };
  
  // PANEL MANIPULATION
  
  void setPanel(String panelName) {
    // Selects the tab whose title equals panelName exactly; with no match nothing changes. The
    // titles are the six set in Create8b.
    for (int i=0; i < tabPanel.getTabCount(); ++i)
      if (tabPanel.getTitleAt(i).equals(panelName))
        tabPanel.setSelectedIndex(i);
  }

  // WINDOW CALLBACK
  public void windowOpened(WindowEvent e) {}
  /**
   * Only closing is handled; it runs the same close() used by the desktop handler.
   */
  public void windowClosing(WindowEvent e) {close();}
  public void windowClosed(WindowEvent e) {}
  public void windowIconified(WindowEvent e) {}
  public void windowDeiconified(WindowEvent e) {}
  public void windowActivated(WindowEvent e) {}
  public void windowDeactivated(WindowEvent e) {}

  // ITEM CALLBACK

  public void itemStateChanged(ItemEvent e) {
    // Dispatches by source identity. The ranges choice acts only on a SELECTED event past the
    // header; the weight choice reloads the editor on every item event, with no completor.
    Object source = e.getSource();
    if (source == validationCheckbox)
      updateValidation();
    else if (source == testCheckbox)
      updateTesting();
    else if (source == simTargetsCheckbox)
      updateSimTargets();
    else if (source == weightsChoice)
      updateWeightValue(null);
    else if (source == rangesChoice && e.getStateChange() == ItemEvent.SELECTED
             && rangesChoice.getSelectedIndex() > 0)
      setRangesWithChoice();
  }

  // ACTION CALLBACK
  public void actionPerformed(ActionEvent e) {
    // Training runs through a new NNTrainThread given this window; every other button calls its
    // handler directly on the calling thread.
    Object source = e.getSource();
    if (source == revertButton)
      revert();
    else if (source == initButton)
      initialize();
    else if (source == simButton)
      simulate();
    else if (source == trainButton)
      new NNTrainThread(this).start();
    else if (source == adaptButton)
      adapt();
    else if (source == weightsRevertButton)
      revertWeights();
    else if (source == weightsSetButton)
      setWeightValue();
    else if (source == rangesRevertButton)
      revertRanges();
    else if (source == rangesSetButton)
      setInputRanges();
  }

}
