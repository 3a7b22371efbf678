package com.mathworks.toolbox.optim;
import com.mathworks.mlwidgets.help.HelpPanel;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.toolbox.optim.OptimGUI.OptionChangedListener;
import com.mathworks.toolbox.optim.OptimGUIOptionWidgets.InteriorPointHessFunction;
import com.mathworks.toolbox.optim.OptimGUIOptionWidgets.OptimGUIOption;

public class OptimGUISolvers {
    private OptimGUIPanels optimGUIPanels;
    private OptimGUI optimGUI;
    private OptimGUIModels models;

    // Whether the UseParallel option is available
    private boolean bHasUseParallel = false;

    /**
     * Listens to fmincon option changes and recomputes which option rows apply to the algorithm,
     * Hessian, gradient and DerivativeCheck settings now in the complete option model.
     */
    private class FminconSolver extends Solver implements OptionChangedListener {
        private FminconSolver(String string, String string1, OptimGUIGroup[] group, OptimGUIGroup[] group1,
                String string2) {
            super(string, string1, group, group1, string2);
            // Registering in the constructor means optionChanged fires for these names from the
            // time the solver exists. A name missing from this list never reaches optionChanged.
            optimGUI.registerInterestInOptionChanging("Algorithm", this);
            optimGUI.registerInterestInOptionChanging("PrecondBandWidth", this);
            optimGUI.registerInterestInOptionChanging("RelLineSrchBnd", this);
            optimGUI.registerInterestInOptionChanging("Hessian", this);
            optimGUI.registerInterestInOptionChanging("GradObj", this);
            optimGUI.registerInterestInOptionChanging("GradConstr", this);
            optimGUI.registerInterestInOptionChanging("DerivativeCheck", this);
            OptimGUIOptionWidgets optionWidgets = OptimGUIOptionWidgets.getOptimGUIOptionWidgets();
            super.addOptionsInProblemPanels(optionWidgets.getOption("FminconAlgorithm"));
            super.addOptionsInProblemPanels(optionWidgets.getOption("FminconDerivatives"));
            super.addOptionsInProblemPanels(optionWidgets.getOption("GradConstr"));
            super.addOptionsInProblemPanels(optionWidgets.getOption("HessFcn"));
        }

        // The Solver implements OptionChangedListener.optionChanged and
        // will be passed the option names and values.
        public void optionChanged(String name, Object newValue) {
            // Each name matches at most one branch. GradObj and GradConstr share a handler because
            // every rule that uses them reads both values from the model.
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
            if (name.equals("PrecondBandWidth")) {
                trustRegionMaxTolPCGDefaultZeroAction();
            }
        }

        // The choice of algorithm has been changed,
        private void algorithmChangedAction(Object newAlgorithm) {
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

            // The helpers read Algorithm from the model, not from newAlgorithm, so the model must
            // already hold the new value when this runs. Otherwise the derivative and parallel
            // rows follow the old algorithm.
            gradientChangedAction(); // Should work for both algorithms
            if (newAlgorithm.equals("active-set")) {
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
                // "[]" means RelLineSrchBnd is unset. Any other value, such as a positive integer,
                // enables RelLineSrchBndDuration.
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
                // Active-set and trust-region-reflective share these default texts: 400,
                // 100*numberOfVariables and 1e-06.
                maxIter.setTextForDefaultRadio("400");
                maxFunEvals.setTextForDefaultRadio("100*numberOfVariables");
                tolX.setTextForDefaultRadio("1e-06");
            } else if (newAlgorithm.equals("interior-point")) {
                if (bHasUseParallel) {
                    helpPanel.displayTopic(getMapFile(), "csh_fminconipparallel");
                } else {
                    helpPanel.displayTopic(getMapFile(), "csh_fminconip");
                }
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
                // Interior-point shows different default texts: 1000 iterations, 3000 evaluations
                // and TolX 1e-10.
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
                    // Here "user-supplied" enables HessMult as well as "on". When
                    // enableConditionally runs hessianChangedAction afterwards, HessMult is set
                    // again from "on" alone.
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
            // These follow the per-algorithm branch because each one reads Algorithm from the
            // model rather than inheriting the enablement set above.
            trustRegionMaxTolPCGDefaultZeroAction();
            // The UseParallel enablement depends on the algorithm
            useParallelAction();
            // Hessian Pattern enablement depends on algorithm
            hessianSparsityPatternAction();
        }

        /**
         * These three rows are on for active-set and interior-point and off for every other
         * algorithm value, including "[]".
         */
        private void enableProblemRows(boolean bEnable) {
            OptimGUIProblemWidgets problemWidgets = optimGUIPanels.getProblemWidgets();
            problemWidgets.getProblemPanelRow("PRLinInEqu").setEnabled(bEnable);
            problemWidgets.getProblemPanelRow("PRNonLinCon").setEnabled(bEnable);
            problemWidgets.getProblemPanelRow("PRGradConstr").setEnabled(bEnable);
        }

        public void finDiffTypeAction() {
            OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
            // The DiffMin/MaxChange options we disable only if the current algorithm 
            // (or possibly next one if unselected) ignores the settings
            OptimGUIOption finDiffType = optionWidgets.getOption("FinDiffType");
            boolean bEnable = enableDiffMinMaxChange();
            String algorithm = models.getCompleteOptionModelValue("Algorithm");
            // This overrides enableDiffMinMaxChange. With Algorithm trust-region-reflective or
            // unset, FinDiffType stays disabled even when DiffMin/MaxChange are enabled.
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
            useParallel.setConditionallyEnabledState(enableUseParallel());
        }

        /**
         * Applies one enabled state to every interior-point-only row. The Hessian option is in
         * this list, so it is enabled only under interior-point.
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
            // This widget is the "Hessian" option itself, not HessFcn.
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
            OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
            // The HessMult option is disabled only if the current conditions (or possible fixes) 
            // ignore the settings
            OptimGUIOption hessMult = optionWidgets.getOption("HessMult");
            gradientChangedAction();
            // Only "on" enables HessMult here. "user-supplied", "off" and "[]" all disable it.
            if (newValue.equals("on")) {
                hessMult.setConditionallyEnabledState(true);
            } else {
                hessMult.setConditionallyEnabledState(false);
            }
            // The HessPattern option we disable only if the current algorithm ignores it.
            hessianSparsityPatternAction();
        }

        private void hessianSparsityPatternAction() {
            boolean bEnableHessianSparsity = false;
            String algoStr = models.getCompleteOptionModelValue("Algorithm");
            String hessianStr = models.getCompleteOptionModelValue("Hessian");

            OptimGUIOption hessianSparsity = optimGUIPanels.getOptionWidgets().getOption("HessPattern");
            // HessPattern is enabled only when both conditions hold. For example, Algorithm "[]"
            // with Hessian "off" enables it, but trust-region-reflective with Hessian "on" does
            // not.
            if ((algoStr.equals("trust-region-reflective") || algoStr.equals("[]"))
                    && (hessianStr.equals("off") || hessianStr.equals("[]"))) {
                bEnableHessianSparsity = true;
            }
            hessianSparsity.setConditionallyEnabledState(bEnableHessianSparsity);
        }

        // The GradObj or GradConstr options have changed
        private void gradientChangedAction() {
            // Does not depend on which option fired, so calling it several times in one refresh
            // gives the same result.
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
            // The same rule drives both widgets, so DiffMinChange and DiffMaxChange are always
            // enabled or disabled together.
            diffMaxChange.setConditionallyEnabledState(enableDiffMinMaxChange());
            // The UseParallel enablement depends on the gradients
            useParallelAction();
            // The FinDiffType we disable only if the current algorithm ignores it
            finDiffTypeAction();
        }

        // The DerivativeCheck option has changed
        private void derivativeCheckChangedAction() {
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
            // Every branch below overwrites this starting value.
            boolean bEnableDerivativeCheck = true;
            String algoStr = models.getCompleteOptionModelValue("Algorithm");
            // For active-set and interior-point, either gradient being "on" is enough. For any
            // other value, including "[]", only GradObj counts.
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
            // Any algorithm other than active-set leaves this false.
            boolean bUseParallel = false; // Disable  
            String algoStr = models.getCompleteOptionModelValue("Algorithm");
            if (algoStr.equals("active-set")) {
                // Enable if derivative checking is allowed and on, or if derivative checking
                // isn't allowed and gradient(s) of objective and/or constraints are missing
                if (enableDerivativeCheck() && (models.getCompleteOptionModelValue("DerivativeCheck").equals("on"))) {
                    // For example: GradObj "on", GradConstr "off", DerivativeCheck "on".
                    // Derivative checking is allowed and on, so parallel is enabled.
                    bUseParallel = true;
                } else if (!models.getCompleteOptionModelValue("GradConstr").equals("on")
                        || !models.getCompleteOptionModelValue("GradObj").equals("on")) {
                    // Parallel is also enabled when at least one gradient is not "on". Both "on"
                    // with DerivativeCheck off disables it.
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
            // Example for interior-point: GradObj "on", GradConstr "on", DerivativeCheck "off"
            // gives false. Setting DerivativeCheck "on" gives true, because the first test wins.
            boolean bEnableDiffChange = true;
            String algoStr = models.getCompleteOptionModelValue("Algorithm");
            // Enable if derivative checking is on, otherwise disable if analytic gradients given
            if (enableDerivativeCheck() && (models.getCompleteOptionModelValue("DerivativeCheck").equals("on"))) {
                bEnableDiffChange = true;
            } else if (algoStr.equals("active-set") || algoStr.equals("interior-point")) {
                // Disable if factive-set and objective gradients and constraint gradients 
                if (models.getCompleteOptionModelValue("GradConstr").equals("on")
                        && models.getCompleteOptionModelValue("GradObj").equals("on")) {
                    // Both analytic gradients must be "on" to disable the rows. One missing
                    // gradient keeps them enabled.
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

        /**
         * Passes fmincon's default texts to each option. These match the active-set and
         * trust-region values that algorithmChangedAction sets later.
         */
        private void doSolverChangedActions() {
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

        private void setSolverDefaults() {
            // Some solvers may have different default values.  If so, those particular options that have defaults 
            // that differ from the parent class's defaults should have procedures that set the default. 
            OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
            OptimGUIOption precondBandWidth = optionWidgets.getOption("PrecondBandWidth");
            // fmincon's PrecondBandWidth default comes from a resource string, not from the parent
            // solver's default.
            String defaultText = OptimGUI.getString("radioButton.preConCG");
            precondBandWidth.setDefault(defaultText);
        }

        @Override
        public void solverSelectedActions(boolean bResetDefaultSettings) {
            // The parent's selection steps run first. The fmincon-specific texts, checkboxes and
            // enablement then replace whatever the parent set.
            super.solverSelectedActions(bResetDefaultSettings);

            // All the options that have different text for the option description vary when selecting a non-default 
            // option. 
            doSolverChangedActions();
            OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
            // Problem panel gradient checkboxes vary.
            optionWidgets.getOption("FminconDerivatives").updateGUI(models.getCompleteOptionModel());
            // Tell what the defaults to this solver are
            if (bResetDefaultSettings) {
                // Defaults change only on a reset. Otherwise the user's current values stay in the
                // model.
                setSolverDefaults();
            }
            // Runs last so enablement is computed from any defaults just applied.
            enableConditionally();
        }

        @Override
        public void enableConditionally() {
            // Order matters. Later calls overwrite widgets set by earlier ones: HessMult from the
            // algorithm branch is reset by hessianChangedAction, and the DiffMin/MaxChange rows
            // are recomputed last.
            algorithmChangedAction(models.getCompleteOptionModelValue("Algorithm"));
            trustRegionMaxTolPCGDefaultZeroAction();
            relLineSrchBndChangedAction(models.getCompleteOptionModelValue("RelLineSrchBnd"));
            hessianChangedAction(models.getCompleteOptionModelValue("Hessian"));
            gradientChangedAction(); // Must be after hessianChangedAction
            derivativeCheckChangedAction();
        }

        @Override
        public boolean hasRequiredFields() {
            // Messages are collected rather than returned on the first miss, so every missing
            // field is reported together. An empty buffer means nothing was missing.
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
                // Reached only when all seven constraint fields are empty. A single bound, such as
                // lb, is enough to pass.
                messageText.append(OptimGUI.getString("error.noConstraint"));
            }
            // If alg is Interior Point and Hessian is user-supplied, but no Hessian fcn given,
            // report an error and don't run.
            String algoStr = models.getCompleteOptionModelValue("Algorithm");
            String hessianStr = models.getCompleteOptionModelValue("Hessian");
            // The cast assumes the "HessFcn" option is an InteriorPointHessFunction. Any other
            // type throws ClassCastException here.
            InteriorPointHessFunction hessFcntext = (InteriorPointHessFunction) OptimGUIOptionWidgets
                    .getOptimGUIOptionWidgets().getOption("HessFcn");
            MJTextField hessFcntextField = hessFcntext.getTextField();
            // A text field containing only whitespace counts as empty because of trim. The check
            // applies only to interior-point with Hessian "user-supplied".
            if (algoStr.equals("interior-point") && hessianStr.equals("user-supplied")
                    && hessFcntextField.getText().trim().equals("")) {
                messageText.append(OptimGUI.getString("error.noHessianFunction"));
            }
            // The result depends on the combined message text, which is empty when every required
            // field is present.
            return displayMissingRequiredFieldsMessage(messageText.toString());
        }
    }
}
