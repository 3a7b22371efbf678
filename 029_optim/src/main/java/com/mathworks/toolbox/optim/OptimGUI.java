/*
 * A single-instance Swing frame for an optimization tool, also holding the shared string and
 * Character keys that other classes use to index problem, option and widget hashtables. The
 * constructor records itself as the static instance, measures a common widget height, builds the
 * models from the supplied hashtables, then builds and fills the panels and shows the window. Run
 * mode (stopped, running or paused) is set from outside through setRunMode, which forwards pause
 * and stop to the panels. dispose asks for confirmation while a run is not stopped, then saves
 * preferences, clears the instance and tells MATLAB the window is closing. Option-change listeners
 * are grouped into one notifier per option key, and a notification reaches a listener only when it
 * matches the currently selected solver.
 */
package com.mathworks.toolbox.optim;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.MJSlider;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwswing.desk.DTWindowCloser;
import com.mathworks.mwswing.desk.DTWindowRegistry;
import com.mathworks.toolbox.optim.OptimGUIOptionWidgets.OptimGUIOption;
import com.mathworks.toolbox.optim.OptimGUISolvers.Solver;

import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Implements DTWindowCloser so the desktop window registry can close it through canClose and
 * close; registration happens in the constructor.
 */
public class OptimGUI extends MJFrame implements DTWindowCloser {

  //Single instance of OptimGUI, which is obtained with public get function
  private static OptimGUI sOptimGUI = null;

  // Load resource bundle
  static ResourceBundle fRes = ResourceBundle.getBundle("com.mathworks.toolbox.optim.resources.RES_Optim");
  
  // Choices for solvers
  public static final String LINPROG =                  "linprog";
  public static final String QUADPROG =                 "quadprog";
  public static final String FMINUNC =                  "fminunc";
  public static final String FMINCON =                  "fmincon";
  public static final String FSOLVE =                   "fsolve";
  public static final String LSQLIN =                   "lsqlin";
  public static final String LSQNONLIN =                "lsqnonlin";
  public static final String LSQCURVEFIT =              "lsqcurvefit";
  public static final String BINTPROG =                 "bintprog";
  public static final String FMINIMAX =                 "fminimax";
  public static final String FSEMINF =                  "fseminf";
  public static final String FGOALATTAIN =              "fgoalattain";
  public static final String FMINBND =                  "fminbnd";
  public static final String FMINSEARCH =               "fminsearch";
  public static final String FZERO =                    "fzero";
  public static final String LSQNONNEG =                "lsqnonneg";
  public static final String GA =                       "ga";
  public static final String GAMULTIOBJ =               "gamultiobj";
  public static final String PATTERNSEARCH =            "patternsearch";
  public static final String SIMULANNEALBND =           "simulannealbnd";
  public static final String THRESHACCEPTBND =          "threshacceptbnd";
  
  // Hashtable keys for fields from problem structure. These should match 
  // exactly fields output on problem structure in help
  public static final String SOLVER_KEY =            "solver";
  public static final String OBJECTIVE_KEY =         "objective";
  public static final String X0_KEY =                "x0";
  public static final String AINEQ_KEY =             "Aineq";
  public static final String BINEQ_KEY =             "bineq";
  public static final String AEQ_KEY =               "Aeq";
  public static final String BEQ_KEY =               "beq";
  public static final String LB_KEY =                "lb";
  public static final String UB_KEY =                "ub";
  public static final String XDATA_KEY =             "xdata";
  public static final String YDATA_KEY =             "ydata";
  public static final String NONLCON_KEY =           "nonlcon";
  public static final String OPTIONS_KEY =           "options";
  public static final String GOAL_KEY =              "goal";
  public static final String FITNESSFCN_KEY =        "fitnessfcn";
  public static final String NVARS_KEY =             "nvars";
  public static final String WEIGHT_KEY =            "weight";
  public static final String X1_KEY =                "x1";
  public static final String X2_KEY =                "x2";
  public static final String NTHETA_KEY =            "ntheta";
  public static final String SEMINFCON_KEY =         "seminfcon";
  
  // Hashtable keys for saved specification last random values,
  // in Hashtable in OptimGUIProblem
  public static final String GARANDCHOICE_KEY =             "garandchoice";
  public static final String PSRANDCHOICE_KEY =             "patternsearchrandchoice";
  public static final String MOGARANDCHOICE_KEY =           "gamultiobjrandchoice";
  public static final String SIMULANNEALBNDRANDCHOICE_KEY = "simulannealbndrandchoice";
  public static final String THRESHACCEPTBNDRANDCHOICE_KEY =
    "threshacceptbndrandchoice";
  
  // Hashtable key for objective function values at initial points 
  // saved on Starting Point Section
  public static final String F_PW_KEY = "f";
  /**
   * The problem model is a Hashtable keyed on Object, so these Character keys and the String keys
   * beside them are separate entries; a Character key never equals a String with the same letter.
   */
  public static final Character F_KEY = new Character('f');

  // Hashtable key for constraint function values at initial points 
  // saved on Starting Point Section
  public static final String C_PW_KEY = "C";
  public static final Character C_KEY = new Character('C');

  // Hashtable key for constraint derivative values at initial points 
  // saved on Starting Point Section
  public static final String D_PW_KEY = "D";
  /**
   * Unlike the other Character keys, this one is lowercase 'd' while its String form is "D", so
   * the two do not share a letter.
   */
  public static final Character D_KEY = new Character('d');

  // Hashtable key for Hessian function at initial point 
  // saved on Starting Point Section
  public static final String H_PW_KEY = "H";
  public static final Character H_KEY = new Character('H');
  
  // Hashtable keys for saved user-specified start points stored on 
  // Starting Point Section
  public static final String X0V1_PW_KEY = "X0V1";
  public static final String X0V2_PW_KEY = "X0V2";
  public static final String X0V3_PW_KEY = "X0V3";
  
  // Hashtable keys for fields directly from options structure. These should 
  // match exactly fields output on options structure in help
  public static final String Display_KEY =                    "Display";
  public static final String MaxFunEvals_KEY =                "MaxFunEvals";
  public static final String MaxIter_KEY =                    "MaxIter";
  public static final String TolFun_KEY =                     "TolFun";
  public static final String TolX_KEY =                       "TolX";
  public static final String FunValCheck_KEY =                "FunValCheck";
  public static final String OutputFcn_KEY =                  "OutputFcn";
  public static final String BranchStrategy_KEY =             "BranchStrategy";
  public static final String DerivativeCheck_KEY =            "DerivativeCheck";
  public static final String Diagnostics_KEY =                "Diagnostics";
  public static final String DiffMaxChange_KEY =              "DiffMaxChange";
  public static final String DiffMinChange_KEY =              "DiffMinChange";
  public static final String DistanceMeasureFcn_KEY =         "DistanceMeasureFcn";
  public static final String GoalsExactAchieve_KEY =          "GoalsExactAchieve";
  public static final String GradConstr_KEY =                 "GradConstr";
  public static final String GradObj_KEY =                    "GradObj";
  public static final String Hessian_KEY =                    "Hessian";
  public static final String HessMult_KEY =                   "HessMult";
  public static final String HessFcn_KEY =                    "HessFcn";
  public static final String HessPattern_KEY =                "HessPattern";
  public static final String HessUpdate_KEY =                 "HessUpdate";
  public static final String InitialHessType_KEY =            "InitialHessType";
  public static final String InitialHessMatrix_KEY =          "InitialHessMatrix";
  public static final String Jacobian_KEY =                   "Jacobian";
  public static final String JacobMult_KEY =                  "JacobMult";
  public static final String JacobPattern_KEY =               "JacobPattern";
  public static final String LargeScale_KEY =                 "LargeScale";
  public static final String LevenbergMarquardt_KEY =         "LevenbergMarquardt";
  public static final String LineSearchType_KEY =             "LineSearchType";
  public static final String MaxNodes_KEY =                   "MaxNodes";
  public static final String MaxPCGIter_KEY =                 "MaxPCGIter";
  public static final String MaxRLPIter_KEY =                 "MaxRLPIter";
  public static final String MaxSQPIter_KEY =                 "MaxSQPIter";
  public static final String MaxTime_KEY =                    "MaxTime";
  public static final String MeritFunction_KEY =              "MeritFunction";
  public static final String MinAbsMax_KEY =                  "MinAbsMax";
  public static final String NodeDisplayInterval_KEY =        "NodeDisplayInterval";
  public static final String NodeSearchStrategy_KEY =         "NodeSearchStrategy";
  public static final String NonlEqnAlgorithm_KEY =           "NonlEqnAlgorithm";
  public static final String ParetoFraction_KEY =             "ParetoFraction";
  public static final String PlotFcns_KEY =                   "PlotFcns";
  public static final String PrecondBandWidth_KEY =           "PrecondBandWidth";
  public static final String RelLineSrchBnd_KEY =             "RelLineSrchBnd";
  public static final String RelLineSrchBndDuration_KEY =     "RelLineSrchBndDuration";
  public static final String ScaleProblem_KEY =               "ScaleProblem";
  public static final String Simplex_KEY =                    "Simplex";
  public static final String TolCon_KEY =                     "TolCon";
  public static final String TolPCG_KEY =                     "TolPCG";
  public static final String TolConSQP_KEY =                  "TolConSQP";
  public static final String TolRLPFun_KEY =                  "TolRLPFun";
  public static final String TolXInteger_KEY =                "TolXInteger";
  public static final String TypicalX_KEY =                   "TypicalX";
  public static final String UseParallel_KEY =                "UseParallel";
  public static final String OptimUseParallel_OW_KEY =        "OptimUseParallel";
  public static final String GADSUseParallel_OW_KEY =         "GADSUseParallel";
  
  // Hashtable keys for unique (constructed) options panel widgets
  public static final String Algorithm_KEY =                  "Algorithm";
  public static final String InitBarrierParam_KEY =           "InitBarrierParam";
  public static final String InitTrustRegionRadius_KEY =      "InitTrustRegionRadius";
  public static final String ObjectiveLimit_KEY =             "ObjectiveLimit";
  public static final String MaxProjCGIter_KEY =              "MaxProjCGIter";
  public static final String TolProjCG_KEY =                  "TolProjCG";
  public static final String TolProjCGAbs_KEY =               "TolProjCGAbs";
  public static final String AlwaysHonorConstraints_KEY = 
    "AlwaysHonorConstraints";
  public static final String FinDiffType_KEY =                "FinDiffType";
  public static final String FminconScaleProblem_OW_KEY =     "FminconScaleProblem";
  public static final String SubproblemAlgorithm_KEY =        "SubproblemAlgorithm";
  public static final String LsqcurvefitScaleProblem_OW_KEY = "LsqcurvefitScaleProblem";
  public static final String LsqnonlinScaleProblem_OW_KEY =   "LsqnonlinScaleProblem";
  public static final String FsolveScaleProblem_OW_KEY =      "FsolveScaleProblem";
  public static final String StallIterLimit_KEY =             "StallIterLimit";
  public static final String AnnealingFcn_KEY =               "AnnealingFcn";
  public static final String ReannealInterval_KEY =           "ReannealInterval";
  public static final String TemperatureFcn_KEY =             "TemperatureFcn";
  public static final String InitialTemperature_KEY =         "InitialTemperature";
  public static final String AcceptanceFcn_KEY =              "AcceptanceFcn";
  public static final String SAAcceptanceFcn_OW_KEY =         "SAAcceptanceFcn";
  public static final String THAcceptanceFcn_OW_KEY =         "THAcceptanceFcn";
  public static final String DataType_KEY =                   "DataType";
  public static final String HybridInterval_KEY =             "HybridInterval";
  public static final String DisplayInterval_KEY =            "DisplayInterval";
  public static final String DisplayV1_OW_KEY =               "DisplayV1";
  public static final String DisplayV2_OW_KEY =               "DisplayV2";
  public static final String DisplayV3_OW_KEY =               "DisplayV3";
  public static final String DisplayV4_OW_KEY =               "DisplayV4";
  public static final String DisplayV5_OW_KEY =               "DisplayV5";
  public static final String DisplayV6_OW_KEY =               "DisplayV6";
  public static final String DisplayV7_OW_KEY =               "DisplayV7";
  public static final String PopulationType_KEY =             "PopulationType";
  public static final String PopulationSize_KEY =             "PopulationSize";
  public static final String CreationFcn_KEY =                "CreationFcn";
  public static final String InitialPopulation_KEY =          "InitialPopulation";
  public static final String InitialScores_KEY =              "InitialScores";
  public static final String PopInitRange_KEY =               "PopInitRange";
  public static final String FitnessScalingFcn_KEY =          "FitnessScalingFcn";
  public static final String SelectionFcn_KEY =               "SelectionFcn";
  public static final String MogaSelectionFcn_OW_KEY =        "MogaSelectionFcn";
  public static final String GaSelectionFcn_OW_KEY =          "GaSelectionFcn";
  public static final String MutationFcn_KEY =                "MutationFcn";
  public static final String EliteCount_KEY =                 "EliteCount";
  public static final String CrossoverFraction_KEY =          "CrossoverFraction";
  public static final String CrossoverFcn_KEY =               "CrossoverFcn";
  public static final String MigrationDirection_KEY =         "MigrationDirection";
  public static final String MigrationFraction_KEY =          "MigrationFraction";
  public static final String MigrationInterval_KEY =          "MigrationInterval";
  public static final String InitialPenalty_KEY =             "InitialPenalty";
  public static final String PenaltyFactor_KEY =              "PenaltyFactor";
  public static final String HybridFcn_KEY =                  "HybridFcn";
  public static final String GAHybridFcn_OW_KEY =             "GAHybridFcn";
  public static final String MogaHybridFcn_OW_KEY =           "MogaHybridFcn";
  public static final String Generations_KEY =                "Generations";
  public static final String TimeLimit_KEY =                  "TimeLimit";
  public static final String FitnessLimit_KEY =               "FitnessLimit";
  public static final String StallGenLimit_KEY =              "StallGenLimit";
  public static final String StallTimeLimit_KEY =             "StallTimeLimit";
  public static final String OutputFcns_KEY =                 "OutputFcns";
  public static final String Vectorized_KEY =                 "Vectorized";
  public static final String PollMethod_KEY =                 "PollMethod";
  public static final String CompletePoll_KEY =               "CompletePoll";
  public static final String PollingOrder_KEY =               "PollingOrder";
  public static final String CompleteSearch_KEY =             "CompleteSearch";
  public static final String SearchMethod_KEY =               "SearchMethod";
  public static final String InitialMeshSize_KEY =            "InitialMeshSize";
  public static final String MaxMeshSize_KEY =                "MaxMeshSize";
  public static final String MeshAccelerator_KEY =            "MeshAccelerator";
  public static final String MeshRotate_KEY =                 "MeshRotate";
  public static final String ScaleMesh_KEY =                  "ScaleMesh";
  public static final String MeshExpansion_KEY =              "MeshExpansion";
  public static final String MeshContraction_KEY =            "MeshContraction";
  public static final String Cache_KEY =                      "Cache";
  public static final String CacheTol_KEY =                   "CacheTol";
  public static final String CacheSize_KEY =                  "CacheSize";
  public static final String TolMesh_KEY =                    "TolMesh";
  public static final String TolBind_KEY =                    "TolBind";

  // Strings representing available choices for options
  public static final String TrustRegionReflective_CHOICE = 
    "trust-region-reflective";
  public static final String TrustRegionDogleg_CHOICE =     "trust-region-dogleg";
  public static final String LevenbergMarquardt_CHOICE =    "levenberg-marquardt";
  public static final String LMLineSearch_CHOICE =          "lm-line-search";
  public static final String ActiveSet_CHOICE =             "active-set";
  public static final String InteriorPoint_CHOICE =         "interior-point";
  public static final String UserSupplied_CHOICE =          "user-supplied";
  public static final String BFGS_CHOICE =                  "bfgs";
  public static final String LBFGS_CHOICE =                 "lbfgs";
  public static final String ObjAndConstr_CHOICE =          "obj-and-constr";
  public static final String NONE_CHOICE =                  "none";
  public static final String ALWAYS =                       "always";
  public static final String NEVER =                        "never";

  public static final String CUSTOM_FUNCTION = "CustomFunction"; // for anything that takes a custom function

  public static final String PlotInterval_KEY = "PlotInterval";
  // Keys for start point panel
  // Object Start Point Panel
  // radio box
  public static final String PRSeparator1_KEY ="PRSeparator1";       // Obj -> gets "Separator1Panel" eventually
  // multivariable
  public static final String PRSeparator2_KEY =  "PRSeparator2";         // Obj -> gets "Separator2Panel" eventually
  public static final String PRStartPointWithRadio_KEY = "PRStartPointWithRadio";     // Obj -> gets "StartPointWithRadioPanel" eventually
  public static final String PRFzeroStartPoint_KEY = "PRFzeroStartPoint"; // Obj -> gets "IntervalFzeroPanel" eventually
  public static final String PRConstraintLabel_KEY = "PRConstraintLabel"; // Obj
  public static final String PRF_KEY =  "PRF";                         // Obj
  public static final String PRObjective_KEY =  "PRObjective";                         // Obj
  public static final String PREquation_KEY =  "PREquation";                         // Obj
  public static final String PRStartPointTF_KEY = "PRStartPointTF";     // Obj -> gets "startPointTF" eventually

  // Keys for Options Panel
  public static final String FminconDerivatives_OW_KEY = "FminconDerivatives";
  public static final String FminuncDerivatives_OW_KEY = "FminuncDerivatives";
  public static final String FminimaxDerivatives_OW_KEY = "FminimaxDerivatives";
  public static final String FsolveDerivatives_OW_KEY = "FsolveDerivatives";

  public static final String FminconAlgorithm_OW_KEY = "FminconAlgorithm";
  public static final String FminuncAlgorithm_OW_KEY = "FminuncAlgorithm";
  public static final String FsolveAlgorithm_OW_KEY = "FsolveAlgorithm";
  public static final String LsqcurvefitAlgorithm_OW_KEY = "LsqcurvefitAlgorithm";
  public static final String LsqnonlinAlgorithm_OW_KEY = "LsqnonlinAlgorithm";
  public static final String LinprogAlgorithm_OW_KEY = "LinprogAlgorithm";
  

  // OrphanWidget referenced by OrphanWidgetFactory
  public static final String PRFminconDeriv_KEY = "PRFminconDeriv";             // Obj -> gets "DerivativePanel" eventually
  public static final String PRFminuncDeriv_KEY =  "PRFminuncDeriv";             // Obj -> gets "DerivativePanel" eventually
  public static final String PRFminimaxDeriv_KEY =  "PRFminimaxDeriv";             // Obj -> gets "DerivativePanel" eventually
  public static final String PRFsolveDeriv_KEY =  "PRFsolveDeriv";             // Obj -> gets "DerivativePanel" eventually

  public static final String PRGradConstr_KEY =  "PRGradConstr";                 // Obj -> gets option in the "DerivativePanel" eventually

  public static final String PRLinInEqu_KEY = "PRLinInEqu";           // Obj -> gets "LinIneqPanel" eventually

  public static final String PRLinEqu_KEY =  "PRLinEqu";               // Obj -> gets "LinEqPanel" eventually

  public static final String PRBounds_KEY =  "PRBounds";               // Obj -> gets "BoundsPanel" eventually

  public static final String PRFminconAlg_KEY =  "PRFminconAlg";              // Obj -> gets "FminconAlgorithmPanel" eventually
  public static final String PRLargeMediumAlg_KEY =  "PRLargeMediumAlg";              // Obj -> gets "FminconAlgorithmPanel" eventually

  public static final String PRLinprogAlg_KEY =  "PRLinprogAlg";              // Obj -> gets "LinprogAlgorithmPanel" eventually
 
  public static final String PRFsolveAlg_KEY =  "PRFsolveAlg";               // Obj -> gets "FsolveAlgorithmPanel" eventually

  public static final String PRLsqcurvefitAlg_KEY =  "PRLsqcurvefitAlg";         // Obj -> gets "LsqcurvefitAlgorithmPanel" eventually

  public static final String PRLsqnonlinAlg_KEY =  "PRLsqnonlinAlg";         // Obj -> gets "LsqnonlinAlgorithmPanel" eventually

  public static final String PRnvars_KEY = "PRnvars";            // Obj -> gets "NumVarsPanel" eventually

  public static final String PRfitnessfcn_KEY = "PRfitnessfcn";         // Obj -> gets "FitnessFunctionPanel" eventually

  public static final String PRNonLinCon_KEY = "PRNonLinCon";        // Obj -> gets "NonLinConstPanel" eventually

  public static final String PRGoalsWeights_KEY = "PRGoalsWeights";      // Obj -> gets "GoalsPanel" or "WeightsPanel" eventually

  public static final String PRX1X2_KEY = "PRX1X2";               // Obj -> gets "StartPointX1X2Panel" eventually

  public static final String PRCD_KEY = "PRCD";     // Obj -> gets "CDPanel" eventually

  public static final String PRCD_WITH_CONSTRAINTS_KEY = "PRCD_WITH_CONSTRAINTS";     // Obj -> gets "CDPanel" eventually

  public static final String PRHF_KEY = "PRHF";   // Obj -> gets "HFPanel" eventually

  public static final String PRNumSeminfCon_KEY = "PRNumSeminfCon";      // Obj -> gets "NumSemiInfinitePanel" eventually

  public static final String PRSeminfConFcn_KEY = "PRSeminfConFcn";       // Obj -> gets "SemiInfiniteFcnPanel" eventually

  public static final String PRXDataYData_KEY =  "PRXDataYData";          // Obj -> gets "XYDataPanel" eventually

  /**
   * Returns null before any instance is constructed and after dispose has gone ahead with closing;
   * each new construction replaces the stored instance.
   */
  public static OptimGUI getOptimGUI() {
    return sOptimGUI;
  }
  
  /**
   * Assigned in the constructor only after the models exist, so it is null while OptimGUIModels is
   * being built; setChangedState checks for that null.
   */
  OptimGUIPanels       optimPanels;
  OptimGUIModels       models;
  
  /**
   * problemModel and optionModel seed the initial models, startSolver and standalone go to the
   * panels, and the window is shown before the constructor returns.
   */
  public OptimGUI (Hashtable<Object, String> problemModel, Hashtable<String,
                   String> optionModel, String startSolver,
                   boolean standalone) {

    // Set private variable sOptimGUI to this, so there is single OptimGUI
    sOptimGUI = this;

    // Measured before any panel is built, so getCoopWidgetHeight already returns the final height
    // when the panels are laid out rather than the default of 24.
    setCoopWidgetHeight();
    
    // Create the Model object
    models = new OptimGUIModels(sOptimGUI, problemModel, optionModel);

    // Set close operation to DO_NOTHING since we desire finer-grained control
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

    // Make this a closable window
    DTWindowRegistry.getInstance().addCloser(this);

    // Set flag to disregard option changes
    disregardOptionChanges = true;
    
    // Create a Hashtable of interests, keyed on component names, valued on the
    // object that is interested in the component
    optionsWithInterests = new Hashtable<String, OptionChangedNotifier>();
    
    // Built after optionsWithInterests exists, so any registerInterestInOptionChanging call made
    // while the panels are built finds the table instead of a null field.
    optimPanels = new OptimGUIPanels(this, startSolver, standalone);
    // Initialize the Gui, including panels and content
    optimPanels.safeInitGUI(models.getInitialProblemModel(),
                            models.getInitialOptionModel());

    // Set main window title
    setTitle(getString("title.OptimGUI"));

    // Set component name
    setName("OptimGUI");

    // Adapter to handle window close events
    addWindowListener (new WindowAdapter() {
      // Goes through the overridden dispose, so closing the window while running or paused asks
      // first; because the default close operation does nothing, answering no keeps the window
      // open.
      public void windowClosing (WindowEvent event) {
        dispose();
      }
      public void windowOpened(WindowEvent event) {        
        // Lets the panels do work that needs the window to be on screen, after show has displayed
        // it.
        optimPanels.OGWindowOpened();
      }
    });

    // Show the GUI and bring to front
    show();
    // Brings the frame in front of other windows once it has been shown.
    toFront();
    // Reset after the panels have been filled and shown, so a setChangedState(true) raised while
    // loading the initial models does not leave the window marked as changed.
    changedState = false;                

  }

  // Default height shared by all widgets
  private int coopWidgetHeight = 24;

  /**
   * The default of 24 acts as a floor and each measured preferred height can only raise it.
   * Example: label 16, text field 20, radio button 23 and slider 21 leave it at 24, while a slider
   * of 29 would raise it to 29.
   */
  private void setCoopWidgetHeight() {
    // Get the required height for a simple label, text field, radio button,
    // and slider, use the greatest height to set default height for all widgets
    Dimension d =  new MJLabel("my dummy label").getPreferredSize();
    Dimension d1 = new MJTextField("dummy text").getPreferredSize();
    Dimension d2 = new MJRadioButton("dummy text").getPreferredSize();
    Dimension d3 = new MJSlider(0, 1000000, 50000).getPreferredSize();
    coopWidgetHeight = java.lang.Math.max(coopWidgetHeight, d.height);
    coopWidgetHeight = java.lang.Math.max(coopWidgetHeight, d1.height);
    coopWidgetHeight = java.lang.Math.max(coopWidgetHeight, d2.height);
    coopWidgetHeight = java.lang.Math.max(coopWidgetHeight, d3.height);
  }
  
  public int getCoopWidgetHeight() {
    return coopWidgetHeight;
  }
  
  /**
   * Always returns true, so the window registry never vetoes closing this frame.
   */
  public boolean canClose() {
    return true;
  }

  /**
   * Sets the mode straight to stopped, not through setRunMode, so dispose shows no confirmation
   * and the panels' stopAction is not called even if a run was active.
   */
  public void close() {
    fRunMode = RUN_MODE_STOPPED;
    dispose();
  }   
  
  /**
   * Overrides the frame's dispose, so every close path (window close button, close from the
   * registry, direct calls) passes through the confirmation and cleanup below.
   */
  public void dispose() {

    // See if there is a question about closing
    if (fRunMode != RUN_MODE_STOPPED) {
      // Chooses the question text: the paused wording for RUN_MODE_PAUSED and the running wording
      // for any other mode that is not stopped.
      String msg;
      if (fRunMode == RUN_MODE_PAUSED)
        msg = getString("question.closeThoughPaused");
      else
        msg = getString("question.closeThoughRunning");
      // The dialog is parented to the panels so it appears over this window; YES_NO_OPTION offers
      // only yes and no.
      int proceedWithExit = MJOptionPane.showConfirmDialog(optimPanels,
                                                           msg,
                                                           getString("title.OptimGUI"), 
                                                           MJOptionPane.YES_NO_OPTION, 
                                                           MJOptionPane.QUESTION_MESSAGE); 
      // No, or dismissing the dialog, returns here without saving preferences, clearing the
      // instance or closing the frame.
      if (proceedWithExit != MJOptionPane.YES_OPTION)
        return;
    }
      
    // Preferences are saved before the static instance is cleared and the frame is released, while
    // the panels still hold their current values.
    optimPanels.savePreferences();
    
    // Cleared so getOptimGUI returns null from now on; the frame itself is not released until
    // super.dispose below.
    sOptimGUI = null;
    // Only when a MATLAB session is attached: calls optimguiswitchyard with the single argument
    // "optimguiclosing", asking for zero outputs and passing no completion observer, so nothing
    // here waits on or learns the result.
    if (Matlab.isMatlabAvailable()) {
      Matlab matlab = new Matlab();
      matlab.fevalConsoleOutput(
                                "optimguiswitchyard", 
                                new Object[] {"optimguiclosing"}, 0,
                                (CompletionObserver) null);
    }
    // Reached only after the user agreed or no run was active; releases the frame's native
    // resources.
    super.dispose();
  }

  /**
   * A plain flag with getter and setter; nothing in this class reads it.
   */
  private boolean busySignal = false;
  public boolean getBusySignal() {
    return busySignal;
  }
  public void setBusySignal(boolean newVal) {
    busySignal = newVal;
  }

  /**
   * Cleared by updateOptimGUI each time the problem and options are reloaded from outside.
   */
  private boolean showSolverChangedDialog = false;
  public boolean getShowSolverChangedDialog() {
    return showSolverChangedDialog;
  }
  public void setShowSolverChangedDialog(boolean newVal) {
    showSolverChangedDialog = newVal;
  }

  /**
   * Starts false but the constructor sets it to true before the panels are built; nothing in this
   * class sets it back, so the setter is the only way to clear it.
   */
  private boolean disregardOptionChanges = false;
  public boolean getDisregardOptionChanges() {
    return disregardOptionChanges;
  }
  public void setDisregardOptionChanges(boolean newVal) {
    disregardOptionChanges = newVal;
  }
  
  private boolean disregardOptionChangesWhenSolverIsChanged = false;
  public boolean getDisregardOptionChangesWhenSolverIsChanged() {
    return disregardOptionChangesWhenSolverIsChanged;
  }
  public void setDisregardOptionChangesWhenSolverIsChanged(boolean newVal) {
    disregardOptionChangesWhenSolverIsChanged = newVal;
  }
  
  // Variables and functions for process thread and running status
  private int fRunMode = RUN_MODE_STOPPED;
  /**
   * Returns RUN_MODE_STOPPED, RUN_MODE_RUNNING or RUN_MODE_PAUSED when set through setRunMode or
   * close with those constants; setRunMode itself stores any int given.
   */
  public int getRunMode() {
    return fRunMode;
  }

  /**
   * Read only by setChangedState while no run is active; it is reset to false there when the state
   * is marked changed.
   */
  private boolean statusCleared = false;
  public void setStatusCleared(boolean newVal) {
    statusCleared = newVal;
  }

  // Change the iteration display
  public void setIteration(String newStr) {
    optimPanels.setIteration(newStr);
  }
  
  // Call an appropriate shutdown, with possible update of results
  public void setRunMode(int runMode, String resultsMessage) {
    // Stored before the panel action so code reached from pauseAction or stopAction sees the new
    // mode through getRunMode; RUN_MODE_RUNNING, or any other value, is stored without any panel
    // action.
    fRunMode = runMode;
    if (runMode == RUN_MODE_PAUSED)
      optimPanels.pauseAction(resultsMessage);
    else if (runMode == RUN_MODE_STOPPED)
      optimPanels.stopAction(resultsMessage);
  }
  
  // Call an appropriate shutdown, without results message
  public void setRunMode(int runMode) {
    // Passes an empty results message, so pausing or stopping through this overload adds no
    // message text of its own.
    setRunMode(runMode,"");
  }
  
  // Variables and functions for changed state
  public static final int RUN_MODE_STOPPED = 0;
  public static final int RUN_MODE_RUNNING = 1;
  public static final int RUN_MODE_PAUSED = 2;
  
  /**
   * True once edits have been made; set through setChangedState and reset without messages by the
   * constructor and updateOptimGUI.
   */
  private boolean changedState = false;
  /**
   * Remembers that a "changes pending" message was shown during a run, so a later change back to
   * false reports that the changes were applied.
   */
  private boolean changesPending = false;
  /**
   * Messages appear only when the state actually flips during a run. Example while running: false
   * to true appends the pending message and sets changesPending; true to false then appends the
   * applied message and clears it; setting the same value again appends nothing. While not
   * running, no text is appended; only statusCleared may be reset.
   */
  public void setChangedState(boolean newState) {
    if ((changedState != newState) && (fRunMode == RUN_MODE_RUNNING)) {
      // Show different messages depending on which state
      String message;
      if (newState) {
        message = getString("msg.changesPending");
        changesPending = true;
      }
      else if (changesPending) {
        // Only reached when a pending message was shown earlier in this run; a flip to false
        // without one appends an empty string instead.
        message = getString("msg.changesApplied");          
        changesPending = false;
      }
      else
        message = "";
      // optimPanels is not checked for null on this branch; it is only taken while running, which
      // setRunMode cannot reach before the constructor has built the panels.
      optimPanels.appendResultsText(message);
    }
    else if ((fRunMode != RUN_MODE_RUNNING) && (optimPanels != null)) {
      // Understand external calls to update results panel when command-line
      // calls have started or changed the run mode
      if (newState && ((changedState != newState) || statusCleared))
        statusCleared = false;
    }
    // Stored in every case, including when no message was appended.
    changedState = newState;
  }

  /**
   * Appends to the same results text that setChangedState, pauseAction and stopAction write to.
   */
  public void appendResults(String message) {
    optimPanels.appendResultsText(message);
  }
  
  public boolean getChangedState() {
    return changedState;
  }
  
  // For debugging: enumerate the complete option model for current solver
  public void enumerateCompleteOptionModel() {
    System.out.println("\nCompeteOptionModel contains: "); 
    Hashtable completeOptionModel = 
      OptimGUIModels.getOptimGUIModels().getCompleteOptionModel();
    Enumeration options = completeOptionModel.keys();
    while (options.hasMoreElements()) {
      String key = (String) options.nextElement();
      Object value = completeOptionModel.get(key);
      System.out.println("Key: " + key + " Value: " + value);
    }
    System.out.println(" ");
  }

  // For debugging: enumerate the changed option model for current solver

  public void enumerateChangedOptionModel() {
    // Same listing as enumerateCompleteOptionModel but for the changed options.
    System.out.println("\nChangedOptionModel contains: "); 
    Hashtable changedOptionModel = 
      OptimGUIModels.getOptimGUIModels().getChangedOptionModel();
    Enumeration options = changedOptionModel.keys();
    while (options.hasMoreElements()) {
      String key = (String) options.nextElement();
      Object value = changedOptionModel.get(key);
      System.out.println("Key: " + key + " Value: " + value);
    }
    System.out.println(" ");
    
  }

  // Hashtable of objects that have an interest in options
  private Hashtable<String,OptionChangedNotifier> optionsWithInterests;
  /**
   * Returns the live table that notifiers put themselves into, not a copy, so changes made by the
   * caller affect which notifier registerInterestInOptionChanging reuses.
   */
  public Hashtable getOptionsWithInterestsHashtable() {
    return optionsWithInterests;
  }

  /**
   * Delegates to the panels' option widgets, so it is usable only after the constructor has built
   * optimPanels.
   */
  public boolean isOptionEnabled(String optionKey) {
    return optimPanels.getOptionWidgets().isOptionEnabled(optionKey);
  }

  /**
   * The flags are reset directly rather than through setChangedState, so reloading never appends a
   * pending or applied message to the results text.
   */
  public void updateOptimGUI(Hashtable problemModel,
                             Hashtable<String,String> optionModel) {
    changedState = false;
    showSolverChangedDialog = false;
    optimPanels.safeUpdateProblemAndOptions(problemModel, optionModel);
  }
  
  /**
   * Delegates to the models, which hand back the changed options and clear their own copy.
   */
  public Hashtable getChangedOptionModelAndClear() {
    return models.getChangedOptionModelAndClear();
  }

  //Helper function to get strings from resource bundle
  static String getString(String key) {
    String result;
    try {
      // Example: getString("title.OptimGUI") returns the bundle text; a key absent from the
      // bundle, or a null key, makes getString throw, and the catch below turns that into text
      // instead of an exception.
      result = fRes.getString(key);
    } catch (Exception e) {
      // For an absent key "abc" the result is "MISSING RESOURCE: abc", so missing text shows up in
      // the window instead of failing.
      result = "MISSING RESOURCE: " + key;
    }
    return result;
  }
  
  /**
   * Reuses the notifier already stored for optionName or creates one; a new notifier puts itself
   * in optionsWithInterests in its constructor, so no put is needed here. Example: two calls for
   * "TolFun" with different listeners give one notifier holding both, and repeating a listener
   * adds nothing.
   */
  public void registerInterestInOptionChanging(String optionName,
                                               OptionChangedListener 
                                               listener) {
    OptionChangedNotifier optionChangedNotifier;
    if (optionsWithInterests.containsKey(optionName)) {
      optionChangedNotifier = optionsWithInterests.get(optionName);
    }
    else {
      optionChangedNotifier = new OptionChangedNotifier(optionName);
    }
    optionChangedNotifier.addOptionChangedListener(listener);
  }

  // Inner classes to handle notifications between objects
  public interface OptionChangedListener {
    /**
     * Receives the option key and its new value, and is called only when triggerNotification finds
     * that the listener matches the selected solver.
     */
    void optionChanged(String key, Object newValue);
  }

  /**
   * An inner, non-static class because it uses the enclosing frame's optionsWithInterests table
   * and optimPanels; one instance per option key holds that option's listeners.
   */
  public class OptionChangedNotifier {
    Vector<OptionChangedListener> fListeners;
    String key;

    /**
     * Registers itself under its key; constructing a second notifier for the same key replaces the
     * first in the table, and the earlier one keeps its listeners but is no longer found by
     * registerInterestInOptionChanging.
     */
    public OptionChangedNotifier(String key) {
      this.key = key;
      optionsWithInterests.put(this.key, this);
      fListeners = new Vector<OptionChangedListener>();
    }

    /**
     * indexOf compares with equals, so a listener equal to one already held is not added a second
     * time.
     */
    public synchronized void addOptionChangedListener(OptionChangedListener l)
    {
      if (fListeners.indexOf(l) == -1)
      fListeners.addElement(l);
    }

    /**
     * Removing a listener that is not held does nothing.
     */
    public synchronized void removeOptionChangedListener(OptionChangedListener l)
    {
      int index = fListeners.indexOf(l);
      if (index == -1)
        return;
      fListeners.removeElementAt(index);
    }

    /**
     * Not synchronized, unlike add and remove; it walks the listener list by index and asks the
     * panels for the selected solver on each pass. A Solver listener fires only if it is that same
     * solver object, an OptimGUIOption listener fires only if the selected solver lists this key
     * as one of its options, and a listener of any other type is never called.
     */
    public void triggerNotification(Object newValue) {
      for (int i = 0; i < fListeners.size(); i++) {
        boolean triggerListener = false;
        Solver currentSolver = optimPanels.getOptimSolvers().getSelectedSolver();
        if (fListeners.elementAt(i) instanceof Solver) {
          if (currentSolver == (Solver)fListeners.elementAt(i)) {
            triggerListener = true;
          }
        }
        else if (fListeners.elementAt(i) instanceof OptimGUIOption) {
          if (currentSolver.isSolverOption(key)) {
            triggerListener = true;  
          }
        }        
        if (triggerListener) {
          fListeners.elementAt(i).optionChanged(key,newValue);
        }
      }
    }  
  }
}
