/*
 * Builds the widgets of the optimization options panel and keeps each one in step with the shared
 * option models. Each widget subclass of OptimGUIOption registers itself in allOptionWidgets from
 * its constructor, so createWidgets only has to instantiate them. User edits reach listeners that
 * write option strings through putValueToOptionModels, and updateGUI copies a table of option
 * strings back into the widgets, usually with their listeners detached. Solver changes arrive
 * through solverChangedAction and setConditionallyEnabledState. handleIncompatibleValue replaces a
 * value the selected solver cannot take and records the replacement in the changed-because-invalid
 * model.
 */
package com.mathworks.toolbox.optim;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.MJSlider;
import com.mathworks.mwswing.MJTextField;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The widget classes below are non-static inner classes, so each one reaches the models, insets
 * and allOptionWidgets of the instance that created it. They can only be built through an instance
 * of this class, which is why createWidgets runs from the constructor.
 */
public class OptimGUIOptionWidgets {

    /** Combo box for the Display option, synchronised with the model when the solver changes. */
    public class DisplayOption extends OptionComboBox {
        /**
         * Every Display variant passes "Display" as its option field. DisplayV1 to DisplayV7 are
         * registered under different keys but read and write the same model field, and differ only
         * in their label and value lists.
         */
        public DisplayOption(String name, String label, String[] choices, String[] values, String defaultValue) {
            super(name, label, choices, values, defaultValue, "Display");
        }

        @Override
        public void solverChangedAction(String solver) {
            String completeOptionModelValue = OptimGUIOptionWidgets.this.models.getCompleteOptionModelValue("Display");
            if (completeOptionModelValue.equals("[]")) {
                setDefault("");
            } else if (isOptionValid(completeOptionModelValue)) {
                // optionToComboEntry maps the stored value to the label at the same index, for
                // example "iter" to the iterative label in DisplayV1. A selection change then
                // reaches the item listener, which writes the value back to the Display model.
                getCombo().setSelectedItem(optionToComboEntry(completeOptionModelValue));
            } else {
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
        // The panels reference must be stored before createWidgets, because
        // OptionComboBoxWithExtraFields and FminconInteriorPointHessian ask it for the selected
        // solver in setDefault, and handleIncompatibleValue uses it as the dialog parent.
        this.optimGUI = optimGUI;
        this.optimGUIPanels = optimGUIPanels;
        /* Set instance to this instance.*/
        optimGUIOptionWidgets = this;
        // The models must be in place before any listener fires, since every listener writes
        // through this field.
        models = OptimGUIModels.getOptimGUIModels();
        // Building the widgets is the constructor's last step; each widget enters allOptionWidgets
        // as its constructor runs.
        createWidgets();
    }


    /**
     * Get an instance of this class
     * @return the singular instance of this class
     */
    public static OptimGUIOptionWidgets getOptimGUIOptionWidgets() {
        // Returns null if no instance has been constructed yet.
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
        // The five-argument constructor uses the widget name as the model key, writing "on" when
        // checked and "off" when cleared, and starting unchecked.
        new OptionCheckBox("FunValCheck", errorCheckLabel, "on", "off", false);
        // FminconAlgorithm
        String[] algorithmLabels = {OptimGUI.getString("choice.trustRegionReflective"),
                OptimGUI.getString("choice.activeSet"), OptimGUI.getString("choice.interiorPoint")};
        // Values are matched to the labels above by position, so both arrays must have the same
        // length and order.
        String[] algorithmValues = {"trust-region-reflective", "active-set", "interior-point"};
        // The first value, "trust-region-reflective", becomes the default. Incompatible values are
        // reported only while fmincon is the selected solver, and the widget reads and writes the
        // "Algorithm" field.
        new OptionComboBoxWithValidityCheck("FminconAlgorithm", "fmincon",
                OptimGUI.getString("label.algorithm"), algorithmLabels, algorithmValues, "Algorithm");
        // FminuncAlgorithm
        String[] largeScaleLabels = {OptimGUI.getString("choice.largeScale"),
                OptimGUI.getString("choice.mediumScale")};
        // The large-scale label maps to "on" and the medium-scale label to "off".
        String[] largeScaleValues = {"on", "off"};
        // Writes to the "LargeScale" field rather than to a field named after the widget; its
        // default is "on", which is the large-scale entry.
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
        // Three parallel values; "bfgs" is both the first entry and the default.
        String[] hessUpdateValues = {"bfgs", "dfp", "steepdesc"};
        // The five-argument constructor uses the widget name "HessUpdate" as the option field.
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
        // Stored strings differ from their labels, so only these value strings round-trip through
        // updateGUI.
        String[] lineSearchValues = {"quadcubic", "cubicpoly"};
        // A stored value outside this list leaves the default "quadcubic" entry selected in
        // updateGUI.
        new OptionComboBox("LineSearchType", OptimGUI.getString("label.lineSearchType"),
                lineSearchLabels, lineSearchValues, "quadcubic");
        // MeritFunction
        String[] meritLabels = {OptimGUI.getString("choice.multiobj"), OptimGUI.getString("choice.singleobj")};
        // Order matches the two labels above; "multiobj" is index 0.
        String[] meritValues = {"multiobj", "singleobj"};
        new OptionComboBox("MeritFunction", OptimGUI.getString("label.meritFun"),
                meritLabels, meritValues, "multiobj");
        // NodeSearchStrategy
        String[] nodeLabels = {OptimGUI.getString("choice.bestNode"), OptimGUI.getString("choice.depthFirst")};
        // Short codes for the two node strategies; the labels carry the readable text.
        String[] nodeValues = {"bn", "df"};
        new OptionComboBox("NodeSearchStrategy", OptimGUI.getString("label.nodeSearchStategy"),
                nodeLabels, nodeValues, "bn");
        // BranchStrategy
        String[] branchLabels = {OptimGUI.getString("choice.maxIntInfease"), OptimGUI.getString("choice.minIntInfease")};
        // Values must stay aligned with branchLabels for optionToComboEntry and
        // comboListenerAction.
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
        // DisplayV1 orders final before notify, so index 1 means "final" here.
        String[] displayV1Values = {"off", "final", "notify", "iter"};
        new DisplayOption("DisplayV1", OptimGUI.getString("label.levelOfDisplay"),
                displayV1Labels, displayV1Values, "off");
        // Display (Optimization) V2
        String[] displayV2Labels = {OptimGUI.getString("choice.off"), OptimGUI.getString("choice.notify"),
                OptimGUI.getString("choice.final"), OptimGUI.getString("choice.iterative")};
        // DisplayV2 swaps the middle two entries, so index 1 means "notify" here. Each variant's
        // arrays must be kept aligned on their own.
        String[] displayV2Values = {"off", "notify", "final", "iter"};
        new DisplayOption("DisplayV2", OptimGUI.getString("label.levelOfDisplay"),
                displayV2Labels, displayV2Values, "off");
        // Display (Optimization) V3
        String[] displayV3Labels = {OptimGUI.getString("choice.off"), OptimGUI.getString("choice.final"),
                OptimGUI.getString("choice.iterative")};
        // A three-entry list with no notify choice; a stored "notify" makes
        // DisplayOption.solverChangedAction reset this variant to "off".
        String[] displayV3Values = {"off", "final", "iter"};
        new DisplayOption("DisplayV3", OptimGUI.getString("label.levelOfDisplay"),
                displayV3Labels, displayV3Values, "off");
        // Display (optimization) V4
        String[] displayV4Labels = {OptimGUI.getString("choice.off"), OptimGUI.getString("choice.notify"),
                OptimGUI.getString("choice.final")};
        // No iterative choice; a stored "iter" falls back to "off" when the solver changes.
        String[] displayV4Values = {"off", "notify", "final"};
        new DisplayOption("DisplayV4", OptimGUI.getString("label.levelOfDisplay"),
                displayV4Labels, displayV4Values, "off");
        // DisplayV5
        String[] displayV5Labels = {OptimGUI.getString("choice.off"), OptimGUI.getString("choice.final")};
        // The smallest Display variant, with only off and final.
        String[] displayV5Values = {"off", "final"};
        // All Display variants default to "off".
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
        // DisplayV7 is the only variant here that adds "diagnose".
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
        // A handle without parameters: selecting it writes its function name, "@annealingboltz",
        // unchanged.
        FunctionHandle annealingBoltz = new FunctionHandle(OptimGUI.getString("choice.annealingBoltz"), "@annealingboltz");
        // Holds the user's own function text; the FunctionHandle named "CustomFunction" writes
        // this field's value as the whole option value.
        LabeledTextNoRadio annealingCustomField = new LabeledTextNoRadio(
                "AnnealingFcnCustom", OptimGUI.getString("label.functionName"), "@YourFcnNameHere");
        // The function name "CustomFunction" is the marker that actionPerformed and updateGUI in
        // OptionComboBoxWithExtraFields test for.
        FunctionHandle annealingCustom = new FunctionHandle(OptimGUI.getString("choice.custom"), "CustomFunction",
                annealingCustomField);
        // Array order sets the combo order; the first entry becomes currentFunction when the
        // widget is created.
        FunctionHandle[] annealingHandles = {annealingFast, annealingBoltz, annealingCustom};
        // The last argument reserves one extra row under the combo for the custom field, so later
        // options do not shift when it appears.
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
        // The default choice carries the function name "[]", so selecting it writes "[]" and the
        // solver default applies.
        LabeledTextNoRadio saCustomField =
                new LabeledTextNoRadio("SAAcceptanceFcnCustom", OptimGUI.getString("label.functionName"), "@YourFcnNameHere");
        FunctionHandle saCustom = new FunctionHandle(OptimGUI.getString("choice.custom"), "CustomFunction", saCustomField);
        // Two choices: the built-in acceptance function and a custom one.
        FunctionHandle[] saHandles = {saAccept, saCustom};
        // Registered as "SAAcceptanceFcn" but reads and writes the "AcceptanceFcn" field, which
        // THAcceptanceFcn below also uses.
        new OptionComboBoxWithExtraFields("SAAcceptanceFcn", OptimGUI.getString("label.AcceptanceProbabilityFunction"),
                saHandles, OptimGUI.getString("choice.simuAnnealingAccept"), 1, "AcceptanceFcn");
        // THAcceptanceFcn
        FunctionHandle thresholdAccept = new FunctionHandle(OptimGUI.getString("choice.thresholdAcceptance"), "[]");
        LabeledTextNoRadio thresholdCustomField =
                new LabeledTextNoRadio("THAcceptanceFcnCustom", OptimGUI.getString("label.functionName"), "@YourFcnNameHere");
        FunctionHandle thresholdCustom = new FunctionHandle(OptimGUI.getString("choice.custom"), "CustomFunction",
                thresholdCustomField);
        // Same layout as the simulated annealing variant but with the threshold acceptance choice
        // first.
        FunctionHandle[] thresholdHandles = {thresholdAccept, thresholdCustom};
        // Shares the "AcceptanceFcn" field with SAAcceptanceFcn, so both widgets show whatever
        // that one field holds.
        new OptionComboBoxWithExtraFields("THAcceptanceFcn", OptimGUI.getString("label.AcceptanceProbabilityFunction"),
                thresholdHandles, OptimGUI.getString("choice.thresholdAcceptance"), 1, "AcceptanceFcn");
        // DataType
        String[] dataTypeLabels = {OptimGUI.getString("choice.double"), OptimGUI.getString("choice.custom")};
        // "custom" is a plain value string here, not the "CustomFunction" marker of the function
        // combos.
        String[] dataTypeValues = {"double", "custom"};
        new OptionComboBox("DataType", OptimGUI.getString("label.dataType"), dataTypeLabels,
                dataTypeValues, "double");
        // HybridInterval
        FunctionHandle hybridEnd = new FunctionHandle(OptimGUI.getString("choice.end"), "end");
        // "end" and "never" carry no parameters and are written as their bare names.
        FunctionHandle hybridNever = new FunctionHandle(OptimGUI.getString("choice.never"), "never");
        LabeledText hybridIntervalField = new LabeledText("HybridIntervalInterval",
                OptimGUI.getString("label.Interval"), "1");
        // The interval choice has an empty function name and one parameter, so actionPerformed
        // builds its value from the brace form with the interval field's value.
        FunctionHandle hybridInterval = new FunctionHandle(OptimGUI.getString("choice.interval"), "",
                hybridIntervalField);
        // Order gives "end" index 0, which is also the choice the combo starts on.
        FunctionHandle[] hybridHandles = {hybridEnd, hybridNever, hybridInterval};
        // Two rows are reserved for the interval field so later options keep their rows whichever
        // choice is shown.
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
        // "bounds" maps to the first label and is the default.
        String[] honorValues = {"bounds", "none"};
        // The new instance is not stored: its constructor already placed it in allOptionWidgets.
        // setPreLabelString must run before addToPanel, which adds the pre-label row only when
        // that string is non-empty.
        new OptionComboBox("AlwaysHonorConstraints", OptimGUI.getString("label.alwaysHonorConstraints"),
                honorLabels, honorValues, "bounds").setPreLabelString(
                OptimGUI.getString("label.alwaysHonorConstraintsPreLabel"));

        // FinDiffType
        String[] finDiffLabels = {OptimGUI.getString("choice.forwardLC"), OptimGUI.getString("choice.central")};
        String[] finDiffValues = {"forward", "central"};
        // The seven-argument constructor sets bIndent to true, so the label uses
        // initialIndentInsets.
        new OptionComboBox("FinDiffType", OptimGUI.getString("label.finDiffType"), finDiffLabels,
                finDiffValues, "forward", "FinDiffType", true);
        // FminconScaleProblem
        String[] fminconScaleLabels = {OptimGUI.getString("choice.objAndConstr"),
                OptimGUI.getString("choice.none")};
        // The first value, "obj-and-constr", becomes the default for the validity-checked combo.
        String[] fminconScaleValues = {"obj-and-constr", "none"};
        new OptionComboBoxWithValidityCheck("FminconScaleProblem", "fmincon",
                OptimGUI.getString("label.scaleProblem"),
                fminconScaleLabels, fminconScaleValues, "ScaleProblem");
        // LsqcurvefitScaleProblem
        String[] scaleLabels = {OptimGUI.getString("choice.none"), OptimGUI.getString("choice.jacobian")};
        // These two arrays back the lsqcurvefit, lsqnonlin and fsolve scale widgets, so editing
        // either array changes all three.
        String[] scaleValues = {"none", "jacobian"};
        // Each ScaleProblem widget names its own solver, so a bad value triggers the dialog only
        // for the solver currently selected.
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
        // "ldl-factorization" is index 0 and the default.
        String[] subproblemValues = {"ldl-factorization", "cg"};
        new OptionComboBox("SubproblemAlgorithm", OptimGUI.getString("label.subproblemAlgorithm"), subproblemLabels,
                subproblemValues, "ldl-factorization");

        // PopulationType
        String[] populationLabels = {OptimGUI.getString("choice.doubleVector"), OptimGUI.getString("choice.bitString"),
                OptimGUI.getString("choice.custom")};
        // Case matters: "doubleVector" and "bitstring" are compared with equals against the stored
        // value.
        String[] populationValues = {"doubleVector", "bitstring", "custom"};
        new OptionComboBox("PopulationType", OptimGUI.getString("option.populationType"), populationLabels,
                populationValues, "doubleVector");
        //PopulationSize
        new DefaultWithRadios("PopulationSize", OptimGUI.getString("option.populationSize"), "20");
        // CreationFcn
        FunctionHandle creationDefault = new FunctionHandle(OptimGUI.getString("choice.useProblemDependentDefault"), "[]");
        // Handles without parameters write their function name directly.
        FunctionHandle creationUniform = new FunctionHandle(OptimGUI.getString("choice.uniform"), "@gacreationuniform");
        // Writes "@gacreationlinearfeasible" when selected.
        FunctionHandle creationFeasible =
                new FunctionHandle(OptimGUI.getString("choice.feasiblePopulation"), "@gacreationlinearfeasible");
        LabeledTextNoRadio creationCustomField =
                new LabeledTextNoRadio("CreationFcnCustom", OptimGUI.getString("label.functionName"), "@YourFcnNameHere");
        // The custom choice's function name is the marker, and its only parameter holds the user
        // text.
        FunctionHandle creationCustom = new FunctionHandle(OptimGUI.getString("choice.custom"), "CustomFunction",
                creationCustomField);
        // Index 0 is the problem-dependent default, whose function name "[]" writes the unset
        // value.
        FunctionHandle[] creationHandles = {creationDefault, creationUniform, creationFeasible, creationCustom};
        // One extra row is reserved for the custom field.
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
        // The L-BFGS memory field defaults to "10".
        LabeledText lbfgsField = new LabeledText("Hessianlbfgs", OptimGUI.getString("label.quasiNewtonMemory"), "10");
        // FminconInteriorPointHessian writes "{'lbfgs' N}" when this field holds a number N, or
        // plain "lbfgs" when it is empty or "[]".
        FunctionHandle hessLbfgs = new FunctionHandle(OptimGUI.getString("choice.LBFGS"), "lbfgs", lbfgsField);
        FunctionHandle hessFinDiff = new FunctionHandle(OptimGUI.getString("choice.finDiffGrads"), "fin-diff-grads");
        // Built with the static instance, which the constructor set before calling createWidgets.
        HessianFunction hessianFunction = new HessianFunction(optimGUIOptionWidgets);
        // The user-supplied choice carries the HessianFunction widget as its parameter, so its
        // rows appear only while it is selected.
        FunctionHandle hessUserSupplied = new FunctionHandle(OptimGUI.getString("choice.userSupplied"), "user-supplied",
                hessianFunction);
        FunctionHandle[] hessianHandles = {hessBfgs, hessLbfgs, hessFinDiff, hessUserSupplied};
        // defaultStr is used with setSelectedItem, so it takes effect only when it equals one of
        // the choice labels.
        new FminconInteriorPointHessian("Hessian", OptimGUI.getString("label.hessianColon") + "             ",
                hessianHandles, "BFGS");
        // FitnessScalingFcn
        FunctionHandle scalingRank = new FunctionHandle(OptimGUI.getString("choice.rank"), "@fitscalingrank");
        // Proportional scaling carries no parameter.
        FunctionHandle scalingProp = new FunctionHandle(OptimGUI.getString("choice.proportional"), "@fitscalingprop");
        // The top choice's quantity field starts at "0.4".
        LabeledText topField = new LabeledText("FitnessScalingFcnQuantity", OptimGUI.getString("label.quantity"), "0.4");
        // With the field at 0.4, actionPerformed writes "{ @fitscalingtop, [0.4] }": the function
        // name followed by one bracketed entry per parameter.
        FunctionHandle scalingTop = new FunctionHandle(OptimGUI.getString("choice.top"), "@fitscalingtop", topField);
        // Maximum survival rate for shift-linear scaling, starting at "2".
        LabeledText shiftField =
                new LabeledText("FitnessScalingFcnMaxSurvivalRate", OptimGUI.getString("label.maxSurvivalRate"), "2");
        FunctionHandle scalingShift =
                new FunctionHandle(OptimGUI.getString("choice.shiftLinear"), "@fitscalingshiftlinear", shiftField);
        LabeledTextNoRadio scalingCustomField = new LabeledTextNoRadio("FitnessScalingFcnCustom",
                OptimGUI.getString("label.functionName"), "@YourFcnNameHere");
        FunctionHandle scalingCustom = new FunctionHandle(OptimGUI.getString("choice.custom"), "CustomFunction",
                scalingCustomField);
        // Five choices; rank at index 0 is both the initial and the default choice.
        FunctionHandle[] scalingHandles =
                {scalingRank, scalingProp, scalingTop, scalingShift, scalingCustom};
        // Two rows are reserved for the parameter fields.
        new OptionComboBoxWithExtraFields("FitnessScalingFcn", OptimGUI.getString("option.scalingFcn"), scalingHandles,
                OptimGUI.getString("choice.rank"), 2);
        // SelectionFcn
        FunctionHandle selStochastic = new FunctionHandle(OptimGUI.getString("choice.stochasticUniform"), "@selectionstochunif");
        // Remainder selection has no parameters.
        FunctionHandle selRemainder = new FunctionHandle(OptimGUI.getString("choice.remainder"), "@selectionremainder");
        FunctionHandle selUniform = new FunctionHandle(OptimGUI.getString("choice.uniform"), "@selectionuniform");
        FunctionHandle selRoulette = new FunctionHandle(OptimGUI.getString("choice.roulette"), "@selectionroulette");
        // The tournament size for the single-objective selection starts at "4".
        LabeledText tournamentField = new LabeledText("GaSelectionFcnTournamentSize",
                OptimGUI.getString("label.tournamentSize"), "4");
        // Writes "{ @selectiontournament, [4] }" while the size field holds 4.
        FunctionHandle selTournament = new FunctionHandle(OptimGUI.getString("choice.tournament"), "@selectiontournament",
                tournamentField);
        LabeledTextNoRadio selCustomField =
                new LabeledTextNoRadio("GaSelectionFcnCustom",
                        OptimGUI.getString("label.functionName"), "@YourFcnNameHere");
        FunctionHandle selCustom = new FunctionHandle(OptimGUI.getString("choice.custom"), "CustomFunction", selCustomField);
        // Six choices, with stochastic uniform first.
        FunctionHandle[] selHandles =
                {selStochastic, selRemainder, selUniform, selRoulette, selTournament, selCustom};
        // Writes the "SelectionFcn" field, which MogaSelectionFcn below shares.
        new OptionComboBoxWithExtraFields("GaSelectionFcn", OptimGUI.getString("option.selectionFcn"), selHandles,
                OptimGUI.getString("choice.stochasticUniform"), 2, "SelectionFcn");
        // MogaSelectionFcn
        LabeledText mogaTournamentField = new LabeledText("MogaSelectionFcnTournamentSize",
                OptimGUI.getString("label.tournamentSize"), "2");
        // Tournament is the first and default choice for MogaSelectionFcn.
        FunctionHandle mogaTournament = new FunctionHandle(OptimGUI.getString("choice.tournament"), "@selectiontournament",
                mogaTournamentField);
        LabeledTextNoRadio mogaCustomField =
                new LabeledTextNoRadio("MogaSelectionFcnCustom",
                        OptimGUI.getString("label.functionName"), "@YourFcnNameHere");
        FunctionHandle mogaCustom = new FunctionHandle(OptimGUI.getString("choice.custom"), "CustomFunction", mogaCustomField);
        // Only two choices for the multiobjective selection.
        FunctionHandle[] mogaSelHandles = {mogaTournament, mogaCustom};
        // Shares "SelectionFcn" with GaSelectionFcn, so whichever widget writes last sets the
        // stored value.
        new OptionComboBoxWithExtraFields("MogaSelectionFcn", OptimGUI.getString("option.selectionFcn"), mogaSelHandles,
                OptimGUI.getString("choice.tournament"), 2, "SelectionFcn");
        // EliteCount
        new DefaultWithRadios("EliteCount", OptimGUI.getString("option.eliteCount"), "2");
        // CrossoverFraction
        new ScalarChooser("CrossoverFraction", OptimGUI.getString("option.crossoverFraction"), 0.8, 0.0, 1.0, "0.8");

        // MutationFcn
        FunctionHandle mutDefault = new FunctionHandle(OptimGUI.getString("choice.useProblemDependentDefault"), "[]");
        // Slider from 0 to 10 starting at 1.0 for the Gaussian scale.
        LabeledSlider mutScaleSlider = new LabeledSlider("MutationFcnScale", OptimGUI.getString("label.scale"), 1.0, 0.0, 10.0);
        // The shrink slider allows negative values, from -1 to 3.
        LabeledSlider mutShrinkSlider = new LabeledSlider("MutationFcnShrink", OptimGUI.getString("label.shrink"), 1.0, -1.0, 3.0);
        // Two slider parameters make actionPerformed append two bracketed entries after the
        // function name.
        FunctionHandle mutGaussian = new FunctionHandle(OptimGUI.getString("choice.gaussian"), "@mutationgaussian",
                mutScaleSlider, mutShrinkSlider);
        // The uniform mutation rate slider runs from 0 to 1 starting at 0.01.
        LabeledSlider mutRateSlider = new LabeledSlider("MutationFcnRate", OptimGUI.getString("label.rate"), 0.01, 0.0, 1.0);
        // One slider parameter, so a single bracketed entry follows the function name.
        FunctionHandle mutUniform = new FunctionHandle(OptimGUI.getString("choice.uniform"), "@mutationuniform", mutRateSlider);
        FunctionHandle mutAdapt = new FunctionHandle(OptimGUI.getString("choice.adaptfeas"), "@mutationadaptfeasible");
        LabeledTextNoRadio mutCustomField =
                new LabeledTextNoRadio("MutationFcnCustom",
                        OptimGUI.getString("label.functionName"), "@YourFcnNameHere");
        FunctionHandle mutCustom = new FunctionHandle(OptimGUI.getString("choice.custom"), "CustomFunction", mutCustomField);
        // Five choices, with the problem-dependent default first.
        FunctionHandle[] mutHandles = {mutDefault, mutGaussian, mutUniform, mutAdapt, mutCustom};
        // Four rows are reserved, the most addSpacerRows can fill from its four-entry spacer
        // array.
        new OptionComboBoxWithExtraFields(
                "MutationFcn", OptimGUI.getString("option.mutationFcn"), mutHandles, OptimGUI.getString("choice.useProblemDependentDefault"), 4);
        // CrossoverFcn
        FunctionHandle xScattered = new FunctionHandle(OptimGUI.getString("choice.scattered"), "@crossoverscattered");
        // Crossover handles without parameters write their name unchanged.
        FunctionHandle xSinglePoint = new FunctionHandle(OptimGUI.getString("choice.singlePoint"), "@crossoversinglepoint");
        FunctionHandle xTwoPoint = new FunctionHandle(OptimGUI.getString("choice.twoPoint"), "@crossovertwopoint");
        // The intermediate ratio slider runs from 0 to 1 starting at 1.0.
        LabeledSlider xIntermediateSlider = new LabeledSlider("CrossoverFcnIntermediate",
                OptimGUI.getString("label.ratio"), 1.0, 0.0, 1.0);
        FunctionHandle xIntermediate = new FunctionHandle(OptimGUI.getString("choice.intermediate"), "@crossoverintermediate",
                xIntermediateSlider);
        // The heuristic ratio slider runs from 0 to 2 starting at 1.2.
        LabeledSlider xHeuristicSlider = new LabeledSlider("CrossoverFcnHeuristic",
                OptimGUI.getString("label.ratio"), 1.2, 0.0, 2.0);
        FunctionHandle xHeuristic = new FunctionHandle(OptimGUI.getString("choice.heuristic"), "@crossoverheuristic",
                xHeuristicSlider);
        FunctionHandle xArithmetic = new FunctionHandle(OptimGUI.getString("choice.arithmetic"), "@crossoverarithmetic");
        LabeledTextNoRadio xCustomField =
                new LabeledTextNoRadio(
                        "CrossoverFcnCustom", OptimGUI.getString("label.functionName"), "@YourFcnNameHere");
        FunctionHandle xCustom = new FunctionHandle(OptimGUI.getString("choice.custom"), "CustomFunction", xCustomField);
        // Seven choices; scattered at index 0 is the default.
        FunctionHandle[] xHandles = {xScattered, xSinglePoint, xTwoPoint, xIntermediate, xHeuristic,
        xArithmetic, xCustom};
        // Two rows are reserved for the slider or custom field below the combo.
        new OptionComboBoxWithExtraFields("CrossoverFcn",
                OptimGUI.getString("option.crossoverFcn"), xHandles, OptimGUI.getString("choice.scattered"), 2);
        //MigrationDirection
        String[] migrationLabels = {OptimGUI.getString("choice.forward"), OptimGUI.getString("choice.both")};
        // "forward" is index 0 and the default.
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
        // Each hybrid solver choice has its own options field starting at "[  ]".
        LabeledText fminsearchField = new LabeledText("GAHybridFcnFminsearch", OptimGUI.getString("label.optionsColon"), "[  ]");
        // Writes "@fminsearch" followed by the options field's value in brackets.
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
        // Five choices, with "none" first writing "[]".
        FunctionHandle[] gaHybridHandles =
                {hybridNone, fminsearchHandle, patternHandle, fminuncHandle, fminconHandle};
        // Writes the "HybridFcn" field, shared with MogaHybridFcn below.
        new OptionComboBoxWithExtraFields("GAHybridFcn", OptimGUI.getString("option.hybridFcn"),
                gaHybridHandles, OptimGUI.getString("choice.none"), 2, "HybridFcn");
        //MogaHybridFcn
        FunctionHandle mogaHybridNone = new FunctionHandle(OptimGUI.getString("choice.none"), "[]");
        // The fgoalattain options field for the multiobjective hybrid.
        LabeledText fgoalField = new LabeledText("MogaHybridFcnFgoalattain", OptimGUI.getString("label.optionsColon"), "[  ]");
        FunctionHandle fgoalHandle = new FunctionHandle(
                OptimGUI.getString("choice.mogaHybridFgoalattain"), "@fgoalattain", fgoalField);
        // Two choices: none, or fgoalattain with options.
        FunctionHandle[] mogaHybridHandles = {mogaHybridNone, fgoalHandle};
        // Shares "HybridFcn" with GAHybridFcn.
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
        // "off" is index 0, matching the serial label.
        String[] vectorizedValues = {"off","on"};
        // The "Vectorized" field is also written by VectorizeParallelOptionComboBox, which sets it
        // together with UseParallel.
        new OptionComboBox("Vectorized", OptimGUI.getString("label.evaluateFitnessConstraintFunctions"), vectorizedLabels,
                vectorizedValues, "off");
        // Vectorized / UseParallel combination
        new VectorizeParallelOptionComboBox();
        // PollMethod
        String[] pollLabels = {OptimGUI.getString("option.GPSbasis2N"), OptimGUI.getString("option.GPSbasisNp1"),
                OptimGUI.getString("option.MADSbasis2N"), OptimGUI.getString("option.MADSbasisNp1")};
        // Values match the labels by index; "GPSPositiveBasis2N" is the default.
        String[] pollValues = {"GPSPositiveBasis2N", "GPSPositiveBasisNp1",
                "MADSPositiveBasis2N", "MADSPositiveBasisNp1"};
        new OptionComboBox("PollMethod", OptimGUI.getString("label.PollMethod"),
                pollLabels, pollValues, "GPSPositiveBasis2N");
        // CompletePoll
        String[] completePollLabels = {OptimGUI.getString("choice.off"), OptimGUI.getString("choice.on")};
        // A plain on/off combo defaulting to "off".
        String[] completePollValues = {"off", "on"};
        new OptionComboBox("CompletePoll", OptimGUI.getString("label.CompletePoll"),
                completePollLabels, completePollValues, "off");
        // PollingOrder
        String[] pollingOrderLabels = {OptimGUI.getString("option.consecutive"), OptimGUI.getString("option.random"),
                OptimGUI.getString("option.success")};
        // Capitalized values; comparisons in updateGUI are case-sensitive.
        String[] pollingOrderValues = {"Consecutive", "Random", "Success"};
        new OptionComboBox
                ("PollingOrder", OptimGUI.getString("label.PollingOrder"), pollingOrderLabels, pollingOrderValues, "Consecutive");
        // CompleteSearch
        String[] completeSearchLabels = {OptimGUI.getString("choice.off"), OptimGUI.getString("choice.on")};
        // Same on/off pattern as CompletePoll.
        String[] completeSearchValues = {"off", "on"};
        new OptionComboBox("CompleteSearch", OptimGUI.getString("label.CompleteSearch"),
                completeSearchLabels, completeSearchValues, "off");
        // SearchMethod
        FunctionHandle searchNone = new FunctionHandle(OptimGUI.getString("choice.none"), "[]");
        // The search function names carry an "@" prefix, unlike the PollMethod values above.
        FunctionHandle searchNp1 = new FunctionHandle(OptimGUI.getString("option.GPSbasisNp1"), "@GPSPositiveBasisNp1");
        FunctionHandle search2N = new FunctionHandle(OptimGUI.getString("option.GPSbasis2N"), "@GPSPositiveBasis2N");
        FunctionHandle searchMadsNp1 = new FunctionHandle(OptimGUI.getString("option.MADSbasisNp1"), "@MADSPositiveBasisNp1");
        FunctionHandle searchMads2N = new FunctionHandle(OptimGUI.getString("option.MADSbasis2N"), "@MADSPositiveBasis2N");
        // The GA search iteration limit starts at "1".
        LabeledText gaIterField =
                new LabeledText("SearchMethodGAIterationLimit", OptimGUI.getString("label.iterationLimit"), "1");
        LabeledText gaOptionsField =
                new LabeledText("SearchMethodGAOptions", OptimGUI.getString("option.options"), "[]");
        // Two parameters, so the value becomes the function name followed by two bracketed
        // entries.
        FunctionHandle searchGa = new FunctionHandle(OptimGUI.getString("label.ga"), "@searchga",
                gaIterField, gaOptionsField);
        LabeledText lhsIterField =
                new LabeledText("SearchMethodLhsIterationLimit", OptimGUI.getString("label.iterationLimit"), "1");
        // The LHS design level defaults to a text expression, which is passed on unevaluated.
        LabeledText lhsLevelField =
                new LabeledText("SearchMethodDesignLevel", OptimGUI.getString("label.designLevel"), "15*numberOfVariables");
        FunctionHandle searchLhs = new FunctionHandle(OptimGUI.getString("label.lhs"), "@searchlhs",
                lhsIterField, lhsLevelField);
        LabeledText nmIterField =
                new LabeledText("SearchMethodNMIterationLimit", OptimGUI.getString("label.iterationLimit"), "1");
        LabeledText nmOptionField =
                new LabeledText("SearchMethodNMOption", OptimGUI.getString("option.options"), "[]");
        // Nelder-Mead search with an iteration limit and an options field.
        FunctionHandle searchNm = new FunctionHandle(OptimGUI.getString("label.nelderMead"), "@searchneldermead",
                nmIterField, nmOptionField);
        LabeledTextNoRadio searchCustomField =
                new LabeledTextNoRadio("SearchMethodCustom", OptimGUI.getString("label.functionName"), "@YourFcnNameHere");
        FunctionHandle searchCustom = new FunctionHandle(OptimGUI.getString("choice.custom"), "CustomFunction", searchCustomField);
        // Nine choices; none at index 0 is the default.
        FunctionHandle[] searchHandles =
                {searchNone, searchNp1, search2N, searchMadsNp1, searchMads2N, searchGa, searchLhs, searchNm,
                        searchCustom};
        // Four rows are reserved so the widest parameter set fits without moving later options.
        new OptionComboBoxWithExtraFields("SearchMethod", OptimGUI.getString("label.SearchMethod"),
                searchHandles, OptimGUI.getString("choice.none"), 4);
        // InitialMeshSize
        new DefaultWithRadios("InitialMeshSize", OptimGUI.getString("label.InitialMeshSize"), "1.0");
        // MaxMeshSize
        new DefaultWithRadios("MaxMeshSize", OptimGUI.getString("label.MaxMeshSize"), "Inf");
        // Accelerator
        String[] meshAcceleratorLabels = {OptimGUI.getString("choice.off"), OptimGUI.getString("choice.on")};
        // Off is the first and default entry.
        String[] meshAcceleratorValues = {"off", "on"};
        new OptionComboBox("MeshAccelerator", OptimGUI.getString("label.Accelerator"),
                meshAcceleratorLabels, meshAcceleratorValues, "off");
        // Rotate
        String[] meshRotateLabels = {OptimGUI.getString("choice.on"), OptimGUI.getString("choice.off")};
        // Rotate lists "on" first, so on is index 0 and the default.
        String[] meshRotateValues = {"on", "off"};
        new OptionComboBox("MeshRotate", OptimGUI.getString("label.MeshRotate"), meshRotateLabels,
                meshRotateValues, "on");
        // ScaleMesh
        String[] scaleMeshLabels = {OptimGUI.getString("choice.on"), OptimGUI.getString("choice.off")};
        // ScaleMesh also lists "on" first.
        String[] scaleMeshValues = {"on", "off"};
        new OptionComboBox("ScaleMesh", OptimGUI.getString("label.ScaleVariable"), scaleMeshLabels,
                scaleMeshValues, "on");
        // MeshExpand
        new DefaultWithRadios("MeshExpansion", OptimGUI.getString("label.MeshExpandFactor"), "2.0");
        // MeshContract
        new DefaultWithRadios("MeshContraction", OptimGUI.getString("label.MeshContractFactor"), "0.5");
        // Cache
        String[] cacheLabels = {OptimGUI.getString("choice.off"), OptimGUI.getString("choice.on")};
        // Cache defaults to "off".
        String[] cacheValues = {"off", "on"};
        // The remaining cache and mesh tolerance options follow as DefaultWithRadios.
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

    // Push the options stored in the hashtable into the displayed options, update
    // hashtable for new solver, and push new GUI options back into option models
    public void updateGUIOptionsAndResetModel(Hashtable<String,String> hashtable) {
        // The complete model is updated before any widget, because DisplayOption,
        // FsolveAlgorithmComboBox and the fmincon Hessian checks read getCompleteOptionModelValue
        // instead of the table.
        models.updateCompleteOptionsModel(hashtable);
        // Only widgets of the currently selected solver are refreshed from the table.
        updateSolverOptionWidgets(hashtable, optimGUIPanels.getOptimSolvers().getSelectedSolver());
        ((PlotFunctions) getOption("PlotFcns")).reallyUpdateGUI(hashtable);
        // Runs after every widget has had its updateGUI call, so replacements recorded by
        // handleIncompatibleValue during those calls are already in the changed-because-invalid
        // model.
        models.transferChangedBecauseInvalidToChangedOptionModel();
        // Clears the busy signal once the widgets and models agree.
        optimGUI.setBusySignal(false);
    }

    // Push the options stored in the hashtable into the displayed options
    public void updateSolverOptionWidgets(Hashtable<String,String> hashtable,
            final OptimGUISolvers.Solver solver) {
        // Return values of updateGUI are ignored here, but handleIncompatibleValue puts
        // replacements into the same table object, so widgets later in the loop see values that
        // earlier ones replaced.
        for (OptimGUIOption option : solver.getAllSolverOptionWidgets()) {
            // Each widget reads its own option fields from the table; an absent key leaves it at
            // its default state.
            option.updateGUI(hashtable);
            // PlotFunctions is skipped: its solverChangedAction takes a list of compatible plot
            // functions, not a label, and returns immediately on "".
            if (!(option instanceof PlotFunctions)) {
                // Initialize components to solver
                option.solverChangedAction("");
            }
        } 
    }

// *------------------------------------------------------------------------*
// ScalarChooser Class
// *------------------------------------------------------------------------*
    public class ScalarChooser extends DefaultWithRadios 
    implements ChangeListener, ActionListener {
        /**
         * Position on a 0 to 1,000,000 integer scale, not the real value; intToDouble converts it
         * back.
         */
        protected int value;
        
        MJSlider slider;
        DefaultWithRadios.DefaultRadioTextField textField;
        double lowerBound;
        double upperBound;

        /**
         * value is the starting real value, lowerBound and upperBound are the slider's range, and
         * defaultStr is the text shown on the default radio.
         */
        public ScalarChooser(String key, String defaultLabelString,
                double value, double lowerBound, double upperBound, String defaultStr) {
            
            // The base class builds the radios, labels and text field and attaches their listeners
            // before the slider exists.
            super(key, defaultLabelString, defaultStr);
            
            this.lowerBound = lowerBound;
            this.upperBound = upperBound;
            // The bounds must be assigned before this call, since doubleToInt divides by their
            // difference. CrossoverFraction 0.8 in [0, 1] becomes 800000.
            this.value = doubleToInt(value);
            
            // A million steps give a resolution of (upperBound - lowerBound) / 1e6, which is
            // 0.000001 for a [0, 1] range.
            slider = new MJSlider(0, 1000000, this.value);
            slider.setName(key + "Slider");
            
            // Both the slider and the field are given a 40-pixel preferred width; HORIZONTAL fill
            // in addToPanel lets them grow.
            Dimension dim = slider.getPreferredSize();
            dim.width = 40;
            slider.setPreferredSize(dim);
            
            // Reuses the inherited field, so the document and focus listeners from
            // DefaultWithRadios stay attached to it.
            textField = super.getTextField();
            dim = textField.getPreferredSize();
            dim.width = 40;
            textField.setPreferredSize(dim);
            
            // 800000 is shown as "0.8", since 0 + 800000 * 1 / 1e6 = 0.8.
            textField.setText(valueToText(this.value));
            
            // The slider and Enter in the field both go through setInternalValue, which keeps the
            // two in step.
            slider.addChangeListener(this);
            textField.addActionListener(this);
            // Leaving the field commits the text or, if it cannot be used, restores the last
            // accepted value.
            textField.addFocusListener(new FocusAdapter() {
               public void focusLost(FocusEvent event) {
                   actionPerformed(null);
               }
            });
        }

        public void stateChanged(ChangeEvent e) {
            // Slider values always lie within the slider's own range, so the range check in
            // setInternalValue cannot throw on this path.
            setInternalValue(slider.getValue());
        }

        public void actionPerformed(ActionEvent event) {
            try {
                // Typing 1.5 with bounds [0, 1] gives 1,500,000, above the slider maximum, so
                // setInternalValue throws and the catch restores the previous text.
                setInternalValue(textToValue(textField.getText()));
            } catch (Exception e) {
                // Also catches the NumberFormatException that Double.valueOf throws on text such
                // as "abc".
                textField.setText(valueToText(value));
            }
        }

        protected void setInternalValue(int val) throws IllegalArgumentException {
            
            // Throw an exception if the input is not within [Min slider, Max slider] interval
            if ((val < slider.getMinimum()) || (val > slider.getMaximum())) {
                throw new IllegalArgumentException();
            }
            // No action if no change to previous value
            if (val != value) {
                // value is assigned before the slider moves, so the reentrant stateChanged call
                // finds no change.
                value = val;
                String str = valueToText(value);
                // The text is rewritten from the rounded position, so 0.5000001 in [0, 1] becomes
                // 500000 and shows as "0.5".
                textField.setText(str);
                slider.setValue(value);
                // Stores the field's trimmed text in the model under this option's key.
                super.updateOptionAction();
            }
        }
        
        protected int textToValue(String str) {
            // Throws NumberFormatException on text that is not a number; actionPerformed catches
            // it.
            double tempDouble = Double.valueOf(str);
            // The cast in doubleToInt truncates toward zero, so 0.3333333 maps to 333333.
            return doubleToInt(tempDouble);
        }

        protected String valueToText(int val) {
            double tempDouble = intToDouble(val); 
            // Formats with Double.toString, so whole numbers keep a decimal point, for example
            // 1.0.
            return Double.toString(tempDouble);
        }

        // Given a desired double value within [lowerBound, upperBound], return an int between 0 and 1e6
        // where 0 corresponds to the lowerBound, and 1e6 corresponds to the upperBound.
        private int doubleToInt(double inputDouble) {
            // Linear map where lowerBound gives 0 and upperBound gives 1e6. MigrationFraction 0.2
            // in [0, 1] gives 1e6 * 0.2 / 1 = 200000. The bounds must differ, since their
            // difference is the divisor.
            double interpolatedDouble = ( (1e6 * (inputDouble - lowerBound)) / (upperBound - lowerBound));
            return (int) interpolatedDouble;
        }

        // Inverse operation to doubleToInt(double inputDouble)
        private double intToDouble(int inputInt) {
            // 200000 in [0, 1] gives 0 + 200000 * 1 / 1e6 = 0.2.
            return (lowerBound + (inputInt * (upperBound - lowerBound) / 1e6));
        }
        
         public int addToPanel(MJPanel panel, GridBagConstraints cnstrnts, int row) {
              // The base layout ends with the specify radio and text field on its last row and
              // returns the row after it.
              row = super.addToPanel(panel, cnstrnts, row);
              // Steps back onto that last row so the slider sits beside the text field.
              row--;
              // Text field
              cnstrnts.gridx = 2; cnstrnts.gridy = row;
              cnstrnts.insets = finalInsets;
              cnstrnts.fill = GridBagConstraints.HORIZONTAL;
              cnstrnts.anchor = GridBagConstraints.LINE_END;
              cnstrnts.weightx = 1.0; cnstrnts.gridwidth = 1;
              // Adding the field again moves it from its earlier place, since a component belongs
              // to one position in its container; it now takes column 2 with width 1.
              panel.add(textField, cnstrnts);

              // Slider
              cnstrnts.gridx = 3; cnstrnts.gridy = row;
              cnstrnts.insets = finalInsets;
              cnstrnts.fill = GridBagConstraints.HORIZONTAL;
              cnstrnts.anchor = GridBagConstraints.LINE_END;
              cnstrnts.weightx = 1.0; cnstrnts.gridwidth = 1;
              // The slider takes column 3, which the text field spanned in the base layout.
              panel.add(slider, cnstrnts);
            // Restores the row count to just past the combined text field and slider row.
            row++;

            return row;
          }

         
    }

// *------------------------------------------------------------------------*
// DefaultWithRadios Class
// *------------------------------------------------------------------------*
  
  public class DefaultWithRadios extends OptimGUIOption {
    private MJRadioButton defaultRB;
    private MJRadioButton specifyRB;
    private MJLabel label;
    private DefaultRadioTextField textField;
    private MJLabel preLabel;
    /**
     * True when a non-empty pre-label was passed; addToPanel then spends one extra row on it.
     */
    private boolean hasPreLabel;
    
    TextFieldListener      textFieldListener      = new TextFieldListener();
    ButtonListener         fButtonListener        = new ButtonListener();

    private String key;
    private String defaultStr;
    /**
     * An optional second line of default text under the default radio; setDefaultStrLine2 must be
     * called before addToPanel for its row to appear.
     */
    private String defaultStrLine2 = "";
    private MJLabel defaultStrLine2Label;
    private String defaultLabelString;
    
    /**
     * Selects initialIndentInsets instead of initialInsets for the label.
     */
    private boolean bIndent = false;
    /**
     * Indents the pre-label by 28 pixels instead of 10.
     */
    private boolean bIndentPrelabel = false;

    public DefaultWithRadios(String key, String defaultLabelString, String defaultStr) {
        // Uses no pre-label and no indent.
        this(key, defaultLabelString, defaultStr, "", false);
    }

    public DefaultWithRadios(String key, String defaultLabelString, String defaultStr, String preLabelStr) {
      this(key, defaultLabelString, defaultStr, preLabelStr, false);
    }
    
    public DefaultWithRadios(String key, String defaultLabelString, String defaultStr, String preLabelStr, boolean bIndent) {
      super(key);
      
      this.specifyRB = new MJRadioButton(" " + OptimGUI.getString("label.specify"));
      this.textField = new DefaultRadioTextField();
      // MaxIter passes no pre-label, so it gets no pre-label row, while DiffMinChange's
      // finite-differences pre-label does.
      this.hasPreLabel = !preLabelStr.equals("");
      this.defaultLabelString = defaultLabelString;
      this.defaultStr = defaultStr;
      this.key = key;
      this.bIndent = bIndent;
      this.preLabel = new MJLabel(preLabelStr);
            
      // Starts empty and is filled by setDefaultStrLine2.
      this.defaultStrLine2Label = new MJLabel(defaultStrLine2);
      
      this.label = new MJLabel(defaultLabelString);
      Dimension dim = textField.getPreferredSize();
      // A small preferred width stops the field from sizing itself to its text; HORIZONTAL fill in
      // addToPanel sets its real width.
      dim.width = 20;

      textField.setPreferredSize(dim);

      // Starts selected, with the default appended to the text, for example "400" for MaxIter.
      this.defaultRB = new MJRadioButton(OptimGUI.getString("label.useDefaultColon") + " " + defaultStr, true);

      // Names are derived from the key, for example MaxIterDefaultRB, MaxIterSpecifyRB and
      // MaxIterTF.
      defaultRB.setName(key + "DefaultRB");
      specifyRB.setName(key + "SpecifyRB");
      textField.setName(key + "TF");
      // The group makes the two radios exclusive.
      ButtonGroup group = new ButtonGroup();
      group.add(defaultRB);
      group.add(specifyRB);
      
      // Any insertion or deletion clicks the specify radio, which writes the text to the model
      // through ButtonListener.
      textField.getDocument().addDocumentListener(textFieldListener);
      specifyRB.addActionListener(fButtonListener);
      defaultRB.addActionListener(fButtonListener);
      
      // Leaving the field writes its text again, as "[]" when it is empty.
      textField.addFocusListener(new FocusAdapter() {
          public void focusLost(FocusEvent event) {
              updateOptionAction();
          }
        }
      );           

    }
    
    
    public void setDefaultStrLine2(String defaultStrLine2) {
      // MaxSQPIter and MaxProjCGIter use this to split a long default expression over two lines.
      this.defaultStrLine2 = defaultStrLine2;
      this.defaultStrLine2Label.setText(defaultStrLine2);
    }
    
    public void setIndentPrelabel(boolean bIndentPrelabel) {
      // Used by RelLineSrchBndDuration so its pre-label sits 28 pixels in, under the option above.
      this.bIndentPrelabel = bIndentPrelabel;
    }
    
    public void setConditionallyEnabledState(boolean bConditionallyEnabled) {
        // Records the state in the base class and then enables or disables every part of the
        // option.
        super.setConditionallyEnabledState(bConditionallyEnabled);
        setEnabled(bConditionallyEnabled);
    }
    
    /**
     * ScalarChooser takes this field to share its listeners and layout.
     */
    public DefaultRadioTextField getTextField() {
        return textField;
    }

    // Change field info from text in text field below
    public void updateOptionAction() {
        // Trimmed first, so a field of spaces counts as empty.
        String fieldText = (textField.getText()).trim();

        // Store value into option models
        if (fieldText.equals("")) {
          // An empty field stores "[]", meaning the solver default applies.
          models.putValueToOptionModels(key, "[]");
        }
        else {
          // "  500 " is stored as "500".
          models.putValueToOptionModels(key, fieldText);
        }
    }
    
    /**
     * Returns the next free row. With a pre-label and a second default line, the option fills four
     * rows: pre-label, default radio, second line, then specify radio with the text field.
     */
    public int addToPanel(MJPanel panel, GridBagConstraints cnstrnts, int row) {

      if (hasPreLabel){
        // Label
        cnstrnts.gridx = 0; cnstrnts.gridy = row;
        if (bIndentPrelabel) {
          // Matches the 28-pixel indent of initialIndentInsets.
          cnstrnts.insets = new Insets(0, 28, 0, 0);
        }
        else {
          cnstrnts.insets = preLabelInitialInsets;
        }
        cnstrnts.fill = GridBagConstraints.NONE;
        cnstrnts.anchor = GridBagConstraints.LINE_START;
        // The pre-label spans all four columns.
        cnstrnts.weightx = 0.0; cnstrnts.gridwidth = 4;
        panel.add(preLabel, cnstrnts);
        ++row;
      }
        // Label
        cnstrnts.gridx = 0; cnstrnts.gridy = row;
        if (bIndent) {
          cnstrnts.insets = initialIndentInsets;
        }
        else {
          cnstrnts.insets = initialInsets;
        }
        cnstrnts.fill = GridBagConstraints.NONE;
        cnstrnts.anchor = GridBagConstraints.LINE_START;
        cnstrnts.weightx = 0.0; cnstrnts.gridwidth = 1;
        panel.add(label, cnstrnts);
        
        // Default radio
        cnstrnts.gridx = 1; cnstrnts.gridy = row;
        cnstrnts.insets = internalInsets;
        cnstrnts.fill = GridBagConstraints.NONE;
        cnstrnts.anchor = GridBagConstraints.LINE_START;
        // The default radio spans columns 1 to 3, so long default text stays on one line.
        cnstrnts.weightx = 0.0; cnstrnts.gridwidth = 3;
        panel.add(defaultRB, cnstrnts);
        ++row;
        
        if (! defaultStrLine2.equals("")) {
            // Str line 2
            cnstrnts.gridx = 1; cnstrnts.gridy = row;
            // The negative top inset pulls the second line up against the default radio and the
            // 25-pixel left inset aligns it with the radio's text.
            cnstrnts.insets = new Insets(-8, 25, 5, 0);
            cnstrnts.fill = GridBagConstraints.NONE;
            cnstrnts.anchor = GridBagConstraints.LINE_START;
            cnstrnts.weightx = 0.0; cnstrnts.gridwidth = 3;
            panel.add(defaultStrLine2Label, cnstrnts);          
            ++row;
        }
        
        
        // Specify radio
        cnstrnts.gridx = 1; cnstrnts.gridy = row;
        cnstrnts.insets = internalInsets;
        cnstrnts.fill = GridBagConstraints.NONE;
        cnstrnts.anchor = GridBagConstraints.LINE_START;
        // The specify radio takes only column 1, leaving columns 2 and 3 to the text field.
        cnstrnts.weightx = 0.0; cnstrnts.gridwidth = 1;
        panel.add(specifyRB, cnstrnts);

        // Text field
        cnstrnts.gridx = 2; cnstrnts.gridy = row;
        cnstrnts.insets = finalInsets;
        cnstrnts.fill = GridBagConstraints.HORIZONTAL;
        cnstrnts.anchor = GridBagConstraints.LINE_END;
        // The text field spans two columns and takes all extra width.
        cnstrnts.weightx = 1.0; cnstrnts.gridwidth = 2;
        panel.add(textField, cnstrnts);
        ++row;
        
        return row;
    }

    public MJRadioButton getSpecifyRB() {
        return specifyRB;
    }
    
    public MJRadioButton getDefaultRB() {
        return defaultRB;
    }
    
    public boolean isSpecifySelected() {
        // Lets callers tell whether the user chose a specific value over the default.
        return specifyRB.isSelected();
    }

    public void setEnabled(boolean bool) {
      // The pre-label is touched only when it exists.
      if (hasPreLabel){
        preLabel.setEnabled(bool);
      }
      defaultStrLine2Label.setEnabled(bool);
      label.setEnabled(bool);
      defaultRB.setEnabled(bool);
      specifyRB.setEnabled(bool);
      textField.setEnabled(bool);
    }

    // This method sets the model back to the default.
    public void setDefault(String defaultString) {
        // Clearing non-empty text fires removeUpdate, which clicks specify and writes "[]" for the
        // empty field; already empty text fires nothing.
        textField.setText("");
        // When default is already selected the model is left untouched.
        if (! defaultRB.isSelected()) {
            // Clicking here will remove freedom of this option from the model
            defaultRB.setSelected(true);
            // setSelected fires no action event, so the listener is called by hand to write "[]"
            // for the default.
            fButtonListener.actionPerformed(null);
        }
    }
    
    /**
     * An empty solverString, as sent from updateSolverOptionWidgets, restores the default text
     * passed to the constructor; otherwise the given string follows the "use default" prefix.
     */
    public void solverChangedAction(String solverString){
      // The label always returns to its constructor text here.
      setLabelText(defaultLabelString);
      
      if (solverString.equals("")) {
        defaultRB.setText(OptimGUI.getString("label.useDefaultColon") + " " + defaultStr);
      }
      else {
        defaultRB.setText(OptimGUI.getString("label.useDefaultColon") + " " + solverString);
      }
      
    }
    
    /**
     * Unlike solverChangedAction, an empty string shows the bare "use default" text with no value
     * after it.
     */
    void setTextForDefaultRadio(String solverString){
      if (solverString.equals("")) {
        defaultRB.setText(OptimGUI.getString("label.useDefault"));
      }
      else {
        defaultRB.setText(OptimGUI.getString("label.useDefaultColon") + " " + solverString);
      }      
    }

    
    public void setLabelText(String s){
      label.setText(s);
    }

    // Push the options stored in the hashtable into the displayed options and update
    // the hashtable to reflect new options
    public Hashtable updateGUI(Hashtable h) {
        // Listeners come off first so the resets below neither click the specify radio nor write
        // to the models.
        textField.getDocument().removeDocumentListener(textFieldListener);
        specifyRB.removeActionListener(fButtonListener);
        defaultRB.removeActionListener(fButtonListener);

        // Initialize text field and radio buttons to indicate default value.
        textField.setText("");
        defaultRB.setSelected(true);

        // If this option is specified by the user, update GUI
        if (h.containsKey(key)) {
            // Values are cast to String and trimmed before comparison.
            String tempString = ((String) h.get(key)).trim();
            // If the user wants to display the option, but has the default value
            if ((tempString.equals("[]"))) {
                defaultRB.setSelected(true);
            }
            else { // if the user wants the non-default
                specifyRB.setSelected(true);
                // Any other value, such as "1000", is shown with specify selected.
                textField.setText(tempString);
            }
        }

        // Listeners are reattached only after the widget reflects h.
        textField.getDocument().addDocumentListener(textFieldListener);
        specifyRB.addActionListener(fButtonListener);
        defaultRB.addActionListener(fButtonListener);

        // The table is returned unchanged.
        return h;
    }    
    
    public class DefaultRadioTextField extends OptimGUITextField {
        public void  drop(DropTargetDropEvent dtde) {
            // A dropped value reaches the model at once, without waiting for focus loss.
            updateOptionAction();
        }
    }
    
    private class TextFieldListener implements DocumentListener {
        public void insertUpdate(DocumentEvent documentEvent) {
            // doClick selects specify and fires its action listeners, so every keystroke writes
            // the current text to the model.
            specifyRB.doClick();
        }

        public void removeUpdate(DocumentEvent documentEvent) {
            specifyRB.doClick();
        }

        /**
         * Plain text fields report only attribute changes here, so nothing is done.
         */
        public void changedUpdate(DocumentEvent documentEvent) {
        }
    }
    
    private class ButtonListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // Update either value to model
            if (defaultRB.isSelected()) {
                models.putValueToOptionModels(key, "[]");
            }
            else {
                // Specify selected writes the field's text, or "[]" when it is empty.
                updateOptionAction();
            }
        }
    }
    
  }

// *------------------------------------------------------------------------*
// InteriorPointHessFunction Class
// *------------------------------------------------------------------------*
  
  public class InteriorPointHessFunction extends OptimGUIOption {
    /**
     * Two exclusive radios choose whether the text names a Hessian function or a Hessian-multiply
     * function.
     */
    private  MJRadioButton fcnRB = new MJRadioButton(OptimGUI.getString("radio.hessFcn"), true);
    private  MJRadioButton multRB = new MJRadioButton(OptimGUI.getString("radio.hessMultFcn"));
    private  InteriorPointHessFunctionTextField textField = new InteriorPointHessFunctionTextField();
    ButtonListener fButtonListener = new ButtonListener();

    public InteriorPointHessFunction(String key) {
        super(key);

        // The widget owns the "HessMult" and "HessFcn" fields and always writes both.
        super.setOptionFields(new String[] {"HessMult", "HessFcn"});
        
        Dimension dim = textField.getPreferredSize();
        dim.width = 20;
        // Narrow preferred width; the layout stretches the field.
        textField.setPreferredSize(dim);


        fcnRB.setName(key + "FcnRB");
        multRB.setName(key + "MultRB");
        textField.setName(key + "TF");
        // The group keeps exactly one radio selected.
        ButtonGroup group = new ButtonGroup();
        group.add(fcnRB);
        group.add(multRB);

        // Switching radios rewrites both fields from the current text.
        fcnRB.addActionListener(fButtonListener);
        multRB.addActionListener(fButtonListener);

        // Leaving the field writes the text to whichever field the selected radio names.
        textField.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent event) {
                updateOptionAction();
            }
        });
    }
    public void setConditionallyEnabledState(boolean bConditionallyEnabled) {
        super.setConditionallyEnabledState(bConditionallyEnabled);
        setEnabled(bConditionallyEnabled);
    }

    public MJTextField getTextField() {
        return textField;
    }

    // This listener translates actions on this panel's components into action on the
    // values of the models containing the option values.
    public void updateOptionAction() {
        String fieldText = (textField.getText()).trim();

        // Update either HessFcn or Multiply function to models
        if (fcnRB.isSelected()) { // Hessian function
            // Update [] to HessMult options model
            models.putValueToOptionModels("HessMult", "[]");
            // Update value to options model
            models.putValueToOptionModels("HessFcn", fieldText);
        }
        else {// Update HessMult option since it is the complementary config
            // Update [] to HessFcn options model
            models.putValueToOptionModels("HessFcn", "[]");
            // Update value to HessMult model
            models.putValueToOptionModels("HessMult", fieldText);
        }
    }
    
    public MJRadioButton getFcnRB() {
        return fcnRB;
    }
    
    public MJRadioButton getMultRB() {
        return multRB;
    }
    
    // Push the options stored in the hashtable into the displayed options and update
    // the hashtable to reflect new options
    public Hashtable updateGUI(Hashtable h) {
        // No document listener is attached to this field, so only the radio listeners need
        // detaching.
        fcnRB.removeActionListener(fButtonListener);
        multRB.removeActionListener(fButtonListener);
        
        // Initialize text field and radio buttons to indicate default values
        textField.setText("");
        // The function radio with an empty field is the starting state.
        fcnRB.setSelected(true);
        
        // Determine underlying GUI data before changing GUI
        String multFieldString = "";
        String fcnFieldString = "";
        
        // If HessMult option is specified by the user, read it in.
        if (h.containsKey("HessMult")) {
            multFieldString = ((String) h.get("HessMult")).trim();
            // If the user has the default non-empty hessMult function, but wants the default
            if ((multFieldString.equals("[]"))) {
                multFieldString = "";
            }
        }

        // If this option is specified by the user, update GUI
        if (h.containsKey("HessFcn")) {
            fcnFieldString = ((String) h.get("HessFcn")).trim();
            // If the user has the default empty Hessian function
            if ((fcnFieldString.equals("[]"))) {
                fcnFieldString = "";
            }
        }
        
        // Modify GUI appropriately
        if (! fcnFieldString.equals("")) {
            textField.setText(fcnFieldString);
        }
        else if (! multFieldString.equals("")) {
            // Text below HessMult radio is fcn name
            textField.setText(multFieldString);
            multRB.setSelected(true);
        }

        // Continue listening to GUI
        fcnRB.addActionListener(fButtonListener);
        multRB.addActionListener(fButtonListener);
        
        return h;
    }
    
    public class InteriorPointHessFunctionTextField extends OptimGUITextField {
        public void  drop(DropTargetDropEvent dtde) {
            updateOptionAction();
        }
    }
    
    private class ButtonListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            updateOptionAction();
        }
    }
    
    
    
}

    /**
     * Handles the widget
     *
     * OutputFcnOptions : A checkbox and a text field that show the functions
     * -- History: a checkbox, a label and an interval textfield that are
     *       displayed only for the ga, gamultiobj and patternsearch solvers
     *
     * The history widgets depend on the solver; editing the interval
     * textfield selects the history function checkbox.
     */
    public class GADSOutputFcnOption extends OptimGUIOption {

        /**
         * ga and gamultiobj use this history checkbox; patternsearch has its own, so each solver
         * keeps its own state.
         */
        private MJCheckBox GAHistoryCB = new MJCheckBox(OptimGUI.getString("checkbox.historyToNewWindow"),
                                                        false);

        private MJCheckBox PSHistoryCB = new MJCheckBox(OptimGUI.getString("checkbox.historyToNewWindow"),
                                                        false);

        private MJCheckBox customFunCB = new MJCheckBox(OptimGUI.getString("label.customFunction"),
                                                        false);
        /**
         * Each solver family has its own interval field, so switching solvers does not lose the
         * other's interval.
         */
        private GADSOutputFcnsTextField GAIntervalTextField = new GADSOutputFcnsTextField();
        private GADSOutputFcnsTextField PSIntervalTextField = new GADSOutputFcnsTextField();
        /**
         * Points at the interval field of the active solver family; set by solverChangedAction.
         */
        private GADSOutputFcnsTextField intervalTextField;
        /**
         * Points at the history checkbox of the active solver family.
         */
        private MJCheckBox historyCB;
        private GADSOutputFcnsTextField customTextField = new GADSOutputFcnsTextField();

        /**
         * Each listener ticks its own checkbox when its field's text changes.
         */
        TextFieldListener GAIntervalTextFieldListener = new TextFieldListener(GAHistoryCB);
        TextFieldListener PSIntervalTextFieldListener = new TextFieldListener(PSHistoryCB);
        TextFieldListener customTextFieldListener = new TextFieldListener(customFunCB);

        /**
         * A single listener serves all three checkboxes and rewrites the whole option on any
         * click.
         */
        CheckBoxListener fCheckBoxListener = new CheckBoxListener();

        private String optionField;
        /**
         * The history function of the active solver family, placed first in the written value.
         */
        private String historyFunction = "@gaoutputgen";

        /**
         * Both history function names, used by the parsers to drop the inactive family's history
         * function.
         */
        private String allHistoryFunctions = "@gaoutputgen @psoutputhistory";

        /**
         * Remembered from addToPanel so updatePanel can rebuild the panel when the solver changes.
         */
        private MJPanel gadsOutputPanel;
        private GridBagConstraints gadsOutputGBC;
        private MJLabel intervalLabel = new MJLabel(OptimGUI.getString("label.Interval"));
        /**
         * Row counter advanced by updatePanel.
         */
        private int row;

        public GADSOutputFcnOption(String name) {
            super(name);
            optionField = "OutputFcns";
            // The widget owns only the "OutputFcns" field.
            super.setOptionFields(new String[]{optionField});

            customFunCB.setName(name + "CustomFunCheckBox");
            GAHistoryCB.setName(name + "GAHistoryCheckBox");
            PSHistoryCB.setName(name + "PSHistoryCheckBox");
            customTextField.setName(name + "CustomTF");

            GAIntervalTextField.setName(name + "GAIntervalTF");
            PSIntervalTextField.setName(name + "PSIntervalTF");

            /* attach listeners */

            Dimension preferredSize = customTextField.getPreferredSize();
            preferredSize.width = 20;
            // Narrow preferred width; the layout stretches the custom field.
            customTextField.setPreferredSize(preferredSize);
            customTextField.getDocument().addDocumentListener(customTextFieldListener);
            GAIntervalTextField.getDocument().addDocumentListener(GAIntervalTextFieldListener);
            PSIntervalTextField.getDocument().addDocumentListener(PSIntervalTextFieldListener);
            // Checkbox clicks rewrite the option at once.
            customFunCB.addActionListener(fCheckBoxListener);
            GAHistoryCB.addActionListener(fCheckBoxListener);
            PSHistoryCB.addActionListener(fCheckBoxListener);

            /* initialize the fields */
            historyFunction = "@gaoutputgen";
            intervalTextField = GAIntervalTextField;
            historyCB = GAHistoryCB;

            // Leaving any of the three fields rewrites the option.
            customTextField.addFocusListener(new FocusAdapter() {
                    public void focusLost(FocusEvent evt) {
                        updateOptionAction();
                    }
                });

            GAIntervalTextField.addFocusListener(new FocusAdapter() {
                    public void focusLost(FocusEvent evt) {
                        updateOptionAction();
                    }
                });

            PSIntervalTextField.addFocusListener(new FocusAdapter() {
                    public void focusLost(FocusEvent evt) {
                        updateOptionAction();
                    }
                });
        }

        private void updateOptionAction() {
            // Builds the value as a cell of functions, starting from "{ ".
            String value = "{ ";
            if (historyCB.isSelected()) {
                // The history entry pairs the function with its interval, for example
                // "{@gaoutputgen, 1} ".
                String historyPart = value +
                    "{" + historyFunction + ", ";
                value = historyPart + intervalTextField.getText().trim()
                    + "} ";
            }
            if (customFunCB.isSelected()) {
                // The custom text is appended as typed, after the history entry.
                value += customTextField.getText().trim();
            }
            // A value still of length 2 is just "{ ", so no function was added; " [] " fills the
            // empty cell and the result is "{  []  }".
            if (value.length() == 2) {
                // no function is selected
                value += " [] ";
            }
            // With history on at interval 1 and custom "@myfun" the result is "{ {@gaoutputgen, 1}
            // @myfun }".
            value += " }";
            models.putValueToOptionModels(optionField, value);
        }

        /**
         * Add the options components to the panel.
         */
        public int addToPanel(MJPanel panel,
                              GridBagConstraints constraints, int row) {
            // Keeps the panel and constraints for later rebuilds by updatePanel.
            gadsOutputPanel = panel;
            gadsOutputGBC = constraints;
            // The history controls are shown until a solver change says otherwise.
            this.row = updatePanel(true);
            return this.row;
        }

        public void setEnabled(boolean enabled) {
            intervalLabel.setEnabled(enabled);
            customFunCB.setEnabled(enabled);
            GAHistoryCB.setEnabled(enabled);
            PSHistoryCB.setEnabled(enabled);
            customTextField.setEnabled(enabled);
            PSIntervalTextField.setEnabled(enabled);
            GAIntervalTextField.setEnabled(enabled);
        }

        public void setDefault(String solver) {
            // The solver argument is ignored; the widgets are reset and the empty value is
            // written.
            initWidgets();
            updateOptionAction();
        }

        private void initWidgets() {

            /* removing documentListeners */
            customTextField.getDocument().removeDocumentListener(customTextFieldListener);
            customTextField.setText("");
            GAIntervalTextField.getDocument().removeDocumentListener(GAIntervalTextFieldListener);
            // Both interval fields return to "1".
            GAIntervalTextField.setText("1");
            PSIntervalTextField.getDocument().removeDocumentListener(PSIntervalTextFieldListener);
            PSIntervalTextField.setText("1");
            // setSelected fires no action event, so clearing the checkboxes writes nothing here.
            customFunCB.setSelected(false);
            GAHistoryCB.setSelected(false);
            PSHistoryCB.setSelected(false);

            /* readding documentListener */
            customTextField.getDocument().addDocumentListener(customTextFieldListener);
            GAIntervalTextField.getDocument().addDocumentListener(GAIntervalTextFieldListener);
            PSIntervalTextField.getDocument().addDocumentListener(PSIntervalTextFieldListener);
        }

        /**
         * Update the gui for option.
         */
        public Hashtable updateGUI(Hashtable optionsTable) {

            initWidgets();

            if (optionsTable.containsKey(optionField)) {
                String value = (String)optionsTable.get(optionField);
                // "[]" keeps the reset state.
                if (!value.equals("[]")) {
                    // A value without nested braces holds bare function names; otherwise entries
                    // carry parameters.
                    if (isFunctionsOnly(value)) {
                        parseFunctions(value);
                    } else {
                        parseFunctionsAndParams(value);
                    }
                }
            }
            return optionsTable;
        }

        /**
         * Returns true if in the options table only a list of functions and no
         * parameters are send.
         */
        private boolean isFunctionsOnly(String value) {
            // Splitting on "{" gives one token for "{@f1 @f2}" but two for "{ {@gaoutputgen, 1}
            // }", since the inner brace opens a second piece.
            return new StringTokenizer(value, "{").countTokens() < 2;
        }

        /**
         * Parses a value that only contains functions.
         * The history function and custom function are placed into the correct
         * category.
         */
        private void parseFunctions(String value) {
            // Braces and spaces are delimiters, so "{@gaoutputgen @myfun}" yields "@gaoutputgen"
            // and "@myfun".
            StringTokenizer tokens = new StringTokenizer(value, "{} ");
            StringBuffer buffer = new StringBuffer("");
            while (tokens.hasMoreTokens()) {
                String token = tokens.nextToken();
                // The active family's history function ticks its checkbox, with the interval reset
                // to "1" since bare names carry none.
                if (token.equals(historyFunction)) {
                    historyCB.setSelected(true);
                    intervalTextField.setText("1");
                } else if (allHistoryFunctions.indexOf(token) != -1
                           || token.equals("[]")) {
                    // skip other history functions and empty lists
                } else {
                    // custom functions have no parameter
                    buffer.append(token).append(" ");
                }
            }
            // Remaining names go to the custom field; "@myfun " becomes "{@myfun }".
            setCustomFields(buffer);
        }

        /**
         * When the solver is changed, change the structure of the
         * gadsOutputPanel accordingly.
         */
        public void solverChangedAction(String solver) {
            boolean showHistory = true;
            // "" comes from updateSolverOptionWidgets and is treated like ga.
            if (solver.equals("") ||
                solver.equals("ga") ||
                solver.equals("gamultiobj")) {
                historyFunction = "@gaoutputgen";
                intervalTextField = GAIntervalTextField;
                historyCB = GAHistoryCB;
            } else if (solver.equals("patternsearch")) {
                // patternsearch switches to its own history function, checkbox and interval field.
                historyFunction = "@psoutputhistory";
                intervalTextField = PSIntervalTextField;
                historyCB = PSHistoryCB;
            } else {
                // Other solvers hide the history controls.
                showHistory = false;
            }

            // The panel is rebuilt first so the controls match the solver, then the option is
            // rewritten from them.
            updatePanel(showHistory);
            updateOptionAction();
        }

        /**
         * Updates the gadsOutputPanel. If showHistory is true, the
         * component of the history function are added, are removed
         * otherwise.
         */
        private int updatePanel(boolean showHistory) {
            // The panel holds only this widget, so it is cleared and laid out again from the top.
            gadsOutputPanel.removeAll();
            gadsOutputGBC.anchor = GridBagConstraints.WEST;
            gadsOutputGBC.weightx = 0.0;
            gadsOutputGBC.gridy = 0;
            gadsOutputGBC.gridx = 0;
            // A 5-pixel strut in row 0 sets a small gap above the controls.
            gadsOutputPanel.add(Box.createVerticalStrut(5), gadsOutputGBC);
            row++;

            if (showHistory) {
                gadsOutputGBC.gridx = 0;
                gadsOutputGBC.gridy = row;
                gadsOutputGBC.insets = initialCheckBoxInsets;
                gadsOutputGBC.fill = GridBagConstraints.NONE;
                gadsOutputGBC.anchor = GridBagConstraints.LINE_START;
                gadsOutputGBC.weightx = 0.0;
                gadsOutputGBC.gridwidth = 1;
                gadsOutputPanel.add(historyCB, gadsOutputGBC);

                gadsOutputGBC.gridx = 1;
                gadsOutputGBC.gridy = row;
                // The interval label is indented 30 pixels from its column.
                gadsOutputGBC.insets = new Insets(0,30,5,0);
                gadsOutputGBC.fill = GridBagConstraints.NONE;
                gadsOutputGBC.anchor = GridBagConstraints.LINE_START;
                gadsOutputGBC.weightx = 0.0;
                gadsOutputGBC.gridwidth = 1;
                gadsOutputPanel.add(intervalLabel, gadsOutputGBC);

                gadsOutputGBC.gridx = 2;
                gadsOutputGBC.insets = finalInsets;
                gadsOutputGBC.fill = GridBagConstraints.HORIZONTAL;
                gadsOutputGBC.anchor = GridBagConstraints.LINE_END;
                gadsOutputGBC.weightx = 1.0;
                // The interval field spans two columns and takes extra width.
                gadsOutputGBC.gridwidth = 2;

                gadsOutputPanel.add(intervalTextField, gadsOutputGBC);
                row++;
            }
            gadsOutputGBC.gridx = 0;
            gadsOutputGBC.gridy = row;
            gadsOutputGBC.insets = initialCheckBoxInsets;
            gadsOutputGBC.fill = GridBagConstraints.NONE;
            gadsOutputGBC.anchor = GridBagConstraints.LINE_START;
            gadsOutputGBC.weightx = 0.0;
            gadsOutputGBC.gridwidth = 1;
            gadsOutputPanel.add(customFunCB, gadsOutputGBC);

            gadsOutputGBC.gridx = 1;
            gadsOutputGBC.insets = finalInsets;
            gadsOutputGBC.fill = GridBagConstraints.HORIZONTAL;
            gadsOutputGBC.anchor = GridBagConstraints.LINE_END;
            gadsOutputGBC.weightx = 1.0;
            // The custom text field spans the three columns to the right of its checkbox.
            gadsOutputGBC.gridwidth = 3;

            gadsOutputPanel.add(customTextField, gadsOutputGBC);
            row++;
            // Returns the row after the custom field.
            return row;
        }

        /**
         * Initialize the custom field with the function names
         */
        private void setCustomFields(StringBuffer buffer) {
            // The custom checkbox is ticked only when some custom function was found.
            customFunCB.setSelected(buffer.length() > 0);
            if (buffer.length() > 0) {
                // Non-empty text is wrapped in braces, so "@a @b " becomes "{@a @b }".
                buffer.insert(0, "{");
                buffer.insert(buffer.length(), "}");
            }
            customTextField.setText(buffer.toString());
        }

        /**
         * Parses the value that contains functions and their parameters.
         */
        private void parseFunctionsAndParams(String value) {
            // Closing braces are not delimiters, so they stay attached to tokens and mark where an
            // entry ends.
            StringTokenizer tokens = new StringTokenizer(value, "{, ");
            StringBuffer buffer = new StringBuffer("");
            StringBuffer paramBuffer = new StringBuffer("");

            while (tokens.hasMoreTokens()) {
                boolean isCustom = false;
                String token  = tokens.nextToken();
                // A bare "}" token closes an entry and is skipped.
                if (token.indexOf('}') == 0) {
                    // token starts with a closing brace
                    continue;
                }

                // Finding the active history function ticks its checkbox; its parameters follow as
                // the interval.
                if (token.equals(historyFunction)) {
                    historyCB.setSelected(true);
                } else if (allHistoryFunctions.indexOf(token) == -1) {
                    // custom functions
                    isCustom = true;
                    // A name outside both history functions starts a custom entry, copied back
                    // with its own brace.
                    buffer.append("{").append(token).append(" ");
                }

                boolean more = true;
                paramBuffer.setLength(0);

                // A token that already ends with "}", such as "@f}", has no parameters.
                if (token.lastIndexOf('}') == token.length() - 1) {
                    more = false;
                }
                // Reads parameter tokens until one ends with "}"; "{ {@gaoutputgen, 5} }" gives
                // "5}" here.
                while (more && tokens.hasMoreTokens()) {
                    String str = tokens.nextToken();
                    if (str.lastIndexOf('}') == str.length() - 1) {
                        more = false;
                    }

                    if (isCustom) {
                        buffer.append(str).append(" ");
                    } else {
                        paramBuffer.append(str).append(" ");
                    }
                }

                if (!isCustom) {
                    // The buffer is cut at its first "}", so "5} " becomes "5".
                    paramBuffer.setLength(paramBuffer.toString()
                                          .indexOf('}'));
                    // An entry with no parameter text resets the interval to "1".
                    if (paramBuffer.length() == 0) {
                        intervalTextField.setText("1");
                    } else {
                        intervalTextField.setText(paramBuffer.toString());
                    }
                }

            }
            // Collected custom entries are wrapped in braces and shown in the custom field.
            setCustomFields(buffer);
        }

        private class GADSOutputFcnsTextField extends OptimGUITextField {

            public void drop(DropTargetDropEvent e) {
                // A dropped value rewrites the option at once.
                updateOptionAction();
            }
        }

        private class TextFieldListener implements DocumentListener {

            MJCheckBox checkbox;

            public TextFieldListener(MJCheckBox cb) {
                checkbox = cb;
            }

            public void insertUpdate(DocumentEvent e) {
                // Typing in a field ticks its checkbox but writes nothing; the write comes from
                // focus loss, a drop or a checkbox click.
                checkbox.setSelected(true);
            }

            public void removeUpdate(DocumentEvent e) {
                checkbox.setSelected(true);
            }

            public void changedUpdate(DocumentEvent e) {}
        }

        private class CheckBoxListener implements ActionListener {
            CheckBoxListener() {}

            public void actionPerformed(ActionEvent e) {
                updateOptionAction();
            }
        }
    }

    /**
     * Handles an option that holds a list of functions.
     *
     * A checkbox is shown with a textField that holds the list of
     * functions.
     */
    public class OutputOption extends OptimGUIOption {

        /**
         * A single checkbox turns the whole list on or off.
         */
        private MJCheckBox customFunCB = new MJCheckBox(OptimGUI.getString("label.customFunction"));
        private OutputOptionTextField textField = new OutputOptionTextField();
        /**
         * The model key, which is also the widget's registration key.
         */
        private String key;

        TextFieldListener textFieldListener = new TextFieldListener();
        CheckBoxListener fCheckBoxListener = new CheckBoxListener();

        public OutputOption(String key) {
            super(key);
            this.key = key;
            customFunCB.setName(this.key + "CheckBox");
            textField.setName(this.key + "TF");

            Dimension preferredSize = textField.getPreferredSize();
            preferredSize.width = 20;
            textField.setPreferredSize(preferredSize);
            textField.getDocument().addDocumentListener(textFieldListener);
            customFunCB.addActionListener(fCheckBoxListener);

            textField.addFocusListener(new FocusAdapter() {
                    public void focusLost(FocusEvent evt) {
                        updateOptionAction();
                    }
                });
        }

        /**
         * Trimmed first, so a field of spaces counts as empty.
         */
        private void updateOptionAction() {
            String text = textField.getText().trim();
            // An unticked checkbox or empty text stores "[]".
            if (!customFunCB.isSelected() || text.equals("")) {
                models.putValueToOptionModels(key, "[]");
            } else {
                // One outer pair of braces is removed and then put back, so "{@f1 @f2}" and "@f1
                // @f2" both store "{@f1 @f2}".
                if (text.startsWith("{") && text.endsWith("}")) {
                    text = text.substring(1, text.length()-1);
                }
                StringBuffer buffer = new StringBuffer("{");
                if (customFunCB.isSelected() && !text.equals("")) {
                    buffer.append(text);
                }
                buffer.append("}");
                models.putValueToOptionModels(key, buffer.toString());
            }
        }

        /**
         * Add the OutputOption to the panel.
         */
        public int addToPanel(MJPanel panel,
                              GridBagConstraints constraints,
                              int row) {
            // The checkbox takes column 0 and the text field spans columns 1 to 3.
            constraints.gridx = 0;
            constraints.gridy = row;
            constraints.insets = initialCheckBoxInsets;
            constraints.fill = GridBagConstraints.NONE;
            constraints.anchor = GridBagConstraints.LINE_START;
            constraints.weightx = 0.0;
            constraints.gridwidth = 1;
            panel.add(customFunCB, constraints);

            constraints.gridx = 1;
            constraints.insets = finalInsets;
            constraints.fill = GridBagConstraints.HORIZONTAL;
            constraints.anchor = GridBagConstraints.LINE_END;
            constraints.weightx = 1.0;
            constraints.gridwidth = 3;
            panel.add(textField, constraints);
            row++;
            return row;
        }

        public void setEnabled(boolean enabled) {
            customFunCB.setEnabled(enabled);
            textField.setEnabled(enabled);
        }

        public void setDefault(String solver) {
            textField.getDocument().removeDocumentListener(textFieldListener);
            // The document listener is off while clearing so the checkbox is not ticked again.
            textField.setText("");
            customFunCB.setSelected(false);
            // The checkbox is cleared, so this writes "[]".
            updateOptionAction();
            textField.getDocument().addDocumentListener(textFieldListener);
        }

        public Hashtable updateGUI(Hashtable optionsTable) {
            textField.getDocument().removeDocumentListener(textFieldListener);
            customFunCB.removeActionListener(fCheckBoxListener);

            /* initializing gui */
            textField.setText("");
            // setSelected fires no action event, so this reset writes nothing.
            customFunCB.setSelected(false);

            if (optionsTable.containsKey(key)) {
                String value = (String)optionsTable.get(key);
                value = value.trim();
                // "[]" leaves the widget empty and unticked.
                if (!value.equals("[]")) {
                    if (value.startsWith("{") && value.endsWith("}")) {
                        // Outer braces are removed for display, so "{@f1}" shows "@f1".
                        value = value.substring(1, value.length()-1);
                    }
                    // "{}" is empty after stripping and leaves the checkbox unticked.
                    if (value.length() > 0) {
                        textField.setText(value);
                        customFunCB.setSelected(true);
                    }
                }
            }
            customFunCB.addActionListener(fCheckBoxListener);
            textField.getDocument().addDocumentListener(textFieldListener);
            return optionsTable;
        }


        private class OutputOptionTextField extends OptimGUITextField {

            public void drop(DropTargetDropEvent e) {
                updateOptionAction();
            }
        }

        private class TextFieldListener implements DocumentListener {
            public void insertUpdate(DocumentEvent e) {
                // Typing ticks the checkbox without writing; focus loss, a drop or a checkbox
                // click writes.
                customFunCB.setSelected(true);
            }

            public void removeUpdate(DocumentEvent e){
                customFunCB.setSelected(true);
            }

            public void changedUpdate(DocumentEvent e) {}
        }

        private class CheckBoxListener implements ActionListener {

            public void actionPerformed(ActionEvent actionEvent) {
                // Clicking the checkbox writes the option from the current text.
                updateOptionAction();
            }
        }
    }

//----------------------------------------------------------------------
    // Plot function check boxes, plot interval and custom plot function
    //----------------------------------------------------------------------
    public class PlotFunctions extends OptimGUIOption {
        /**
         * The interval field writes the separate "PlotInterval" option.
         */
        private PlotIntervalTextField intervalTF = new PlotIntervalTextField();
        private MJTextField customFcnTF = new MJTextField();
        private MJCheckBox customFcnCB =   new MJCheckBox( OptimGUI.getString("label.customFunction") );

        /**
         * Order of insertion is both the layout order and the order of names in the written value.
         */
        private Vector<PlotCheckBox> CBs = new Vector<PlotCheckBox>();

        private MJLabel plotIntervalLabel;

        CheckBoxListener fCheckBoxListener = new CheckBoxListener();
        String key;

        /**
         * Names the solver accepts; starts with the optimplot functions and is replaced by
         * solverChangedAction.
         */
        private String compatibleFunctions = "@optimplotx @optimplotfunccount @optimplotfval @optimplotconstrviolation " +
                "@optimplotstepsize @optimplotfirstorderopt";
        private MJPanel plotPanel;
        private GridBagConstraints plotGBC;
        /**
         * Row counter advanced while solverChangedAction lays out the panel.
         */
        private int row = 0;
        /**
         * Checkboxes are laid out three to a row.
         */
        private int columns = 3;

        public PlotFunctions(String key) {
            super(key);
            plotIntervalLabel = new MJLabel( OptimGUI.getString("label.plotInterval") );
            this.key = key;

            // The checkboxes are built first; each registers fCheckBoxListener in its constructor.
            createPlotChecks();

            // The plot interval starts at "1".
            intervalTF.setText("1");
            customFcnCB.setName(key + "CustomFcnCheckBox");
            customFcnTF.setName(key + "CustomFcnTF");
            intervalTF.setName(key + "plotIntervalTF");
            Dimension size = customFcnTF.getPreferredSize();
            size.width = 20;
            customFcnTF.setPreferredSize(size);
            // fCustomTextFieldListener is declared further down, but field initializers run before
            // any constructor body, so it is already set here.
            customFcnTF.getDocument().addDocumentListener(fCustomTextFieldListener);

            // register listeners for updating options fields and redrawing
            // during run

            MJTextField textFields[] = {customFcnTF, intervalTF};
            for (int i=0; i < textFields.length; i++ ){
                // Leaving the custom field writes the plot list during a run; leaving the interval
                // field writes PlotInterval.
                textFields[i].addFocusListener(new TextFieldListener(textFields[i]));
            }

        }

        private void plotChecksActionIfRunning(){
            // run mode 1: a run is in progress
            if (optimGUI.getRunMode() == OptimGUI.RUN_MODE_RUNNING){
                plotChecksAction(true);
            }
        }

        class TextFieldListener extends FocusAdapter {
            MJTextField fTextField;
            TextFieldListener(MJTextField textField){
                fTextField =  textField;
            }
            public void focusLost(FocusEvent e){
                // Compared by reference to tell the custom field from the interval field.
                if (fTextField == customFcnTF){
                    plotChecksActionIfRunning();
                }
                else{
                    intervalAction();
                }
            }
        }


        private void createPlotChecks(){
            // Function names must stay distinct; they form checkbox names and are matched by
            // isPlotFcn.
            CBs.addElement(  new PlotCheckBox( OptimGUI.getString("label.currentPoint"),                 "@optimplotx") );
            CBs.addElement( new PlotCheckBox ( OptimGUI.getString("label.functionCount"),                "@optimplotfunccount") );
            CBs.addElement( new PlotCheckBox( OptimGUI.getString("label.functionValue"),                 "@optimplotfval") );
            CBs.addElement( new PlotCheckBox( OptimGUI.getString("label.normResids"),                    "@optimplotresnorm") );
            CBs.addElement( new PlotCheckBox( OptimGUI.getString("label.maxConstr"),                     "@optimplotconstrviolation") );
            CBs.addElement( new PlotCheckBox( OptimGUI.getString("label.currentStep"),                   "@optimplotstepsize") );
            CBs.addElement( new PlotCheckBox( OptimGUI.getString("label.firstOrderOptimality"),          "@optimplotfirstorderopt") );

            // Genetic algorithm plot functions start here; solverChangedAction shows only those
            // named in the solver's list.
            CBs.addElement( new PlotCheckBox( OptimGUI.getString("option.bestFitness"),                  "@gaplotbestf" ));
            CBs.addElement( new PlotCheckBox( OptimGUI.getString("option.bestIndividual"),                "@gaplotbestindiv" ));
            CBs.addElement( new PlotCheckBox( OptimGUI.getString("option.distance"),                    "@gaplotdistance" ));
            CBs.addElement( new PlotCheckBox( OptimGUI.getString("option.expectation"),                 "@gaplotexpectation" ));
            CBs.addElement( new PlotCheckBox( OptimGUI.getString("option.genealogy"),                    "@gaplotgenealogy") );
            CBs.addElement( new PlotCheckBox( OptimGUI.getString("option.range"),                  "@gaplotrange") );
            CBs.addElement( new PlotCheckBox( OptimGUI.getString("option.scoreDiversity"), "@gaplotscorediversity"  ));
            CBs.addElement( new PlotCheckBox( OptimGUI.getString("option.scores"),         "@gaplotscores") );
            CBs.addElement( new PlotCheckBox( OptimGUI.getString("option.selection"),                    "@gaplotselection") );
            CBs.addElement( new PlotCheckBox( OptimGUI.getString("option.stopping"),                     "@gaplotstopping"  ));
            // Shares its label with the optimplot maximum-constraint box but has a different
            // function.
            CBs.addElement( new PlotCheckBox( OptimGUI.getString("label.maxConstr"),                      "@gaplotmaxconstr") );
            CBs.addElement( new PlotCheckBox( OptimGUI.getString("option.pareto"),                       "@gaplotpareto") );
            CBs.addElement( new PlotCheckBox( OptimGUI.getString("option.paretoDistance"),                       "@gaplotparetodistance") );
            CBs.addElement( new PlotCheckBox( OptimGUI.getString("option.rankHist"),                       "@gaplotrankhist") );
            CBs.addElement( new PlotCheckBox( OptimGUI.getString("option.spread"),                       "@gaplotspread") );

            // Pattern search plot functions.
            CBs.addElement( new PlotCheckBox( OptimGUI.getString("option.bestFcn"),                 "@psplotbestf"  ));
            CBs.addElement( new PlotCheckBox( OptimGUI.getString("option.meshSize"),                 "@psplotmeshsize" ));
            CBs.addElement( new PlotCheckBox( OptimGUI.getString("option.functionCount"),                     "@psplotfuncount" ));
            CBs.addElement( new PlotCheckBox( OptimGUI.getString("option.bestPoint"),                       "@psplotbestx") );
            CBs.addElement( new PlotCheckBox( OptimGUI.getString("option.maxConstr"),                     "@psplotmaxconstr") );

            // Simulated annealing plot functions.
            CBs.addElement( new PlotCheckBox( OptimGUI.getString("option.bestFcn"),                 "@saplotbestf"  ));
            CBs.addElement( new PlotCheckBox( OptimGUI.getString("option.bestPoint"),                       "@saplotbestx"  ));
            CBs.addElement( new PlotCheckBox( OptimGUI.getString("option.stoppingCriteria"),         "@saplotstopping"  ));
            CBs.addElement( new PlotCheckBox( OptimGUI.getString("option.temperatureplot"),         "@saplottemperature"  ));

            CBs.addElement( new PlotCheckBox( OptimGUI.getString("label.currentPoint"),                 "@saplotx"  ));
            CBs.addElement( new PlotCheckBox( OptimGUI.getString("option.currentFunctionValue"),         "@saplotf"  ));
        }

        private void intervalAction(){
            // The trimmed interval text is stored as typed, with no check.
            models.putValueToOptionModels( "PlotInterval", intervalTF.getText().trim());
        }

        public void plotChecksAction(boolean fromList){
            // Builds a space-separated cell string such as "{ @optimplotx @optimplotfval  }".
            String s = "{ ";
            for (int i=0; i< CBs.size(); i++){
                PlotCheckBox currentCB = CBs.elementAt(i);
                // only the compatible functions are included

                if(currentCB.isSelected() && currentCB.isCompatible()){
                    s += currentCB.getFunctionName() + " ";
                }
            }
            String customFcnName = customFcnTF.getText().trim();
            // The custom name is added only when its checkbox is ticked and the field is not
            // empty.
            if (!customFcnName.equals("") && customFcnCB.isSelected() &&
                    !compatibleFunctions.equals("")) {
                s += customFcnName + " ";
            }
            s += " }";

            // With nothing added the string is "{  }", which is stored as "[]".
            if (s.equals("{  }")) s = "[]";
            // fromList is passed on to the models unchanged.
            models.putValueToOptionModels(key, s, fromList);
        }




        public int addToPanel(MJPanel panel, GridBagConstraints gbc, int row){
            // Layout is deferred: solverChangedAction builds the panel once it knows which
            // functions to show.
            plotPanel = panel;
            plotGBC = gbc;
            // The row counter is reset for that later layout, and no rows are used in the caller's
            // grid.
            this.row = 0;
            return this.row;
        }



        public void setEnabled(boolean b){
            customFcnCB.setEnabled(b);
            customFcnTF.setEnabled(b);
            intervalTF.setEnabled(b);
            plotIntervalLabel.setEnabled(b);
            // Every plot checkbox is switched, including ones hidden for the current solver.
            for (int i=0; i<CBs.size(); i++){
                PlotCheckBox currentCB = CBs.elementAt(i);
                currentCB.setEnabled(b);
            }
        }



        public void setDefault(String defaultStr){
            // Clears the boxes and custom field without writing to the models.
            clearChecks();
            intervalTF.setText("1");
        }


        public void solverChangedAction(String str){
            // "" from callers that only reset labels is ignored, leaving the panel as it was.
            if (str.equals("")) return;
            // The list decides both which boxes are shown and which are written by
            // plotChecksAction.
            compatibleFunctions = str;

            // The panel is rebuilt from empty each time.
            plotPanel.removeAll();

            // Small gap at the top of the panel
            plotGBC.anchor = GridBagConstraints.WEST;
            plotGBC.weightx = 0;
            plotGBC.gridy = 0;
            plotGBC.gridx=0;
            plotPanel.add(Box.createVerticalStrut(5), plotGBC);
            row++;

            // The interval row appears only when the solver's list contains "PlotInterval".
            if (str.indexOf("PlotInterval") != -1) {
                plotGBC.gridx = 0;
                plotGBC.gridy = row;
                plotGBC.insets = initialInsets;
                plotGBC.fill = GridBagConstraints.NONE;
                plotGBC.anchor = GridBagConstraints.LINE_START;
                plotGBC.weightx = 0;
                plotGBC.gridwidth = 1;
                plotPanel.add(plotIntervalLabel, plotGBC);

                plotGBC.gridx = 1;
                plotGBC.insets = finalInsets;
                plotGBC.fill = GridBagConstraints.HORIZONTAL;
                plotGBC.anchor = GridBagConstraints.LINE_END;
                plotGBC.weightx = 1.0;
                // The interval field spans the two columns after its label.
                plotGBC.gridwidth = columns - 1;
                plotPanel.add(intervalTF, plotGBC);
                row++;

            }

            // add checkboxes as required
            plotGBC.fill = GridBagConstraints.NONE;
            plotGBC.anchor = GridBagConstraints.LINE_START;
            plotGBC.weightx = 0;
            plotGBC.gridwidth = 1;
            int j = 0;

            for (int i=0; i< CBs.size(); i++){
                PlotCheckBox currentCB = CBs.elementAt(i);
                // A box is shown when its function name occurs in the solver's list.
                if (str.indexOf(currentCB.getFunctionName()) != -1) {
                    // The third box in a row uses finalInsets so the row ends with a right margin.
                    if (j == columns - 1)
                        plotGBC.insets = finalInsets;
                    else
                        plotGBC.insets = initialCheckBoxInsets;
                    plotGBC.gridx = j;
                    plotGBC.gridy = row;
                    plotPanel.add(currentCB, plotGBC);
                     j++;
                    // After three boxes the layout moves to the next row, so 7 boxes fill rows of
                    // 3, 3 and 1.
                    if (j == columns) {
                        row++;
                        j = 0;
                    }
                }
            }// for(int i...
            // A partly filled last row still counts, so the custom field goes below it.
            if (j > 0) row++;

            // redefine these
            plotGBC.gridx = 0;
            plotGBC.gridy = row;
            plotGBC.insets = initialCheckBoxInsets;
            plotGBC.fill = GridBagConstraints.NONE;
            plotGBC.anchor = GridBagConstraints.LINE_START;
            plotGBC.weightx = 0;
            plotGBC.gridwidth = 1;

            plotPanel.add(customFcnCB, plotGBC);

            plotGBC.gridx = 1;
            plotGBC.insets = finalInsets;
            plotGBC.fill = GridBagConstraints.HORIZONTAL;
            plotGBC.anchor = GridBagConstraints.LINE_END;
            plotGBC.weightx = 1.0;
            // The custom text field spans the two columns after its checkbox.
            plotGBC.gridwidth = columns - 1;
            plotPanel.add(customFcnTF, plotGBC);
            row++;
        }



        public void clearChecks(){
            // setSelected and setText here fire no action listeners on the boxes, so nothing is
            // written.
            customFcnTF.setText("");
            customFcnCB.setSelected(false);
            for (int i=0; i< CBs.size(); i++){
                PlotCheckBox currentCB = CBs.elementAt(i);
                currentCB.setSelected(false);
            }
        }




        public Hashtable updateGUI(Hashtable options){

            // Plot functions are loaded by reallyUpdateGUI instead, which
            // updateGUIOptionsAndResetModel calls.
            return options;
        }

        //
        // Reads both the PlotInterval field and the plot function field.
        //
        public void reallyUpdateGUI(Hashtable options){
            // Starts from the cleared state with interval "1".
            setDefault("");
            if (options.containsKey("PlotInterval")){
                String optionValue = (String) options.get( "PlotInterval");
                // The interval text is shown as stored, without "[]" handling.
                intervalTF.setText( optionValue );
            }

            if (options.containsKey(key)){
                String optionValue = (String) options.get(key);
                if (!optionValue.equals("[]")){
                    if (optionValue.startsWith("{") && optionValue.endsWith("}")){
                        // For "{ @optimplotx  }" this leaves " @optimplotx ", which the tokenizer
                        // then splits on braces and spaces.
                        optionValue = optionValue.substring(1, optionValue.length() - 2);
                    }
                    StringTokenizer st = new StringTokenizer(optionValue, "{} ");
                    StringBuffer customFnBuf = new StringBuffer("");

                    String token;
                    boolean b;
                    int position, previousPosition = 0;


                    while (st.hasMoreTokens()){
                        token = st.nextToken();

                        // isPlotFcn also ticks the matching checkbox as a side effect.
                        b = isPlotFcn( token );

                        // Text between the known plot functions is
                        // collected as custom functions.
                        if (b){
                            // Text between the previous known function and this one is collected
                            // as custom text; for " @optimplotx " the position is 1 and nothing
                            // precedes it.
                            position = optionValue.indexOf(token);
                            if (position > 0)
                                customFnBuf.append( optionValue.substring(previousPosition, position - 1) );
                            // The next stretch of custom text starts just after this known
                            // function.
                            previousPosition = position + token.length();
                        }
                    }

                    // whatever follows the last known plot function is custom too
                    if (previousPosition < optionValue.length() - 1){
                        customFnBuf.append( optionValue.substring(previousPosition)  );
                    }

                    String customFnName = customFnBuf.toString().trim();
                    // Any collected custom text fills the custom field and ticks its checkbox.
                    if (customFnName.length() > 0){
                        customFcnTF.setText(customFnName);
                        customFcnCB.setSelected(true);
                    }
                }
            }

            // Enables every plot widget after loading.
            setEnabled(true);

        }

        private boolean isPlotFcn(String str){
            boolean b = false;
            for (int i=0; i< CBs.size(); i++){
                PlotCheckBox currentCB = CBs.elementAt(i);
                // Stops at the first match and ticks that checkbox.
                if (str.equals( currentCB.getFunctionName())) {
                    b = true;
                    currentCB.setSelected(true);
                    break;
                }
            }

            return b;
        }

        // inner class for the plot function check boxes
        private class PlotCheckBox extends  MJCheckBox{
            String checkName;
            String functionName;

            PlotCheckBox(String str, String fName){
                super(str);
                // Names join the widget key and function name, for example
                // PlotFcns@optimplotxCheckBox.
                setName(key + fName + "CheckBox" );
                checkName = str;
                functionName = fName;
                addActionListener(fCheckBoxListener);
            }

            private String getFunctionName(){
                return functionName;
            }

            private boolean isCompatible(){
                // Reads the current compatibleFunctions, so the result changes when the solver
                // changes.
                return compatibleFunctions.indexOf(functionName) != -1;
            }


        }

        /**
         * Selects the custom function check box when the custom function text changes.
         */
        private class CustomTextFieldListener implements DocumentListener {
            public void insertUpdate(DocumentEvent e) {
                // Typing in the custom field ticks its checkbox; the list is written only on focus
                // loss during a run.
                customFcnCB.setSelected(true);
            }

            public void removeUpdate(DocumentEvent e) {
                customFcnCB.setSelected(true);
            }

            public void changedUpdate(DocumentEvent e) {
            }
        }

        CustomTextFieldListener fCustomTextFieldListener = new CustomTextFieldListener();

        private class CheckBoxListener implements ActionListener{
            public void actionPerformed(ActionEvent e){
                // Checkbox clicks write the plot list only while a run is in progress.
                plotChecksActionIfRunning();
            }

        }

        private class PlotIntervalTextField extends OptimGUITextField {
            public void drop(DropTargetDropEvent e){
                // A drop writes the interval at once.
                intervalAction();
            }
        }
    }// end PlotFunctions

//----------------------------------------------------------------------
    // Use this class when a certain field just needs to be a
    // dropdown list. Constructor creates a combo box with labels and then matches to
    // option values by position in the array.
    //----------------------------------------------------------------------
   public class OptionComboBox extends OptimGUIOption {
      private MJLabel label, preLabel;
      private MJComboBox combo;
      private ComboListener fComboListener = new ComboListener();

      /**
       * Parallel to comboStrings: entry i of one matches entry i of the other.
       */
      private String[] optimOptions; // Can't be accessed anywhere else
      private String[] comboStrings; // Can't be accessed anywhere else
      private String defaultStr; // Can't be accessed anywhere else

      /**
       * The model field this combo writes, which may differ from its registration name.
       */
      private String optionField;
      private String labelString;
      private String preLabelString = "";
      /**
       * Selects initialIndentInsets for the label.
       */
      private boolean bIndent = false; // Indent this option or not?

      public OptionComboBox(String newName, String aLabelString,
                            String[] comboStrs, String[] optionStrs,
                            String aDefaultStr){
         // The five-argument form uses the widget name as the option field and no indent.
         this(newName, aLabelString, comboStrs, optionStrs, aDefaultStr, newName, false);
      }

      public OptionComboBox(String newName, String aLabelString,
                            String[] comboStrs, String[] optionStrs,
                            String aDefaultStr, String anOptionField){
         this(newName, aLabelString, comboStrs, optionStrs, aDefaultStr, anOptionField, false) ;
      }

      public OptionComboBox(String newName, String aLabelString,
                            String[] comboStrs, String[] optionStrs,
                            String aDefaultStr, String anOptionField,
                            boolean bAnIndent){
         super(newName);
         this.optionField = anOptionField;
         // The option owns its single field.
         super.setOptionFields( new String[] {optionField} );
         this.optimOptions = optionStrs;
         this.comboStrings = comboStrs;
         this.defaultStr = aDefaultStr;
         this.labelString = aLabelString;
         this.bIndent = bAnIndent;
         combo = new MJComboBox(comboStrings);
         label = new MJLabel(labelString);
         preLabel = new MJLabel(preLabelString);
         combo.setName(newName+"ComboBox");
         // The listener is attached last, after the combo exists.
         combo.addItemListener(fComboListener);
      }

      public void setPreLabelString(String newPreLabelString){
        // Must be called before addToPanel, which tests this string to decide on the pre-label
        // row.
        preLabelString = newPreLabelString;
        preLabel.setText(preLabelString);
      }

      public void setConditionallyEnabledState(boolean b) {
        super.setConditionallyEnabledState(b);
        this.setEnabled(b);
      }

      public int addToPanel(MJPanel panel, GridBagConstraints localGBC, int row){
         //
         // Basic GBC setup: row into GBC (Y axis)
         //
         if (!preLabelString.equals("")) {
           localGBC.gridx = 0;
           localGBC.gridy = row;
           localGBC.insets = preLabelInitialInsets;
           localGBC.fill = GridBagConstraints.NONE;
           localGBC.anchor = GridBagConstraints.LINE_START;
           localGBC.weightx = 0;
           // The pre-label spans all four columns.
           localGBC.gridwidth = 4;
           panel.add(preLabel, localGBC);
           row++;
         }

         localGBC.gridx = 0;
         localGBC.gridy = row;
         if (bIndent){
           localGBC.insets = initialIndentInsets;
         }
         else {
           localGBC.insets = initialInsets;
         }
         localGBC.fill = GridBagConstraints.NONE;
         localGBC.anchor = GridBagConstraints.LINE_START;
         localGBC.weightx = 0;
         localGBC.gridwidth = 1;
         panel.add(label, localGBC);

         localGBC.gridx = 1;
         localGBC.gridy = row;
         localGBC.insets = finalInsets;
         localGBC.fill = GridBagConstraints.HORIZONTAL;
         localGBC.anchor = GridBagConstraints.LINE_END;
         localGBC.weightx = 1.0;
         // The combo spans columns 1 to 3 and takes extra width.
         localGBC.gridwidth = 3;
         panel.add(combo, localGBC);

         row++;
         // Returns the row after the combo.
         return row;
      }

      public MJComboBox getCombo(){
         return combo;
      }

      public void setEnabled(boolean b){
         combo.setEnabled(b);
         label.setEnabled(b);
         preLabel.setEnabled(b);
      }

      public void setSelectedItem(String comboString){
         combo.setSelectedItem(comboString);
      }

      public void setSelectedIndex(int i){
         combo.setSelectedIndex(i);
      }

      public void setDefault(String s){
         // When the listener is attached and the selection changes, the default value is also
         // written to the model.
         combo.setSelectedItem(optionToComboEntry( defaultStr ));
      }

      public void solverChangedAction(String str){
         // An empty string restores the constructor label; anything else replaces the label text.
         if (str.equals("")){
            label.setText(labelString);
         }
         else{
            label.setText(str);
         }
      }

      public String optionToComboEntry(String optionStr){
         // Maps a stored value to its label by index; for FminuncAlgorithm "off" gives the
         // medium-scale label.
         for (int i = 0; i < optimOptions.length; i++) {
            if (optionStr.equals( optimOptions[i] )){
               return comboStrings[i];
            }
         }// for

         // Values not in the list map to the first label, so "xyz" shows the first choice.
         return comboStrings[0];
      }

      public boolean isOptionValid(String optionStr){
         // True only when the value is one of optimOptions; "[]" is not.
         boolean b = false;
         for (int i = 0; i < optimOptions.length; i++) {
            if (optionStr.equals( optimOptions[i] )){
               b = true;
               break;
            }
         }// for
         return b;
      }

      public Hashtable updateGUI(Hashtable<String,String> options){
         // Remove listener temporarily while the combo box is updated
         combo.removeItemListener( fComboListener );

         String optionStr;
         String optionValue;

         // Starts from the default so a missing or unmatched value leaves the default selected.
         setDefault("");
         if (options.containsKey(optionField)) {
            optionValue = options.get( optionField );
            if (optionValue.equals("[]")) {
               // an empty value falls back to the default string
               optionValue = defaultStr;
            }
            for (int i = 0; i < optimOptions.length; i++) {
               optionStr = optimOptions[i];
               // A value outside the list leaves the default selected without a write.
               if (optionValue.equals( optionStr )){
                  combo.setSelectedItem(comboStrings[i]);
                  break;
               }
            }// for
         }// if

         // Restore the listener
         combo.addItemListener( fComboListener );

         return options;
      }

      private class ComboListener implements ItemListener {
         public void itemStateChanged(ItemEvent e){
            // A change fires a deselect for the old item and a select for the new, and only the
            // select writes, so each change writes once.
            if (e.getStateChange() == ItemEvent.SELECTED){
               comboListenerAction();
            }
         }// itemStateChanged
      }

      public void comboListenerAction(){
         //
         // Push the changes back to the model.
         //
         int x = combo.getSelectedIndex();
         // Writes the value at the selected index, for example "central" for the second
         // FinDiffType entry.
         models.putValueToOptionModels(optionField , optimOptions[x]);
      }



   }// end OptionComboBox Class

    /**
     * DisplayOptionLinprog is a combo box, but is a special case since its iterative
     * choice is added or removed depending on the LargeScale and Simplex options.
     **/

    public class DisplayOptionLinprog extends OptimGUIOption
        implements OptimGUI.OptionChangedListener {
            /**
             * The combo holds off and final, plus iterative when the LargeScale and Simplex
             * options allow it.
             */
            private MJComboBox combo;
            private ComboListener fComboListener = new ComboListener();
            String offChoice =  OptimGUI.getString("choice.off");
            String finalChoice =  OptimGUI.getString("choice.final");
            String iterChoice =  OptimGUI.getString("choice.iterative");
            private MJLabel label = new MJLabel(OptimGUI.getString("label.levelOfDisplay"));

            public DisplayOptionLinprog(String name)  {
                super(name);
                // Names of fields in this option
                String[] fields = {"Display"};
                super.setOptionFields(fields);

                // All three choices start in the list.
                String[] choices = {offChoice, finalChoice, iterChoice};
                combo = new MJComboBox(choices);

                // register that we care when the simplex option changes
                OptimGUI.getOptimGUI().registerInterestInOptionChanging("Simplex", this);
                combo.setName(name + "ComboBox");
                combo.addItemListener(fComboListener);
            }

            // react to changes in the Simplex option, reading LargeScale and Simplex
            public void optionChanged(String optionName, Object changedString){
                // If both large scale and simplex are false, do not enable iter option
                String largeScale = models.getCompleteOptionModelValue("LargeScale");
                String simplex = models.getCompleteOptionModelValue("Simplex");
                boolean lsIsOn = false;
                boolean simpIsOn = false;
                boolean lsAndSimpAreNull = false;
                // LargeScale "on" or unset "[]" counts as large-scale.
                if (largeScale.equals("on") || largeScale.equals("[]")) {lsIsOn = true;}
                // Simplex matters only when LargeScale is off.
                if (!lsIsOn && simplex.equals("on")) {simpIsOn = true;}
                if (!lsIsOn && !simpIsOn) {lsAndSimpAreNull = true;}

                // Iterative is allowed for large-scale or simplex and added back as the third item
                // if it was removed.
                if (lsIsOn || simpIsOn) {
                    if (combo.getItemCount()==2) {  // if the combobox has no iterative option
                        combo.addItem(iterChoice); }
                } else if (lsAndSimpAreNull) {
                    // LargeScale "off" with Simplex not "on" removes iterative.
                    if (combo.getItemCount()==3) {  // combo has iterative option
                        int index = combo.getSelectedIndex();
                        combo.removeItemAt(2);
                        // If iterative was selected the combo moves to final and Display is
                        // written as "final".
                        if (index == 2) {  // they had iterative option chosen
                            combo.setSelectedIndex(1);
                            models.putValueToOptionModels("Display", "final");
                        }
                    }
                }
            }


            // Takes a hashtable of options -> values, updates the GUI's represention of the values.
            public Hashtable updateGUI(Hashtable optionHT)  {

                // Restore the iterative choice and select the default display option.
                setDefault("");

                if (optionHT.containsKey("Display"))    {
                    // Reads from the given table rather than the complete model.
                    String largeScale = models.getModelValue(optionHT, "LargeScale");
                    String simplex = models.getModelValue(optionHT, "Simplex");
                    boolean lsIsOn = false;
                    boolean simpIsOn = false;
                    if (largeScale.equals("on") || largeScale.equals("[]")) {lsIsOn = true;}
                    if (!lsIsOn && simplex.equals("on")) {simpIsOn = true;}

                    // does this model have a display option?
                    String option = models.getModelValue(optionHT, "Display");

                    // The item listener stays attached, so each selection change here is also
                    // written to Display.
                    if (option.equals("off"))  { combo.setSelectedItem(offChoice);    }
                    else if (option.equals("final"))   { combo.setSelectedItem(finalChoice);   }
                    else if (option.equals("iter") && ( lsIsOn || simpIsOn )) {
                        combo.setSelectedItem(iterChoice);
                    } else { // any other value falls back to final
                        combo.setSelectedItem(finalChoice);
                        models.putValueToOptionModels("Display", "final");
                    }
                }
                return optionHT;
            }

            // Obtain display option info from the GUI - set the option model accordingly
            private class ComboListener implements ItemListener {
                public void itemStateChanged(ItemEvent e) {
                    if (e.getStateChange() == ItemEvent.SELECTED) {
                        // Only the label is known here, so it is mapped back to its value.
                        String optionString = (String) combo.getSelectedItem();

                        if (optionString.equals(offChoice) ) {
                            models.putValueToOptionModels("Display", "off");
                        }   else if (optionString.equals(finalChoice))   {
                            models.putValueToOptionModels("Display", "final");
                        }   else  {
                            // Anything other than off or final is the iterative choice.
                            models.putValueToOptionModels("Display", "iter");
                        }
                    }
                }
            }

            public int addToPanel(MJPanel panel, GridBagConstraints c, int row)   {
                c.gridx = 0;            // column 0
                c.gridy = row;          // row is given by parameter
                c.insets = initialInsets;
                c.fill = GridBagConstraints.NONE;
                c.anchor = GridBagConstraints.LINE_START;
                c.weightx = 0.0;        // This field does not expand to take extra space.
                c.gridwidth = 1;        // Occupies only one column.

                panel.add(label, c);

                c.gridx = 1;            // Go to next column.
                c.gridy = row;
                c.insets = finalInsets;
                c.fill = GridBagConstraints.HORIZONTAL;
                c.anchor = GridBagConstraints.LINE_END;
                c.weightx = 1.0;        // This field uses up extra space in the x-direction
                // The combo spans columns 1 to 3.
                c.gridwidth = 3;        // Occupies three columns.

                panel.add(combo, c);

                return row+1;           // Increment our row for anything we add after this
            }

            public MJComboBox getCombo() { return combo;}

            public void setEnabled(boolean value) {
                combo.setEnabled(value);
                label.setEnabled(value);
            }

            public void setDefault(String defaultKey)    {
                // With only two items, iterative is added back as the third.
                if (combo.getItemCount() == 2)      {
                    combo.addItem(iterChoice);          // Re-add interative option
                }

                // Selects off; with the listener attached a change writes "off".
                combo.setSelectedItem(offChoice);
            }
        }

    /**
     * VectorizeParallelOptionComboBox has a normal ComboBox choosing serial, vectorized
     * or parallel evaluation, kept in step with the UseParallel and Vectorized options.
     *
     **/
    public class VectorizeParallelOptionComboBox extends OptimGUIOption {
        private MJLabel label;
        private MJComboBox combo;
        private ComboListener fComboListener = new ComboListener();
        private String labelString;

        public VectorizeParallelOptionComboBox()   {
            // Registered as "GADSUseParallel", a key distinct from both fields it writes.
            super("GADSUseParallel");

            // Names of fields in this option
            String[] fields = {"UseParallel", "Vectorized"};

            super.setOptionFields(fields);
            String[] choices = {
                OptimGUI.getString("choice.inSerial"),
                OptimGUI.getString("choice.vectorized"),
                OptimGUI.getString("choice.inParallel")};

            labelString = OptimGUI.getString("label.evaluateFitnessConstraintFunctions");
            combo = new MJComboBox(choices);
            label = new MJLabel(labelString);
            combo.setName("GADSUseParallelComboBox");
            // The listener is attached after the combo is built.
            combo.addItemListener(fComboListener);
        }

        /**
         * Enable or disable this option and its widgets.
         */
        public void setConditionallyEnabledState(boolean value) {
            // Stores the state in the base class and then enables or disables the widget.
            super.setConditionallyEnabledState(value);
            setEnabled(value);
        }

        // Adds the label and pulldown to the given panel/gridbag
        public int addToPanel(MJPanel panel, GridBagConstraints c, int row)   {
            c.gridx = 0;            // column 0
            c.gridy = row;          // row is given by parameter
            c.insets = initialInsets;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.LINE_START;
            c.weightx = 0.0;        // This field does not expand to take extra space.
            c.gridwidth = 1;        // Occupies only one column.

            panel.add(label, c);

            c.gridx = 1;            // Go to next column.
            c.gridy = row;
            c.insets = finalInsets;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.anchor = GridBagConstraints.LINE_END;
            c.weightx = 1.0;        // This field uses up extra space in the x-direction
            c.gridwidth = 3;        // Occupies three columns.

            panel.add(combo, c);

            return row+1;           // Increment our row for anything we add after this
        }

        public MJComboBox getCombo(){ return combo;}

        public void setEnabled(boolean value) {
            combo.setEnabled(value);
            label.setEnabled(value);
        }

        public void setSelectedItem(String selectedItem)   {
            combo.setSelectedItem(selectedItem);
        }
        public void setSelectedIndex(int index)   {
            combo.setSelectedIndex(index);
        }

        public void setDefault(String defaultString)    {
            // Defaults to serial evaluation
            combo.setSelectedItem(OptimGUI.getString("choice.inSerial"));
        }


        public void solverChangedAction(String solverName) {
            // An empty string restores the constructor label.
            if (solverName.equals("")) {label.setText(labelString);}
            else { label.setText(solverName); }
        }

        public Hashtable updateGUI(Hashtable<String, String> optionsHT)  {
            // Detach the listener so that updating the combo does not write back to the models.
            combo.removeItemListener(fComboListener);

            // Set default ones first
            setDefault("");
            // Set ones that exist, do nothing otherwise
            String parallel = "[]";
            // Missing fields count as unset "[]".
            if(optionsHT.containsKey("UseParallel")){ parallel = optionsHT.get("UseParallel");}

            String vectorized = "[]";
            if(optionsHT.containsKey("Vectorized")){ vectorized = optionsHT.get("Vectorized");}

            if (!vectorized.equals("[]") || !parallel.equals("[]")) {
                // UseParallel "always" wins over Vectorized, so "always" with "on" shows
                // in-parallel.
                if (parallel.equals("always") ) {
                    combo.setSelectedItem(OptimGUI.getString("choice.inParallel"));
                }
                else if(vectorized.equals("on")) {
                    combo.setSelectedItem(OptimGUI.getString("choice.vectorized"));
                }
            }
            combo.addItemListener(fComboListener);
            return optionsHT;
        }

        // Called by listener if a change happens in the GUI
        private class ComboListener implements ItemListener {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    comboListenerAction();
                }
            }
        }

        public void comboListenerAction()   {
            // Obtain parallel option info from the GUI - set the option model accordingly
            String optionStringParallel = (String) combo.getSelectedItem();

            // Serial writes Vectorized "off" and UseParallel "never".
            if(optionStringParallel.equals(OptimGUI.getString("choice.inSerial"))){
                models.putValueToOptionModels("Vectorized", "off");
                models.putValueToOptionModels("UseParallel", "never");
            }
            else if(optionStringParallel.equals(OptimGUI.getString("choice.vectorized"))){
                models.putValueToOptionModels("Vectorized", "on");
                models.putValueToOptionModels("UseParallel", "never");
            }
            else {
                models.putValueToOptionModels("Vectorized", "off");
                models.putValueToOptionModels("UseParallel", "always");
            }
        }

    }

    public class OptionCheckBox extends OptimGUIOption
        implements ActionListener   {

            private MJCheckBox checkBox;
            /**
             * The model key; OptimUseParallel passes "UseParallel" here while keeping its own
             * registration name.
             */
            private String key;
            private String selectedOption;
            private String notSelectedOption;
            /**
             * The state used for a missing or "[]" value.
             */
            private boolean defaultState;
            private boolean bIndent;
            private String defaultCheckBoxString;
            
            public OptionCheckBox(String name, String checkBoxText, String selectedOption, String notSelectedOption,
                                  boolean defaultState)   {
                this(name, checkBoxText, selectedOption, notSelectedOption, defaultState, false, name);
            }
            public OptionCheckBox(String name, String checkBoxText, String selectedOption, String notSelectedOption,
                                  boolean defaultState, boolean bIndent, String key)   {
                super(name);
                defaultCheckBoxString = checkBoxText;
                checkBox = new MJCheckBox(defaultCheckBoxString);
                this.key = key;
                this.selectedOption = selectedOption;
                this.notSelectedOption = notSelectedOption;
                this.defaultState = defaultState;
                this.bIndent = bIndent;
                
                // Named from the widget name, for example FunValCheckCheckBox.
                checkBox.setName(name+"CheckBox");
                // The checkbox reports its clicks to this object.
                checkBox.addActionListener(this);
            }

            /**
             * Enable or disable this option and its check box.
             */
            public void setConditionallyEnabledState(boolean value) {
                // Stores the state in the base class and then enables or disables the checkbox.
                super.setConditionallyEnabledState(value);
                setEnabled(value);
            }

            public MJCheckBox getCheckBox() {
                return checkBox;
            }

            public int addToPanel(MJPanel panel, GridBagConstraints c, int row)   {
                c.gridx = 0;            // column 0
                c.gridy = row;          // row given by parameter
                if (bIndent)
                    c.insets = initialIndentCheckBoxInsets;
                else
                    c.insets = initialCheckBoxInsets;
                c.fill = GridBagConstraints.NONE;
                c.anchor = GridBagConstraints.LINE_START;
                // The checkbox spans all four columns and takes extra width.
                c.weightx = 1.0;
                c.gridwidth = 4;

                panel.add(checkBox, c);
                
                return row+1;
            }

            public void actionPerformed(ActionEvent e)  {
                // A click writes selectedOption or notSelectedOption, for example "on" or "off".
                if (checkBox.isSelected())
                    models.putValueToOptionModels(key, selectedOption);
                else
                    models.putValueToOptionModels(key, notSelectedOption);
            }

            public Hashtable updateGUI(Hashtable optionsHT)  {
                // disable the action listener so that updating the check box does not write back to the models
                checkBox.removeActionListener(this);
                // Missing keys leave the default state.
                checkBox.setSelected(defaultState);
                if (optionsHT.containsKey(key))    {
                    String option = (String) optionsHT.get(key);
                    // "[]" keeps the default; any value other than selectedOption clears the box.
                    if (option.equals("[]"))
                        checkBox.setSelected(defaultState);
                    else if (option.equals(selectedOption))
                        checkBox.setSelected(true);
                    else
                        checkBox.setSelected(false);
                }

                // reenable action listener
                checkBox.addActionListener(this);
                return optionsHT;
            }

            public void setDefault(String defaultKey)    {
                // Writes only when the state actually changes.
                if (checkBox.isSelected() != defaultState)
                {
                    checkBox.setSelected(defaultState);
                    // setSelected fires no action event, so the write is called directly.
                    actionPerformed(null);
                }
            }

            public void setEnabled(boolean value) {
                checkBox.setEnabled(value);
            }

            public void solverChangedAction(String solverName) {
                // An empty string restores the original checkbox text.
                if (solverName.equals("")) {checkBox.setText(defaultCheckBoxString);}
                else { checkBox.setText(solverName); }
            }
        }

    // Displays and provides actions an initial Hessian type and matrix option
    private class OptionInitialHess extends OptimGUIOption {
        private MJLabel fInitialHessTypeLabel = new MJLabel(OptimGUI.getString("label.initQuasiNewtonHess"));
        /**
         * Scaled identity starts selected.
         */
        private MJRadioButton fInitialHessTypeScaledIdentityRB = new MJRadioButton(OptimGUI.getString("radioButton.scaledIdentity"), true);
        private MJRadioButton fInitialHessTypeIdentityRB = new MJRadioButton(OptimGUI.getString("radioButton.identity"));
        private MJRadioButton fInitialHessTypeUserSuppliedRB = new MJRadioButton(OptimGUI.getString("radioButton.userSupplied"));
        private InitialHessTextField fInitialHessMatrixTF = new InitialHessTextField();
        /**
         * primaryKey holds the Hessian type and secondaryKey holds the matrix text.
         */
        private String primaryKey;
        private String secondaryKey;

        public OptionInitialHess(String primaryKey, String secondaryKey)   {
            super(primaryKey);
            this.primaryKey = primaryKey;
            this.secondaryKey = secondaryKey;

            // Names of fields in this option
            String[] fields = {primaryKey, secondaryKey};
            // The option owns both fields.
            super.setOptionFields(fields);

            // Keep the text field narrow by setting its preferred width
            Dimension d = fInitialHessMatrixTF.getPreferredSize();
            d.width = 20;
            fInitialHessMatrixTF.setPreferredSize(d);
            // textFieldListener is declared further down, but field initializers run before this
            // constructor body.
            fInitialHessMatrixTF.getDocument().addDocumentListener(textFieldListener);
            fInitialHessTypeScaledIdentityRB.setName(this.primaryKey+"ScaledIdentityRB");
            fInitialHessTypeIdentityRB.setName(this.primaryKey+"IdentityRB");
            fInitialHessTypeUserSuppliedRB.setName(this.primaryKey+"UserSuppliedRB");
            fInitialHessMatrixTF.setName(this.primaryKey+"InitialHessMatrixTF");
            fInitialHessTypeScaledIdentityRB.addActionListener(fButtonListener);
            fInitialHessTypeIdentityRB.addActionListener(fButtonListener);
            fInitialHessTypeUserSuppliedRB.addActionListener(fButtonListener);
            ButtonGroup radioButtonGroup = new ButtonGroup();
            radioButtonGroup.add(fInitialHessTypeScaledIdentityRB);
            radioButtonGroup.add(fInitialHessTypeIdentityRB);
            radioButtonGroup.add(fInitialHessTypeUserSuppliedRB);

            // Update optionmodels when the user leaves the textfield
            fInitialHessMatrixTF.addFocusListener(new FocusAdapter() {
                public void focusLost(FocusEvent e) {
                    updateInitialHessMatrixAction();
                }
            });

        }

        /**
         * Enable or disable this option and its widgets.
         */
        public void setConditionallyEnabledState(boolean value) {
            // Stores the state in the base class and then enables or disables every part of the
            // option.
            super.setConditionallyEnabledState(value);
            setEnabled(value);
        }

        private void updateInitialHessMatrixAction()    {
            String optionString = fInitialHessMatrixTF.getText().trim();
            // An empty field writes "[]".
            if (optionString.equals("")) {
                models.putValueToOptionModels(secondaryKey, "[]");
            } else {
                models.putValueToOptionModels(secondaryKey, optionString);
            }
        }

        // Adds the label, radio buttons and text field to the given panel/gridbag
        public int addToPanel(MJPanel panel, GridBagConstraints c, int row)   {
            c.gridx = 0;            // column 0
            c.gridy = row;          // row given by parameter
            c.insets = initialInsets;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.LINE_START;
            c.weightx = 0.0;        // This field does not expand to take extra space.
            c.gridwidth = 1;        // Occupies only one column.

            // Label in column 0 beside the first radio; the next two radios sit below it in column
            // 1.
            panel.add(fInitialHessTypeLabel, c);

            c.gridx = 1;            // Go to next column.
            c.gridy = row;
            c.insets = internalInsets;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.LINE_START;
            c.weightx = 0.0;
            c.gridwidth = 3;

            panel.add(fInitialHessTypeScaledIdentityRB, c);

            // Second row
            c.gridx = 1;
            row++;
            c.gridy = row;
            c.insets = internalInsets;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.LINE_START;
            c.weightx = 0.0;
            c.gridwidth = 3;

            panel.add(fInitialHessTypeIdentityRB, c);

            // Third row
            c.gridx = 1;
            row++;
            c.gridy = row;
            c.insets = internalInsets;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.LINE_START;
            c.weightx = 0.0;
            c.gridwidth = 1;

            panel.add(fInitialHessTypeUserSuppliedRB, c);

            c.gridx = 2;            // Go to next column.
            c.gridy = row;
            c.insets = finalInsets;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.anchor = GridBagConstraints.LINE_END;
            c.weightx = 1.0;        // This field uses up extra space in the x-direction
            // The matrix field spans two columns beside the user-supplied radio.
            c.gridwidth = 2;        // Occupies two columns.

            panel.add(fInitialHessMatrixTF, c);

            // Returns the row after the three radio rows.
            return row+1;
        }


        public void setEnabled(boolean value)     {
            fInitialHessTypeLabel.setEnabled(value);
            fInitialHessTypeIdentityRB.setEnabled(value);
            fInitialHessTypeScaledIdentityRB.setEnabled(value);
            fInitialHessTypeUserSuppliedRB.setEnabled(value);
            fInitialHessMatrixTF.setEnabled(value);
        }



        public Hashtable updateGUI(Hashtable optionsHT)   {
            // Detach the listeners so that updating the widgets does not write back to the models.
            fInitialHessMatrixTF.getDocument().removeDocumentListener(textFieldListener);
            fInitialHessTypeScaledIdentityRB.removeActionListener(fButtonListener);
            fInitialHessTypeIdentityRB.removeActionListener(fButtonListener);
            fInitialHessTypeUserSuppliedRB.removeActionListener(fButtonListener);

            fInitialHessMatrixTF.setText("");
            fInitialHessTypeScaledIdentityRB.setSelected(true);
            // The unset "[]" selects the default scaled identity. Any type other than that,
            // scaled-identity or identity selects user-supplied, and only then is the matrix text
            // loaded; "[]" leaves the field empty.
            if (optionsHT.containsKey(primaryKey))    {
                String initialHessTypeOption = (String) optionsHT.get(primaryKey);
                // "scaled-identity" and "[]" both select the scaled identity radio.
                if (initialHessTypeOption.equals("scaled-identity") || initialHessTypeOption.equals("[]")) {
                    fInitialHessTypeScaledIdentityRB.setSelected(true);
                } else if (initialHessTypeOption.equals("identity")) {
                    fInitialHessTypeIdentityRB.setSelected(true);
                } else {
                    // Any other type, including "user-supplied", selects user-supplied.
                    fInitialHessTypeUserSuppliedRB.setSelected(true);
                    // Now do matrix field
                    if (optionsHT.containsKey(secondaryKey))    {
                        String hessVal = (String) optionsHT.get(secondaryKey);
                        // The matrix text is loaded only here; "[]" leaves the field empty.
                        if (!hessVal.equals("[]")) fInitialHessMatrixTF.setText(hessVal);
                    }
                }
            }
            // Listeners are reattached after the GUI reflects the table.
            fInitialHessMatrixTF.getDocument().addDocumentListener(textFieldListener);
            fInitialHessTypeScaledIdentityRB.addActionListener(fButtonListener);
            fInitialHessTypeIdentityRB.addActionListener(fButtonListener);
            fInitialHessTypeUserSuppliedRB.addActionListener(fButtonListener);

            return optionsHT;
        }

        public void setDefault(String defaultKey)     {
            // Clearing the field fires the document listener, but the next line selects scaled
            // identity again.
            fInitialHessMatrixTF.setText("");
            fInitialHessTypeScaledIdentityRB.setSelected(true);
            // Writes "scaled-identity" to the primary key and then "[]" to the matrix key.
            buttonAction();
            updateInitialHessMatrixAction();
        }

        // Text field that updates the models when something is dropped on it
        private class InitialHessTextField extends OptimGUITextField {
            public void drop(DropTargetDropEvent ev)  {
                updateInitialHessMatrixAction();
            }
        }

        TextFieldListener textFieldListener = new TextFieldListener();
        private class TextFieldListener implements DocumentListener {
            /**
             * Typing selects user-supplied without writing the primary key, since setSelected
             * fires no action event.
             */
            public  void insertUpdate(DocumentEvent ev)   {    fInitialHessTypeUserSuppliedRB.setSelected(true);    }
            public  void removeUpdate(DocumentEvent ev)   {    fInitialHessTypeUserSuppliedRB.setSelected(true);    }
            public  void changedUpdate(DocumentEvent ev)   {}
        }

        private void buttonAction()  {
            // Each radio writes its own type string to the primary key.
            if (fInitialHessTypeIdentityRB.isSelected()) {
                models.putValueToOptionModels(primaryKey, "identity");
            } else if (fInitialHessTypeScaledIdentityRB.isSelected()) {
                models.putValueToOptionModels(primaryKey, "scaled-identity");
            } else          {
                models.putValueToOptionModels(primaryKey, "user-supplied");
            }
        }

        ButtonListener fButtonListener = new ButtonListener();
        private class ButtonListener implements ActionListener    {
            /**
             * Any radio click writes the type.
             */
            public void actionPerformed(ActionEvent e)    {    buttonAction();   }
        }
    }

    public class PrecondBandWidth extends OptimGUIOption {
        private MJLabel fSubproblemLabel = new MJLabel(OptimGUI.getString("label.subproblemMethod"));
        /**
         * The Cholesky choice is stored as "Inf".
         */
        private MJRadioButton fPrecondBandCFRB= new MJRadioButton(OptimGUI.getString("radioButton.cholesky"));
        /**
         * Preconditioned conjugate gradients starts selected.
         */
        private MJRadioButton fPrecondBandCGRB= new MJRadioButton(OptimGUI.getString("radioButton.preConCG"), true);
        private MJLabel fPrecondBandWidthLabel = new MJLabel(OptimGUI.getString("label.preconBand"));
        private PrecondBandWidthTextField fPrecondBandWidthTF = new PrecondBandWidthTextField();
        private TextFieldListener textFieldListener = new TextFieldListener();
        private PrecondBandWidthListener fPrecondBandWidthListener = new PrecondBandWidthListener();

        private String key;

        public PrecondBandWidth(String key) {
            super(key);
            this.key = key;
            
            fPrecondBandCFRB.setName(key + "CFRB");
            fPrecondBandCGRB.setName(key + "CGRB");
            fPrecondBandWidthTF.setName(key + "TF");

            Dimension preferredDim = fPrecondBandWidthTF.getPreferredSize();
            preferredDim.width = 20;
            fPrecondBandWidthTF.setPreferredSize(preferredDim);

            ButtonGroup group = new ButtonGroup();
            group.add(fPrecondBandCFRB);
            group.add(fPrecondBandCGRB);

            // The band width field starts at "0".
            fPrecondBandWidthTF.setText("0");

            // Typing selects the conjugate-gradient radio.
            fPrecondBandWidthTF.getDocument().addDocumentListener(textFieldListener);
            fPrecondBandCFRB.addActionListener(fPrecondBandWidthListener);        
            fPrecondBandCGRB.addActionListener(fPrecondBandWidthListener);        
            // Leaving the field writes the current choice.
            fPrecondBandWidthTF.addFocusListener(new FocusAdapter() {
                public void focusLost(FocusEvent e) {
                    updateOptionAction();
                }
            });
        }

        /**
         * Called when this option is disabled/enabled by the selected solver.
         */
        public void setConditionallyEnabledState(boolean state) {
            // Stores the state in the base class and then enables or disables the widgets.
            super.setConditionallyEnabledState(state);
            setEnabled(state);
        }    
        public int addToPanel(MJPanel panel, GridBagConstraints gridbagconstraints, int row) {

            gridbagconstraints.gridx = 0;
            gridbagconstraints.gridy = row;
            gridbagconstraints.insets = initialInsets;
            gridbagconstraints.fill = GridBagConstraints.NONE;
            gridbagconstraints.anchor = GridBagConstraints.WEST;
            gridbagconstraints.weightx = 0.0;
            gridbagconstraints.gridwidth = 1;
            panel.add(fSubproblemLabel, gridbagconstraints);

            //Row
            gridbagconstraints.gridx = 1;
            gridbagconstraints.gridy = row;
            gridbagconstraints.insets = internalInsets;
            gridbagconstraints.fill = GridBagConstraints.NONE;
            gridbagconstraints.anchor = GridBagConstraints.WEST;
            gridbagconstraints.weightx = 0.0;
            gridbagconstraints.gridwidth = 3;
            panel.add(fPrecondBandCFRB, gridbagconstraints);

            //Row
            gridbagconstraints.gridx = 1;
            ++row;
            gridbagconstraints.gridy = row;
            gridbagconstraints.insets = internalInsets;
            gridbagconstraints.fill = GridBagConstraints.NONE;
            gridbagconstraints.anchor = GridBagConstraints.WEST;
            gridbagconstraints.weightx = 0.0;
            gridbagconstraints.gridwidth = 3;
            panel.add(fPrecondBandCGRB, gridbagconstraints);

            //Row
            gridbagconstraints.gridx = 1;
            ++row;
            gridbagconstraints.gridy = row;
            // The band width label is indented 24 pixels under the conjugate-gradient radio.
            gridbagconstraints.insets = new Insets(0, 24, 5, 0);
            gridbagconstraints.fill = GridBagConstraints.NONE;
            gridbagconstraints.anchor = GridBagConstraints.WEST;
            gridbagconstraints.weightx = 0.0;
            gridbagconstraints.gridwidth = 2;
            panel.add(fPrecondBandWidthLabel, gridbagconstraints);

            //Row
            gridbagconstraints.gridx = 3;
            gridbagconstraints.gridy = row;
            gridbagconstraints.insets = finalInsets;
            gridbagconstraints.fill = GridBagConstraints.HORIZONTAL;
            gridbagconstraints.anchor = GridBagConstraints.EAST;
            gridbagconstraints.weightx = 1.0;
            gridbagconstraints.gridwidth = 1;
            // The band width field sits in column 3 beside its label.
            panel.add(fPrecondBandWidthTF, gridbagconstraints);

            row++; //Tell caller next row available

            return row;
        }
        public boolean isPrecondBandCGRBSelected() {
            return fPrecondBandCGRB.isSelected();
        }
        public void setEnabled(boolean state) {
            // Everything follows state first; the lines below then refine the band width controls.
            fSubproblemLabel.setEnabled(state);
            fPrecondBandCGRB.setEnabled(state);
            fPrecondBandCFRB.setEnabled(state);
            fPrecondBandWidthLabel.setEnabled(state);
            fPrecondBandWidthTF.setEnabled(state);
            if(state) {
                // When enabled, the band width label and field are usable only with conjugate
                // gradients selected.
                if (fPrecondBandCGRB.isSelected()) {
                    fPrecondBandWidthLabel.setEnabled(true);
                    fPrecondBandWidthTF.setEnabled(true);
                } else {
                    fPrecondBandWidthLabel.setEnabled(false);
                    fPrecondBandWidthTF.setEnabled(false);
                }
            }
        }

        public Hashtable updateGUI(Hashtable options) {
            // Listeners come off so the resets below write nothing.
            fPrecondBandWidthTF.getDocument().removeDocumentListener(textFieldListener);
            fPrecondBandCFRB.removeActionListener(fPrecondBandWidthListener);        
            fPrecondBandCGRB.removeActionListener(fPrecondBandWidthListener);      
            // Conjugate gradients with band width "0" is the starting state.
            fPrecondBandCGRB.setSelected(true);
            fPrecondBandWidthTF.setText("0");
            
            if (options.containsKey(key)) {
                String value = (String)options.get(key);
                // "Inf" selects Cholesky; any other stored value is shown as the band width.
                if(value.equals("Inf")) {
                    fPrecondBandCFRB.setSelected(true);
                } else {
                    fPrecondBandCGRB.setSelected(true);
                    fPrecondBandWidthTF.setText(value);
                }
            }
            // Listeners are reattached after the GUI reflects the table.
            fPrecondBandWidthTF.getDocument().addDocumentListener(textFieldListener);
            fPrecondBandCFRB.addActionListener(fPrecondBandWidthListener);        
            fPrecondBandCGRB.addActionListener(fPrecondBandWidthListener);     
            
            return options;
        }
        
        public void setDefault(String option) { 
            // The band width returns to "0".
            fPrecondBandWidthTF.setText("0");
            // Cholesky is chosen only when the argument equals the Cholesky label; resetDefaults
            // passes "", which selects conjugate gradients.
            if(option.equals(OptimGUI.getString("radioButton.cholesky"))) {
                fPrecondBandCFRB.setSelected(true);
            }
            else {
                fPrecondBandCGRB.setSelected(true);
            }
            // Writes the choice, "0" for conjugate gradients, and updates which controls are
            // enabled.
            updateOptionAction();
        }

        private class PrecondBandWidthTextField extends OptimGUITextField {
            public void drop(DropTargetDropEvent dtde) {
                // A dropped value is written at once.
                updateOptionAction(); // Need for text to get updated if
                                            // DnD is done by user
            }
        }
        private class TextFieldListener implements DocumentListener{
            public void insertUpdate(DocumentEvent e) {
                // Editing the band width selects conjugate gradients.
                fPrecondBandCGRB.setSelected(true);
            }
            public void removeUpdate(DocumentEvent e) {
                fPrecondBandCGRB.setSelected(true);
            }
            public void changedUpdate(DocumentEvent e) {
            }        
        }
        private class PrecondBandWidthListener implements ActionListener {
            public void actionPerformed(ActionEvent e) {
                // Radio clicks write the choice and refresh the enabled state.
                updateOptionAction();
            }
        }

        private void updateOptionAction() {
            if(fPrecondBandCFRB.isSelected()) {
                // Cholesky writes "Inf" regardless of the field text.
                models.putValueToOptionModels(key, "Inf");
            }
            else{
                String value = fPrecondBandWidthTF.getText().trim();
                // Otherwise the trimmed band width text is stored as typed.
                models.putValueToOptionModels(key, value);
            }
            // The band width controls are enabled only for conjugate gradients.
            if(fPrecondBandCFRB.isSelected()) {
                //Enable/disable PrecondBandWidth as appropriate.
                fPrecondBandWidthTF.setEnabled(false);
                fPrecondBandWidthLabel.setEnabled(false);
            } else {
                fPrecondBandWidthTF.setEnabled(true);
                fPrecondBandWidthLabel.setEnabled(true);
            }
        }
    }

    public void resetDefaults() {
        // Every registered widget is reset, including those hidden for the current solver; HashMap
        // order is unspecified, so the order of writes is too.
        for (OptimGUIOption optionWidget: allOptionWidgets.values()) {
            optionWidget.setDefault("");
        }
    }

    public boolean isOptionEnabled(String optName) {
        // Asks the selected solver whether it enables the named option.
        return optimGUIPanels.getOptimSolvers().getSelectedSolver().isSolverOptionEnabled(optName);
    }

    //--------------------------------------------------------------------------
    /**
     * Create a combo box that chooses between approximation and another option.
     */
    public class DerivativeComboBox extends OptimGUIOption {
        private MJComboBox combo;
        /**
         * Two choices: approximation, or the supplied derivative named by option2.
         */
        private ComboListener fComboListener = new ComboListener();
        private String option2, optionField;
        String derivativesApprox = OptimGUI.getString("choice.Approx");
        
        public DerivativeComboBox(String key, String option, String optField) {
            super(key);
            optionField = optField;
            // The widget owns the one field it writes with "on" or "off".
            super.setOptionFields(new String[] { optionField });
            option2 = option;
            // option2 is the localized label of the supplied choice.
            combo = new MJComboBox(new Object[] { derivativesApprox, option2 });
            combo.setName(key + "ComboBox");
            combo.addItemListener(fComboListener);
        }
        /**
         * Called when this option is disabled/enabled by selected solver.
         */
        public void setConditionallyEnabledState(boolean state) {
            // Stores the state in the base class and then enables or disables the combo.
            super.setConditionallyEnabledState(state);
            setEnabled(state);
        }    
        public Hashtable updateGUI(Hashtable options) {
            // Only "on" selects the supplied choice; "off", "[]" or anything else selects
            // approximation.
            if (models.getModelValue(options, optionField).equals("on")) {
                // The listener stays attached, so a selection change here writes "on" or "off".
                combo.setSelectedItem(option2);
            } else {
                combo.setSelectedItem(derivativesApprox);
            }
            return options;
        }
        public void setDefault(String option) { 
            // Approximation is the default.
            combo.setSelectedItem(derivativesApprox); 
        }
        private class ComboListener implements ItemListener {
            public void itemStateChanged(ItemEvent e) {
                // Only select events write, so each change writes once.
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    comboAction();
                }
            }    
        }
        private void comboAction() {
            // Approximation writes "off" and the supplied choice writes "on".
            if (((String)combo.getSelectedItem()).equals(derivativesApprox)) {
                models.putValueToOptionModels(optionField, "off");
            } else {
                models.putValueToOptionModels(optionField, "on");
            }
        }
        public MJComboBox getCombo() {
            return combo;
        }
        public void setEnabled(boolean state) {
            combo.setEnabled(state);            
        }
    }

    //--------------------------------------------------------------------------
    /**
     * Create a combo box that chooses between trust-region-reflective,
     * Levenberg-Marquardt and Gauss-Newton.
     */
    public class LsqAlgorithmComboBox extends OptimGUIOption {
        private MJComboBox combo;
        private ComboListener fComboListener = new ComboListener();
        /**
         * Choice labels are matched by equals in the listener and updateGUI.
         */
        String fTrustRegionReflectiveStr = OptimGUI.getString("choice.trustRegionReflective");
        String fLevenbergMarquardtStr = OptimGUI.getString("choice.LM");
        String fGaussNewtonStr = OptimGUI.getString("choice.GN");
        String solverName;
        
        public LsqAlgorithmComboBox(String key, String solver) {
            super(key);
            // The widget owns Algorithm, LargeScale and LevenbergMarquardt, since older settings
            // express the algorithm through the last two.
            super.setOptionFields(new String[] { "Algorithm", "LargeScale", "LevenbergMarquardt" });
            combo = new MJComboBox(new Object[] { fTrustRegionReflectiveStr, fLevenbergMarquardtStr, fGaussNewtonStr });
            solverName = solver;
            combo.setName(key + "ComboBox");
            combo.addItemListener(fComboListener);
        }
        public Hashtable updateGUI(Hashtable<String, String> options) {
            String algorithm = models.getModelValue(options, "Algorithm");
            // "[]", "trust-region-reflective" and "levenberg-marquardt" are understood; anything
            // else falls to the else branch.
            if (  algorithm.equals("[]") || (algorithm.equals("trust-region-reflective"))
                  || (algorithm.equals("levenberg-marquardt")) ){ 
                // An explicit "levenberg-marquardt" selects that choice directly.
                if(algorithm.equals("levenberg-marquardt")) {
                    combo.setSelectedItem(fLevenbergMarquardtStr);
                }
                else{
                    String largeScale = models.getModelValue(options, "LargeScale");
                    String levenbergMarquardt = models.getModelValue(options, "LevenbergMarquardt");
                    // With Algorithm unset or trust-region-reflective, LargeScale "off" and
                    // LevenbergMarquardt "off" select Gauss-Newton; LargeScale "off" with any
                    // other LevenbergMarquardt selects Levenberg-Marquardt.
                    if (largeScale.equals("off")) {
                        if (levenbergMarquardt.equals("off")) {
                            combo.setSelectedItem(fGaussNewtonStr);
                        } else {
                            combo.setSelectedItem(fLevenbergMarquardtStr);
                            // Leave main algorithm option unchanged
                        }
                    } else {
                        // LargeScale not "off" selects trust-region-reflective.
                        combo.setSelectedItem(fTrustRegionReflectiveStr);
                        // Leave main algorithm option unchanged
                    }
                }
            } else {
                // Algorithm value not supported by this combo box; fall back to trust-region-reflective.
                options = handleIncompatibleValue(options, solverName, "Algorithm",
                                                  algorithm, solverName, "trust-region-reflective");
                // The listener stays attached, so this selection writes trust-region-reflective,
                // "[]" and "off" when it changes the combo.
                combo.setSelectedItem(fTrustRegionReflectiveStr);
                // The LargeScale and LevenbergMarquardt resets are made whichever solver is
                // selected, unlike the dialog and Algorithm change in handleIncompatibleValue.
                models.putValueToOptionModels("LargeScale", "[]");
                models.putValueToOptionModels("LevenbergMarquardt", "off");
                // Replacements go into the table and the changed-because-invalid model as well as
                // the models.
                options.put("LargeScale", "[]");
                options.put("LevenbergMarquardt", "off");
                models.getChangedBecauseInvalidOptionModel().put("LargeScale", "[]");
                models.getChangedBecauseInvalidOptionModel().put("LevenbergMarquardt", "off");
            } 
 
            return options;
        }

        private class ComboListener implements ItemListener {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    // Maps the chosen label back to model values.
                    String item = (String)combo.getSelectedItem();
                    if (item.equals(fTrustRegionReflectiveStr)) {
                        // Trust-region-reflective writes the algorithm with LargeScale "[]" and
                        // LevenbergMarquardt "off".
                        models.putValueToOptionModels("Algorithm", "trust-region-reflective");
                        models.putValueToOptionModels("LargeScale", "[]");
                        models.putValueToOptionModels("LevenbergMarquardt", "off");
                    } else if (item.equals(fLevenbergMarquardtStr)) {
                        // Levenberg-Marquardt sets only Algorithm.
                        models.putValueToOptionModels("Algorithm", "levenberg-marquardt");
                    } else {
                        /* Gauss-Newton */
                        models.putValueToOptionModels("Algorithm", "[]");
                        models.putValueToOptionModels("LargeScale", "off");
                        models.putValueToOptionModels("LevenbergMarquardt", "off");
                    }
                }
            }    
        }
        /**
         * Trust-region-reflective is the default.
         */
        public void setDefault(String option) { combo.setSelectedItem(fTrustRegionReflectiveStr); }
        public MJComboBox getCombo() {
            return combo;
        }
        public void setEnabled(boolean state) {
            combo.setEnabled(state);            
        }
    }

    //--------------------------------------------------------------------------
    /**
     * Create a combo box that chooses between large-scale, medium-scale simplex,
     * and medium-scale active-set.
     */
    public class LinprogAlgorithmComboBox extends OptimGUIOption {
        private MJComboBox combo;
        private ComboListener fComboListener = new ComboListener();
        String fLargeScaleStr = OptimGUI.getString("choice.largeScale");
        String fMediumSimplexStr = OptimGUI.getString("choice.mediumSimplex");
        String fMediumActivesetStr = OptimGUI.getString("choice.mediumActiveset");
        
        public LinprogAlgorithmComboBox(String key) {
            super(key);
            // Linprog's algorithm is stored only through LargeScale and Simplex.
            super.setOptionFields(new String[] { "LargeScale", "Simplex" });
            combo = new MJComboBox(new Object[] { fLargeScaleStr, fMediumSimplexStr,
                                                  fMediumActivesetStr });
            combo.setName(key + "ComboBox");
            combo.addItemListener(fComboListener);
        }
        public Hashtable updateGUI(Hashtable options) {
            String largeScale = models.getModelValue(options, "LargeScale");
            // LargeScale "off" with Simplex "on" selects medium-scale simplex, with any other
            // Simplex medium-scale active-set, and any other LargeScale including "[]" selects
            // large-scale.
            if (largeScale.equals("off")) {
                String medSimplex = models.getModelValue(options, "Simplex");
                if (medSimplex.equals("on")) {
                    combo.setSelectedItem(fMediumSimplexStr);
                } else {
                    combo.setSelectedItem(fMediumActivesetStr);
                }
            } else {
                combo.setSelectedItem(fLargeScaleStr);
            }
            return options;
        }

        private class ComboListener implements ItemListener {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    String item = (String)combo.getSelectedItem();
                    // Large-scale writes LargeScale "on", Simplex "off".
                    if (item.equals(fLargeScaleStr)) {
                        models.putValueToOptionModels("LargeScale", "on");
                        models.putValueToOptionModels("Simplex", "off");            
                    } else if (item.equals(fMediumSimplexStr)) {
                        // Simplex writes LargeScale "off", Simplex "on".
                        models.putValueToOptionModels("LargeScale", "off");
                        models.putValueToOptionModels("Simplex", "on");
                        
                    } else {
                        // Active-set writes both fields "off".
                        models.putValueToOptionModels("LargeScale", "off");
                        models.putValueToOptionModels("Simplex", "off");
                    }
                }
            }    
        }
        /**
         * Large-scale is the default.
         */
        public void setDefault(String option) { combo.setSelectedItem(fLargeScaleStr); }
        public MJComboBox getCombo() {
            return combo;
        }
        public void setEnabled(boolean state) {
            combo.setEnabled(state);            
        }
    }

	//*****************************************************************************	
	// Combo box that checks the validity of the model value before updating
	//*****************************************************************************
	public class OptionComboBoxWithValidityCheck extends OptionComboBox {
		
		String[] fValidOptions; 
		String fOptionName;
		String fModelName;
		String fDefaultOption;
		
		public OptionComboBoxWithValidityCheck(String optionName, String projectName, String optionMoreDetails,
				String[] optionChoices, String[] validOptions, String comboName) {
			// The valid values double as combo values, and the first is the default.
			super(optionName, optionMoreDetails, optionChoices, validOptions, validOptions[0], comboName);
			fValidOptions = validOptions; 
			fDefaultOption = validOptions[0];
			// The model field name to read and write, for example "Algorithm" or "ScaleProblem".
			fOptionName = comboName; 
			// The solver for which incompatible values are reported.
			fModelName = projectName;
		}
		
		// If the model has now become invalid, deal with that and update the GUI.
		public  Hashtable<String,String> updateGUI(Hashtable<String,String> newModels) {
			// Reads the field from the incoming table.
			String newValue = models.getModelValue(newModels, fOptionName);
			if (isValidOption(newValue)) {
				// Valid values go straight to the normal combo update.
				super.updateGUI(newModels);
				return newModels;
			} 
			else {				
				// An invalid value is replaced by the default in the table, when the named solver
				// is selected, before the combo update.
				Hashtable<String,String> newerModels = handleIncompatibleValue(newModels, fModelName, fOptionName,
						newValue, fModelName, fDefaultOption);
				super.updateGUI(newerModels);
				return newerModels;
			}
		}
		
		// Return true if the value is one of the valid options.
		private boolean isValidOption(String newValue) {
			// Unset "[]" is valid; the combo update then shows the default.
			if (newValue.equals("[]")) {   // if the model is 'undefined', the default is used and it is valid
				return true;
			}
			
			// Any value in the list is valid; matching is case-sensitive.
			for (String option : fValidOptions) {
				if (newValue.equals(option)) {
					return true;
				}
			}
			return false;
		}			
	}

	//*****************************************************************************	
	// Combo box for fsolve Algorithm option
	//*****************************************************************************
	// Used by fsolve
	public class FsolveAlgorithmComboBox extends OptimGUIOption {
		private MJComboBox			  fCombo; 	// The combobox
		private ComboListener 		  fComboListener = new ComboListener();
		String fTrustRegionReflectiveStr = OptimGUI.getString("choice.trustRegionReflective");
		String fTrustRegionDoglegStr 	 = OptimGUI.getString("choice.trustRegionDogleg");
		String fLMStr 			         = OptimGUI.getString("choice.LM");
		String fGNStr 					 = OptimGUI.getString("choice.GN");

		public FsolveAlgorithmComboBox(String name) {
			super(name);
			// The widget owns LargeScale and NonlEqnAlgorithm, through which older settings select
			// the algorithm.
			super.setOptionFields(new String[] {"LargeScale","NonlEqnAlgorithm"});  
			// The combo box that allows selection of the fsolve algorithm
		    fCombo = new MJComboBox(new Object[] {fTrustRegionDoglegStr, fTrustRegionReflectiveStr, fLMStr, fGNStr});
		    fCombo.setSelectedItem(fTrustRegionDoglegStr);
		    fCombo.setName(name + "ComboBox");
		    fCombo.addItemListener(fComboListener);
		}
		// Update the GUI with new settings based on the new model values.
		//
		public  Hashtable<String,String> updateGUI(Hashtable<String,String> newModels) {
			String newValue = models.getModelValue(newModels, "Algorithm");

			// newValue is never reassigned after this check, so the branches below still test the
			// value read from the model. The obsolete "lm-line-search" is let through here and
			// reported only by its own branch below.
			if (!(newValue.equals("[]") || newValue.equals("trust-region-reflective") || newValue.equals("lm-line-search") ||
				  newValue.equals("levenberg-marquardt")     || newValue.equals("trust-region-dogleg"))) {
				// An unsupported Algorithm is replaced by "trust-region-dogleg" when fsolve is
				// selected.
				newModels = handleIncompatibleValue(newModels, "fsolve", "Algorithm", newValue, "fsolve", "trust-region-dogleg");
				// LargeScale and NonlEqnAlgorithm are reset to "[]" in the models, the table and
				// the changed-because-invalid model, whichever solver is selected.
				models.putValueToOptionModels("LargeScale","[]");
				models.putValueToOptionModels("NonlEqnAlgorithm","[]");
				newModels.put("LargeScale","[]");
				newModels.put("NonlEqnAlgorithm","[]");
				models.getChangedBecauseInvalidOptionModel().put("LargeScale","[]");
				models.getChangedBecauseInvalidOptionModel().put("NonlEqnAlgorithm","[]");
			}
			
			// The listener stays attached, so each selection change below also writes the choice's
			// model values.
			if (newValue.equals("trust-region-reflective")) {
				fCombo.setSelectedItem(fTrustRegionReflectiveStr);
			} else if (newValue.equals("levenberg-marquardt")) {
				fCombo.setSelectedItem(fLMStr);
			} else if (newValue.equals("lm-line-search")) {
				// "lm-line-search" shows a notice and, when fsolve is selected, changes Algorithm
				// to "trust-region-dogleg".
				newModels = settingAlgorithmWarning(newModels,
						                            OptimGUI.getString("msg.lmLineSearchNotSupported"), 
						                            "lm-line-search", "trust-region-dogleg");
				fCombo.setSelectedItem(fTrustRegionDoglegStr);
			} else if (isLargeScale()) {					
				newModels = settingAlgorithmWarning(newModels,
						                            OptimGUI.getString("msg.settingAlgorithmWarning"),
                                                    "LargeScale", "trust-region-reflective");
				fCombo.setSelectedItem(fTrustRegionReflectiveStr);
			} else {
				// Otherwise the older NonlEqnAlgorithm field decides: "lm" maps to
				// Levenberg-Marquardt, "gn" to Gauss-Newton, and anything else to dogleg.
				String prob = models.getCompleteOptionModelValue("NonlEqnAlgorithm");
				if (prob.equals("lm")) {
					newModels = settingAlgorithmWarning(newModels,
							                            OptimGUI.getString("msg.settingAlgorithmWarning"),
                                                        "NonlEqnAlgorithm","levenberg-marquardt");
					fCombo.setSelectedItem(fLMStr);
				} else if (prob.equals("gn")) {
					fCombo.setSelectedItem(fGNStr);
				} else {
					fCombo.setSelectedItem(fTrustRegionDoglegStr);
				}
			}
			return newModels;
		}
		
		// This ensures that the solver is the right one before showing the pop-up
	    private  Hashtable<String,String> settingAlgorithmWarning(Hashtable<String,String> newModels, String message,
	    		String option, String newValue) {
			// The notice and Algorithm change apply only while fsolve is the selected solver;
			// otherwise the table is returned unchanged.
			if (optimGUIPanels.getOptimSolvers().getSelectedSolver().getSolverName().equals("fsolve")) {
				// The message is a MessageFormat pattern filled with the option name and its new
				// algorithm value.
				MessageFormat form = new MessageFormat(message);
				Object args[] = {option, newValue};
				MJOptionPane.showMessageDialog(optimGUIPanels, form.format(args), OptimGUI.getString("title.obsoleteOption"),
						                       javax.swing.JOptionPane.INFORMATION_MESSAGE);
				
				models.putValueToOptionModels("Algorithm",newValue);
				newModels.put("Algorithm",newValue);
				// Also recorded as changed because invalid.
				models.getChangedBecauseInvalidOptionModel().put("Algorithm", newValue);
			}
			return newModels;	
		}
	    
	    private boolean isLargeScale() {
	    	// Reads the complete model, not the incoming table.
	    	return(models.getCompleteOptionModelValue("LargeScale").equals("on"));
	    }
	    
		// Set or reset the widget 
		public void setDefault(String value) {
			// Dogleg is the default.
			fCombo.setSelectedItem(fTrustRegionDoglegStr);
		}
		
		// Action to response to an enable/disable message (needed by the base class). 
		public void setEnabled(boolean isActive) {
			fCombo.setEnabled(isActive);
		}

		// Internal class to manage the listener attached to the combobox
		private class ComboListener implements ItemListener {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == (ItemEvent.SELECTED)) {
					comboListenerAction();
		        }
			} 
		}

		private void comboListenerAction() {
			String item = (String)(fCombo.getSelectedItem());
			// The first three choices set Algorithm and reset both older fields to "[]".
			if (item.equals(fTrustRegionReflectiveStr)) {
				models.putValueToOptionModels("Algorithm","trust-region-reflective");
				models.putValueToOptionModels("LargeScale","[]");  // leave it to the default
				models.putValueToOptionModels("NonlEqnAlgorithm","[]"); // leave it to the default
			} else if (item.equals(fTrustRegionDoglegStr)) {
				models.putValueToOptionModels("Algorithm","trust-region-dogleg");
				models.putValueToOptionModels("LargeScale","[]");  // leave it to the default
				models.putValueToOptionModels("NonlEqnAlgorithm","[]"); // leave it to the default
			} else if (item.equals(fLMStr)) {
				models.putValueToOptionModels("Algorithm","levenberg-marquardt");
				models.putValueToOptionModels("LargeScale","[]");  // leave it to the default
				models.putValueToOptionModels("NonlEqnAlgorithm","[]"); // leave it to the default
			} else { // GN
				// Gauss-Newton has no Algorithm value, so it is written through LargeScale "off"
				// and NonlEqnAlgorithm "gn".
				models.putValueToOptionModels("Algorithm","[]");
				models.putValueToOptionModels("LargeScale","off");
				models.putValueToOptionModels("NonlEqnAlgorithm","gn");			
			}				    	
		}
		    	
		public MJComboBox getCombo() {
			return fCombo;
		}
	}

	//*****************************************************************************	
	// Combo box for fminunc's derivatives
	//*****************************************************************************
	public class FminuncDerivComboBox extends OptimGUIOption implements OptimGUI.OptionChangedListener {	
		
	    private MJComboBox fCombo;    // The combobox
	    private ComboListener fComboListener = new ComboListener();
	    
	    String derivativesApprox = OptimGUI.getString("choice.Approx");
	    String derivativesGrad   = OptimGUI.getString("choice.Grad");
	    String derivativesGradHess = OptimGUI.getString("choice.GradHess");

		public FminuncDerivComboBox(String name) {
			super(name);
			// The widget owns GradObj and Hessian.
			super.setOptionFields(new String[] {"GradObj", "Hessian"}); 
			fCombo = new MJComboBox(new Object[] {derivativesApprox, derivativesGrad, derivativesGradHess});
			// Notified when LargeScale changes, since the gradient-and-Hessian choice depends on
			// it.
			OptimGUI.getOptimGUI().registerInterestInOptionChanging("LargeScale",this); 			
		    fCombo.setName(name + "ComboBox");
		    fCombo.addItemListener(fComboListener);
		}

		public void optionChanged(String optionName, Object newValue) {
			if (optionName.equals("LargeScale")) {
				// LargeScale "on" or unset restores the third choice when only two are listed.
				if ((newValue.equals("on") || newValue.equals("[]")) && fCombo.getItemCount()==2) {
				    fCombo.addItem(derivativesGradHess);
				} else if (newValue.equals("off") && fCombo.getItemCount()==3 ) {
					int index = fCombo.getSelectedIndex();
					fCombo.removeItemAt(2);
					if (index == 2) {
						fCombo.setSelectedIndex(1);
						// If the removed choice was selected, comboAction writes GradObj "on" and
						// Hessian "off" for the gradient choice now shown.
						comboAction();  // ensure the values in the models get changed
					}				
				}				
			}
		}

		// Update the GUI with new settings based on the new model values.
		public  Hashtable<String,String> updateGUI(Hashtable<String,String> newModels) {
			String newValueLargeScale = models.getModelValue(newModels, "LargeScale");
			String newValueGrad = models.getModelValue(newModels, "GradObj");
			// Applies the incoming LargeScale before choosing the selection, so the third choice
			// exists only when allowed.
			optionChanged("LargeScale", newValueLargeScale);
			String newValueHess = models.getModelValue(newModels, "Hessian");
			
			// Understood Hessian values are "[]", "on", "off" and "user-supplied".
			if (!(newValueHess.equals("[]") || newValueHess.equals("on") || newValueHess.equals("off") ||
					newValueHess.equals("user-supplied"))) {
				// The return value is not used: the replacement "off" is put into newModels in
				// place when fminunc is selected.
				handleIncompatibleValue(newModels, "fminunc", "Hessian", newValueHess, "fminunc", "off");
				// The local value becomes "off" either way, so the selection below treats the
				// Hessian as off.
				newValueHess = "off";
				
			}
			// Hessian "on" or "user-supplied" selects gradient-and-Hessian unless LargeScale is
			// "off".
			if ( (newValueHess.equals("on") || newValueHess.equals("user-supplied")) && !newValueLargeScale.equals("off")) {
				fCombo.setSelectedItem(derivativesGradHess);
			}
			else if (newValueGrad.equals("on")) {
				fCombo.setSelectedItem(derivativesGrad);
			}
			else {
				fCombo.setSelectedItem(derivativesApprox);
			}
			return newModels;		
		}

		// Set or reset the widget 
		public void setDefault(String value) {
			// Restores the third choice before selecting approximation.
			if (fCombo.getItemCount()==2) {
			    fCombo.addItem(derivativesGradHess);
			}
			fCombo.setSelectedItem(derivativesApprox);
		}
		
		// Action to response to an enable/disable message (needed by the base class). 
		public void setEnabled(boolean isActive) {
			fCombo.setEnabled(isActive);
		}
		
		// Internal class to manage the listener attached to the combobox
		private class ComboListener implements ItemListener {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == (ItemEvent.SELECTED)) {
					comboAction();
		        }
			} 
		}

		public void comboAction() {
			String item = (String)(fCombo.getSelectedItem());
		    // Approximation writes GradObj "off" and Hessian "off".
		    if (item.equals(derivativesApprox)) {
		    	models.putValueToOptionModels("GradObj","off");
		    	models.putValueToOptionModels("Hessian","off");
		    }
		    else if (item.equals(derivativesGrad)) {
		    	// Gradient writes GradObj "on" and Hessian "off".
		    	models.putValueToOptionModels("GradObj","on");
		    	models.putValueToOptionModels("Hessian","off");
		    }
		    else { // hessian on
		    	models.putValueToOptionModels("GradObj","on");
		    	String hessian = models.getCompleteOptionModelValue("Hessian");
		    	// Gradient-and-Hessian keeps a stored "user-supplied" Hessian and otherwise writes
		    	// "on".
		    	if (!hessian.equals("user-supplied")) {
			    	models.putValueToOptionModels("Hessian","on");
		    	}
		    }
		    
		}
		
		public MJComboBox getCombo() {
			return fCombo;
		}
	}

	//*****************************************************************************	
	// Combo box for fmincon's derivatives
	//*****************************************************************************
	// This wigdet has to be notified when the algorithm is changed in order to update the contents 
	// of the combo box. 
	public class FminconDerivComboBox extends OptimGUIOption implements OptimGUI.OptionChangedListener {	
		 
	    private MJComboBox fCombo;    // The combobox
	    private ComboListener fComboListener = new ComboListener();
	    
	    String derivativesApprox   = OptimGUI.getString("choice.Approx");
	    String derivativesGrad     = OptimGUI.getString("choice.Grad");
	    String derivativesGradHess = OptimGUI.getString("choice.GradHess");

		public FminconDerivComboBox(String name) {
			super(name);
			// The widget owns GradObj and Hessian.
			super.setOptionFields(new String[] {"GradObj", "Hessian"});
			fCombo = new MJComboBox(new Object[] {derivativesApprox, derivativesGrad, derivativesGradHess});
			// Notified when Algorithm changes so the list of choices can follow it.
			OptimGUI.getOptimGUI().registerInterestInOptionChanging("Algorithm",this); // to be notified when the algorithm changes 
		    fCombo.setName(name + "ComboBox");
		    fCombo.addItemListener(fComboListener);
		}

		// Check the Hessian and add or remove items in the combo box when the algorithm changes
		public void optionChanged(String optionName, Object newValue) {
			if (optionName.equals("Algorithm")) {
				// Trust-region-reflective or unset checks the stored Hessian value.
				if (newValue.equals("trust-region-reflective") || newValue.equals("[]")) {				
					trustRegionHessianCheck(models.getCompleteOptionModel());
				} else if (newValue.equals("interior-point")) {
					// Interior-point changes Hessian "off" or "on" to a supported value and
					// refreshes the Hessian widget.
					interiorPointHessianCheck(models.getCompleteOptionModel(), true);
				}
				if (addOrRemoveComboStrings(newValue)) {
					// When the selected Hessian choice was removed, the gradient choice is
					// selected.
					fCombo.setSelectedItem(derivativesGrad);
				}
			}
		}

		// Add or remove the Hessian choice depending on the algorithm.
		// Returns true if the selected item has been removed.
		private boolean addOrRemoveComboStrings(Object newValue) {
			boolean removedSelected = false;
			// Trust-region-reflective or unset adds the third choice when missing.
			if ((newValue.equals("trust-region-reflective") || newValue.equals("[]")) && fCombo.getItemCount()==2) {
				fCombo.addItem(derivativesGradHess);
			} else if ( (newValue.equals("active-set") || newValue.equals("interior-point")) && 
					    (fCombo.getItemCount()==3)) {
				int index = fCombo.getSelectedIndex();
				fCombo.removeItemAt(2);
				// Reports whether the removed item had been selected.
				if (index == 2) {
					removedSelected = true;
				}
			}
			return removedSelected;
		}
		
		// Update the GUI with new settings based on the new model values. 
		//
		public  Hashtable<String,String> updateGUI(Hashtable<String,String> newModels) {
			String newValueAlg  = models.getModelValue(newModels, "Algorithm");
			String newValueGrad = models.getModelValue(newModels, "GradObj");
			// Sets the choice list from the incoming Algorithm before selecting.
			addOrRemoveComboStrings(newValueAlg);
			// Active-set looks only at GradObj.
			if (newValueAlg.equals("active-set")) {
				if (newValueGrad.equals("on")) {
					fCombo.setSelectedItem(derivativesGrad);
				}
				else {
					fCombo.setSelectedItem(derivativesApprox);
				}				
			}
			else if (newValueAlg.equals("interior-point")) {
				// Interior-point corrects the Hessian value first and then selects by GradObj.
				interiorPointHessianCheck(newModels, true);
				if (newValueGrad.equals("on")) {
					fCombo.setSelectedItem(derivativesGrad);
				}
				else {
					fCombo.setSelectedItem(derivativesApprox);										
				}
			} else { // any other algorithm or []
				// For other values the trust-region check returns the Hessian value, with "off"
				// replacing an unsupported one.
				String valueHess = trustRegionHessianCheck(newModels);
				// Hessian "on" or "user-supplied" selects gradient-and-Hessian.
				if (valueHess.equals("on") || valueHess.equals("user-supplied")) {
					fCombo.setSelectedItem(derivativesGradHess);
				}
				else if (newValueGrad.equals("on")) {
					fCombo.setSelectedItem(derivativesGrad);
				}
				else {
					fCombo.setSelectedItem(derivativesApprox);
				}				
			}
			return newModels;				
		}

		// Set or reset the widget 
		public void setDefault(String value) {
			// Restores the third choice before selecting approximation.
			if (fCombo.getItemCount()==2) {
				getCombo().addItem(derivativesGradHess);
			}
			fCombo.setSelectedItem(derivativesApprox);
		}
		
		// Action to response to an enable/disable message (needed by the base class). 
		public void setEnabled(boolean isActive) {
			fCombo.setEnabled(isActive);
		}
		
		// Internal class to manage the listener attached to the combobox
		private class ComboListener implements ItemListener {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == (ItemEvent.SELECTED)) {
					comboAction();
		        }
			} 
		}

		public void comboAction() {
		    // Reads the algorithm already stored, which decides whether Hessian is also written.
		    String oldValueAlg  = models.getCompleteOptionModelValue("Algorithm");
			String item = (String)(fCombo.getSelectedItem());
		    if (item.equals(derivativesApprox)) {
		    	models.putValueToOptionModels("GradObj","off");
		    	// Approximation sets Hessian "off" only for trust-region-reflective or unset;
		    	// other algorithms keep their Hessian setting.
		    	if (oldValueAlg.equals("trust-region-reflective") || oldValueAlg.equals("[]")) {
		    		models.putValueToOptionModels("Hessian","off");
		    	}
		    }
		    else if (item.equals(derivativesGrad)) {
		    	models.putValueToOptionModels("GradObj","on");
		    	// Gradient follows the same rule for Hessian.
		    	if (oldValueAlg.equals("trust-region-reflective") || oldValueAlg.equals("[]")) {
		    		models.putValueToOptionModels("Hessian","off");
		    	}
		    } else {//hessian on		    	 
		    	models.putValueToOptionModels("GradObj","on");
		    	String hessian = models.getCompleteOptionModelValue("Hessian");
		    	// Gradient-and-Hessian keeps a stored "user-supplied" and otherwise writes "on".
		    	if (!hessian.equals("user-supplied")) {
		    	    models.putValueToOptionModels("Hessian","on");
		    	}
		    }
		}
		public MJComboBox getCombo() {
			return fCombo;
		}
	}

	private String interiorPointHessianCheck(Hashtable<String,String> newModels, boolean updateWidget) {
		String action = null;
		String valueHess = models.getModelValue(newModels,"Hessian");
		// For interior-point, "off" becomes "bfgs" and "on" becomes "user-supplied", while other
		// values pass through.
		if (valueHess.equals("off")) { // must be changed to the default value
			action = "bfgs";
			// When fmincon is selected, the replacement goes into the models, newModels and the
			// changed-because-invalid model.
			handleIncompatibleValue(newModels, "fmincon", "Hessian", valueHess, "interior-point", action);
			// The Hessian widget is reloaded from the complete model, which already holds the
			// replacement.
			if (updateWidget) {
				((FminconInteriorPointHessian)(getOption("Hessian"))).updateGUI(models.getCompleteOptionModel());
			}
		} else if (valueHess.equals("on")) { // must be changed to "user-supplied"
			action = "user-supplied";
			handleIncompatibleValue(newModels, "fmincon", "Hessian", valueHess, "interior-point", action);
			if (updateWidget) {
				((FminconInteriorPointHessian)(getOption("Hessian"))).updateGUI(models.getCompleteOptionModel());
			}
		} else {
			// Returns the value that applies after the check.
			action = valueHess;
		}			
		return action;
	}

	// Check the correctness of the Hessian value
	private String trustRegionHessianCheck(Hashtable<String,String> newModels) {
		String valueHess = models.getModelValue(newModels,"Hessian");
		// For trust-region-reflective only "[]", "on", "off" and "user-supplied" are understood.
		if (valueHess.equals("[]") || valueHess.equals("on")  || 
			valueHess.equals("off") || valueHess.equals("user-supplied"))
		{
			// correct value or default; nothing to do
			return valueHess;
		} else {
			// must be changed
			String action = "off";
			// Any other value is replaced by "off", reported when fmincon is selected, and
			// returned.
			handleIncompatibleValue(newModels, "fmincon", "Hessian", valueHess, "trust-region-reflective", action);
			return action;
		}			
	}

     public class OptionComboBoxWithExtraFields extends OptimGUIOption
                                          implements ActionListener
    {
        private ComboListener fComboListener = new ComboListener();
        /**
         * The choices offered, in combo order; each may carry parameter widgets.
         */
        FunctionHandle [] functions;
        /**
         * The choice whose parameters are shown and written.
         */
        FunctionHandle currentFunction = null;
        MJComboBox combo;
        MJPanel panel;
        GridBagConstraints gbc;
        int row;
        /**
         * First grid row below the combo, where parameter widgets and spacers start.
         */
        int paramStartRow = 0;
        MJLabel spacerLabel1 = new MJLabel(" ");
        MJLabel spacerLabel2 = new MJLabel(" ");
        MJLabel spacerLabel3 = new MJLabel(" ");
        MJLabel spacerLabel4 = new MJLabel(" ");
        /**
         * Four spacer labels bound numExtraRows to at most 4.
         */
        MJLabel [] spacerLabelArray = new MJLabel[4];
        /**
         * The spacers and parameter widgets now on the panel, so the next change can remove them.
         */
        Vector<MJLabel> addedSpacers = new Vector<MJLabel>();
        Vector<CooperativeWidget> addedCoopWidgets = new Vector<CooperativeWidget>();
        /**
         * Rows reserved below the combo whatever the choice, so later options keep their rows.
         */
        int numExtraRows = 0;


        MJLabel label;
        String [] choices;
        String [] functionNames;
        String defaultStr;
        String optionName;

        public OptionComboBoxWithExtraFields(String fieldName, String description, FunctionHandle [] functions,
                                             String defaultStr, int numExtraRows)
        {
            // The five-argument form writes the field named after the widget.
            this(fieldName, description, functions, defaultStr, numExtraRows, fieldName);
        }

        public OptionComboBoxWithExtraFields(String fieldName, String description, FunctionHandle [] functions,
                                             String defaultStr, int numExtraRows, String optionName)
        {
            super(fieldName);
            this.optionName = optionName;
            super.setOptionFields( new String [] {this.optionName} );

            // Runs before the spacer array is filled; it sizes the four labels directly.
            resizeSpacerLabels();
            this.label = new MJLabel(description);
            this.functions = functions;
            this.defaultStr = defaultStr;
            this.choices = new String[functions.length];
            this.functionNames = new String[functions.length];
            spacerLabelArray[0] = spacerLabel1;
            spacerLabelArray[1] = spacerLabel2;
            spacerLabelArray[2] = spacerLabel3;
            spacerLabelArray[3] = spacerLabel4;
            this.numExtraRows = numExtraRows;

            // Collects labels and function names and sends every parameter widget's actions here.
            for (int i=0; i<functions.length; i++)
            {
                choices[i] = functions[i].choiceLabel;
                functionNames[i] = functions[i].functionName;

                if (functions[i].parameters != null)
                {
                    for ( CooperativeWidget cw : functions[i].parameters)
                    {
                        // Editing any parameter rewrites the option from the current choice.
                        cw.addActionListener(this);
                    }
                }
            }

            combo = new MJComboBox(choices);
            combo.setName(fieldName + "ComboBox");
            // The first choice is current, and the combo starts on it.
            currentFunction = functions[0];
            combo.addItemListener(this.fComboListener);
        }

        private class ComboListener implements ItemListener {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                   // A user selection lays out the new parameters and writes the option.
                   comboListenerAction(true);
                }
            }
        }

        public void setConditionallyEnabledState(boolean conditionallyEnabledState)
        {
            // Stores the state in the base class and then enables or disables the widget.
            super.setConditionallyEnabledState(conditionallyEnabledState);
            this.setEnabled(conditionallyEnabledState);
        }


        /**
         * Called whenever the GUI must be enabled or disabled. There are
         * many different contexts in which this can happen. To determine current
         * state, clients should call getter methods in OptimGUIOptimModels,
         * OptimGUIPanels, the solver GUI and this option widget.
         * @param b the new enabled state
         */
       public void setEnabled(boolean b) {
           this.label.setEnabled(b);
           this.combo.setEnabled(b);
           // Only the current choice's parameters are on the panel, so only those are switched.
           if (this.currentFunction != null && this.currentFunction.parameters != null)
           {
               for (CooperativeWidget cw : this.currentFunction.parameters)
               {
                   cw.setEnabled(b);
               }
           }
       }

       /**
        * From the ActionListener interface. When action is received, combines
        * value from the combo-box and the parameter field into a value string and
        * places it into the appropriate option models in OptimGUIOptModels
        * @param e the action event
        */
       public void actionPerformed(ActionEvent e)
       {
           String value;

           // A choice without parameters writes its function name, for example "@fitscalingrank",
           // or "[]" for a default choice.
           if (this.currentFunction.parameters == null)
           {
               value = this.currentFunction.functionName;
           }
           else if (this.currentFunction.functionName.equals("CustomFunction"))
           {
               // The custom choice writes its text field's value as the whole option, for example
               // "@myscale".
               value = this.currentFunction.parameters[0].getValue();
           }
           else
           {
               // Other choices with parameters build "{ name, [p1], [p2] }"; Top with quantity 0.4
               // gives "{ @fitscalingtop, [0.4] }".
               value = "{ " + this.currentFunction.functionName;
               for (CooperativeWidget param : this.currentFunction.parameters)
               {
                    value = value + ", " + "[" + param.getValue() + "]";
               }
               value = value + " }";
           }
           models.putValueToOptionModels(optionName, value);
       }

       /**
        * Tells ComboBox what action to take
        * @param fireAction boolean indicating if action should be fired
        */
       public void comboListenerAction(boolean fireAction)
       {

           // Previous spacers and parameter widgets come off before the new layout.
           for (int i=0; i<addedSpacers.size(); i++)
           {
               this.panel.remove(addedSpacers.elementAt(i));
           }
           addedSpacers.removeAllElements();

           for (int i=0; i<addedCoopWidgets.size(); i++)
           {
               addedCoopWidgets.elementAt(i).removeFromPanel(this.panel);
           }
           addedCoopWidgets.removeAllElements();

           String value = (String) combo.getSelectedItem();

           // Finds the choice by its label; if none matches, the current choice stays.
           for (FunctionHandle function : functions)
           {
               if (value.equals(function.choiceLabel))
               {
                   currentFunction = function;
                   break;
               }
           }
           int i = 0;
           int newRow = this.paramStartRow;
           if (currentFunction.parameters != null)
           {
               while (i < currentFunction.parameters.length)
               {
                  CooperativeWidget cw = currentFunction.parameters[i];
                  // Parameter widgets are placed from paramStartRow and each returns the next free
                  // row.
                  newRow = cw.addToPanel(this.panel,this.gbc,newRow);
                  addedCoopWidgets.addElement(cw);
                  i++;
               }
           }
           int c = 0;
           // Spacers fill the rows parameters left unused, so the block always spans numExtraRows
           // rows. With 2 reserved rows and a parameter taking one row, one spacer is added.
           int numAddRows = this.paramStartRow + this.numExtraRows - newRow;
           while (c < numAddRows)
           {
                // c indexes the four spacer labels, so at most four spacers are added.
                newRow = addSpacerRows(newRow,c);
                c++;
           }
           // The panel is laid out again and repainted after components change.
           this.panel.validate();
           this.panel.repaint();
           // addToPanel passes false so the first layout writes nothing.
           if (fireAction)
           {
               this.actionPerformed(null);
           }
       }

        /**
         * @see OptimGUIOption
         * Method to change the state of this option widget when a specified model changes.
         * Returns a Hashtable of updated models
         *
         * @param cM the current state of the models
         * @return the updated models
         */
        Hashtable updateGUI(Hashtable cM) {

            // A missing field resets the widget through initWidget.
            if (cM.containsKey(optionName))
            {
                String opts = (String) cM.get(optionName);

                opts = opts.trim();
                // Brackets, braces, spaces and commas are delimiters, so "{ @fitscalingtop, [0.3]
                // }" yields "@fitscalingtop" and "0.3".
                StringTokenizer st = new StringTokenizer(opts,"[]{} ,");
                // An empty or delimiter-only value, such as the unset "[]", names no function.
                if (!st.hasMoreTokens())
                {
                    initWidget();
                    return cM;
                }
                currentFunction = null;
                String name = st.nextToken();
                // An unknown first name is treated as the custom choice.
                name = fieldToFunctionName(name);

                // If no choice has that name, as when a combo has no custom choice,
                // currentFunction stays null and the widget is left as it is.
                setCurrentFunctionFromName(name);
                if (currentFunction != null)
                {
                    if (name.equals("CustomFunction"))
                    {
                        // The custom field gets the whole trimmed value, for example "@myscale".
                        this.currentFunction.parameters[0].setValue(opts);
                    }
                    else
                    {
                        if (this.currentFunction.parameters != null)
                        {
                            for (CooperativeWidget param : this.currentFunction.parameters)
                            {
                               // Parameter values are taken in order; extra tokens are ignored and
                               // missing ones leave earlier values.
                               if (st.hasMoreTokens())
                               {
                                   param.setValue(st.nextToken());
                               }
                            }
                        }
                    }
                    // The listener stays attached, so a selection change lays out the parameters
                    // and writes the option.
                    this.combo.setSelectedItem(this.currentFunction.choiceLabel);
                }
            }
            else
            {
                initWidget();
            }
            return cM;
        }

        private String fieldToFunctionName(String opts)
        {
            boolean isFunctionName = false;
            // Returns the name when it matches a choice and "CustomFunction" otherwise.
            for (String name : functionNames)
            {
                if (opts.equals(name))
                {
                    isFunctionName = true;
                    break;
                }
            }
            if (!isFunctionName)
                opts = "CustomFunction";
            return opts;
        }

        private void setCurrentFunctionFromName(String opts)
        {
            // Stops at the first match; no match leaves currentFunction unchanged.
            for (int i=0; i<functionNames.length; i++)
            {
                if (opts.equals(functionNames[i]))
                {
                    currentFunction = functions[i];
                    break;
                }
            }
        }

        public void setDefault(String value)
        {
            String valueToSet;

            // An empty argument, as from resetDefaults, selects the constructor default label.
            if (value.equals(""))
            {
                valueToSet = this.defaultStr;
            }
            else
            {
                valueToSet = value;
            }
            // Every choice's parameters return to their defaults, not just the current ones.
            for (FunctionHandle function : functions)
            {
                if (function.parameters != null)
                {
                    for (CooperativeWidget param : function.parameters)
                    {
                        param.setDefault();
                    }
                }
            }

            // Options of the selected solver are selected and then written as "[]"; the "[]" comes
            // after the listener's write, so it is the stored value.
            if (optimGUIPanels.getOptimSolvers().getSelectedSolver().isSolverOption(optionName))
            {
                combo.setSelectedItem(valueToSet);
                models.putValueToOptionModels(optionName,"[]");
            }
            else
            {
                    // Options of other solvers change only the widget, with the listener off so
                    // nothing is written.
                    combo.removeItemListener(fComboListener);
                    combo.setSelectedItem(valueToSet);
                    combo.addItemListener(fComboListener);
            }
         }

        public void initWidget()
        {
            // The listener stays attached, so a selection change here lays out and writes the
            // default.
            this.combo.setSelectedItem(this.defaultStr);
            for (FunctionHandle function : functions)
            {
                if (function.parameters != null)
                {
                    for (CooperativeWidget param : function.parameters)
                    {
                        param.setDefault();
                    }
                }
            }
        }

        /**
         * @see OptimGUIOption
         * Method to add options to the app panel.
         *
         * @param p the option panel to add options to
         * @param gbC the GridBagConstraints to apply
         * @param i the current row in the grid
         * @return the current row in the grid
         */
        public int addToPanel(MJPanel p, GridBagConstraints gbC, int i) {

            // Keeps the panel and constraints so comboListenerAction can change the layout later.
            this.panel = p;
            this.gbc = gbC;
            this.row  = i;
            // LINE-UP DESCRIPTION ON LEFT
            this.gbc.gridx   = 0;                 // In Column 0
            this.gbc.gridy   = this.row;                 // Current Row
            this.gbc.insets  = initialInsets;      // Top pad
            this.gbc.fill    = GridBagConstraints.NONE;
            this.gbc.anchor  = GridBagConstraints.LINE_START;
            this.gbc.weightx = 0.0;               // No weight
            this.gbc.gridwidth = 1;
            p.add(this.label, gbC);
            // JUSTIFY comboption field(s) on the right
            this.gbc.gridx   = 1;                 // In Column 1
            this.gbc.gridy   = this.row;                 // Current Row
            this.gbc.insets  = finalInsets;        // Final pad
            this.gbc.fill    = GridBagConstraints.HORIZONTAL;
            // Stuff extra horizontal space here
            this.gbc.anchor  = GridBagConstraints.LINE_END;
            this.gbc.weightx = 1.0;               // Extra weight
            this.gbc.gridwidth = 3;
            p.add(this.combo, gbC);
            row++;
            // Parameters start on the row after the combo.
            this.paramStartRow = row;
            for (int c = 0; c < this.numExtraRows; c++)
            {
                 // Reserves the extra rows with spacers first.
                 row = this.addSpacerRows(row,c);
            }
            // Replaces those spacers with the current choice's parameters without writing.
            this.comboListenerAction(false);
            p.revalidate();
            p.repaint();
            // Returns the row after the reserved block.
            return row;
        }

        private int addSpacerRows(int row, int c)
        {
            this.gbc.gridx   = 0;                 // In Column 0
            this.gbc.gridy   = row;
            this.gbc.weightx = 0.0;               // No weight
            this.gbc.gridwidth = 1;
            // c must be below 4, the size of spacerLabelArray.
            panel.add(this.spacerLabelArray[c], gbc);
            addedSpacers.addElement(this.spacerLabelArray[c]);
            row++;
            return row;
        }

        private void resizeSpacerLabels()
        {
            Dimension size = spacerLabel1.getPreferredSize();
            // Each spacer has the same height as a parameter row.
            size.height = optimGUI.getCoopWidgetHeight();
            this.spacerLabel1.setPreferredSize(size);
            this.spacerLabel2.setPreferredSize(size);
            this.spacerLabel3.setPreferredSize(size);

            this.spacerLabel4.setPreferredSize(size);
        }
        public CooperativeWidget getCooperativeWidget(String functionName, String paramName)
        {
            FunctionHandle fn = null;
            CooperativeWidget wdgt = null;
            for (FunctionHandle check : this.functions)
            {
                // Matches by choice label, not function name.
                if (functionName.equals(check.choiceLabel))
                {
                    fn = check;
                    break;
                }
            }
            if (fn != null)
            {
                for (CooperativeWidget w : fn.parameters)
                {
                    // Returns null when no choice or widget matches.
                    if (w.getWidgetIdentifier().equals(paramName))
                    {
                        wdgt = w;
                        break;
                    }
                }
            }
            return wdgt;

        }
    }

    public class FminconInteriorPointHessian extends OptimGUIOption
                                            implements ActionListener
    {
        private ComboListener fComboListener = new ComboListener();
        FunctionHandle [] functions;
        FunctionHandle currentFunction = null;
        MJComboBox combo;
        MJPanel panel;
        GridBagConstraints gbc;
        int row;
        int paramStartRow = 0;
        MJLabel spacerLabel1 = new MJLabel(" ");
        MJLabel spacerLabel2 = new MJLabel(" ");
        MJLabel spacerLabel3 = new MJLabel(" ");

        /**
         * Three spacers, matching the three rows reserved below this combo.
         */
        MJLabel [] spacerLabelArray = new MJLabel[3];

        Vector<MJLabel> addedSpacers = new Vector<MJLabel>();
        Vector<CooperativeWidget> addedCoopWidgets = new Vector<CooperativeWidget>();
        /**
         * Three rows are reserved below the combo.
         */
        int numExtraItems = 3;


        MJLabel label;
        String [] choices;
        String [] functionNames;
        String defaultStr;
        String optionName;

        public FminconInteriorPointHessian(String optionName,
                                           String description, FunctionHandle [] functions,
                                           String defaultStr)
        {
            super(optionName);
            this.optionName = optionName;

            resizeSpacerLabels();

            // A leading space is added before the description.
            this.label = new MJLabel(" " + description);
            this.functions = functions;
            this.defaultStr = defaultStr;
            this.choices = new String[functions.length];
            this.functionNames = new String[functions.length];
            spacerLabelArray[0] = spacerLabel1;
            spacerLabelArray[1] = spacerLabel2;
            spacerLabelArray[2] = spacerLabel3;

            // Collects labels and function names and sends every parameter widget's actions here.
            for (int i=0; i<functions.length; i++)
            {
                choices[i] = functions[i].choiceLabel;
                functionNames[i] = functions[i].functionName;
                if (functions[i].parameters != null)
                {
                    for (CooperativeWidget cw : functions[i].parameters)
                    {
                        cw.addActionListener(this);
                    }
                }
            }
            combo = new MJComboBox(choices);
            // The first choice is current, and the combo starts on it.
            currentFunction = functions[0];
            combo.setName(optionName+"ComboBox");
            combo.addItemListener(this.fComboListener);
        }

        private class ComboListener implements ItemListener {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                   // A user selection lays out the new parameters and writes the option.
                   comboListenerAction(true);
                }
            }
        }

        public void setConditionallyEnabledState(boolean conditionallyEnabledState)
        {
            super.setConditionallyEnabledState(conditionallyEnabledState);
            // Stores the state in the base class and then enables or disables the widget.
            this.setEnabled(conditionallyEnabledState);
        }



        /**
         * Called whenever the GUI must be enabled or disabled. There are
         * many different contexts in which this can happen. To determine current
         * state, clients should call getter methods in OptimGUIOptimModels,
         * OptimGUIPanels, the solver GUI and this option widget.
         * @param b the new enabled state
         */
       public void setEnabled(boolean b) {

           this.label.setEnabled(b);
           this.combo.setEnabled(b);
           if (this.currentFunction != null && this.currentFunction.parameters != null)
           {
               for (CooperativeWidget cw : this.currentFunction.parameters)
               {
                   cw.setEnabled(b);
               }
           }
       }

        /**
         * From the ActionListener interface. When action is received, combines
         * value from the combo-box and the parameter field into a value string and
         * places it into the appropriate option models in OptimGUIOptModels
         */

       public void actionPerformed(ActionEvent e)
       {
           String value;
           // Choices write their function name, such as "bfgs", "fin-diff-grads" or
           // "user-supplied".
           value = this.currentFunction.functionName;
           if (this.currentFunction.functionName.equals("lbfgs"))
           {
               CooperativeWidget param0 = this.currentFunction.parameters[0];
               // L-BFGS with memory 10 writes "{'lbfgs' 10}"; an empty or "[]" memory writes plain
               // "lbfgs".
               if (!param0.getValue().equals("[]") && !param0.getValue().trim().equals(""))
               {
                   value = "{'lbfgs' " + param0.getValue().trim() + "}";
               }
           }

           models.putValueToOptionModels(optionName, value);
        }

       /**
        * Tells ComboBox what action to take
        * @param fireAction boolean indicating if action should be fired
        */
       public void comboListenerAction(boolean fireAction)
       {

           // Previous spacers and parameter widgets come off before the new layout.
           for (int i=0; i<addedSpacers.size(); i++)
           {
               this.panel.remove(addedSpacers.elementAt(i));
           }
           addedSpacers.removeAllElements();
           for (int i=0; i<addedCoopWidgets.size(); i++)
           {
               addedCoopWidgets.elementAt(i).removeFromPanel(this.panel);
           }
           addedCoopWidgets.removeAllElements();


           String value = (String) combo.getSelectedItem();
           for (FunctionHandle function : functions)
           {
               if (value.equals(function.choiceLabel))
               {
                   currentFunction = function;
                   break;
               }
           }
           int i = 0;

           int newRow = this.paramStartRow;
           if (currentFunction.parameters != null)
           {
               while (i < currentFunction.parameters.length)
               {
                  CooperativeWidget cw = currentFunction.parameters[i];
                  // Parameter widgets are placed from paramStartRow, each returning the next free
                  // row.
                  newRow = cw.addToPanel(this.panel,this.gbc,newRow);
                  addedCoopWidgets.addElement(cw);
                  i++;
               }
               if (currentFunction.functionName.equals("lbfgs"))
               {
                   // L-BFGS adds one spacer after its memory field.
                   addSpacerRows(newRow, 0);
               }
           }
           else
           {
               int c = 0;
               // A choice without parameters fills all three reserved rows with spacers.
               while (c < 3)
               {
                    newRow = addSpacerRows(newRow,c);
                    c++;
               }
           }
           // The panel is laid out again and repainted after components change.
           this.panel.validate();
           this.panel.repaint();
           if (fireAction)
               this.actionPerformed(null);
       }

        /**
         * @see OptimGUIOption
         * Method to change the state of this option widget when a specified model changes.
         * Returns a Hashtable of updated models
         *
         * @param cM the current state of the models
         * @return the updated models
         */
        Hashtable updateGUI(Hashtable<String,String> cM) {

            String optVal = models.getModelValue(cM,optionName);
            // An unset Hessian resets the widget.
            if (optVal.equals("[]"))
            {
                setDefault("");
            }
            else
            {
                String algorithm = models.getModelValue(cM,"Algorithm");
                // Only interior-point reads the Hessian value into the widget.
                if(algorithm.equals("interior-point"))
                {
                    // The check turns "off" into "bfgs" and "on" into "user-supplied" before
                    // parsing.
                    String opts = interiorPointHessianCheck(cM,false);
                    currentFunction = null;
                    // Single quotes are delimiters too, so "{'lbfgs' 5}" yields "lbfgs" and "5".
                    StringTokenizer st = new StringTokenizer(opts,"[]{} ,'");
                    opts = st.nextToken();
                    opts = fieldToFunctionName(opts);

                    setCurrentFunctionFromName(opts);
                    if (currentFunction != null)
                    {
                        // User-supplied keeps its widget's own state; other choices take parameter
                        // tokens in order.
                        if (!currentFunction.functionName.equals("user-supplied"))
                        {
                            if (currentFunction.parameters != null)
                            {
                                for (CooperativeWidget param : currentFunction.parameters)
                                {
                                   if (st.hasMoreTokens())
                                   {
                                       param.setValue(st.nextToken());
                                   }
                                }
                            }
                        }
                        // The listener stays attached, so a selection change lays out and writes
                        // the option.
                        this.combo.setSelectedItem(this.currentFunction.choiceLabel);
                    }
                }
                else if(algorithm.equals("trust-region-reflective"))
                {
                    // Trust-region-reflective only checks the stored Hessian and shows the default
                    // choice.
                    trustRegionHessianCheck(cM);
                    this.combo.setSelectedItem(this.defaultStr);
                }
                else
                {
                    //other algorithms need no checks,
                    //so a normal update is performed
                    combo.removeItemListener(fComboListener);
                    combo.setSelectedItem(this.defaultStr);
                    combo.addItemListener(this.fComboListener);
                    comboListenerAction(false);
                }
            }
            return cM;
        }

        private String fieldToFunctionName(String opts)
        {
            boolean isFunctionName = false;
            for (String name : functionNames)
            {
                if (opts.equals(name))
                {
                    isFunctionName = true;
                    break;
                }
            }
            if (!isFunctionName)
                opts = "CustomFunction";
            return opts;
        }

        private void setCurrentFunctionFromName(String opts)
        {
            for (int i=0; i<functionNames.length; i++)
            {
                if (opts.equals(functionNames[i]))
                {
                    currentFunction = functions[i];
                    break;
                }
            }
        }

        public void setDefault(String value)
        {
            // Every choice's parameters return to their defaults.
            for (FunctionHandle function : functions)
            {
                if (function.parameters != null)
                {
                    for (CooperativeWidget param : function.parameters)
                    {
                        param.setDefault();
                    }
                }
            }
            // Options of the selected solver are selected and then written as "[]", which is the
            // final stored value.
            if (optimGUIPanels.getOptimSolvers().getSelectedSolver().isSolverOption(optionName))
            {
                combo.setSelectedItem(this.defaultStr);
                models.putValueToOptionModels(optionName,"[]");
            }
            else
            {
                    // Options of other solvers change only the widget, with the listener off.
                    combo.removeItemListener(fComboListener);
                    combo.setSelectedItem(this.defaultStr);
                    combo.addItemListener(fComboListener);
            }
         }


        /**
         * @see OptimGUIOption
         * Method to add options to the app panel.
         *
         * @param p the option panel to add options to
         * @param gbC the GridBagConstraints to apply
         * @param i the current row in the grid
         * @return the current row in the grid
         */
        public int addToPanel(MJPanel p, GridBagConstraints gbC,int i) {

            this.panel = p;
            this.gbc = gbC;
            this.row  = i;
            // LINE-UP DESCRIPTION ON LEFT
            this.gbc.gridx   = 0;                 // In Column 0
            this.gbc.gridy   = this.row;                 // Current Row
            this.gbc.insets  = initialInsets;      // Top pad
            this.gbc.fill    = GridBagConstraints.NONE;
            this.gbc.anchor  = GridBagConstraints.LINE_START;
            this.gbc.weightx = 0.0;               // No weight
            this.gbc.gridwidth = 1;
            p.add(this.label, gbC);
            // JUSTIFY comboption field(s) on the right
            this.gbc.gridx   = 1;                 // In Column 1
            this.gbc.gridy   = this.row;                 // Current Row
            this.gbc.insets  = finalInsets;        // Final pad
            this.gbc.fill    = GridBagConstraints.HORIZONTAL;
            // Stuff extra horizontal space here
            this.gbc.anchor  = GridBagConstraints.LINE_END;
            this.gbc.weightx = 1.0;               // Extra weight
            this.gbc.gridwidth = 3;
            p.add(this.combo, gbC);
            row++;
            // Parameters start on the row after the combo.
            this.paramStartRow = row;
            int c = 0;
            while (c < this.numExtraItems)
            {
                 row = this.addSpacerRows(row,c);
                 c++;
            }
            // Replaces the reserved spacers with the current choice's layout without writing.
            this.comboListenerAction(false);
            p.revalidate();
            p.repaint();
            return row;
        }

        private int addSpacerRows(int row, int c)
        {
            this.gbc.gridx   = 0;                 // In Column 0
            this.gbc.gridy   = row;
            this.gbc.weightx = 0.0;               // No weight
            this.gbc.gridwidth = 1;
            // c must be below 3, the size of spacerLabelArray.
            panel.add(this.spacerLabelArray[c], gbc);
            addedSpacers.addElement(this.spacerLabelArray[c]);
            row++;
            return row;
        }

        private void resizeSpacerLabels()
        {
            Dimension size = spacerLabel1.getPreferredSize();
            // Each spacer has the same height as a parameter row.
            size.height = optimGUI.getCoopWidgetHeight();
            this.spacerLabel1.setPreferredSize(size);
            this.spacerLabel2.setPreferredSize(size);
            this.spacerLabel3.setPreferredSize(size);
        }
    }

    public OptimGUIOption getOption(String key)
    {
        // Returns null for an unknown key; callers that cast the result need a registered key.
        if (allOptionWidgets.containsKey(key))
        {
            return allOptionWidgets.get(key);
        }
        else
        {
            return null;
        }

    }

    private Hashtable<String,String> handleIncompatibleValue(Hashtable<String,String> msgs, String selectedSolver, String optionName, String optionLabel,
                                      String incompatibleOptionValue, String optionValue)
    {
        // Only the selected solver's incompatible values are reported and replaced; otherwise msgs
        // comes back unchanged.
        if (optimGUIPanels.getOptimSolvers().getSelectedSolver().getSolverName()
            .equals(selectedSolver))
        {
            // The message pattern receives five arguments, at indexes 0 to 4.
            MessageFormat mf = new MessageFormat(OptimGUI.getString("msg.incompatibleValue"));
            Object [] arr = new Object [] {
                optionLabel,
                optionName,
                incompatibleOptionValue,
                optionName,
                optionValue
            };
            MJOptionPane.showMessageDialog(
                    optimGUIPanels,mf.format(arr),
                    OptimGUI.getString("title.incompatibleOptionValues"),
                    javax.swing.JOptionPane.INFORMATION_MESSAGE);
            // The replacement goes into the models, into msgs in place, and into the
            // changed-because-invalid model.
            models.putValueToOptionModels(optionName,optionValue);
            msgs.put(optionName,optionValue);
            models.getChangedBecauseInvalidOptionModel().put(optionName,optionValue);
        }
        // Returns the same table object it was given.
        return msgs;
    }

    public abstract class OptimGUIOption
    {
        String key;
        /**
         * Defaults to a single field equal to the key until a subclass calls setOptionFields.
         */
        String [] optionFields = new String[1];
        /**
         * True until a solver disables the option.
         */
        boolean bConditionallyEnabledState = true;

        public OptimGUIOption(String key)
        {
            this.key = key;
            // Registration happens before subclass fields are initialized, so a subclass
            // constructor's own fields are not yet set at this point.
            allOptionWidgets.put(this.key, this);
            optionFields[0] = this.key;
        }

        String getKey()
        {
            return key;
        }

        void setOptionFields(String [] optionFields)
        {
            // Stores the given array itself.
            this.optionFields = optionFields;
        }

        String [] getOptionFields()
        {
            return optionFields;
        }

        /**
         * The hooks below do nothing by default; widgets override the ones they need.
         */
        void setDefault(String value) {}

        void setTextForDefaultRadio(String text) {}

        Hashtable updateGUI(Hashtable<String,String> cM)
        {
            // Returns the table unchanged by default.
            return cM;
        }

        void setEnabled(boolean b) {}

        int addToPanel(MJPanel p, GridBagConstraints gbC, int i)
        {
            // The default consumes one grid row without adding components.
            i++;
            return i;
        }

        void solverChangedAction(String solverName) {}

        public boolean getConditionallyEnabledState()
        {
            return bConditionallyEnabledState;
        }

        public void setConditionallyEnabledState(boolean bConditionallyEnabledState)
        {
            // Only the flag is stored here; subclasses also enable or disable their widgets.
            this.bConditionallyEnabledState = bConditionallyEnabledState;
        }
    }
}
