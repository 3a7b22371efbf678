package com.mathworks.toolbox.optim;

// Inner solver classes (FminimaxSolver, FminsearchSolver, FminuncSolver) that wire option widgets
// to their enable/disable rules and default values.
public class OptimGUISolvers {

    /**
     * These fields are read by the inner solver classes. optimGUI must be set before a
     * FminimaxSolver or FminuncSolver is constructed, since their constructors register listeners
     * through it.
     */
    private OptimGUIPanels optimGUIPanels;
    private OptimGUI optimGUI;
    private OptimGUIModels models;

    /**
     * fminimax listens for four options, and its derivative rules use both GradObj and GradConstr.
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
            super.addOptionsInProblemPanels(localOptionWidgets.getOption("FminimaxDerivatives"));
            super.addOptionsInProblemPanels(localOptionWidgets.getOption("GradConstr"));
        }

        // Take action if option is changed used for solver
        public void optionChanged(String option, Object newValue) {
            if (option.equals("RelLineSrchBnd")) {
                relLineSrchBndChangedAction(newValue);
            }
            // A change to either gradient option reruns the same rule, since DerivativeCheck and
            // the finite-difference widgets depend on both.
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

            // DerivativeCheck is enabled when at least one of GradObj and GradConstr is "on".
            derivativeCheck.setConditionallyEnabledState(enableDerivativeCheck());
            diffMinChange.setConditionallyEnabledState(enableDiffMinMaxChange());
            diffMaxChange.setConditionallyEnabledState(enableDiffMinMaxChange());
            finDiffType.setConditionallyEnabledState(enableDiffMinMaxChange());
            // OptimUseParallel shares the rule of the finite-difference widgets.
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
            // Worked cases: GradObj and GradConstr both "on" with DerivativeCheck "off" gives
            // false, and the same with DerivativeCheck "on" gives true. With only one of GradObj
            // or GradConstr "on", the else branch gives true whatever DerivativeCheck holds. With
            // both "off" it also gives true.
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
            // Values are passed as text, so "100*numberOfVariables" is an expression string and is
            // not computed here.
            localOptionWidgets.getOption("MaxIter").solverChangedAction("400");
            localOptionWidgets.getOption("MaxFunEvals").solverChangedAction("100*numberOfVariables");
            localOptionWidgets.getOption("TolX").solverChangedAction("1e-06");
            localOptionWidgets.getOption("TolFun").solverChangedAction("1e-06");
            localOptionWidgets.getOption("FunValCheck").solverChangedAction(OptimGUI.getString("checkbox.errorInfNanComplex"));
            // PlotFcns takes a space-separated list of plot function handles.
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
            // RelLineSrchBnd is read from the model and passed as the new value, the same way an
            // option change would pass it. derivativeCheckChangedAction then sets the same four
            // widgets gradientChangedAction already set, with the same result.
            relLineSrchBndChangedAction(models.getCompleteOptionModelValue("RelLineSrchBnd"));
            gradientChangedAction();
            derivativeCheckChangedAction();
        }

        // Return true if fminimax has the required fields
        public boolean hasRequiredFields() {

            // Messages are appended with no separator. With both fields filled the string stays
            // empty and is passed as is, and the return value is whatever
            // displayMissingRequiredFieldsMessage gives.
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
     * fminsearch registers no option listeners and enables nothing conditionally; selecting it
     * only resets defaults.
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
            // fminsearch scales both MaxIter and MaxFunEvals with numberOfVariables and uses 1e-04
            // tolerances, looser than the 1e-06 of the other two solvers.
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
     * fminunc listens for six options. Its derivative rules use only GradObj, and LargeScale
     * decides which Hessian and line-search widgets are usable.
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
                // A PrecondBandWidth change only reruns maxTolPCGDefaultZeroAction; no enable
                // state in this class reads PrecondBandWidth directly.
                maxTolPCGDefaultZeroAction();
            }
        }

        // Actions associated with a change to large-scale option.
        private void largeScaleChangedAction(Object newValue) {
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
            // Only the exact value "off" takes the small-scale branch. Any other value, including
            // "[]", is handled as large scale on.
            if (newValue.equals("off")) {
                precondBandWidth.setConditionallyEnabledState(false);
                hessPattern.setConditionallyEnabledState(false);
                hessUpdate.setConditionallyEnabledState(true);
                initialHessType.setConditionallyEnabledState(true);
                relLineSrchBnd.setConditionallyEnabledState(true);
                // "[]" marks an unset RelLineSrchBnd, so the duration widget is enabled only when
                // a bound has been given.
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
                // An unset ("[]") or "off" Hessian keeps HessMult disabled, and any other value
                // enables it.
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
            OptimGUIOptionWidgets localOptionWidgets = optimGUIPanels.getOptionWidgets();
            OptimGUIOptionWidgets.OptimGUIOption hessMult = localOptionWidgets.getOption("HessMult");
            OptimGUIOptionWidgets.OptimGUIOption hessPattern = localOptionWidgets.getOption("HessPattern");
            gradientChangedAction();
            // Only "on" enables HessMult. Every other value, "[]" included, disables HessMult and
            // enables HessPattern.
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
            OptimGUIOptionWidgets localOptionWidgets = optimGUIPanels.getOptionWidgets();
            OptimGUIOptionWidgets.OptimGUIOption finDiffType = localOptionWidgets.getOption("FinDiffType");
            // FinDiffType can be enabled only when LargeScale is exactly "off". It then follows
            // the same rule as DiffMinChange and DiffMaxChange.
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
            // Worked cases: GradObj "off" gives true. GradObj "on" with DerivativeCheck "on" gives
            // true. GradObj "on" with DerivativeCheck "off" gives false. Only the exact string
            // "on" counts as on.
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
            OptimGUIOptionWidgets.OptimGUIOption derivatives = localOptionWidgets.getOption("FminuncDerivatives");
            // This runs after the defaults above are applied and before enableConditionally, which
            // reads option values from the model.
            derivatives.updateGUI(models.getCompleteOptionModel());
            // Initialize fminunc defaults when the solver type is selected
            if (solverTypeSelected) {
                setSolverDefaults();
            }
            // enable/disable option widgets
            enableConditionally();
        }

        // Set default value for solver
        private void setSolverDefaults() {
            OptimGUIOptionWidgets localOptionWidgets = optimGUIPanels.getOptionWidgets();
            OptimGUIOptionWidgets.OptimGUIOption precondBandWidth = localOptionWidgets.getOption("PrecondBandWidth");
            // The default is looked up from the resource strings, not given as a fixed literal.
            precondBandWidth.setDefault(OptimGUI.getString("radioButton.preConCG"));
        }

        // Do actions depending on initial settings
        public void enableConditionally() {
            // Perform initial action for largescale state
            largeScaleChangedAction(models.getCompleteOptionModelValue("LargeScale"));
            // Action depends on state of PrecondBandWidth and Hessian
            maxTolPCGDefaultZeroAction();
            // This runs after largeScaleChangedAction, so anything it sets on the line-search
            // widgets replaces what that pass set.
            relLineSrchBndChangedAction(models.getCompleteOptionModelValue("RelLineSrchBnd"));
            // This runs after the LargeScale pass, so the HessMult and HessPattern states it sets
            // are the ones left in place, whatever largeScaleChangedAction chose for them.
            hessianChangedAction(models.getCompleteOptionModelValue("Hessian"));
            gradientChangedAction();
            derivativeCheckChangedAction();
        }

        // Return true if fminunc has the required fields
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

}
