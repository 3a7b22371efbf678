package com.mathworks.toolbox.optim;

import java.util.Enumeration;
import java.util.Vector;

import com.mathworks.toolbox.optim.OptimGUI.OptionChangedListener;
import com.mathworks.toolbox.optim.OptimGUIOptionWidgets.OptimGUIOption;
import com.mathworks.toolbox.optim.OptimGUIProblemWidgets.FzeroStartPoint;
import com.mathworks.toolbox.optim.OptimGUIProblemWidgets.GARandChoice;
import com.mathworks.toolbox.optim.OptimGUIProblemWidgets.OptimGUIProblemFieldWidget;

public class OptimGUISolvers {
    private OptimGUIPanels optimGUIPanels;    
    private OptimGUI optimGUI;    
    private OptimGUIModels models;

    
    // True if the GADSUseParallel option is used instead of Vectorized
    private boolean bHasUseParallel = false;

    /**
     * Keeps the fseminf gradient and finite-difference options enabled consistently with GradObj
     * and DerivativeCheck.
     */
    private class FseminfSolver extends Solver implements OptionChangedListener {        
        
        private FseminfSolver(String title, String functionName,
                                    OptimGUIGroup[] listProblemGroups,
                                    OptimGUIGroup[] listResultGroups,
                                    String helpTopic) {
            super(title, functionName, listProblemGroups,
                  listResultGroups, helpTopic);
            // These registrations route changes to optionChanged below; any option not registered
            // here never reaches it.
            optimGUI.registerInterestInOptionChanging("RelLineSrchBnd", this);
            optimGUI.registerInterestInOptionChanging("GradObj", this);
            optimGUI.registerInterestInOptionChanging("DerivativeCheck", this);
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
        
        /**
         * Reacts to GradObj by re-deriving DerivativeCheck and the finite-difference options from
         * the model, not from the event value.
         */
        private void gradientChangedAction() {
            OptimGUIOptionWidgets opts = optimGUIPanels.getOptionWidgets();
            OptimGUIOption derivativeCheckOpt = opts.getOption("DerivativeCheck");
            OptimGUIOption diffMinChangeOpt = opts.getOption("DiffMinChange");
            OptimGUIOption diffMaxChangeOpt = opts.getOption("DiffMaxChange");
            OptimGUIOption findiffTypeOpt = opts.getOption("FinDiffType");
            // DerivativeCheck is only meaningful when a user gradient is supplied, so it is
            // enabled only for GradObj "on".
            derivativeCheckOpt.setConditionallyEnabledState(models.getCompleteOptionModelValue("GradObj").equals("on"));
            // DiffMinChange, DiffMaxChange and FinDiffType always share one enable state.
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
         * Enabled in every case except GradObj "on" with DerivativeCheck off. For example, GradObj
         * "off" gives true, GradObj "on" with DerivativeCheck "on" gives true, and GradObj "on"
         * with DerivativeCheck "off" gives false.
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

        /**
         * Per-solver defaults are passed as text, including expressions such as
         * "100*numberOfVariables" and a localized checkbox label.
         */
        private void doSolverChangedActions() {
            OptimGUIOptionWidgets opts = optimGUIPanels.getOptionWidgets();
            opts.getOption("MaxIter").solverChangedAction("400");
            opts.getOption("MaxFunEvals").solverChangedAction("100*numberOfVariables");
            opts.getOption("TolX").solverChangedAction("1e-04");
            opts.getOption("TolFun").solverChangedAction("1e-04");
            opts.getOption("FunValCheck").solverChangedAction(OptimGUI.getString("checkbox.errorInfNanComplex"));
            opts.getOption("PlotFcns").solverChangedAction("@optimplotx @optimplotfunccount @optimplotfval @optimplotconstrviolation @optimplotstepsize");
        }
            
        public void solverSelectedActions(boolean fromUserGesture) {
            super.solverSelectedActions(fromUserGesture);
            doSolverChangedActions();
            // Recomputes all enable states at once rather than waiting for a change event on one
            // of the registered options.
            enableConditionally();
        }

        public void enableConditionally() {
            relLineSrchBndChangedAction(models.getCompleteOptionModelValue("RelLineSrchBnd"));
            gradientChangedAction();
            derivativeCheckChangedAction();
        }
        
        /**
         * Appends every missing-field message before reporting, so the user sees all gaps at once
         * rather than only the first.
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
            return displayMissingRequiredFieldsMessage(missingFields.toString(), true);
        }
    }

    /**
     * Keeps the fsolve algorithm, Jacobian, preconditioner and finite-difference options enabled
     * consistently with the model values.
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
            // NonlEqnAlgorithm is grouped with the algorithm options because LineSearchType,
            // refreshed inside algorithmChangedAction, depends on it.
            if (optionLabel.equals("LargeScale") ||
                optionLabel.equals("Algorithm") || 
                optionLabel.equals("NonlEqnAlgorithm")) {
                algorithmChangedAction();
            }
            if (optionLabel.equals("Jacobian")) {
                jacobianChangedAction(newValue);
            }  
            // A change of PrecondBandWidth refreshes only MaxPCGIter and TolPCG.
            if (optionLabel.equals("PrecondBandWidth")) {
                maxTolPCGAction();
            } 
            if (optionLabel.equals("DerivativeCheck")) {
                derivativeCheckChangedAction(); 
            }  
        }

        private boolean isTrustRegionReflective() {
            String algorithmValue = models.getCompleteOptionModelValue("Algorithm");
            String largeScaleValue = models.getCompleteOptionModelValue("LargeScale");
            // Either condition is enough. For example, Algorithm "[]" with LargeScale "on" counts
            // as trust-region-reflective.
            return ((algorithmValue.equals("trust-region-reflective")) ||  (largeScaleValue.equals("on")));
        }

        private void enableLineSearchType() {
            // Only for the "gn" nonlinear equation algorithm when not large-scale
            OptimGUIOptionWidgets opts = optimGUIPanels.getOptionWidgets();
            OptimGUIOption el = opts.getOption("LineSearchType");
            String largeScaleValue = models.getCompleteOptionModelValue("LargeScale");
            String nonlEqnAlgorithmValue = models.getCompleteOptionModelValue("NonlEqnAlgorithm");
            String algorithmValue = models.getCompleteOptionModelValue("Algorithm");
            // Algorithm "[]" is treated like trust-region-dogleg here. For example, "[]" with
            // LargeScale "off" and NonlEqnAlgorithm "gn" enables the option, while "gn" with
            // LargeScale "on" does not.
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

            // Passes the current model value of Jacobian, since no Jacobian event is involved when
            // the algorithm changes.
            jacobianChangedAction(models.getCompleteOptionModelValue("Jacobian"));
        }

        private void jacobianChangedAction(Object newValue) {
            
            // Get option widgets
            OptimGUIOptionWidgets opts = optimGUIPanels.getOptionWidgets();
            OptimGUIOption derivativeCheckOpt = opts.getOption("DerivativeCheck");
            OptimGUIOption mult = opts.getOption("JacobMult");
            OptimGUIOption patt = opts.getOption("JacobPattern");
            mult.setConditionallyEnabledState(fsolveEnableJacobMult());
            patt.setConditionallyEnabledState(enableJacobSparsityPattern());
            // newValue must be non-null. DerivativeCheck is enabled only when Jacobian is exactly
            // "on".
            derivativeCheckOpt.setConditionallyEnabledState(newValue.equals("on"));
            enableDiffMinMax();
        }

        private boolean enableJacobSparsityPattern() {
            boolean enable = false;
            // A sparsity pattern only applies when the Jacobian is estimated, that is with
            // Jacobian not "on" under trust-region-reflective.
            if (isTrustRegionReflective() &&
                !models.getCompleteOptionModelValue("Jacobian").equals("on")) {
                enable = true;
            }
            return enable;
        }

        private boolean fsolveEnableJacobMult() {
            boolean enable = false;
            // This reads the Algorithm value alone, so LargeScale "on" does not enable JacobMult,
            // unlike the JacobPattern check. For example, Algorithm "trust-region-reflective" with
            // Jacobian "on" gives true.
            if (models.getCompleteOptionModelValue("Algorithm").equals("trust-region-reflective") && 
                models.getCompleteOptionModelValue("Jacobian").equals("on"))  {
                enable = true;    
            }
            return enable;
        }

        private void derivativeCheckChangedAction() {
            enableDiffMinMax();
        }       
 
        private void maxTolPCGAction() {
           
            // Get option widgets
            OptimGUIOptionWidgets opts = optimGUIPanels.getOptionWidgets();
            OptimGUIOption el = opts.getOption("PrecondBandWidth");
            OptimGUIOption mi = opts.getOption("MaxPCGIter");
            OptimGUIOption tp = opts.getOption("TolPCG");
            // If doing trust region reflective and the preconditioner band width not set to 
            // the default [] or Inf then enable the PCGIter and TolPCG accordingly  
            if ((isTrustRegionReflective()) && 
                 (!el.equals("[]")) &&
                 (!el.equals("Inf"))) {
               mi.setConditionallyEnabledState(true);
               tp.setConditionallyEnabledState(true);
            } else {
                mi.setConditionallyEnabledState(false);
                tp.setConditionallyEnabledState(false);
            }
        }
 
        /**
         * Enabled in every case except Jacobian "on" with DerivativeCheck off. Only DiffMinChange
         * and DiffMaxChange are toggled here, not FinDiffType.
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
    
        private void doSolverChangedActions() {
            OptimGUIOptionWidgets opts = optimGUIPanels.getOptionWidgets();
            opts.getOption("MaxIter").solverChangedAction("400");
            opts.getOption("FunValCheck").solverChangedAction(OptimGUI.getString("checkbox.errorInfNanComplex"));
            opts.getOption("PlotFcns").solverChangedAction("@optimplotx @optimplotfunccount @optimplotfval @optimplotresnorm @optimplotstepsize @optimplotfirstorderopt");
        }

        private void setSolverDefaults(){
            // The default is the localized Cholesky radio label, not a numeric band width.
            OptimGUIOption pcgProp = optimGUIPanels.getOptionWidgets().getOption("PrecondBandWidth");
            pcgProp.setDefault(OptimGUI.getString("radioButton.cholesky"));            
        }
        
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
         * Called on selection, so all fsolve enable states follow the current model values even if
         * no option has changed yet.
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
    
    private class FzeroSolver extends Solver {
        
        private FzeroSolver(String title, String functionName,
                                    OptimGUIGroup[] listProblemGroups,
                                    OptimGUIGroup[] listResultGroups,
                                    String helpTopic) {
            super(title, functionName, listProblemGroups,
                  listResultGroups, helpTopic);
        }

        /**
         * fzero resets only TolX, FunValCheck and PlotFcns. The other options keep whatever values
         * they had.
         */
        private void doSolverChangedActions() {
            OptimGUIOptionWidgets opts = optimGUIPanels.getOptionWidgets();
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
            // The cast requires the "X0V3" field to be an FzeroStartPoint.
            FzeroStartPoint fzeroStartPoint = (FzeroStartPoint)problemWidgets.getProblemField("X0V3");                    
            // The interval message is appended with no emptiness check, so any text it returns is
            // reported with the missing fields.
            missingFields.append(fzeroStartPoint.getIntervalErrorStr());
            //  Display message in the UI regarding fields that need to be filled in
            return displayMissingRequiredFieldsMessage(missingFields.toString());
        }        
    }
    
    /**
     * The GA solver disables population options during a run and manages the random-state choice.
     */
    private class GASolver extends Solver implements OptionChangedListener {
        // Options to disable during a run
        Vector<OptimGUIOption> optionsToDisableDuringRun;            
        private GASolver(String title, String functionName,
                         OptimGUIGroup[] listProblemGroups,
                                OptimGUIGroup[] listResultGroups,
                                String helpTopic) {
            super(title, functionName, listProblemGroups,
                  listResultGroups, "gads", helpTopic);
            // The random-state choice is registered as a nonstandard problem widget, so the base
            // class tracks it alongside the standard ones.
            super.addNonStandardProblemWidgets(optimGUIPanels.getProblemWidgets().getProblemField("garandchoice"));  
            optimGUI.registerInterestInOptionChanging("PopulationType", this);
            // Must run after the superclass constructor, because it reads option widgets through
            // the enclosing optimGUIPanels. Before this call optionsToDisableDuringRun is null.
            setOptionsToDisableDuringRun();
        }
        
        private void doSolverChangedActions() {
            OptimGUIOptionWidgets opts = optimGUIPanels.getOptionWidgets();
            opts.getOption("OutputFcns").solverChangedAction("ga");
            opts.getOption("PlotFcns").solverChangedAction(
                "@gaplotbestf @gaplotbestindiv "        +
                "@gaplotdistance @gaplotexpectation "     +
                "@gaplotgenealogy @gaplotrange "      +
                "@gaplotscorediversity @gaplotscores "    +
                "@gaplotselection @gaplotstopping "       +
                "@gaplotmaxconstr PlotInterval");
        // The evaluation label goes to GADSUseParallel when bHasUseParallel is set, and to
        // Vectorized otherwise. Only one of the two is ever reset per selection.
        if (bHasUseParallel) {
            opts.getOption("GADSUseParallel").solverChangedAction(OptimGUI.getString("label.evaluateFitnessConstraintFunctions"));
        } else {
            opts.getOption("Vectorized").solverChangedAction(OptimGUI.getString("label.evaluateFitnessConstraintFunctions"));
        }
    }
        public void optionChanged(String optionLabel, Object newValue) {            
            // Only the "custom" population type produces a message; other values are ignored.
            // newValue must be non-null.
            if (optionLabel.equals("PopulationType") &&
                newValue.equals("custom")) {
                // Let user know to specify initial population if necessary
                optimGUI.appendResults(OptimGUI.getString("msg.customPopulationTypeInfo"));
            }
        }
        
        /**
         * Fitness function and variable count are the only required fields. Both messages are
         * gathered before display.
         */
        public boolean hasRequiredFields() {
            // Create a buffer for the missing fields
            StringBuffer missingFields = new StringBuffer("");
            // Get the problem widgets and if any are empty then add the appropriate message
            OptimGUIProblemWidgets problemWidgets = optimGUIPanels.getProblemWidgets();                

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
            doSolverChangedActions(); 
            // Add the random state checkbox to the save state panel
            GARandChoice garandchoice = (GARandChoice)optimGUIPanels.getProblemWidgets().getProblemField("garandchoice");
            // The checkbox is placed in the save-state panel on every selection of this solver.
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
}
