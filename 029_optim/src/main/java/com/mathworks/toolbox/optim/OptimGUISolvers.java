package com.mathworks.toolbox.optim;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.help.HelpPanel;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.toolbox.optim.OptimGUI.OptionChangedListener;
import com.mathworks.toolbox.optim.OptimGUIOptionWidgets.InteriorPointHessFunction;
import com.mathworks.toolbox.optim.OptimGUIOptionWidgets.OptimGUIOption;
import com.mathworks.toolbox.optim.OptimGUIProblemWidgets.FzeroStartPoint;
import com.mathworks.toolbox.optim.OptimGUIProblemWidgets.GARandChoice;
import com.mathworks.toolbox.optim.OptimGUIProblemWidgets.OptimGUIProblemFieldWidget;
import com.mathworks.toolbox.optim.OptimGUIProblemWidgets.ProblemPanelRow;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;
import javax.swing.JOptionPane;


/**
 * Owns every Solver built for one dialog. The Solver classes below are inner, non-static classes,
 * so each one reaches the maps, the panels, optimGUI, models and bHasUseParallel of its enclosing
 * instance directly, and a Solver can only be constructed through an instance of this class.
 */
public class OptimGUISolvers {

    /**
     * Run settings passed to a solver. Solvers built without one get a run that may be paused;
     * bintprog, linprog, lsqlin and the others built with false cannot be paused.
     */
    public class RunInfo {
        /**
         * Read through getAllowRunToBePaused. It is set once from the constructor argument, and no
         * method in this class changes it afterwards.
         */
        boolean bAllowRunToBePaused;

        public RunInfo(boolean bAllowRunToBePaused) {
            this.bAllowRunToBePaused = bAllowRunToBePaused;
        }

        public boolean getAllowRunToBePaused() {
            return bAllowRunToBePaused;
        }
    }

    /**
     * Turns a selection change in the solver combo into a full solver switch. The true argument
     * marks the change as user-driven, which is the only case in which solverChoiceChangedAction
     * may clear the option models and reset defaults.
     */
    private class SolverChoiceListener implements ItemListener {
        // Item listener for solver choice combo box. When a new solver is
        // selected in the combo box, this listener calls solverChoiceChangedAction.
        public void itemStateChanged(ItemEvent event) {
            // One selection change delivers a DESELECTED event for the old item and a SELECTED
            // event for the new one. Reacting only to SELECTED runs the switch once per change,
            // and always for the newly chosen entry.
            if (event.getStateChange() == ItemEvent.SELECTED) {
                solverChoiceChangedAction(true);
            }
        }
    }


    /**
     * Stays null when Matlab.isMatlabAvailable() is false at construction time.
     * solverChoiceChangedAction tests for null and then skips the option-reset call instead of
     * failing.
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
     * A single shared instance, so removeChoiceListener detaches exactly the listener that
     * addChoiceListener attached; a fresh instance per call could not be matched for removal.
     */
    private SolverChoiceListener fSolverChoiceListener = new SolverChoiceListener();

    /**
     * Source of the solver combo, the problem and option widget registries, the help panel and the
     * save-state panel used throughout this class and its solvers.
     */
    private OptimGUIPanels optimGUIPanels;
    /**
     * Receives the option-change listener registrations made by solver constructors, and is also
     * used for the busy signal and for appending messages to the results area.
     */
    private OptimGUI optimGUI;
    /**
     * Shared model store obtained in the constructor. Every enablement rule in this file reads
     * option values such as 'on', 'off' or '[]' from its complete option model.
     */
    private OptimGUIModels models;
    /**
     * Chooses between the parallel and non-parallel option groups and help topics. It must already
     * hold its final value when createSolvers runs, because the create methods and several
     * doSolverChangedActions methods read it.
     */
    private boolean bHasUseParallel = false;

    /**
     * Every field must be assigned before createSolvers is called: the create methods read
     * optimGUIPanels and bHasUseParallel, and the Solver constructors read optimGUI and models.
     * The solvers argument is a text searched for each known solver name.
     */
    public OptimGUISolvers(OptimGUIPanels optimGUIPanels, OptimGUI optimGUI,
                           String solvers, Boolean hasUseParallel) {
        // Create master matlab token
        if (Matlab.isMatlabAvailable()) {
            // The token is created only when the engine is available; otherwise fMatlab stays null
            // for the lifetime of this object.
            fMatlab = new Matlab();
        }
        this.optimGUIPanels = optimGUIPanels;
        this.optimGUI = optimGUI;
        // Unboxing a null Boolean throws a NullPointerException, so a caller must pass a non-null
        // value.
        this.bHasUseParallel = hasUseParallel.booleanValue();
        models = OptimGUIModels.getOptimGUIModels();
        // Runs last. It also fills the combo, so the solvers and the combo entries exist once the
        // constructor returns; the combo listener is not attached here, and addChoiceListener is
        // the method that attaches it.
        createSolvers(solvers);
    }

    /**
     * Called once, at the end of createSolvers, after every Solver constructor has appended its
     * combo entry. The combo therefore lists solvers in creation order, which is the fixed
     * sequence of checks in createSolvers and not the order in which names appear in the input
     * list.
     */
    private void setupSolverCombo() {
        // get the Solver combo from the panels
        fSolverCombo = optimGUIPanels.getSolverCombo();
        // populate solver combo with the combo entries in their stored order
        for (int i = 0; i < allSolverComboStringsOrdered.size(); i++) {
            // Every combo item comes from allSolverComboStringsOrdered, so each item is also a key
            // of allSolversByCombo and getSolver can resolve any selection the combo can hold.
            fSolverCombo.addItem(allSolverComboStringsOrdered.elementAt(i));
        }
        fSolverCombo.setName("SolverCombo");
        Dimension dim = fSolverCombo.getPreferredSize();
        // Only the width is overridden. The preferred height that the combo computed from its
        // items is kept, because the Dimension is read first and only its width field is changed.
        dim.width = 100;
        fSolverCombo.setPreferredSize(dim);
    }

    /**
     * Resolves the selected combo entry to its Solver and clears each problem field widget that
     * solver recorded, including the random-choice fields added with addNonStandardProblemWidgets.
     * Option widgets and model values are not touched.
     */
    public void clearCurrentSolverProblemFields() {
        Solver solver = getSolver((String) fSolverCombo.getSelectedItem());
        solver.clearProblemFields();
    }

    // Returns false if any required problem fields are empty, true otherwise.
    public boolean selectedSolverHasRequiredFields() {
        // Every Solver subclass in this file overrides hasRequiredFields and sends its collected
        // messages through displayMissingRequiredFieldsMessage, so this call can open a modal
        // error dialog, or a start-point warning for some solvers, before it returns.
        Solver specifiedSolver = getSolver((String) fSolverCombo.getSelectedItem());
        return specifiedSolver.hasRequiredFields();
    }

    /**
     * Looks up by the plain solver name, e.g. 'fmincon'. It returns null for a name whose solver
     * was never created, since createSolvers only builds the solvers found in its input list.
     */
    public Solver getSolverFromName(String solverName) {
        if (allSolvers.containsKey(solverName)) {
            return allSolvers.get(solverName);
        } else {
            return null;
        }
    }

    /**
     * Paired with removeChoiceListener around programmatic selections such as setSolver, so that
     * only selections made while the listener is attached start a solver switch.
     */
    public void addChoiceListener() {
        fSolverCombo.addItemListener(fSolverChoiceListener);
    }

    public void removeChoiceListener() {
        fSolverCombo.removeItemListener(fSolverChoiceListener);
    }

    // Select the solver named matchStr as the startup solver.
    // If no solver with that name is found uses 'fmincon'.
    public void setSolver(String matchStr) {
        // Select the initially visible solver's combo
        removeChoiceListener();

        // When matchStr names no created solver, for example a solver left out of the
        // constructor's list, the fmincon entry is looked up and selected instead.
        Solver solverToMatch = getSolverFromName(matchStr);
        if (solverToMatch == null) {
            solverToMatch = getSolverFromName("fmincon");
        }

        // This is a programmatic selection made while the listener is detached, so panels, help
        // topic and option defaults are not updated as part of this call;
        // solverChoiceChangedAction is the method that performs those steps.
        fSolverCombo.setSelectedItem(solverToMatch.getComboEntry());

        // Listen to combo changes again
        addChoiceListener();
    }

    /**
     * Each known name is tested with indexOf against filenameList, so the list's format is free as
     * long as each wanted name occurs in it as text. Example: 'fmincon linprog' creates exactly
     * the fmincon and linprog solvers, and the combo lists fmincon first because its check comes
     * earlier below.
     */
    private void createSolvers(String filenameList) {

        // Create each solver whose name appears in filenameList.

        String solverName;

        //-----------------------------------------------------------------------

        // bintprog
        solverName = "bintprog";
        // The checks run in a fixed sequence and each create method constructs and registers one
        // Solver, so this sequence is also the order of the entries in the solver combo.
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
            // This is the last creation check. After it, setupSolverCombo publishes the registered
            // entries to the combo, so a solver created after that call would be in the maps but
            // not in the combo.
            createTheshAcceptBndSolver();
        }
        //-----------------------------------------------------------------------

        // finalize the data structures for the display
        setupSolverCombo();

    }

    /**
     * Builds a single problem group titled with the 'title.problem' text, containing bintprog's
     * rows, then four option groups keyed by option-button names, and constructs a BintprogSolver
     * with RunInfo(false), so its runs are marked as not pausable.
     */
    private void createBintprogSolver() {
        final OptimGUIProblemWidgets problemWidgets = optimGUIPanels.getProblemWidgets();
        Vector<OptimGUIGroup> opG;
        Vector<OptimGUIGroup> probG;
        // create bintprog problem panel
        probG = new Vector<>();
        // Row names are keys into the shared problem widget registry, so the same row objects are
        // shared by every solver that names them; PRLinInEqu, for example, also appears in
        // fmincon, ga and quadprog.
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
        // The Solver constructors take arrays, so each Vector is copied into an array of exactly
        // its size before construction.
        probG.copyInto(probOMLArr);

        // create bintprog options panel
        opG = new Vector<>();
        // An option group takes an option-button key and a list of option keys. The keys are
        // resolved to widgets later, in Solver.setAllSolverOptionAndProblemWidgets, where any key
        // with no widget is skipped.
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
        // After this copy the BintprogSolver is constructed without keeping a reference. That is
        // enough: its Solver constructor stores it in allSolvers, allSolversByCombo and the
        // ordered combo list, which keep it reachable.
        opG.copyInto(bintprogOptG);

        // Create bintprog solver
        new BintprogSolver("bintprog", "bintprog - " + OptimGUI.getString("choice.bintprog"), probOMLArr,
                bintprogOptG, "csh_bintprog", new RunInfo(false));
    }

    /**
     * Same pattern as the other create methods, with two choices driven by bHasUseParallel: the
     * approximated-derivatives group gains OptimUseParallel, and the help topic becomes the
     * parallel one.
     */
    private void createFgoalattainSolver() {
        final OptimGUIProblemWidgets problemWidgets = optimGUIPanels.getProblemWidgets();
        Vector<OptimGUIGroup> opG;
        Vector<OptimGUIGroup> probG;
        // create fgoalattain problem panel
        probG = new Vector<>();
        // Beyond fminimax's rows, this problem group includes PRGoalsWeights, matching the goal
        // and weight fields that FgoalattainSolver.hasRequiredFields requires.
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
        // The per-solver texts for MaxIter, MaxFunEvals, TolX and TolFun from this group are
        // handed out by FgoalattainSolver.doSolverChangedActions each time the solver is selected.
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

        // DerivativeCheck sits in its own group. The DiffMinChange, DiffMaxChange, FinDiffType and
        // OptimUseParallel widgets chosen below are the ones whose enablement FgoalattainSolver
        // recomputes when GradObj, GradConstr or DerivativeCheck change.
        opG.addElement(new OptimGUIGroup("optionButton.UserSuppliedDerivatives",
                new String[]{"DerivativeCheck"}));
        // Example: with bHasUseParallel true the group holds four keys and the help topic becomes
        // csh_fgoalattainparallel; with false it holds three keys and csh_fgoalattain is kept.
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


        // 'Separator' entries sit between keys inside a group. Like every key, each one is looked
        // up with getOption and added to the solver's widget list only if a widget is returned.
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
        // The help topic passed to the constructor is the variable chosen above rather than a
        // literal, so the UseParallel branch decides which page the help panel shows when
        // fgoalattain is selected.
        opG.copyInto(optionsOMLSList);

        // Create fgoalattain solver
        new FgoalattainSolver("fgoalattain",
                "fgoalattain - " + OptimGUI.getString("choice.fgoalattain"),
                problemOMLSList,
                optionsOMLSList,
                cshpageFgoal);
    }


    /**
     * Builds fminbnd's two-row problem group, with the objective row and the PRX1X2 row, and five
     * option groups; FminbndSolver later checks the objective, x1 and x2 fields before a run.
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
        // There are only three stopping options here. On selection, FminbndSolver hands MaxIter
        // and MaxFunEvals the text '500' and TolX the text '1e-04'.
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
     * Builds fmincon's groups: an untitled first group holding only the algorithm row, the titled
     * problem group, and option groups whose approximated-derivatives content depends on
     * bHasUseParallel. The help topic passed is csh_fmincon, but
     * FminconSolver.algorithmChangedAction later shows an algorithm-specific page.
     */
    private void createFminconSolver() {
        final OptimGUIProblemWidgets problemWidgets = optimGUIPanels.getProblemWidgets();
        // Used both as the registry key and as the prefix of the combo text, so the two stay
        // identical for this solver.
        final String solverName = "fmincon";

        // create fmincon algorithm panel
        Vector<OptimGUIGroup> probG = new Vector<>();
        // An empty title gives the algorithm row a group of its own, ahead of the problem group.
        // fminunc, fsolve, linprog, lsqcurvefit, lsqlin, lsqnonlin and quadprog use the same
        // arrangement.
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
        // ObjectiveLimit comes after a separator; FminconSolver.setEnabledInteriorPointOnlyOptions
        // enables it only in the interior-point branch of algorithmChangedAction.
        opG.addElement(new OptimGUIGroup("optionButton.StoppingCriteria",
                new String[]{
                        "MaxIter", "MaxFunEvals", "TolX", "TolFun",
                        "TolCon", "TolConSQP", "Separator",
                        "ObjectiveLimit"
                }));
        opG.addElement(new OptimGUIGroup("optionButton.FunctionValueCheck",
                new String[]{"FunValCheck"}));
        // HessPattern and HessMult sit here. Their enablement is later driven by
        // hessianSparsityPatternAction and hessianChangedAction in FminconSolver.
        opG.addElement(new OptimGUIGroup("optionButton.UserSuppliedDerivatives",
                new String[]{"DerivativeCheck",
                        "HessPattern", "HessMult"}));

        // fmincon's options display depends on whether UseParallel is available
        if (bHasUseParallel) {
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

        // The Hessian key gets its own group. FminconSolver listens for changes to it, and
        // setEnabledInteriorPointOnlyOptions also toggles it.
        opG.addElement(new OptimGUIGroup("optionButton.Hessian",
                new String[]{"Hessian"}));
        // Mixes options for different algorithms. FminconSolver.algorithmChangedAction enables
        // PrecondBandWidth only in its default branch and RelLineSrchBnd only for active-set; the
        // last five keys are toggled by setEnabledInteriorPointOnlyOptions, which enables them
        // only for interior-point.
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
        // MaxPCGIter and TolPCG follow trustRegionMaxTolPCGDefaultZeroAction, MaxSQPIter follows
        // the active-set branch, and MaxProjCGIter, TolProjCG and TolProjCGAbs follow
        // setEnabledInteriorPointOnlyOptions.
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
     * Same layout as fgoalattain, without the goals and weights row and with MinAbsMax as the
     * multiobjective setting. The help topic switches to csh_fminimaxparallel when bHasUseParallel
     * is true.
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
        // Example: with parallel use available, OptimUseParallel is the fourth key of the
        // approximated-derivatives group and csh_fminimaxparallel becomes the topic; otherwise the
        // group has three keys and csh_fminimax stays.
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
     * The simplest unconstrained layout: objective and start point rows, and option groups without
     * derivative or algorithm settings. FminsearchSolver only sets per-solver texts on selection.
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


    /**
     * Uses raw Vectors, unlike the generic Vector<OptimGUIGroup> of the earlier methods; copyInto
     * still produces OptimGUIGroup arrays of the same shape, so FminuncSolver receives the same
     * kind of data.
     */
    private void createFminuncSolver()
    {
        // Problem panel for the fminunc solver

        OptimGUIProblemWidgets problemWidgets = optimGUIPanels.getProblemWidgets();
        Vector v = new Vector();
        
        //Choose solver
        OptimGUIProblemWidgets.ProblemPanelRow[] solver = 
            new OptimGUIProblemWidgets.ProblemPanelRow[] {   
                    problemWidgets.getProblemPanelRow("PRLargeMediumAlg"),
            };
        // An untitled group keeps the algorithm choice apart from the titled problem group. lsqlin
        // and quadprog reuse this same PRLargeMediumAlg row.
        v.addElement(new OptimGUIGroup("", solver));
        
        //Problem
        OptimGUIProblemWidgets.ProblemPanelRow[] problem = 
            new OptimGUIProblemWidgets.ProblemPanelRow[] {
                problemWidgets.getProblemPanelRow("PRObjective"),
                problemWidgets.getProblemPanelRow("PRFminuncDeriv"),
                problemWidgets.getProblemPanelRow("PRStartPointTF")
           };
        v.addElement(new OptimGUIGroup(OptimGUI.getString("title.problem"), problem));
        
        // Now create the array of groups from the contents of v.
        OptimGUIGroup[] probGroups = new OptimGUIGroup[v.size()];
        v.copyInto(probGroups);
        
        
        //Options panels for fminunc solver 
        Vector optionsGroups = new Vector();      
        optionsGroups.addElement(new OptimGUIGroup("optionButton.StoppingCriteria",
                    new String[] {"MaxIter", "MaxFunEvals", "TolX", "TolFun"}));
        optionsGroups.addElement(new OptimGUIGroup("optionButton.FunctionValueCheck",
                    new String[] {"FunValCheck"}));
        optionsGroups.addElement(new OptimGUIGroup("optionButton.UserSuppliedDerivatives",
                    new String[] {"DerivativeCheck", "HessPattern", "HessMult"}));
        // Besides the finite-difference settings, this group carries HessUpdate, InitialHessType
        // and InitialHessMatrix after a separator. FminuncSolver.largeScaleChangedAction enables
        // HessUpdate and InitialHessType only when LargeScale is 'off'.
        optionsGroups.addElement(new OptimGUIGroup("optionButton.ApproximatedDerivatives",
                    new String[] {"DiffMinChange", "DiffMaxChange", "FinDiffType", "Separator", "HessUpdate", 
                                  "InitialHessType", "InitialHessMatrix"}));
        optionsGroups.addElement(new OptimGUIGroup("optionButton.AlgorithmSettings",
                    new String[] {"PrecondBandWidth", "TypicalX"}));
        optionsGroups.addElement(new OptimGUIGroup("optionButton.InnerIterativeStoppingCriteria",
                    new String[] {"MaxPCGIter", "TolPCG"}));
        optionsGroups.addElement(new OptimGUIGroup("optionButton.Plots",
                    new String[] {"PlotFcns"}));
        optionsGroups.addElement(new OptimGUIGroup("optionButton.OutputFunction",
                    new String[] {"OutputFcn"}));
        optionsGroups.addElement(new OptimGUIGroup("optionButton.DisplayToCommandWindow",
                    new String[] {"DisplayV1", "Diagnostics"})); 
        OptimGUIGroup[] options = new OptimGUIGroup[optionsGroups.size()];
        optionsGroups.copyInto(options);
        
        // Help topic csh_fminunc is fixed here. Unlike fmincon, no parallel variant is chosen and
        // no UseParallel key is listed.
        new FminuncSolver("fminunc", "fminunc - " + OptimGUI.getString("choice.fminunc"), 
                probGroups, options, "csh_fminunc");
    } // createFminuncSolver

    /**
     * The problem rows add PRNumSeminfCon and PRSeminfConFcn to the objective, start point and
     * linear constraint rows. FseminfSolver.hasRequiredFields requires the ntheta and seminfcon
     * fields along with the objective and start point.
     */
    private void createFseminfSolver()
    {
        // Problem panel for the fseminf solver

        // Create a new vector. 
        OptimGUIProblemWidgets problemWidgets = optimGUIPanels.getProblemWidgets();
        Vector v = new Vector();  
      
        OptimGUIProblemWidgets.ProblemPanelRow[] prob = 
            new OptimGUIProblemWidgets.ProblemPanelRow[] {
                problemWidgets.getProblemPanelRow("PRObjective"),
                problemWidgets.getProblemPanelRow("PRFminimaxDeriv"),
                problemWidgets.getProblemPanelRow("PRStartPointTF"),
                problemWidgets.getProblemPanelRow("PRSeparator1"),
                problemWidgets.getProblemPanelRow("PRConstraintLabel"),
                problemWidgets.getProblemPanelRow("PRNumSeminfCon"),
                problemWidgets.getProblemPanelRow("PRSeminfConFcn"),
                problemWidgets.getProblemPanelRow("PRLinInEqu"),
                problemWidgets.getProblemPanelRow("PRLinEqu"),
                problemWidgets.getProblemPanelRow("PRBounds")
            };
        v.addElement(new OptimGUIGroup(OptimGUI.getString("title.problem"), prob));

        // Now create the array of groups from the contents of v.
        OptimGUIGroup[] probGroups = new OptimGUIGroup[v.size()];
        v.copyInto(probGroups);

        //Options panels for fseminf solver
        Vector optionsGroups = new Vector(); 
        optionsGroups.addElement(new OptimGUIGroup("optionButton.StoppingCriteria",
                    new String[] {"MaxIter", "MaxFunEvals", "TolX", "TolFun", "TolCon", "TolConSQP"}));
        optionsGroups.addElement(new OptimGUIGroup("optionButton.FunctionValueCheck",
                    new String[] {"FunValCheck"}));
        optionsGroups.addElement(new OptimGUIGroup("optionButton.UserSuppliedDerivatives",
                    new String[] {"DerivativeCheck"}));
        optionsGroups.addElement(new OptimGUIGroup("optionButton.ApproximatedDerivatives",
                    new String[] {"DiffMinChange", "DiffMaxChange", "FinDiffType"}));
        optionsGroups.addElement(new OptimGUIGroup("optionButton.AlgorithmSettings",
                    new String[] {"TypicalX", "Separator", "RelLineSrchBnd", "RelLineSrchBndDuration"}));
        optionsGroups.addElement(new OptimGUIGroup("optionButton.InnerIterativeStoppingCriteria",
                    new String[] {"MaxSQPIter"}));
        optionsGroups.addElement(new OptimGUIGroup("optionButton.Plots",
                    new String[] {"PlotFcns"}));
        optionsGroups.addElement(new OptimGUIGroup("optionButton.OutputFunction",
                    new String[] {"OutputFcn"}));
        optionsGroups.addElement(new OptimGUIGroup("optionButton.DisplayToCommandWindow",
                    new String[] {"DisplayV1", "Diagnostics"}));
        OptimGUIGroup[] options = new OptimGUIGroup[optionsGroups.size()];
        optionsGroups.copyInto(options);
        
        new FseminfSolver("fseminf", "fseminf - " + OptimGUI.getString("choice.fseminf"), 
          probGroups, options, "csh_fseminf");
    } // createFseminfSolver

    /**
     * The algorithm row goes in its own untitled group, followed by objective, derivatives and
     * start point. The options list JacobPattern and JacobMult, whose enablement FsolveSolver
     * recomputes from the Jacobian, Algorithm and LargeScale values.
     */
    private void createFsolveSolver()
    {
        // Problem panel for the fsolve solver

        // Create a new vector. 
        OptimGUIProblemWidgets problemWidgets = optimGUIPanels.getProblemWidgets();
        Vector v = new Vector();
        
        //Choose solver
        OptimGUIProblemWidgets.ProblemPanelRow[] solver = 
            new OptimGUIProblemWidgets.ProblemPanelRow[] {   
                    problemWidgets.getProblemPanelRow("PRFsolveAlg"),
            };
        v.addElement(new OptimGUIGroup("", solver));
      
        
        OptimGUIProblemWidgets.ProblemPanelRow[] prob = 
            new OptimGUIProblemWidgets.ProblemPanelRow[] {
                problemWidgets.getProblemPanelRow("PRObjective"),
                problemWidgets.getProblemPanelRow("PRFsolveDeriv"),
                problemWidgets.getProblemPanelRow("PRStartPointTF")
            };
        v.addElement(new OptimGUIGroup(OptimGUI.getString("title.problem"), prob));

        // Now create the array of groups from the contents of v.
        OptimGUIGroup[] problemGroups = new OptimGUIGroup[v.size()];
        v.copyInto(problemGroups);

        //Options panels for fsolve solver
        Vector optionsGroups = new Vector(); 
        optionsGroups.addElement(new OptimGUIGroup("optionButton.StoppingCriteria",
                    new String[] {"MaxIter", "MaxFunEvals", "TolX", "TolFun"}));
        optionsGroups.addElement(new OptimGUIGroup("optionButton.FunctionValueCheck",
                    new String[] {"FunValCheck"}));
        optionsGroups.addElement(new OptimGUIGroup("optionButton.UserSuppliedDerivatives",
                    new String[] {"DerivativeCheck", "JacobPattern", "JacobMult"}));
        optionsGroups.addElement(new OptimGUIGroup("optionButton.ApproximatedDerivatives",
                    new String[] {"DiffMinChange", "DiffMaxChange"}));
        // FsolveScaleProblem is enabled only for levenberg-marquardt, and LineSearchType only
        // under the conditions in FsolveSolver.enableLineSearchType.
        optionsGroups.addElement(new OptimGUIGroup("optionButton.AlgorithmSettings",
                    new String[] {"PrecondBandWidth", "TypicalX", "FsolveScaleProblem", "LineSearchType"}));
        optionsGroups.addElement(new OptimGUIGroup("optionButton.InnerIterativeStoppingCriteria",
                    new String[] {"MaxPCGIter", "TolPCG"}));
        optionsGroups.addElement(new OptimGUIGroup("optionButton.Plots",
                    new String[] {"PlotFcns"}));
        optionsGroups.addElement(new OptimGUIGroup("optionButton.OutputFunction",
                    new String[] {"OutputFcn"}));
        optionsGroups.addElement(new OptimGUIGroup("optionButton.DisplayToCommandWindow",
                    new String[] {"DisplayV3", "Diagnostics"})); 
        OptimGUIGroup[] options = new OptimGUIGroup[optionsGroups.size()];
        optionsGroups.copyInto(options);
        
        new FsolveSolver("fsolve", "fsolve - " + OptimGUI.getString("choice.fsolve"), 
          problemGroups, options, "csh_fsolve");
    } // createFsolveSolver

    /**
     * fzero has no constraint rows and only five single-key option groups; TolX is its only
     * stopping option.
     */
    private void createFzeroSolver()
    {
        // Problem panel for the fzero solver
        
        OptimGUIProblemWidgets problemWidgets = optimGUIPanels.getProblemWidgets();

        // Create a new vector and fill it up with groups.
        Vector v = new Vector();

        // This start point row is specific to fzero. FzeroSolver.hasRequiredFields separately
        // reads field X0V3 as an FzeroStartPoint for its interval check.
        OptimGUIProblemWidgets.ProblemPanelRow[] prob = 
            new OptimGUIProblemWidgets.ProblemPanelRow[] {
                problemWidgets.getProblemPanelRow("PREquation"),
                problemWidgets.getProblemPanelRow("PRFzeroStartPoint")
            };
        v.addElement(new OptimGUIGroup(OptimGUI.getString("title.problem"), prob));

        // Now create the array of groups from the contents of v.
        OptimGUIGroup[] problemGroups = new OptimGUIGroup[v.size()];
        v.copyInto(problemGroups);
        
        //Options panels for fzero solver
        Vector optionsGroups = new Vector();
        optionsGroups.addElement(new OptimGUIGroup("optionButton.StoppingCriteria",
                    new String[] {"TolX"}));
        optionsGroups.addElement(new OptimGUIGroup("optionButton.FunctionValueCheck",
                    new String[] {"FunValCheck"}));
        optionsGroups.addElement(new OptimGUIGroup("optionButton.Plots",
                    new String[] {"PlotFcns"}));
        optionsGroups.addElement(new OptimGUIGroup("optionButton.OutputFunction",
                    new String[] {"OutputFcn"}));
        optionsGroups.addElement(new OptimGUIGroup("optionButton.DisplayToCommandWindow",
                    new String[] {"DisplayV2"}));
        OptimGUIGroup[] options = new OptimGUIGroup[optionsGroups.size()];
        optionsGroups.copyInto(options);
        
        new FzeroSolver("fzero", "fzero - " + OptimGUI.getString("choice.fzero"), 
                problemGroups, options, "csh_fzero");
    } // createFzeroSolver

    /**
     * The problem group ends with the start point row that LinprogSolver enables or disables
     * depending on LargeScale and Simplex. The solver is built with a RunInfo that forbids
     * pausing.
     */
    private void createLinprogSolver()
    {
        // Problem panel for the linprog solver
        
        // Create a new vector. 
        OptimGUIProblemWidgets problemWidgets = optimGUIPanels.getProblemWidgets();
        Vector v = new Vector();
        
        //Choose solver
        OptimGUIProblemWidgets.ProblemPanelRow[] solver = 
            new OptimGUIProblemWidgets.ProblemPanelRow[] {   
                    problemWidgets.getProblemPanelRow("PRLinprogAlg"),
            };
        v.addElement(new OptimGUIGroup("", solver));
        
        //Problem
        OptimGUIProblemWidgets.ProblemPanelRow[] prob = 
            new OptimGUIProblemWidgets.ProblemPanelRow[] {
                problemWidgets.getProblemPanelRow("PRF"),
                problemWidgets.getProblemPanelRow("PRSeparator1"),
                problemWidgets.getProblemPanelRow("PRConstraintLabel"),
                problemWidgets.getProblemPanelRow("PRLinInEqu"),
                problemWidgets.getProblemPanelRow("PRLinEqu"),
                problemWidgets.getProblemPanelRow("PRBounds"),
                problemWidgets.getProblemPanelRow("PRSeparator2"),
                problemWidgets.getProblemPanelRow("PRStartPointWithRadio")
            };
        // Bounds are included here, and LinprogSolver.hasRequiredFields accepts any one of the six
        // linear constraint and bound fields as sufficient.
        v.addElement(new OptimGUIGroup(OptimGUI.getString("title.problem"), prob));

        // Now create the array of groups from the contents of v.
        OptimGUIGroup[] probGroups = new OptimGUIGroup[v.size()];
        v.copyInto(probGroups);
        
        //Options panels for linprog solver
        Vector optionsPanels = new Vector();
        // Only two option groups. LinprogSolver rewrites the default texts of MaxIter and TolFun
        // on selection and whenever a registered option change arrives.
        optionsPanels.addElement(new OptimGUIGroup("optionButton.StoppingCriteria",
                    new String[] {"MaxIter", "TolFun"}));
        optionsPanels.addElement(new OptimGUIGroup("optionButton.DisplayToCommandWindow",
                    new String[] {"DisplayV6", "Diagnostics"}));
        OptimGUIGroup[] options = new OptimGUIGroup[optionsPanels.size()];
        optionsPanels.copyInto(options);
        
        // The run may not be paused once started.
        new LinprogSolver("linprog", "linprog - " + OptimGUI.getString("choice.linprog"), 
          probGroups, options, "csh_linprog", new RunInfo(false));
    }

    /**
     * Adds the PRXDataYData row to the least-squares layout and reuses fsolve's derivative row;
     * LsqcurvefitSolver accordingly lists FsolveDerivatives among its problem-panel options.
     */
    private void createLsqcurvefitSolver()
    {
        // Problem panel for the lsqcurvefit solver

        // Create a new vector. 
        OptimGUIProblemWidgets problemWidgets = optimGUIPanels.getProblemWidgets();
        Vector v = new Vector();
        
        //Choose solver
        OptimGUIProblemWidgets.ProblemPanelRow[] solver = 
            new OptimGUIProblemWidgets.ProblemPanelRow[] {
                problemWidgets.getProblemPanelRow("PRLsqcurvefitAlg"),
            };
        v.addElement(new OptimGUIGroup("", solver));
        
        OptimGUIProblemWidgets.ProblemPanelRow[] prob =
            new OptimGUIProblemWidgets.ProblemPanelRow[] {
                problemWidgets.getProblemPanelRow("PRObjective"),
                problemWidgets.getProblemPanelRow("PRFsolveDeriv"),
                problemWidgets.getProblemPanelRow("PRStartPointTF"),
                problemWidgets.getProblemPanelRow("PRXDataYData"),
                problemWidgets.getProblemPanelRow("PRSeparator1"),
                problemWidgets.getProblemPanelRow("PRConstraintLabel"),
                problemWidgets.getProblemPanelRow("PRBounds")
           };
        v.addElement(new OptimGUIGroup(OptimGUI.getString("title.problem"), prob));

        // Now create the array of groups from the contents of v.
        OptimGUIGroup[] problemGroups = new OptimGUIGroup[v.size()];
        v.copyInto(problemGroups);
        
        //Options panels for lsqcurvefit solver
        Vector optionsGroups = new Vector();
        optionsGroups.addElement(new OptimGUIGroup("optionButton.StoppingCriteria",
                    new String[] {"MaxIter", "MaxFunEvals", "TolX", "TolFun"}));
        optionsGroups.addElement(new OptimGUIGroup("optionButton.FunctionValueCheck",
                    new String[] {"FunValCheck"}));
        optionsGroups.addElement(new OptimGUIGroup("optionButton.UserSuppliedDerivatives",
                    new String[] {"DerivativeCheck", "JacobPattern", "JacobMult"}));
        optionsGroups.addElement(new OptimGUIGroup("optionButton.ApproximatedDerivatives",
                    new String[] {"DiffMinChange", "DiffMaxChange"}));
        // LsqcurvefitScaleProblem is enabled only when Levenberg-Marquardt is effectively on, and
        // LineSearchType only when LargeScale and LevenbergMarquardt are both 'off' and Algorithm
        // is not 'levenberg-marquardt'.
        optionsGroups.addElement(new OptimGUIGroup("optionButton.AlgorithmSettings",
                    new String[] {"PrecondBandWidth", "TypicalX", "Separator", "LsqcurvefitScaleProblem", "LineSearchType"}));
        optionsGroups.addElement(new OptimGUIGroup("optionButton.InnerIterativeStoppingCriteria",
                    new String[] {"MaxPCGIter", "TolPCG"}));
        optionsGroups.addElement(new OptimGUIGroup("optionButton.Plots",
                    new String[] {"PlotFcns"}));
        optionsGroups.addElement(new OptimGUIGroup("optionButton.OutputFunction",
                    new String[] {"OutputFcn"}));
        optionsGroups.addElement(new OptimGUIGroup("optionButton.DisplayToCommandWindow",
                    new String[] {"DisplayV3", "Diagnostics"}));
        OptimGUIGroup[] options = new OptimGUIGroup[optionsGroups.size()];
        optionsGroups.copyInto(options);
        
        // Built with the five-argument constructor, so lsqcurvefit runs may be paused, unlike
        // lsqlin below.
        new LsqcurvefitSolver("lsqcurvefit", "lsqcurvefit - " + OptimGUI.getString("choice.lsqcurvefit"), 
          problemGroups, options, "csh_lsqcurvefit");
    } // createLsqcurvefitSolver

    /**
     * The PRCD_WITH_CONSTRAINTS row is followed by linear constraints, bounds and the start point.
     * The option groups are few, and the solver is built with RunInfo(false), so its runs cannot
     * be paused.
     */
    private void createLsqlinSolver()
    {
        // Problem panel for the lsqlin solver
        
        // Create a new vector. 
        OptimGUIProblemWidgets problemWidgets = optimGUIPanels.getProblemWidgets();
        Vector v = new Vector();
        
        //Choose solver
        OptimGUIProblemWidgets.ProblemPanelRow[] solver = 
            new OptimGUIProblemWidgets.ProblemPanelRow[] {   
                    problemWidgets.getProblemPanelRow("PRLargeMediumAlg"),
            };
        v.addElement(new OptimGUIGroup("", solver));
        
        //Problem
        OptimGUIProblemWidgets.ProblemPanelRow[] prob = 
            new OptimGUIProblemWidgets.ProblemPanelRow[] {
                problemWidgets.getProblemPanelRow("PRCD_WITH_CONSTRAINTS"),
                problemWidgets.getProblemPanelRow("PRSeparator1"),
                problemWidgets.getProblemPanelRow("PRConstraintLabel"),
                problemWidgets.getProblemPanelRow("PRLinInEqu"),
                problemWidgets.getProblemPanelRow("PRLinEqu"),
                problemWidgets.getProblemPanelRow("PRBounds"),
                problemWidgets.getProblemPanelRow("PRSeparator2"),
                problemWidgets.getProblemPanelRow("PRStartPointWithRadio")
            };
        v.addElement(new OptimGUIGroup(OptimGUI.getString("title.problem"), prob));

        // Now create the array of groups from the contents of v.
        OptimGUIGroup[] probGroups = new OptimGUIGroup[v.size()];
        v.copyInto(probGroups);
        
        //Options panels for lsqlin solver
        Vector optionsGroups = new Vector();
        optionsGroups.addElement(new OptimGUIGroup("optionButton.StoppingCriteria",
                    new String[] {"MaxIter", "TolFun"}));
        // JacobMult is the only user-supplied-derivative option here. LsqlinSolver enables it
        // whenever LargeScale is not 'off'.
        optionsGroups.addElement(new OptimGUIGroup("optionButton.UserSuppliedDerivatives",
                    new String[] {"JacobMult"}));
        optionsGroups.addElement(new OptimGUIGroup("optionButton.AlgorithmSettings",
                    new String[] {"PrecondBandWidth", "TypicalX"}));
        optionsGroups.addElement(new OptimGUIGroup("optionButton.InnerIterativeStoppingCriteria",
                    new String[] {"MaxPCGIter", "TolPCG"}));
        optionsGroups.addElement(new OptimGUIGroup("optionButton.DisplayToCommandWindow",
                    new String[] {"DisplayV5", "Diagnostics"}));
        OptimGUIGroup[] options = new OptimGUIGroup[optionsGroups.size()];
        optionsGroups.copyInto(options);
        
        new LsqlinSolver("lsqlin", "lsqlin - " + OptimGUI.getString("choice.lsqlin"), 
          probGroups, options, "csh_lsqlin", new RunInfo(false));
    }

    /**
     * Same option layout as lsqcurvefit apart from the scale-problem key. The problem rows drop
     * the data row and keep bounds as the only constraint, and LsqnonlinSolver enables that bounds
     * row only for trust-region-reflective.
     */
    private void createLsqnonlinSolver()
    {
        // Problem panel for the lsqnonlin solver
               
        // Create a new vector. 
        OptimGUIProblemWidgets problemWidgets = optimGUIPanels.getProblemWidgets();
        Vector v = new Vector();
        
        //Choose solver
        OptimGUIProblemWidgets.ProblemPanelRow[] solver = 
            new OptimGUIProblemWidgets.ProblemPanelRow[] {
                problemWidgets.getProblemPanelRow("PRLsqnonlinAlg"),
            };
        v.addElement(new OptimGUIGroup("", solver));
        
        OptimGUIProblemWidgets.ProblemPanelRow[] prob = 
            new OptimGUIProblemWidgets.ProblemPanelRow[] {
                problemWidgets.getProblemPanelRow("PRObjective"),
                problemWidgets.getProblemPanelRow("PRFsolveDeriv"),
                problemWidgets.getProblemPanelRow("PRStartPointTF"),
                problemWidgets.getProblemPanelRow("PRSeparator1"),
                problemWidgets.getProblemPanelRow("PRConstraintLabel"),
                problemWidgets.getProblemPanelRow("PRBounds")
            };
        v.addElement(new OptimGUIGroup(OptimGUI.getString("title.problem"), prob));

        // Now create the array of groups from the contents of v.
        OptimGUIGroup[] probGroups = new OptimGUIGroup[v.size()];
        v.copyInto(probGroups);
        
        //Options panels for lsqnonlin solver
        Vector optionsGroups = new Vector();
        optionsGroups.addElement(new OptimGUIGroup("optionButton.StoppingCriteria",
                    new String[] {"MaxIter", "MaxFunEvals", "TolX", "TolFun"}));
        optionsGroups.addElement(new OptimGUIGroup("optionButton.FunctionValueCheck",
                    new String[] {"FunValCheck"}));
        optionsGroups.addElement(new OptimGUIGroup("optionButton.UserSuppliedDerivatives",
                    new String[] {"DerivativeCheck", "JacobPattern", "JacobMult"}));
        optionsGroups.addElement(new OptimGUIGroup("optionButton.ApproximatedDerivatives",
                    new String[] {"DiffMinChange", "DiffMaxChange"}));
        optionsGroups.addElement(new OptimGUIGroup("optionButton.AlgorithmSettings",
                    new String[] {"PrecondBandWidth", "TypicalX", "Separator", "LsqnonlinScaleProblem", "LineSearchType"}));
        optionsGroups.addElement(new OptimGUIGroup("optionButton.InnerIterativeStoppingCriteria",
                    new String[] {"MaxPCGIter", "TolPCG"}));
        optionsGroups.addElement(new OptimGUIGroup("optionButton.Plots",
                    new String[] {"PlotFcns"}));
        optionsGroups.addElement(new OptimGUIGroup("optionButton.OutputFunction",
                    new String[] {"OutputFcn"}));
        optionsGroups.addElement(new OptimGUIGroup("optionButton.DisplayToCommandWindow",
                    new String[] {"DisplayV3", "Diagnostics"}));
        OptimGUIGroup[] options = new OptimGUIGroup[optionsGroups.size()];
        optionsGroups.copyInto(options);
        
        new LsqnonlinSolver("lsqnonlin", "lsqnonlin - " + OptimGUI.getString("choice.lsqnonlin"), 
          probGroups, options, "csh_lsqnonlin");
    } // createLsqnonlinSolver

    /**
     * The smallest layout: the PRCD row, a separator and the start point, with only two options.
     * LsqnonnegSolver gives TolX a formula as its default text.
     */
    private void createLsqnonnegSolver()
    {
        // Problem panel for the lsqnonneg solver

        // Create a new vector. 
        OptimGUIProblemWidgets problemWidgets = optimGUIPanels.getProblemWidgets();
        Vector v = new Vector();
        
        OptimGUIProblemWidgets.ProblemPanelRow[] prob = 
            new OptimGUIProblemWidgets.ProblemPanelRow[] {
                problemWidgets.getProblemPanelRow("PRCD"),
                problemWidgets.getProblemPanelRow("PRSeparator1"),
                problemWidgets.getProblemPanelRow("PRStartPointWithRadio")
            };
        v.addElement(new OptimGUIGroup(OptimGUI.getString("title.problem"), prob));

        // Now create the array of groups from the contents of v.
        OptimGUIGroup[] probGroups = new OptimGUIGroup[v.size()];
        v.copyInto(probGroups);
        
        //Options panels for lsqnonneg solver
        Vector optionsGroups = new Vector();
        optionsGroups.addElement(new OptimGUIGroup("optionButton.StoppingCriteria",
                    new String[] {"TolX"}));
        optionsGroups.addElement(new OptimGUIGroup("optionButton.DisplayToCommandWindow",
                    new String[] {"DisplayV4"}));
        OptimGUIGroup[] options = new OptimGUIGroup[optionsGroups.size()];
        optionsGroups.copyInto(options);
        
        new LsqnonnegSolver("lsqnonneg", "lsqnonneg - " + OptimGUI.getString("choice.lsqnonneg"), 
          probGroups, options, "csh_lsqnonneg");
    } // createLsqnonnegSolver

    // ------------------------------------------------------------------------
    private void createGASolver()
    // ------------------------------------------------------------------------
    {

        // Builds ga's groups. The last option group depends on bHasUseParallel and, like the help
        // topic, picks GADSUseParallel over Vectorized when parallel use is available.
        OptimGUIProblemWidgets problemWidgets = optimGUIPanels.getProblemWidgets();

        // ------------------------------------------------------------------------
        // Problem panel
        // -------------------------------------------------------------------------
        Vector problemGroups = new Vector();
        // There is no start point row. ga's required inputs are the fitness function and the
        // number of variables, the two fields GASolver.hasRequiredFields checks.
        problemGroups.addElement(
            new OptimGUIGroup(
                OptimGUI.getString("title.problem"),
                new OptimGUIProblemWidgets.ProblemPanelRow[] {
                    problemWidgets.getProblemPanelRow("PRfitnessfcn"),
                    problemWidgets.getProblemPanelRow("PRnvars"),
                    problemWidgets.getProblemPanelRow("PRSeparator1"),
                    problemWidgets.getProblemPanelRow("PRConstraintLabel"),
                    problemWidgets.getProblemPanelRow("PRLinInEqu"),
                    problemWidgets.getProblemPanelRow("PRLinEqu"),
                    problemWidgets.getProblemPanelRow("PRBounds"),
                    problemWidgets.getProblemPanelRow("PRNonLinCon") }));
        OptimGUIGroup[] problemOptimGUIGroups = new OptimGUIGroup[problemGroups.size()];
        problemGroups.copyInto(problemOptimGUIGroups);

        // -------------------------------------------------------------------------
        // Option panel
        // -------------------------------------------------------------------------
        Vector solverOptionGroups = new Vector();
        // Population options. GASolver disables PopulationType, CreationFcn, InitialPopulation,
        // InitialScores and PopInitRange for the duration of a run.
        solverOptionGroups.addElement(new OptimGUIGroup("optionButton.Population",
                                                        new String[] {"PopulationType",
                                                                      "PopulationSize",
                                                                      "CreationFcn",
                                                                      "InitialPopulation",
                                                                      "InitialScores",
                                                                      "PopInitRange"}));
        solverOptionGroups.addElement(new OptimGUIGroup("optionButton.FitnessScaling",
                                                        new String[] {"FitnessScalingFcn"}));
        solverOptionGroups.addElement(new OptimGUIGroup("optionButton.Selection",
                                                        new String[] {"GaSelectionFcn"}));
        solverOptionGroups.addElement(new OptimGUIGroup("optionButton.Reproduction",
                                                        new String[] {"EliteCount",
                                                                      "CrossoverFraction"}));
        solverOptionGroups.addElement(new OptimGUIGroup("optionButton.Mutation",
                                                        new String[] {"MutationFcn"}));
        solverOptionGroups.addElement(new OptimGUIGroup("optionButton.Crossover",
                                                        new String[] {"CrossoverFcn"}));
        solverOptionGroups.addElement(new OptimGUIGroup("optionButton.Migration",
                                                        new String[] {"MigrationDirection",
                                                                      "MigrationFraction",
                                                                      "MigrationInterval"}));
        solverOptionGroups.addElement(new OptimGUIGroup("optionButton.AlgorithmSettings",
                                                        new String[] {"InitialPenalty",
                                                                      "PenaltyFactor"}));
        solverOptionGroups.addElement(new OptimGUIGroup("optionButton.Hybrid",
                                                        new String[] {"GAHybridFcn"}));
        // StallTimeLimit and TolCon appear for ga but not for gamultiobj, whose stopping group
        // ends at TolFun.
        solverOptionGroups.addElement(new OptimGUIGroup("optionButton.StoppingCriteria",
                                                        new String[] {"Generations",
                                                                      "TimeLimit",
                                                                      "FitnessLimit",
                                                                      "StallGenLimit",
                                                                      "StallTimeLimit",
                                                                      "TolFun",
                                                                      "TolCon"}));
        solverOptionGroups.addElement(new OptimGUIGroup("optionButton.Plots",
                                                        new String[] {"PlotFcns"}));
        solverOptionGroups.addElement(new OptimGUIGroup("optionButton.OutputFunction",
                                                        new String[] {"OutputFcns"}));
        solverOptionGroups.addElement(new OptimGUIGroup("optionButton.DisplayToCommandWindow",
                                                        new String[] {"DisplayV7"}));
        // Assigned on both branches below, so csh always holds a value when it is passed to the
        // constructor.
        String csh;
        // Example: bHasUseParallel true yields help topic csh_gaparallel and the GADSUseParallel
        // option, false yields csh_gatool and Vectorized. GASolver.doSolverChangedActions later
        // gives the same chosen widget its label text.
        if (bHasUseParallel) {
            csh = "csh_gaparallel";
            solverOptionGroups.addElement(new OptimGUIGroup("optionButton.UserFunctionEvaluation",
                                                            new String[] {"GADSUseParallel"}));
        } else {
            csh = "csh_gatool";
            solverOptionGroups.addElement(new OptimGUIGroup("optionButton.UserFunctionEvaluation",
                                                            new String[] {"Vectorized"}));
        }
        OptimGUIGroup[] optionOptimGUIGroups = new OptimGUIGroup[solverOptionGroups.size()];
        solverOptionGroups.copyInto(optionOptimGUIGroups);
        // GASolver passes 'gads' as the product to Solver, so the help map file is looked up for
        // that product instead of 'optim'.
        new GASolver("ga", "ga - " + OptimGUI.getString("choice.ga"),
                     problemOptimGUIGroups, optionOptimGUIGroups, csh);
    }

    // ------------------------------------------------------------------------
    private void createGAMultiObjSolver()
    // ------------------------------------------------------------------------
    {

        // Mirrors createGASolver with multiobjective differences: no nonlinear constraint row,
        // MogaSelectionFcn and MogaHybridFcn keys, a Pareto settings group, and no fitness scaling
        // group or EliteCount.
        OptimGUIProblemWidgets problemWidgets = optimGUIPanels.getProblemWidgets();
        // ------------------------------------------------------------------------
        // Problem panel
        // -------------------------------------------------------------------------
        Vector problemGroups = new Vector();
        problemGroups.addElement(
            new OptimGUIGroup(
                OptimGUI.getString("title.problem"),
                new OptimGUIProblemWidgets.ProblemPanelRow[] {
                    problemWidgets.getProblemPanelRow("PRfitnessfcn"),
                    problemWidgets.getProblemPanelRow("PRnvars"),
                    problemWidgets.getProblemPanelRow("PRSeparator1"),
                    problemWidgets.getProblemPanelRow("PRConstraintLabel"),
                    problemWidgets.getProblemPanelRow("PRLinInEqu"),
                    problemWidgets.getProblemPanelRow("PRLinEqu"),
                    problemWidgets.getProblemPanelRow("PRBounds") }));
        OptimGUIGroup[] problemOptimGUIGroups = new OptimGUIGroup[problemGroups.size()];
        problemGroups.copyInto(problemOptimGUIGroups);

        // -------------------------------------------------------------------------
        // Option panel
        // -------------------------------------------------------------------------
        Vector solverOptionGroups = new Vector();
        solverOptionGroups.addElement(new OptimGUIGroup("optionButton.Population",
                                                        new String[] {"PopulationType",
                                                                      "PopulationSize",
                                                                      "CreationFcn",
                                                                      "InitialPopulation",
                                                                      "InitialScores",
                                                                      "PopInitRange"}));
        solverOptionGroups.addElement(new OptimGUIGroup("optionButton.Selection",
                                                        new String[] {"MogaSelectionFcn"}));
        solverOptionGroups.addElement(new OptimGUIGroup("optionButton.Reproduction",
                                                        new String[] {"CrossoverFraction"}));
        solverOptionGroups.addElement(new OptimGUIGroup("optionButton.Mutation",
                                                        new String[] {"MutationFcn"}));
        solverOptionGroups.addElement(new OptimGUIGroup("optionButton.Crossover",
                                                        new String[] {"CrossoverFcn"}));
        solverOptionGroups.addElement(new OptimGUIGroup("optionButton.Migration",
                                                        new String[] {"MigrationDirection",
                                                                      "MigrationFraction",
                                                                      "MigrationInterval"}));
        // DistanceMeasureFcn and ParetoFraction form the multiobjective group; no enablement rule
        // in this file acts on either of them.
        solverOptionGroups.addElement(new OptimGUIGroup("optionButton.MultiobjectiveProblemSettings",
                                                        new String[] {"DistanceMeasureFcn",
                                                                      "ParetoFraction"}));
        solverOptionGroups.addElement(new OptimGUIGroup("optionButton.Hybrid",
                                                        new String[] {"MogaHybridFcn"}));
        solverOptionGroups.addElement(new OptimGUIGroup("optionButton.StoppingCriteria",
                                                        new String[] { "Generations",
                                                                       "TimeLimit",
                                                                       "FitnessLimit",
                                                                       "StallGenLimit",
                                                                       "TolFun"}));
        solverOptionGroups.addElement(new OptimGUIGroup("optionButton.Plots",
                                                        new String[] {"PlotFcns"}));
        solverOptionGroups.addElement(new OptimGUIGroup("optionButton.OutputFunction",
                                                        new String[] {"OutputFcns"}));
        solverOptionGroups.addElement(new OptimGUIGroup("optionButton.DisplayToCommandWindow",
                                                        new String[] {"DisplayV7"}));
        String csh;
        // Example: parallel use available gives csh_mogaparallel and GADSUseParallel, otherwise
        // csh_mogatool and Vectorized.
        if (bHasUseParallel) {
            csh = "csh_mogaparallel";
            solverOptionGroups.addElement(new OptimGUIGroup("optionButton.UserFunctionEvaluation",
                                                            new String[] {"GADSUseParallel"}));
        } else {
            csh = "csh_mogatool";
            solverOptionGroups.addElement(new OptimGUIGroup("optionButton.UserFunctionEvaluation",
                                                            new String[] {"Vectorized"}));
        }
        OptimGUIGroup[] optionOptimGUIGroups = new OptimGUIGroup[solverOptionGroups.size()];
        solverOptionGroups.copyInto(optionOptimGUIGroups);
        new GAMultiObjSolver("gamultiobj", "gamultiobj - " + OptimGUI.getString("choice.gamultiobj"),
                             problemOptimGUIGroups, optionOptimGUIGroups, csh);
    }

    // ------------------------------------------------------------------------
    private void createPatternSearchSolver()
    // ------------------------------------------------------------------------
    {

        // Builds the poll, search, mesh, penalty, cache and stopping groups. The problem rows
        // match ga's constraint rows but start from the objective and a start point instead of the
        // number of variables.
        OptimGUIProblemWidgets problemWidgets = optimGUIPanels.getProblemWidgets();

        // ------------------------------------------------------------------------
        // Problem panel
        // -------------------------------------------------------------------------
        Vector problemGroups = new Vector();
        problemGroups.addElement(
            new OptimGUIGroup(
                OptimGUI.getString("title.problem"),
                new OptimGUIProblemWidgets.ProblemPanelRow[] {
                    problemWidgets.getProblemPanelRow("PRObjective"),
                    problemWidgets.getProblemPanelRow("PRStartPointTF"),
                    problemWidgets.getProblemPanelRow("PRSeparator1"),
                    problemWidgets.getProblemPanelRow("PRConstraintLabel"),
                    problemWidgets.getProblemPanelRow("PRLinInEqu"),
                    problemWidgets.getProblemPanelRow("PRLinEqu"),
                    problemWidgets.getProblemPanelRow("PRBounds"),
                    problemWidgets.getProblemPanelRow("PRNonLinCon") }));
        OptimGUIGroup[] problemOptimGUIGroups = new OptimGUIGroup[problemGroups.size()];
        problemGroups.copyInto(problemOptimGUIGroups);

        // -------------------------------------------------------------------------
        // Option panel
        // -------------------------------------------------------------------------
        Vector solverOptionGroups = new Vector();
        solverOptionGroups.addElement(new OptimGUIGroup("optionButton.Poll",
                                                        new String[] {"PollMethod",
                                                                    "CompletePoll",
                                                                    "PollingOrder" }));
        solverOptionGroups.addElement(new OptimGUIGroup("optionButton.Search",
                                                        new String[] {"CompleteSearch",
                                                                      "SearchMethod"}));

        solverOptionGroups.addElement(new OptimGUIGroup("optionButton.Mesh",
                                new String[] {"InitialMeshSize",
                                              "MaxMeshSize",
                                              "MeshAccelerator", "MeshRotate", "ScaleMesh",
                                              "MeshExpansion",
                                              "MeshContraction"}));
        solverOptionGroups.addElement(new OptimGUIGroup("optionButton.AlgorithmSettings",
                                                        new String[] {"InitialPenalty",
                                                                      "PenaltyFactor",
                                                                      "TolBind"}));
        solverOptionGroups.addElement(new OptimGUIGroup("optionButton.Cache",
                                                        new String[] {"Cache",
                                                                      "CacheTol", "CacheSize"}));
        solverOptionGroups.addElement(new OptimGUIGroup("optionButton.StoppingCriteria",
                                                        new String[] {"TolMesh",
                                                                      "MaxIter",
                                                                      "MaxFunEvals",
                                                                      "TimeLimit",
                                                                      "TolX",
                                                                      "TolFun",
                                                                      "TolCon"}));
        solverOptionGroups.addElement(new OptimGUIGroup("optionButton.Plots",
                                                        new String[] {"PlotFcns"}));
        solverOptionGroups.addElement(new OptimGUIGroup("optionButton.OutputFunction",
                                                        new String[] { "OutputFcns"}));

        solverOptionGroups.addElement(new OptimGUIGroup("optionButton.DisplayToCommandWindow",
                                                        new String[] {"DisplayV7"}));
        String csh;
        // Example: parallel use available gives csh_psearchparallel and GADSUseParallel, otherwise
        // csh_psearchtool and Vectorized.
        if (bHasUseParallel) {
            csh = "csh_psearchparallel";
            solverOptionGroups.addElement(new OptimGUIGroup("optionButton.UserFunctionEvaluation",
                                                            new String[] {"GADSUseParallel"}));
        } else {
            csh = "csh_psearchtool";
            solverOptionGroups.addElement(new OptimGUIGroup("optionButton.UserFunctionEvaluation",
                                                            new String[] {"Vectorized"}));
        }
        OptimGUIGroup[] optionOptimGUIGroups = new OptimGUIGroup[solverOptionGroups.size()];
        solverOptionGroups.copyInto(optionOptimGUIGroups);

        new PatternSearchSolver("patternsearch", "patternsearch - " + OptimGUI.getString("choice.ps"),
                                problemOptimGUIGroups, optionOptimGUIGroups, csh);
    }

    // ------------------------------------------------------------------------
    private void createQuadprogSolver()
    // ------------------------------------------------------------------------
    {
        // Two problem groups: the shared PRLargeMediumAlg row alone, then H and f with linear
        // constraints, bounds and the start point. The solver is built with RunInfo(false).
        OptimGUIProblemWidgets problemWidgets = optimGUIPanels.getProblemWidgets();
        // ------------------------------------------------------------------------
        // Problem panel
        // -------------------------------------------------------------------------
        Vector problemGroups = new Vector();

        problemGroups.addElement(
            new OptimGUIGroup(
                "",
                new OptimGUIProblemWidgets.ProblemPanelRow[] {
                    problemWidgets.getProblemPanelRow("PRLargeMediumAlg") }));

        problemGroups.addElement(
            new OptimGUIGroup(
                OptimGUI.getString("title.problem"),
                new OptimGUIProblemWidgets.ProblemPanelRow[] {
                    problemWidgets.getProblemPanelRow("PRHF"),
                    problemWidgets.getProblemPanelRow("PRSeparator1"),
                    problemWidgets.getProblemPanelRow("PRConstraintLabel"),
                    problemWidgets.getProblemPanelRow("PRLinInEqu"),
                    problemWidgets.getProblemPanelRow("PRLinEqu"),
                    problemWidgets.getProblemPanelRow("PRBounds"),
                    problemWidgets.getProblemPanelRow("PRSeparator2"),
                    problemWidgets.getProblemPanelRow("PRStartPointWithRadio") }));

        OptimGUIGroup[] problemOptimGUIGroups = new OptimGUIGroup[problemGroups.size()];
        problemGroups.copyInto(problemOptimGUIGroups);

        // -------------------------------------------------------------------------
        // Option panel
        // -------------------------------------------------------------------------
        Vector solverOptionGroups = new Vector();
        // TolX and TolFun here get their default text from
        // QuadprogSolver.setupOptionsAndProblemFields: '100*eps' when LargeScale is not 'off', an
        // empty string otherwise.
        solverOptionGroups.addElement(new OptimGUIGroup("optionButton.StoppingCriteria",
                                                        new String[] {"MaxIter",
                                                                      "TolX",
                                                                      "TolFun"}));
        solverOptionGroups.addElement(new OptimGUIGroup("optionButton.UserSuppliedDerivatives",
                                                        new String[] {"HessMult"}));
        solverOptionGroups.addElement(new OptimGUIGroup("optionButton.AlgorithmSettings",
                                                        new String[] {"PrecondBandWidth",
                                                                      "TypicalX"}));
        solverOptionGroups.addElement(new OptimGUIGroup("optionButton.InnerIterativeStoppingCriteria",
                                                        new String[] {"MaxPCGIter",
                                                                      "TolPCG"}));
        solverOptionGroups.addElement(new OptimGUIGroup("optionButton.DisplayToCommandWindow",
                                                        new String[] {"DisplayV5","Diagnostics"}));

        OptimGUIGroup[] optionOptimGUIGroups = new OptimGUIGroup[solverOptionGroups.size()];
        solverOptionGroups.copyInto(optionOptimGUIGroups);

        new QuadprogSolver("quadprog", "quadprog - " + OptimGUI.getString("choice.quadprog"),
                            problemOptimGUIGroups, optionOptimGUIGroups, "csh_quadprog",
                            new RunInfo(false));
    }

    // ------------------------------------------------------------------------
    private void createSimulAnnealBndSolver()
    // ------------------------------------------------------------------------
    {
        // Bounds are the only constraint rows. The options add annealing, acceptance and data type
        // groups, and help topic csh_satool is fixed regardless of bHasUseParallel.
        OptimGUIProblemWidgets problemWidgets = optimGUIPanels.getProblemWidgets();

        // ------------------------------------------------------------------------
        // Problem panel
        // -------------------------------------------------------------------------
        Vector problemGroups = new Vector();

        problemGroups.addElement(
            new OptimGUIGroup(
                OptimGUI.getString("title.problem"),
                new OptimGUIProblemWidgets.ProblemPanelRow[] {
                    problemWidgets.getProblemPanelRow("PRObjective"),
                    problemWidgets.getProblemPanelRow("PRStartPointTF"),
                    problemWidgets.getProblemPanelRow("PRSeparator1"),
                    problemWidgets.getProblemPanelRow("PRConstraintLabel"),
                    problemWidgets.getProblemPanelRow("PRBounds") }));
        OptimGUIGroup[] problemOptimGUIGroups = new OptimGUIGroup[problemGroups.size()];
        problemGroups.copyInto(problemOptimGUIGroups);

        // -------------------------------------------------------------------------
        // Option panel
        // -------------------------------------------------------------------------
        Vector solverOptionGroups = new Vector();
        solverOptionGroups.addElement(new OptimGUIGroup("optionButton.StoppingCriteria",
                                                        new String[] {"MaxIter",
                                                                      "MaxFunEvals",
                                                                      "TimeLimit",
                                                                      "TolFun",
                                                                      "ObjectiveLimit",
                                                                      "StallIterLimit"}));
        // InitialTemperature from this group and DataType from the problem type group are the two
        // options that SimulAnnealBndSolver disables during a run.
        solverOptionGroups.addElement(new OptimGUIGroup("optionButton.AnnealingParameters",
                                                        new String[] { "AnnealingFcn",
                                                                       "ReannealInterval",
                                                                       "TemperatureFcn",
                                                                       "InitialTemperature"}));
        solverOptionGroups.addElement(new OptimGUIGroup("optionButton.AcceptanceCriteria",
                                                        new String[] { "SAAcceptanceFcn"}));
        solverOptionGroups.addElement(new OptimGUIGroup("optionButton.ProblemType",
                                                        new String[] {"DataType"}));
        solverOptionGroups.addElement(new OptimGUIGroup("optionButton.Hybrid",
                                                        new String[] { "GAHybridFcn",
                                                                       "HybridInterval"}));
        solverOptionGroups.addElement(new OptimGUIGroup("optionButton.Plots",
                                                        new String[] {"PlotFcns"}));
        solverOptionGroups.addElement(new OptimGUIGroup("optionButton.OutputFunction",
                                                        new String[] { "OutputFcns"}));
        solverOptionGroups.addElement(new OptimGUIGroup("optionButton.DisplayToCommandWindow",
                                                        new String[] {"DisplayV7",
                                                                      "DisplayInterval"}));
        OptimGUIGroup[] optionOptimGUIGroups = new OptimGUIGroup[solverOptionGroups.size()];
        solverOptionGroups.copyInto(optionOptimGUIGroups);
        new SimulAnnealBndSolver("simulannealbnd", "simulannealbnd - " + OptimGUI.getString("choice.sa"),
                                problemOptimGUIGroups, optionOptimGUIGroups, "csh_satool");
    }

    // ------------------------------------------------------------------------
    private void createTheshAcceptBndSolver()
    // ------------------------------------------------------------------------
    {
        // Same as createSimulAnnealBndSolver except for THAcceptanceFcn in the acceptance group,
        // the 'choice.th' combo text and help topic csh_tatool.
        OptimGUIProblemWidgets problemWidgets = optimGUIPanels.getProblemWidgets();

        // ------------------------------------------------------------------------
        // Problem panel
        // -------------------------------------------------------------------------
        Vector problemGroups = new Vector();

        problemGroups.addElement(
            new OptimGUIGroup(
                OptimGUI.getString("title.problem"),
                new OptimGUIProblemWidgets.ProblemPanelRow[] {
                    problemWidgets.getProblemPanelRow("PRObjective"),
                    problemWidgets.getProblemPanelRow("PRStartPointTF"),
                    problemWidgets.getProblemPanelRow("PRSeparator1"),
                    problemWidgets.getProblemPanelRow("PRConstraintLabel"),
                    problemWidgets.getProblemPanelRow("PRBounds") }));
        OptimGUIGroup[] problemOptimGUIGroups = new OptimGUIGroup[problemGroups.size()];
        problemGroups.copyInto(problemOptimGUIGroups);

        // -------------------------------------------------------------------------
        // Option panel
        // -------------------------------------------------------------------------
        Vector solverOptionGroups = new Vector();
        solverOptionGroups.addElement(new OptimGUIGroup("optionButton.StoppingCriteria",
                                                        new String[] {"MaxIter",
                                                                      "MaxFunEvals",
                                                                      "TimeLimit",
                                                                      "TolFun",
                                                                      "ObjectiveLimit",
                                                                      "StallIterLimit"}));
        solverOptionGroups.addElement(new OptimGUIGroup("optionButton.AnnealingParameters",
                                                        new String[] { "AnnealingFcn",
                                                                       "ReannealInterval",
                                                                       "TemperatureFcn",
                                                                       "InitialTemperature"}));
        solverOptionGroups.addElement(new OptimGUIGroup("optionButton.AcceptanceCriteria",
                                                        new String[] { "THAcceptanceFcn"}));
        solverOptionGroups.addElement(new OptimGUIGroup("optionButton.ProblemType",
                                                        new String[] {"DataType"}));
        solverOptionGroups.addElement(new OptimGUIGroup("optionButton.Hybrid",
                                                        new String[] { "GAHybridFcn",
                                                                       "HybridInterval"}));
        solverOptionGroups.addElement(new OptimGUIGroup("optionButton.Plots",
                                                        new String[] {"PlotFcns"}));
        solverOptionGroups.addElement(new OptimGUIGroup("optionButton.OutputFunction",
                                                        new String[] { "OutputFcns"}));
        solverOptionGroups.addElement(new OptimGUIGroup("optionButton.DisplayToCommandWindow",
                                                        new String[] {"DisplayV7",
                                                                      "DisplayInterval"}));
        OptimGUIGroup[] optionOptimGUIGroups = new OptimGUIGroup[solverOptionGroups.size()];
        solverOptionGroups.copyInto(optionOptimGUIGroups);
        new ThreshAcceptBndSolver("threshacceptbnd", "threshacceptbnd - " + OptimGUI.getString("choice.th"),
                                problemOptimGUIGroups, optionOptimGUIGroups, "csh_tatool");
    }

	/**
	 * Base record for one solver: name, combo text, help topic and map file, the group arrays it
	 * was built from, and the widget lists derived from them. Construction registers the instance
	 * in the outer maps. The methods subclasses override (solverSelectedActions,
	 * enableConditionally, hasRequiredFields, setEnableDuringRun, setSolverHasBeenSuccessfullyRun)
	 * have plain default behavior here.
	 */
	public class Solver
	{
		/**
		 * Key in allSolvers, and the value that solverChanged writes as the problem model's
		 * 'solver' entry.
		 */
		String solverName;
		/**
		 * Key in allSolversByCombo. It must be unique across solvers: a later solver with the same
		 * text would replace the earlier one in the map while the ordered list kept both entries.
		 */
		String comboEntry;			// text in the combo box
		/**
		 * Topic that solverChanged passes, with the map file, to HelpPanel.displayTopic when this
		 * solver becomes selected.
		 */
		String helpTopic;				
		/**
		 * Computed once in the constructor from the product name, 'optim' by default and 'gads'
		 * for ga, gamultiobj, patternsearch, simulannealbnd and threshacceptbnd.
		 */
		String mapfile;
		/**
		 * Kept as given. getProblemGroups and getOptionGroups return these same arrays, so a
		 * caller that changes an element changes what this solver holds.
		 */
		OptimGUIGroup[] problemGroups; 
		OptimGUIGroup[] optionGroups;   
		/**
		 * Starts false and is only ever set to true, by setSolverHasBeenSuccessfullyRun; no method
		 * in this file resets it.
		 */
		boolean bSolverHasBeenSuccessfullyRun = false;
		/**
		 * True from the two shorter constructors; false only where a create method passed
		 * RunInfo(false), namely bintprog, linprog, lsqlin and quadprog.
		 */
		RunInfo runInfo;
		
		// the widgets used by this solver
		Vector<OptimGUIOptionWidgets.OptimGUIOption> allSolverOptionWidgets = new Vector<OptimGUIOptionWidgets.OptimGUIOption>();
		/**
		 * Problem field widgets gathered from the group rows, plus any added through
		 * addNonStandardProblemWidgets. clearProblemFields, setEnabledAllWidgets and the subclass
		 * setEnableDuringRun overrides iterate this list.
		 */
		Vector<OptimGUIProblemWidgets.OptimGUIProblemFieldWidget> allSolverProblemWidgets = new Vector<OptimGUIProblemWidgets.OptimGUIProblemFieldWidget>();
		/**
		 * Every row of every problem group, in group order; only setEnabledAllWidgets reads this
		 * list.
		 */
		Vector<OptimGUIProblemWidgets.ProblemPanelRow> allSolverProblemPanelRows = new Vector<OptimGUIProblemWidgets.ProblemPanelRow>();
				
		/**
		 * Short form: product 'optim' and a run that may be paused.
		 */
		public Solver(String solverName, String comboEntry, OptimGUIGroup[] problemGroups, OptimGUIGroup[] optionGroups, String helpTopic) 
		{
			this(solverName, comboEntry, problemGroups, optionGroups, "optim", helpTopic, new RunInfo(true));
		}

		/**
		 * Product-specific form used by the 'gads' solvers; the run may still be paused.
		 */
		public Solver(String solverName, String comboEntry, OptimGUIGroup[] problemGroups, OptimGUIGroup[] optionGroups, String product, String helpTopic)
		{
			this(solverName, comboEntry, problemGroups, optionGroups, product, helpTopic, new RunInfo(true));
		}
		
		/**
		 * Full form. Registration happens here, inside each subclass's super call, so a subclass
		 * constructor's own statements run after the solver is already visible in the maps and the
		 * combo list.
		 */
		public Solver(String solverName, String comboEntry, OptimGUIGroup[] problemGroups, OptimGUIGroup[] optionGroups, String product, String helpTopic, RunInfo runInfo) 
		{
			this.solverName = solverName;
			this.comboEntry = comboEntry;
			this.helpTopic = helpTopic;
			// The map file is resolved for the product and 'helptargets'. getMapFile returns it
			// for solverChanged and for the algorithm-specific topics in FminconSolver.
			this.mapfile = MLHelpServices.getMapfileName(product,"helptargets");
			this.problemGroups = problemGroups;
			this.optionGroups = optionGroups;
			this.runInfo = runInfo;
			// register the solver so that it can be looked up either by its name or by its combo entry
			allSolvers.put(this.solverName, this);
			allSolversByCombo.put(this.comboEntry, this);
			// Appending here is what orders the combo; setupSolverCombo reads this list once,
			// after every solver exists.
			allSolverComboStringsOrdered.addElement(this.comboEntry);
			
 		    // Runs from the base constructor before any subclass field initializer or constructor
 		    // statement, so it can rely only on optionGroups, problemGroups and the outer
 		    // instance, which are already set at this point.
 		    setAllSolverOptionAndProblemWidgets();
		}

		/**
		 * Linear search over this solver's option widgets and, within each, the names from
		 * getOptionFields. Both loops stop at the first match, and false is returned when no
		 * widget lists the name.
		 */
		public boolean isSolverOption(String optionName)
		{
			boolean found = false;
			for (Enumeration e = allSolverOptionWidgets.elements(); e.hasMoreElements();)
			{
				OptimGUIOption option = (OptimGUIOption)e.nextElement();
				String[] names = option.getOptionFields();
				for(String name : names)
				{
					if(optionName.equals(name))
					{
						found = true;
						break;
					}
				}
				// This second break leaves the outer loop once the inner loop has found a match.
				if(found)
				{
					break;
				}
			}
			return found;
		}

		/**
		 * Same search as isSolverOption, but it returns the matching widget's conditionally
		 * enabled state. An option this solver does not show yields false, the same result as a
		 * shown but conditionally disabled one.
		 */
		public boolean isSolverOptionEnabled(String optionName)
		{
			boolean bOptionIsDisplayed = false;
			boolean retval = false;
			for (Enumeration e = allSolverOptionWidgets.elements(); e.hasMoreElements();)
			{
				OptimGUIOption option = (OptimGUIOption)e.nextElement();
				String[] names = option.getOptionFields();
				for(String name : names)
				{
					if(optionName.equals(name))
					{
						bOptionIsDisplayed = true;
						// Only the first widget listing the name is consulted, even if a later
						// widget lists it too.
						retval = option.getConditionallyEnabledState();
						break;
					}
				}
				if(bOptionIsDisplayed)
				{
					break;
				}
			}
			return retval;
		}

		/**
		 * Resolves the group definitions into widget lists: option keys through the option widget
		 * registry and problem rows through their field widgets. It appends without clearing, so
		 * each call adds entries again; the constructor is the only caller in this file.
		 */
		public void setAllSolverOptionAndProblemWidgets() 
		{
			OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();

			// get solver's option widgets from the Option Panel
			for(OptimGUIGroup g : optionGroups) 
			{
				for(String key : g.getOptionKeys()) 
				{
					OptimGUIOptionWidgets.OptimGUIOption o = optionWidgets.getOption(key);
					// getOption can return null for a key, and such keys are skipped instead of
					// being stored.
					if (o != null) 
					{
						allSolverOptionWidgets.addElement(o);
					}
				}
			}

			// get solver's problem widgets from the Problem Panel
			for(OptimGUIGroup g : problemGroups) 
			{
				for(OptimGUIProblemWidgets.ProblemPanelRow row : g.getProblemPanelRows())
				{
					// Rows are stored whether or not they carry field widgets, so
					// setEnabledAllWidgets toggles every row of the layout.
					allSolverProblemPanelRows.addElement(row);
					OptimGUIProblemWidgets.OptimGUIProblemFieldWidget[] rowWidgets = row.getProblemFieldWidgets();
					// A row may return null instead of an array, and an array may hold null
					// entries; both cases are skipped so that the widget list holds only real
					// widgets.
					if(rowWidgets != null)
					{
						for(OptimGUIProblemWidgets.OptimGUIProblemFieldWidget pfw : rowWidgets)
						{
							if(pfw != null)
							{
								allSolverProblemWidgets.addElement(pfw);
							}
						}
					}
				}

			}  
		}


		// add an option widget shown in the problem panels to this solver's list of option widgets
		public void addOptionsInProblemPanels(OptimGUIOption optField)
		{
			// Used by subclass constructors for option widgets shown in the problem panel, such as
			// an algorithm or derivatives choice, so those widgets join setEnabledAllWidgets, the
			// option searches and getAllSolverOptionWidgets. Duplicates are not checked.
			allSolverOptionWidgets.addElement(optField);
		}

		// add an existing OptimGUIProblemFieldWidget to the current solver's list of allSolverProblemWidgets.
		public void addNonStandardProblemWidgets(OptimGUIProblemWidgets.OptimGUIProblemFieldWidget pfw)
		{
			// For problem fields that no group row supplies, such as the random-choice fields of
			// ga, gamultiobj, patternsearch, simulannealbnd and threshacceptbnd, so they are
			// cleared and enabled together with the rest.
			allSolverProblemWidgets.addElement(pfw);
		}

		// set all the option and problem widgets entirely enabled or entirely disabled
		public void setEnableDuringRun(boolean bEnable) 
		{
			// The base behavior toggles every option widget, problem field and problem row of this
			// solver. ga, gamultiobj, patternsearch, simulannealbnd and threshacceptbnd override
			// it to toggle only a chosen subset of options plus the problem fields.
			setEnabledAllWidgets(bEnable);  
		}

		// return all of the current solver's allSolverOptionWidgets
		public Vector<OptimGUIOptionWidgets.OptimGUIOption> getAllSolverOptionWidgets()
		{
			// Returns the live list rather than a copy, so callers see later additions and any
			// change they make affects this solver.
			return allSolverOptionWidgets;
		}


		// called when this solver is selected: brings the option widgets back to this solver's defaults
		public void solverSelectedActions(boolean bInitDone)
		{
			// Every subclass override calls this first and then applies its own texts, defaults
			// and enablement on top of the state left here. The bInitDone argument is not read in
			// this base method.
			OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
			
			// PlotFcns gets an empty string before the model update; subclasses that have a plot
			// list pass it afterwards in their doSolverChangedActions.
			optionWidgets.getOption("PlotFcns").solverChangedAction("");
			
			// set up all default values for the relevant solver
			optionWidgets.updateSolverOptionWidgets(models.getCompleteOptionModel(), this);
			// set all option and problem fields enabled
			setEnabledAllWidgets(true);
			// Cleared as the last base step. The subclasses that put a random-choice checkbox into
			// the save state panel do so after calling this method, so the clear does not remove
			// it.
			optimGUIPanels.clearSaveStatePanel();
		}


		/**
		 * Three passes over option widgets, problem field widgets and problem rows, all set to the
		 * same state. Only this solver's lists are visited, but the widgets are shared objects, so
		 * other solvers that list them see the change.
		 */
		private void setEnabledAllWidgets(boolean bEnable) 
		{
			// set the enable state of a solver's option widgets 
			Enumeration oe = allSolverOptionWidgets.elements();
			while (oe.hasMoreElements()) 
			{
				OptimGUIOption w = (OptimGUIOption)oe.nextElement();
				w.setEnabled(bEnable);
			}

			// set the enable state of a solver's problem field widgets 
			Enumeration pe = allSolverProblemWidgets.elements();
			while (pe.hasMoreElements()) 
			{
				OptimGUIProblemWidgets.OptimGUIProblemFieldWidget pfw = (OptimGUIProblemWidgets.OptimGUIProblemFieldWidget)pe.nextElement(); 
				pfw.setEnabled(bEnable);
			}

			// set the enable state of a solver's problem field rows 
			Enumeration re = allSolverProblemPanelRows.elements();
			while (re.hasMoreElements()) 
			{
				OptimGUIProblemWidgets.ProblemPanelRow fr = (OptimGUIProblemWidgets.ProblemPanelRow)re.nextElement(); 
				fr.setEnabled(bEnable);
			}
		}


		// each separate solver must perform its required-fields test. No default fields here:
		public boolean hasRequiredFields()
		{
			// Base default: nothing is required and no dialog appears. Every subclass in this file
			// overrides it.
			return true;
		}

		public String getSolverName()
		{
			return solverName;
		}

		public String getComboEntry() 
		{
			return comboEntry;
		}

		public String getHelpTopic() 
		{
			return helpTopic;
		}

		/**
		 * Map file computed in the constructor; every displayTopic call in this file pairs it with
		 * a topic.
		 */
		public String getMapFile() 
		{
			return mapfile;
		}

		/**
		 * Clears field widgets only; option widgets and model values stay as they are.
		 */
		public void clearProblemFields()
		{
			Enumeration e = allSolverProblemWidgets.elements();
			while(e.hasMoreElements())
			{
				OptimGUIProblemFieldWidget pfw = (OptimGUIProblemFieldWidget)e.nextElement();
				pfw.clearWidget();
			}
		}
		
		public OptimGUIGroup[] getOptionGroups()
		{
			return this.optionGroups;
		}

		public OptimGUIGroup[] getProblemGroups()
		{
			return this.problemGroups;
		}

		/**
		 * Never null for solvers built here: the two short constructors supply RunInfo(true), and
		 * the create methods that use the long form pass explicit instances.
		 */
		public RunInfo getRunInfo()
		{
			return this.runInfo;
		}
		
		// overridden by solvers whose options are enabled conditionally
		public void enableConditionally() {}

		/**
		 * Subclasses with a random-choice field override this to call it and then re-enable that
		 * field after a successful run.
		 */
		public void setSolverHasBeenSuccessfullyRun()
		{
			bSolverHasBeenSuccessfullyRun = true;
		}

		public boolean getSolverHasBeenSuccessfullyRun()
		{
			return bSolverHasBeenSuccessfullyRun;
		}
	}

	// Each solver has its own inner class derived from the general "Solver" class.

    private class FgoalattainSolver extends Solver implements OptionChangedListener
    {
    	/**
    	 * Registers for the four options that affect its enablement rules, then adds the two
    	 * derivative widgets shown in the problem panel to its option list so they are toggled and
    	 * searched with the other options. Registration happens after super, when the solver is
    	 * already in the outer maps.
    	 */
    	private FgoalattainSolver(String solverName, String comboEntry, OptimGUIGroup[] problemGroups, OptimGUIGroup[] optionGroups, String helpTopic)
    	{
    		super(solverName, comboEntry, problemGroups, optionGroups, helpTopic);
    		optimGUI.registerInterestInOptionChanging("RelLineSrchBnd", this);
    		optimGUI.registerInterestInOptionChanging("GradObj", this);
    		optimGUI.registerInterestInOptionChanging("GradConstr", this);
    		optimGUI.registerInterestInOptionChanging("DerivativeCheck", this);

            OptimGUIOptionWidgets optionWidgets = OptimGUIOptionWidgets.getOptimGUIOptionWidgets();
    		OptimGUIOption deriv = optionWidgets.getOption("FminimaxDerivatives");
    		addOptionsInProblemPanels(deriv);
    		OptimGUIOption dCon = optionWidgets.getOption("GradConstr");
    		addOptionsInProblemPanels(dCon);
    	}

        /**
         * Order matters: super restores widgets from the model and enables them all,
         * doSolverChangedActions then applies fgoalattain's texts, and enableConditionally runs
         * last so it can disable the options ruled out by the current GradObj, GradConstr,
         * DerivativeCheck and RelLineSrchBnd values.
         */
        public void solverSelectedActions(boolean bInitDone) 
    	{	
    		super.solverSelectedActions(bInitDone); //The part that is always done anyway, resetting all to defaults
    		doSolverChangedActions();
    		enableConditionally();
    	}
        

        /**
         * Each watched name runs only its own action, and GradObj and GradConstr share one. The
         * tests are independent ifs, so a name matching none of them is ignored.
         */
        public void  optionChanged(final String id, final Object newValue) 
    	{
    		if (id.equals("RelLineSrchBnd"))
    		{
    			relLineSrchBndChangedAction(newValue);
    		}

    		if (id.equals("GradObj") || id.equals("GradConstr"))
    		{
    			gradientChangedAction();
    		}
    		if (id.equals("DerivativeCheck"))
    		{
    			derivativeCheckChangedAction();
    		}
    	}

        /**
         * Recomputes DerivativeCheck from the gradient settings, then the four finite-difference
         * widgets from enableDiffMinMaxChange, which is evaluated once per widget against the same
         * model values.
         */
        private void gradientChangedAction() 
    	{
    		OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
    		OptimGUIOption deriv= optionWidgets.getOption("DerivativeCheck");
    		OptimGUIOption dMin = optionWidgets.getOption("DiffMinChange");
    		OptimGUIOption dMax = optionWidgets.getOption("DiffMaxChange");
    		OptimGUIOption fin  = optionWidgets.getOption("FinDiffType");
    		OptimGUIOption oup = optionWidgets.getOption("OptimUseParallel");
    		
    		deriv.setConditionallyEnabledState(enableDerivativeCheck());
    		dMin.setConditionallyEnabledState(enableDiffMinMaxChange());
    		dMax.setConditionallyEnabledState(enableDiffMinMaxChange());
    		fin.setConditionallyEnabledState(enableDiffMinMaxChange());
    		oup.setConditionallyEnabledState(enableDiffMinMaxChange());
    	}

    	/**
    	 * DerivativeCheck's own enable state is left alone: its value cannot change whether it is
    	 * enabled, only whether the finite-difference widgets that depend on it are.
    	 */
    	private void derivativeCheckChangedAction() 
    	{
    		OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
    		OptimGUIOption dMin = optionWidgets.getOption("DiffMinChange");
    		OptimGUIOption dMax = optionWidgets.getOption("DiffMaxChange");
    		OptimGUIOption fin  = optionWidgets.getOption("FinDiffType");
    		OptimGUIOption oup = optionWidgets.getOption("OptimUseParallel");
    		
    		dMin.setConditionallyEnabledState(enableDiffMinMaxChange());
    		dMax.setConditionallyEnabledState(enableDiffMinMaxChange());
    		fin.setConditionallyEnabledState(enableDiffMinMaxChange());
    		oup.setConditionallyEnabledState(enableDiffMinMaxChange());
    	}

    	/**
    	 * True when either gradient option is 'on'; any other value, such as 'off' or '[]', counts
    	 * as not supplied.
    	 */
    	private boolean enableDerivativeCheck()
    	{
    		return (models.getCompleteOptionModelValue("GradObj").equals("on")
    				|| models.getCompleteOptionModelValue("GradConstr").equals("on"));
    	}

    	/**
    	 * Worked cases: GradObj 'on', GradConstr 'off', DerivativeCheck 'off' gives true, because
    	 * not both gradients are supplied; both 'on' with DerivativeCheck 'off' gives false; both
    	 * 'on' with DerivativeCheck 'on' gives true through the first branch.
    	 */
    	private boolean enableDiffMinMaxChange()
    	{

    		boolean bEnableDiffMinChange = false;

    		if(enableDerivativeCheck() && models.getCompleteOptionModelValue("DerivativeCheck").equals("on"))
    		{
    			bEnableDiffMinChange = true;
    		}
    		else
    		{
    			String gradObjValue = models.getCompleteOptionModelValue("GradObj");
    			String gradConstrValue = models.getCompleteOptionModelValue("GradConstr");
    			if((gradObjValue.equals("on")) && (gradConstrValue.equals("on")))
    			{
    				bEnableDiffMinChange = false;
    			}
    			else
    				bEnableDiffMinChange = true;
    		}
    		return bEnableDiffMinChange;
    	}


    	/**
    	 * Hands fgoalattain's texts to the shared widgets, e.g. '400' for MaxIter and
    	 * '100*numberOfVariables' for MaxFunEvals. The same widgets receive other texts from other
    	 * solvers' doSolverChangedActions when those solvers are selected.
    	 */
    	private void doSolverChangedActions() 
    	{

    		OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
    		// for MaxIter
    		optionWidgets.getOption("MaxIter").solverChangedAction("400");
    		// for MaxFunEvals
    		optionWidgets.getOption("MaxFunEvals").solverChangedAction("100*numberOfVariables");
    		// for TolX
    		optionWidgets.getOption("TolX").solverChangedAction("1e-06");
    		// for TolFun
    		optionWidgets.getOption("TolFun").solverChangedAction("1e-06");
    		// for FunValCheck
    		optionWidgets.getOption("FunValCheck").solverChangedAction(OptimGUI.getString("checkbox.errorInfNanComplex"));

    		// for PlotFcns
    		optionWidgets.getOption("PlotFcns").solverChangedAction("@optimplotx @optimplotfunccount @optimplotfval @optimplotconstrviolation @optimplotstepsize @optimplotfirstorderopt");

    	}  

    	// Enable options conditionally if they need to be
    	public void enableConditionally() 
    	{
    		// Replays the three change actions with current model values, as if each option had
    		// just changed. RelLineSrchBndDuration follows RelLineSrchBnd first, then the
    		// gradient-dependent widgets are settled.
    		relLineSrchBndChangedAction(models.getCompleteOptionModelValue("RelLineSrchBnd"));
    		gradientChangedAction();
    		derivativeCheckChangedAction();
    	}

    	// Test for missing required fields:
    	public boolean hasRequiredFields()
    	{
    		// Checks the objective, start point, goals and weights fields, appending one message
    		// per empty field, so all four messages can appear together in one dialog.
    		boolean retVal;
    		StringBuffer sb = new StringBuffer("");
    		OptimGUIProblemWidgets problemWidgets = optimGUIPanels.getProblemWidgets();
    		if (problemWidgets.getProblemField("objective").isEmpty()) 
            {
    			sb.append(OptimGUI.getString("error.noObjectiveFunction"));
    		}
    		if (problemWidgets.getProblemField("X0V1").isEmpty()) 
            {
    			sb.append(OptimGUI.getString("error.noStartPoint"));
    		}
    		if (problemWidgets.getProblemField("goal").isEmpty()) 
            {
    			sb.append(OptimGUI.getString("error.noGoals"));
    		}
    		if (problemWidgets.getProblemField("weight").isEmpty()) 
            {
    			sb.append(OptimGUI.getString("error.noWeights"));
    		}
    		// An empty buffer means nothing is missing and returns true without a dialog;
    		// otherwise an error dialog lists the messages and false is returned.
    		retVal = displayMissingRequiredFieldsMessage(sb.toString());
    		return retVal; 
    	}
    }

    /**
     * No option listeners: fminbnd only supplies its own texts on selection and checks three
     * required fields.
     */
    private class FminbndSolver extends Solver 
    {
        private FminbndSolver(String solverName, String comboEntry, OptimGUIGroup[] problemGroups, OptimGUIGroup[] optionGroups, String helpTopic) 
    	{
    		super(solverName, comboEntry, problemGroups, optionGroups, helpTopic);
    	}
    	

    	private void doSolverChangedActions() 
    	{

    		OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
    		// fminbnd gives MaxIter and MaxFunEvals '500' and TolX '1e-04', while fmincon gives
    		// '400', '100*numberOfVariables' and '1e-06'.
    		optionWidgets.getOption("MaxIter").solverChangedAction("500");
    		// for MaxFunEvals
    		optionWidgets.getOption("MaxFunEvals").solverChangedAction("500");
    		// for TolX
    		optionWidgets.getOption("TolX").solverChangedAction("1e-04");
    		// for FunValCheck
    		optionWidgets.getOption("FunValCheck").solverChangedAction(OptimGUI.getString("checkbox.errorNanComplex"));

    		// for PlotFcns
    		optionWidgets.getOption("PlotFcns").solverChangedAction("@optimplotx @optimplotfunccount @optimplotfval");
    	}  

    	public void solverSelectedActions(boolean bInitDone) 
    	{
    		super.solverSelectedActions(bInitDone);
    		// No enableConditionally call follows, so after selection every fminbnd widget stays
    		// enabled as super left it.
    		doSolverChangedActions();
    	}

    	
    	// Test for missing required fields:
    	public boolean hasRequiredFields()
    	{
    		boolean retVal;
    		StringBuffer sb = new StringBuffer("");
    		OptimGUIProblemWidgets problemWidgets = optimGUIPanels.getProblemWidgets();
    		if (problemWidgets.getProblemField("objective").isEmpty()) 
            {
    			sb.append(OptimGUI.getString("error.noObjectiveFunction"));
    		}
    		if (problemWidgets.getProblemField("x1").isEmpty()) 
            {
    			sb.append(OptimGUI.getString("error.noX1"));
    		}
    		if (problemWidgets.getProblemField("x2").isEmpty()) 
            {
    			sb.append(OptimGUI.getString("error.noX2"));
    		}
    		retVal = displayMissingRequiredFieldsMessage(sb.toString());
    		return retVal; 
    	}
    }

    /**
     * Uses the seven-argument constructor so it can pass the RunInfo from createBintprogSolver;
     * the product is fixed to 'optim'.
     */
    private class BintprogSolver extends Solver 
    {

    	private BintprogSolver(String solverName, String comboEntry, OptimGUIGroup[] problemGroups, OptimGUIGroup[] optionGroups, String helpTopic, RunInfo runInfo) 
    	{
    		super(solverName, comboEntry, problemGroups, optionGroups, "optim", helpTopic, runInfo);
    	}

    	private void doSolverChangedActions()
    	{
    		OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
    		// MaxIter's text is a formula in numberOfVariables; TolFun gets '1e-03'.
    		optionWidgets.getOption("MaxIter").solverChangedAction("1e5*numberOfVariables");
    		optionWidgets.getOption("TolFun").solverChangedAction("1e-03");
    	}

    	public void solverSelectedActions(boolean bInitDone) 
    	{
    		super.solverSelectedActions(bInitDone);
    		doSolverChangedActions();
    	}
    	
    	/**
    	 * Only the f field is required. The true flag makes a successful check also warn through
    	 * checkStartPoint when field X0V2 is empty, without changing the true result.
    	 */
    	public boolean hasRequiredFields() 
    	{
    		StringBuffer sb = new StringBuffer("");
    		OptimGUIProblemWidgets problemWidgets = optimGUIPanels.getProblemWidgets();
    		if (problemWidgets.getProblemField("f").isEmpty()) 
            {
    			sb.append(OptimGUI.getString("error.noFunction"));
    		}
    		return displayMissingRequiredFieldsMessage(sb.toString(), true);
    	}
    }

    /**
     * Watches seven options and recomputes many enable states from Algorithm, the gradient
     * options, Hessian, DerivativeCheck and PrecondBandWidth. Its enableConditionally replays
     * those actions in a fixed order on selection, and hasRequiredFields adds a constraint check
     * and an interior-point Hessian function check.
     */
    private class FminconSolver extends Solver implements OptionChangedListener {
        private FminconSolver(String string, String string1, OptimGUIGroup[] group, OptimGUIGroup[] group1,
                String string2) {
            super(string, string1, group, group1, string2);
            // Each name registered here is dispatched in optionChanged below, so the strings must
            // match the tests there exactly.
            optimGUI.registerInterestInOptionChanging("Algorithm", this);
            optimGUI.registerInterestInOptionChanging("PrecondBandWidth", this);
            optimGUI.registerInterestInOptionChanging("RelLineSrchBnd", this);
            optimGUI.registerInterestInOptionChanging("Hessian", this);
            optimGUI.registerInterestInOptionChanging("GradObj", this);
            optimGUI.registerInterestInOptionChanging("GradConstr", this);
            optimGUI.registerInterestInOptionChanging("DerivativeCheck", this);
            OptimGUIOptionWidgets optionWidgets = OptimGUIOptionWidgets.getOptimGUIOptionWidgets();
            // Problem-panel option widgets added to this solver's option list so they are enabled,
            // disabled and searched with the rest; HessFcn is the widget from which
            // hasRequiredFields later reads the Hessian function text.
            super.addOptionsInProblemPanels(optionWidgets.getOption("FminconAlgorithm"));
            super.addOptionsInProblemPanels(optionWidgets.getOption("FminconDerivatives"));
            super.addOptionsInProblemPanels(optionWidgets.getOption("GradConstr"));
            super.addOptionsInProblemPanels(optionWidgets.getOption("HessFcn"));
        }

        // The Solver implements OptionChangedListener.optionChanged and
        // will be passed the option names and values.
        public void optionChanged(String name, Object newValue) {
            // Each test is separate, and a name matches at most one of them, so one call runs one
            // action; GradObj and GradConstr both map to gradientChangedAction.
            if (name.equals("Algorithm")) {
                algorithmChangedAction(newValue);
            }
            if (name.equals("RelLineSrchBnd")) {
                relLineSrchBndChangedAction(newValue);
            }
            if (name.equals("Hessian")) {
                hessianChangedAction(newValue);
            }
            if (name.equals("GradObj") || name.equals("GradConstr")) {
                gradientChangedAction();
            }
            if (name.equals("DerivativeCheck")) {
                derivativeCheckChangedAction();
            }
            // PrecondBandWidth affects only the PCG iteration options, which the shared
            // trustRegionMaxTolPCGDefaultZeroAction sets.
            if (name.equals("PrecondBandWidth")) {
                trustRegionMaxTolPCGDefaultZeroAction();
            }
        }

        // The choice of algorithm has been changed,
        private void algorithmChangedAction(Object newAlgorithm) {
            // Three cases by the new value: 'active-set', 'interior-point', and everything else,
            // which covers 'trust-region-reflective' and the unset '[]'. Each case shows its help
            // page, enables or disables three problem rows, sets option enable states and sets the
            // default texts of MaxIter, MaxFunEvals and TolX.
            HelpPanel helpPanel = optimGUIPanels.getHelpPanel();
            OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
            OptimGUIOption precondBandWidth = optionWidgets.getOption("PrecondBandWidth");
            OptimGUIOption maxSqpIter = optionWidgets.getOption("MaxSQPIter");
            OptimGUIOption tolConSqp = optionWidgets.getOption("TolConSQP");
            OptimGUIOption hessMult = optionWidgets.getOption("HessMult");
            OptimGUIOption relLineSrchBnd = optionWidgets.getOption("RelLineSrchBnd");
            OptimGUIOption relLineSrchBndDuration = optionWidgets.getOption("RelLineSrchBndDuration");
            OptimGUIOption maxIter = optionWidgets.getOption("MaxIter");
            OptimGUIOption maxFunEvals = optionWidgets.getOption("MaxFunEvals");
            OptimGUIOption tolX = optionWidgets.getOption("TolX");

            // Runs first, so the derivative widgets match the current gradients before the
            // branches adjust other widgets; its rules read Algorithm from the model, not from
            // newAlgorithm.
            gradientChangedAction(); // Should work for both algorithms
            if (newAlgorithm.equals("active-set")) {
                // The help topic depends on both the algorithm and bHasUseParallel; e.g.
                // active-set with parallel use available shows csh_fminconactiveparallel.
                if (bHasUseParallel) {
                    helpPanel.displayTopic(getMapFile(), "csh_fminconactiveparallel");
                } else {
                    helpPanel.displayTopic(getMapFile(), "csh_fminconactive");
                }
                enableProblemRows(true);
                // The Trust Region CG Line search options don't apply to active-set algorithm.
                precondBandWidth.setConditionallyEnabledState(false);
                //The active-set algorithm can use either a positive integer or [] for options.RelLineSrchBnd.
                //If it is a positive integer, it can use options.RelLineSrchBndDuration. If it is [], it cannot.   
                relLineSrchBnd.setConditionallyEnabledState(true);
                // Example: RelLineSrchBnd '[]' disables RelLineSrchBndDuration, while '0.5'
                // enables it; this is the same rule that relLineSrchBndChangedAction applies.
                if (models.getCompleteOptionModelValue("RelLineSrchBnd").equals("[]")) {
                    relLineSrchBndDuration.setConditionallyEnabledState(false);
                } else {
                    relLineSrchBndDuration.setConditionallyEnabledState(true);
                }
                // The active-set should enable MaxSQPIter and TolConSQP
                maxSqpIter.setConditionallyEnabledState(true);
                tolConSqp.setConditionallyEnabledState(true);
                // Hessian mult function doesn't apply to active-set
                hessMult.setConditionallyEnabledState(false);
                // All the TolProjCG and InitBarrierParam, etc. options don't apply to active-set
                setEnabledInteriorPointOnlyOptions(false);
                // Active-set and the default branch share the texts '400', '100*numberOfVariables'
                // and '1e-06'; interior-point uses '1000', '3000' and '1e-10'.
                maxIter.setTextForDefaultRadio("400");
                maxFunEvals.setTextForDefaultRadio("100*numberOfVariables");
                tolX.setTextForDefaultRadio("1e-06");
            } else if (newAlgorithm.equals("interior-point")) {
                if (bHasUseParallel) {
                    helpPanel.displayTopic(getMapFile(), "csh_fminconipparallel");
                } else {
                    helpPanel.displayTopic(getMapFile(), "csh_fminconip");
                }
                // Interior-point enables the three problem rows as active-set does; only the
                // default branch disables them.
                enableProblemRows(true);
                // All the TolProjCG and InitBarrierParam, etc. options do apply to interior-point
                setEnabledInteriorPointOnlyOptions(true);
                // The Trust Region CG options don't apply to interior-point
                precondBandWidth.setConditionallyEnabledState(false);
                // The active-set options MaxSQPIter and TolConSQP apply only 
                // to active-set algorithm
                maxSqpIter.setConditionallyEnabledState(false);
                tolConSqp.setConditionallyEnabledState(false);
                hessMult.setConditionallyEnabledState(false);
                // Interior point ignores RelLineSrchBnd and RelLineSrchBndDuration
                relLineSrchBndDuration.setConditionallyEnabledState(false);
                relLineSrchBnd.setConditionallyEnabledState(false);
                maxIter.setTextForDefaultRadio("1000");
                maxFunEvals.setTextForDefaultRadio("3000");
                tolX.setTextForDefaultRadio("1e-10");
            } else {
                if (bHasUseParallel) {
                    helpPanel.displayTopic(getMapFile(), "csh_fmincontrrparallel");
                } else {
                    helpPanel.displayTopic(getMapFile(), "csh_fmincon");
                }
                // The linear inequality, nonlinear constraint and constraint gradient rows don't apply here
                enableProblemRows(false);
                // The Trust Region options apply only to trust-region-reflective, not active-set
                precondBandWidth.setConditionallyEnabledState(true);
                // The RelLineSrch options only apply to active-set algorithm
                relLineSrchBnd.setConditionallyEnabledState(false);
                relLineSrchBndDuration.setConditionallyEnabledState(false);
                // The active-set maxSQPIter and TolConSQP don't apply only 
                // trust-region-reflective algorithm
                maxSqpIter.setConditionallyEnabledState(false);
                tolConSqp.setConditionallyEnabledState(false);
                // The Hessian multiply function is only enabled when Hessian is on or user-supplied.
                if (models.getCompleteOptionModelValue("Hessian").equals("on")
                        || models.getCompleteOptionModelValue("Hessian").equals("user-supplied")) {
                    // Decided here from the model's Hessian value; enableConditionally later runs
                    // hessianChangedAction, whose own rule then sets HessMult again.
                    hessMult.setConditionallyEnabledState(true);
                } else {
                    hessMult.setConditionallyEnabledState(false);
                }

                // All the TolProjCG and InitBarrierParam, etc. options don't apply to trust-region-reflective
                setEnabledInteriorPointOnlyOptions(false);
                maxIter.setTextForDefaultRadio("400");
                maxFunEvals.setTextForDefaultRadio("100*numberOfVariables");
                tolX.setTextForDefaultRadio("1e-06");
            }
            // The PrecondBandWidth enablement for cg instead of chol change when algorithm changed 
            // The finDiffType enablement depends on the algorithm
            finDiffTypeAction();
            // The four follow-up actions each read the model's Algorithm value themselves, so
            // their results correspond to the branch taken above when the model already holds
            // newAlgorithm.
            trustRegionMaxTolPCGDefaultZeroAction();
            // The UseParallel enablement depends on the algorithm
            useParallelAction();
            // Hessian Pattern enablement depends on algorithm
            hessianSparsityPatternAction();
        }

        /**
         * These three rows are shared with other solvers, so the state set here stays until
         * something else sets it, e.g. another solver's setEnabledAllWidgets(true) over its own
         * rows.
         */
        private void enableProblemRows(boolean bEnable) {
            OptimGUIProblemWidgets problemWidgets = optimGUIPanels.getProblemWidgets();
            problemWidgets.getProblemPanelRow("PRLinInEqu").setEnabled(bEnable);
            problemWidgets.getProblemPanelRow("PRNonLinCon").setEnabled(bEnable);
            problemWidgets.getProblemPanelRow("PRGradConstr").setEnabled(bEnable);
        }

        /**
         * Starts from the DiffMinChange rule, then forces FinDiffType off for
         * 'trust-region-reflective' and '[]'. Example: active-set with GradObj 'on', GradConstr
         * 'off' and DerivativeCheck 'off' keeps it enabled; trust-region-reflective disables it
         * whatever the gradients are.
         */
        public void finDiffTypeAction() {
            OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
            // The DiffMin/MaxChange options we disable only if the current algorithm 
            // (or possibly next one if unselected) ignores the settings
            OptimGUIOption finDiffType = optionWidgets.getOption("FinDiffType");
            boolean bEnable = enableDiffMinMaxChange();
            String algorithm = models.getCompleteOptionModelValue("Algorithm");
            if (algorithm.equals("trust-region-reflective") || algorithm.equals("[]")) {
                // RB doesn't ignore DiffMin/MaxChange but unselected Algorithm doesn't tell us that yet.
                bEnable = false;
            }
            finDiffType.setConditionallyEnabledState(bEnable);
        }

        public void useParallelAction() {
            OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
            // The OptimUseParallel options we disable only if the current conditions (or possible fixes) 
            // ignore the settings
            OptimGUIOption useParallel = optionWidgets.getOption("OptimUseParallel");
            // Enabled only when enableUseParallel allows it, which can happen only for active-set.
            useParallel.setConditionallyEnabledState(enableUseParallel());
        }

        /**
         * A single switch for the interior-point-only options, including Hessian; each call sets
         * all ten of them to the same state.
         */
        public void setEnabledInteriorPointOnlyOptions(boolean bEnable) {
            OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
            OptimGUIOption alwaysHonorConstraints = optionWidgets.getOption("AlwaysHonorConstraints");
            OptimGUIOption initBarrierParam = optionWidgets.getOption("InitBarrierParam");
            OptimGUIOption initTrustRegionRadius = optionWidgets.getOption("InitTrustRegionRadius");
            OptimGUIOption maxProjCgIter = optionWidgets.getOption("MaxProjCGIter");
            OptimGUIOption objectiveLimit = optionWidgets.getOption("ObjectiveLimit");
            OptimGUIOption fminconScaleProblem = optionWidgets.getOption("FminconScaleProblem");
            OptimGUIOption subproblemAlgorithm = optionWidgets.getOption("SubproblemAlgorithm");
            OptimGUIOption tolProjCg = optionWidgets.getOption("TolProjCG");
            OptimGUIOption tolProjCgAbs = optionWidgets.getOption("TolProjCGAbs");
            OptimGUIOption hessFcn = optionWidgets.getOption("Hessian");
            alwaysHonorConstraints.setConditionallyEnabledState(bEnable);
            initBarrierParam.setConditionallyEnabledState(bEnable);
            initTrustRegionRadius.setConditionallyEnabledState(bEnable);
            maxProjCgIter.setConditionallyEnabledState(bEnable);
            objectiveLimit.setConditionallyEnabledState(bEnable);
            fminconScaleProblem.setConditionallyEnabledState(bEnable);
            subproblemAlgorithm.setConditionallyEnabledState(bEnable);
            tolProjCg.setConditionallyEnabledState(bEnable);
            tolProjCgAbs.setConditionallyEnabledState(bEnable);
            hessFcn.setConditionallyEnabledState(bEnable);
        }

        // The hessian option has changed value
        private void hessianChangedAction(Object newValue) {
            // Gradients are refreshed first. HessMult is enabled only for 'on', and any other
            // value, including 'user-supplied', disables it; HessPattern is then recomputed from
            // Algorithm and Hessian.
            OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
            // The HessMult option is disabled only if the current conditions (or possible fixes) 
            // ignore the settings
            OptimGUIOption hessMult = optionWidgets.getOption("HessMult");
            gradientChangedAction();
            if (newValue.equals("on")) {
                hessMult.setConditionallyEnabledState(true);
            } else {
                hessMult.setConditionallyEnabledState(false);
            }
            // The HessPattern option we disable only if the current algorithm ignores it.
            hessianSparsityPatternAction();
        }

        /**
         * Example: Algorithm '[]' with Hessian 'off' enables HessPattern; trust-region-reflective
         * with Hessian 'on', or any active-set or interior-point case, disables it.
         */
        private void hessianSparsityPatternAction() {
            boolean bEnableHessianSparsity = false;
            String algoStr = models.getCompleteOptionModelValue("Algorithm");
            String hessianStr = models.getCompleteOptionModelValue("Hessian");

            OptimGUIOption hessianSparsity = optimGUIPanels.getOptionWidgets().getOption("HessPattern");
            if ((algoStr.equals("trust-region-reflective") || algoStr.equals("[]"))
                    && (hessianStr.equals("off") || hessianStr.equals("[]"))) {
                bEnableHessianSparsity = true;
            }
            hessianSparsity.setConditionallyEnabledState(bEnableHessianSparsity);
        }

        // The GradObj or GradConstr options have changed
        private void gradientChangedAction() {
            // Recomputes DerivativeCheck and the two finite-difference widgets, then
            // OptimUseParallel and FinDiffType, which depend on the same gradient values.
            OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
            OptimGUIOption derivativeCheck = optionWidgets.getOption("DerivativeCheck");
            OptimGUIOption diffMinChange = optionWidgets.getOption("DiffMinChange");
            OptimGUIOption diffMaxChange = optionWidgets.getOption("DiffMaxChange");
            // The DerivativeCheck option is enabled only if gradients are given to solver 
            // by user or will be given by user's function (or options for fmincon)
            derivativeCheck.setConditionallyEnabledState(enableDerivativeCheck());
            // The DiffMin/MaxChange options we disable only if the current algorithm 
            // (or possibly next one if unselected) ignores the settings
            diffMinChange.setConditionallyEnabledState(enableDiffMinMaxChange());
            diffMaxChange.setConditionallyEnabledState(enableDiffMinMaxChange());
            // The UseParallel enablement depends on the gradients
            useParallelAction();
            // The FinDiffType we disable only if the current algorithm ignores it
            finDiffTypeAction();
        }

        // The DerivativeCheck option has changed
        private void derivativeCheckChangedAction() {
            // Unlike gradientChangedAction, it leaves DerivativeCheck's own enable state alone and
            // refreshes only the widgets that depend on DerivativeCheck's value.
            OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
            // The unselected algorithm and RB ignore DiffMin/MaxChange
            OptimGUIOption diffMinChange = optionWidgets.getOption("DiffMinChange");
            OptimGUIOption diffMaxChange = optionWidgets.getOption("DiffMaxChange");
            diffMinChange.setConditionallyEnabledState(enableDiffMinMaxChange());
            diffMaxChange.setConditionallyEnabledState(enableDiffMinMaxChange());
            // The UseParallel enablement depends on the gradients
            useParallelAction();
            // The FinDiffType we disable only if the current algorithm ignores it
            finDiffTypeAction();
        }

        // The DerivativeCheck option is enabled only when gradients are given
        private boolean enableDerivativeCheck() {
            // Rule by algorithm: active-set and interior-point need either gradient 'on'; any
            // other value, including trust-region-reflective and '[]', needs GradObj 'on'.
            // Example: interior-point with only GradConstr 'on' gives true, while '[]' with only
            // GradConstr 'on' gives false.
            boolean bEnableDerivativeCheck = true;
            String algoStr = models.getCompleteOptionModelValue("Algorithm");
            if (algoStr.equals("active-set") || algoStr.equals("interior-point")) {
                //If the user or user's function is giving either gradients, it is enabled
                if ((models.getCompleteOptionModelValue("GradObj")).equals("on")
                        || (models.getCompleteOptionModelValue("GradConstr")).equals("on")) {
                    bEnableDerivativeCheck = true;
                } else {
                    bEnableDerivativeCheck = false;
                }
            } else if ((models.getCompleteOptionModelValue("GradObj")).equals("on")) {
                // Only trust-region-reflective can have gradients alone and not constraints.
                bEnableDerivativeCheck = true;
            } else {
                //RB and unselected algorithm
                bEnableDerivativeCheck = false;
            }
            return bEnableDerivativeCheck;
        }

        // The OptimUseParallel option is disabled when gradients are given
        private boolean enableUseParallel() {
            // Only active-set can enable OptimUseParallel. Example: active-set with both gradients
            // 'on' and DerivativeCheck 'off' gives false; with GradConstr 'off' it gives true;
            // with both 'on' and DerivativeCheck 'on' it gives true.
            boolean bUseParallel = false; // Disable  
            String algoStr = models.getCompleteOptionModelValue("Algorithm");
            if (algoStr.equals("active-set")) {
                // Enable if derivative checking is allowed and on, or if derivative checking
                // isn't allowed and gradient(s) of objective and/or constraints are missing
                if (enableDerivativeCheck() && (models.getCompleteOptionModelValue("DerivativeCheck").equals("on"))) {
                    bUseParallel = true;
                } else if (!models.getCompleteOptionModelValue("GradConstr").equals("on")
                        || !models.getCompleteOptionModelValue("GradObj").equals("on")) {
                    bUseParallel = true;
                }
            } // Disable for other algorithms  
            return bUseParallel;
        }

        // The Diff(Min)/(Max)Change option is enabled when derivative checking is on, and
        // otherwise disabled when the algorithm(s) will ignore it
        //     
        // The active-set/interior-point algorithms can ignore Diff/MinMaxChange if there are analytic
        // objective and constraint gradients all together.
        private boolean enableDiffMinMaxChange() {
            // Worked cases: DerivativeCheck 'on' with a checkable gradient gives true. Otherwise,
            // active-set or interior-point with both gradients 'on' gives false,
            // trust-region-reflective or '[]' with GradObj 'on' gives false, and every other
            // combination gives true.
            boolean bEnableDiffChange = true;
            String algoStr = models.getCompleteOptionModelValue("Algorithm");
            // Enable if derivative checking is on, otherwise disable if analytic gradients given
            if (enableDerivativeCheck() && (models.getCompleteOptionModelValue("DerivativeCheck").equals("on"))) {
                bEnableDiffChange = true;
            } else if (algoStr.equals("active-set") || algoStr.equals("interior-point")) {
                // Disable if factive-set and objective gradients and constraint gradients 
                if (models.getCompleteOptionModelValue("GradConstr").equals("on")
                        && models.getCompleteOptionModelValue("GradObj").equals("on")) {
                    bEnableDiffChange = false;
                } else {
                    bEnableDiffChange = true;
                }
            } else if (models.getCompleteOptionModelValue("GradObj").equals("on")) {
                // Disable if trust-region-reflective & objective gradients
                bEnableDiffChange = false;
            } else {
                //RB and unselected algorithm
                bEnableDiffChange = true;
            }
            return bEnableDiffChange;
        }

        private void doSolverChangedActions() {
            // These texts are applied on every selection, whether or not defaults were reset.
            OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
            (optionWidgets.getOption("MaxIter")).solverChangedAction("400");
            (optionWidgets.getOption("MaxFunEvals")).solverChangedAction("100*numberOfVariables");
            (optionWidgets.getOption("TolX")).solverChangedAction("1e-06");
            (optionWidgets.getOption("TolFun")).solverChangedAction("1e-06");
            (optionWidgets.getOption("FunValCheck")).solverChangedAction(OptimGUI.getString("checkbox.errorInfNanComplex"));
            (optionWidgets.getOption("PlotFcns")).solverChangedAction("@optimplotx  "
                    + "@optimplotfunccount @optimplotfval @optimplotconstrviolation "
                    + "@optimplotstepsize @optimplotfirstorderopt");
        }

        /**
         * PrecondBandWidth's default becomes the text of the 'radioButton.preConCG' string. This
         * runs only when solverSelectedActions receives true.
         */
        private void setSolverDefaults() {
            // Some solvers may have different default values.  If so, those particular options that have defaults 
            // that differ from the parent class's defaults should have procedures that set the default. 
            OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
            OptimGUIOption precondBandWidth = optionWidgets.getOption("PrecondBandWidth");
            String defaultText = OptimGUI.getString("radioButton.preConCG");
            precondBandWidth.setDefault(defaultText);
        }

        /**
         * The flag is true only for a user selection that needs defaults reset (see
         * solverChoiceChangedAction), and only then does setSolverDefaults run;
         * doSolverChangedActions and enableConditionally run on every selection.
         */
        @Override
        public void solverSelectedActions(boolean bResetDefaultSettings) {
            super.solverSelectedActions(bResetDefaultSettings);

            // All the options that have different text for the option description vary when selecting a non-default 
            // option. 
            doSolverChangedActions();
            // The problem-panel derivatives widget is refreshed from the complete option model
            // before enableConditionally, whose rules read the same model.
            OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
            // Problem panel gradient checkboxes vary.
            optionWidgets.getOption("FminconDerivatives").updateGUI(models.getCompleteOptionModel());
            // Tell what the defaults to this solver are
            if (bResetDefaultSettings) {
                setSolverDefaults();
            }
            enableConditionally();
        }

        @Override
        public void enableConditionally() {
            // Algorithm runs first because its branches set many states that the later calls
            // refine; the later calls re-derive the PCG, line-search, Hessian and derivative
            // widgets from the model.
            algorithmChangedAction(models.getCompleteOptionModelValue("Algorithm"));
            trustRegionMaxTolPCGDefaultZeroAction();
            relLineSrchBndChangedAction(models.getCompleteOptionModelValue("RelLineSrchBnd"));
            hessianChangedAction(models.getCompleteOptionModelValue("Hessian"));
            gradientChangedAction(); // Must be after hessianChangedAction
            derivativeCheckChangedAction();
        }

        @Override
        public boolean hasRequiredFields() {
            // Requires objective and start point, at least one of the seven constraint fields,
            // and, for interior-point with Hessian 'user-supplied', a non-blank HessFcn text.
            // Example: filling only ub satisfies the constraint test, while leaving all seven
            // empty adds the no-constraint message.
            StringBuffer messageText = new StringBuffer("");
            // Check for required User objective function
            OptimGUIProblemWidgets problemWidgets = optimGUIPanels.getProblemWidgets();
            if (problemWidgets.getProblemField("objective").isEmpty()) {
                messageText.append(OptimGUI.getString("error.noObjectiveFunction"));
            }
            if (problemWidgets.getProblemField("X0V1").isEmpty()) {
                messageText.append(OptimGUI.getString("error.noStartPoint"));
            }
            // if all the constraint fields are empty, report an error, don't run.
            if ((problemWidgets.getProblemField("nonlcon").isEmpty())
                    && (problemWidgets.getProblemField("Aineq").isEmpty())
                    && (problemWidgets.getProblemField("bineq").isEmpty())
                    && (problemWidgets.getProblemField("Aeq").isEmpty())
                    && (problemWidgets.getProblemField("beq").isEmpty()) 
                    && (problemWidgets.getProblemField("lb").isEmpty())
                    && (problemWidgets.getProblemField("ub").isEmpty())) {
                messageText.append(OptimGUI.getString("error.noConstraint"));
            }
            // If alg is Interior Point and Hessian is user-supplied, but no Hessian fcn given,
            // report an error and don't run.
            String algoStr = models.getCompleteOptionModelValue("Algorithm");
            String hessianStr = models.getCompleteOptionModelValue("Hessian");
            InteriorPointHessFunction hessFcntext = (InteriorPointHessFunction) OptimGUIOptionWidgets
                    .getOptimGUIOptionWidgets().getOption("HessFcn");
            MJTextField hessFcntextField = hessFcntext.getTextField();
            // trim() makes a text of spaces count as empty, so it adds the Hessian message too.
            if (algoStr.equals("interior-point") && hessianStr.equals("user-supplied")
                    && hessFcntextField.getText().trim().equals("")) {
                messageText.append(OptimGUI.getString("error.noHessianFunction"));
            }
            return displayMissingRequiredFieldsMessage(messageText.toString());
        }
    }

    /**
     * Follows the same rules as fgoalattain: identical enableDerivativeCheck and
     * enableDiffMinMaxChange logic, the same four watched options and the same texts on selection.
     * It differs in its required fields, checking only the objective and start point.
     */
    private class FminimaxSolver extends Solver implements OptimGUI.OptionChangedListener {

        private FminimaxSolver(String solverNameToSet, String displayNameToSet, OptimGUIGroup optionGroupsToSet[],
                               OptimGUIGroup problemGroupsToSet[], String helpStringToSet) {

            super(solverNameToSet, displayNameToSet, optionGroupsToSet, problemGroupsToSet, helpStringToSet);
            // Set up interest in the option changing events
            optimGUI.registerInterestInOptionChanging("RelLineSrchBnd",
                this);
            optimGUI.registerInterestInOptionChanging("GradObj", this);
            optimGUI.registerInterestInOptionChanging("GradConstr", this);
            optimGUI.registerInterestInOptionChanging("DerivativeCheck",
                this);
            // Get the derivatives options that should always be in problem panel
            OptimGUIOptionWidgets localOptionWidgets = OptimGUIOptionWidgets.getOptimGUIOptionWidgets();
            // Adds the same two problem-panel derivative widgets that fgoalattain adds.
            super.addOptionsInProblemPanels(localOptionWidgets.getOption("FminimaxDerivatives"));
            super.addOptionsInProblemPanels(localOptionWidgets.getOption("GradConstr"));
        }

        // Take action if option is changed used for solver
        public void optionChanged(String option, Object newValue) {
            if (option.equals("RelLineSrchBnd")) {
                relLineSrchBndChangedAction(newValue);
            }
            if (option.equals("GradObj") || option.equals("GradConstr")) {
                gradientChangedAction();
            }
            if (option.equals("DerivativeCheck")) {
                derivativeCheckChangedAction();
            }
        }

        // Actions associated with a change to gradients
        private void gradientChangedAction() {
            OptimGUIOptionWidgets localOptionWidgets = optimGUIPanels.getOptionWidgets();
            OptimGUIOptionWidgets.OptimGUIOption derivativeCheck = localOptionWidgets.getOption("DerivativeCheck");
            OptimGUIOptionWidgets.OptimGUIOption diffMinChange = localOptionWidgets.getOption("DiffMinChange");
            OptimGUIOptionWidgets.OptimGUIOption diffMaxChange = localOptionWidgets.getOption("DiffMaxChange");
            OptimGUIOptionWidgets.OptimGUIOption finDiffType = localOptionWidgets.getOption("FinDiffType");
            OptimGUIOptionWidgets.OptimGUIOption useParallel = localOptionWidgets.getOption("OptimUseParallel");

            // Each widget gets its own evaluation of the rule, and all the evaluations read the
            // same model values.
            derivativeCheck.setConditionallyEnabledState(enableDerivativeCheck());
            diffMinChange.setConditionallyEnabledState(enableDiffMinMaxChange());
            diffMaxChange.setConditionallyEnabledState(enableDiffMinMaxChange());
            finDiffType.setConditionallyEnabledState(enableDiffMinMaxChange());
            useParallel.setConditionallyEnabledState(enableDiffMinMaxChange());
        }

        // Actions associated with a change to the DerivativeCheck option
        private void derivativeCheckChangedAction() {
            OptimGUIOptionWidgets localOptionWidgets = optimGUIPanels.getOptionWidgets();
            OptimGUIOptionWidgets.OptimGUIOption diffMinChange = localOptionWidgets.getOption("DiffMinChange");
            OptimGUIOptionWidgets.OptimGUIOption diffMaxChange = localOptionWidgets.getOption("DiffMaxChange");
            OptimGUIOptionWidgets.OptimGUIOption finDiffType = localOptionWidgets.getOption("FinDiffType");
            OptimGUIOptionWidgets.OptimGUIOption useParallel = localOptionWidgets.getOption("OptimUseParallel");

            diffMinChange.setConditionallyEnabledState(enableDiffMinMaxChange());
            diffMaxChange.setConditionallyEnabledState(enableDiffMinMaxChange());
            finDiffType.setConditionallyEnabledState(enableDiffMinMaxChange());
            useParallel.setConditionallyEnabledState(enableDiffMinMaxChange());
        }

        /**
         * Should DerivativeCheck Object on OptimGUIOption be enabled or disabled?
         *
         * @return boolean Return true if DerivativeCheck is to be enabled based on the values of GradObj and GradConstr.
         */
        private boolean enableDerivativeCheck() {
            return ((models.getCompleteOptionModelValue("GradObj").equals("on")) || (models.getCompleteOptionModelValue("GradConstr").equals("on")));
        }

        /**
         * Should DiffMinChange, DiffMaxChange, FinDiffType and OptimUseParallel be enabled or disabled based on
         * the values of the GradObj and GradConstr and DerivativeCheck options
         */
        private boolean enableDiffMinMaxChange() {
            // Example: GradObj 'on', GradConstr 'on', DerivativeCheck 'off' gives false; GradObj
            // 'off' gives true, whatever DerivativeCheck holds.
            boolean enable = false;

            if (enableDerivativeCheck() && models.getCompleteOptionModelValue("DerivativeCheck").equals("on")) {
                enable = true;
            }
            else {
                if (!(models.getCompleteOptionModelValue("GradObj").equals("on")
                    && models.getCompleteOptionModelValue("GradConstr").equals("on"))) {
                    enable = true;
                }
            }

            return enable;
        }

        // Actions performed when any solver is changed
        private void doSolverChangedActions() {
            // Get the widgets
            OptimGUIOptionWidgets localOptionWidgets = optimGUIPanels.getOptionWidgets();
            // Same texts as fgoalattain's doSolverChangedActions, including the six-function
            // PlotFcns list.
            localOptionWidgets.getOption("MaxIter").solverChangedAction("400");
            localOptionWidgets.getOption("MaxFunEvals").solverChangedAction("100*numberOfVariables");
            localOptionWidgets.getOption("TolX").solverChangedAction("1e-06");
            localOptionWidgets.getOption("TolFun").solverChangedAction("1e-06");
            localOptionWidgets.getOption("FunValCheck").solverChangedAction(OptimGUI.getString("checkbox.errorInfNanComplex"));
            localOptionWidgets.getOption("PlotFcns").solverChangedAction("@optimplotx @optimplotfunccount @optimplotfval @optimplotconstrviolation @optimplotstepsize @optimplotfirstorderopt");
        }

        /**
         * Select Solver
         */
        public void solverSelectedActions(boolean solverTypeSelected) {
            // Call parent
            super.solverSelectedActions(solverTypeSelected);
            // Change value for certain options if solver is changed
            doSolverChangedActions();
            // Enable/disable option widgets as needed for fminimax
            enableConditionally();
        }

        // Do actions depending on initial settings
        public void enableConditionally() {
            // Replays the three change actions from the model so that the enable states match the
            // stored values right after selection.
            relLineSrchBndChangedAction(models.getCompleteOptionModelValue("RelLineSrchBnd"));
            gradientChangedAction();
            derivativeCheckChangedAction();
        }

        // Return true if fminimax has the required fields
        public boolean hasRequiredFields() {

            // Only objective and start point are required; fminimax's problem group has no goals
            // or weights row.
            StringBuffer allMessages = new StringBuffer("");
            OptimGUIProblemWidgets localProblemWidgets = optimGUIPanels.getProblemWidgets();

            // Check that objective function field is not empty (in problem panel)
            if (localProblemWidgets.getProblemField("objective").isEmpty()) {
                allMessages.append(OptimGUI.getString("error.noObjectiveFunction"));
            }
            // Check that X0 field is not empty (in problem panel)
            if (localProblemWidgets.getProblemField("X0V1").isEmpty()) {
                allMessages.append(OptimGUI.getString("error.noStartPoint"));
            }
            // Show dialog to the user and set return code
            return displayMissingRequiredFieldsMessage(allMessages.toString());
        }

    }

    /**
     * No listeners and no conditional enablement: selection applies texts only, and every
     * fminsearch widget stays enabled.
     */
    private class FminsearchSolver extends Solver {

        private FminsearchSolver(String solverNameToSet, String displayNameToSet, OptimGUIGroup optionGroupsToSet[],
                                 OptimGUIGroup problemGroupsToSet[], String helpStringToSet) {

            super(solverNameToSet, displayNameToSet, optionGroupsToSet, problemGroupsToSet, helpStringToSet);
        }

        // Select Solver
        public void solverSelectedActions(boolean solverTypeSelected) {
            // Call parent
            super.solverSelectedActions(solverTypeSelected);
            // Change value for certain options if solver is changed
            doSolverChangedActions();
        }

        // Actions performed when any solver is changed
        private void doSolverChangedActions() {
            // Get the widgets
            OptimGUIOptionWidgets localOptionWidgets = optimGUIPanels.getOptionWidgets();
            // Iteration and evaluation limits are both '200*numberOfVariables', and both
            // tolerances are '1e-04'.
            localOptionWidgets.getOption("MaxIter").solverChangedAction("200*numberOfVariables");
            localOptionWidgets.getOption("MaxFunEvals").solverChangedAction("200*numberOfVariables");
            localOptionWidgets.getOption("TolX").solverChangedAction("1e-04");
            localOptionWidgets.getOption("TolFun").solverChangedAction("1e-04");
            localOptionWidgets.getOption("FunValCheck").solverChangedAction(OptimGUI.getString("checkbox.errorNanComplex"));
            localOptionWidgets.getOption("PlotFcns").solverChangedAction("@optimplotx @optimplotfunccount @optimplotfval");
        }

        // Return true if fminsearch has the required fields
        public boolean hasRequiredFields() {

            StringBuffer allMessages = new StringBuffer("");
            OptimGUIProblemWidgets localProblemWidgets = optimGUIPanels.getProblemWidgets();

            // Check that objective function field is not empty (in problem panel)
            if (localProblemWidgets.getProblemField("objective").isEmpty()) {
                allMessages.append(OptimGUI.getString("error.noObjectiveFunction"));
            }
            // Check that X0 field is not empty (in problem panel)
            if (localProblemWidgets.getProblemField("X0V1").isEmpty()) {
                allMessages.append(OptimGUI.getString("error.noStartPoint"));
            }
            // Show dialog to the user and set return code
            return displayMissingRequiredFieldsMessage(allMessages.toString());
        }

    }

    /**
     * Enablement keyed on LargeScale rather than Algorithm: 'off' enables the line-search and
     * Hessian-update options, and any other value enables the preconditioner and HessPattern. Only
     * GradObj drives the derivative widgets, since fminunc has no constraint gradients.
     */
    private class FminuncSolver extends Solver implements OptimGUI.OptionChangedListener {

        private FminuncSolver(String solverNameToSet, String displayNameToSet, OptimGUIGroup optionGroupsToSet[],
                              OptimGUIGroup problemGroupsToSet[], String helpStringToSet) {

            super(solverNameToSet, displayNameToSet, optionGroupsToSet, problemGroupsToSet, helpStringToSet);
            // Set up interest in the option changing events
            optimGUI.registerInterestInOptionChanging("LargeScale", this);
            optimGUI.registerInterestInOptionChanging("PrecondBandWidth", this);
            optimGUI.registerInterestInOptionChanging("RelLineSrchBnd",
                this);
            optimGUI.registerInterestInOptionChanging("Hessian", this);
            optimGUI.registerInterestInOptionChanging("GradObj", this);
            optimGUI.registerInterestInOptionChanging("DerivativeCheck",
                this);
            // Get the algorithm and derivatives options that should always be in problem panel
            OptimGUIOptionWidgets localOptionWidgets = OptimGUIOptionWidgets.getOptimGUIOptionWidgets();
            // FminuncAlgorithm is also added by lsqlin and quadprog, whose problem groups share
            // the PRLargeMediumAlg row.
            super.addOptionsInProblemPanels(localOptionWidgets.getOption("FminuncAlgorithm"));
            super.addOptionsInProblemPanels(localOptionWidgets.getOption("FminuncDerivatives"));
        }

        // Take action if option is changed used for solver
        public void optionChanged(String option, Object newValue) {
            if (option.equals("LargeScale")) {
                largeScaleChangedAction(newValue);
            }
            if (option.equals("RelLineSrchBnd")) {
                relLineSrchBndChangedAction(newValue);
            }
            if (option.equals("Hessian")) {
                hessianChangedAction(newValue);
            }
            if (option.equals("GradObj")) {
                gradientChangedAction();
            }
            if (option.equals("DerivativeCheck")) {
                derivativeCheckChangedAction();
            }
            if (option.equals("PrecondBandWidth")) {
                // PrecondBandWidth affects only the PCG options, via the LargeScale-based
                // maxTolPCGDefaultZeroAction.
                maxTolPCGDefaultZeroAction();
            }
        }

        // Actions associated with a change to large-scale option.
        private void largeScaleChangedAction(Object newValue) {
            // Example: LargeScale 'off' enables HessUpdate, InitialHessType, RelLineSrchBnd and
            // MaxSQPIter and disables PrecondBandWidth, HessPattern and HessMult; 'on' or '[]'
            // reverses those and enables HessMult unless Hessian is '[]' or 'off'.
            OptimGUIOptionWidgets localOptionWidgets = optimGUIPanels.getOptionWidgets();
            OptimGUIOptionWidgets.OptimGUIOption precondBandWidth = localOptionWidgets.getOption("PrecondBandWidth");
            OptimGUIOptionWidgets.OptimGUIOption maxSQPIter = localOptionWidgets.getOption("MaxSQPIter");
            OptimGUIOptionWidgets.OptimGUIOption hessMult = localOptionWidgets.getOption("HessMult");
            OptimGUIOptionWidgets.OptimGUIOption hessPattern = localOptionWidgets.getOption("HessPattern");
            OptimGUIOptionWidgets.OptimGUIOption hessUpdate = localOptionWidgets.getOption("HessUpdate");
            OptimGUIOptionWidgets.OptimGUIOption relLineSrchBnd = localOptionWidgets.getOption("RelLineSrchBnd");
            OptimGUIOptionWidgets.OptimGUIOption relLineSrchBndDuration = localOptionWidgets.getOption("RelLineSrchBndDuration");
            OptimGUIOptionWidgets.OptimGUIOption initialHessType = localOptionWidgets.getOption("InitialHessType");
            // Action depends on state of GradObj
            gradientChangedAction();
            if (newValue.equals("off")) {
                precondBandWidth.setConditionallyEnabledState(false);
                hessPattern.setConditionallyEnabledState(false);
                hessUpdate.setConditionallyEnabledState(true);
                initialHessType.setConditionallyEnabledState(true);
                relLineSrchBnd.setConditionallyEnabledState(true);
                // RelLineSrchBndDuration follows the same '[]' rule as
                // relLineSrchBndChangedAction.
                if (models.getCompleteOptionModelValue("RelLineSrchBnd").equals("[]")) {
                    relLineSrchBndDuration.setConditionallyEnabledState(false);
                }
                else {
                    relLineSrchBndDuration.setConditionallyEnabledState(true);
                }
                maxSQPIter.setConditionallyEnabledState(true);
                hessMult.setConditionallyEnabledState(false);
            }
            else {
                // Largescale on
                precondBandWidth.setConditionallyEnabledState(true);
                hessPattern.setConditionallyEnabledState(true);
                hessUpdate.setConditionallyEnabledState(false);
                initialHessType.setConditionallyEnabledState(false);
                relLineSrchBnd.setConditionallyEnabledState(false);
                relLineSrchBndDuration.setConditionallyEnabledState(false);
                maxSQPIter.setConditionallyEnabledState(false);
                if ((models.getCompleteOptionModelValue("Hessian").equals("[]"))
                    || models.getCompleteOptionModelValue("Hessian").equals("off")) {
                    hessMult.setConditionallyEnabledState(false);
                }
                else {
                    hessMult.setConditionallyEnabledState(true);
                }
            }
            // Action depends on state of PrecondBandWidth and Hessian
            maxTolPCGDefaultZeroAction();
        }

        // Actions associated with a change to Hessian
        private void hessianChangedAction(Object newValue) {
            // 'on' enables HessMult and disables HessPattern, and any other value swaps them.
            // enableConditionally runs this after largeScaleChangedAction, so its result is the
            // one that stands for these two widgets.
            OptimGUIOptionWidgets localOptionWidgets = optimGUIPanels.getOptionWidgets();
            OptimGUIOptionWidgets.OptimGUIOption hessMult = localOptionWidgets.getOption("HessMult");
            OptimGUIOptionWidgets.OptimGUIOption hessPattern = localOptionWidgets.getOption("HessPattern");
            gradientChangedAction();
            if (newValue.equals("on")) {
                hessMult.setConditionallyEnabledState(true);
                hessPattern.setConditionallyEnabledState(false);
            }
            else {
                hessMult.setConditionallyEnabledState(false);
                hessPattern.setConditionallyEnabledState(true);
            }
        }

        // Actions associated with a change to gradients
        private void gradientChangedAction() {
            OptimGUIOptionWidgets localOptionWidgets = optimGUIPanels.getOptionWidgets();
            OptimGUIOptionWidgets.OptimGUIOption derivativeCheck = localOptionWidgets.getOption("DerivativeCheck");
            OptimGUIOptionWidgets.OptimGUIOption diffMinChange = localOptionWidgets.getOption("DiffMinChange");
            OptimGUIOptionWidgets.OptimGUIOption diffMaxChange = localOptionWidgets.getOption("DiffMaxChange");
            derivativeCheck.setConditionallyEnabledState(enableDerivativeCheck());
            diffMinChange.setConditionallyEnabledState(enableDiffMinMaxChange());
            diffMaxChange.setConditionallyEnabledState(enableDiffMinMaxChange());
            // Action depends on state of GradObj
            finDiffTypeAction();
        }

        // Actions associated with a change to FinDiffType which depends on largescale and GradObj option.
        private void finDiffTypeAction() {
            // FinDiffType follows the DiffMinChange rule only when LargeScale is exactly 'off';
            // '[]' counts as large-scale here and disables it.
            OptimGUIOptionWidgets localOptionWidgets = optimGUIPanels.getOptionWidgets();
            OptimGUIOptionWidgets.OptimGUIOption finDiffType = localOptionWidgets.getOption("FinDiffType");
            if (models.getCompleteOptionModelValue("LargeScale").equals("off")) {
                finDiffType.setConditionallyEnabledState(enableDiffMinMaxChange());
            }
            else {
                // Largescale on
                finDiffType.setConditionallyEnabledState(false);
            }
        }

        // Actions associated with a change to the DerivativeCheck option
        private void derivativeCheckChangedAction() {
            OptimGUIOptionWidgets localOptionWidgets = optimGUIPanels.getOptionWidgets();
            OptimGUIOptionWidgets.OptimGUIOption diffMinChange = localOptionWidgets.getOption("DiffMinChange");
            OptimGUIOptionWidgets.OptimGUIOption diffMaxChange = localOptionWidgets.getOption("DiffMaxChange");
            diffMinChange.setConditionallyEnabledState(enableDiffMinMaxChange());
            diffMaxChange.setConditionallyEnabledState(enableDiffMinMaxChange());
            // Action depends on state of DerivativeCheck
            finDiffTypeAction();
        }

        /**
         * Should DerivativeCheck Object on OptimGUIOption be enabled or disabled?
         * @ return boolean Return true if DerivativeCheck is to be enabled based on the values of GradObj.
         */
        private boolean enableDerivativeCheck() {
            // Check if GradObj is 'on'
            return (models.getCompleteOptionModelValue("GradObj").equals("on"));
        }

        /**
         * Should DiffMinChange and DiffMaxChange be enabled or disabled depending on DerivativeCheck and GradObj?
         * @ return boolean Return true if DerivativeCheck and GradObj are 'on'. Or GradObj is not 'on'.
         */
        private boolean enableDiffMinMaxChange() {
            // Example: GradObj 'on' with DerivativeCheck 'on' gives true, GradObj 'on' with
            // DerivativeCheck 'off' gives false, and GradObj 'off' gives true.
            boolean enable;
            // If GradObj and DerivativeCheck are on then maxdiff and mindiff can be edited
            if (enableDerivativeCheck() && models.getCompleteOptionModelValue("DerivativeCheck").equals("on")) {
                enable = true;
            }
            else {
                // Otherwise maxdiff and mindiff can be edited if GradObj is not on
                enable = !models.getCompleteOptionModelValue("GradObj").equals("on");
            }
            return enable;
        }

        // Actions performed when any solver is changed
        private void doSolverChangedActions() {
            // Get the widgets
            OptimGUIOptionWidgets localOptionWidgets = optimGUIPanels.getOptionWidgets();
            localOptionWidgets.getOption("MaxIter").solverChangedAction("400");
            localOptionWidgets.getOption("MaxFunEvals").solverChangedAction("100*numberOfVariables");
            localOptionWidgets.getOption("TolX").solverChangedAction("1e-06");
            localOptionWidgets.getOption("TolFun").solverChangedAction("1e-06");
            localOptionWidgets.getOption("FunValCheck").solverChangedAction(OptimGUI.getString("checkbox.errorInfNanComplex"));
            // Unlike the constrained solvers, the PlotFcns list has no @optimplotconstrviolation.
            localOptionWidgets.getOption("PlotFcns").solverChangedAction("@optimplotx  @optimplotfunccount @optimplotfval @optimplotstepsize @optimplotfirstorderopt");
        }

        /**
         * Select Solver
         */
        public void solverSelectedActions(boolean solverTypeSelected) {
            // Call parent
            super.solverSelectedActions(solverTypeSelected);
            // Change value for certain options if solver is changed
            doSolverChangedActions();
            // Refresh the derivatives option from the model
            OptimGUIOptionWidgets localOptionWidgets = optimGUIPanels.getOptionWidgets();
            // Refreshes the problem-panel derivatives widget from the model before the enable
            // rules read that same model.
            OptimGUIOptionWidgets.OptimGUIOption derivatives = localOptionWidgets.getOption("FminuncDerivatives");
            derivatives.updateGUI(models.getCompleteOptionModel());
            // Initialize fminunc defaults when the solver type is selected
            if (solverTypeSelected) {
                // Runs only for a user selection that needs defaults reset.
                setSolverDefaults();
            }
            // enable/disable option widgets
            enableConditionally();
        }

        // Set default value for solver
        private void setSolverDefaults() {
            OptimGUIOptionWidgets localOptionWidgets = optimGUIPanels.getOptionWidgets();
            OptimGUIOptionWidgets.OptimGUIOption precondBandWidth = localOptionWidgets.getOption("PrecondBandWidth");
            precondBandWidth.setDefault(OptimGUI.getString("radioButton.preConCG"));
        }

        // Do actions depending on initial settings
        public void enableConditionally() {
            // Perform initial action for largescale state
            largeScaleChangedAction(models.getCompleteOptionModelValue("LargeScale"));
            // Action depends on state of PrecondBandWidth and Hessian
            maxTolPCGDefaultZeroAction();
            // These replay the other watched options from model values. gradientChangedAction and
            // derivativeCheckChangedAction both end in finDiffTypeAction, so FinDiffType is
            // settled last.
            relLineSrchBndChangedAction(models.getCompleteOptionModelValue("RelLineSrchBnd"));
            hessianChangedAction(models.getCompleteOptionModelValue("Hessian"));
            gradientChangedAction();
            derivativeCheckChangedAction();
        }

        // Return true if fminunc has the required fields
        public boolean hasRequiredFields() {

            // Only the objective and start point are required.
            StringBuffer allMessages = new StringBuffer("");
            OptimGUIProblemWidgets localProblemWidgets = optimGUIPanels.getProblemWidgets();

            // Check that objective function field is not empty (in problem panel)
            if (localProblemWidgets.getProblemField("objective").isEmpty()) {
                allMessages.append(OptimGUI.getString("error.noObjectiveFunction"));
            }
            // Check that X0 field is not empty (in problem panel)
            if (localProblemWidgets.getProblemField("X0V1").isEmpty()) {
                allMessages.append(OptimGUI.getString("error.noStartPoint"));
            }
            // Show dialog to the user and set return code
            return displayMissingRequiredFieldsMessage(allMessages.toString());
        }
    }

    /**
     * Watches RelLineSrchBnd, GradObj and DerivativeCheck. Its derivative rules depend only on
     * GradObj, and FinDiffType is toggled together with DiffMinChange and DiffMaxChange.
     */
    private class FseminfSolver extends Solver implements OptionChangedListener {        
        
        private FseminfSolver(String title, String functionName,
                                    OptimGUIGroup[] listProblemGroups,
                                    OptimGUIGroup[] listResultGroups,
                                    String helpTopic) {
            super(title, functionName, listProblemGroups,
                  listResultGroups, helpTopic);
            optimGUI.registerInterestInOptionChanging("RelLineSrchBnd", this);
            optimGUI.registerInterestInOptionChanging("GradObj", this);
            optimGUI.registerInterestInOptionChanging("DerivativeCheck", this);
            // Only FminimaxDerivatives is added from the problem panel; fseminf lists no
            // constraint-gradient widget.
            super.addOptionsInProblemPanels(OptimGUIOptionWidgets.
                                            getOptimGUIOptionWidgets().
                                            getOption("FminimaxDerivatives"));
        }
        
        public void optionChanged(String optionLabel, Object newValue) {
            if (optionLabel.equals("RelLineSrchBnd")){
                relLineSrchBndChangedAction(newValue);
            }
            if (optionLabel.equals("GradObj")) {
                gradientChangedAction(); 
            }
            if (optionLabel.equals("DerivativeCheck")) {
                derivativeCheckChangedAction(); 
            }   
        }
        
        private void gradientChangedAction() {
            OptimGUIOptionWidgets opts = optimGUIPanels.getOptionWidgets();
            OptimGUIOption derivativeCheckOpt = opts.getOption("DerivativeCheck");
            OptimGUIOption diffMinChangeOpt = opts.getOption("DiffMinChange");
            OptimGUIOption diffMaxChangeOpt = opts.getOption("DiffMaxChange");
            OptimGUIOption findiffTypeOpt = opts.getOption("FinDiffType");
            // DerivativeCheck is enabled exactly when GradObj is 'on'; this class has no separate
            // enableDerivativeCheck helper.
            derivativeCheckOpt.setConditionallyEnabledState(models.getCompleteOptionModelValue("GradObj").equals("on"));
            diffMinChangeOpt.setConditionallyEnabledState(enableDiffMinMaxChange());
            diffMaxChangeOpt.setConditionallyEnabledState(enableDiffMinMaxChange());
            findiffTypeOpt.setConditionallyEnabledState(enableDiffMinMaxChange());
        }
        
        private void derivativeCheckChangedAction() {
            OptimGUIOptionWidgets opts = optimGUIPanels.getOptionWidgets();
            OptimGUIOption diffMinChangeOpt = opts.getOption("DiffMinChange");
            OptimGUIOption diffMaxChangeOpt = opts.getOption("DiffMaxChange");
            OptimGUIOption findiffTypeOpt = opts.getOption("FinDiffType");
            diffMinChangeOpt.setConditionallyEnabledState(enableDiffMinMaxChange());
            diffMaxChangeOpt.setConditionallyEnabledState(enableDiffMinMaxChange());
            findiffTypeOpt.setConditionallyEnabledState(enableDiffMinMaxChange());
        }
        
        /**
         * Example: GradObj 'on' with DerivativeCheck 'on' gives true, GradObj 'on' with
         * DerivativeCheck 'off' gives false, and GradObj 'off' or '[]' gives true.
         */
        private boolean enableDiffMinMaxChange() {
            boolean enable = false;
            // If GradObj on and DerivativeCheck on, then enable 
            if (models.getCompleteOptionModelValue("GradObj").equals("on") && 
                models.getCompleteOptionModelValue("DerivativeCheck").equals("on")) {
                enable = true;
            } else if (!models.getCompleteOptionModelValue("GradObj").equals("on")) {
                enable = true;    
            }                                    
            return enable;
        }

        private void doSolverChangedActions() {
            OptimGUIOptionWidgets opts = optimGUIPanels.getOptionWidgets();
            opts.getOption("MaxIter").solverChangedAction("400");
            opts.getOption("MaxFunEvals").solverChangedAction("100*numberOfVariables");
            // TolX and TolFun get '1e-04' here, not the '1e-06' used by fmincon, fminimax and
            // fgoalattain.
            opts.getOption("TolX").solverChangedAction("1e-04");
            opts.getOption("TolFun").solverChangedAction("1e-04");
            opts.getOption("FunValCheck").solverChangedAction(OptimGUI.getString("checkbox.errorInfNanComplex"));
            opts.getOption("PlotFcns").solverChangedAction("@optimplotx @optimplotfunccount @optimplotfval @optimplotconstrviolation @optimplotstepsize");
        }
            
        public void solverSelectedActions(boolean fromUserGesture) {
            super.solverSelectedActions(fromUserGesture);
            doSolverChangedActions();
            // The same replay pattern as fminimax: the line-search duration first, then the
            // gradient-dependent widgets.
            enableConditionally();
        }

        public void enableConditionally() {
            relLineSrchBndChangedAction(models.getCompleteOptionModelValue("RelLineSrchBnd"));
            gradientChangedAction();
            derivativeCheckChangedAction();
        }
        
        /**
         * Four required fields: objective, start point, ntheta and seminfcon. Each empty one adds
         * its own message to a single dialog.
         */
        public boolean hasRequiredFields() {
            // Create a buffer for the missing fields
            StringBuffer missingFields = new StringBuffer("");
            // Get the problem widgets and if any are empty then add the appropriate message
            OptimGUIProblemWidgets problemWidgets = optimGUIPanels.getProblemWidgets();                
            OptimGUIProblemFieldWidget objectiveField = problemWidgets.getProblemField("objective");
            if (objectiveField.isEmpty()) {
                missingFields.append(OptimGUI.getString("error.noObjectiveFunction"));
            }
            OptimGUIProblemFieldWidget X0V1Field = problemWidgets.getProblemField("X0V1");
            if (X0V1Field.isEmpty()) {
                missingFields.append(OptimGUI.getString("error.noStartPoint"));
            }
            OptimGUIProblemFieldWidget nthetaField = problemWidgets.getProblemField("ntheta");
            if (nthetaField.isEmpty()) {
                missingFields.append(OptimGUI.getString("error.noNumSemiInfCons"));
            }
            OptimGUIProblemFieldWidget semiinfconField = problemWidgets.getProblemField("seminfcon");
            if (semiinfconField.isEmpty()) {
                missingFields.append(OptimGUI.getString("error.noSemiInfConFun"));
            }
            return displayMissingRequiredFieldsMessage(missingFields.toString());
        }
    }

    /**
     * Folds three algorithm-related options (LargeScale, Algorithm, NonlEqnAlgorithm) into one
     * algorithmChangedAction, then derives the Jacobian, PCG and finite-difference widgets;
     * isTrustRegionReflective treats either Algorithm 'trust-region-reflective' or LargeScale 'on'
     * as trust-region.
     */
    private class FsolveSolver extends Solver implements OptionChangedListener {
        
        private FsolveSolver(String title, String functionName,
                                    OptimGUIGroup[] listProblemGroups,
                                    OptimGUIGroup[] listResultGroups,
                                    String helpTopic) {
            super(title, functionName, listProblemGroups,
                  listResultGroups, helpTopic);
            optimGUI.registerInterestInOptionChanging("LargeScale", this);
            optimGUI.registerInterestInOptionChanging("Algorithm", this);
            optimGUI.registerInterestInOptionChanging("Jacobian", this);
            optimGUI.registerInterestInOptionChanging("NonlEqnAlgorithm", this);
            optimGUI.registerInterestInOptionChanging("PrecondBandWidth", this);
            optimGUI.registerInterestInOptionChanging("DerivativeCheck", this);
            OptimGUIOptionWidgets opts = OptimGUIOptionWidgets.getOptimGUIOptionWidgets();
            super.addOptionsInProblemPanels(opts.getOption("FsolveAlgorithm"));
            super.addOptionsInProblemPanels(opts.getOption("FsolveDerivatives"));
        }

        public void optionChanged(String optionLabel, Object newValue) {
            // Any of the three algorithm-related options runs the same full recompute, since each
            // can change which algorithm is in effect.
            if (optionLabel.equals("LargeScale") ||
                optionLabel.equals("Algorithm") || 
                optionLabel.equals("NonlEqnAlgorithm")) {
                algorithmChangedAction();
            }
            if (optionLabel.equals("Jacobian")) {
                jacobianChangedAction(newValue);
            }  
            if (optionLabel.equals("PrecondBandWidth")) {
                maxTolPCGAction();
            } 
            if (optionLabel.equals("DerivativeCheck")) {
                derivativeCheckChangedAction(); 
            }  
        }

        /**
         * Example: Algorithm '[]' with LargeScale 'on' counts as trust-region-reflective;
         * Algorithm 'levenberg-marquardt' with LargeScale 'off' does not.
         */
        private boolean isTrustRegionReflective() {
            String algorithmValue = models.getCompleteOptionModelValue("Algorithm");
            String largeScaleValue = models.getCompleteOptionModelValue("LargeScale");
            return ((algorithmValue.equals("trust-region-reflective")) ||  (largeScaleValue.equals("on")));
        }

        private void enableLineSearchType() {
            // Only for the "gn" nonlinear equation algorithm when not large-scale
            OptimGUIOptionWidgets opts = optimGUIPanels.getOptionWidgets();
            OptimGUIOption el = opts.getOption("LineSearchType");
            String largeScaleValue = models.getCompleteOptionModelValue("LargeScale");
            String nonlEqnAlgorithmValue = models.getCompleteOptionModelValue("NonlEqnAlgorithm");
            String algorithmValue = models.getCompleteOptionModelValue("Algorithm");
            // Example: Algorithm '[]', LargeScale 'off' and NonlEqnAlgorithm 'gn' enable
            // LineSearchType; the same values with LargeScale 'on', or with Algorithm
            // 'levenberg-marquardt', disable it.
            boolean enableLineSearchType = ((algorithmValue.equals("[]") ||  
                                             algorithmValue.equals("trust-region-dogleg")) && 
                                            !(largeScaleValue.equals("on")) &&
                                            nonlEqnAlgorithmValue.equals("gn"));
            el.setConditionallyEnabledState(enableLineSearchType);       
        }        
         
        
        /**
         * Action when the algorithm is changed
         */
        private void algorithmChangedAction() {

            // Get option widgets
            OptimGUIOptionWidgets opts = optimGUIPanels.getOptionWidgets();
        
            // MaxFunEvals' default text and FsolveScaleProblem depend only on whether the
            // algorithm is levenberg-marquardt, and PrecondBandWidth on isTrustRegionReflective.
            // The calls at the end refresh line search, the PCG options and the Jacobian-dependent
            // widgets from the model.
            String algorithmValue = models.getCompleteOptionModelValue("Algorithm");                       
            OptimGUIOption mfe = opts.getOption("MaxFunEvals");
            OptimGUIOption el = opts.getOption("PrecondBandWidth");
            OptimGUIOption fs = opts.getOption("FsolveScaleProblem");

            // levenberg-marquardt
            if (algorithmValue.equals("levenberg-marquardt")) {            
                // LM algorithm default MaxFunEvals to 200*numberOfVariables
                mfe.setTextForDefaultRadio("200*numberOfVariables");
                // LM algorithm enable scale
                fs.setConditionallyEnabledState(true);
            } else {
                // Other algorithms default to 100*numberOfVariables 
                mfe.setTextForDefaultRadio("100*numberOfVariables");
                // Other algorithms disable scale
                fs.setConditionallyEnabledState(false);
            }
            // For the trust-region-reflective algorithm
            if (isTrustRegionReflective()) {
                // Enable preconditioner
                el.setConditionallyEnabledState(true);
            } else {
                el.setConditionallyEnabledState(false);
            }
            
            enableLineSearchType();            

            maxTolPCGAction();

            // Passes the model's Jacobian value so the Jacobian-dependent widgets follow the
            // algorithm that is now in effect.
            jacobianChangedAction(models.getCompleteOptionModelValue("Jacobian"));
        }

        private void jacobianChangedAction(Object newValue) {
            
            // Get option widgets
            OptimGUIOptionWidgets opts = optimGUIPanels.getOptionWidgets();
            OptimGUIOption derivativeCheckOpt = opts.getOption("DerivativeCheck");
            OptimGUIOption mult = opts.getOption("JacobMult");
            OptimGUIOption patt = opts.getOption("JacobPattern");
            // JacobMult needs Algorithm to be exactly 'trust-region-reflective', whereas
            // JacobPattern also accepts LargeScale 'on' through isTrustRegionReflective.
            mult.setConditionallyEnabledState(fsolveEnableJacobMult());
            patt.setConditionallyEnabledState(enableJacobSparsityPattern());
            // DerivativeCheck follows the value passed in, while enableDiffMinMax below reads
            // Jacobian from the model.
            derivativeCheckOpt.setConditionallyEnabledState(newValue.equals("on"));
            enableDiffMinMax();
        }

        private boolean enableJacobSparsityPattern() {
            boolean enable = false;
            // Example: LargeScale 'on' with Jacobian 'off' enables JacobPattern; Jacobian 'on'
            // disables it whatever the algorithm.
            if (isTrustRegionReflective() &&
                !models.getCompleteOptionModelValue("Jacobian").equals("on")) {
                enable = true;
            }
            return enable;
        }

        private boolean fsolveEnableJacobMult() {
            boolean enable = false;
            if (models.getCompleteOptionModelValue("Algorithm").equals("trust-region-reflective") && 
                models.getCompleteOptionModelValue("Jacobian").equals("on"))  {
                enable = true;    
            }
            return enable;
        }

        private void derivativeCheckChangedAction() {
            enableDiffMinMax();
        }       
 
        /**
         * Example: trust-region-reflective with PrecondBandWidth '2' enables MaxPCGIter and
         * TolPCG; '[]' or 'Inf' disables them, as does any other algorithm.
         */
        private void maxTolPCGAction() {
           
            // Get option widgets
            OptimGUIOptionWidgets opts = optimGUIPanels.getOptionWidgets();
            OptimGUIOption el = opts.getOption("PrecondBandWidth");
            OptimGUIOption mi = opts.getOption("MaxPCGIter");
            OptimGUIOption tp = opts.getOption("TolPCG");
            String precondValue = models.getCompleteOptionModelValue("PrecondBandWidth");
            // If doing trust region reflective and the preconditioner band width not set to 
            // the default [] or Inf then enable the PCGIter and TolPCG accordingly  
            if ((isTrustRegionReflective()) && 
                 (!precondValue.equals("[]")) &&
                 (!precondValue.equals("Inf"))) {
               mi.setConditionallyEnabledState(true);
               tp.setConditionallyEnabledState(true);
            } else {
                mi.setConditionallyEnabledState(false);
                tp.setConditionallyEnabledState(false);
            }
        }
 
        /**
         * Enabled when Jacobian and DerivativeCheck are both 'on', or when Jacobian is not 'on'.
         * Example: Jacobian 'on' with DerivativeCheck 'off' disables both widgets.
         */
        private void enableDiffMinMax() {
           
            // Get option widgets
            OptimGUIOptionWidgets opts = optimGUIPanels.getOptionWidgets();
            OptimGUIOption minc = opts.getOption("DiffMinChange");
            OptimGUIOption maxc = opts.getOption("DiffMaxChange");
            String jacobModelValue = models.getCompleteOptionModelValue("Jacobian");
  
            boolean enable = false;
            // If jacobian on and DerivativeCheck on, then enable 
            if (jacobModelValue.equals("on") && 
                models.getCompleteOptionModelValue("DerivativeCheck").equals("on")) {
                enable = true;
            } else if (!models.getCompleteOptionModelValue("Jacobian").equals("on")) {
                enable = true;    
            }
            minc.setConditionallyEnabledState(enable);
            maxc.setConditionallyEnabledState(enable);
        }
    
        /**
         * MaxFunEvals is not set here; algorithmChangedAction, reached through
         * enableConditionally, gives it a default text that depends on the algorithm.
         */
        private void doSolverChangedActions() {
            OptimGUIOptionWidgets opts = optimGUIPanels.getOptionWidgets();
            opts.getOption("MaxIter").solverChangedAction("400");
            opts.getOption("FunValCheck").solverChangedAction(OptimGUI.getString("checkbox.errorInfNanComplex"));
            opts.getOption("PlotFcns").solverChangedAction("@optimplotx @optimplotfunccount @optimplotfval @optimplotresnorm @optimplotstepsize @optimplotfirstorderopt");
        }

        private void setSolverDefaults(){
            OptimGUIOption pcgProp = optimGUIPanels.getOptionWidgets().getOption("PrecondBandWidth");
            pcgProp.setDefault(OptimGUI.getString("radioButton.cholesky"));            
        }
        
        /**
         * Order: super, the per-solver texts, defaults on a reset selection, then
         * enableConditionally, whose algorithmChangedAction settles MaxFunEvals and the other
         * algorithm-dependent widgets.
         */
        public void solverSelectedActions(boolean fromUserGesture) {
            super.solverSelectedActions(fromUserGesture);
            doSolverChangedActions();
            // Only if user gesture set solver defaults 
            if (fromUserGesture) {
                setSolverDefaults();
            }
            enableConditionally();
        }
        
        /**
         * derivativeCheckChangedAction repeats the finite-difference rule that
         * algorithmChangedAction already applied through jacobianChangedAction; both read the same
         * model values, so the result is the same.
         */
        public void enableConditionally() {
            algorithmChangedAction();
            derivativeCheckChangedAction();
        }


        public boolean hasRequiredFields() {
            // Create a buffer for the missing fields
            StringBuffer missingFields = new StringBuffer("");
            // Get the problem widgets and if any are empty then add the appropriate message
            OptimGUIProblemWidgets problemWidgets = optimGUIPanels.getProblemWidgets();                
            OptimGUIProblemFieldWidget objectiveField = problemWidgets.getProblemField("objective");
            if (objectiveField.isEmpty()) {
                missingFields.append(OptimGUI.getString("error.noObjectiveFunction"));
            }
            OptimGUIProblemFieldWidget X0V1Field = problemWidgets.getProblemField("X0V1");
            if (X0V1Field.isEmpty()) {
                missingFields.append(OptimGUI.getString("error.noStartPoint"));
            }
            return displayMissingRequiredFieldsMessage(missingFields.toString());
        }
    }

    /**
     * No listeners. Selection applies three texts, and the required-field check combines the
     * equation field with the interval check of the fzero start point widget.
     */
    private class FzeroSolver extends Solver {
        
        private FzeroSolver(String title, String functionName,
                                    OptimGUIGroup[] listProblemGroups,
                                    OptimGUIGroup[] listResultGroups,
                                    String helpTopic) {
            super(title, functionName, listProblemGroups,
                  listResultGroups, helpTopic);
        }

        private void doSolverChangedActions() {
            OptimGUIOptionWidgets opts = optimGUIPanels.getOptionWidgets();
            // fzero's TolX text is 'eps'.
            opts.getOption("TolX").solverChangedAction("eps");
            opts.getOption("FunValCheck").solverChangedAction(OptimGUI.getString("checkbox.errorInfNanComplex"));
            opts.getOption("PlotFcns").solverChangedAction("@optimplotx @optimplotfunccount @optimplotfval");
        }
            
        public void solverSelectedActions(boolean fromUserGesture) {
            super.solverSelectedActions(fromUserGesture);
            doSolverChangedActions();
        }
        
        public boolean hasRequiredFields() {
            // Create a buffer for the missing fields
            StringBuffer missingFields = new StringBuffer("");
            // Get the problem widgets and if any are empty then add the appropriate message
            OptimGUIProblemWidgets problemWidgets = optimGUIPanels.getProblemWidgets();
            // Check objective function
            OptimGUIProblemFieldWidget objectiveField = problemWidgets.getProblemField("objective");
            if (objectiveField.isEmpty()) {
                missingFields.append(OptimGUI.getString("error.noEquation")); 
            }
            FzeroStartPoint fzeroStartPoint = (FzeroStartPoint)problemWidgets.getProblemField("X0V3");                    
            // The start point widget supplies its own error text, which is appended whole; an
            // empty string adds nothing to the buffer.
            missingFields.append(fzeroStartPoint.getIntervalErrorStr());
            //  Display message in the UI regarding fields that need to be filled in
            return displayMissingRequiredFieldsMessage(missingFields.toString());
        }        
    }

    /**
     * Adds the garandchoice field to its problem widgets, watches PopulationType only to print a
     * note for 'custom', and limits what is disabled during a run to five population options plus
     * the problem fields.
     */
    private class GASolver extends Solver implements OptionChangedListener {
        // Options to disable during a run
        Vector<OptimGUIOption> optionsToDisableDuringRun;            
        private GASolver(String title, String functionName,
                         OptimGUIGroup[] listProblemGroups,
                                OptimGUIGroup[] listResultGroups,
                                String helpTopic) {
            // Product 'gads'. The random-choice field is added after super, so
            // setAllSolverOptionAndProblemWidgets has already run and the field is appended at the
            // end of allSolverProblemWidgets.
            super(title, functionName, listProblemGroups,
                  listResultGroups, "gads", helpTopic);
            super.addNonStandardProblemWidgets(optimGUIPanels.getProblemWidgets().getProblemField("garandchoice"));  
            optimGUI.registerInterestInOptionChanging("PopulationType", this);
            // Builds the run-disable list once, right after the option change registration.
            setOptionsToDisableDuringRun();
        }
        
        private void doSolverChangedActions() {
            OptimGUIOptionWidgets opts = optimGUIPanels.getOptionWidgets();
            // OutputFcns and the chosen UserFunctionEvaluation widget get ga-specific texts; the
            // PlotFcns string ends with 'PlotInterval' after the plot function names.
            opts.getOption("OutputFcns").solverChangedAction("ga");
            opts.getOption("PlotFcns").solverChangedAction(
                "@gaplotbestf @gaplotbestindiv "        +
                "@gaplotdistance @gaplotexpectation "     +
                "@gaplotgenealogy @gaplotrange "      +
                "@gaplotscorediversity @gaplotscores "    +
                "@gaplotselection @gaplotstopping "       +
                "@gaplotmaxconstr PlotInterval");
        // Picks the same widget that createGASolver put into the last option group, so only that
        // widget receives the label text.
        if (bHasUseParallel) {
            opts.getOption("GADSUseParallel").solverChangedAction(OptimGUI.getString("label.evaluateFitnessConstraintFunctions"));
        } else {
            opts.getOption("Vectorized").solverChangedAction(OptimGUI.getString("label.evaluateFitnessConstraintFunctions"));
        }
    }
        public void optionChanged(String optionLabel, Object newValue) {            
            // Only the value 'custom' prints the note; other population types, and any other
            // option name, do nothing.
            if (optionLabel.equals("PopulationType") &&
                newValue.equals("custom")) {
                // Let user know to specify initial population if necessary
                optimGUI.appendResults(OptimGUI.getString("msg.customPopulationTypeInfo"));
            }
        }
        
        public boolean hasRequiredFields() {
            // Create a buffer for the missing fields
            StringBuffer missingFields = new StringBuffer("");
            // Get the problem widgets and if any are empty then add the appropriate message
            OptimGUIProblemWidgets problemWidgets = optimGUIPanels.getProblemWidgets();                

            // Fitness function and number of variables are required; ga has no start point
            // requirement.
            OptimGUIProblemFieldWidget fitnessfcnField = problemWidgets.getProblemField("fitnessfcn");
            if (fitnessfcnField.isEmpty()) {
                missingFields.append(OptimGUI.getString("error.noFitnessFunction")); 
            }
            
            OptimGUIProblemFieldWidget nvarsField = problemWidgets.getProblemField("nvars");
            if (nvarsField.isEmpty()) {
                missingFields.append(OptimGUI.getString("error.noNumberOfVariables")); 
            }
            return displayMissingRequiredFieldsMessage(missingFields.toString());
        }
        
        /** 
         * Record the controls to disable when running
         */ 
        private void setOptionsToDisableDuringRun() {
            optionsToDisableDuringRun = new Vector<OptimGUIOption>();
            OptimGUIOptionWidgets opts = optimGUIPanels.getOptionWidgets();

            // Controls to disable during a run
            optionsToDisableDuringRun.addElement(opts.getOption("PopulationType"));
            optionsToDisableDuringRun.addElement(opts.getOption("CreationFcn"));
            optionsToDisableDuringRun.addElement(opts.getOption("InitialPopulation"));
            optionsToDisableDuringRun.addElement(opts.getOption("InitialScores")); 
            optionsToDisableDuringRun.addElement(opts.getOption("PopInitRange"));           

        }

        /** 
         *  Enable or disable controls during a run 
         */
        public void setEnableDuringRun(boolean enable) {
            // Unlike the base method, this leaves every other option widget and all problem rows
            // alone; only the five listed options and the problem field widgets, garandchoice
            // included, change.
            Enumeration widgets = optionsToDisableDuringRun.elements();
            while (widgets.hasMoreElements()) {
                OptimGUIOption w = (OptimGUIOption)widgets.nextElement();
                w.setEnabled(enable);
            }
            widgets = allSolverProblemWidgets.elements();
            while (widgets.hasMoreElements()) {
                OptimGUIProblemFieldWidget w = (OptimGUIProblemFieldWidget)widgets.nextElement();
                w.setEnabled(enable);
            }
        }

        public void solverSelectedActions(boolean fromUserGesture) {
            super.solverSelectedActions(fromUserGesture);
            // doSolverChangedActions runs after super, so its texts follow the model update, and
            // the checkbox is added after super has cleared the save state panel.
            doSolverChangedActions(); 
            // Add the random state checkbox to the save state panel
            GARandChoice garandchoice = (GARandChoice)optimGUIPanels.getProblemWidgets().getProblemField("garandchoice");
            optimGUIPanels.addToSaveStatePanel(garandchoice.getCheckBox());
        }   
        
        /** 
         *  After a successful run enable the random state choice
         */ 
        public void setSolverHasBeenSuccessfullyRun() {
            super.setSolverHasBeenSuccessfullyRun();
            optimGUIPanels.getProblemWidgets().getProblemField("garandchoice").setEnabled(true);  // This field should always be enabled 
        }            
    }

    /**
     * Same structure as GASolver for gamultiobj, plus a CrossoverFcn default on reset selections
     * and its own random-choice field, gamultiobjrandchoice.
     */
    private class GAMultiObjSolver extends Solver implements OptionChangedListener {
        Vector<OptimGUIOption> optionsToDisableDuringRun;
        
        private GAMultiObjSolver(String solverNameKeyInMessagesPropertiesFile, 
                                 String solverDescriptionKeyInMessagesPropertiesFile,
                                 OptimGUIGroup[] optionGroups,
                                 OptimGUIGroup[] problemGroups,
                                 String helpTopicKey) {
            super(solverNameKeyInMessagesPropertiesFile, 
                  solverDescriptionKeyInMessagesPropertiesFile, 
                  optionGroups,
                  problemGroups,
                  "gads", 
                  helpTopicKey);
            
            // Appended after the base constructor has built the widget lists, so clearing and
            // run-time disabling include this field.
            super.addNonStandardProblemWidgets(optimGUIPanels.getProblemWidgets().getProblemField("gamultiobjrandchoice"));
            optimGUI.registerInterestInOptionChanging("PopulationType", this);

            setOptionsToDisableDuringRun();    
        }
        
        /**
         * CrossoverFcn's default becomes the 'choice.intermediate' text; this runs only when
         * solverSelectedActions receives true.
         */
        private void setSolverDefaults() {
            optimGUIPanels.getOptionWidgets().getOption("CrossoverFcn").setDefault(OptimGUI.getString("choice.intermediate"));
        }

        private void doSolverChangedActions() {
            OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
            // Population size and generations scale with numberOfVariables, e.g.
            // '15*numberOfVariables'; TolFun gets '1e-4' and StallGenLimit '100'.
            optionWidgets.getOption("PopulationSize").solverChangedAction("15*numberOfVariables");
            optionWidgets.getOption("Generations").solverChangedAction("200*numberOfVariables");
            optionWidgets.getOption("TolFun").solverChangedAction("1e-4");
            optionWidgets.getOption("StallGenLimit").solverChangedAction("100");
            optionWidgets.getOption("OutputFcns").solverChangedAction("gamultiobj");
            optionWidgets.getOption("PlotFcns").solverChangedAction("@gaplotdistance @gaplotgenealogy @gaplotpareto @gaplotparetodistance @gaplotrankhist @gaplotscorediversity @gaplotselection @gaplotspread @gaplotstopping" + " PlotInterval");
            // Depending on if parallel computing is supported, provide the relevant option default value
            //
            OptimGUIOption optionWidget;
            // Same parallel choice as in createGAMultiObjSolver, with the
            // 'label.evaluateFitnessFunctions' text instead of ga's fitness-and-constraint label.
            if (bHasUseParallel)
                optionWidget = optionWidgets.getOption("GADSUseParallel");
            else
                optionWidget = optionWidgets.getOption("Vectorized");
            optionWidget.solverChangedAction(OptimGUI.getString("label.evaluateFitnessFunctions"));
        }
        
        public void optionChanged(String optionName, Object newOptionValue) { 
            if (optionName.equals("PopulationType")) {
                // Only 'custom' prints the note; any other value is ignored.
                if (newOptionValue.equals("custom")) 
                    optimGUI.appendResults(OptimGUI.getString("msg.customPopulationTypeInfo"));
            }
        }
        
        public boolean hasRequiredFields() {        
            StringBuffer msg = new StringBuffer("");
            OptimGUIProblemWidgets problemWidgets = optimGUIPanels.getProblemWidgets();
            if (problemWidgets.getProblemField("fitnessfcn").isEmpty())
                msg.append(OptimGUI.getString("error.noFitnessFunction"));
            if (problemWidgets.getProblemField("nvars").isEmpty())
                msg.append(OptimGUI.getString("error.noNumberOfVariables"));
            return displayMissingRequiredFieldsMessage(msg.toString());
        }

        private void setOptionsToDisableDuringRun() {
            optionsToDisableDuringRun = new Vector<>();
            OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
            
            // These will be enabled/disabled when setEnableDuringRun() is called.
            //
            optionsToDisableDuringRun.addElement(optionWidgets.getOption("PopulationType"));
            optionsToDisableDuringRun.addElement(optionWidgets.getOption("CreationFcn"));
            optionsToDisableDuringRun.addElement(optionWidgets.getOption("InitialPopulation"));
            optionsToDisableDuringRun.addElement(optionWidgets.getOption("InitialScores"));
            optionsToDisableDuringRun.addElement(optionWidgets.getOption("PopInitRange"));            
        }
        
        // Enables or disables the population options and all problem fields of this solver.
        //
        public void setEnableDuringRun(boolean enabled) {
            // Toggles the five population options and every problem field widget,
            // gamultiobjrandchoice included; option widgets outside the list keep their state.
            Enumeration optionsToDisableDuringRunElements = optionsToDisableDuringRun.elements();
            while (optionsToDisableDuringRunElements.hasMoreElements()) 
                ((OptimGUIOption)optionsToDisableDuringRunElements.nextElement()).setEnabled(enabled);

            Enumeration problemFieldWidgets = allSolverProblemWidgets.elements();
            while (problemFieldWidgets.hasMoreElements()) 
                ((OptimGUIProblemFieldWidget)problemFieldWidgets.nextElement()).setEnabled(enabled);
        }        

        
        public void solverSelectedActions(boolean firstTime) {
            super.solverSelectedActions(firstTime);
            doSolverChangedActions();
            // The flag is true only for a user selection that needs a reset, so CrossoverFcn's
            // default changes only then.
            if (firstTime)
                setSolverDefaults();
            
            OptimGUIProblemWidgets.GARandChoice randomNumberFieldWidget = (OptimGUIProblemWidgets.GARandChoice)optimGUIPanels.getProblemWidgets().getProblemField("gamultiobjrandchoice");
            // Added after super cleared the save state panel, so that clear does not remove it.
            optimGUIPanels.addToSaveStatePanel(randomNumberFieldWidget.getCheckBox());
        }

        
        /**
         * As in the superclass, and also enables the random choice field.
         *
         */
        public void setSolverHasBeenSuccessfullyRun ()  {
            // Re-enables the random-choice field after a successful run, since the run-time
            // disable covered it through allSolverProblemWidgets.
            super.setSolverHasBeenSuccessfullyRun();
            
            // Enable the random choice field.
            // 
            optimGUIPanels.getProblemWidgets().getProblemField("gamultiobjrandchoice").setEnabled(true);
        }
    }    

    /**
     * MaxIter's and TolFun's default texts, TolFun's enablement and the start point row all follow
     * LargeScale and Simplex through setupOptionsAndProblemFields, which runs on every registered
     * option change and on selection.
     */
    private class LinprogSolver  extends Solver implements OptionChangedListener {
        private LinprogSolver(String solverNameKeyInMessagesPropertiesFile, 
                              String solverDescriptionKeyInMessagesPropertiesFile,
                              OptimGUIGroup[] optionGroups,
                              OptimGUIGroup[] problemGroups,
                              String helpTopicKey,
                              RunInfo ri) {
            super(solverNameKeyInMessagesPropertiesFile,
                  solverDescriptionKeyInMessagesPropertiesFile,
                  optionGroups,
                  problemGroups,
                  "optim",
                  helpTopicKey,
                  ri);
            // Only Simplex is registered, and optionChanged ignores the name, so any notification
            // reruns the full setup.
            optimGUI.registerInterestInOptionChanging("Simplex", this);
          
            // Show the algorithm option in the problem panel.
            //
            super.addOptionsInProblemPanels(OptimGUIOptionWidgets.getOptimGUIOptionWidgets().getOption("LinprogAlgorithm"));
        }
        
        // Used for setting conditional fields.
        //
        public void optionChanged(String optionWidgetName, Object newOptionValue) {
            setupOptionsAndProblemFields();
        }
        
        private void setupOptionsAndProblemFields() {
            OptimGUIOptionWidgets optionWidgets = OptimGUIOptionWidgets.getOptimGUIOptionWidgets();
            OptimGUIOption tolFunWidget = optionWidgets.getOption("TolFun");
            OptimGUIOption maxIterWidget  = optionWidgets.getOption("MaxIter");
            ProblemPanelRow startPointRow = optimGUIPanels.getProblemWidgets().getProblemPanelRow("PRStartPointWithRadio");
            // Example: LargeScale '[]' takes the first branch ('85', '1e-08', start point row
            // disabled); LargeScale 'off' with Simplex 'on' takes the second
            // ('10*numberOfVariables', '1e-06'); both 'off' enable the start point row and disable
            // TolFun with empty default text.
            String largeScalePullDownValue = models.getCompleteOptionModelValue("LargeScale");
            String simplexPullDownValue = models.getCompleteOptionModelValue("Simplex");
            if (largeScalePullDownValue.equals("on") || largeScalePullDownValue.equals("[]")) {
                maxIterWidget.setTextForDefaultRadio("85");
                tolFunWidget.setTextForDefaultRadio("1e-08");
                tolFunWidget.setConditionallyEnabledState(true);
                startPointRow.setEnabled(false);
            }
            else if (simplexPullDownValue.equals("on")) {
                maxIterWidget.setTextForDefaultRadio("10*numberOfVariables");
                tolFunWidget.setTextForDefaultRadio("1e-06");
                tolFunWidget.setConditionallyEnabledState(true);
                startPointRow.setEnabled(false);
            }
            else {
                maxIterWidget.setTextForDefaultRadio("10*max(numberOfVariables,numberOfBounds+numberOfInequalities)");
                tolFunWidget.setTextForDefaultRadio("");
                tolFunWidget.setConditionallyEnabledState(false);
                startPointRow.setEnabled(true);
            }
        }
        
        public void solverSelectedActions(boolean firstTimeSolverSelected) {
            super.solverSelectedActions(firstTimeSolverSelected);
            // No enableConditionally override: setupOptionsAndProblemFields is linprog's whole
            // conditional step.
            setupOptionsAndProblemFields();
        }

        public boolean hasRequiredFields() {
            StringBuffer msg = new StringBuffer("");
            OptimGUIProblemWidgets problemWidgets = optimGUIPanels.getProblemWidgets();

            if (problemWidgets.getProblemField("f").isEmpty())
                msg.append(OptimGUI.getString("error.noFunction"));
            // Any one filled field among Aineq, bineq, Aeq, beq, lb and ub satisfies the
            // constraint requirement; all six empty adds the no-constraint message.
            if (problemWidgets.getProblemField("Aineq").isEmpty() && 
                problemWidgets.getProblemField("bineq").isEmpty() && 
                problemWidgets.getProblemField("Aeq").isEmpty() && 
                problemWidgets.getProblemField("beq").isEmpty() && 
                problemWidgets.getProblemField("lb").isEmpty() && 
                problemWidgets.getProblemField("ub").isEmpty())
                msg.append(OptimGUI.getString("error.noConstraint"));
            // Passing true makes a successful check also warn when field X0V2 is empty.
            return displayMissingRequiredFieldsMessage(msg.toString(), true);
        } 
    }

    /**
     * Enablement driven by Algorithm, LargeScale and LevenbergMarquardt together. The shared
     * helpers lsqIsTrustRegionReflective, lsqEnableJacobMult and lsqEnableJacobSparsityPattern
     * decide the trust-region widgets, and the PCG options use the Inf-default rule.
     */
    private class LsqcurvefitSolver extends Solver implements OptionChangedListener {
        
        private LsqcurvefitSolver(String solverNameKeyInMessagesPropertiesFile, 
                                  String solverDescriptionKeyInMessagesPropertiesFile,
                                  OptimGUIGroup[] optionGroups,
                                  OptimGUIGroup[] problemGroups,
                                  String helpTopicKey) {
            super(solverNameKeyInMessagesPropertiesFile,
                  solverDescriptionKeyInMessagesPropertiesFile,
                  optionGroups,
                  problemGroups,
                  helpTopicKey);
            optimGUI.registerInterestInOptionChanging("Algorithm", this);
            optimGUI.registerInterestInOptionChanging("LargeScale", this);
            optimGUI.registerInterestInOptionChanging("LevenbergMarquardt", this);
            optimGUI.registerInterestInOptionChanging("PrecondBandWidth", this);
            optimGUI.registerInterestInOptionChanging("RelLineSrchBnd", this);
            optimGUI.registerInterestInOptionChanging("DerivativeCheck", this);
            optimGUI.registerInterestInOptionChanging("Jacobian", this);

            OptimGUIOptionWidgets optionWidgets = OptimGUIOptionWidgets.getOptimGUIOptionWidgets();

            // Show the algorithm and derivatives options in the problem panel.
            //
            super.addOptionsInProblemPanels(optionWidgets.getOption("LsqcurvefitAlgorithm"));
            // Derivatives widget shared with fsolve and lsqnonlin, matching the PRFsolveDeriv row
            // in the problem group.
            super.addOptionsInProblemPanels(optionWidgets.getOption("FsolveDerivatives"));
        }

        public void optionChanged(String optionWidgetName, Object newOptionValue)  {
            // The three algorithm-related names trigger one full recompute; each other name
            // triggers only its own narrower action.
            if (optionWidgetName.equals("Algorithm") || optionWidgetName.equals("LargeScale") || optionWidgetName.equals("LevenbergMarquardt"))
                algorithmChangedAction();
            if (optionWidgetName.equals("Jacobian"))
                jacobianChangedAction(newOptionValue);
            if (optionWidgetName.equals("DerivativeCheck"))
                derivativeCheckChangedAction();
            if (optionWidgetName.equals("PrecondBandWidth"))
                maxTolPCGDefaultInfAction();
        }

        /**
         * Example: Algorithm '[]', LevenbergMarquardt '[]' and LargeScale 'off' give true;
         * LargeScale 'on' gives false unless Algorithm is 'levenberg-marquardt'.
         */
        private boolean isLevenbergMarquardtOn() {
            if (models.getCompleteOptionModelValue("Algorithm").equals("levenberg-marquardt")) 
                return true;

            // Otherwise decide from the LevenbergMarquardt and LargeScale options.
            //
            String tmpLevenbergMarquardt = models.getCompleteOptionModelValue("LevenbergMarquardt");
            String tmpLargeScale = models.getCompleteOptionModelValue("LargeScale");
            return (tmpLevenbergMarquardt.equals("on") || tmpLevenbergMarquardt.equals("[]")) && tmpLargeScale.equals("off");
        }
        
        private void enableScaleProblem() {
            OptimGUIOption tmpScaleProblem = optimGUIPanels.getOptionWidgets().getOption("LsqcurvefitScaleProblem");
            tmpScaleProblem.setConditionallyEnabledState(isLevenbergMarquardtOn());
        }

        private void enableLineSearchType() {
            OptimGUIOption tmpLineSearchType = optimGUIPanels.getOptionWidgets().getOption("LineSearchType");
            String tmpLargeScale = models.getCompleteOptionModelValue("LargeScale");
            String tmpLevenbergMarquardt  = models.getCompleteOptionModelValue("LevenbergMarquardt");
            boolean isLargeScaleCGSelected = models.getCompleteOptionModelValue("Algorithm").equals("levenberg-marquardt");
            // Example: Algorithm '[]', LargeScale 'off' and LevenbergMarquardt 'off' enable
            // LineSearchType; LevenbergMarquardt '[]' disables it, since only an explicit 'off'
            // passes.
            tmpLineSearchType.setConditionallyEnabledState(!isLargeScaleCGSelected && tmpLargeScale.equals("off") && tmpLevenbergMarquardt.equals("off"));
        }

        private void algorithmChangedAction() {
            OptimGUIOption tmpPrecondOption = optimGUIPanels.getOptionWidgets().getOption("PrecondBandWidth");
            ProblemPanelRow boundsProblemRow = optimGUIPanels.getProblemWidgets().getProblemPanelRow("PRBounds");
            // The bounds row and the preconditioner are enabled only for trust-region-reflective.
            // The row object is shared, so its state persists after a switch until another solver
            // sets it.
            if (lsqIsTrustRegionReflective()) {
                boundsProblemRow.setEnabled(true);
                tmpPrecondOption.setConditionallyEnabledState(true);
            }
            else {
                boundsProblemRow.setEnabled(false);
                tmpPrecondOption.setConditionallyEnabledState(false);
            }
            // Sets MaxFunEvals' default text to '200*numberOfVariables' for Levenberg-Marquardt
            // and '100*numberOfVariables' otherwise.
            levenbergMarquardtOnAction(isLevenbergMarquardtOn());
            enableScaleProblem();
            enableLineSearchType();
            maxTolPCGDefaultInfAction();
            // Ends by replaying the Jacobian rules with the model value, since JacobMult and
            // JacobPattern depend on the algorithm just evaluated.
            jacobianChangedAction(models.getCompleteOptionModelValue("Jacobian"));
        }

        // Enable or disable DiffMinChange and DiffMaxChange according to
        // the Jacobian and DerivativeCheck options.
        //
        private void derivativeCheckChangedAction() {
            OptimGUIOptionWidgets options = optimGUIPanels.getOptionWidgets();
            OptimGUIOption derivativeMinChange = options.getOption("DiffMinChange");
            OptimGUIOption derivativeMaxChange = options.getOption("DiffMaxChange");
            derivativeMinChange.setConditionallyEnabledState(enableDiffMinMaxChange());
            derivativeMaxChange.setConditionallyEnabledState(enableDiffMinMaxChange());
        }

        private void jacobianChangedAction(Object newOptionValue) {
            OptimGUIOptionWidgets options = optimGUIPanels.getOptionWidgets();
            OptimGUIOption derivativeCheck = options.getOption("DerivativeCheck");
            OptimGUIOption jacobMultOption= options.getOption("JacobMult");
            OptimGUIOption jacobPatternSparsity = options.getOption("JacobPattern");
            jacobMultOption.setConditionallyEnabledState(lsqEnableJacobMult());
            jacobPatternSparsity.setConditionallyEnabledState(lsqEnableJacobSparsityPattern());            
            // DerivativeCheck follows the value passed in, while the DiffMinChange and
            // DiffMaxChange rule called next reads Jacobian from the model.
            derivativeCheck.setConditionallyEnabledState(newOptionValue.equals("on"));
            derivativeCheckChangedAction();
        }

        private boolean enableDerivativeCheck() {
            return models.getCompleteOptionModelValue("Jacobian").equals("on");
        }

        /**
         * Example: Jacobian 'on' with DerivativeCheck 'off' gives false, Jacobian 'off' gives
         * true, and both 'on' gives true.
         */
        private boolean enableDiffMinMaxChange() {
            boolean retValue = false;
            if (enableDerivativeCheck() && models.getCompleteOptionModelValue("DerivativeCheck").equals("on"))
                retValue = true;
            else if (!models.getCompleteOptionModelValue("Jacobian").equals("on"))
                retValue = true;
            return retValue;
        }

        private void doSolverChangedActions() {
            OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
            optionWidgets.getOption("MaxIter").solverChangedAction("400");
            optionWidgets.getOption("FunValCheck").solverChangedAction(OptimGUI.getString("checkbox.errorInfNanComplex"));
            optionWidgets.getOption("PlotFcns").solverChangedAction("@optimplotx @optimplotfunccount @optimplotfval @optimplotresnorm @optimplotstepsize @optimplotfirstorderopt");
        }

        private void setSolverDefaults() {
            optimGUIPanels.getOptionWidgets().getOption("PrecondBandWidth").setDefault(OptimGUI.getString("radioButton.cholesky"));
        }

        public void solverSelectedActions(boolean solverHasNotYetBeenSelected) {
            super.solverSelectedActions(solverHasNotYetBeenSelected);
            doSolverChangedActions();
            // Defaults change only on a user selection that needs a reset.
            if (solverHasNotYetBeenSelected) {
                setSolverDefaults();
            }
            enableConditionally();
        }
        
        public void enableConditionally() {
            // Algorithm rules first, then the RelLineSrchBndDuration rule and the Jacobian rules,
            // all from current model values; algorithmChangedAction already ran the Jacobian rules
            // once, and the repeat gives the same result.
            algorithmChangedAction();
            relLineSrchBndChangedAction(models.getCompleteOptionModelValue("RelLineSrchBnd"));
            jacobianChangedAction(models.getCompleteOptionModelValue("Jacobian"));
        }
        
        public boolean hasRequiredFields() {
            StringBuffer msg = new StringBuffer("");
            OptimGUIProblemWidgets problemWidgets = optimGUIPanels.getProblemWidgets();
            if (problemWidgets.getProblemField("objective").isEmpty())
                msg.append(OptimGUI.getString("error.noObjectiveFunction"));
            if (problemWidgets.getProblemField("X0V1").isEmpty())
                msg.append(OptimGUI.getString("error.noStartPoint"));
            // Either data field empty adds one combined message, so a single message covers one or
            // both missing.
            if (problemWidgets.getProblemField("xdata").isEmpty() ||
                problemWidgets.getProblemField("ydata").isEmpty())
                msg.append(OptimGUI.getString("error.noXorYData"));
            return displayMissingRequiredFieldsMessage(msg.toString());
        }
        
    }

    /**
     * Watches LargeScale and PrecondBandWidth only. LargeScale 'off' disables PrecondBandWidth,
     * TypicalX and JacobMult, and any other value enables them; the PCG options follow
     * maxTolPCGDefaultZeroAction.
     */
    private class LsqlinSolver extends Solver implements OptionChangedListener {

        private LsqlinSolver(String solverNameKeyInMessagesPropertiesFile, 
                             String solverDescriptionKeyInMessagesPropertiesFile,
                             OptimGUIGroup[] optionGroups,
                             OptimGUIGroup[] problemGroups,
                             String helpTopicKey,
                             RunInfo runInfo) {
            super(solverNameKeyInMessagesPropertiesFile,
                  solverDescriptionKeyInMessagesPropertiesFile,
                  optionGroups,
                  problemGroups,
                  "optim",
                  helpTopicKey,
                  runInfo);
            optimGUI.registerInterestInOptionChanging("LargeScale", this);
            optimGUI.registerInterestInOptionChanging("PrecondBandWidth", this);
            OptimGUIOptionWidgets optionWidgets = OptimGUIOptionWidgets.getOptimGUIOptionWidgets();

            // Show the algorithm option in the problem panel.
            //
            super.addOptionsInProblemPanels(optionWidgets.getOption("FminuncAlgorithm"));
        }
        
        public void optionChanged(String optionWidgetName, Object newOptionValue)  { // from OptionChangedListener interface
            if (optionWidgetName.equals("LargeScale"))
                largeScaleChangedAction(newOptionValue);
            if (optionWidgetName.equals("PrecondBandWidth"))
                maxTolPCGDefaultZeroAction();
        }
        
        private void largeScaleChangedAction(Object newOptionValue) {
            OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
            OptimGUIOption precondOption = optionWidgets.getOption("PrecondBandWidth");
            OptimGUIOption typicalCOption = optionWidgets.getOption("TypicalX");
            OptimGUIOption jacobMultOption = optionWidgets.getOption("JacobMult");
            // Example: LargeScale '[]' takes the enabling branch, as does any value other than
            // 'off'.
            if (newOptionValue.equals("off")) {
                precondOption.setConditionallyEnabledState(false);
                typicalCOption.setConditionallyEnabledState(false);
                jacobMultOption.setConditionallyEnabledState(false);
            }
            else {
                precondOption.setConditionallyEnabledState(true);
                typicalCOption.setConditionallyEnabledState(true);
                jacobMultOption.setConditionallyEnabledState(true);
            }
            maxTolPCGDefaultZeroAction();
        }

        private void doSolverChangedActions() {
            OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
            // MaxIter '200' and TolFun '100*eps'.
            optionWidgets.getOption("MaxIter").solverChangedAction("200");
            optionWidgets.getOption("TolFun").solverChangedAction("100*eps");
        }

        private void setSolverDefaults() {
            optimGUIPanels.getOptionWidgets().getOption("PrecondBandWidth").setDefault(OptimGUI.getString("radioButton.preConCG"));
        }

        public void solverSelectedActions(boolean solverHasNotYetBeenSelected) {
            super.solverSelectedActions(solverHasNotYetBeenSelected);
            doSolverChangedActions();
            if (solverHasNotYetBeenSelected)
                setSolverDefaults();
            enableConditionally();
        }
        
        /**
         * maxTolPCGDefaultZeroAction already ran at the end of largeScaleChangedAction; the second
         * call repeats it with the same values.
         */
        public void enableConditionally() {
            largeScaleChangedAction(models.getCompleteOptionModelValue("LargeScale"));
            maxTolPCGDefaultZeroAction();
        }

        /**
         * C and D are both required; a successful check also runs the X0V2 start point warning.
         */
        public boolean hasRequiredFields() {
            StringBuffer msg = new StringBuffer("");
            OptimGUIProblemWidgets problemWidgets = optimGUIPanels.getProblemWidgets();
            if (problemWidgets.getProblemField("C").isEmpty())
                msg.append(OptimGUI.getString("error.noC"));
            if (problemWidgets.getProblemField("D").isEmpty())
                msg.append(OptimGUI.getString("error.nod"));
            return displayMissingRequiredFieldsMessage(msg.toString(), true);
        }
    }

    /**
     * This class is for all of the LSQNONLIN solvers.
     *
     */
    private class LsqnonlinSolver extends Solver implements OptimGUI.OptionChangedListener {
        
        /**
         * Same registrations and rules as LsqcurvefitSolver, with LsqnonlinAlgorithm and
         * LsqnonlinScaleProblem in place of the curve-fit widgets, and only objective and start
         * point required.
         */
        private LsqnonlinSolver(String solverID, String panelID,
                OptimGUIGroup[] optionGroups,
                OptimGUIGroup[] problemGroups,
                String helpTopic) {
            
            super(solverID, panelID, optionGroups, problemGroups, helpTopic);

            // Register with its options to listen to them
            optimGUI.registerInterestInOptionChanging("Algorithm", this);
            optimGUI.registerInterestInOptionChanging("LargeScale", this);
            optimGUI.registerInterestInOptionChanging("LevenbergMarquardt", this);
            optimGUI.registerInterestInOptionChanging("PrecondBandWidth", this);
            optimGUI.registerInterestInOptionChanging("RelLineSrchBnd", this);
            optimGUI.registerInterestInOptionChanging("DerivativeCheck", this);
            optimGUI.registerInterestInOptionChanging("Jacobian", this);

            
            // These are the options that are allowed to be displayed in the problem panels
            OptimGUIOptionWidgets optionWidgets = OptimGUIOptionWidgets.getOptimGUIOptionWidgets();
            super.addOptionsInProblemPanels(optionWidgets.getOption("LsqnonlinAlgorithm"));
            super.addOptionsInProblemPanels(optionWidgets.getOption("FsolveDerivatives"));
            
        }
        
        
        /**
         * The listener; this is called when a registered option has been changed.
         */
        public void optionChanged(String changedOption, Object newValue) {

            // call the actions that check whether options and problem
            // fields should be enabled/disabled
            if (changedOption.equals("Algorithm")
                    || changedOption.equals("LargeScale")
                    || changedOption.equals("LevenbergMarquardt")) {
                algorithmChangedAction();
            }
            if (changedOption.equals("Jacobian")) {
                jacobianChangedAction(newValue);
            }
            if (changedOption.equals("DerivativeCheck")) {
                derivativeCheckChangedAction();
            }
            if (changedOption.equals("PrecondBandWidth")) {
                maxTolPCGDefaultInfAction();
            }
        }

        
        
        /**
         * Is Levenberg-Marquardt on for LSQNONLIN?
         */
        private boolean isLevenbergMarquardtOn() {

            // Example: Algorithm 'levenberg-marquardt' returns true at once; otherwise
            // LevenbergMarquardt 'on' or '[]' with LargeScale 'off' gives true, and LargeScale
            // '[]' gives false.
            if (models.getCompleteOptionModelValue("Algorithm").equals("levenberg-marquardt")) {
                return true;
            }

            String LevenbergMarquardt =
                models.getCompleteOptionModelValue("LevenbergMarquardt");
            String LargeScale =
                    models.getCompleteOptionModelValue("LargeScale");

            return ((LevenbergMarquardt.equals("on") || LevenbergMarquardt.equals("[]"))
                    && LargeScale.equals("off"));

        }


        
        /**
         * Enable or disable scaling
         */
        private void enableScaleProblem() {
            OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
            OptimGUIOptionWidgets.OptimGUIOption optScaleProblem = optionWidgets.getOption("LsqnonlinScaleProblem");
            if (isLevenbergMarquardtOn()) {
                optScaleProblem.setConditionallyEnabledState(true);
            } else {
                optScaleProblem.setConditionallyEnabledState(false);
            }

        }



        /**
         * Enable or disable line search type
         */
        private void enableLineSearchType() {
            
            OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
            OptimGUIOptionWidgets.OptimGUIOption optLineSearchType = optionWidgets.getOption("LineSearchType");

            String largeScaleVal = models.getCompleteOptionModelValue("LargeScale");
            String levenbergMarquardtVal = models.getCompleteOptionModelValue("LevenbergMarquardt");
            
            // Example: Algorithm '[]', LargeScale 'off' and LevenbergMarquardt 'off' enable
            // LineSearchType; any of the three differing disables it.
            boolean enableLSType =
                (   ! models.getCompleteOptionModelValue("Algorithm").equals("levenberg-marquardt")
                        && largeScaleVal.equals("off")
                        && levenbergMarquardtVal.equals("off"));

            optLineSearchType.setConditionallyEnabledState(enableLSType);

        }

        

        /**
         * Enable or disable jacobian sparsity and other items, based on whether 
         * "Jacobian" was set to "on" or "off".
         */
        private void jacobianChangedAction(Object newValue) {
            OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
            OptimGUIOptionWidgets.OptimGUIOption optDerivativeCheck = optionWidgets.getOption("DerivativeCheck");
            OptimGUIOptionWidgets.OptimGUIOption optJacMult         = optionWidgets.getOption("JacobMult");
            OptimGUIOptionWidgets.OptimGUIOption optJacSP           = optionWidgets.getOption("JacobPattern");
            
            // DerivativeCheck and the finite-difference widgets are set before JacobMult and
            // JacobPattern; none of these rules reads a widget's state, only model values, so the
            // order does not change the outcome.
            optDerivativeCheck.setConditionallyEnabledState(newValue.equals("on"));
            derivativeCheckChangedAction();
            optJacMult.setConditionallyEnabledState(lsqEnableJacobMult());
            optJacSP.setConditionallyEnabledState
                (lsqEnableJacobSparsityPattern());
            
        }



        /**
         * Enable or disable options and problem fields, based on the
         * value of "Algorithm" and certain other things. In particular,
         * check to see if it is "trust-region-reflective". In that case,
         * we enable PrecondBandWidth and the PRBounds field.
         */
        private void algorithmChangedAction() {
            OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
            OptimGUIOptionWidgets.OptimGUIOption optPrecondBandWidth = optionWidgets.getOption("PrecondBandWidth");

            OptimGUIProblemWidgets.ProblemPanelRow PRBounds = optimGUIPanels.getProblemWidgets().getProblemPanelRow("PRBounds");

            
            // lsqIsTrustRegionReflective is false for Algorithm 'levenberg-marquardt' or
            // LargeScale 'off', true otherwise, e.g. for Algorithm '[]' with LargeScale '[]'.
            if (lsqIsTrustRegionReflective()) {
                PRBounds.setEnabled(true);
                optPrecondBandWidth.setConditionallyEnabledState(true);

            } else {
                PRBounds.setEnabled(false);
                optPrecondBandWidth.setConditionallyEnabledState(false);
            }
            
            levenbergMarquardtOnAction(isLevenbergMarquardtOn());
            enableScaleProblem();
            enableLineSearchType();

            maxTolPCGDefaultInfAction();
            jacobianChangedAction(models.getCompleteOptionModelValue("Jacobian"));
        }
        
        
        
        /**
         * Does everything necessary when derivative check has been changed.
         * Enables/disables DiffMinChange and DiffMaxChange.
         */
        private void derivativeCheckChangedAction() {
            
            OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
            OptimGUIOptionWidgets.OptimGUIOption optDiffMinChange = optionWidgets.getOption("DiffMinChange");
            OptimGUIOptionWidgets.OptimGUIOption optDiffMaxChange = optionWidgets.getOption("DiffMaxChange");

            optDiffMinChange.setConditionallyEnabledState(enableDiffMinMaxChange());
            optDiffMaxChange.setConditionallyEnabledState(enableDiffMinMaxChange());
            
        }



        
        /**
         * Returns true if you should enable DerivativeCheck; otherwise 
         * return false. Called from enableDiffMinMaxChange().
         */
        private boolean enableDerivativeCheck() {

            String Jacobian = models.getCompleteOptionModelValue("Jacobian");
            return (Jacobian.equals("on"));
        }


        
        /**
         * Return true if we are supposed to enable diff(Min/Max)Change.
         * Do this if:
         *   derivativeCheckIsEnabled and derivativeCheck is "on", or if
         *   Jacobian is not "on" (that is, the user specifies there are no derivatives).
         */
        private boolean enableDiffMinMaxChange() {

            // Example: Jacobian 'on' with DerivativeCheck 'on' gives true, Jacobian 'on' with
            // DerivativeCheck 'off' gives false, and Jacobian 'off' gives true.
            boolean enabled = false;
            
            // If derivatives is on...
            if (enableDerivativeCheck()
                    && models.getCompleteOptionModelValue("DerivativeCheck").equals("on")) {
                enabled = true;
            } else {
                // if the user said Jacobian is not on (that is, "no derivatives"), turn
                // on their options.
                if (!models.getCompleteOptionModelValue("Jacobian").equals("on")) {
                    enabled = true;
                }
            }

            return enabled;
        }        




        /**
         * These actions are done to (re-)initialize the solver.
         * These include actions that are solver-specific. For example,
         * when you select this solver, it sets MaxIter to 400.
         */  
        private void doSolverChangedActions() {
            
            OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
            
            // Per-solver texts: MaxIter '400', the FunValCheck label, and a PlotFcns list that
            // includes @optimplotresnorm.
            optionWidgets.getOption("MaxIter")     .solverChangedAction("400");
            optionWidgets.getOption("FunValCheck") .solverChangedAction(OptimGUI.getString("checkbox.errorInfNanComplex"));
            optionWidgets.getOption("PlotFcns")    .solverChangedAction("@optimplotx @optimplotfunccount @optimplotfval @optimplotresnorm @optimplotstepsize @optimplotfirstorderopt");

        }
        
        
        private void setSolverDefaults() {
            OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
            
            optionWidgets.getOption("PrecondBandWidth").setDefault(OptimGUI.getString("radioButton.cholesky"));
        }
        
        
        /**
         * Most of the time, to initialize a solver, all we need to do is 
         * assure that any options that are tied to specific solvers are 
         * set appropriately. This method does that.
         */
        @Override
        public void solverSelectedActions(boolean wasSelected) {
            
            // The flag is true only for a user selection that needs a reset;
            // doSolverChangedActions and enableConditionally run every time.
            super.solverSelectedActions(wasSelected);
                    
            // do necessary actions; but first, some cleanup, as needed

            doSolverChangedActions();

            if (wasSelected) {
                setSolverDefaults();
            }
            
            enableConditionally();
            
        }

        
        @Override
        public void enableConditionally() {
            algorithmChangedAction();
            
            relLineSrchBndChangedAction(
                    models.getCompleteOptionModelValue("RelLineSrchBnd")
                    );

            // Jacobian rules replayed after algorithmChangedAction already applied them; the same
            // model values give the same states.
            jacobianChangedAction(models.getCompleteOptionModelValue("Jacobian"));
            derivativeCheckChangedAction();

        }

        
        
        /*
         * Returns true if this solver has all of its required input fields.
         */      
        @Override
        public boolean hasRequiredFields() {
            
            // Keep track of any missing items, so we can display them to the GUI
            StringBuffer strbMissingItems = new StringBuffer("");
            
            OptimGUIProblemWidgets problemWidgets = optimGUIPanels.getProblemWidgets();

            // Must supply objective and x0 (two fields).

            if (problemWidgets.getProblemField("objective").isEmpty()) {
                strbMissingItems.append(OptimGUI.getString("error.noObjectiveFunction"));
            }

            if (problemWidgets.getProblemField("X0V1").isEmpty()) {
                strbMissingItems.append(OptimGUI.getString("error.noStartPoint"));
            }

            // Objective and start point are required, and the error-only variant of the dialog
            // helper is used.
            return displayMissingRequiredFieldsMessage( strbMissingItems.toString() );

        }

        
        
    }

    /**
     * Subclass for LSQNONNEG solver.
     *
     */
    private class LsqnonnegSolver extends Solver {
        
        /**
         * No listeners or conditional rules. Selection only sets TolX's text, and the required
         * fields C and D go through the warning variant of the dialog helper.
         */
        private LsqnonnegSolver(String solverID, String panelID,
                OptimGUIGroup[] optionGroups,
                OptimGUIGroup[] problemGroups,
                String helpTopic) {
            
            super(solverID, panelID, optionGroups, problemGroups, helpTopic);
            
        }
        
        
        /*
         * These actions are done to (re-)initialize the solver.
         */  
        private void doSolverChangedActions() {
            
            OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();

            // TolX's default is an expression in C, not a number.
            optionWidgets.getOption("TolX").solverChangedAction("10*eps*norm(C,1)*length(C)");

            
        }


        @Override
        public void solverSelectedActions(boolean wasSelected) {

            super.solverSelectedActions(wasSelected);
            
            // do necessary actions; but first, some cleanup, as needed

            doSolverChangedActions();
            
        }

        
        
        /*
         * Returns true if this solver has all of its required input fields.
         */
        @Override
        public boolean hasRequiredFields() {

            // Keep track of any missing items, so we can display them to the GUI
            StringBuffer strbMissingItems = new StringBuffer("");

            OptimGUIProblemWidgets problemWidgets = optimGUIPanels.getProblemWidgets();

            // Must supply C and d.

            if (problemWidgets.getProblemField("C").isEmpty()) {
                strbMissingItems.append(OptimGUI.getString("error.noC"));
            }
          
            if (problemWidgets.getProblemField("D").isEmpty()) {
                strbMissingItems.append(OptimGUI.getString("error.nod"));
            }
            
            return displayMissingRequiredFieldsMessage(strbMissingItems.toString(), true);
            
        }

    
    }

    /**
     * Subclass for PATTERNSEARCH solver.
     *
     */
    private class PatternSearchSolver extends Solver implements OptimGUI.OptionChangedListener {

        /**
         * Holds only InitialMeshSize, so during a run that option and the problem fields are the
         * only widgets disabled.
         */
        Vector<OptimGUIOptionWidgets.OptimGUIOption> optionsToDisableDuringRun; // options to disable during a run
        
        private PatternSearchSolver(String solverID, String panelID,
                OptimGUIGroup[] optionGroups,
                OptimGUIGroup[] problemGroups,
                String helpTopic) {
            
            // Product 'gads'. The random-choice field is appended after the base constructor built
            // the widget lists, so clearing and run-time disabling include it.
            super(solverID, panelID, optionGroups, problemGroups, "gads", helpTopic);
            
            super.addNonStandardProblemWidgets
                (optimGUIPanels.getProblemWidgets().getProblemField("patternsearchrandchoice") );
            
            setOptionsToDisableDuringRun();
            
            // Register with its options to listen to them
            optimGUI.registerInterestInOptionChanging("SearchMethod", this);
            // SearchMethod and PollMethod changes re-enable the random-choice field, whatever the
            // new value.
            optimGUI.registerInterestInOptionChanging("PollMethod", this);
            
        }

        
        @Override
        public void solverSelectedActions(boolean wasSelected) {
            
            super.solverSelectedActions(wasSelected);
            
            // do necessary actions; but first, some cleanup, as needed

            doSolverChangedActions();
            
            OptimGUIProblemWidgets.PSRandChoice psRandChoiceField = 
                (OptimGUIProblemWidgets.PSRandChoice) optimGUIPanels.getProblemWidgets().getProblemField("patternsearchrandchoice");
            // Added after super cleared the save state panel, so that clear does not remove it.
            optimGUIPanels.addToSaveStatePanel(psRandChoiceField.getCheckBox());
           
        }

        
        /*
         * These actions are done to (re-)initialize the solver.
         */  
        private void doSolverChangedActions() {
            
            OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();

            optionWidgets.getOption("OutputFcns").solverChangedAction("patternsearch");
            optionWidgets.getOption("PlotFcns")  .solverChangedAction("@psplotbestf @psplotmeshsize @psplotfuncount " +
            "@psplotbestx @psplotmaxconstr PlotInterval");
            
            if (bHasUseParallel) {
                optionWidgets.getOption("GADSUseParallel").solverChangedAction(
                        OptimGUI.getString("label.evaluateObjectiveConstraintFunctions"));
            } else {
                optionWidgets.getOption("Vectorized").solverChangedAction(
                        OptimGUI.getString("label.evaluateObjectiveConstraintFunctions"));
            }
                        
            // Limits scale with numberOfVariables, e.g. MaxIter '100*numberOfVariables' and
            // MaxFunEvals '2000*numberOfVariables'; TimeLimit gets 'Inf' and the three tolerances
            // '1e-06'.
            optionWidgets.getOption("MaxIter")   .solverChangedAction("100*numberOfVariables");
            optionWidgets.getOption("MaxFunEvals").solverChangedAction("2000*numberOfVariables");
            optionWidgets.getOption("TimeLimit").solverChangedAction("Inf");
            
            optionWidgets.getOption("TolX").solverChangedAction("1e-06");
            optionWidgets.getOption("TolFun").solverChangedAction("1e-06");
            optionWidgets.getOption("TolCon").solverChangedAction("1e-06");

        }


        /**
         * optionChanged is the listener; called when a registered option is changed.
         * If the option is SearchMethod or PollMethod,
         * enable the patternsearchrandchoice field in the panel.
         */
        public void optionChanged(String changedOption, Object newValue) {

            // if SearchMethod or PollMethod is changed, enable the patternsearchrandchoice field
            if (changedOption.equals("SearchMethod")
                    || changedOption.equals("PollMethod")
               ) {
                // Any value of either option enables the field; other names reaching this listener
                // do nothing.
                optimGUIPanels.getProblemWidgets().getProblemField("patternsearchrandchoice").setEnabled(true);
            }
        }
        
        
        /*
         * Returns true if this solver has all of its required input fields.
         */
        @Override
        public boolean hasRequiredFields() {

            // Keep track of any missing items, so we can display them to the GUI
            StringBuffer strbMissingItems = new StringBuffer("");
            
            OptimGUIProblemWidgets problemWidgets = optimGUIPanels.getProblemWidgets();

            // Must supply objective and x0 (two fields).

            if (problemWidgets.getProblemField("objective").isEmpty()) {
                strbMissingItems.append(OptimGUI.getString("error.noObjectiveFunction"));
            }

            if (problemWidgets.getProblemField("X0V1").isEmpty()) {
                strbMissingItems.append(OptimGUI.getString("error.noStartPoint"));
            }

            return displayMissingRequiredFieldsMessage( strbMissingItems.toString() );

        }

        

        
       
        /**
         * Set up the list of option widgets to disable when running.
         */
        private void setOptionsToDisableDuringRun() {
            
            optionsToDisableDuringRun = new Vector<OptimGUIOptionWidgets.OptimGUIOption>();
            
            OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
            optionsToDisableDuringRun.addElement(optionWidgets.getOption("InitialMeshSize"));
            
        }


        /**
         * Disable or enable options and problem fields when the run begins
         * and ends.
         */
        @Override
        public void setEnableDuringRun(boolean enableDuringRun) {
            
            // Toggles InitialMeshSize first, then every problem field widget,
            // patternsearchrandchoice included; no other option or row changes.
            for (Enumeration<OptimGUIOptionWidgets.OptimGUIOption> optionsEnum = optionsToDisableDuringRun.elements(); optionsEnum.hasMoreElements(); ) {
                OptimGUIOptionWidgets.OptimGUIOption option = optionsEnum.nextElement();
                option.setEnabled(enableDuringRun);
            }

            for (Enumeration allProblemWidgets = allSolverProblemWidgets.elements(); allProblemWidgets.hasMoreElements(); ) {
                OptimGUIProblemWidgets.OptimGUIProblemFieldWidget pf = (OptimGUIProblemWidgets.OptimGUIProblemFieldWidget)
                allProblemWidgets.nextElement();
                pf.setEnabled(enableDuringRun);
            }
            

        }
        
        
        /**
         * setSolverHasBeenSuccessfullyRun
         * After this, enable patternsearchrandchoice field
         */
        @Override
        public void setSolverHasBeenSuccessfullyRun() {
            super.setSolverHasBeenSuccessfullyRun();
            // Re-enables the random-choice field after a successful run, since the run-time
            // disable covered it through allSolverProblemWidgets.
            optimGUIPanels.getProblemWidgets().getProblemField("patternsearchrandchoice").setEnabled(true);
        }

        

        
    }    

    /**
     * Subclass for QUADPROG solver.
     *
     */
    private class QuadprogSolver extends Solver implements OptimGUI.OptionChangedListener {
        
        /**
         * Watches LargeScale and PrecondBandWidth; setupOptionsAndProblemFields switches the
         * tolerances, HessMult, TypicalX, PrecondBandWidth and the linear inequality row according
         * to LargeScale.
         */
        private QuadprogSolver(String solverID, String panelID,
                OptimGUIGroup[] optionGroups,
                OptimGUIGroup[] problemGroups,
                String helpTopic,
                RunInfo runInfo) {
            
            super(solverID, panelID, optionGroups, problemGroups, "optim", helpTopic, runInfo);
            
            // Register with its options to listen to them
            optimGUI.registerInterestInOptionChanging("LargeScale", this);
            optimGUI.registerInterestInOptionChanging("PrecondBandWidth", this);
            
            // These are the options that are allowed to be displayed in the problem panels
            OptimGUIOptionWidgets optionWidgets = OptimGUIOptionWidgets.getOptimGUIOptionWidgets();
            // Reuses the FminuncAlgorithm widget, matching the shared PRLargeMediumAlg row.
            super.addOptionsInProblemPanels(optionWidgets.getOption("FminuncAlgorithm"));
            
        }
        
        
        /**
         * The listener; called when a registered option changes.
         */
        public void optionChanged(String changedOption, Object newValue) {
            if (changedOption.equals("LargeScale")) {
                setupOptionsAndProblemFields();
            }
            if (changedOption.equals("PrecondBandWidth")) {
                maxTolPCGDefaultZeroAction();
            }
        }
        
        
        /*
         * These are the additional steps necessary to keep the option panel set up for
         * quadprog. This is run each time the option panel gets set up. It is called from
         * optionChanged(), as well as from solverSelectedActions().
         */
        private void setupOptionsAndProblemFields() {
            
            OptimGUIOptionWidgets optionWidgets = OptimGUIOptionWidgets.getOptimGUIOptionWidgets();
            OptimGUIOptionWidgets.OptimGUIOption optTolFun = optionWidgets.getOption("TolFun");
            OptimGUIOptionWidgets.OptimGUIOption optTolX   = optionWidgets.getOption("TolX");
            OptimGUIOptionWidgets.OptimGUIOption optHessMult = optionWidgets.getOption("HessMult");
            OptimGUIOptionWidgets.OptimGUIOption optTypicalX = optionWidgets.getOption("TypicalX");
            OptimGUIOptionWidgets.OptimGUIOption optPrecondBandWidth = optionWidgets.getOption("PrecondBandWidth");

            // Anything but 'off' counts as large-scale, so '[]' takes the enabling branch.
            boolean largeScaleOn = 
                !models.getCompleteOptionModelValue("LargeScale").equals("off");
                
                // The row fetched is PRLinInEqu; it is enabled only when LargeScale is 'off'.
                OptimGUIProblemWidgets.ProblemPanelRow LinEq = optimGUIPanels.getProblemWidgets().getProblemPanelRow("PRLinInEqu");

                // If LargeScale is off...
                if (!largeScaleOn) {
                    // With large-scale off, TolX and TolFun get empty default text and are
                    // disabled; with it on, they get '100*eps' and are enabled.
                    optTolX  .setTextForDefaultRadio("");
                    optTolX.setConditionallyEnabledState(false);
                    optTolFun.setTextForDefaultRadio("");
                    optTolFun.setConditionallyEnabledState(false);
                    optHessMult.setConditionallyEnabledState(false);
                    optTypicalX.setConditionallyEnabledState(false);
                    
                    LinEq.setEnabled(true);
                    
                    optPrecondBandWidth.setConditionallyEnabledState(false);

                } else {
                    optTolX.setTextForDefaultRadio("100*eps");
                    optTolX.setConditionallyEnabledState(true);
                    optTolFun.setTextForDefaultRadio("100*eps");
                    optTolFun.setConditionallyEnabledState(true);
                    optHessMult .setConditionallyEnabledState(true);
                    optTypicalX.setConditionallyEnabledState(true);
                    
                    LinEq.setEnabled(false);
                    
                    optPrecondBandWidth.setConditionallyEnabledState(true);
                } 
               
                // The PCG options then follow the shared LargeScale rule, which reads LargeScale
                // the same way as above.
                maxTolPCGDefaultZeroAction();
        }
        
        
        /*
         * These actions are done to (re-)initialize the solver. 
         */  
        private void doSolverChangedActions() {
            
            OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
            
            // Only MaxIter's text is set per solver; the tolerances' texts come from
            // setupOptionsAndProblemFields.
            optionWidgets.getOption("MaxIter").solverChangedAction("200");

        }


        private void setSolverDefaults() {
            OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
            
            optionWidgets.getOption("PrecondBandWidth").setDefault(OptimGUI.getString("radioButton.preConCG"));
        }

        
        @Override
        public void solverSelectedActions(boolean wasSelected) {

            super.solverSelectedActions(wasSelected);
            
            // do necessary actions; but first, some cleanup, as needed

            doSolverChangedActions();

            if (wasSelected) {
                setSolverDefaults();
            }

            // Serves as quadprog's conditional step; this class has no enableConditionally
            // override.
            setupOptionsAndProblemFields();
         
        }

        
        
        
        /*
         * Returns true if this solver has all of its required input fields.
         */
        @Override
        public boolean hasRequiredFields() {

            // Keep track of any missing items, so we can display them to the GUI
            StringBuffer strbMissingItems = new StringBuffer("");

            OptimGUIProblemWidgets problemWidgets = optimGUIPanels.getProblemWidgets();

            // Must supply H and f.

            if (problemWidgets.getProblemField("H").isEmpty()) {
                strbMissingItems.append(OptimGUI.getString("error.noHessian"));
            }
          
            if (problemWidgets.getProblemField("f").isEmpty()) {
                strbMissingItems.append(OptimGUI.getString("error.noCoef"));
            }
            
            // H and f are required; a successful check also warns if X0V2 is empty.
            return displayMissingRequiredFieldsMessage(strbMissingItems.toString(), true);
            
        }

    
    }

	/**
	 * This class is for use by solvers which have a DataType option which can have a value of 'custom'
	 * For example, this class is used by the SIMUANNEALBND solver. 
	 */	
	private class SimulAnnealBndSolver extends Solver implements OptimGUI.OptionChangedListener{

		/**
		 * InitialTemperature and DataType, toggled together with the problem fields by
		 * setEnableDuringRun.
		 */
		Vector<OptimGUIOptionWidgets.OptimGUIOption> optionsToDisableDuringRun;

		private SimulAnnealBndSolver(String solver, String displaySolverName,  OptimGUIGroup[] allAlgorithmGroups, OptimGUIGroup[] standardGroups, 
				String helpTopic) {
			super(solver, displaySolverName, allAlgorithmGroups, standardGroups, "gads", helpTopic);

			OptimGUIProblemWidgets optimGUIProblemWidgets = optimGUIPanels.getProblemWidgets();
			// simulannealbndrandchoice joins the problem widgets, so it is cleared and toggled
			// with them.
			super.addNonStandardProblemWidgets(optimGUIProblemWidgets.getProblemField("simulannealbndrandchoice"));

			// Set up to listen for DataType option change
			optimGUI.registerInterestInOptionChanging("DataType", this);

			setOptionsToDisableDuringRun();
		}

		// Only used internally 
		private void doSolverChangedActions(){
			// Set up default options

			OptimGUIOptionWidgets optimGUIOptionWidgets = optimGUIPanels.getOptionWidgets();
			// Per-solver texts: MaxIter 'Inf', MaxFunEvals '3000*numberOfVariables',
			// ObjectiveLimit '-Inf', OutputFcns 'simulannealbnd', and a plot list ending in
			// 'PlotInterval'.
			OptimGUIOptionWidgets.OptimGUIOption optionToSet;
			optionToSet = optimGUIOptionWidgets.getOption("MaxIter");
			optionToSet.solverChangedAction("Inf");
			optionToSet = optimGUIOptionWidgets.getOption("MaxFunEvals");
			optionToSet.solverChangedAction("3000*numberOfVariables");
			optionToSet = optimGUIOptionWidgets.getOption("ObjectiveLimit");
			optionToSet.solverChangedAction("-Inf");
			optionToSet = optimGUIOptionWidgets.getOption("OutputFcns");
			optionToSet.solverChangedAction("simulannealbnd");
			optionToSet = optimGUIOptionWidgets.getOption("PlotFcns");
			optionToSet.solverChangedAction("@saplotbestf @saplotbestx @saplotstopping @saplottemperature @saplotx @saplotf PlotInterval");

		}
		/**
		 * Only DataType 'custom' prints the note to the results area; nothing is enabled or
		 * disabled here.
		 */
		public void optionChanged(String optionName, Object optionValue){
			if (optionName.equals("DataType")){
				if (optionValue.equals("custom")){
					// Display a message in the Results panel
					String message = OptimGUI.getString("msg.customDataTypeInfo");
					optimGUI.appendResults(message);
				}
			}
		}

		@Override
		public boolean hasRequiredFields() {
			// Returns true if this solver is ready to run.  If there are fields missing that "must" have a value
			// 	then it will display a message in a message dialog and returns false.

			StringBuffer requiredFieldErrString=new StringBuffer("");  // Gets a value if one or more fields are missing values

			// Require:  initial point and objective function
			OptimGUIProblemWidgets optimGUIProblemWidgets = optimGUIPanels.getProblemWidgets();
			if (optimGUIProblemWidgets.getProblemField("objective").isEmpty()){
				requiredFieldErrString.append(OptimGUI.getString("error.noObjectiveFunction"));
			}
			if (optimGUIProblemWidgets.getProblemField("X0V1").isEmpty()){
				requiredFieldErrString.append( OptimGUI.getString("error.noStartPoint"));
			}

			// Objective and start point only; the error-only dialog variant is used.
			return displayMissingRequiredFieldsMessage( requiredFieldErrString.toString());

		}
		/**
		 * Collects the options that are disabled (or enabled) so user cannot change them when solver is running.
		 */
		private void setOptionsToDisableDuringRun(){
			optionsToDisableDuringRun = new Vector<OptimGUIOptionWidgets.OptimGUIOption>();

			OptimGUIOptionWidgets optimGUIOptionWidgets = optimGUIPanels.getOptionWidgets();
			// Temperature
			optionsToDisableDuringRun.addElement(optimGUIOptionWidgets.getOption("InitialTemperature"));	
			// Data Type 
			optionsToDisableDuringRun.addElement(optimGUIOptionWidgets.getOption("DataType"));	
		}
		@Override
		public void setEnableDuringRun(boolean enableSetting){  // True for enable setting on; false for setting off
			// Toggles the two run options and every problem field widget, the random-choice field
			// included; other options and rows keep their state.
			for (Enumeration en = optionsToDisableDuringRun.elements(); en.hasMoreElements(); ){
				((OptimGUIOptionWidgets.OptimGUIOption)en.nextElement()).setEnabled(enableSetting);
			}

			// Now do problem fields: disable/enable the problem widgets of this solver during a run
			for (Enumeration en = allSolverProblemWidgets.elements(); en.hasMoreElements(); ){
				OptimGUIProblemWidgets.OptimGUIProblemFieldWidget optimProblemFieldWidget = (OptimGUIProblemWidgets.OptimGUIProblemFieldWidget)en.nextElement();
				optimProblemFieldWidget.setEnabled(enableSetting);
			}


		}
		@Override
		public void solverSelectedActions(boolean needToResetDefaults){
			super.solverSelectedActions(needToResetDefaults);
			// Set up default options

			doSolverChangedActions();

			// ObjectiveLimit is cast to DefaultWithRadios, enabled and given the
			// 'label.ObjectiveLimit' text after super, so these settings follow the base enable
			// pass.
			OptimGUIOptionWidgets optimGUIOptionWidgets = optimGUIPanels.getOptionWidgets();
			// turn on objective limit RadioButtons
			OptimGUIOptionWidgets.DefaultWithRadios objectiveLimitOption= (OptimGUIOptionWidgets.DefaultWithRadios)optimGUIOptionWidgets.getOption("ObjectiveLimit");
			objectiveLimitOption.setEnabled(true);
			objectiveLimitOption.setLabelText(OptimGUI.getString("label.ObjectiveLimit"));

			OptimGUIProblemWidgets optimGUIProblemWidgets = optimGUIPanels.getProblemWidgets();
			// add simulannealbnd random choice into save state panel
			OptimGUIProblemWidgets.GARandChoice rootSNBGARandChoice= (OptimGUIProblemWidgets.GARandChoice)optimGUIProblemWidgets.getProblemField("simulannealbndrandchoice");
			// Added after super cleared the save state panel, so that clear does not remove it.
			optimGUIPanels.addToSaveStatePanel(rootSNBGARandChoice.getCheckBox());

		}
		@Override
		public void setSolverHasBeenSuccessfullyRun(){
			super.setSolverHasBeenSuccessfullyRun();
			// turn on simulannealbnd random choice
			OptimGUIProblemWidgets optimGUIProblemWidgets = optimGUIPanels.getProblemWidgets();
			// Random-choice field re-enabled after a successful run.
			optimGUIProblemWidgets.getProblemField("simulannealbndrandchoice").setEnabled(true);
		}
	}

	/**
	 * This class is for use by solvers which have a DataType option which can have a value of 'custom'
	 * For example, this class is used by the THRESHACCEPTBND solver. 
	 */	
	private class ThreshAcceptBndSolver extends Solver implements OptimGUI.OptionChangedListener{

		Vector<OptimGUIOptionWidgets.OptimGUIOption> optionsToDisableDuringRun;

		private ThreshAcceptBndSolver(String solver, String displaySolverName,  OptimGUIGroup[] allAlgorithmGroups, OptimGUIGroup[] standardGroups, 
				String helpTopic) {
			// Product 'gads'; threshacceptbndrandchoice joins the problem widgets so it is cleared
			// and toggled with them.
			super(solver, displaySolverName, allAlgorithmGroups, standardGroups, "gads", helpTopic);
			OptimGUIProblemWidgets optimGUIProblemWidgets = optimGUIPanels.getProblemWidgets();
			super.addNonStandardProblemWidgets(optimGUIProblemWidgets.getProblemField("threshacceptbndrandchoice"));
			// Set up to listen for DataType option change
			optimGUI.registerInterestInOptionChanging("DataType", this);

			setOptionsToDisableDuringRun();
		}

		// Only used internally 
		private void doSolverChangedActions(){
			// Set up default options
			OptimGUIOptionWidgets optimGUIOptionWidgets = optimGUIPanels.getOptionWidgets();
			OptimGUIOptionWidgets.OptimGUIOption optionToSet;
			optionToSet = optimGUIOptionWidgets.getOption("MaxIter");
			optionToSet.solverChangedAction("Inf");
			optionToSet = optimGUIOptionWidgets.getOption("MaxFunEvals");
			optionToSet.solverChangedAction("3000*numberOfVariables");
			optionToSet = optimGUIOptionWidgets.getOption("ObjectiveLimit");
			optionToSet.solverChangedAction("-Inf");
			optionToSet = optimGUIOptionWidgets.getOption("OutputFcns");
			// Same texts as simulannealbnd except OutputFcns, which gets 'threshacceptbnd'.
			optionToSet.solverChangedAction("threshacceptbnd");
			optionToSet = optimGUIOptionWidgets.getOption("PlotFcns");
			optionToSet.solverChangedAction("@saplotbestf @saplotbestx @saplotstopping @saplottemperature @saplotx @saplotf PlotInterval");

		}
		public void optionChanged(String optionName, Object optionValue){
			if (optionName.equals("DataType")){
				// Only 'custom' prints the note; other DataType values are ignored.
				if (optionValue.equals("custom")){
					// Display a message in the Results panel
					String message = OptimGUI.getString("msg.customDataTypeInfo");
					optimGUI.appendResults(message);
				}
			}
		}
		@Override
		public boolean hasRequiredFields() {
			// Returns true if this solver is ready to run.  If there are fields missing that "must" have a value
			// 	then it will display a message in a message dialog and returns false.

			StringBuffer requiredFieldErrString=new StringBuffer("");  // Gets a value if one or more fields are missing values

			// Require:  initial point and objective function
			OptimGUIProblemWidgets optimGUIProblemWidgets = optimGUIPanels.getProblemWidgets();
			if (optimGUIProblemWidgets.getProblemField("objective").isEmpty()){
				requiredFieldErrString.append(OptimGUI.getString("error.noObjectiveFunction"));
			}
			if (optimGUIProblemWidgets.getProblemField("X0V1").isEmpty()){
				requiredFieldErrString.append( OptimGUI.getString("error.noStartPoint"));
			}

			return displayMissingRequiredFieldsMessage( requiredFieldErrString.toString());

		}
		private void setOptionsToDisableDuringRun(){
			optionsToDisableDuringRun = new Vector<OptimGUIOptionWidgets.OptimGUIOption>();

			OptimGUIOptionWidgets optimGUIOptionWidgets = optimGUIPanels.getOptionWidgets();
			// Temperature
			optionsToDisableDuringRun.addElement(optimGUIOptionWidgets.getOption("InitialTemperature"));	
			// Data Type 
			optionsToDisableDuringRun.addElement(optimGUIOptionWidgets.getOption("DataType"));	
		}
		@Override
		public void setEnableDuringRun(boolean enableSetting){  // True for enable setting on; false for setting off
			// Same run-time toggling as SimulAnnealBndSolver: InitialTemperature, DataType and
			// every problem field widget.
			for (Enumeration en = optionsToDisableDuringRun.elements(); en.hasMoreElements(); ){
				((OptimGUIOptionWidgets.OptimGUIOption)en.nextElement()).setEnabled(enableSetting);
			}

			for (Enumeration en = allSolverProblemWidgets.elements(); en.hasMoreElements(); ){
				OptimGUIProblemWidgets.OptimGUIProblemFieldWidget optimProblemFieldWidget = (OptimGUIProblemWidgets.OptimGUIProblemFieldWidget)en.nextElement();
				optimProblemFieldWidget.setEnabled(enableSetting);
			}

		}
		@Override
		public void solverSelectedActions(boolean needToResetDefaults){
			super.solverSelectedActions(needToResetDefaults);
			// Set up default options

			doSolverChangedActions();	

			OptimGUIOptionWidgets optimGUIOptionWidgets = optimGUIPanels.getOptionWidgets();
			// turn on objective limit RadioButtons
			OptimGUIOptionWidgets.DefaultWithRadios objectiveLimitOption= (OptimGUIOptionWidgets.DefaultWithRadios)optimGUIOptionWidgets.getOption("ObjectiveLimit");
			// Enabled and relabelled after super, as in SimulAnnealBndSolver.
			objectiveLimitOption.setEnabled(true);
			objectiveLimitOption.setLabelText(OptimGUI.getString("label.ObjectiveLimit"));

			OptimGUIProblemWidgets optimGUIProblemWidgets = optimGUIPanels.getProblemWidgets();
			// add threshacceptbnd random choice into save state panel
			OptimGUIProblemWidgets.GARandChoice rootTABGARandChoice= (OptimGUIProblemWidgets.GARandChoice)optimGUIProblemWidgets.getProblemField("threshacceptbndrandchoice");
			// Added after super cleared the save state panel.
			optimGUIPanels.addToSaveStatePanel(rootTABGARandChoice.getCheckBox());
		}
		@Override
		public void setSolverHasBeenSuccessfullyRun(){
			super.setSolverHasBeenSuccessfullyRun();
			// turn on threshacceptbnd random choice
			OptimGUIProblemWidgets optimGUIProblemWidgets = optimGUIPanels.getProblemWidgets();
			// Random-choice field re-enabled after a successful run.
			optimGUIProblemWidgets.getProblemField("threshacceptbndrandchoice").setEnabled(true);
		}
	}

	private boolean displayMissingRequiredFieldsMessage(String requiredFieldErrString){
		// Error-only variant: a successful check shows no start point warning.
		return displayMissingRequiredFieldsMessage(requiredFieldErrString, false); //set to default false
	}

	private boolean displayMissingRequiredFieldsMessage(String requiredFieldErrString, boolean newDlg){
		// Empty text means every required field is present: the method returns true and, with
		// newDlg, also shows the start point warning if needed. Non-empty text is shown in one
		// modal error dialog titled with the 'title.missingValue' text, and false is returned.
		if (requiredFieldErrString.equals("")){
			if (newDlg) {
				// Used by bintprog, linprog, lsqlin, lsqnonneg and quadprog. The warning does not
				// change the true result, so a run can proceed with field X0V2 empty.
				checkStartPoint(); 
			}
			return true;
		}else{
			String title = OptimGUI.getString("title.missingValue");
			// The panels component is the dialog's parent, so the dialog is placed relative to it.
			MJOptionPane.showMessageDialog(optimGUIPanels, requiredFieldErrString, title, JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}

	private void checkStartPoint() {
		OptimGUIProblemWidgets optimGUIProblemWidgets = optimGUIPanels.getProblemWidgets();
		// Only X0V2 is checked; when it is filled, nothing is shown.
		if (optimGUIProblemWidgets.getProblemField("X0V2").isEmpty()){
			String title = OptimGUI.getString("title.noStartPointSpecified"); 
			String msg = OptimGUI.getString("msg.letAlgorithmChooseStartPoint");
			MJOptionPane.showMessageDialog(optimGUIPanels, msg, title, JOptionPane.WARNING_MESSAGE);
		}	
	}

	/**
	 * Sets the default text of the MaxFunEvals option depending on whether Levenberg-Marquardt is on.
	 */
	private void levenbergMarquardtOnAction(boolean willChangeAlgorithm) {
		// Example: true sets MaxFunEvals' default text to '200*numberOfVariables', false to
		// '100*numberOfVariables'; the lsq classes pass isLevenbergMarquardtOn().
		OptimGUIOptionWidgets.OptimGUIOption optimGUIOption= optimGUIPanels.getOptionWidgets().getOption("MaxFunEvals");
		if (willChangeAlgorithm){  
			optimGUIOption.setTextForDefaultRadio("200*numberOfVariables");
		}else{
			optimGUIOption.setTextForDefaultRadio("100*numberOfVariables");		
		}
	}

	/**
	 * MaxPCGIter and TolPCG actions for trust region methods.
	 */
	private void trustRegionMaxTolPCGDefaultZeroAction() {

		// Used by fmincon. MaxPCGIter and TolPCG are enabled when Algorithm is '[]' or
		// 'trust-region-reflective' and PrecondBandWidth is not 'Inf', and disabled in every other
		// case. Example: '[]' with '[]' enables them, trust-region-reflective with 'Inf' disables
		// them, and interior-point always disables them.
		String precondBandWidth = models.getCompleteOptionModelValue("PrecondBandWidth");
		String algorithm = models.getCompleteOptionModelValue("Algorithm");	

		OptimGUIOptionWidgets  optimGUIOptionWidgets = optimGUIPanels.getOptionWidgets();

		OptimGUIOptionWidgets.OptimGUIOption optimGUIOption= optimGUIOptionWidgets.getOption("MaxPCGIter");
		OptimGUIOptionWidgets.OptimGUIOption optimGUIOptionTolPCG= optimGUIOptionWidgets.getOption("TolPCG");

		
		// enable when trust-region-reflective (or the default algorithm) is selected and
		// the preconditioner bandwidth is not Inf
		if ((algorithm.equals("[]") || algorithm.equals("trust-region-reflective")) && 
				(precondBandWidth.equals("[]") || !precondBandWidth.equals("Inf"))) {		
			optimGUIOption.setConditionallyEnabledState(true);	
			optimGUIOptionTolPCG.setConditionallyEnabledState(true); 
		} else if (algorithm.equals("interior-point")) { 
			optimGUIOption.setConditionallyEnabledState(false); 
			optimGUIOptionTolPCG.setConditionallyEnabledState(false);
		}  
		else {
			optimGUIOption.setConditionallyEnabledState(false);
			optimGUIOptionTolPCG.setConditionallyEnabledState(false);
		} 

	}	

	/**
	 * MaxPCGIter and TolPCG actions depending on LargeScale and PrecondBandWidth.
	 */
	private void maxTolPCGDefaultZeroAction() {

		// The local variable holds whether LargeScale is anything but 'off'. Used by fminunc,
		// lsqlin and quadprog. Example: LargeScale '[]' with PrecondBandWidth '0' enables both PCG
		// options; LargeScale 'off', or PrecondBandWidth 'Inf', disables them.
		boolean lsqcurvefit = !models.getCompleteOptionModelValue("LargeScale").equals("off");
		boolean cgEnabled = true;
		String precondBandWidth = models.getCompleteOptionModelValue("PrecondBandWidth");

		OptimGUIOptionWidgets optimGUIOptionWidgets = optimGUIPanels.getOptionWidgets();
		OptimGUIOptionWidgets.OptimGUIOption optimGUIOption= optimGUIOptionWidgets.getOption("MaxPCGIter");
		OptimGUIOptionWidgets.OptimGUIOption optimGUIOptionTolPCG= optimGUIOptionWidgets.getOption("TolPCG");

		// enable when large scale is on and the preconditioner bandwidth is not Inf
		if (lsqcurvefit && (precondBandWidth.equals("[]") || !precondBandWidth.equals("Inf")) ){ 
			cgEnabled = true;			
			optimGUIOption.setConditionallyEnabledState(cgEnabled);	
			optimGUIOptionTolPCG.setConditionallyEnabledState(cgEnabled);
		} else {
			cgEnabled = false;
			optimGUIOption.setConditionallyEnabledState(cgEnabled);
			optimGUIOptionTolPCG.setConditionallyEnabledState(cgEnabled);
		}


	}	

	/**
	 * MaxPCGIter and TolPCG actions where the default PrecondBandWidth is Inf.
	 */
	private void maxTolPCGDefaultInfAction() {

		// Used by lsqcurvefit and lsqnonlin; unlike the zero-default rule, '[]' disables the PCG
		// options here. Only Algorithm is consulted, not LargeScale. Example:
		// trust-region-reflective with '3' enables them, and with '[]' or 'Inf' disables them.
		String algorithm = models.getCompleteOptionModelValue("Algorithm");	
		String precondBandWidth = models.getCompleteOptionModelValue("PrecondBandWidth");

		OptimGUIOptionWidgets optimGUIOptionWidgets = optimGUIPanels.getOptionWidgets();
		OptimGUIOptionWidgets.OptimGUIOption optimGUIOption= optimGUIOptionWidgets.getOption("MaxPCGIter");
		OptimGUIOptionWidgets.OptimGUIOption optimGUIOptionTolPCG= optimGUIOptionWidgets.getOption("TolPCG");

		boolean cgEnabled = false;
		// enable when trust-region-reflective (or the default algorithm) is selected and
		// a finite preconditioner bandwidth is set explicitly
		if ((algorithm.equals("[]") || algorithm.equals("trust-region-reflective")) && 
				!precondBandWidth.equals("[]") && !precondBandWidth.equals("Inf")) {		
			cgEnabled = true;
			optimGUIOption.setConditionallyEnabledState(cgEnabled);	
			optimGUIOptionTolPCG.setConditionallyEnabledState(cgEnabled); 
		}  else {
			cgEnabled = false;
			optimGUIOption.setConditionallyEnabledState(cgEnabled);
			optimGUIOptionTolPCG.setConditionallyEnabledState(cgEnabled);
		} 

	}	

	/**
	 *  Action for Relative Line Search Bound: the duration option is only enabled when a bound is set.
	 */
	private void relLineSrchBndChangedAction(Object inputValue) {
		// Shared by fgoalattain, fmincon, fminimax, fminunc, fseminf, lsqcurvefit and lsqnonlin.
		// Example: '[]' disables RelLineSrchBndDuration, and any other value, such as '10',
		// enables it.
		OptimGUIOptionWidgets optimGUIOptionWidgets = optimGUIPanels.getOptionWidgets();
		OptimGUIOptionWidgets.OptimGUIOption optimGUIOption= optimGUIOptionWidgets.getOption("RelLineSrchBndDuration");
		if (inputValue.equals("[]")) {
			optimGUIOption.setConditionallyEnabledState(false);
		} else {
			optimGUIOption.setConditionallyEnabledState(true);
		}
	}

	/**
	 * JacobMult action.
	 *  True only if trust region reflective is on and Jacobian is on.
	 */	
	private boolean lsqEnableJacobMult(){
		// Example: Algorithm '[]', LargeScale 'on' and Jacobian 'on' give true; Jacobian 'off' or
		// LargeScale 'off' gives false.
		boolean result = false;
		if (lsqIsTrustRegionReflective()) {
			String value = models.getCompleteOptionModelValue("Jacobian"); 

			if (value.equals("on")) {
				result = true;
			}
		}
		return result;
	}

	private boolean lsqIsTrustRegionReflective() {
		// Default algorithm is trust region reflective - if not going to trust region reflective need levenberg-marquardt explicitly
		String algValue = models.getCompleteOptionModelValue("Algorithm"); 
		// Levenberg-Marquardt takes precedence over LargeScale: Algorithm 'levenberg-marquardt'
		// returns false even with LargeScale 'on'. Otherwise only an explicit 'off' returns false,
		// so '[]' counts as trust-region.
		if (algValue.equals("levenberg-marquardt")) {
			return false;
		}
		String value = models.getCompleteOptionModelValue("LargeScale"); 
		if (value.equals("off")){
			return false;
		} else {
			return true;
		}

	}

	/**
	 * JacobPattern action.
	 * This will return true only when the following apply
	 * 1. Solver is trust region reflective (large scale)
	 * 2. Jacobian is not on.
	 */	
	private boolean lsqEnableJacobSparsityPattern(){
		boolean result = false;

		// Example: LargeScale '[]' with Jacobian 'off' gives true; Jacobian 'on' gives false.
		if (lsqIsTrustRegionReflective()) {
			String value = models.getCompleteOptionModelValue("Jacobian"); 

			if (!value.equals("on")) {
				result = true;
			}
		}

		return result;
	}

	/**
	 * Full solver switch. fromUserEvent is true from the combo listener; a false value rebuilds
	 * the panels from the existing models and leaves defaults and models untouched.
	 */
	public void solverChoiceChangedAction(boolean fromUserEvent) {
		// The busy signal brackets the whole switch and is cleared only at the end, after the
		// solver's selection actions.
		optimGUI.setBusySignal(true);

		// Panels, help topic and the problem model's 'solver' entry are updated first, so the
		// reset query below receives the new solver's name.
		String solverName = solverChanged();

		// Asked on every switch, but acted on only together with a user event.
		boolean needToResetDefaults = optimGUIPanels.needToResetDefaults(solverName);

		if (fromUserEvent && needToResetDefaults){
			// Both option models are cleared before the engine call and before Display is written,
			// so the reset models hold Display 'off'.
			models.clearCompleteOptionModel();

			models.clearChangedOptionModel();

			// Reset the options on the MATLAB side
			if (fMatlab != null) {
				// Skipped when no Matlab token exists; the call requests zero outputs and passes
				// no completion observer.
				fMatlab.fevalConsoleOutput("optimguiswitchyard", new Object[] {"resetOptions"}, 0, (CompletionObserver) null); 
			}

			models.putValueToOptionModels("Display", "off");

			// Update the plot functions to the model
			OptimGUIOptionWidgets optimGUIOptionWidgets = OptimGUIOptionWidgets.getOptimGUIOptionWidgets();
			OptimGUIOptionWidgets.PlotFunctions pf = (OptimGUIOptionWidgets.PlotFunctions)optimGUIOptionWidgets.getOption("PlotFcns");
			// The plot functions widget is refreshed from the cleared model before
			// solverSelectedActions runs.
			pf.reallyUpdateGUI(models.getCompleteOptionModel());

		}

		// Read again from the combo; solverChanged resolved the same selection just before.
		Solver curSolver = getSelectedSolver();  // After solverChanged() has been called, 
		// we can grab the requested solver from the combo

		if (fromUserEvent ) {
			// Passes the panels' reset decision; the subclasses with a setSolverDefaults apply it
			// only when this is true.
			curSolver.solverSelectedActions(needToResetDefaults); 
		}

		else{
			curSolver.solverSelectedActions(false);  // false == Do not reset defaults - rebuild the GUI but from models
		}
		// Focus goes back to the combo after the panels have been replaced.
		fSolverCombo.requestFocus();
		optimGUI.setBusySignal(false);

	}

	/**
	 * Updates only the panels, the help topic and the problem model; option models and the
	 * solver's selection actions are left to the caller.
	 */
	public  String solverChanged() {

		//  Get the help panel reference ...
		HelpPanel helpPanel = optimGUIPanels.getHelpPanel();

		// Replaces the problem and middle panels to show the options and values of the new solver

		Solver curSolver = getSelectedSolver();

		optimGUIPanels.updateProblemPanel(curSolver);
		optimGUIPanels.updateMiddlePanel(curSolver);

		// Set the helpfile ...
		String solverName = curSolver.getSolverName();
		// Shows the solver's base topic; for fmincon, algorithmChangedAction may replace it with
		// an algorithm-specific topic during the later solverSelectedActions.
		helpPanel.displayTopic(curSolver.getMapFile(), curSolver.getHelpTopic());

		// record the information
		models.putValueToProblemModel("solver", solverName);
		return solverName;
	}

	/**
	 * Returns null when the combo has no selection or holds text that is not a registered entry.
	 */
	public Solver getSelectedSolver(){

		return getSolver((String)fSolverCombo.getSelectedItem());
	}

	public String getSolverName(){
		return getSolver((String)fSolverCombo.getSelectedItem()).getSolverName();
	}

	/**
	 * Looks up by the full combo text, i.e. the solver name, ' - ' and the description string, as
	 * built in the create methods.
	 */
	private Solver getSolver(String solverSelected){
		if (allSolversByCombo.containsKey(solverSelected)){
			return allSolversByCombo.get(solverSelected);
		}
		return null;
	}
}
