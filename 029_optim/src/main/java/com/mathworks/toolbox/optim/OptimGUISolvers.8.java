package com.mathworks.toolbox.optim;

import java.util.Enumeration;
import java.util.Vector;

import com.mathworks.toolbox.optim.OptimGUI.OptionChangedListener;
import com.mathworks.toolbox.optim.OptimGUIOptionWidgets.OptimGUIOption;
import com.mathworks.toolbox.optim.OptimGUIProblemWidgets.OptimGUIProblemFieldWidget;
import com.mathworks.toolbox.optim.OptimGUIProblemWidgets.ProblemPanelRow;

/**
 * Groups the solver definitions. Each inner solver reads the enclosing panels, GUI and models
 * fields, so those must be set before any solver is constructed.
 */
public class OptimGUISolvers {

    private OptimGUIPanels optimGUIPanels;
    private OptimGUI optimGUI;
    private OptimGUIModels models;
    private boolean bHasUseParallel = false;

    /**
     * Carries whether a run of a solver may be paused. It is passed to the Solver constructor.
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

    /**
     * Multi-objective GA solver in the "gads" toolbox. While a run is in progress, it disables the
     * population options and all of its problem fields.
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
            
            // The random choice field is added as a non-standard widget. It is enabled again after
            // a successful run.
            super.addNonStandardProblemWidgets(optimGUIPanels.getProblemWidgets().getProblemField("gamultiobjrandchoice"));
            optimGUI.registerInterestInOptionChanging("PopulationType", this);

            // Must run in the constructor: optionsToDisableDuringRun stays null until it does, and
            // setEnableDuringRun would then throw a NullPointerException.
            setOptionsToDisableDuringRun();    
        }
        
        private void setSolverDefaults() {
            // Called only on the first selection of this solver.
            optimGUIPanels.getOptionWidgets().getOption("CrossoverFcn").setDefault(OptimGUI.getString("choice.intermediate"));
        }

        private void doSolverChangedActions() {
            OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
            optionWidgets.getOption("PopulationSize").solverChangedAction("15*numberOfVariables");
            optionWidgets.getOption("Generations").solverChangedAction("200*numberOfVariables");
            optionWidgets.getOption("TolFun").solverChangedAction("1e-4");
            optionWidgets.getOption("StallGenLimit").solverChangedAction("100");
            optionWidgets.getOption("OutputFcns").solverChangedAction("gamultiobj");
            // PlotInterval is appended after a separating space to the space-separated plot
            // function list, and the space must be kept.
            optionWidgets.getOption("PlotFcns").solverChangedAction("@gaplotdistance @gaplotgenealogy @gaplotpareto @gaplotparetodistance @gaplotrankhist @gaplotscorediversity @gaplotselection @gaplotspread @gaplotstopping" + " PlotInterval");
            // Depending on if parallel computing is supported, provide the relevant option default value
            //
            OptimGUIOption optionWidget;
            // Only one of the two options receives the fitness-evaluation label, depending on
            // bHasUseParallel, which is false unless set elsewhere.
            if (bHasUseParallel)
                optionWidget = optionWidgets.getOption("GADSUseParallel");
            else
                optionWidget = optionWidgets.getOption("Vectorized");
            optionWidget.solverChangedAction(OptimGUI.getString("label.evaluateFitnessFunctions"));
        }
        
        public void optionChanged(String optionName, Object newOptionValue) { 
            // Only PopulationType is of interest. newOptionValue must be non-null here, since
            // equals is called on it.
            if (optionName.equals("PopulationType")) {
                if (newOptionValue.equals("custom")) 
                    optimGUI.appendResults(OptimGUI.getString("msg.customPopulationTypeInfo"));
            }
        }
        
        public boolean hasRequiredFields() {        
            // msg stays empty when all required fields are filled. Otherwise each missing field
            // appends its own message.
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
            Enumeration optionsToDisableDuringRunElements = optionsToDisableDuringRun.elements();
            while (optionsToDisableDuringRunElements.hasMoreElements()) 
                ((OptimGUIOption)optionsToDisableDuringRunElements.nextElement()).setEnabled(enabled);

            // Every element of allSolverProblemWidgets must be an OptimGUIProblemFieldWidget, or
            // the cast throws a ClassCastException.
            Enumeration problemFieldWidgets = allSolverProblemWidgets.elements();
            while (problemFieldWidgets.hasMoreElements()) 
                ((OptimGUIProblemFieldWidget)problemFieldWidgets.nextElement()).setEnabled(enabled);
        }        

        
        public void solverSelectedActions(boolean firstTime) {
            // The superclass setup runs first so that the solver-specific values below override
            // it. Defaults are applied only on the first selection, so later reselection does not
            // overwrite user choices.
            super.solverSelectedActions(firstTime);
            doSolverChangedActions();
            if (firstTime)
                setSolverDefaults();
            
            OptimGUIProblemWidgets.GARandChoice randomNumberFieldWidget = (OptimGUIProblemWidgets.GARandChoice)optimGUIPanels.getProblemWidgets().getProblemField("gamultiobjrandchoice");
            // The random choice check box is added to the save state panel on every selection, not
            // only the first.
            optimGUIPanels.addToSaveStatePanel(randomNumberFieldWidget.getCheckBox());
        }

        
        /**
         * As in the superclass, and also enables the random choice field.
         *
         */
        public void setSolverHasBeenSuccessfullyRun ()  {
            // The superclass handling runs first, and then the random choice field is enabled.
            super.setSolverHasBeenSuccessfullyRun();
            
            // Enable the random choice field.
            // 
            optimGUIPanels.getProblemWidgets().getProblemField("gamultiobjrandchoice").setEnabled(true);
        }
    }    

    /**
     * Linprog solver in the "optim" toolbox. It registers only for Simplex changes, and each
     * change triggers a full recompute.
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
            optimGUI.registerInterestInOptionChanging("Simplex", this);
          
            // Show the algorithm option in the problem panel.
            //
            super.addOptionsInProblemPanels(OptimGUIOptionWidgets.getOptimGUIOptionWidgets().getOption("LinprogAlgorithm"));
        }
        
        // Used for setting conditional fields.
        //
        public void optionChanged(String optionWidgetName, Object newOptionValue) {
            // Ignores which option changed and recomputes every conditional field from the model.
            setupOptionsAndProblemFields();
        }
        
        private void setupOptionsAndProblemFields() {
            OptimGUIOptionWidgets optionWidgets = OptimGUIOptionWidgets.getOptimGUIOptionWidgets();
            OptimGUIOption tolFunWidget = optionWidgets.getOption("TolFun");
            OptimGUIOption maxIterWidget  = optionWidgets.getOption("MaxIter");
            ProblemPanelRow startPointRow = optimGUIPanels.getProblemWidgets().getProblemPanelRow("PRStartPointWithRadio");
            String largeScalePullDownValue = models.getCompleteOptionModelValue("LargeScale");
            String simplexPullDownValue = models.getCompleteOptionModelValue("Simplex");
            // LargeScale takes precedence over Simplex, and an unset "[]" counts as on. The start
            // point row is enabled only when both are off, and in that case TolFun gets an empty
            // default and is disabled.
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
                // This default is passed as text. For example, 3 variables, 2 bounds and 4
                // inequalities give 10*max(3,6) = 60.
                maxIterWidget.setTextForDefaultRadio("10*max(numberOfVariables,numberOfBounds+numberOfInequalities)");
                tolFunWidget.setTextForDefaultRadio("");
                tolFunWidget.setConditionallyEnabledState(false);
                startPointRow.setEnabled(true);
            }
        }
        
        public void solverSelectedActions(boolean firstTimeSolverSelected) {
            super.solverSelectedActions(firstTimeSolverSelected);
            setupOptionsAndProblemFields();
        }

        public boolean hasRequiredFields() {
            StringBuffer msg = new StringBuffer("");
            OptimGUIProblemWidgets problemWidgets = optimGUIPanels.getProblemWidgets();

            if (problemWidgets.getProblemField("f").isEmpty())
                msg.append(OptimGUI.getString("error.noFunction"));
            // At least one of the six constraint fields must be filled. f is required on its own.
            if (problemWidgets.getProblemField("Aineq").isEmpty() && 
                problemWidgets.getProblemField("bineq").isEmpty() && 
                problemWidgets.getProblemField("Aeq").isEmpty() && 
                problemWidgets.getProblemField("beq").isEmpty() && 
                problemWidgets.getProblemField("lb").isEmpty() && 
                problemWidgets.getProblemField("ub").isEmpty())
                msg.append(OptimGUI.getString("error.noConstraint"));
            return displayMissingRequiredFieldsMessage(msg.toString(), true);
        } 
    }

    /**
     * Uses the Solver constructor without a toolbox name or RunInfo.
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
            // Every option registered here calls optionChanged, but only some names have an action
            // there.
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
            super.addOptionsInProblemPanels(optionWidgets.getOption("FsolveDerivatives"));
        }

        public void optionChanged(String optionWidgetName, Object newOptionValue)  {
            // These checks are independent ifs, so each listed option triggers only its own
            // action. An algorithm change already includes the Jacobian and MaxPCG refresh.
            if (optionWidgetName.equals("Algorithm") || optionWidgetName.equals("LargeScale") || optionWidgetName.equals("LevenbergMarquardt"))
                algorithmChangedAction();
            if (optionWidgetName.equals("Jacobian"))
                jacobianChangedAction(newOptionValue);
            if (optionWidgetName.equals("DerivativeCheck"))
                derivativeCheckChangedAction();
            if (optionWidgetName.equals("PrecondBandWidth"))
                maxTolPCGDefaultInfAction();
        }

        private boolean isLevenbergMarquardtOn() {
            // An Algorithm value of "levenberg-marquardt" decides on its own. Otherwise the
            // LevenbergMarquardt option counts as on when it is "on" or "[]", but LargeScale must
            // be exactly "off". For example, LevenbergMarquardt "[]" with LargeScale "off" gives
            // true, and with LargeScale "[]" gives false.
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
            // Despite its name, this flag tests for the levenberg-marquardt algorithm.
            // LineSearchType is enabled only when that algorithm is not chosen and LargeScale and
            // LevenbergMarquardt are both exactly "off". A value of "[]" keeps it disabled.
            boolean isLargeScaleCGSelected = models.getCompleteOptionModelValue("Algorithm").equals("levenberg-marquardt");
            tmpLineSearchType.setConditionallyEnabledState(!isLargeScaleCGSelected && tmpLargeScale.equals("off") && tmpLevenbergMarquardt.equals("off"));
        }

        private void algorithmChangedAction() {
            OptimGUIOption tmpPrecondOption = optimGUIPanels.getOptionWidgets().getOption("PrecondBandWidth");
            ProblemPanelRow boundsProblemRow = optimGUIPanels.getProblemWidgets().getProblemPanelRow("PRBounds");
            // The bounds row and PrecondBandWidth are enabled only for the trust-region-reflective
            // case.
            if (lsqIsTrustRegionReflective()) {
                boundsProblemRow.setEnabled(true);
                tmpPrecondOption.setConditionallyEnabledState(true);
            }
            else {
                boundsProblemRow.setEnabled(false);
                tmpPrecondOption.setConditionallyEnabledState(false);
            }
            // Bounds and preconditioner states are set first. Then the dependent options are
            // recomputed, ending with the Jacobian-related options, which in turn refresh
            // DiffMinChange and DiffMaxChange.
            levenbergMarquardtOnAction(isLevenbergMarquardtOn());
            enableScaleProblem();
            enableLineSearchType();
            maxTolPCGDefaultInfAction();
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
            // DerivativeCheck follows the value passed in. The calls that follow read Jacobian
            // from the model instead, so both must agree when this is called.
            derivativeCheck.setConditionallyEnabledState(newOptionValue.equals("on"));
            derivativeCheckChangedAction();
        }

        private boolean enableDerivativeCheck() {
            return models.getCompleteOptionModelValue("Jacobian").equals("on");
        }

        /**
         * The result is false only when Jacobian is "on" and DerivativeCheck is not "on". In every
         * other case DiffMinChange and DiffMaxChange are enabled.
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

        /**
         * enableConditionally runs on every selection, not only the first, so the conditional
         * states always match the current model.
         */
        public void solverSelectedActions(boolean solverHasNotYetBeenSelected) {
            super.solverSelectedActions(solverHasNotYetBeenSelected);
            doSolverChangedActions();
            if (solverHasNotYetBeenSelected) {
                setSolverDefaults();
            }
            enableConditionally();
        }
        
        public void enableConditionally() {
            // algorithmChangedAction already runs jacobianChangedAction with the current model
            // value, so the Jacobian-dependent options are refreshed twice here.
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
            // A single message covers a missing xdata, a missing ydata, or both.
            if (problemWidgets.getProblemField("xdata").isEmpty() ||
                problemWidgets.getProblemField("ydata").isEmpty())
                msg.append(OptimGUI.getString("error.noXorYData"));
            return displayMissingRequiredFieldsMessage(msg.toString());
        }
        
    }
    
    /**
     * Lsqlin solver in the "optim" toolbox. It reacts to LargeScale and PrecondBandWidth changes.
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
            // Only an exact "off" disables the three options. Both "on" and "[]" enable them.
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
            // Runs after the enable states above are set.
            maxTolPCGDefaultZeroAction();
        }

        private void doSolverChangedActions() {
            OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
            optionWidgets.getOption("MaxIter").solverChangedAction("200");
            // The tolerance default is passed as the text "100*eps".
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
        
        public void enableConditionally() {
            largeScaleChangedAction(models.getCompleteOptionModelValue("LargeScale"));
            maxTolPCGDefaultZeroAction();
        }

        public boolean hasRequiredFields() {
            StringBuffer msg = new StringBuffer("");
            OptimGUIProblemWidgets problemWidgets = optimGUIPanels.getProblemWidgets();
            // Both C and D are required, and each missing one appends its own message.
            if (problemWidgets.getProblemField("C").isEmpty())
                msg.append(OptimGUI.getString("error.noC"));
            if (problemWidgets.getProblemField("D").isEmpty())
                msg.append(OptimGUI.getString("error.nod"));
            return displayMissingRequiredFieldsMessage(msg.toString(), true);
        }
    }
}
