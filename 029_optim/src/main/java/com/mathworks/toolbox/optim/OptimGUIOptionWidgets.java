package com.mathworks.toolbox.optim;
import java.awt.Insets;
import java.util.HashMap;

/**
 * Builds every option widget of the optimization GUI once and keeps the last constructed instance
 * in a static field, so other code can reach it through getOptimGUIOptionWidgets.
 */
public class OptimGUIOptionWidgets {

    /** Combo box for the Display option, synchronised with the model when the solver changes. */
    public class DisplayOption extends OptionComboBox {
        /**
         * Every Display variant passes the same model option name "Display", so DisplayV1 to
         * DisplayV7 all read and write one option and differ only in which choices they offer.
         */
        public DisplayOption(String name, String label, String[] choices, String[] values, String defaultValue) {
            super(name, label, choices, values, defaultValue, "Display");
        }

        /**
         * Re-syncs the combo with the stored "Display" value whenever the solver changes. An unset
         * value, written as the text "[]", and a value that isOptionValid rejects both lead to the
         * same reset, so a stale choice is never left selected.
         */
        @Override
        public void solverChangedAction(String solver) {
            // This reads the shared "Display" option, not one keyed by this variant's widget name,
            // so a value chosen under one variant is checked against the next variant's choices.
            String completeOptionModelValue = OptimGUIOptionWidgets.this.models.getCompleteOptionModelValue("Display");
            // "[]" is tested first so that an unset option goes straight to the default without a
            // validity check.
            if (completeOptionModelValue.equals("[]")) {
                setDefault("");
            } else if (isOptionValid(completeOptionModelValue)) {
                // This is reached only after isOptionValid accepts the value. For example,
                // "diagnose" appears only in DisplayV7's values, so another variant takes the
                // reset branch below for it.
                getCombo().setSelectedItem(optionToComboEntry(completeOptionModelValue));
            } else {
                // A value this variant does not list resets the combo in the same way as an unset
                // one.
                setDefault("");
            }
        }
    }
    private OptimGUI optimGUI;
    /** Hash-map of all the options available. */
    private HashMap<String, OptimGUIOption>allOptionWidgets = new HashMap<>();
    /** Instance of optimGUIPanels. */
    private OptimGUIPanels optimGUIPanels;
    /** Instance of OptimGUIModels */
    private OptimGUIModels models;
    /** Instance of optimGUIOptionWidgets. */
    private static OptimGUIOptionWidgets optimGUIOptionWidgets = null;


    /** Insets for the first option in an option group. */
    private Insets initialInsets = new Insets(0, 10, 5, 0);
    /** Insets for the first option checkbox in an option group. */
    private Insets initialCheckBoxInsets = new Insets(0, 5, 5, 0);
    /** Insets for the first indented option in an option group. */
    private Insets initialIndentInsets = new Insets(0, 28, 5, 0);
    /** Insets for the first indented option checkBox in an option group. */
    private Insets initialIndentCheckBoxInsets = new Insets(0, 25, 5, 0);
    /** Padding between components internal to an option. */
    private Insets internalInsets = new Insets(0, 2, 5, 0);
    /** Insets for the last option in an option group. */
    private Insets finalInsets = new Insets(0, 5, 5, 10);
    /** Insets for the option prelabel. */
    private Insets preLabelInitialInsets = new Insets(0, 10, 0, 0);

    /**
     * Creates an instance of OptimGUIOptionWidgets.
     * @param optimGUI the optimGUI instance
     * @param optimGUIPanels the optimGUIPanels instance
     */
    public OptimGUIOptionWidgets(OptimGUI optimGUI, OptimGUIPanels optimGUIPanels) {
        this.optimGUI = optimGUI;
        this.optimGUIPanels = optimGUIPanels;
        /* Set instance to this instance.*/
        optimGUIOptionWidgets = this;
        models = OptimGUIModels.getOptimGUIModels();
        // This must run after the static instance is assigned, because createWidgets passes that
        // static field to HessianFunction. Reordering would hand it null. The models field is also
        // set first, so DisplayOption never reads it as null.
        createWidgets();
    }


    /**
     * Get an instance of this class
     * @return the singular instance of this class
     */
    public static OptimGUIOptionWidgets getOptimGUIOptionWidgets() {
        // This returns null until the constructor has run once. Each later construction replaces
        // the instance returned here.
        return optimGUIOptionWidgets;
    }

    /**
     * Create all the OptimGUIOption's.
     */
    private void createWidgets() {
        // FminconDerivatives
        new FminconDerivComboBox("FminconDerivatives");
        // FminuncDerivatives
        new FminuncDerivComboBox("FminuncDerivatives");
        // FminimaxDerivatives
        new DerivativeComboBox("FminimaxDerivatives", OptimGUI.getString("choice.Grad"), "GradObj");
        // FsolveDerivatives
        new DerivativeComboBox("FsolveDerivatives", OptimGUI.getString("choice.Jacob"), "Jacobian");
        // GradConstr
        new DerivativeComboBox("GradConstr", OptimGUI.getString("choice.GradNonL"), "GradConstr");
        // MaxIter
        new DefaultWithRadios("MaxIter", OptimGUI.getString("label.maxIter"), "400");
        // MaxFunEvals
        new DefaultWithRadios("MaxFunEvals", OptimGUI.getString("label.maxFunEvals"), "100*numberOfVariables");
        // MaxNodes
        new DefaultWithRadios("MaxNodes", OptimGUI.getString("label.maxNotes"), "1000*numberOfVariables");
        // MaxTime
        new DefaultWithRadios("MaxTime", OptimGUI.getString("label.timeLimit"), "7200");
        // TolX
        new DefaultWithRadios("TolX", OptimGUI.getString("label.xTol"), "1e-6");
        // TolFun
        new DefaultWithRadios("TolFun", OptimGUI.getString("label.funTol"), "1e-6");
        // TolCon
        new DefaultWithRadios("TolCon", OptimGUI.getString("label.nonLinTol"), "1e-6");
        // FunValCheck
        String errorCheckLabel = OptimGUI.getString("checkbox.errorInfNanComplex");
        // The widgets built in this method are not stored in locals or fields here. Any effect
        // they have comes only from their own constructors.
        new OptionCheckBox("FunValCheck", errorCheckLabel, "on", "off", false);
        // FminconAlgorithm
        String[] algorithmLabels = {OptimGUI.getString("choice.trustRegionReflective"),
                OptimGUI.getString("choice.activeSet"), OptimGUI.getString("choice.interiorPoint")};
        // Each values array is paired with its labels array by index, so both must keep the same
        // length and order. Here the second label maps to "active-set".
        String[] algorithmValues = {"trust-region-reflective", "active-set", "interior-point"};
        // The solver name "fmincon" is passed separately from the widget name, and the model
        // option written is "Algorithm".
        new OptionComboBoxWithValidityCheck("FminconAlgorithm", "fmincon",
                OptimGUI.getString("label.algorithm"), algorithmLabels, algorithmValues, "Algorithm");
        // FminuncAlgorithm
        String[] largeScaleLabels = {OptimGUI.getString("choice.largeScale"),
                OptimGUI.getString("choice.mediumScale")};
        // The labels choose between large and medium scale, but the stored values are "on" and
        // "off" for the model option "LargeScale", not algorithm names.
        String[] largeScaleValues = {"on", "off"};
        // The default "on" is given as a value, not as a label. It must stay one of
        // largeScaleValues.
        new OptionComboBox("FminuncAlgorithm", OptimGUI.getString("label.algorithm"),
                largeScaleLabels, largeScaleValues, "on", "LargeScale");
        // LsqcurvefitAlgorithm
        new LsqAlgorithmComboBox("LsqcurvefitAlgorithm", "lsqcurvefit");
        // LsqnonlinAlgorithm
        new LsqAlgorithmComboBox("LsqnonlinAlgorithm", "lsqnonlin");
        // LinprogAlgorithm
        new LinprogAlgorithmComboBox("LinprogAlgorithm");
        // FsolveAlgorithm
        new FsolveAlgorithmComboBox("FsolveAlgorithm");
        // DerivativeCheck
        new OptionCheckBox("DerivativeCheck", OptimGUI.getString("checkbox.validateUserSupplied"), "on", "off", false);
        // JacobPattern
        new DefaultWithRadios("JacobPattern", OptimGUI.getString("label.jacobSparse"), "sparse(ones(Jrows,Jcols))");
        // JacobMult
        new DefaultWithRadios("JacobMult", OptimGUI.getString("label.jacobMult"), OptimGUI.getString("label.noMultiplyFun"));
        // HessPattern
        new DefaultWithRadios("HessPattern", OptimGUI.getString("label.hessSparse"), "sparse(ones(numberOfVariables))");
        // HessMult
        new DefaultWithRadios("HessMult", OptimGUI.getString("label.hessMult"), OptimGUI.getString("label.noMultiplyFun"));
        // DiffMinChange
        new DefaultWithRadios("DiffMinChange", OptimGUI.getString("label.minimumPerturb"), "1e-8", OptimGUI.getString("label.finiteDifferences"), true);
        // DiffMaxChange
        new DefaultWithRadios("DiffMaxChange", OptimGUI.getString("label.maximumPerturb"), "0.1", "", true);
        // InitialHessType
        new OptionInitialHess("InitialHessType", "InitialHessMatrix");
        // PrecondBandWidth
        new PrecondBandWidth("PrecondBandWidth");
        // TypicalX
        new DefaultWithRadios("TypicalX", OptimGUI.getString("label.typicalX"), "ones(numberOfVariables,1)");
        // HessUpdate
        String[] hessUpdateLabels = {OptimGUI.getString("choice.bfgs"), OptimGUI.getString("choice.dfp"),
                OptimGUI.getString("choice.steepDesc")};
        // The default "bfgs" passed below is an entry of this values array, and the labels follow
        // the same order.
        String[] hessUpdateValues = {"bfgs", "dfp", "steepdesc"};
        // For OptionComboBox the default is given as a stored value, while
        // OptionComboBoxWithExtraFields further down is given the display label text.
        new OptionComboBox("HessUpdate", OptimGUI.getString("label.hessUpdate"),
                hessUpdateLabels, hessUpdateValues, "bfgs");
        // RelLineSrchBnd
        new DefaultWithRadios("RelLineSrchBnd", OptimGUI.getString("label.Bounds"),
                OptimGUI.getString("label.noBounds"), OptimGUI.getString("label.relativeLineSearchBound"), true);
        // RelLineSrchBndDuration
        new DefaultWithRadios("RelLineSrchBndDuration", OptimGUI.getString("label.toUseBound"),
                "1", OptimGUI.getString("label.numberOfIters"), true).setIndentPrelabel(true);
        // LineSearchType
        String[] lineSearchLabels = {OptimGUI.getString("choice.quadCubic"), OptimGUI.getString("choice.cubic")};
        String[] lineSearchValues = {"quadcubic", "cubicpoly"};
        new OptionComboBox("LineSearchType", OptimGUI.getString("label.lineSearchType"),
                lineSearchLabels, lineSearchValues, "quadcubic");
        // MeritFunction
        String[] meritLabels = {OptimGUI.getString("choice.multiobj"), OptimGUI.getString("choice.singleobj")};
        String[] meritValues = {"multiobj", "singleobj"};
        new OptionComboBox("MeritFunction", OptimGUI.getString("label.meritFun"),
                meritLabels, meritValues, "multiobj");
        // NodeSearchStrategy
        String[] nodeLabels = {OptimGUI.getString("choice.bestNode"), OptimGUI.getString("choice.depthFirst")};
        String[] nodeValues = {"bn", "df"};
        new OptionComboBox("NodeSearchStrategy", OptimGUI.getString("label.nodeSearchStategy"),
                nodeLabels, nodeValues, "bn");
        // BranchStrategy
        String[] branchLabels = {OptimGUI.getString("choice.maxIntInfease"), OptimGUI.getString("choice.minIntInfease")};
        String[] branchValues = {"maxinfeas", "mininfeas"};
        new OptionComboBox("BranchStrategy", OptimGUI.getString("label.branchStategy"),
                branchLabels, branchValues, "maxinfeas");
        // TolXInteger
        new DefaultWithRadios("TolXInteger", OptimGUI.getString("label.XIntTol"), "1e-8");
        // MinAbsMax
        new DefaultWithRadios("MinAbsMax", OptimGUI.getString("label.maxAbsVal"), "0", OptimGUI.getString("label.numberOfObjsToMinimize"));
        // GoalsExactAchieve
        new DefaultWithRadios("GoalsExactAchieve", OptimGUI.getString("label.goalsExactAchieve"), "0");
        // MaxPCGIter
        new DefaultWithRadios("MaxPCGIter", OptimGUI.getString("label.maxIters"),
                "max(1,floor(numberOfVariable/2))", OptimGUI.getString("label.preconConjugateGradient"), true);
        // TolPCG
        new DefaultWithRadios("TolPCG", OptimGUI.getString("label.tol"), "0.1", "", true);
        // MaxRLPIter
        new DefaultWithRadios("MaxRLPIter", OptimGUI.getString("label.maxIters"),
                "100*numberOfVariables", OptimGUI.getString("label.linearProgrammingRelaxation"), true);
        // TolRLPFun
        new DefaultWithRadios("TolRLPFun", OptimGUI.getString("label.funTol"), "1e-6", "", true);
        // MaxSQPIter
        new DefaultWithRadios("MaxSQPIter", OptimGUI.getString("label.SQPMaxIter"),
                "10*max(numberOfVariables,...").setDefaultStrLine2("numberOfInequalities+numberOfBounds)");
        // TolConSQP
        new DefaultWithRadios("TolConSQP", OptimGUI.getString("label.SQPConTol"), "1e-6");
        // PlotFcns
        new PlotFunctions("PlotFcns");
        // OutputFcn
        new OutputOption("OutputFcn");
        // Display (Optimization)
        String[] displayV1Labels = {OptimGUI.getString("choice.off"), OptimGUI.getString("choice.final"),
                OptimGUI.getString("choice.notify"), OptimGUI.getString("choice.iterative")};
        // V1 lists final before notify, and V2 lists them the other way round. Each labels array
        // is reordered to match, so pairing by index still holds.
        String[] displayV1Values = {"off", "final", "notify", "iter"};
        // All Display variants default to "off", which is present in every variant's values.
        new DisplayOption("DisplayV1", OptimGUI.getString("label.levelOfDisplay"),
                displayV1Labels, displayV1Values, "off");
        // Display (Optimization) V2
        String[] displayV2Labels = {OptimGUI.getString("choice.off"), OptimGUI.getString("choice.notify"),
                OptimGUI.getString("choice.final"), OptimGUI.getString("choice.iterative")};
        // Same four values as V1 in a different display order, so the labels array is reordered to
        // match.
        String[] displayV2Values = {"off", "notify", "final", "iter"};
        new DisplayOption("DisplayV2", OptimGUI.getString("label.levelOfDisplay"),
                displayV2Labels, displayV2Values, "off");
        // Display (Optimization) V3
        String[] displayV3Labels = {OptimGUI.getString("choice.off"), OptimGUI.getString("choice.final"),
                OptimGUI.getString("choice.iterative")};
        // V3 has no "notify". A stored "notify" is therefore not among this variant's choices when
        // this variant is active.
        String[] displayV3Values = {"off", "final", "iter"};
        new DisplayOption("DisplayV3", OptimGUI.getString("label.levelOfDisplay"),
                displayV3Labels, displayV3Values, "off");
        // Display (optimization) V4
        String[] displayV4Labels = {OptimGUI.getString("choice.off"), OptimGUI.getString("choice.notify"),
                OptimGUI.getString("choice.final")};
        // V4 has no "iter". A stored "iter" is therefore not among this variant's choices when
        // this variant is active.
        String[] displayV4Values = {"off", "notify", "final"};
        new DisplayOption("DisplayV4", OptimGUI.getString("label.levelOfDisplay"),
                displayV4Labels, displayV4Values, "off");
        // DisplayV5
        String[] displayV5Labels = {OptimGUI.getString("choice.off"), OptimGUI.getString("choice.final")};
        // V5 offers only "off" and "final", the smallest set of the Display variants.
        String[] displayV5Values = {"off", "final"};
        new DisplayOption("DisplayV5", OptimGUI.getString("label.levelOfDisplay"),
                displayV5Labels, displayV5Values, "off");
        // DisplayV6
        new DisplayOptionLinprog("DisplayV6");
        // ParetoFraction
        new DefaultWithRadios("ParetoFraction", OptimGUI.getString("label.ParetoFraction"), "0.35");
        // DistanceMeasureFcn
        new DefaultWithRadios("DistanceMeasureFcn", OptimGUI.getString("label.DistanceMeasureFcn"), "@distancecrowding");
        // DisplayV7
        String[] displayV7Labels = {OptimGUI.getString("choice.off"), OptimGUI.getString("choice.final"),
                OptimGUI.getString("choice.iterative"), OptimGUI.getString("choice.diagnose")};
        // "diagnose" exists only in this variant.
        String[] displayV7Values = {"off", "final", "iter", "diagnose"};
        new DisplayOption("DisplayV7", OptimGUI.getString("label.levelOfDisplay"),
                displayV7Labels, displayV7Values, "off");
        // NodeDisplayInterval
        new DefaultWithRadios("NodeDisplayInterval", OptimGUI.getString("label.nodeInterval"), "20");
        // Diagnostics
        new OptionCheckBox("Diagnostics", OptimGUI.getString("label.diagnostics"), "on", "off", false);
        // StallIterLimit
        new DefaultWithRadios("StallIterLimit", OptimGUI.getString("label.StallIteration"),
                "500*numberOfVariables");
        // AnnealingFcn
        FunctionHandle annealingFast = new FunctionHandle(OptimGUI.getString("choice.annealingFast"), "@annealingfast");
        // Built-in entries carry a fixed handle string. The custom entry instead carries the
        // marker "CustomFunction" plus a text field holding the name the user types.
        FunctionHandle annealingBoltz = new FunctionHandle(OptimGUI.getString("choice.annealingBoltz"), "@annealingboltz");
        LabeledTextNoRadio annealingCustomField = new LabeledTextNoRadio(
                "AnnealingFcnCustom", OptimGUI.getString("label.functionName"), "@YourFcnNameHere");
        // The custom field is attached to this handle only, so it belongs to the custom entry
        // alone.
        FunctionHandle annealingCustom = new FunctionHandle(OptimGUI.getString("choice.custom"), "CustomFunction",
                annealingCustomField);
        FunctionHandle[] annealingHandles = {annealingFast, annealingBoltz, annealingCustom};
        // The default here is the localized label of the fast annealing entry, not its handle
        // string. It must equal one of the handles' labels.
        new OptionComboBoxWithExtraFields("AnnealingFcn", OptimGUI.getString("label.AnnealingFcn"),
                annealingHandles, OptimGUI.getString("choice.annealingFast"), 1);
        // ReannealInterval
        new DefaultWithRadios("ReannealInterval", OptimGUI.getString("label.ReannealingInterval"),
                "100");
        // TemperatureFcn
        String[] temperatureLabels = {OptimGUI.getString("choice.tempExp"), OptimGUI.getString("choice.tempBoltz"),
                OptimGUI.getString("choice.tempFast")};
        String[] temperatureValues = {"@temperatureexp", "@temperatureboltz", "@temperaturefast"};
        new OptionComboBox("TemperatureFcn", OptimGUI.getString("label.temperatureUpdateFcn"),
                temperatureLabels, temperatureValues, "@temperatureexp");
        // InitialTemperature
        new DefaultWithRadios("InitialTemperature", OptimGUI.getString("label.InitialTemp"), "100");
        // SAAcceptanceFcn
        FunctionHandle saAccept = new FunctionHandle(OptimGUI.getString("choice.simuAnnealingAccept"), "[]");
        // Each custom text field has its own widget name ending in "Custom", so the fields of
        // different combos stay distinct.
        LabeledTextNoRadio saCustomField =
                new LabeledTextNoRadio("SAAcceptanceFcnCustom", OptimGUI.getString("label.functionName"), "@YourFcnNameHere");
        FunctionHandle saCustom = new FunctionHandle(OptimGUI.getString("choice.custom"), "CustomFunction", saCustomField);
        FunctionHandle[] saHandles = {saAccept, saCustom};
        // The widget name differs from the model option "AcceptanceFcn". SAAcceptanceFcn and
        // THAcceptanceFcn both write that one option.
        new OptionComboBoxWithExtraFields("SAAcceptanceFcn", OptimGUI.getString("label.AcceptanceProbabilityFunction"),
                saHandles, OptimGUI.getString("choice.simuAnnealingAccept"), 1, "AcceptanceFcn");
        // THAcceptanceFcn
        FunctionHandle thresholdAccept = new FunctionHandle(OptimGUI.getString("choice.thresholdAcceptance"), "[]");
        LabeledTextNoRadio thresholdCustomField =
                new LabeledTextNoRadio("THAcceptanceFcnCustom", OptimGUI.getString("label.functionName"), "@YourFcnNameHere");
        FunctionHandle thresholdCustom = new FunctionHandle(OptimGUI.getString("choice.custom"), "CustomFunction",
                thresholdCustomField);
        FunctionHandle[] thresholdHandles = {thresholdAccept, thresholdCustom};
        // This shares the model option "AcceptanceFcn" with SAAcceptanceFcn above. Its default
        // entry also stores "[]".
        new OptionComboBoxWithExtraFields("THAcceptanceFcn", OptimGUI.getString("label.AcceptanceProbabilityFunction"),
                thresholdHandles, OptimGUI.getString("choice.thresholdAcceptance"), 1, "AcceptanceFcn");
        // DataType
        String[] dataTypeLabels = {OptimGUI.getString("choice.double"), OptimGUI.getString("choice.custom")};
        String[] dataTypeValues = {"double", "custom"};
        new OptionComboBox("DataType", OptimGUI.getString("label.dataType"), dataTypeLabels,
                dataTypeValues, "double");
        // HybridInterval
        FunctionHandle hybridEnd = new FunctionHandle(OptimGUI.getString("choice.end"), "end");
        // The end and never entries store fixed strings. Only the interval entry carries a text
        // field, whose default text is "1".
        FunctionHandle hybridNever = new FunctionHandle(OptimGUI.getString("choice.never"), "never");
        LabeledText hybridIntervalField = new LabeledText("HybridIntervalInterval",
                OptimGUI.getString("label.Interval"), "1");
        FunctionHandle hybridInterval = new FunctionHandle(OptimGUI.getString("choice.interval"), "",
                hybridIntervalField);
        FunctionHandle[] hybridHandles = {hybridEnd, hybridNever, hybridInterval};
        // The default is the localized "end" label, which must match the label of hybridEnd.
        new OptionComboBoxWithExtraFields("HybridInterval", OptimGUI.getString("label.HybridInterval"),
                hybridHandles, OptimGUI.getString("choice.end"), 2);
        // DisplayInterval
        new DefaultWithRadios("DisplayInterval", OptimGUI.getString("label.displayInterval"), "10");
        // InitBarrierParam
        new DefaultWithRadios("InitBarrierParam", OptimGUI.getString("label.initBarrierParam"), "0.1");
        // InitTrustRegionRadius
        new DefaultWithRadios("InitTrustRegionRadius", OptimGUI.getString("label.initTrustRegionRadius"),
                "sqrt(numberOfVariables)");
        // ObjectiveLimit
        new DefaultWithRadios("ObjectiveLimit", OptimGUI.getString("label.objectiveLimit"), "-1e20");
        // MaxProjCGIter
        new DefaultWithRadios("MaxProjCGIter", OptimGUI.getString("label.maxIters"),
                "2*(numberOfVariables-...", OptimGUI.getString("prelabel.projectedConjugateGradients"), true)
                .setDefaultStrLine2("numberOfEqualities)");
        // TolProjCG
        new DefaultWithRadios("TolProjCG", OptimGUI.getString("label.relativeTolerance"),
                "1e-2", "", true);
        // TolProjCGAbs
        new DefaultWithRadios("TolProjCGAbs", OptimGUI.getString("label.absoluteTolerance"),
                "1e-10", "", true);
        // AlwaysHonorConstraints
        String[] honorLabels = {OptimGUI.getString("choice.boundsLC"), OptimGUI.getString("choice.none")};
        String[] honorValues = {"bounds", "none"};
        new OptionComboBox("AlwaysHonorConstraints", OptimGUI.getString("label.alwaysHonorConstraints"),
                honorLabels, honorValues, "bounds").setPreLabelString(
                OptimGUI.getString("label.alwaysHonorConstraintsPreLabel"));

        // FinDiffType
        String[] finDiffLabels = {OptimGUI.getString("choice.forwardLC"), OptimGUI.getString("choice.central")};
        String[] finDiffValues = {"forward", "central"};
        new OptionComboBox("FinDiffType", OptimGUI.getString("label.finDiffType"), finDiffLabels,
                finDiffValues, "forward", "FinDiffType", true);
        // FminconScaleProblem
        String[] fminconScaleLabels = {OptimGUI.getString("choice.objAndConstr"),
                OptimGUI.getString("choice.none")};
        // The fmincon scale values differ from the least-squares and fsolve ones below, so this
        // widget keeps its own arrays.
        String[] fminconScaleValues = {"obj-and-constr", "none"};
        new OptionComboBoxWithValidityCheck("FminconScaleProblem", "fmincon",
                OptimGUI.getString("label.scaleProblem"),
                fminconScaleLabels, fminconScaleValues, "ScaleProblem");
        // LsqcurvefitScaleProblem
        String[] scaleLabels = {OptimGUI.getString("choice.none"), OptimGUI.getString("choice.jacobian")};
        // The same scaleLabels and scaleValues arrays are passed to three widgets, lsqcurvefit,
        // lsqnonlin and fsolve. A change to either array changes all three, and all of them write
        // "ScaleProblem".
        String[] scaleValues = {"none", "jacobian"};
        new OptionComboBoxWithValidityCheck("LsqcurvefitScaleProblem", "lsqcurvefit",
                OptimGUI.getString("label.scaleProblem"),
                scaleLabels, scaleValues, "ScaleProblem");
        // LsqnonlinScaleProblem
        new OptionComboBoxWithValidityCheck("LsqnonlinScaleProblem", "lsqnonlin",
                OptimGUI.getString("label.scaleProblem"),
                scaleLabels, scaleValues, "ScaleProblem");
        // FsolveScaleProblem
        new OptionComboBoxWithValidityCheck("FsolveScaleProblem", "fsolve",
                OptimGUI.getString("label.scaleProblem"),
                scaleLabels, scaleValues, "ScaleProblem");
        // SubproblemAlgorithm
        String[] subproblemLabels = {OptimGUI.getString("choice.ldlFactorization"), OptimGUI.getString("choice.cg")};
        // The default "ldl-factorization" passed below is the first entry of this values array.
        String[] subproblemValues = {"ldl-factorization", "cg"};
        new OptionComboBox("SubproblemAlgorithm", OptimGUI.getString("label.subproblemAlgorithm"), subproblemLabels,
                subproblemValues, "ldl-factorization");

        // PopulationType
        String[] populationLabels = {OptimGUI.getString("choice.doubleVector"), OptimGUI.getString("choice.bitString"),
                OptimGUI.getString("choice.custom")};
        // The casing differs between entries ("doubleVector" against "bitstring"). The default
        // must match the first entry exactly.
        String[] populationValues = {"doubleVector", "bitstring", "custom"};
        new OptionComboBox("PopulationType", OptimGUI.getString("option.populationType"), populationLabels,
                populationValues, "doubleVector");
        //PopulationSize
        new DefaultWithRadios("PopulationSize", OptimGUI.getString("option.populationSize"), "20");
        // CreationFcn
        FunctionHandle creationDefault = new FunctionHandle(OptimGUI.getString("choice.useProblemDependentDefault"), "[]");
        // The problem-dependent default entry stores "[]", and the same label text is passed below
        // as the combo's default.
        FunctionHandle creationUniform = new FunctionHandle(OptimGUI.getString("choice.uniform"), "@gacreationuniform");
        FunctionHandle creationFeasible =
                new FunctionHandle(OptimGUI.getString("choice.feasiblePopulation"), "@gacreationlinearfeasible");
        LabeledTextNoRadio creationCustomField =
                new LabeledTextNoRadio("CreationFcnCustom", OptimGUI.getString("label.functionName"), "@YourFcnNameHere");
        FunctionHandle creationCustom = new FunctionHandle(OptimGUI.getString("choice.custom"), "CustomFunction",
                creationCustomField);
        FunctionHandle[] creationHandles = {creationDefault, creationUniform, creationFeasible, creationCustom};
        // The default is the localized label of creationDefault, not its stored value "[]".
        new OptionComboBoxWithExtraFields("CreationFcn", OptimGUI.getString("option.creationFcn"), creationHandles,
                OptimGUI.getString("choice.useProblemDependentDefault"), 1);
        // InitialPopulation
        new DefaultWithRadios("InitialPopulation", "Initial population:", "[]");
        // InitialScores
        new DefaultWithRadios("InitialScores", OptimGUI.getString("option.initialScores"), "[]");
        // PopInitRange
        new DefaultWithRadios("PopInitRange", OptimGUI.getString("option.initialRange"), "[0;1]");
        // HessFcn
        new InteriorPointHessFunction("HessFcn");
        // Hessian
        FunctionHandle hessBfgs = new FunctionHandle(OptimGUI.getString("choice.BFGS"), "bfgs");
        // Only the L-BFGS entry carries an extra field, a text field whose default text is "10".
        LabeledText lbfgsField = new LabeledText("Hessianlbfgs", OptimGUI.getString("label.quasiNewtonMemory"), "10");
        FunctionHandle hessLbfgs = new FunctionHandle(OptimGUI.getString("choice.LBFGS"), "lbfgs", lbfgsField);
        FunctionHandle hessFinDiff = new FunctionHandle(OptimGUI.getString("choice.finDiffGrads"), "fin-diff-grads");
        // This reads the static instance, which the constructor assigns before calling
        // createWidgets.
        HessianFunction hessianFunction = new HessianFunction(optimGUIOptionWidgets);
        FunctionHandle hessUserSupplied = new FunctionHandle(OptimGUI.getString("choice.userSupplied"), "user-supplied",
                hessianFunction);
        FunctionHandle[] hessianHandles = {hessBfgs, hessLbfgs, hessFinDiff, hessUserSupplied};
        // The label gets a run of spaces appended, widening the label text. The default is the
        // literal "BFGS" rather than a localized label.
        new FminconInteriorPointHessian("Hessian", OptimGUI.getString("label.hessianColon") + "             ",
                hessianHandles, "BFGS");
        // FitnessScalingFcn
        FunctionHandle scalingRank = new FunctionHandle(OptimGUI.getString("choice.rank"), "@fitscalingrank");
        FunctionHandle scalingProp = new FunctionHandle(OptimGUI.getString("choice.proportional"), "@fitscalingprop");
        // The top and shift-linear entries each carry one text field, with default text "0.4" and
        // "2".
        LabeledText topField = new LabeledText("FitnessScalingFcnQuantity", OptimGUI.getString("label.quantity"), "0.4");
        FunctionHandle scalingTop = new FunctionHandle(OptimGUI.getString("choice.top"), "@fitscalingtop", topField);
        LabeledText shiftField =
                new LabeledText("FitnessScalingFcnMaxSurvivalRate", OptimGUI.getString("label.maxSurvivalRate"), "2");
        FunctionHandle scalingShift =
                new FunctionHandle(OptimGUI.getString("choice.shiftLinear"), "@fitscalingshiftlinear", shiftField);
        LabeledTextNoRadio scalingCustomField = new LabeledTextNoRadio("FitnessScalingFcnCustom",
                OptimGUI.getString("label.functionName"), "@YourFcnNameHere");
        FunctionHandle scalingCustom = new FunctionHandle(OptimGUI.getString("choice.custom"), "CustomFunction",
                scalingCustomField);
        FunctionHandle[] scalingHandles =
                {scalingRank, scalingProp, scalingTop, scalingShift, scalingCustom};
        // The default is the localized rank label and must match the label of scalingRank.
        new OptionComboBoxWithExtraFields("FitnessScalingFcn", OptimGUI.getString("option.scalingFcn"), scalingHandles,
                OptimGUI.getString("choice.rank"), 2);
        // SelectionFcn
        FunctionHandle selStochastic = new FunctionHandle(OptimGUI.getString("choice.stochasticUniform"), "@selectionstochunif");
        FunctionHandle selRemainder = new FunctionHandle(OptimGUI.getString("choice.remainder"), "@selectionremainder");
        FunctionHandle selUniform = new FunctionHandle(OptimGUI.getString("choice.uniform"), "@selectionuniform");
        FunctionHandle selRoulette = new FunctionHandle(OptimGUI.getString("choice.roulette"), "@selectionroulette");
        LabeledText tournamentField = new LabeledText("GaSelectionFcnTournamentSize",
                OptimGUI.getString("label.tournamentSize"), "4");
        FunctionHandle selTournament = new FunctionHandle(OptimGUI.getString("choice.tournament"), "@selectiontournament",
                tournamentField);
        LabeledTextNoRadio selCustomField =
                new LabeledTextNoRadio("GaSelectionFcnCustom",
                        OptimGUI.getString("label.functionName"), "@YourFcnNameHere");
        FunctionHandle selCustom = new FunctionHandle(OptimGUI.getString("choice.custom"), "CustomFunction", selCustomField);
        FunctionHandle[] selHandles =
                {selStochastic, selRemainder, selUniform, selRoulette, selTournament, selCustom};
        // The widget name GaSelectionFcn differs from the model option "SelectionFcn", which
        // MogaSelectionFcn below also writes.
        new OptionComboBoxWithExtraFields("GaSelectionFcn", OptimGUI.getString("option.selectionFcn"), selHandles,
                OptimGUI.getString("choice.stochasticUniform"), 2, "SelectionFcn");
        // MogaSelectionFcn
        LabeledText mogaTournamentField = new LabeledText("MogaSelectionFcnTournamentSize",
                OptimGUI.getString("label.tournamentSize"), "2");
        // This tournament field has default text "2", while the GA selection tournament field
        // above has "4". The two are separate fields with separate widget names.
        FunctionHandle mogaTournament = new FunctionHandle(OptimGUI.getString("choice.tournament"), "@selectiontournament",
                mogaTournamentField);
        LabeledTextNoRadio mogaCustomField =
                new LabeledTextNoRadio("MogaSelectionFcnCustom",
                        OptimGUI.getString("label.functionName"), "@YourFcnNameHere");
        FunctionHandle mogaCustom = new FunctionHandle(OptimGUI.getString("choice.custom"), "CustomFunction", mogaCustomField);
        FunctionHandle[] mogaSelHandles = {mogaTournament, mogaCustom};
        // This writes "SelectionFcn" too, with a two-entry list and the tournament label as the
        // default.
        new OptionComboBoxWithExtraFields("MogaSelectionFcn", OptimGUI.getString("option.selectionFcn"), mogaSelHandles,
                OptimGUI.getString("choice.tournament"), 2, "SelectionFcn");
        // EliteCount
        new DefaultWithRadios("EliteCount", OptimGUI.getString("option.eliteCount"), "2");
        // CrossoverFraction
        new ScalarChooser("CrossoverFraction", OptimGUI.getString("option.crossoverFraction"), 0.8, 0.0, 1.0, "0.8");

        // MutationFcn
        FunctionHandle mutDefault = new FunctionHandle(OptimGUI.getString("choice.useProblemDependentDefault"), "[]");
        // In every slider here the first number lies between the second and third. Here 1.0 lies
        // between 0.0 and 10.0.
        LabeledSlider mutScaleSlider = new LabeledSlider("MutationFcnScale", OptimGUI.getString("label.scale"), 1.0, 0.0, 10.0);
        // The shrink slider's range reaches below zero: 1.0 lies between -1.0 and 3.0.
        LabeledSlider mutShrinkSlider = new LabeledSlider("MutationFcnShrink", OptimGUI.getString("label.shrink"), 1.0, -1.0, 3.0);
        // The Gaussian entry carries two sliders, scale and shrink, in that order.
        FunctionHandle mutGaussian = new FunctionHandle(OptimGUI.getString("choice.gaussian"), "@mutationgaussian",
                mutScaleSlider, mutShrinkSlider);
        // The rate 0.01 lies between 0.0 and 1.0.
        LabeledSlider mutRateSlider = new LabeledSlider("MutationFcnRate", OptimGUI.getString("label.rate"), 0.01, 0.0, 1.0);
        FunctionHandle mutUniform = new FunctionHandle(OptimGUI.getString("choice.uniform"), "@mutationuniform", mutRateSlider);
        FunctionHandle mutAdapt = new FunctionHandle(OptimGUI.getString("choice.adaptfeas"), "@mutationadaptfeasible");
        LabeledTextNoRadio mutCustomField =
                new LabeledTextNoRadio("MutationFcnCustom",
                        OptimGUI.getString("label.functionName"), "@YourFcnNameHere");
        FunctionHandle mutCustom = new FunctionHandle(OptimGUI.getString("choice.custom"), "CustomFunction", mutCustomField);
        FunctionHandle[] mutHandles = {mutDefault, mutGaussian, mutUniform, mutAdapt, mutCustom};
        // The default is the localized problem-dependent label, whose handle stores "[]".
        new OptionComboBoxWithExtraFields(
                "MutationFcn", OptimGUI.getString("option.mutationFcn"), mutHandles, OptimGUI.getString("choice.useProblemDependentDefault"), 4);
        // CrossoverFcn
        FunctionHandle xScattered = new FunctionHandle(OptimGUI.getString("choice.scattered"), "@crossoverscattered");
        FunctionHandle xSinglePoint = new FunctionHandle(OptimGUI.getString("choice.singlePoint"), "@crossoversinglepoint");
        FunctionHandle xTwoPoint = new FunctionHandle(OptimGUI.getString("choice.twoPoint"), "@crossovertwopoint");
        LabeledSlider xIntermediateSlider = new LabeledSlider("CrossoverFcnIntermediate",
                OptimGUI.getString("label.ratio"), 1.0, 0.0, 1.0);
        FunctionHandle xIntermediate = new FunctionHandle(OptimGUI.getString("choice.intermediate"), "@crossoverintermediate",
                xIntermediateSlider);
        // The heuristic ratio 1.2 lies between 0.0 and 2.0. The intermediate ratio above uses 1.0
        // between 0.0 and 1.0.
        LabeledSlider xHeuristicSlider = new LabeledSlider("CrossoverFcnHeuristic",
                OptimGUI.getString("label.ratio"), 1.2, 0.0, 2.0);
        FunctionHandle xHeuristic = new FunctionHandle(OptimGUI.getString("choice.heuristic"), "@crossoverheuristic",
                xHeuristicSlider);
        FunctionHandle xArithmetic = new FunctionHandle(OptimGUI.getString("choice.arithmetic"), "@crossoverarithmetic");
        LabeledTextNoRadio xCustomField =
                new LabeledTextNoRadio(
                        "CrossoverFcnCustom", OptimGUI.getString("label.functionName"), "@YourFcnNameHere");
        FunctionHandle xCustom = new FunctionHandle(OptimGUI.getString("choice.custom"), "CustomFunction", xCustomField);
        FunctionHandle[] xHandles = {xScattered, xSinglePoint, xTwoPoint, xIntermediate, xHeuristic,
        xArithmetic, xCustom};
        new OptionComboBoxWithExtraFields("CrossoverFcn",
                OptimGUI.getString("option.crossoverFcn"), xHandles, OptimGUI.getString("choice.scattered"), 2);
        //MigrationDirection
        String[] migrationLabels = {OptimGUI.getString("choice.forward"), OptimGUI.getString("choice.both")};
        String[] migrationValues = {"forward", "both"};
        new OptionComboBox("MigrationDirection", OptimGUI.getString("option.migrationDirection"), migrationLabels,
                migrationValues, "forward");
        //MigrationFraction
        new ScalarChooser("MigrationFraction", OptimGUI.getString("option.migrationFraction"), 0.2, 0.0, 1.0, "0.2");
        //MigrationInterval
        new DefaultWithRadios("MigrationInterval", OptimGUI.getString("option.migrationInterval"), "20");
        // InitialPenalty
        new DefaultWithRadios("InitialPenalty", OptimGUI.getString("option.initialPenalty"), "10");
        // PenaltyFactor
        new DefaultWithRadios("PenaltyFactor", OptimGUI.getString("option.penaltyFactor"), "100");
        //GAHybridFcn
        FunctionHandle hybridNone = new FunctionHandle(OptimGUI.getString("choice.none"), "[]");
        // The options fields default to the text "[  ]" with spaces. This is a different string
        // from "[]", so a comparison with "[]" such as the one in DisplayOption would not match
        // it.
        LabeledText fminsearchField = new LabeledText("GAHybridFcnFminsearch", OptimGUI.getString("label.optionsColon"), "[  ]");
        FunctionHandle fminsearchHandle = new FunctionHandle(
                OptimGUI.getString("choice.gaHybridFminsearch"), "@fminsearch", fminsearchField);
        LabeledText patternField = new LabeledText("GAHybridFcnPatternsearch", OptimGUI.getString("label.optionsColon"), "[  ]");
        FunctionHandle patternHandle = new FunctionHandle(
                OptimGUI.getString("choice.gaHybridPatternsearch"), "@patternsearch", patternField);
        LabeledText fminuncField = new LabeledText("GAHybridFcnFminunc", OptimGUI.getString("label.optionsColon"), "[  ]");
        FunctionHandle fminuncHandle = new FunctionHandle(
                OptimGUI.getString("choice.gaHybridFminunc"), "@fminunc", fminuncField);
        LabeledText fminconField = new LabeledText("GAHybridFcnFmincon", OptimGUI.getString("label.optionsColon"), "[  ]");
        FunctionHandle fminconHandle = new FunctionHandle(
                OptimGUI.getString("choice.gaHybridFmincon"), "@fmincon", fminconField);
        FunctionHandle[] gaHybridHandles =
                {hybridNone, fminsearchHandle, patternHandle, fminuncHandle, fminconHandle};
        // This writes the model option "HybridFcn", which MogaHybridFcn below also writes.
        new OptionComboBoxWithExtraFields("GAHybridFcn", OptimGUI.getString("option.hybridFcn"),
                gaHybridHandles, OptimGUI.getString("choice.none"), 2, "HybridFcn");
        //MogaHybridFcn
        FunctionHandle mogaHybridNone = new FunctionHandle(OptimGUI.getString("choice.none"), "[]");
        LabeledText fgoalField = new LabeledText("MogaHybridFcnFgoalattain", OptimGUI.getString("label.optionsColon"), "[  ]");
        FunctionHandle fgoalHandle = new FunctionHandle(
                OptimGUI.getString("choice.mogaHybridFgoalattain"), "@fgoalattain", fgoalField);
        FunctionHandle[] mogaHybridHandles = {mogaHybridNone, fgoalHandle};
        // This shares "HybridFcn" with GAHybridFcn but offers only none and fgoalattain.
        new OptionComboBoxWithExtraFields("MogaHybridFcn", OptimGUI.getString("option.hybridFcn"),
                mogaHybridHandles, OptimGUI.getString("choice.none"), 2, "HybridFcn");
        //Generations
        new DefaultWithRadios("Generations", OptimGUI.getString("option.generations"), "100");
        //TimeLimit
        new DefaultWithRadios("TimeLimit", OptimGUI.getString("option.timeLimit"), "Inf");
        //FitnessLimit
        new DefaultWithRadios("FitnessLimit", OptimGUI.getString("option.fitnessLimit"), "-Inf");
        //StallGenLimit
        new DefaultWithRadios("StallGenLimit", OptimGUI.getString("option.stallGenerations"), "50");
        //StallTimeLimit
        new DefaultWithRadios("StallTimeLimit", OptimGUI.getString("option.stallTimeLimit"), "Inf");
        // OutputFcns
        new GADSOutputFcnOption("OutputFcns");
        // UseParallel
        new OptionCheckBox("OptimUseParallel", OptimGUI.getString("label.evaluateInParallel"), "always", "never", false, true, "UseParallel");
        // Vectorized
        String[] vectorizedLabels = {OptimGUI.getString("choice.inSerial"), OptimGUI.getString("choice.vectorized")};
        // The serial label maps to "off" and the vectorized label to "on". The default "off" is
        // the first entry.
        String[] vectorizedValues = {"off","on"};
        new OptionComboBox("Vectorized", OptimGUI.getString("label.evaluateFitnessConstraintFunctions"), vectorizedLabels,
                vectorizedValues, "off");
        // Vectorized / UseParallel combination
        new VectorizeParallelOptionComboBox();
        // PollMethod
        String[] pollLabels = {OptimGUI.getString("option.GPSbasis2N"), OptimGUI.getString("option.GPSbasisNp1"),
                OptimGUI.getString("option.MADSbasis2N"), OptimGUI.getString("option.MADSbasisNp1")};
        // These values match the SearchMethod handle strings below except for the leading "@"
        // there, for example "GPSPositiveBasis2N" against "@GPSPositiveBasis2N".
        String[] pollValues = {"GPSPositiveBasis2N", "GPSPositiveBasisNp1",
                "MADSPositiveBasis2N", "MADSPositiveBasisNp1"};
        new OptionComboBox("PollMethod", OptimGUI.getString("label.PollMethod"),
                pollLabels, pollValues, "GPSPositiveBasis2N");
        // CompletePoll
        String[] completePollLabels = {OptimGUI.getString("choice.off"), OptimGUI.getString("choice.on")};
        String[] completePollValues = {"off", "on"};
        new OptionComboBox("CompletePoll", OptimGUI.getString("label.CompletePoll"),
                completePollLabels, completePollValues, "off");
        // PollingOrder
        String[] pollingOrderLabels = {OptimGUI.getString("option.consecutive"), OptimGUI.getString("option.random"),
                OptimGUI.getString("option.success")};
        // These values are capitalized, and the default "Consecutive" must match that casing
        // exactly.
        String[] pollingOrderValues = {"Consecutive", "Random", "Success"};
        new OptionComboBox
                ("PollingOrder", OptimGUI.getString("label.PollingOrder"), pollingOrderLabels, pollingOrderValues, "Consecutive");
        // CompleteSearch
        String[] completeSearchLabels = {OptimGUI.getString("choice.off"), OptimGUI.getString("choice.on")};
        String[] completeSearchValues = {"off", "on"};
        new OptionComboBox("CompleteSearch", OptimGUI.getString("label.CompleteSearch"),
                completeSearchLabels, completeSearchValues, "off");
        // SearchMethod
        FunctionHandle searchNone = new FunctionHandle(OptimGUI.getString("choice.none"), "[]");
        // Each built-in search entry stores its handle with a leading "@". The none entry stores
        // "[]".
        FunctionHandle searchNp1 = new FunctionHandle(OptimGUI.getString("option.GPSbasisNp1"), "@GPSPositiveBasisNp1");
        FunctionHandle search2N = new FunctionHandle(OptimGUI.getString("option.GPSbasis2N"), "@GPSPositiveBasis2N");
        FunctionHandle searchMadsNp1 = new FunctionHandle(OptimGUI.getString("option.MADSbasisNp1"), "@MADSPositiveBasisNp1");
        FunctionHandle searchMads2N = new FunctionHandle(OptimGUI.getString("option.MADSbasis2N"), "@MADSPositiveBasis2N");
        LabeledText gaIterField =
                new LabeledText("SearchMethodGAIterationLimit", OptimGUI.getString("label.iterationLimit"), "1");
        LabeledText gaOptionsField =
                new LabeledText("SearchMethodGAOptions", OptimGUI.getString("option.options"), "[]");
        // The GA, Latin hypercube and Nelder-Mead entries each carry two text fields, an iteration
        // limit and a second field.
        FunctionHandle searchGa = new FunctionHandle(OptimGUI.getString("label.ga"), "@searchga",
                gaIterField, gaOptionsField);
        LabeledText lhsIterField =
                new LabeledText("SearchMethodLhsIterationLimit", OptimGUI.getString("label.iterationLimit"), "1");
        LabeledText lhsLevelField =
                new LabeledText("SearchMethodDesignLevel", OptimGUI.getString("label.designLevel"), "15*numberOfVariables");
        FunctionHandle searchLhs = new FunctionHandle(OptimGUI.getString("label.lhs"), "@searchlhs",
                lhsIterField, lhsLevelField);
        LabeledText nmIterField =
                new LabeledText("SearchMethodNMIterationLimit", OptimGUI.getString("label.iterationLimit"), "1");
        LabeledText nmOptionField =
                new LabeledText("SearchMethodNMOption", OptimGUI.getString("option.options"), "[]");
        FunctionHandle searchNm = new FunctionHandle(OptimGUI.getString("label.nelderMead"), "@searchneldermead",
                nmIterField, nmOptionField);
        LabeledTextNoRadio searchCustomField =
                new LabeledTextNoRadio("SearchMethodCustom", OptimGUI.getString("label.functionName"), "@YourFcnNameHere");
        FunctionHandle searchCustom = new FunctionHandle(OptimGUI.getString("choice.custom"), "CustomFunction", searchCustomField);
        FunctionHandle[] searchHandles =
                {searchNone, searchNp1, search2N, searchMadsNp1, searchMads2N, searchGa, searchLhs, searchNm,
                        searchCustom};
        // The default is the localized "none" label, whose handle stores "[]".
        new OptionComboBoxWithExtraFields("SearchMethod", OptimGUI.getString("label.SearchMethod"),
                searchHandles, OptimGUI.getString("choice.none"), 4);
        // InitialMeshSize
        new DefaultWithRadios("InitialMeshSize", OptimGUI.getString("label.InitialMeshSize"), "1.0");
        // MaxMeshSize
        new DefaultWithRadios("MaxMeshSize", OptimGUI.getString("label.MaxMeshSize"), "Inf");
        // Accelerator
        String[] meshAcceleratorLabels = {OptimGUI.getString("choice.off"), OptimGUI.getString("choice.on")};
        String[] meshAcceleratorValues = {"off", "on"};
        new OptionComboBox("MeshAccelerator", OptimGUI.getString("label.Accelerator"),
                meshAcceleratorLabels, meshAcceleratorValues, "off");
        // Rotate
        String[] meshRotateLabels = {OptimGUI.getString("choice.on"), OptimGUI.getString("choice.off")};
        // Rotate and ScaleMesh list "on" first, unlike the other on/off combos. Their labels are
        // ordered to match, and their default is "on".
        String[] meshRotateValues = {"on", "off"};
        new OptionComboBox("MeshRotate", OptimGUI.getString("label.MeshRotate"), meshRotateLabels,
                meshRotateValues, "on");
        // ScaleMesh
        String[] scaleMeshLabels = {OptimGUI.getString("choice.on"), OptimGUI.getString("choice.off")};
        String[] scaleMeshValues = {"on", "off"};
        new OptionComboBox("ScaleMesh", OptimGUI.getString("label.ScaleVariable"), scaleMeshLabels,
                scaleMeshValues, "on");
        // MeshExpand
        new DefaultWithRadios("MeshExpansion", OptimGUI.getString("label.MeshExpandFactor"), "2.0");
        // MeshContract
        new DefaultWithRadios("MeshContraction", OptimGUI.getString("label.MeshContractFactor"), "0.5");
        // Cache
        String[] cacheLabels = {OptimGUI.getString("choice.off"), OptimGUI.getString("choice.on")};
        String[] cacheValues = {"off", "on"};
        new OptionComboBox("Cache",
                OptimGUI.getString("label.Cache"), cacheLabels, cacheValues, "off");
        // CacheTol
        new DefaultWithRadios("CacheTol", OptimGUI.getString("label.CacheTol"), "eps");
        // CacheSize
        new DefaultWithRadios("CacheSize", OptimGUI.getString("label.CacheSize"), "1e4");
        // TolMesh
        new DefaultWithRadios("TolMesh", OptimGUI.getString("label.MeshTolerance"), "1e-6");
        // TolBind
        new DefaultWithRadios("TolBind", OptimGUI.getString("label.BindTolerance"), "1e-3");

    }
}
