/*
 * Builds the fitting wizard for a two-layer feed-forward network. It runs from a welcome screen
 * through data selection, data division, hidden-layer sizing, training and evaluation to saving
 * results. Each page is an anonymous subclass whose createNextPage returns the next page field, so
 * the order is fixed in code and is resolved when navigation calls it. Pages share the wizard's
 * settings: the input and target variables at data indexes 0 and 1, their element counts, the
 * sample orientation flag, the hidden size, and the train, validation and test percentages. The
 * save page turns these into a MATLAB function that rebuilds, divides, trains and plots an
 * equivalent network.
 */
package com.mathworks.toolbox.nnet.v6.gui.wizards.nftool;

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

public class NFTool extends nnWizard {
  
  /**
   * Holds the wizard built by getInstance; it stays null until the first call.
   */
  private static NFTool instance = null;
  
  /**
   * Creates the wizard on the first call and returns that same object on every later call; the
   * private constructor leaves this as the only way to obtain one.
   */
  public static NFTool getInstance() {
    if (instance == null) {
      instance = new NFTool();
    }
    return instance;
  }
  
  /**
   * Field initializers run between the super call and setup, so welcomePage and the pages it leads
   * to are built before setup receives the first page.
   */
  private NFTool() {
    super("Fitting","NFTool",nnMFunction.NFTOOL);
    setup(welcomePage);
  }

  private final String subtitle = "Solve an input-output fitting problem with a " +
    "two-layer feed-forward neural network.";
  private final String networkDescription = "A two-layer feed-forward " +
    "network with sigmoid hidden neurons and linear output neurons (newfit), can fit " +
    "multi-dimensional mapping problems arbitrarily well, given consistent data " +
    "and enough neurons in its hidden layer.\n\n" +
    "The network will be trained with Levenberg-Marquardt backpropagation " +
    "algorithm (trainlm), unless there is not enough memory, in which case scaled " +
    "conjugate gradient backpropagation (trainscg) will be used.";
  private final String toolDescription = "" +
    "In fitting problems, you want a neural network to map between a data set of " +
    "numeric inputs and a set of numeric targets.\n\n" +
    "Examples of this type of problem include estimating house prices from " +
    "such input variables as tax rate, pupil/teacher ratio in local schools and " +
    "crime rate (house_dataset); estimating engine emission levels based on " +
    "measurements of fuel consumption and speed (engine_dataset); or predicting a " +
    "patient's bodyfat level based on body measurements (bodyfat_dataset).\n\n" +
    "The Neural Network Fitting Tool will help you select data, create and " +
    "train a network, and evaluate its performance using mean square error and " +
    "regression analysis.";
  
  private final nnDataset simpleDataset = new nnDataset("Simple Fitting Problem","simplefit");
  private final nnDataset houseDataset = new nnDataset("House Pricing","house");
  private final nnDataset abaloneDataset = new nnDataset("Abalone Rings","abalone");
  private final nnDataset bodyfatDataset = new nnDataset("Body Fat","bodyfat");
  private final nnDataset buildingDataset = new nnDataset("Building Energy","building");
  private final nnDataset chemicalDataset = new nnDataset("Chemical","chemical");
  private final nnDataset engineDataset = new nnDataset("Engine","engine");
  /**
   * Sample datasets listed on the data selection page, in this order.
   */
  private final nnDataset[] datasets = {
    simpleDataset,
    houseDataset,
    abaloneDataset,
    bodyfatDataset,
    buildingDataset,
    chemicalDataset,
    engineDataset
  };
  
  /**
   * These are parallel arrays for two data slots, inputs at index 0 and targets at index 1. Those
   * are the indexes that initializeNetwork and generateMCode pass to getSetting.
   */
  private final String[] dataNames = {"inputs","targets"};
  private final nnIcon[] dataIcons = {nnIcons.DATA_INPUT_16,nnIcons.DATA_TARGET_16};
  private final nnWorkspaceType[] dataTypes = {nnWorkspaceType.NUMERICAL2D,nnWorkspaceType.NUMERICAL2D};
  /**
   * MSE and regression metrics, passed to both the train page and the evaluate page.
   */
  private final nnMetric[] metrics = {
    nnMetric.MSE,
    nnMetric.Regression
  };
  /**
   * Fit and regression plots, shared by the train page and the evaluate page.
   */
  private final nnPlot[] plots = {
    nnPlot.Fit,
    nnPlot.Regression,
  };
  
  private final nnWizardPage welcomePage = new nnWelcomePage(this,
    subtitle,
    networkDescription,
    toolDescription,
    nnDiagrams.newFittingDiagram())
  {
    // Outer fields are read when this method runs, after construction, so returning a page
    // declared further down gives the built object rather than null.
    public nnWizardPage createNextPage() { return selectDataPage; }
    public void invalidateNextPage(nnWizardPage next) { }
  };
  
  /**
   * Built after the data arrays and datasets in textual order, so they are set when passed;
   * declaring this field above them would pass null.
   */
  private final nnWizardPage selectDataPage = new nnSelectDataPage(this,
    dataNames,
    dataIcons,
    dataTypes,
    datasets
    )
  {
    public nnWizardPage createNextPage() { return divideDataPage; }
    public void invalidateNextPage(nnWizardPage next) { }
  };
  
  /**
   * The division step sits between data selection and sizing, and it is the only extra page
   * compared with a plain select-then-size flow. generateMCode later reads the train, validation
   * and test percent settings.
   */
  private final nnWizardPage divideDataPage = new nnDivideDataPage(this) {
    
    public nnWizardPage createNextPage()
    {
      return networkSizePage;
    }
    
    public void invalidateNextPage(nnWizardPage next)
    {
      
    }
    
  };
  

  private final nnWizardPage networkSizePage = new nnNetworkSizePage(this,20,10000,"Hidden Layer","Number of Hidden Neurons: ") {
    
    public String subtitle()
    {
      return "Set the number of neurons in the fitting network's hidden layer.";
    }
    
    public nnWizardPage createNextPage()
    {
      return trainNetworkPage;
    }
    
    public void invalidateNextPage(nnWizardPage next)
    {
      
    }
    
    protected nnNetwork createNetwork()
    {
      return nnDiagrams.newFittingDiagram();
    }
    
    protected void initializeNetwork(nnNetwork network)
    {
      // Index 0 is inputs and index 1 is targets. For example, 13-element inputs and 1-element
      // targets give an input of size 13 and a size-1 output layer and output, while layer 0, the
      // hidden layer, keeps the size chosen on this page.
      Integer inputSetting = (Integer) getSetting(nnSettingKeys.NUM_DATA_ELEMENTS,0);
      Integer layerSetting = (Integer) getSetting(nnSettingKeys.NUM_DATA_ELEMENTS,1);
      network.getInput(0).inputProperties.size.set(inputSetting);
      network.getLayer(1).layerProperties.size.set(layerSetting);
      network.getOutput(0).outputProperties.size.set(layerSetting);
      network.showInputSizes.set(true);
      network.showLayerSizes.set(true);
    }
    
    // Layer 0 is the size this page exposes. Layer 1 is set from the target count in
    // initializeNetwork, so it follows the data rather than the user's choice.
    protected nnVariable<Integer> networkSizeVariable(nnNetwork network)
    {
      return network.getLayer(0).layerProperties.size;
    }
  
  };
          
  /**
   * Uses the MSE and regression metrics with the fit and regression plots, and its stop text
   * describes early stopping on validation error.
   */
  private final nnWizardPage trainNetworkPage = new nnTrainNetworkPage(
    this,
    "Levenberg-Marquardt backpropagation (trainlm)",
    metrics,
    plots,
    "Training automatically stops when generalization stops improving, " +
    "as indicated by an increase in the mean square error of the validation samples."
    )
  {
    public String subtitle() { return "Train the network to fit the inputs and targets."; }
    public nnWizardPage createNextPage() { return evaulateNetworkPage; }
    public void invalidateNextPage(nnWizardPage next) { }
  };
  
  /**
   * Receives the earlier page objects as constructor arguments, so selectDataPage, networkSizePage
   * and trainNetworkPage must be initialized above this field.
   */
  private final nnWizardPage evaulateNetworkPage = new nnEvaluateNetworkPage(
    this,
    selectDataPage,
    networkSizePage,
    trainNetworkPage,
    dataNames,dataIcons,dataTypes,
    metrics,
    plots)
  {
    public nnWizardPage createNextPage() { return saveResultsPage; }
    public void invalidateNextPage(nnWizardPage next) { }
  };
  
  /**
   * Variables offered for export. The flag is set for the network, the info struct, the outputs
   * and the errors, and clear for the imported inputs and targets.
   */
  private final nnVariableDef[] exportVariables = new nnVariableDef[] {
    new nnVariableDef(
      NNIcons.NETWORK_LABEL_ICON.get(),
      "network",
      "network object",
      "net",
      true,
      "Trained neural network.")
    ,
    new nnVariableDef(
      NNIcons.PERFORMANCE_ICON.get(),
      "performance and data set information",
      "struct",
      "info",
      true,
      "Mean square error for the trained neural network.")
    ,
    new nnVariableDef(
      NNIcons.OUTPUT_ICON.get(),
      "outputs",
      "matrix",
      "output",
      true,
      "Final outputs of the trained neural network.")
    ,
    new nnVariableDef(
      NNIcons.ERROR_ICON.get(),
      "errors",
      "matrix",
      "error",
      true,
      "Difference between target and output for the trained neural network.")
    ,
    new nnVariableDef(
      NNIcons.INPUT_ICON.get(),
      "inputs",
      "matrix",
      "input",
      false,
      "Input you imported from the workspace.")
    ,
    new nnVariableDef(
      NNIcons.TARGET_ICON.get(),
      "targets",
      "matrix",
      "target",
      false,
      "Target you imported from the workspace.")
  };
  
  private final nnWizardPage saveResultsPage = new nnSaveResultsPage(this,exportVariables) {
    
    // Builds a MATLAB function from a template whose # tokens are filled from wizard settings.
    // Every setting read here must be non-null, since reading .name or unboxing a null Boolean or
    // Integer throws NullPointerException.
    protected String generateMCode()
    {
      String mcode =
        "function net = create_fit_net(inputs,targets)\n" +
        "%CREATE_FIT_NET Creates and trains a fitting neural network.\n" +
        "%\n" +
        "%  NET = CREATE_FIT_NET(INPUTS,TARGETS) takes these arguments:\n" +
        "%    INPUTS - RxQ matrix of Q R-element input samples\n" +
        "%    TARGETS - SxQ matrix of Q S-element associated target samples\n" +
        "%  arranged as columns, and returns these results:\n" +
        "%    NET - The trained neural network\n" +
        "%\n" +
        "%  For example, to solve the Simple Fit dataset problem with this function:\n" +
        "%\n" +
        "%    load simplefit_dataset\n" +
        "%    net = create_fit_net(simplefitInputs,simplefitTargets);\n" +
        "%    simplefitOutputs = sim(net,simplefitInputs);\n" +
        "%\n" +
        "%  To reproduce the results you obtained in NFTOOL:\n" +
        "%\n" +
        "%    net = create_fit_net(#INPUT_NAME##TRANSPOSE#,#TARGET_NAME##TRANSPOSE#);\n" +
        "\n" +
        "% Create Network\n" +
        "numHiddenNeurons = #NUM_HIDDEN_NEURONS#;  % Adjust as desired\n" +
        "net = newfit(inputs,targets,numHiddenNeurons);\n" +
        "net.divideParam.trainRatio = #PERCENT_TRAIN#;  % Adjust as desired\n" +
        "net.divideParam.valRatio = #PERCENT_VALIDATE#;  % Adjust as desired\n" +
        "net.divideParam.testRatio = #PERCENT_TEST#;  % Adjust as desired\n" +
        "\n" +
        "% Train and Apply Network\n" +
        "#TRAIN_FUNCTION_OVERRIDE#[net,tr] = train(net,inputs,targets);\n" +
        "outputs = sim(net,inputs);\n" +
        "\n" +
        "% Plot\n" +
        "plotperf(tr)\n" +
        "plotfit(net,inputs,targets)\n" +
        "plotregression(targets,outputs)\n";
      
      // Data index 0 holds the chosen input variable and index 1 the target variable; only their
      // workspace names go into the generated call line.
      String inputName = ((nnWorkspaceVariable) getSetting(nnSettingKeys.DATA,0)).name;
      String targetName = ((nnWorkspaceVariable) getSetting(nnSettingKeys.DATA,1)).name;
      boolean sampleByColumn = (Boolean) getSetting(nnSettingKeys.SAMPLE_BY_COLUMN);
      // Samples stored as rows get MATLAB's transpose operator in the reproduce line; column
      // samples are passed unchanged.
      String transpose = sampleByColumn ? "" : "'";
      String trainFunction = "trainlm";
      // The hidden size and the three percentages are unboxed from Integer settings into ints
      // before they are turned into text below.
      int hiddenNeurons = (Integer) getSetting(nnSettingKeys.SIZE);
      int trainPercent = (Integer) getSetting(nnSettingKeys.TRAINING_PERCENT_SETTING);
      int validatePercent = (Integer) getSetting(nnSettingKeys.VALIDATION_PERCENT_SETTING);
      int testPercent = (Integer) getSetting(nnSettingKeys.TEST_PERCENT_SETTING);

      // With trainFunction set to "trainlm" the override is empty, and the train line stands
      // alone. Any other name would emit a net.trainFcn assignment, with its memory note, just
      // before the train call.
      String trainFunctionOverride = trainFunction.equals("trainlm") ? "" : "net.trainFcn = '" + trainFunction + "'; % Not enough memory to use 'trainlm'.\n";
      
      // Tokens start with '#', which is not a regex metacharacter, so they match literally. A '$'
      // or '\' in the replacement text is treated specially. #TRANSPOSE# occurs twice and
      // replaceAll covers both: names x and t with the flag false give create_fit_net(x',t').
      // Percentages go in as MATLAB expressions, so 70 yields trainRatio = 70/100 and MATLAB does
      // the division.
      mcode = mcode
        .replaceAll("#INPUT_NAME#",inputName)
        .replaceAll("#TARGET_NAME#",targetName)
        .replaceAll("#TRANSPOSE#",transpose)
        .replaceAll("#NUM_HIDDEN_NEURONS#","" + hiddenNeurons)
        .replaceAll("#PERCENT_TRAIN#","" + trainPercent + "/100")
        .replaceAll("#PERCENT_VALIDATE#","" + validatePercent + "/100")
        .replaceAll("#PERCENT_TEST#","" + testPercent + "/100")
        .replaceAll("#TRAIN_FUNCTION_OVERRIDE#",trainFunctionOverride);

      return mcode;
    }
  };

}
