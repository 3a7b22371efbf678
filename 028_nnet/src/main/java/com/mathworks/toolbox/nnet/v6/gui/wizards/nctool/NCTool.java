/*
 * Builds the clustering wizard for a self-organizing map. It runs from a welcome screen through
 * data selection, map sizing, training and evaluation to saving results. Each page is an anonymous
 * subclass whose createNextPage returns the next page field, so the page order is fixed in code
 * and is read only when navigation asks for it. Pages share state through the wizard's settings,
 * read with getSetting: the chosen input variable, its element count, the sample orientation flag
 * and the map size. The save page turns those settings into a MATLAB function that rebuilds and
 * retrains the same map.
 */
package com.mathworks.toolbox.nnet.v6.gui.wizards.nctool;

import com.mathworks.toolbox.nnet.gui.NNIcons;
import com.mathworks.toolbox.nnet.matlab.nnMFunction;
import com.mathworks.toolbox.nnet.v6.diagram.nnDiagrams;
import com.mathworks.toolbox.nnet.v6.diagram.nnNetwork;
import com.mathworks.toolbox.nnet.v6.gui.nnIcon;
import com.mathworks.toolbox.nnet.v6.gui.nnIcons;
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

public class NCTool extends nnWizard {
  
  /**
   * Holds the wizard built by getInstance; it stays null until the first call.
   */
  private static NCTool instance = null;
  
  /**
   * Creates the wizard lazily on the first call and returns that same object on every later call.
   */
  public static NCTool getInstance() {
    if (instance == null) {
      instance = new NCTool();
    }
    return instance;
  }
  
  /**
   * Field initializers run after the super call and before this body, so welcomePage and every
   * page it links to already exist when setup receives the first page.
   */
  public NCTool() {
    super("Clustering","NCTool",nnMFunction.NCTOOL);
    setup(welcomePage);
  }

  private static final String subtitle = "Solve a clustering problem with a self-organizing map (SOM) network.";
  private final String networkDescription = "A self-organizing map (newsom) consists of a competitive layer which can classify a dataset of vectors with any number of dimensions into as many classes as the layer has neurons. The neurons are arranged in a 2D topology, which allows the layer to form a representation of the distribution and a two-dimensional approximation of the topology of the dataset.\n\nThe network is trained with the SOM batch algorithm (trainubwb, learnsomb).";
  private static final String toolDescription = "In clustering problems, you want a neural network to group data by similarity.\n\nFor example:  market segmentation done by grouping people according to their buying patterns; data mining can be done by partitioning data into related subsets; or bioinformatic analysis such as  grouping genes with related expression patterns.\n\nThe Neural Network Clustering Tool will help you select data, create and train a network, and evaluate its performance using a variety of visualization tools.";
  
  private final nnDataset simpleclusterDataset = new nnDataset("Simple Clusters","simplecluster");
  private final nnDataset irisDataset = new nnDataset("Iris Flowers","iris");
  /**
   * Sample datasets offered on the data selection page, in display order.
   */
  private final nnDataset[] datasets = {
    simpleclusterDataset,
    irisDataset
  };
  /**
   * These are parallel arrays for the single data slot: its name, icon and workspace type share
   * index 0, the same index the later pages pass to getSetting for DATA and NUM_DATA_ELEMENTS.
   */
  private final String[] dataNames = {"inputs"};
  private final nnIcon[] dataIcons = {nnIcons.DATA_INPUT_16};
  private final nnWorkspaceType[] dataTypes = {nnWorkspaceType.NUMERICAL2D};
  /**
   * SOM plots shared by the train page and the evaluate page.
   */
  private final nnPlot[] plots = {
    nnPlot.SOMNeighborDistances,
    nnPlot.SOMPlanes,
    nnPlot.SOMHits,
    nnPlot.SOMPositions
  };
  
  // PAGES
  
  private nnWizardPage welcomePage = new nnWelcomePage(this,
    subtitle,
    networkDescription,
    toolDescription,
    nnDiagrams.newClusteringDiagram())
  {
    // Outer fields are read when this method runs, after construction, so referring to a field
    // declared further down yields the built page rather than null.
    public nnWizardPage createNextPage() { return selectDataPage; }
    public void invalidateNextPage(nnWizardPage next) { }
  };
  
  /**
   * Built after dataNames, dataIcons, dataTypes and datasets in textual order, so those arrays are
   * already set when they are passed; moving this field above them would pass null.
   */
  private nnWizardPage selectDataPage = new nnSelectDataPage(this,
    dataNames,
    dataIcons,
    dataTypes,
    datasets)
  {
    public nnWizardPage createNextPage() { return networkSizePage; }
    public void invalidateNextPage(nnWizardPage next) { }
  };
  
  private nnWizardPage networkSizePage = new nnNetworkSizePage(this,10,100,"Self-Organizing Map","Size of two-dimensional Map: ") {
    
    public String subtitle()
    {
      return "Set the number of neurons in the Self-organizing Map network.";
    }
    
    public nnWizardPage createNextPage()
    {
      return trainNetworkPage;
    }
    
    public void invalidateNextPage(nnWizardPage next)
    {
      
    }
    
    // Returns true for the page's squared-outputs option, and generateMCode likewise writes the
    // single SIZE value into both map dimensions.
    protected boolean squaredOutputs() { return true; }
    
    protected nnNetwork createNetwork()
    {
      return nnDiagrams.newClusteringDiagram();
    }
    
    protected void initializeNetwork(nnNetwork network)
    {
      // Index 0 is the inputs slot, and its element count becomes the diagram's input size: for
      // example, 4-element samples show an input of size 4.
      Integer setting = (Integer) getSetting(nnSettingKeys.NUM_DATA_ELEMENTS,0);
      network.getInput(0).inputProperties.size.set(setting);
      network.showInputSizes.set(true);
      network.showDimensions.set(true);
    }
    
    // The size of layer 0 is the variable this page exposes as the network size.
    protected nnVariable<Integer> networkSizeVariable(nnNetwork network)
    {
      return network.getLayer(0).layerProperties.size;
    }
  
  };
          
  /**
   * Takes no metrics, only the SOM plots, and its stop text describes training that ends after a
   * fixed number of epochs.
   */
  private final nnWizardPage trainNetworkPage = new nnTrainNetworkPage(
    this,
    "batch SOM algorithm (trainbuwb, learnsomb)",
    new nnMetric[] { },
    plots,
    "Training automatically stops when the full number of epochs have occurred."
    )
  {
    public String subtitle() { return "Train the network to learn the topology and distribution of the input samples."; };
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
    new nnMetric[0],
    plots)
  {
    public nnWizardPage createNextPage() { return saveResultsPage; }
    public void invalidateNextPage(nnWizardPage next) { }
  };
  
  /**
   * Variables offered for export; the boolean flag is set for the network and the outputs and
   * clear for the imported inputs.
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
    NNIcons.OUTPUT_ICON.get(),
    "outputs",
    "matrix",
    "output",
    true,
    "Final outputs of the trained neural network.")
    ,
    new nnVariableDef(
    NNIcons.INPUT_ICON.get(),
    "inputs",
    "matrix",
    "input",
    false,
    "Input you imported from the workspace.")
  };
  
  private nnWizardPage saveResultsPage = new nnSaveResultsPage(this,exportVariables) {
    
    // Fills the template's # tokens from wizard settings with String.replaceAll. Every setting
    // read here must be non-null, since reading .name or unboxing a null value throws
    // NullPointerException.
    protected String generateMCode()
    {
      String mcode =
        "function net = create_c_net(inputs)\n" +
        "%CREATE_C_NET Creates and trains a clustering neural network.\n" +
        "%\n" +
        "%  NET = CREATE_C_NET(INPUTS) takes these arguments:\n" +
        "%    INPUTS - RxQ matrix of Q R-element input samples\n" +
        "% and returns these results:\n" +
        "%    NET - The trained neural network\n" +
        "%\n" +
        "%  For example, to solve the Iris dataset problem with this function:\n" +
        "%\n" +
        "%    load iris_dataset\n" +
        "%    net = create_c_net(irisInputs);\n" +
        "%    irisOutputs = sim(net,irisInputs);\n" +
        "%\n" +
        "%  To reproduce the results you obtained in NPRTOOL:\n" +
        "%\n" +
        "%    net = create_c_net(#INPUT_NAME##TRANSPOSE#);\n" +
        "\n" +
        "% Create Network\n" +
        "dimension1 = #NUM_HIDDEN_NEURONS#;  % Adjust as desired\n" +
        "dimension2 = #NUM_HIDDEN_NEURONS#;  % Adjust as desired\n" +
        "net = newsom(inputs,[dimension1 dimension2]);\n" +
        "\n" +
        "% Train and Apply Network\n" +
        "[net,tr] = train(net,inputs);\n" +
        "outputs = sim(net,inputs);\n" +
        "\n" +
        "% Plot\n" +
        "plotsomplanes(net);\n" +
        "plotsomhits(net,inputs);\n";
      
      // Index 0 is the inputs slot, and its workspace name is inserted as replacement text, where
      // a $ or a backslash would be read as regex replacement syntax.
      nnWorkspaceVariable input = (nnWorkspaceVariable) getSetting(nnSettingKeys.DATA,0);
      mcode = mcode.replaceAll("#INPUT_NAME#",input.name);
      Boolean columns = (Boolean) getSetting(nnSettingKeys.SAMPLE_BY_COLUMN);
      // #TRANSPOSE# sits right after #INPUT_NAME#. With input name x and the flag false, the call
      // line reads create_c_net(x').
      mcode = mcode.replaceAll("#TRANSPOSE#",columns ? "" : "'");
      // One size fills both dimensions: SIZE 10 gives dimension1 = 10 and dimension2 = 10, so
      // newsom builds a 10-by-10 map of 100 neurons.
      int size = (Integer) getSetting(nnSettingKeys.SIZE);
      mcode = mcode.replaceAll("#NUM_HIDDEN_NEURONS#","" + size);
      
      return mcode;
    }
    
  };

}
