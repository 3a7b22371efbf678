/*
 * Builds a step-by-step wizard for a pattern-recognition problem: it collects input and target
 * data, sizes and trains a two-layer network, evaluates it, and exports the results along with a
 * generated MATLAB function. Each page is an anonymous subclass held in a field, and its
 * createNextPage returns the next page field, so control moves from welcome to select data, divide
 * data, network size, train, evaluate and save. Pages share state through the wizard's settings,
 * read with getSetting and keyed by nnSettingKeys, where index 0 means inputs and index 1 means
 * targets. The page fields must stay in declaration order, because the evaluation page captures
 * earlier pages when it is constructed.
 */
package com.mathworks.toolbox.nnet.v6.gui.wizards.nprtool;

import com.mathworks.toolbox.nnet.gui.NNIcons;
import com.mathworks.toolbox.nnet.matlab.nnMFunction;
import com.mathworks.toolbox.nnet.v6.diagram.nnDiagrams;
import com.mathworks.toolbox.nnet.v6.diagram.nnNetwork;
import com.mathworks.toolbox.nnet.v6.gui.nnIcon;
import com.mathworks.toolbox.nnet.v6.gui.nnIcons;
import com.mathworks.toolbox.nnet.v6.gui.wizards.nnDivideDataPage;
import com.mathworks.toolbox.nnet.v6.gui.wizards.nnEvaluateNetworkPage;
import com.mathworks.toolbox.nnet.v6.gui.wizards.nnNetworkSizePage;
import com.mathworks.toolbox.nnet.v6.gui.wizards.nnSaveResultsPage;
import com.mathworks.toolbox.nnet.v6.gui.wizards.nnSelectDataPage;
import com.mathworks.toolbox.nnet.v6.gui.wizards.nnSettingKeys;
import com.mathworks.toolbox.nnet.v6.gui.wizards.nnTrainNetworkPage;
import com.mathworks.toolbox.nnet.v6.gui.wizards.nnVariableDef;
import com.mathworks.toolbox.nnet.v6.gui.wizards.nnWelcomePage;
import com.mathworks.toolbox.nnet.v6.gui.wizards.nnWizard;
import com.mathworks.toolbox.nnet.v6.gui.wizards.nnWizardPage;
import com.mathworks.toolbox.nnet.v6.modules.nnDataset;
import com.mathworks.toolbox.nnet.v6.modules.nnMetric;
import com.mathworks.toolbox.nnet.v6.modules.nnPlot;
import com.mathworks.toolbox.nnet.v6.variables.nnVariable;
import com.mathworks.toolbox.nnet.v6.workspace.nnWorkspaceType;
import com.mathworks.toolbox.nnet.v6.workspace.nnWorkspaceVariable;

public class NPRTool extends nnWizard
{
  // INSTANCE
  
  private static NPRTool instance = null;
  /**
   * Lazily creates one shared wizard on first call and returns that same object afterwards;
   * because the constructor is public, instances made directly are separate from this one.
   */
  public static NPRTool getInstance()
  {
    if (instance == null) instance = new NPRTool();
    return instance;
  }
  
  /**
   * Constructor
   */
  public NPRTool()
  {
    // Java runs all instance field initializers after this super call returns and before the next
    // statement, so every page field is already built when setup runs.
    super("Pattern Recognition", "NPRTool", nnMFunction.NPRTOOL);
    
    // Starts the wizard on the welcome page; the remaining pages are reached through the
    // createNextPage chain rather than being registered here.
    setup(welcomePage);
  }

  // TEXT
  
  private static final String subtitle =
    "Solve a pattern-recognition problem with a two-layer feed-forward network.";
  
  /**
   * Shown on the welcome page together with the subtitle, toolDescription and the
   * pattern-recognition diagram.
   */
  private final String networkDescription =
    "A two-layer feed-forward network, with sigmoid hidden and output neurons (newpr), " +
    "can classify vectors arbitrarily well, given enough neurons in its hidden layer.\n\n" +
    "The network will be trained with scaled conjugate gradient backpropagation (trainscg).";
  
  private static final String toolDescription =
    "In pattern recognition problems, you want a neural network to classify " +
    "inputs into a set of target categories.\n\n" +
    "For example, reognize the vineyard that a particular bottle of wine came " +
    "from, based on chemical analysis (wine_dataset); or classify a tumor as " +
    "benign or malignant, based on uniformity of cell size, clump thickness, " +
    "mitosis (cancer_dataset).\n\n" +
    "The Neural Network Pattern Recognition Tool will help you select data, create " +
    "and train a network, and evaluate its performance using mean square error " +
    "and confusion matrices.";
  
  // DATASETS
  
  private final nnDataset
    simpleclassDataset = new nnDataset("Simple Classes","simpleclass"),
    irisDataset = new nnDataset("Iris Flowers","iris"),
    cancerDataset = new nnDataset("Breast Cancer","cancer"),
    glassDataset = new nnDataset("Types of Glass","glass"),
    thyroidDataset = new nnDataset("Thyroid","thyroid"),
    wineDataset = new nnDataset("Wine Vintage","wine");
  
  /**
   * Lists the sample datasets offered on the data-selection page, in this order; each is built
   * from a display title and a short name.
   */
  private final nnDataset[] datasets =
  {
    simpleclassDataset,
    irisDataset,
    cancerDataset,
    glassDataset,
    thyroidDataset,
    wineDataset
  };

  // DATA NAMES/ICONS/TYPES

  private final String[] dataNames =
    { "inputs", "targets" };
  
  /**
   * Parallel to dataNames and dataTypes: index 0 describes the inputs and index 1 the targets,
   * matching the indices later passed to getSetting.
   */
  private final nnIcon[] dataIcons =
    { nnIcons.DATA_INPUT_16, nnIcons.DATA_TARGET_16 };
  
  /**
   * Inputs are accepted as a general two-dimensional numeric matrix, while targets use the
   * NORMALIZED workspace type.
   */
  private final nnWorkspaceType[] dataTypes =
    { nnWorkspaceType.NUMERICAL2D, nnWorkspaceType.NORMALIZED };
  
  // METRICS
  
  private final nnMetric[] metrics =
    { nnMetric.MSE, nnMetric.PercentError };
  
  // PLOTS
  
  private final nnPlot[] plots =
    { nnPlot.Confusion, nnPlot.ROC };
  
  // PAGES
  
  private nnWizardPage welcomePage = new nnWelcomePage(
    this,
    subtitle,
    networkDescription,
    toolDescription,
    nnDiagrams.newPatternRecognitionDiagram())
  {
    // The selectDataPage field is read when this method is called, not when the page is built, so
    // referring to a field declared further down is fine here.
    public nnWizardPage createNextPage() { return selectDataPage; }
    // Left empty, so invalidating a later page triggers no extra work on this page; the same holds
    // for every page below.
    public void invalidateNextPage(nnWizardPage page) {}
  };
  
  /**
   * Receives the parallel name, icon and type arrays plus the sample datasets, so it collects
   * exactly two variables: inputs at index 0 and targets at index 1.
   */
  private nnWizardPage selectDataPage = new nnSelectDataPage(
    this,
    dataNames,
    dataIcons,
    dataTypes,
    datasets)
  {
    public nnWizardPage createNextPage() { return divideDataPage; }
    public void invalidateNextPage(nnWizardPage page) {}
  };
  
  private nnWizardPage divideDataPage = new nnDivideDataPage(this)
  {
    public nnWizardPage createNextPage() { return networkSizePage; }
    public void invalidateNextPage(nnWizardPage page) {}
  };
  
  /**
   * Passes the limits 20 and 10000 together with the label texts that name the hidden-layer size
   * field.
   */
  private nnWizardPage networkSizePage = new nnNetworkSizePage(
    this,
    20, 10000,
    "Hidden Layer",
    "Number of Hidden Neurons: ")
  {
    public String subtitle() { return "Set the dimensions of the self-organizing map's output layer."; }
    public nnWizardPage createNextPage() { return trainNetworkPage; }
    public void invalidateNextPage(nnWizardPage page) {}
    
    // Uses the same diagram as the welcome page; initializeNetwork then fills in its sizes.
    protected nnNetwork createNetwork()
    {
      return nnDiagrams.newPatternRecognitionDiagram();
    }

    protected void initializeNetwork(nnNetwork network)
    {
      // Both settings are read as Integer: index 0 is the number of elements per input sample and
      // index 1 is the number per target sample; unboxing throws NullPointerException if either is
      // unset.
      Integer setting = (Integer)getSetting(nnSettingKeys.NUM_DATA_ELEMENTS,0);
      Integer setting1 = (Integer)getSetting(nnSettingKeys.NUM_DATA_ELEMENTS,1);
      network.getInput(0).inputProperties.size.set(setting);
      // Layer 1 (the output layer) and output 0 both take the target element count, so the network
      // emits one value per target element; for example, 3 target rows give an output layer of
      // size 3.
      network.getLayer(1).layerProperties.size.set(setting1);
      network.getOutput(0).outputProperties.size.set(setting1);
      network.showInputSizes.set(true);
      network.showLayerSizes.set(true);
    }
    
    // The hidden layer, layer 0, is the one whose size the page edits, while layer 1 stays fixed
    // to the target size set above.
    protected nnVariable<Integer> networkSizeVariable(nnNetwork network)
    {
      return network.getLayer(0).layerProperties.size;
    }
  };
  
  /**
   * Receives the training-method label, the metrics and plots shared with the evaluation page, and
   * a note on when training stops.
   */
  private nnWizardPage trainNetworkPage = new nnTrainNetworkPage(
    this,
    "scaled conjugate gradient backpropagation (trainscg)",
    metrics,
    plots,
    "Training automatically stops when generalization stops improving, " +
    "as indicated by an increase in the mean square error of the " +
    "validation samples.")
  {
    public String subtitle() { return "Train the network to classify the inputs according to the targets."; }
    public nnWizardPage createNextPage() { return evaulateNetworkPage; }
    public void invalidateNextPage(nnWizardPage page) {}
  };

  /**
   * Takes the already constructed selectDataPage, networkSizePage and trainNetworkPage by value,
   * so those fields must be initialized before this one; if they were moved below it, null would
   * be passed.
   */
  private nnWizardPage evaulateNetworkPage =
    new nnEvaluateNetworkPage(
      this,
      selectDataPage,
      networkSizePage,
      trainNetworkPage,
      dataNames,
      dataIcons,
      dataTypes,
      metrics,
      plots)
  {
    public nnWizardPage createNextPage() { return saveResultsPage; }
    public void invalidateNextPage(nnWizardPage page) {}
  };
  
  /**
   * Each entry gives an icon, a label, a type description, a default workspace variable name, a
   * flag and a tooltip; the flag is true for the four trained results and false for the imported
   * inputs and targets.
   */
  private final nnVariableDef[] exportVariables =
  {
    new nnVariableDef(NNIcons.NETWORK_LABEL_ICON.get(),
                      "network","network object","net",
                      true,
                      "Trained neural network."),

    new nnVariableDef(NNIcons.PERFORMANCE_ICON.get(),
                      "performance and data set information","struct","info",
                      true,
                      "Mean square error for the trained neural network."),
                    
    new nnVariableDef(NNIcons.OUTPUT_ICON.get(),
                      "outputs","matrix","output",
                      true,
                      "Final outputs of the trained neural network."),
                      
    new nnVariableDef(NNIcons.ERROR_ICON.get(),
                      "errors","matrix","error",
                      true,
                      "Difference between target and output for the trained neural network."),
                      
    new nnVariableDef(NNIcons.INPUT_ICON.get(),
                      "inputs","matrix","input",
                      false,
                      "Input you imported from the workspace."),
                      
    new nnVariableDef(NNIcons.TARGET_ICON.get(),
                      "targets","matrix","target",
                      false,
                      "Target you imported from the workspace.")
  };
  
  /**
   * Builds the save page from exportVariables, and its generateMCode produces a MATLAB function
   * that recreates the network from the wizard's settings.
   */
  private nnWizardPage saveResultsPage = new nnSaveResultsPage(this, exportVariables)
  {
    /**
     * Generates the M-code script for recreating this script,
     * based on and filling in the settings.
     * @return The generated M code.
     */
    protected String generateMCode()
    {
      // Index 0 and index 1 of the DATA setting hold the chosen input and target workspace
      // variables; only their names are written into the generated comment.
      String
        inputName = ((nnWorkspaceVariable)getSetting(nnSettingKeys.DATA,0)).name,
        targetName = ((nnWorkspaceVariable)getSetting(nnSettingKeys.DATA,1)).name;
      boolean
        sampleByColumn = ((Boolean)getSetting(nnSettingKeys.SAMPLE_BY_COLUMN)).booleanValue();
      // Each Integer is unboxed into an int here, so any of these settings being null throws
      // NullPointerException before any text is produced.
      int
        size = (Integer)getSetting(nnSettingKeys.SIZE),
        percentTrain = (Integer)getSetting(nnSettingKeys.TRAINING_PERCENT_SETTING),
        percentValidate = (Integer)getSetting(nnSettingKeys.VALIDATION_PERCENT_SETTING),
        percentTest = (Integer)getSetting(nnSettingKeys.TEST_PERCENT_SETTING);
      // When SAMPLE_BY_COLUMN is false, a MATLAB transpose quote follows each name in the example
      // call, e.g. names x and t give create_pr_net(x',t').
      String transpose = sampleByColumn ? "" : "'";
      
      // The #...# markers are placeholders that the replaceAll calls below fill in; the function
      // body itself uses the fixed parameter names inputs and targets.
      String mFunction =
        "function net = create_pr_net(inputs,targets)\n" +
        "%CREATE_PR_NET Creates and trains a pattern recognition neural network.\n" +
        "%\n" +
        "%  NET = CREATE_PR_NET(INPUTS,TARGETS) takes these arguments:\n" +
        "%    INPUTS - RxQ matrix of Q R-element input samples\n" +
        "%    TARGETS - SxQ matrix of Q S-element associated target samples, where\n" +
        "%      each column contains a single 1, with all other elements set to 0.\n" +
        "%  and returns these results:\n" +
        "%    NET - The trained neural network\n" +
        "%\n" +
        "%  For example, to solve the Iris dataset problem with this function:\n" +
        "%\n" +
        "%    load iris_dataset\n" +
        "%    net = create_pr_net(irisInputs,irisTargets);\n" +
        "%    irisOutputs = sim(net,irisInputs);\n" +
        "%\n" +
        "%  To reproduce the results you obtained in NPRTOOL:\n" +
        "%\n" +
        "%    net = create_pr_net(#INPUT_NAME##TRANSPOSE#,#TARGET_NAME##TRANSPOSE#);\n" +
        "\n" +
        "% Create Network\n" +
        "numHiddenNeurons = #NUM_HIDDEN_NEURONS#;  % Adjust as desired\n" +
        "net = newpr(inputs,targets,numHiddenNeurons);\n" +
        "net.divideParam.trainRatio = #PERCENT_TRAIN#;  % Adjust as desired\n" +
        "net.divideParam.valRatio = #PERCENT_VALIDATE#;  % Adjust as desired\n" +
        "net.divideParam.testRatio = #PERCENT_TEST#;  % Adjust as desired\n" +
        "\n" +
        "% Train and Apply Network\n" +
        "[net,tr] = train(net,inputs,targets);\n" +
        "outputs = sim(net,inputs);\n" +
        "\n" +
        "% Plot\n" +
        "plotperf(tr)\n" +
        "plotconfusion(targets,outputs)\n" +
        "";
      
      // replaceAll treats its first argument as a regular expression and its second as a
      // replacement, in which $ and backslash have special meaning; these markers contain no regex
      // metacharacters, so they match literally.
      mFunction = mFunction.replaceAll("#INPUT_NAME#",inputName);
      mFunction = mFunction.replaceAll("#TARGET_NAME#",targetName);
      mFunction = mFunction.replaceAll("#TRANSPOSE#",transpose);
      mFunction = mFunction.replaceAll("#NUM_HIDDEN_NEURONS#",""+size);
      // Ratios are written as MATLAB fractions rather than decimals: a training percentage of 70
      // becomes 70/100, which MATLAB evaluates to 0.7.
      mFunction = mFunction.replaceAll("#PERCENT_TRAIN#",""+percentTrain+"/100");
      mFunction = mFunction.replaceAll("#PERCENT_VALIDATE#",""+percentValidate+"/100");
      mFunction = mFunction.replaceAll("#PERCENT_TEST#",""+percentTest+"/100");
      
      return mFunction;
    }
  };
}
