package com.mathworks.toolbox.optim;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This defines all of the solvers and their interactions with the UI. 
 */
public class OptimGUISolvers {
    
    /**
     * The solver inner classes below read these outer fields directly, including from their
     * constructors.
     */
    private OptimGUIPanels optimGUIPanels;

    private OptimGUIModels models;
    private OptimGUI optimGUI;
    
    /**
     * This flag starts false. While it stays false, PATTERNSEARCH labels Vectorized instead of
     * GADSUseParallel.
     */
    private boolean bHasUseParallel = false;
    

    
    /**
     * This class defines some additional information about a solver.
     *
     */
    public class RunInfo {
        /**
         * This is read through getAllowRunToBePaused and is fixed at construction.
         */
        boolean bAllowRunToBePaused; // Can this solver allow its run to be paused?
        

        public RunInfo(boolean bAllowRunToBePaused) {
            this.bAllowRunToBePaused = bAllowRunToBePaused;
        }

        
        public boolean getAllowRunToBePaused() {
            return bAllowRunToBePaused;
        }
    
    }

        

    

    /**
     * This class is for all of the LSQNONLIN solvers.
     *
     */
    private class LsqnonlinSolver extends Solver implements OptimGUI.OptionChangedListener {
        
        private LsqnonlinSolver(String solverID, String panelID,
                OptimGUIGroup[] optionGroups,
                OptimGUIGroup[] problemGroups,
                String helpTopic) {
            
            super(solverID, panelID, optionGroups, problemGroups, helpTopic);

            // Register with its options to listen to them
            optimGUI.registerInterestInOptionChanging("Algorithm", this);
            // The constructor dereferences the outer optimGUI, so the outer fields must be
            // assigned before any solver is built. Each name registered here must also be handled
            // in optionChanged to have any effect.
            optimGUI.registerInterestInOptionChanging("LargeScale", this);
            optimGUI.registerInterestInOptionChanging("LevenbergMarquardt", this);
            optimGUI.registerInterestInOptionChanging("PrecondBandWidth", this);
            optimGUI.registerInterestInOptionChanging("RelLineSrchBnd", this);
            optimGUI.registerInterestInOptionChanging("DerivativeCheck", this);
            optimGUI.registerInterestInOptionChanging("Jacobian", this);

            
            // These are the options that are allowed to be displayed in the problem panels
            OptimGUIOptionWidgets optionWidgets = OptimGUIOptionWidgets.getOptimGUIOptionWidgets();
            // Only these option widgets may be shown inside the problem panels for this solver.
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
                // Algorithm, LargeScale and LevenbergMarquardt all feed isLevenbergMarquardtOn and
                // lsqIsTrustRegionReflective, so a change to any of them triggers the same full
                // refresh.
                algorithmChangedAction();
            }
            if (changedOption.equals("Jacobian")) {
                jacobianChangedAction(newValue);
            }
            if (changedOption.equals("DerivativeCheck")) {
                derivativeCheckChangedAction();
            }
            if (changedOption.equals("PrecondBandWidth")) {
                // A PrecondBandWidth change for this solver uses the Inf variant. QUADPROG reacts
                // to the same option with the Zero variant.
                maxTolPCGDefaultInfAction();
            }
        }

        
        
        /**
         * Is Levenberg-Marquardt on for LSQNONLIN?
         */
        private boolean isLevenbergMarquardtOn() {

            // An Algorithm of "levenberg-marquardt" decides the answer alone. The LargeScale and
            // LevenbergMarquardt pair is consulted only when Algorithm names something else.
            if (models.getCompleteOptionModelValue("Algorithm").equals("levenberg-marquardt")) {
                return true;
            }

            String LevenbergMarquardt =
                models.getCompleteOptionModelValue("LevenbergMarquardt");
            String LargeScale =
                    models.getCompleteOptionModelValue("LargeScale");

            // An unset LevenbergMarquardt ("[]") counts as on here. For example, "[]" with
            // LargeScale "off" gives true, while "on" with LargeScale "on" gives false.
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
            
            // Line search type is enabled only when all three values are exactly "off" or non-LM.
            // Unlike isLevenbergMarquardtOn, a LevenbergMarquardt value of "[]" disables it here.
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
            
            // DerivativeCheck is enabled only when the new Jacobian value equals "on".
            // DiffMinChange and DiffMaxChange are refreshed right after, because their state
            // depends on Jacobian as well.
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

            
            // The PRBounds row and PrecondBandWidth are enabled only for the
            // trust-region-reflective case and disabled otherwise.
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
            // This ends by re-running the Jacobian handling with the current model value. That way
            // JacobMult, JacobPattern, DerivativeCheck and DiffMin/MaxChange are recomputed after
            // the algorithm-dependent widgets above have been set.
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

            // Both calls read the same model values, so DiffMinChange and DiffMaxChange always end
            // up in the same state.
            optDiffMinChange.setConditionallyEnabledState(enableDiffMinMaxChange());
            optDiffMaxChange.setConditionallyEnabledState(enableDiffMinMaxChange());
            
        }



        
        /**
         * Returns true if you should enable DerivativeCheck; otherwise 
         * return false. Called from enableDiffMinMaxChange().
         */
        private boolean enableDerivativeCheck() {

            String Jacobian = models.getCompleteOptionModelValue("Jacobian");
            // DerivativeCheck is meaningful only when the user supplies a Jacobian, that is, when
            // Jacobian is "on".
            return (Jacobian.equals("on"));
        }


        
        /**
         * Return true if we are supposed to enable diff(Min/Max)Change.
         * Do this if:
         *   derivativeCheckIsEnabled and derivativeCheck is "on", or if
         *   Jacobian is not "on" (that is, the user specifies there are no derivatives).
         */
        private boolean enableDiffMinMaxChange() {

            // The result is false only when Jacobian is "on" and DerivativeCheck is not "on". For
            // example, Jacobian "on" with DerivativeCheck "on" gives true, Jacobian "on" with
            // DerivativeCheck "off" gives false, and Jacobian "off" gives true whatever
            // DerivativeCheck holds.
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
            
            // These option values are reapplied every time this solver is selected or
            // re-initialised.
            optionWidgets.getOption("MaxIter")     .solverChangedAction("400");
            optionWidgets.getOption("FunValCheck") .solverChangedAction(OptimGUI.getString("checkbox.errorInfNanComplex"));
            optionWidgets.getOption("PlotFcns")    .solverChangedAction("@optimplotx @optimplotfunccount @optimplotfval @optimplotresnorm @optimplotstepsize @optimplotfirstorderopt");

        }
        
        
        private void setSolverDefaults() {
            OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
            
            // LSQNONLIN defaults PrecondBandWidth to the Cholesky choice, while QUADPROG sets the
            // preconditioned-CG choice. Each solver must set its own default, since the option
            // widget is shared.
            optionWidgets.getOption("PrecondBandWidth").setDefault(OptimGUI.getString("radioButton.cholesky"));
        }
        
        
        /**
         * Most of the time, to initialize a solver, all we need to do is 
         * assure that any options that are tied to specific solvers are 
         * set appropriately. This method does that.
         */
        @Override
        public void solverSelectedActions(boolean wasSelected) {
            
            // The order matters here. The base class runs first, then the solver-specific option
            // values, then the defaults (only on a fresh selection). Enablement comes last, so it
            // reads the values just set.
            super.solverSelectedActions(wasSelected);
                    
            // do necessary actions; but first, some cleanup, as needed

            doSolverChangedActions();

            // The default preconditioner is replaced only when the solver is newly selected.
            // Re-initialising without selection keeps the existing default.
            if (wasSelected) {
                setSolverDefaults();
            }
            
            enableConditionally();
            
        }

        
        @Override
        public void enableConditionally() {
            // algorithmChangedAction already refreshes the Jacobian and DiffMin/MaxChange widgets.
            // The calls below repeat that after RelLineSrchBnd is handled, so the last state
            // written comes from the current model values.
            algorithmChangedAction();
            
            relLineSrchBndChangedAction(
                    models.getCompleteOptionModelValue("RelLineSrchBnd")
                    );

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

            return displayMissingRequiredFieldsMessage( strbMissingItems.toString() );

        }

        
        
    }



    /**
     * Subclass for LSQNONNEG solver.
     *
     */
    private class LsqnonnegSolver extends Solver {
        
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

            // The TolX default is an expression in C, given as text.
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

        Vector<OptimGUIOptionWidgets.OptimGUIOption> optionsToDisableDuringRun; // options to disable during a run
        
        private PatternSearchSolver(String solverID, String panelID,
                OptimGUIGroup[] optionGroups,
                OptimGUIGroup[] problemGroups,
                String helpTopic) {
            
            // PATTERNSEARCH passes "gads" to the base constructor, while QUADPROG passes "optim"
            // together with a RunInfo.
            super(solverID, panelID, optionGroups, problemGroups, "gads", helpTopic);
            
            // The random-choice field is registered as a non-standard problem widget, so it is
            // tracked alongside this solver's standard problem fields.
            super.addNonStandardProblemWidgets
                (optimGUIPanels.getProblemWidgets().getProblemField("patternsearchrandchoice") );
            
            setOptionsToDisableDuringRun();
            
            // Register with its options to listen to them
            optimGUI.registerInterestInOptionChanging("SearchMethod", this);
            optimGUI.registerInterestInOptionChanging("PollMethod", this);
            
        }

        
        @Override
        public void solverSelectedActions(boolean wasSelected) {
            
            super.solverSelectedActions(wasSelected);
            
            // do necessary actions; but first, some cleanup, as needed

            doSolverChangedActions();
            
            OptimGUIProblemWidgets.PSRandChoice psRandChoiceField = 
                (OptimGUIProblemWidgets.PSRandChoice) optimGUIPanels.getProblemWidgets().getProblemField("patternsearchrandchoice");
            // The random-choice checkbox is added to the save-state panel on every selection, not
            // just the first.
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
            
            // Exactly one of GADSUseParallel or Vectorized gets the evaluation label, depending on
            // bHasUseParallel.
            if (bHasUseParallel) {
                optionWidgets.getOption("GADSUseParallel").solverChangedAction(
                        OptimGUI.getString("label.evaluateObjectiveConstraintFunctions"));
            } else {
                optionWidgets.getOption("Vectorized").solverChangedAction(
                        OptimGUI.getString("label.evaluateObjectiveConstraintFunctions"));
            }
                        
            // These defaults are passed as expression text, so "100*numberOfVariables" keeps its
            // symbolic form rather than becoming a number.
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
                // Any change to SearchMethod or PollMethod enables the field, whatever the new
                // value is. Nothing here disables it.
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
            
            // The list is built once, from the constructor, and holds only InitialMeshSize.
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
            
            // One flag drives both loops. False disables InitialMeshSize and every problem widget
            // of this solver at run start, and true re-enables them.
            for (Enumeration<OptimGUIOptionWidgets.OptimGUIOption> optionsEnum = optionsToDisableDuringRun.elements(); optionsEnum.hasMoreElements(); ) {
                OptimGUIOptionWidgets.OptimGUIOption option = optionsEnum.nextElement();
                option.setEnabled(enableDuringRun);
            }

            // Each element of allSolverProblemWidgets must be an OptimGUIProblemFieldWidget, or
            // the cast throws ClassCastException.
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
            // The base-class bookkeeping runs first. After that, the random-choice field is made
            // usable again.
            super.setSolverHasBeenSuccessfullyRun();
            optimGUIPanels.getProblemWidgets().getProblemField("patternsearchrandchoice").setEnabled(true);
        }

        

        
    }    

    

    
    /**
     * Subclass for QUADPROG solver.
     *
     */
    private class QuadprogSolver extends Solver implements OptimGUI.OptionChangedListener {
        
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
            super.addOptionsInProblemPanels(optionWidgets.getOption("FminuncAlgorithm"));
            
        }
        
        
        /**
         * The listener; called when a registered option changes.
         */
        public void optionChanged(String changedOption, Object newValue) {
            // A LargeScale change rebuilds the whole QUADPROG option and problem setup. A
            // PrecondBandWidth change only updates the PCG tolerance default.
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
            
            // This uses the static accessor, whereas most methods here go through
            // optimGUIPanels.getOptionWidgets().
            OptimGUIOptionWidgets optionWidgets = OptimGUIOptionWidgets.getOptimGUIOptionWidgets();
            OptimGUIOptionWidgets.OptimGUIOption optTolFun = optionWidgets.getOption("TolFun");
            OptimGUIOptionWidgets.OptimGUIOption optTolX   = optionWidgets.getOption("TolX");
            OptimGUIOptionWidgets.OptimGUIOption optHessMult = optionWidgets.getOption("HessMult");
            OptimGUIOptionWidgets.OptimGUIOption optTypicalX = optionWidgets.getOption("TypicalX");
            OptimGUIOptionWidgets.OptimGUIOption optPrecondBandWidth = optionWidgets.getOption("PrecondBandWidth");

            // Any LargeScale value other than exactly "off" counts as large scale, including "on"
            // and "[]".
            boolean largeScaleOn = 
                !models.getCompleteOptionModelValue("LargeScale").equals("off");
                
                OptimGUIProblemWidgets.ProblemPanelRow LinEq = optimGUIPanels.getProblemWidgets().getProblemPanelRow("PRLinInEqu");

                // If LargeScale is off...
                if (!largeScaleOn) {
                    // In medium scale, TolX and TolFun show no default text and are disabled along
                    // with HessMult and TypicalX. The PRLinInEqu row is enabled only in this
                    // branch.
                    optTolX  .setTextForDefaultRadio("");
                    optTolX.setConditionallyEnabledState(false);
                    optTolFun.setTextForDefaultRadio("");
                    optTolFun.setConditionallyEnabledState(false);
                    optHessMult.setConditionallyEnabledState(false);
                    optTypicalX.setConditionallyEnabledState(false);
                    
                    LinEq.setEnabled(true);
                    
                    optPrecondBandWidth.setConditionallyEnabledState(false);

                } else {
                    // In large scale, TolX and TolFun show "100*eps" as their default. The
                    // PRLinInEqu row is disabled and PrecondBandWidth is enabled.
                    optTolX.setTextForDefaultRadio("100*eps");
                    optTolX.setConditionallyEnabledState(true);
                    optTolFun.setTextForDefaultRadio("100*eps");
                    optTolFun.setConditionallyEnabledState(true);
                    optHessMult .setConditionallyEnabledState(true);
                    optTypicalX.setConditionallyEnabledState(true);
                    
                    LinEq.setEnabled(false);
                    
                    optPrecondBandWidth.setConditionallyEnabledState(true);
                } 
               
                // This runs after the enable states above are settled. It also runs on every
                // LargeScale change, not only on PrecondBandWidth changes.
                maxTolPCGDefaultZeroAction();
        }
        
        
        /*
         * These actions are done to (re-)initialize the solver. 
         */  
        private void doSolverChangedActions() {
            
            OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
            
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

            // This is run on every selection after the defaults are applied, so the
            // LargeScale-dependent widgets match the current model.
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
            
            return displayMissingRequiredFieldsMessage(strbMissingItems.toString(), true);
            
        }

    
    }


}
