package com.mathworks.toolbox.optim;
import java.util.Vector;

/*
 * Builds the problem and option groups for each solver, then creates the
 * matching solver object.
 */
public class OptimGUISolvers {

    /**
     * This is the source of the problem-row widgets. Every builder calls getProblemWidgets on it
     * first, so it must be non-null before any builder runs, or that call throws
     * NullPointerException.
     */
    private OptimGUIPanels optimGUIPanels;
    /**
     * The ga, gamultiobj and patternsearch builders read this when they run. Each then adds either
     * the GADSUseParallel group or the Vectorized group, never both. The quadprog, simulannealbnd
     * and threshacceptbnd builders ignore it. It starts false, so a builder run before it is set
     * takes the Vectorized branch.
     */
    private boolean bHasUseParallel = false;

    // ------------------------------------------------------------------------
    private void createGASolver()
    // ------------------------------------------------------------------------
    {

        // Builds the ga solver. The problem rows run from PRfitnessfcn through PRNonLinCon, and
        // the option groups end with the parallel-or-vectorized choice. Each call builds fresh
        // group arrays and a new GASolver.
        OptimGUIProblemWidgets problemWidgets = optimGUIPanels.getProblemWidgets();

        // ------------------------------------------------------------------------
        // Problem panel
        // -------------------------------------------------------------------------
        Vector problemGroups = new Vector();
        // This group's title is text already looked up with OptimGUI.getString. Each option group
        // below instead receives its "optionButton." key unchanged. Keep that split when adding
        // groups of either kind.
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
        // The array is sized from size(), so copyInto fills it exactly. The Vector is raw, so an
        // element that is not an OptimGUIGroup would still compile but make copyInto throw
        // ArrayStoreException here.
        OptimGUIGroup[] problemOptimGUIGroups = new OptimGUIGroup[problemGroups.size()];
        problemGroups.copyInto(problemOptimGUIGroups);

        // -------------------------------------------------------------------------
        // Option panel
        // -------------------------------------------------------------------------
        Vector solverOptionGroups = new Vector();
        // Each option group pairs an optionButton key with the option names it holds. Names such
        // as TolFun and PlotFcns recur across solvers, but each builder creates its own group
        // objects, so editing one solver's list does not touch another's.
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
        String csh;
        // When bHasUseParallel is true, the last option group offers GADSUseParallel and the csh
        // key takes the parallel variant. Otherwise it offers Vectorized with the plain key. The
        // key and the option change together, so a builder copying this pattern should switch both
        // inside the same branch.
        if (bHasUseParallel) {
            csh = "csh_gaparallel";
            // Both branches use the same optionButton.UserFunctionEvaluation key as the last
            // group. Only its single option differs, so the group count is the same either way.
            solverOptionGroups.addElement(new OptimGUIGroup("optionButton.UserFunctionEvaluation",
                                                            new String[] {"GADSUseParallel"}));
        } else {
            csh = "csh_gatool";
            solverOptionGroups.addElement(new OptimGUIGroup("optionButton.UserFunctionEvaluation",
                                                            new String[] {"Vectorized"}));
        }
        OptimGUIGroup[] optionOptimGUIGroups = new OptimGUIGroup[solverOptionGroups.size()];
        solverOptionGroups.copyInto(optionOptimGUIGroups);
        // The new solver is neither stored nor returned here, so anything that reaches it later
        // depends on what its constructor does. The second argument is the label: "ga - " followed
        // by the localized choice.ga text.
        new GASolver("ga", "ga - " + OptimGUI.getString("choice.ga"),
                     problemOptimGUIGroups, optionOptimGUIGroups, csh);
    }

    // ------------------------------------------------------------------------
    private void createGAMultiObjSolver()
    // ------------------------------------------------------------------------
    {

        // Builds the gamultiobj solver the same way as createGASolver, with the differences noted
        // below. Changes to groups shared with ga have to be made in both builders.
        OptimGUIProblemWidgets problemWidgets = optimGUIPanels.getProblemWidgets();
        // ------------------------------------------------------------------------
        // Problem panel
        // -------------------------------------------------------------------------
        Vector problemGroups = new Vector();
        // These are the same rows as ga minus PRNonLinCon, so gamultiobj offers no nonlinear
        // constraint row.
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
        // Compared with ga, this list has no FitnessScaling group and uses MogaSelectionFcn for
        // selection. Reproduction holds only CrossoverFraction, with no EliteCount. The hybrid
        // group uses MogaHybridFcn, and a MultiobjectiveProblemSettings group is added after
        // Migration.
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
        solverOptionGroups.addElement(new OptimGUIGroup("optionButton.MultiobjectiveProblemSettings",
                                                        new String[] {"DistanceMeasureFcn",
                                                                      "ParetoFraction"}));
        solverOptionGroups.addElement(new OptimGUIGroup("optionButton.Hybrid",
                                                        new String[] {"MogaHybridFcn"}));
        // Unlike ga, there is no StallTimeLimit or TolCon, which fits the absence of a nonlinear
        // constraint row above.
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

        // Builds the patternsearch solver. As with ga, its last option group and csh key depend on
        // bHasUseParallel.
        OptimGUIProblemWidgets problemWidgets = optimGUIPanels.getProblemWidgets();

        // ------------------------------------------------------------------------
        // Problem panel
        // -------------------------------------------------------------------------
        Vector problemGroups = new Vector();
        // This uses PRObjective and PRStartPointTF where ga uses PRfitnessfcn and PRnvars. The
        // constraint rows match ga's, including PRNonLinCon.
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
        // Beyond ga's two penalty options, this group adds TolBind.
        solverOptionGroups.addElement(new OptimGUIGroup("optionButton.AlgorithmSettings",
                                                        new String[] {"InitialPenalty",
                                                                      "PenaltyFactor",
                                                                      "TolBind"}));
        solverOptionGroups.addElement(new OptimGUIGroup("optionButton.Cache",
                                                        new String[] {"Cache",
                                                                      "CacheTol", "CacheSize"}));
        // TolMesh, MaxIter, MaxFunEvals and TolX take the place of ga's generation and stall
        // limits. TolCon is kept because nonlinear constraints are offered.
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
        // Builds the quadprog solver, the only one here with two problem groups, a RunInfo
        // argument and no parallel or vectorized option.
        OptimGUIProblemWidgets problemWidgets = optimGUIPanels.getProblemWidgets();
        // ------------------------------------------------------------------------
        // Problem panel
        // -------------------------------------------------------------------------
        Vector problemGroups = new Vector();

        // This group holds only the PRLargeMediumAlg row and is added before the problem group.
        // That makes quadprog the only builder here whose problem array has two groups, with this
        // one at index 0. Reordering the two addElement calls changes which group comes first.
        problemGroups.addElement(
            new OptimGUIGroup(
                "",
                new OptimGUIProblemWidgets.ProblemPanelRow[] {
                    problemWidgets.getProblemPanelRow("PRLargeMediumAlg") }));

        // Between the separators sit the constraint rows. PRStartPointWithRadio follows
        // PRSeparator2, where the other builders use PRStartPointTF near the top.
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
        // quadprog uses DisplayV5 and Diagnostics here, while every other builder in this class
        // uses DisplayV7.
        solverOptionGroups.addElement(new OptimGUIGroup("optionButton.DisplayToCommandWindow",
                                                        new String[] {"DisplayV5","Diagnostics"}));

        OptimGUIGroup[] optionOptimGUIGroups = new OptimGUIGroup[solverOptionGroups.size()];
        solverOptionGroups.copyInto(optionOptimGUIGroups);

        // Only quadprog passes a RunInfo, and false makes getAllowRunToBePaused return false for
        // it. The csh key is fixed because quadprog has no parallel or vectorized option group.
        new QuadprogSolver("quadprog", "quadprog - " + OptimGUI.getString("choice.quadprog"),
                            problemOptimGUIGroups, optionOptimGUIGroups, "csh_quadprog",
                            new RunInfo(false));
    }

    // ------------------------------------------------------------------------
    private void createSimulAnnealBndSolver()
    // ------------------------------------------------------------------------
    {
        // Builds the simulannealbnd solver. Its option set does not depend on bHasUseParallel, so
        // its csh key is fixed.
        OptimGUIProblemWidgets problemWidgets = optimGUIPanels.getProblemWidgets();

        // ------------------------------------------------------------------------
        // Problem panel
        // -------------------------------------------------------------------------
        Vector problemGroups = new Vector();

        // Only PRBounds is offered as a constraint, with no linear or nonlinear rows. That is why
        // StoppingCriteria below has no TolCon.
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
                                                        new String[] { "SAAcceptanceFcn"}));
        solverOptionGroups.addElement(new OptimGUIGroup("optionButton.ProblemType",
                                                        new String[] {"DataType"}));
        // The hybrid group reuses the GAHybridFcn key from ga and adds HybridInterval. A change to
        // GAHybridFcn therefore affects ga, simulannealbnd and threshacceptbnd alike.
        solverOptionGroups.addElement(new OptimGUIGroup("optionButton.Hybrid",
                                                        new String[] { "GAHybridFcn",
                                                                       "HybridInterval"}));
        solverOptionGroups.addElement(new OptimGUIGroup("optionButton.Plots",
                                                        new String[] {"PlotFcns"}));
        solverOptionGroups.addElement(new OptimGUIGroup("optionButton.OutputFunction",
                                                        new String[] { "OutputFcns"}));
        // DisplayInterval appears only here and in the threshacceptbnd builder.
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
        // Builds the threshacceptbnd solver. It mirrors createSimulAnnealBndSolver, so shared
        // groups must be kept in step by hand.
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
        // THAcceptanceFcn is the only option key that differs from the simulannealbnd builder.
        // Apart from it, the two differ only in solver class, solver name, choice key and csh key.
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
        // The choice key is choice.th and the csh key is csh_tatool. Both are passed as literals,
        // like every other builder's keys.
        new ThreshAcceptBndSolver("threshacceptbnd", "threshacceptbnd - " + OptimGUI.getString("choice.th"),
                                problemOptimGUIGroups, optionOptimGUIGroups, "csh_tatool");
    }

    //==================================================
    public class RunInfo {
      /**
       * Per-solver run settings handed to a solver constructor; in this class only quadprog gets
       * one. It is a non-static inner class, so each instance holds a reference to an enclosing
       * OptimGUISolvers and can only be created through one.
       */
      boolean bAllowRunToBePaused;

      /**
       * bARTBPin is stored as given. The field is package-visible and not final, so code in this
       * package can change it after construction without going through this class.
       */
      public RunInfo(boolean bARTBPin) {
        bAllowRunToBePaused = bARTBPin;
      }

      public boolean getAllowRunToBePaused() {
        return bAllowRunToBePaused;
      }

    }
}
