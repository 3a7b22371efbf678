package com.mathworks.toolbox.optim;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJComboBox;

import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.HashMap;
import java.util.Vector;

/**
 * Builds the solver choices for the OptimGUI dialog from a list of solver names and tracks which
 * solver the solver combo box currently selects. Solvers are looked up by plain name through
 * allSolvers and by combo entry text ("name - description") through allSolversByCombo.
 */
public class OptimGUISolvers {

    /**
     * Run settings passed to a solver. Of the solvers built here, only bintprog receives one, and
     * it is built with false.
     */
    public class RunInfo {
        boolean bAllowRunToBePaused;

        public RunInfo(boolean bAllowRunToBePaused) {
            this.bAllowRunToBePaused = bAllowRunToBePaused;
        }

        public boolean getAllowRunToBePaused() {
            return bAllowRunToBePaused;
        }
    }

    private class SolverChoiceListener implements ItemListener {
        // Item listener for solver choice combo box. When a new solver is
        // selected in the combo box, this listener calls solverChoiceChangedAction.
        public void itemStateChanged(ItemEvent event) {
            // A combo box selection change fires DESELECTED for the old item and SELECTED for the
            // new one. Acting only on SELECTED gives one solverChoiceChangedAction call per
            // change.
            if (event.getStateChange() == ItemEvent.SELECTED) {
                solverChoiceChangedAction(true);
            }
        }
    }


    /**
     * Stays null when MATLAB is not available, so any use of it must allow for null.
     */
    private Matlab fMatlab;

    // HashMap keyed by solver name (e.g. 'fminsearch'), containing Solver instances
    private HashMap<String, Solver> allSolvers = new HashMap<>();

    // HashMap keyed by combo entry ('solver - description'), containing Solver instances
    private HashMap<String, Solver> allSolversByCombo = new HashMap<>();

    // Vector containing all of the solver combo strings in the order the solvers are created
    private Vector<String> allSolverComboStringsOrdered = new Vector<>();

    // Solver choice combo in the OptimGUI dialog.
    private MJComboBox fSolverCombo;

    /**
     * One shared instance, so removeItemListener in removeChoiceListener detaches exactly the
     * listener that addChoiceListener attached.
     */
    private SolverChoiceListener fSolverChoiceListener = new SolverChoiceListener();

    private OptimGUIPanels optimGUIPanels;
    private OptimGUI optimGUI;
    private OptimGUIModels models;
    /**
     * When true, the fgoalattain, fmincon and fminimax option panels gain an OptimUseParallel
     * entry. fgoalattain and fminimax also switch to their "parallel" csh page.
     */
    private boolean bHasUseParallel = false;

    /**
     * hasUseParallel is unboxed, so it must not be null. optimGUIPanels must already hold the
     * problem widgets and the solver combo, because createSolvers reads both.
     */
    public OptimGUISolvers(OptimGUIPanels optimGUIPanels, OptimGUI optimGUI,
                           String solvers, Boolean hasUseParallel) {
        // Create master matlab token
        if (Matlab.isMatlabAvailable()) {
            fMatlab = new Matlab();
        }
        this.optimGUIPanels = optimGUIPanels;
        this.optimGUI = optimGUI;
        this.bHasUseParallel = hasUseParallel.booleanValue();
        models = OptimGUIModels.getOptimGUIModels();
        // Must stay last: the solver builders read optimGUIPanels and bHasUseParallel, which are
        // set above.
        createSolvers(solvers);
    }

    /**
     * Fills the combo once from allSolverComboStringsOrdered, so it must run after every solver
     * has been created. A solver created later would not appear in the combo.
     */
    private void setupSolverCombo() {
        // get the Solver combo from the panels
        fSolverCombo = optimGUIPanels.getSolverCombo();
        // populate solver combo with the combo entries in their stored order
        for (int i = 0; i < allSolverComboStringsOrdered.size(); i++) {
            // The choice listener is not attached yet. So when the first item added gets selected
            // automatically, solverChoiceChangedAction is not called.
            fSolverCombo.addItem(allSolverComboStringsOrdered.elementAt(i));
        }
        fSolverCombo.setName("SolverCombo");
        Dimension dim = fSolverCombo.getPreferredSize();
        // Fixes the preferred width at 100 pixels and keeps the preferred height from the combo's
        // contents.
        dim.width = 100;
        fSolverCombo.setPreferredSize(dim);
    }

    public void clearCurrentSolverProblemFields() {
        // The selected item is the combo entry text, not the plain solver name. This requires
        // setupSolverCombo to have run and an item to be selected.
        Solver solver = getSolver((String) fSolverCombo.getSelectedItem());
        solver.clearProblemFields();
    }

    // Returns false if any required problem fields are empty, true otherwise.
    public boolean selectedSolverHasRequiredFields() {
        // Requires an item to be selected, as in clearCurrentSolverProblemFields.
        Solver specifiedSolver = getSolver((String) fSolverCombo.getSelectedItem());
        boolean retval = specifiedSolver.hasRequiredFields();
        return retval;
    }

    public Solver getSolverFromName(String solverName) {
        // Returns null for any name that was not created, including names absent from the list
        // given to the constructor.
        if (allSolvers.containsKey(solverName)) {
            return allSolvers.get(solverName);
        } else {
            return null;
        }
    }

    /**
     * Calls must be paired with removeChoiceListener. Swing keeps duplicate listeners, so two add
     * calls would run solverChoiceChangedAction twice per change.
     */
    public void addChoiceListener() {
        fSolverCombo.addItemListener(fSolverChoiceListener);
    }

    /**
     * Removing a listener that is not attached does nothing, so calling this twice in a row is
     * harmless.
     */
    public void removeChoiceListener() {
        fSolverCombo.removeItemListener(fSolverChoiceListener);
    }

    // Select the solver named matchStr as the startup solver.
    // If no solver with that name is found uses 'fmincon'.
    public void setSolver(String matchStr) {
        // Select the initially visible solver's combo
        removeChoiceListener();

        // The fallback needs "fmincon" in the solver list. If neither matchStr nor fmincon was
        // created, solverToMatch is null at the next call.
        Solver solverToMatch = getSolverFromName(matchStr);
        if (solverToMatch == null) {
            solverToMatch = getSolverFromName("fmincon");
        }

        // The listener is detached around this call, so a programmatic selection does not trigger
        // solverChoiceChangedAction. The entry must equal a string added in setupSolverCombo
        // exactly, or the selection does not change.
        fSolverCombo.setSelectedItem(solverToMatch.getComboEntry());

        // Listen to combo changes again
        addChoiceListener();
    }

    /**
     * A solver is created when its name occurs anywhere in filenameList, so separators and order
     * in the list do not matter. Solvers are created in the fixed order of the blocks below. That
     * order is the order of allSolverComboStringsOrdered, and so of the combo entries. Ends by
     * calling setupSolverCombo, which requires all creations to be done first.
     */
    private void createSolvers(String filenameList) {

        // Create each solver whose name appears in filenameList.

        String solverName;

        //-----------------------------------------------------------------------

        // bintprog
        solverName = "bintprog";
        // indexOf tests for a substring, not a whole word. For example, "gamultiobj" in the list
        // also satisfies the "ga" test below.
        if (filenameList.indexOf(solverName) != -1) {
            createBintprogSolver();
        }
        // fgoalattain
        solverName = "fgoalattain";
        if (filenameList.indexOf(solverName) != -1) {
            createFgoalattainSolver();
        }
        // fminbnd
        solverName = "fminbnd";
        if (filenameList.indexOf(solverName) != -1) {
            createFminbndSolver();
        }
        // fmincon
        solverName = "fmincon";
        if (filenameList.indexOf(solverName) != -1) {
            createFminconSolver();
        }
        // fminimax
        solverName = "fminimax";
        if (filenameList.indexOf(solverName) != -1) {
            createFminimaxSolver();
        }
        // fminsearch
        solverName = "fminsearch";
        if (filenameList.indexOf(solverName) != -1) {
            createFminsearchSolver();
        }
        // fminunc
        solverName = "fminunc";
        if (filenameList.indexOf(solverName) != -1) {
            createFminuncSolver();
        }
        // fseminf
        solverName = "fseminf";
        if (filenameList.indexOf(solverName) != -1) {
            createFseminfSolver();
        }
        // fsolve
        solverName = "fsolve";
        if (filenameList.indexOf(solverName) != -1) {
            createFsolveSolver();
        }
        // fzero
        solverName = "fzero";
        if (filenameList.indexOf(solverName) != -1) {
            createFzeroSolver();
        }
        // ga
        solverName = "ga";
        if (filenameList.indexOf(solverName) != -1) {
            createGASolver();
        }
        // gamultiobj
        solverName = "gamultiobj";
        if (filenameList.indexOf(solverName) != -1) {
            createGAMultiObjSolver();
        }
        // linprog
        solverName = "linprog";
        if (filenameList.indexOf(solverName) != -1) {
            createLinprogSolver();
        }
        // lsqcurvefit
        solverName = "lsqcurvefit";
        if (filenameList.indexOf(solverName) != -1) {
            createLsqcurvefitSolver();
        }
        // lsqlin
        solverName = "lsqlin";
        if (filenameList.indexOf(solverName) != -1) {
            createLsqlinSolver();
        }
        // lsqnonlin
        solverName = "lsqnonlin";
        if (filenameList.indexOf(solverName) != -1) {
            createLsqnonlinSolver();
        }
        // lsqnonneg
        solverName = "lsqnonneg";
        if (filenameList.indexOf(solverName) != -1) {
            createLsqnonnegSolver();
        }
        // patternsearch
        solverName = "patternsearch";
        if (filenameList.indexOf(solverName) != -1) {
            createPatternSearchSolver();
        }
        // quadprog
        solverName = "quadprog";
        if (filenameList.indexOf(solverName) != -1) {
            createQuadprogSolver();
        }
        // simulannealbnd
        solverName = "simulannealbnd";
        if (filenameList.indexOf(solverName) != -1) {
            createSimulAnnealBndSolver();
        }
        // threshacceptbnd
        solverName = "threshacceptbnd";
        if (filenameList.indexOf(solverName) != -1) {
            createTheshAcceptBndSolver();
        }
        //-----------------------------------------------------------------------

        // finalize the data structures for the display
        setupSolverCombo();

    }

    /**
     * Builds the bintprog panels and solver. The new solver object is not kept here, so it is
     * found later only if its constructor registers it in the lookup maps. The same applies to
     * every create method.
     */
    private void createBintprogSolver() {
        final OptimGUIProblemWidgets problemWidgets = optimGUIPanels.getProblemWidgets();
        Vector<OptimGUIGroup> opG;
        Vector<OptimGUIGroup> probG;
        // create bintprog problem panel
        probG = new Vector<>();
        // Rows appear in array order. The row keys must be ones that getProblemPanelRow knows.
        probG.addElement(new OptimGUIGroup(OptimGUI.getString("title.problem"),
                new OptimGUIProblemWidgets.ProblemPanelRow[]{
                        problemWidgets.getProblemPanelRow("PRF"),
                        problemWidgets.getProblemPanelRow("PRSeparator1"),
                        problemWidgets.getProblemPanelRow("PRConstraintLabel"),
                        problemWidgets.getProblemPanelRow("PRLinInEqu"),
                        problemWidgets.getProblemPanelRow("PRLinEqu"),
                        problemWidgets.getProblemPanelRow("PRSeparator2"),
                        problemWidgets.getProblemPanelRow("PRStartPointWithRadio")
                }));

        // Move probG to an array for use by constructor of BintprogSolver class
        final OptimGUIGroup[] probOMLArr = new OptimGUIGroup[probG.size()];
        // The array is sized from probG, so copyInto fills it exactly. Adding groups after this
        // line would not reach the solver.
        probG.copyInto(probOMLArr);

        // create bintprog options panel
        opG = new Vector<>();
        // Option groups are shown in the order they are added. Each group pairs a resource key for
        // its button with the option names it shows.
        opG.addElement(new OptimGUIGroup("optionButton.StoppingCriteria",
                new String[]{"MaxIter", "MaxNodes", "MaxTime", "TolFun"}));
        opG.addElement(new OptimGUIGroup("optionButton.AlgorithmSettings",
                new String[]{"NodeSearchStrategy", "BranchStrategy", "TolXInteger"}));
        opG.addElement(
                new OptimGUIGroup("optionButton.InnerIterativeStoppingCriteria",
                        new String[]{
                                "MaxRLPIter", "TolRLPFun"
                        }));
        opG.addElement(
                new OptimGUIGroup("optionButton.DisplayToCommandWindow",
                        new String[]{"DisplayV3",
                                "NodeDisplayInterval",
                                "Diagnostics"
                        }));

        // Move the options groups to an array for use by the constructor
        final OptimGUIGroup[] bintprogOptG = new OptimGUIGroup[opG.size()];
        opG.copyInto(bintprogOptG);

        // Create bintprog solver
        new BintprogSolver("bintprog", "bintprog - " + OptimGUI.getString("choice.bintprog"), probOMLArr,
                bintprogOptG, "csh_bintprog", new RunInfo(false));
    }

    /**
     * Builds fgoalattain. Unlike bintprog, no RunInfo is passed.
     */
    private void createFgoalattainSolver() {
        final OptimGUIProblemWidgets problemWidgets = optimGUIPanels.getProblemWidgets();
        Vector<OptimGUIGroup> opG;
        Vector<OptimGUIGroup> probG;
        // create fgoalattain problem panel
        probG = new Vector<>();
        probG.addElement(new OptimGUIGroup(OptimGUI.getString("title.problem"),
                new OptimGUIProblemWidgets.ProblemPanelRow[]{
                        problemWidgets.getProblemPanelRow("PRObjective"),
                        problemWidgets.getProblemPanelRow("PRFminimaxDeriv"),
                        problemWidgets.getProblemPanelRow("PRStartPointTF"),
                        problemWidgets.getProblemPanelRow("PRGoalsWeights"),
                        problemWidgets.getProblemPanelRow("PRSeparator1"),
                        problemWidgets.getProblemPanelRow("PRConstraintLabel"),
                        problemWidgets.getProblemPanelRow("PRLinInEqu"),
                        problemWidgets.getProblemPanelRow("PRLinEqu"),
                        problemWidgets.getProblemPanelRow("PRBounds"),
                        problemWidgets.getProblemPanelRow("PRNonLinCon"),
                        problemWidgets.getProblemPanelRow("PRGradConstr")
                }));

        // Move probG to an array for use by constructor of FgoalattainSolver class
        final OptimGUIGroup[] problemOMLSList = new OptimGUIGroup[probG.size()];
        probG.copyInto(problemOMLSList);

        // create fgoalattain options panel
        opG = new Vector<>();
        opG.addElement(new OptimGUIGroup("optionButton.StoppingCriteria",
                new String[]{
                        "MaxIter", "MaxFunEvals", "TolX", "TolFun",
                        "TolCon", "TolConSQP"
                }));
        opG.addElement(new OptimGUIGroup("optionButton.FunctionValueCheck",
                new String[]{"FunValCheck"}));

        // fgoalattain uses a different csh file and options display depending on whether
        // UseParallel is available
        String cshpageFgoal = "csh_fgoalattain";

        opG.addElement(new OptimGUIGroup("optionButton.UserSuppliedDerivatives",
                new String[]{"DerivativeCheck"}));
        // The csh page and the ApproximatedDerivatives group change together. Both depend only on
        // bHasUseParallel, which is fixed in the constructor.
        if (bHasUseParallel) {
            cshpageFgoal= "csh_fgoalattainparallel";
            opG.addElement(
                    new OptimGUIGroup("optionButton.ApproximatedDerivatives",
                            new String[]{
                                    "DiffMinChange",
                                    "DiffMaxChange",
                                    "FinDiffType",
                                    "OptimUseParallel"
                            }));
        } else {
            opG.addElement(
                    new OptimGUIGroup("optionButton.ApproximatedDerivatives",
                            new String[]{
                                    "DiffMinChange",
                                    "DiffMaxChange",
                                    "FinDiffType"
                            }));
        }


        opG.addElement(
                new OptimGUIGroup("optionButton.AlgorithmSettings",
                        new String[]{
                                "TypicalX",
                                "Separator",
                                "RelLineSrchBnd",
                                "RelLineSrchBndDuration",
                                "Separator",
                                "MeritFunction"
                        }));
        opG.addElement(
                new OptimGUIGroup("optionButton.MultiobjectiveProblemSettings",
                        new String[]{
                                "GoalsExactAchieve"
                        }));
        opG.addElement(
                new OptimGUIGroup("optionButton.InnerIterativeStoppingCriteria",
                        new String[]{"MaxSQPIter"}));
        opG.addElement(new OptimGUIGroup("optionButton.Plots", new String[]{"PlotFcns"}));
        opG.addElement(new OptimGUIGroup("optionButton.OutputFunction", new String[]{"OutputFcn"}));
        opG.addElement(new OptimGUIGroup("optionButton.DisplayToCommandWindow", new String[]{"DisplayV1", "Diagnostics"}));

        // Move the options groups to an array for use by the constructor
        final OptimGUIGroup[] optionsOMLSList = new OptimGUIGroup[opG.size()];
        opG.copyInto(optionsOMLSList);

        // Create fgoalattain solver
        new FgoalattainSolver("fgoalattain",
                "fgoalattain - " + OptimGUI.getString("choice.fgoalattain"),
                problemOMLSList,
                optionsOMLSList,
                cshpageFgoal);
    }


    /**
     * Builds fminbnd. Its problem panel has only the objective and the PRX1X2 row, with no start
     * point or constraint rows.
     */
    private void createFminbndSolver() {
        final OptimGUIProblemWidgets problemWidgets = optimGUIPanels.getProblemWidgets();
        Vector<OptimGUIGroup> opG;
        Vector<OptimGUIGroup> probG;
        // create fminbnd problem panel
        probG = new Vector<>();
        probG.addElement(new OptimGUIGroup(OptimGUI.getString("title.problem"),
                new OptimGUIProblemWidgets.ProblemPanelRow[]{
                        problemWidgets.getProblemPanelRow("PRObjective"),
                        problemWidgets.getProblemPanelRow("PRX1X2")
                }));

        // Move probG to an array for use by constructor of FminbndSolver class
        final OptimGUIGroup[] probOMLArr = new OptimGUIGroup[probG.size()];
        probG.copyInto(probOMLArr);

        // create fminbnd options panel
        opG = new Vector<>();
        opG.addElement(new OptimGUIGroup("optionButton.StoppingCriteria",
                new String[]{
                        "MaxIter", "MaxFunEvals", "TolX"
                }));
        opG.addElement(new OptimGUIGroup("optionButton.FunctionValueCheck",
                new String[]{"FunValCheck"}));
        opG.addElement(new OptimGUIGroup("optionButton.Plots", new String[]{"PlotFcns"}));
        opG.addElement(new OptimGUIGroup("optionButton.OutputFunction", new String[]{"OutputFcn"}));
        opG.addElement(new OptimGUIGroup("optionButton.DisplayToCommandWindow", new String[]{"DisplayV2"}));

        // Move the options groups to an array for use by the constructor
        final OptimGUIGroup[] optionsOMLArr = new OptimGUIGroup[opG.size()];
        opG.copyInto(optionsOMLArr);

        // Create fminbnd solver
        new FminbndSolver("fminbnd",
                "fminbnd - " + OptimGUI.getString("choice.fminbnd"),
                probOMLArr,
                optionsOMLArr,
                "csh_fminbnd");
    }

    /**
     * Builds fmincon. This solver is also the fallback in setSolver, so setSolver relies on
     * "fmincon" being in the constructor's list.
     */
    private void createFminconSolver() {
        final OptimGUIProblemWidgets problemWidgets = optimGUIPanels.getProblemWidgets();
        // One local name is used for both the solver name and the combo entry prefix, so the two
        // cannot differ.
        final String solverName = "fmincon";

        // create fmincon algorithm panel
        Vector<OptimGUIGroup> probG = new Vector<>();
        // First group has an empty title and holds only the algorithm row, so it appears above the
        // titled problem group.
        probG.addElement(new OptimGUIGroup("",
                new OptimGUIProblemWidgets.ProblemPanelRow[]{
                        problemWidgets.getProblemPanelRow("PRFminconAlg"),}));

        // create fmincon problem panel
        probG.addElement(new OptimGUIGroup(OptimGUI.getString("title.problem"),
                new OptimGUIProblemWidgets.ProblemPanelRow[]{
                        problemWidgets.getProblemPanelRow("PRObjective"),
                        problemWidgets.getProblemPanelRow("PRFminconDeriv"),
                        problemWidgets.getProblemPanelRow("PRStartPointTF"),
                        problemWidgets.getProblemPanelRow("PRSeparator1"),
                        problemWidgets.getProblemPanelRow("PRConstraintLabel"),
                        problemWidgets.getProblemPanelRow("PRLinInEqu"),
                        problemWidgets.getProblemPanelRow("PRLinEqu"),
                        problemWidgets.getProblemPanelRow("PRBounds"),
                        problemWidgets.getProblemPanelRow("PRNonLinCon"),
                        problemWidgets.getProblemPanelRow("PRGradConstr")
                }));

        // Move probG to an array for use by constructor of FminconSolver class
        final OptimGUIGroup[] problemOMLSList = new OptimGUIGroup[probG.size()];
        probG.copyInto(problemOMLSList);

        // create fmincon options panel
        Vector<OptimGUIGroup> opG = new Vector<>();
        opG.addElement(new OptimGUIGroup("optionButton.StoppingCriteria",
                new String[]{
                        "MaxIter", "MaxFunEvals", "TolX", "TolFun",
                        "TolCon", "TolConSQP", "Separator",
                        "ObjectiveLimit"
                }));
        opG.addElement(new OptimGUIGroup("optionButton.FunctionValueCheck",
                new String[]{"FunValCheck"}));
        opG.addElement(new OptimGUIGroup("optionButton.UserSuppliedDerivatives",
                new String[]{"DerivativeCheck",
                        "HessPattern", "HessMult"}));

        // fmincon's options display depends on whether UseParallel is available
        if (bHasUseParallel) {
            // Unlike fgoalattain and fminimax, fmincon keeps "csh_fmincon" whether or not
            // UseParallel is available. Only the option list changes.
            opG.addElement(
                    new OptimGUIGroup("optionButton.ApproximatedDerivatives",
                            new String[]{
                                    "DiffMinChange",
                                    "DiffMaxChange",
                                    "FinDiffType",
                                    "OptimUseParallel"
                            }));
        } else {
            opG.addElement(
                    new OptimGUIGroup("optionButton.ApproximatedDerivatives",
                            new String[]{
                                    "DiffMinChange",
                                    "DiffMaxChange",
                                    "FinDiffType"
                            }));
        }

        opG.addElement(new OptimGUIGroup("optionButton.Hessian",
                new String[]{"Hessian"}));
        opG.addElement(new OptimGUIGroup("optionButton.AlgorithmSettings",
                new String[]{
                        "PrecondBandWidth",
                        "TypicalX",
                        "Separator",
                        "RelLineSrchBnd",
                        "RelLineSrchBndDuration",
                        "Separator",
                        "SubproblemAlgorithm",
                        "FminconScaleProblem",
                        "AlwaysHonorConstraints",
                        "InitTrustRegionRadius",
                        "InitBarrierParam"
                }));
        opG.addElement(
                new OptimGUIGroup("optionButton.InnerIterativeStoppingCriteria",
                        new String[]{"MaxPCGIter",
                                "TolPCG",
                                "Separator",
                                "MaxSQPIter",
                                "Separator",
                                "MaxProjCGIter",
                                "TolProjCG",
                                "TolProjCGAbs"
                        }));
        opG.addElement(new OptimGUIGroup("optionButton.Plots", new String[]{"PlotFcns"}));
        opG.addElement(new OptimGUIGroup("optionButton.OutputFunction", new String[]{"OutputFcn"}));
        opG.addElement(new OptimGUIGroup("optionButton.DisplayToCommandWindow", new String[]{"DisplayV1", "Diagnostics"}));

        // Move the options groups to an array for use by the constructor
        final OptimGUIGroup[] optionsOMLSList = new OptimGUIGroup[opG.size()];
        opG.copyInto(optionsOMLSList);

        // Create fmincon solver
        new FminconSolver(solverName,
                solverName + " - " + OptimGUI.getString("choice.fmincon"),
                problemOMLSList,
                optionsOMLSList,
                "csh_fmincon");
    }

    /**
     * Builds fminimax. Its problem rows match fgoalattain's except that there is no PRGoalsWeights
     * row.
     */
    private void createFminimaxSolver() {
        final OptimGUIProblemWidgets problemWidgets = optimGUIPanels.getProblemWidgets();
        Vector<OptimGUIGroup> opG;
        Vector<OptimGUIGroup> probG;
        // create fminimax problem panel
        probG = new Vector<>();
        probG.addElement(new OptimGUIGroup(OptimGUI.getString("title.problem"),
                new OptimGUIProblemWidgets.ProblemPanelRow[]{
                        problemWidgets.getProblemPanelRow("PRObjective"),
                        problemWidgets.getProblemPanelRow("PRFminimaxDeriv"),
                        problemWidgets.getProblemPanelRow("PRStartPointTF"),
                        problemWidgets.getProblemPanelRow("PRSeparator1"),
                        problemWidgets.getProblemPanelRow("PRConstraintLabel"),
                        problemWidgets.getProblemPanelRow("PRLinInEqu"),
                        problemWidgets.getProblemPanelRow("PRLinEqu"),
                        problemWidgets.getProblemPanelRow("PRBounds"),
                        problemWidgets.getProblemPanelRow("PRNonLinCon"),
                        problemWidgets.getProblemPanelRow("PRGradConstr")
                }));

        // Move probG to an array for use by constructor of FminimaxSolver class
        final OptimGUIGroup[] problemOMLSList = new OptimGUIGroup[probG.size()];
        probG.copyInto(problemOMLSList);

        // create fminimax options panel
        opG = new Vector<>();
        opG.addElement(new OptimGUIGroup("optionButton.StoppingCriteria",
                new String[]{
                        "MaxIter", "MaxFunEvals", "TolX", "TolFun",
                        "TolCon", "TolConSQP"
                }));
        opG.addElement(new OptimGUIGroup("optionButton.FunctionValueCheck",
                new String[]{"FunValCheck"}));

        // fminimax uses a different csh file and options display depending on whether
        // UseParallel is available
        String cshpageFminimax = "csh_fminimax";
        opG.addElement(new OptimGUIGroup("optionButton.UserSuppliedDerivatives",
                new String[]{"DerivativeCheck"}));
        // As in fgoalattain, this flag chooses both the csh page and whether OptimUseParallel is
        // listed.
        if (bHasUseParallel) {
            cshpageFminimax = "csh_fminimaxparallel";
            opG.addElement(
                    new OptimGUIGroup("optionButton.ApproximatedDerivatives",
                            new String[]{
                                    "DiffMinChange",
                                    "DiffMaxChange",
                                    "FinDiffType",
                                    "OptimUseParallel"
                            }));
        } else {
            opG.addElement(
                    new OptimGUIGroup("optionButton.ApproximatedDerivatives",
                            new String[]{
                                    "DiffMinChange",
                                    "DiffMaxChange",
                                    "FinDiffType"
                            }));
        }

        opG.addElement(
                new OptimGUIGroup("optionButton.AlgorithmSettings",
                        new String[]{
                                "TypicalX",
                                "Separator",
                                "RelLineSrchBnd",
                                "RelLineSrchBndDuration",
                                "Separator",
                                "MeritFunction"
                        }));
        // MinAbsMax is the only multiobjective setting here, where fgoalattain uses
        // GoalsExactAchieve.
        opG.addElement(new OptimGUIGroup("optionButton.MultiobjectiveProblemSettings", new String[]{"MinAbsMax"}));
        opG.addElement(
                new OptimGUIGroup("optionButton.InnerIterativeStoppingCriteria",
                        new String[]{
                                "Separator", "MaxSQPIter"
                        }));
        opG.addElement(new OptimGUIGroup("optionButton.Plots", new String[]{"PlotFcns"}));
        opG.addElement(new OptimGUIGroup("optionButton.OutputFunction", new String[]{"OutputFcn"}));
        opG.addElement(new OptimGUIGroup("optionButton.DisplayToCommandWindow", new String[]{"DisplayV1", "Diagnostics"}));

        // Move the options groups to an array for use by the constructor
        final OptimGUIGroup[] optionsOMLSList = new OptimGUIGroup[opG.size()];
        opG.copyInto(optionsOMLSList);

        // Create fminimax solver
        new FminimaxSolver("fminimax",
                "fminimax - " + OptimGUI.getString("choice.fminimax"),
                problemOMLSList,
                optionsOMLSList,
                cshpageFminimax);
    }

    /**
     * Builds fminsearch. It has only an objective and a start point, and its option set has no
     * derivative, algorithm or constraint groups.
     */
    private void createFminsearchSolver() {
        final OptimGUIProblemWidgets problemWidgets = optimGUIPanels.getProblemWidgets();
        Vector<OptimGUIGroup> opG;
        Vector<OptimGUIGroup> probG;
        // create fminsearch problem panel
        probG = new Vector<>();
        probG.addElement(new OptimGUIGroup(OptimGUI.getString("title.problem"),
                new OptimGUIProblemWidgets.ProblemPanelRow[]{
                        problemWidgets.getProblemPanelRow("PRObjective"),
                        problemWidgets.getProblemPanelRow("PRStartPointTF")
                }));

        // Move probG to an array for use by constructor of FminsearchSolver class
        final OptimGUIGroup[] probOMLArr = new OptimGUIGroup[probG.size()];
        probG.copyInto(probOMLArr);

        // create fminsearch options panel
        opG = new Vector<>();
        opG.addElement(new OptimGUIGroup("optionButton.StoppingCriteria",
                new String[]{
                        "MaxIter", "MaxFunEvals", "TolX", "TolFun"
                }));
        opG.addElement(new OptimGUIGroup("optionButton.FunctionValueCheck",
                new String[]{"FunValCheck"}));
        opG.addElement(new OptimGUIGroup("optionButton.Plots", new String[]{"PlotFcns"}));
        opG.addElement(new OptimGUIGroup("optionButton.OutputFunction", new String[]{"OutputFcn"}));
        opG.addElement(new OptimGUIGroup("optionButton.DisplayToCommandWindow", new String[]{"DisplayV2"}));

        // Move the options groups to an array for use by the constructor
        final OptimGUIGroup[] optionsOMLArr = new OptimGUIGroup[opG.size()];
        opG.copyInto(optionsOMLArr);

        // Create fminsearch solver
        new FminsearchSolver("fminsearch",
                "fminsearch - " + OptimGUI.getString("choice.fminsearch"),
                probOMLArr,
                optionsOMLArr,
                "csh_fminsearch");
    }

}
