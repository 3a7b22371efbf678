/*
 * Runs the neural network fitting wizard as a single shared window with seven pages, from welcome
 * to saving results. The fields hold the current session's data names, sizes, split percents,
 * network settings and results. Pages read them through their parent reference, for example when
 * the save page generates an M-file. The static methods forward each MATLAB request to the same
 * function with an action name and arguments, and results come back through the caller's
 * NNCallReturn. The delay window is shared by the pages for their pending-call messages.
 */
package com.mathworks.toolbox.nnet.nftool;

import com.mathworks.mwswing.desk.DTWindowHandler;
import com.mathworks.toolbox.nnet.gui.NNImages;
import com.mathworks.toolbox.nnet.gui.NNWizard;
import com.mathworks.toolbox.nnet.gui.NNWizardPanel;
import com.mathworks.toolbox.nnet.matlab.NNCallReturn;
import com.mathworks.toolbox.nnet.matlab.NNMatlab;
import com.mathworks.toolbox.nnet.matlab.NNMatlabDelayWindow;
import com.mathworks.toolbox.nnet.matlab.nnMFunction;

/**
 * Only launchInstance can create the tool, because the constructor is private.
 */
public final class NFTool extends NNWizard
{
  // Singleton
  private static NFTool tool = null;
  
  // Current Data
  protected String
    inputName = null,
    targetName = null;
  /**
   * When transpose is true, generateMFile appends a MATLAB transpose quote to the input and target
   * names in its example call.
   */
  protected boolean
    transpose = false;
  /**
   * generateMFile writes ratios as these percents over 100. For example, with
   * validatePercent 15 and testPercent 15, the train ratio is written as 0.7.
   */
  protected int
    inputSize = 0,
    outputSize = 0,
    numExamples = 0,
    numTrain = 0,
    numValidate = 0,
    numTest = 0,
    trainPercent = 0,
    validatePercent = 0,
    testPercent = 0;

  // Network parameters
  protected int numHiddenNeurons = 0;
  /**
   * These hold the mean squared error and regression values for the train, validation and test
   * sets.
   */
  protected double 
    trainMSE = 0, validateMSE = 0, testMSE = 0,
    trainReg = 0, validateReg = 0, testReg = 0;
  
  // Network state (to generate M-file)
  protected String randSeed = "";
  /**
   * generateMFile writes a net.trainFcn line only when this is not trainlm. randSeed is inserted
   * unchanged into the generated rand('seed',...) call.
   */
  protected String trainFcn = "";
  
  // DELAY window, used to superimpose a delay message over this window
  protected NNMatlabDelayWindow delayWindow;

  // Launch
  public static NFTool launchInstance()
  {
    // The instance is created on the first call and reused afterwards. launch runs on every call,
    // so calling this again shows the existing window.
    if (tool == null) tool = new NFTool();
    tool.launch();
    return tool;
  }
  
  // Constructor
  private NFTool()
  {
    // Superclass
    super("Neural Network Fitting Tool v5.1",NNImages.MATLAB_IMAGE.get());
    
    // Delay window
    delayWindow = new NNMatlabDelayWindow(this);
    
    // Panels
    final NF1WelcomePanel     pnl1 = new NF1WelcomePanel();
    // The order of the array passed to setup gives the page indexes that backTo uses: 0 welcome, 1
    // data selection, 3 network size and 4 training.
    final NF2SelectData       pnl2 = new NF2SelectData(this);
    final NF3DivideDataPanel    pnl3 = new NF3DivideDataPanel(this);
    final NF4NetworkSizePanel   pnl4 = new NF4NetworkSizePanel(this);
    final NF5TrainNetworkPanel  pnl5 = new NF5TrainNetworkPanel(this);
    final NF6EvaluateNetworkPanel pnl6 = new NF6EvaluateNetworkPanel(this);
    final NF7SaveResultsPanel   pnl7 = new NF7SaveResultsPanel(this);
    
    // Assign component names for automated testing purposes.
    pnl1.setName("welcomePanel_pnl1");
    // The names end in the page number, and the child components of page 7 use the same suffix.
    pnl2.setName("selectDataPanel_pnl2");
    pnl3.setName("divideDataPanel_pnl3");
    pnl4.setName("networkSizePanel_pnl4");
    pnl5.setName("trainNetworkPanel_pnl5");
    pnl6.setName("evaluateNetworkPanel_pnl6");
    pnl7.setName("saveResultsPanel_pnl7");
    
    // Setup
    setup(new NNWizardPanel[]
    {
      pnl1, pnl2, pnl3, pnl4, pnl5, pnl6, pnl7
    });
    
    // Close
    new DTWindowHandler(this)
      { public void close() { NFTool.this.setVisible(false); }};
  }
    
  // Navigation
  protected void backToStart() { backTo(0); }
  /**
   * Index 1 is NF2SelectData, the page where data is imported.
   */
  protected void backToImport() { backTo(1); }
  /**
   * Index 3 is NF4NetworkSizePanel and index 4 is NF5TrainNetworkPanel.
   */
  protected void backToNeuronsPanel() { backTo(3); }
  protected void backToTrainPanel() { backTo(4); }

  // MATLAB calls
  public static void getWorkspaceVariables(final NNCallReturn callReturn)
  { NNMatlab.call(callReturn,nnMFunction.NFTOOL_V51 ,"getWorkspaceVariables"); }
  /**
   * Every call below names the same MATLAB function and differs only in the action string and
   * arguments. Each result is delivered to the given callback.
   */
  public static void getWorkspaceDataVariables(final NNCallReturn callReturn)
  { NNMatlab.call(callReturn,nnMFunction.NFTOOL_V51 ,"getWorkspaceDataVariables"); }
  public static void importData(final NNCallReturn callReturn)
  { NNMatlab.call(callReturn,nnMFunction.NFTOOL_V51 ,"importData"); }
  /**
   * The booleans are passed as boxed Boolean objects, because the call takes its extra arguments
   * as Objects.
   */
  public static void cacheData(final String xName, final String yName, final boolean dataInRows,
    final boolean alreadyCached, final NNCallReturn cb)
  { NNMatlab.call(cb,nnMFunction.NFTOOL_V51 ,"cacheData",xName,yName,
      new Boolean(dataInRows),new Boolean(alreadyCached)); }
  public static void createNetwork(final int numNeurons, final NNCallReturn cb)
  { NNMatlab.call(cb,nnMFunction.NFTOOL_V51 ,"createNetwork",new Integer(numNeurons)); }
  /**
   * trialNum and numTrials are passed as boxed Integers, in that order.
   */
  public static void trainNetwork(final int trialNum, final int numTrials, final NNCallReturn cb)
  { NNMatlab.call(cb,nnMFunction.NFTOOL_V51 ,"trainNetwork",
      new Integer(trialNum),new Integer(numTrials)); }
  public static void showTrainRegression(final NNCallReturn cb)
  { NNMatlab.call(cb,nnMFunction.NFTOOL_V51 ,"showTrainRegression"); }
  public static void testNetwork(final String xName, final String yName, final boolean dataInRows,
      final boolean alreadyCached, final NNCallReturn cb)
  { NNMatlab.call(cb,nnMFunction.NFTOOL_V51 ,"testNetwork",xName,yName,
      new Boolean(dataInRows),new Boolean(alreadyCached)); }
  public static void showTestRegression(final NNCallReturn cb)
  { NNMatlab.call(cb,nnMFunction.NFTOOL_V51 ,"showTestRegression"); }
  /**
   * saveNames is passed as a single argument. Its entries are in the same order as
   * NF7SaveResultsPanel's variablePanels, with the structure name last.
   */
  public static void exportData(final Object[] saveNames, final NNCallReturn cb)
  { NNMatlab.call(cb,nnMFunction.NFTOOL_V51 ,"exportData",saveNames); }
}
