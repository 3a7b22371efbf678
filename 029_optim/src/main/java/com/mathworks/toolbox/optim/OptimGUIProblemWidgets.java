/*
 * Builds the input widgets for the Problem section of an optimization GUI and keeps a shared
 * problem model in step with them. Field widgets (text fields, an editable combo box, check boxes
 * and two compound start-point widgets) register themselves by key in a static map. They write
 * their text into the shared models object when the user presses Enter, leaves a field or clicks a
 * radio button. Row objects register by key in a second static map and only place existing
 * components on a 12-column GridBagLayout grid when a caller asks; one widget can appear in
 * several rows and one row can hold several widgets. The constructor must create the widgets
 * before the rows, because each row looks its widgets up by key, and updateProblem reloads a whole
 * saved problem by clearing every widget, refilling it, reloading options and reselecting the
 * solver.
 */
package com.mathworks.toolbox.optim;

import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.MJTextField;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.swing.ButtonGroup;
import javax.swing.ComboBoxModel;
import javax.swing.JSeparator;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Implements the widgets for the Problem part of the GUI. Each widget is an instance of OptimGUIProblemFieldWidget
 */

public class OptimGUIProblemWidgets {
    /**
     * Static, so it is shared by every instance of this class: each row's constructor adds itself
     * here, and a later row with the same key replaces the earlier one. getProblemPanelRow reads
     * it.
     */
    private static HashMap<String, ProblemPanelRow> allProblemPanelRows = new HashMap<String, ProblemPanelRow>();
    /**
     * Static registry filled by the OptimGUIProblemFieldWidget constructor; updateProblem and
     * clearAllProblemFields walk all of its values, and getProblemField looks up by key. HashMap
     * gives no fixed iteration order, so nothing may depend on which widget is visited first.
     */
    private static HashMap<String, OptimGUIProblemFieldWidget> allProblemWidgets = new HashMap<String, OptimGUIProblemFieldWidget>();
    /**
     * Shared models object that every widget writes through putValueToProblemModel; it is set in
     * the constructor before any widget is built, because the widgets' listeners and clear methods
     * read it.
     */
    private OptimGUIModels models;
    /**
     * Labels that several rows reuse: fAlgorithmLabel goes into six algorithm rows. A Swing
     * component has only one parent, so adding it through one row takes it out of any container it
     * was added to before.
     */
    private MJLabel fAlgorithmLabel = new MJLabel(OptimGUI.getString("label.algorithm")),
            fBoundsLabel = new MJLabel(OptimGUI.getString("label.Bounds")),
            fLowerLabel = new MJLabel(OptimGUI.getString("label.Lower")),
            fUpperLabel = new MJLabel(OptimGUI.getString("label.Upper")),
            fLinInEqLabel = new MJLabel(OptimGUI.getString("label.LinInEq")),
            fLinEqLabel = new MJLabel(OptimGUI.getString("label.LinEq")),
            fALabel = new MJLabel(OptimGUI.getString("label.A")),
            fBLabel = new MJLabel(OptimGUI.getString("label.B")),
            fAeqLabel = new MJLabel(OptimGUI.getString("label.Aeq")),
            fBeqLabel = new MJLabel(OptimGUI.getString("label.Beq"));
    /**
     * Gives access to the solver chooser, which updateProblem and the save-state check boxes use
     * to read or set the selected solver.
     */
    private OptimGUIPanels optimGUIPanels;

    /**
     * Insets for the first, middle and last cell of a grid row: all leave 5 pixels below; the
     * first adds 10 on the left, middle cells 5 on the left, and the last cell 5 on the left and
     * 10 on the right. Rows assign these shared objects to gbc directly, so changing one of them
     * changes every row that uses it.
     */
    private Insets initialInsets = new Insets(0, 10, 5, 0),
            internalInsets = new Insets(0, 5, 5, 0),
            finalInsets = new Insets(0, 5, 5, 10);

    /**
     * Order matters: models is fetched before any widget exists, and createProblemRows fetches
     * widgets by key and calls their getters, so running it before createProblemWidgets would give
     * null lookups and a NullPointerException.
     */
    public OptimGUIProblemWidgets(OptimGUIPanels optimGUIPanels) {
        this.optimGUIPanels = optimGUIPanels;
        models = OptimGUIModels.getOptimGUIModels();
        createProblemWidgets();
        createProblemRows();
    }

    /**
     * No reference is kept here because each constructor registers itself in allProblemWidgets.
     * The three start-point widgets X0V1, X0V2 and X0V3 all write the problem field x0, and the
     * keys given an explicit fourth argument (f, C, D, H) write to the OptimGUI key constants
     * instead of their own names.
     */
    public void createProblemWidgets() {

        new ProblemComboBox("objective");
        // Plain bracketed text field for x0; it is placed only by PRStartPointTF.
        new ProblemTextField("X0V1", "", true, "x0");
        // Radio-plus-field start point; it is placed only by PRStartPointWithRadio.
        new BintprogStartPoint("X0V2", "x0");
        // Interval-or-single-point start point; it is placed only by PRFzeroStartPoint.
        new FzeroStartPoint("X0V3", "x0");

        new ProblemTextField("Aineq", "");
        new ProblemTextField("bineq", "");
        new ProblemTextField("Aeq", "");
        new ProblemTextField("beq", "");


        new ProblemTextField("lb", "");
        new ProblemTextField("ub", "");

        new ProblemTextField("nonlcon", "");

        new ProblemTextField("ntheta", "");
        new ProblemTextField("seminfcon", "");

        new ProblemTextField("xdata", "");
        new ProblemTextField("ydata", "");

        new ProblemTextField("fitnessfcn", "");
        new ProblemTextField("nvars", "");

        // The f text field is placed by two rows, PRF and PRHF.
        new ProblemTextField("f", "", true, OptimGUI.F_KEY);
        new ProblemTextField("goal", "");
        new ProblemTextField("weight", "");
        new ProblemTextField("x1", "");
        new ProblemTextField("x2", "");
        new ProblemTextField("C", "", true, OptimGUI.C_KEY);
        new ProblemTextField("D", "", true, OptimGUI.D_KEY);
        new ProblemTextField("H", "", true, OptimGUI.H_KEY);
        // Each save-state check box writes "true" or "false" under its own key; the four
        // GARandChoice keys and the PSRandChoice key differ only in the rule that decides when the
        // box can be enabled.
        new GARandChoice("garandchoice",
                OptimGUI.getString("checkbox.SaveState"), false);
        new GARandChoice("gamultiobjrandchoice",
                OptimGUI.getString("checkbox.SaveState"), false);
        new PSRandChoice("patternsearchrandchoice",
                OptimGUI.getString("checkbox.SaveState"), false);
        new GARandChoice("simulannealbndrandchoice",
                OptimGUI.getString("checkbox.SaveState"), false);
        new GARandChoice("threshacceptbndrandchoice",
                OptimGUI.getString("checkbox.SaveState"), false);
    }


    /**
     * Builds every row and registers it under a PR key; nothing is added to a panel here, which
     * happens later through each row's addToPanel. Several rows share one component (the objective
     * combo in PRObjective and PREquation, the C and d fields in PRCD and PRCD_WITH_CONSTRAINTS,
     * the f field in PRF and PRHF), so only one row of each such pair can hold that component at a
     * time.
     */
    public void createProblemRows() {

        new SeparatorProblemRow("PRSeparator1");
        new SeparatorProblemRow("PRSeparator2");


        // Each cast assumes the key was registered with that subclass; any other type under the
        // key throws ClassCastException here.
        BintprogStartPoint str = (BintprogStartPoint) getProblemField("X0V2");
        new LabelTwoRadiosTextFieldProblemRow("PRStartPointWithRadio",
                new OptimGUIProblemFieldWidget[]{str},
                new MJLabel(OptimGUI.getString("label.StartPoint")),
                str.getx0AlgorithmChooseRB(),
                str.getx0SpecifyRB(),
                str.getTextField());

        FzeroStartPoint sp = (FzeroStartPoint) getProblemField("X0V3");
        new ThreeLabelsTwoRadiosThreeTextFieldsProblemRow("PRFzeroStartPoint", new OptimGUIProblemFieldWidget[]{sp},
                new MJLabel(OptimGUI.getString("label.intervalContainingZero")),
                sp.getSpecifyIntervalRB(),
                new MJLabel(OptimGUI.getString("label.X1")),
                sp.getRangeLowerTF(),
                new MJLabel(OptimGUI.getString("label.X2")),
                sp.getRangeUpperTF(),
                sp.getAlgorithmFindIntervalRB(),
                sp.getSinglePointTF());

        // Heading row with no widgets, so its widget array is null and enable changes leave it as
        // it is.
        new LabelProblemRow("PRConstraintLabel",
                new MJLabel(OptimGUI.getString("label.Constraints")));


        ProblemTextField ftest = (ProblemTextField) getProblemField("f");
        new LabelAndComponentProblemRow("PRF", new OptimGUIProblemFieldWidget[]{ftest},
                new MJLabel("f:"), ftest.getTextField());


        ProblemTextField ff = (ProblemTextField) getProblemField("fitnessfcn");
        new LabelAndComponentProblemRow("PRfitnessfcn", new OptimGUIProblemFieldWidget[]{ff},
                new MJLabel(OptimGUI.getString("label.FitnessFunction")), ff.getTextField());

        ProblemComboBox problemCombo = (ProblemComboBox) getProblemField("objective");
        new LabelAndComponentProblemRow("PRObjective", new OptimGUIProblemFieldWidget[]{problemCombo},
                new MJLabel(OptimGUI.getString("label.ObjectiveFunction")), problemCombo.getCombo());

        // Same combo box as PRObjective under a different label, so both rows show and edit one
        // objective value.
        new LabelAndComponentProblemRow("PREquation", new OptimGUIProblemFieldWidget[]{problemCombo},
                new MJLabel(OptimGUI.getString("label.equation")), problemCombo.getCombo());

        ProblemTextField x0tf = (ProblemTextField) getProblemField("X0V1");
        new LabelAndComponentProblemRow("PRStartPointTF", new OptimGUIProblemFieldWidget[]{x0tf},
                new MJLabel(OptimGUI.getString("label.StartPoint")), x0tf.getTextField());

        ProblemTextField tfAineq = (ProblemTextField) getProblemField("Aineq");
        ProblemTextField tfbineq = (ProblemTextField) getProblemField("bineq");
        // Linear inequality row: heading in columns 0-3, the A label and field in 4-7, the b label
        // and field from 8 to the end. The row keeps the ProblemTextField wrappers so setEnabled
        // reaches them.
        new ConstraintProblemRow("PRLinInEqu", new OptimGUIProblemFieldWidget[]{tfAineq, tfbineq}, fLinInEqLabel, fALabel, tfAineq, fBLabel, tfbineq);

        ProblemTextField tfAeq = (ProblemTextField) getProblemField("Aeq");
        ProblemTextField tfbeq = (ProblemTextField) getProblemField("beq");
        new ConstraintProblemRow("PRLinEqu", new OptimGUIProblemFieldWidget[]{tfAeq, tfbeq}, fLinEqLabel, fAeqLabel, tfAeq, fBeqLabel, tfbeq);


        ProblemTextField tflb = (ProblemTextField) getProblemField("lb");
        ProblemTextField tfub = (ProblemTextField) getProblemField("ub");
        new ConstraintProblemRow("PRBounds", new OptimGUIProblemFieldWidget[]{tflb, tfub}, fBoundsLabel, fLowerLabel, tflb, fUpperLabel, tfub);


        ProblemTextField nvars = (ProblemTextField) getProblemField("nvars");
        new LabelAndComponentProblemRow("PRnvars", new OptimGUIProblemFieldWidget[]{nvars},
                new MJLabel(OptimGUI.getString("label.NumberOfVariables")), nvars.getTextField());

        ProblemTextField nonlconTF = (ProblemTextField) getProblemField("nonlcon");
        // Passing 5 widens the label cell to 5 of the 12 columns, leaving 7 for the field.
        new LabelAndComponentProblemRow("PRNonLinCon", new OptimGUIProblemFieldWidget[]{nonlconTF},
                new MJLabel(OptimGUI.getString("label.nonLinConFun")),
                nonlconTF.getTextField(), 5);


        ProblemTextField goal = (ProblemTextField) getProblemField("goal");
        ProblemTextField weight = (ProblemTextField) getProblemField("weight");
        // The true argument selects the extra-wide split: the goals field spans columns 2-7 and
        // the weights field columns 9-11.
        new TwoLabelsTwoComponentsProblemRow("PRGoalsWeights", new OptimGUIProblemFieldWidget[]{goal, weight},
                new MJLabel(OptimGUI.getString("label.goals")), goal.getTextField(),
                new MJLabel(OptimGUI.getString("label.weights")), weight.getTextField(), true);

        ProblemTextField x1 = (ProblemTextField) getProblemField("x1");
        ProblemTextField x2 = (ProblemTextField) getProblemField("x2");
        new TwoLabelsTwoComponentsProblemRow("PRX1X2", new OptimGUIProblemFieldWidget[]{x1, x2},
                new MJLabel(OptimGUI.getString("label.X1")), x1.getTextField(),
                new MJLabel(OptimGUI.getString("label.X2")), x2.getTextField());

        ProblemTextField ntheta = (ProblemTextField) getProblemField("ntheta");
        new LabelAndComponentProblemRow("PRNumSeminfCon", new OptimGUIProblemFieldWidget[]{ntheta},
                new MJLabel(OptimGUI.getString("label.numberOfSemiInfConstraints")),
                ntheta.getTextField(), 5);

        ProblemTextField seminfcon = (ProblemTextField) getProblemField("seminfcon");
        new LabelAndComponentProblemRow("PRSeminfConFcn", new OptimGUIProblemFieldWidget[]{seminfcon},
                new MJLabel(OptimGUI.getString("label.semiInfConstraintFcn")),
                seminfcon.getTextField(), 5);

        ProblemTextField C = (ProblemTextField) getProblemField("C");
        ProblemTextField D = (ProblemTextField) getProblemField("D");
        new TwoLabelsTwoComponentsProblemRow("PRCD", new OptimGUIProblemFieldWidget[]{C, D},
                new MJLabel("C:"), C.getTextField(),
                new MJLabel("d:"), D.getTextField());

        // Extra-wide copy of PRCD holding the same two text fields, so only one of the two rows
        // can show them.
        new TwoLabelsTwoComponentsProblemRow("PRCD_WITH_CONSTRAINTS", new OptimGUIProblemFieldWidget[]{C, D},
                new MJLabel("C:"), C.getTextField(),
                new MJLabel("d:"), D.getTextField(), true);


        ProblemTextField xdata = (ProblemTextField) getProblemField("xdata");
        ProblemTextField ydata = (ProblemTextField) getProblemField("ydata");
        new TwoLabelsTwoComponentsProblemRow("PRXDataYData", new OptimGUIProblemFieldWidget[]{xdata, ydata},
                new MJLabel(OptimGUI.getString("label.XData")),
                xdata.getTextField(),
                new MJLabel(OptimGUI.getString("label.YData")),
                ydata.getTextField(), true);

        ProblemTextField h = (ProblemTextField) getProblemField("H");
        // Reuses the f text field that PRF also places.
        new TwoLabelsTwoComponentsProblemRow("PRHF", new OptimGUIProblemFieldWidget[]{h, ftest},
                new MJLabel("H:"), h.getTextField(),
                new MJLabel("f:"), ftest.getTextField(), true);


        // The algorithm and derivative rows below borrow combo boxes owned by the option widgets,
        // so they pass null for their problem widgets; each lookup must return the cast type or
        // the cast fails.
        OptimGUIOptionWidgets gW = OptimGUIOptionWidgets.getOptimGUIOptionWidgets();

        OptimGUIOptionWidgets.OptionComboBox opc = (OptimGUIOptionWidgets.OptionComboBox) gW.getOption("FminconAlgorithm");
        new LabelAndComponentProblemRow("PRFminconAlg", null, fAlgorithmLabel, opc.getCombo());

        opc = (OptimGUIOptionWidgets.OptionComboBox) gW.getOption("FminuncAlgorithm");
        new LabelAndComponentProblemRow("PRLargeMediumAlg", null, fAlgorithmLabel, opc.getCombo());

        OptimGUIOptionWidgets.FsolveAlgorithmComboBox fsolveAlg =
                (OptimGUIOptionWidgets.FsolveAlgorithmComboBox) gW.getOption("FsolveAlgorithm");
        new LabelAndComponentProblemRow("PRFsolveAlg", null, fAlgorithmLabel, fsolveAlg.getCombo());

        OptimGUIOptionWidgets.LinprogAlgorithmComboBox  linprogAlg =
                (OptimGUIOptionWidgets.LinprogAlgorithmComboBox) gW.getOption("LinprogAlgorithm");
        new LabelAndComponentProblemRow("PRLinprogAlg", null, fAlgorithmLabel, linprogAlg.getCombo());

        OptimGUIOptionWidgets.LsqAlgorithmComboBox lsqalgorithm =
                (OptimGUIOptionWidgets.LsqAlgorithmComboBox) gW.getOption("LsqcurvefitAlgorithm");
        new LabelAndComponentProblemRow("PRLsqcurvefitAlg", null, fAlgorithmLabel, lsqalgorithm.getCombo());

        lsqalgorithm =
                (OptimGUIOptionWidgets.LsqAlgorithmComboBox) gW.getOption("LsqnonlinAlgorithm");
        new LabelAndComponentProblemRow("PRLsqnonlinAlg", null, fAlgorithmLabel, lsqalgorithm.getCombo());


        OptimGUIOptionWidgets.FminconDerivComboBox fminconDeriv =
                (OptimGUIOptionWidgets.FminconDerivComboBox) gW.getOption("FminconDerivatives");
        new LabelAndComponentProblemRow("PRFminconDeriv", null, new MJLabel(OptimGUI.getString("label.derivatives")), fminconDeriv.getCombo());

        OptimGUIOptionWidgets.FminuncDerivComboBox fminuncDeriv =
                (OptimGUIOptionWidgets.FminuncDerivComboBox) gW.getOption("FminuncDerivatives");
        new LabelAndComponentProblemRow("PRFminuncDeriv", null, new MJLabel(OptimGUI.getString("label.derivatives")), fminuncDeriv.getCombo());

        OptimGUIOptionWidgets.DerivativeComboBox fsolveDeriv =
                (OptimGUIOptionWidgets.DerivativeComboBox) gW.getOption("FsolveDerivatives");
        new LabelAndComponentProblemRow("PRFsolveDeriv", null, new MJLabel(OptimGUI.getString("label.derivatives")), fsolveDeriv.getCombo());

        OptimGUIOptionWidgets.DerivativeComboBox fminimaxDeriv =
                (OptimGUIOptionWidgets.DerivativeComboBox) gW.getOption("FminimaxDerivatives");
        new LabelAndComponentProblemRow("PRFminimaxDeriv", null, new MJLabel(OptimGUI.getString("label.derivatives")), fminimaxDeriv.getCombo());


        OptimGUIOptionWidgets.DerivativeComboBox gradConstr =
                (OptimGUIOptionWidgets.DerivativeComboBox) gW.getOption("GradConstr");
        // Label width 5 gives this derivatives label 5 columns and the combo 7.
        new LabelAndComponentProblemRow("PRGradConstr", null, new MJLabel(OptimGUI.getString("label.derivatives")), gradConstr.getCombo(), 5);


    }


    /**
     * Loads a saved problem and its options into the GUI. Example: a struct whose solver entry is
     * "FSOLVE" selects fsolve; a missing solver key or the value "[]" keeps the default fmincon.
     */
    public void updateProblem(Hashtable problemStruct, Hashtable<String, String> optionsStruct) {
        // Works on a shallow copy; the caller's table is only read.
        Hashtable newProblemStruct = (Hashtable) problemStruct.clone();
        // Clearing first resets every widget and writes its empty value into the model, so fields
        // absent from the struct do not keep values from the previous problem.
        clearAllProblemFields();
        String solver = "fmincon";
        if (newProblemStruct.containsKey("solver") &&
                !(newProblemStruct.get("solver").equals("[]"))) {
            solver = ((String) newProblemStruct.get("solver")).toLowerCase();
        }

        // The shown updateField methods only set widget text and buttons and write nothing to the
        // model; model values stay as clearing left them until a field's listeners fire.
        for (OptimGUIProblemFieldWidget fieldWidget : allProblemWidgets.values()) {
            fieldWidget.updateField(newProblemStruct);
        }

        // Plot functions are refreshed from the raw options before the option model is rebuilt
        // from them.
        OptimGUIOptionWidgets.PlotFunctions plotFunctions =
                (OptimGUIOptionWidgets.PlotFunctions) OptimGUIOptionWidgets.getOptimGUIOptionWidgets().getOption("PlotFcns");
        plotFunctions.reallyUpdateGUI(optionsStruct);

        // The options model receives its own shallow copy of the caller's table.
        Hashtable tmpStruct = (Hashtable) optionsStruct.clone();
        models.updateCompleteOptionsModel(tmpStruct);

        // The solver is set and its change action run only after every field and option has been
        // loaded.
        optimGUIPanels.getOptimSolvers().setSolver(solver);
        optimGUIPanels.getOptimSolvers().solverChoiceChangedAction(false);
        // Runs last, after every model write made by clearing and by the solver change, for the
        // chosen solver and then for the options.
        models.clearChangedProblemModel(solver);
        models.clearChangedOptionModel();

    }

    /**
     * Calls clearWidget on every registered widget; the subclasses also write their empty value to
     * the model, for example [] for a bracketed text field or "false" for a check box. The base
     * class does nothing.
     */
    public void clearAllProblemFields() {
        for (OptimGUIProblemFieldWidget fieldWidget : allProblemWidgets.values()) {
            fieldWidget.clearWidget();
        }

    }



    //  Several classes that represent each row of the GUI.

    //   Each row can hold multiple problem widgets, and each widget can
    //    belong to multiple rows.

    public abstract class OptimGUIProblemFieldWidget {
        // Registers itself under its key; puts values to the model
        String key;
        /**
         * Model field name the widget stands for; the one-argument constructor makes it equal to
         * the key.
         */
        String problemField;

        public OptimGUIProblemFieldWidget(String key) {
            this(key, key);
        }


        /**
         * Registration runs inside the base constructor, before subclass fields are initialised,
         * so the map briefly holds a partly built widget; a second widget with the same key
         * replaces the first.
         */
        public OptimGUIProblemFieldWidget(String key, String problemField) {
            this.key = key;
            this.problemField = problemField;
            allProblemWidgets.put(this.key, this);
        }


        /**
         * Default adds nothing and only moves to the next grid row; ProblemCheckBox is the one
         * subclass that places itself.
         */
        public int addToPanel(MJPanel panel, GridBagConstraints gbc, int row) {
            row++;
            return row;
        }


        public void setEnabled(boolean newVal) {
        }

        /**
         * Base answer is true; ProblemTextField, ProblemComboBox and BintprogStartPoint override
         * it with a test of their own text.
         */
        public boolean isEmpty() {
            return true;
        }

        public void clearWidget() {
        }

        /**
         * Receives the whole problem table; each subclass picks out its own entry and ignores the
         * rest.
         */
        public void updateField(Hashtable problemStruct) {
        }

    }

    /**
     * Returns null for an unknown key; callers that cast and dereference the result rely on the
     * key having been created in createProblemWidgets.
     */
    public OptimGUIProblemFieldWidget getProblemField(String key) {
        if (allProblemWidgets.containsKey(key)) {
            return allProblemWidgets.get(key);
        }

        return null;
    }


    /**
     * Rows only lay out components they were given and own no data; the widget array can be null
     * for rows built from labels or borrowed option combos.
     */
    public abstract class ProblemPanelRow {
        String key;
        /**
         * Widgets whose values this row displays; getProblemFieldWidgets hands back the same
         * array, which may be null.
         */
        OptimGUIProblemFieldWidget[] problemFieldWidgets;

        public ProblemPanelRow(String key, OptimGUIProblemFieldWidget[] problemFieldWidgets) {
            this.key = key;
            this.problemFieldWidgets = problemFieldWidgets;
            allProblemPanelRows.put(this.key, this);
        }

        // Adds nothing; just advances to the next row
        public int addToPanel(MJPanel panel,
                              GridBagConstraints gbc,
                              int startingRowNumber) {

            int row = startingRowNumber;
            row++;
            return row;
        }

        public OptimGUIProblemFieldWidget[] getProblemFieldWidgets() {
            return problemFieldWidgets;
        }

        /**
         * No-op by default; SeparatorProblemRow and LabelProblemRow keep it, so enable changes
         * leave them untouched.
         */
        public void setEnabled(boolean newEnabledValue) {
        }
    }


    /**
     * Same null-on-miss lookup as getProblemField, over the row registry.
     */
    public ProblemPanelRow getProblemPanelRow(String key) {
        if (allProblemPanelRows.containsKey(key)) {
            return allProblemPanelRows.get(key);
        }

        return null;
    }

    /**
     * Full-width horizontal rule between groups of rows.
     */
    private class SeparatorProblemRow extends ProblemPanelRow {
        private JSeparator hs;

        public SeparatorProblemRow(String key) {
            super(key, null);
            hs = new JSeparator();
            // Maximum height is pinned to the preferred height so the separator can stretch
            // sideways but never grows taller.
            hs.setMaximumSize(new Dimension(Integer.MAX_VALUE, hs.getPreferredSize().height));

        }


        public int addToPanel(MJPanel panel,
                              GridBagConstraints gbc,
                              int startingRowNumber) {

            int row = startingRowNumber;
            gbc.gridx = 0;
            gbc.gridy = row;
            // Unlike other rows it adds 5 pixels below as well and no side padding.
            gbc.insets = new Insets(5, 0, 5, 0); //top padding
            gbc.weightx = 0;
            // Spans all 12 columns with weightx 0; fill and anchor are left as the previous row
            // set them.
            gbc.gridwidth =12;
            panel.add(hs, gbc);
            row++;
            return row;
        }
    }

    /**
     * Takes three grid rows: the heading label, the first radio alone, then the second radio with
     * the text field beside it.
     */
    private class LabelTwoRadiosTextFieldProblemRow extends ProblemPanelRow {
        MJLabel label;
        MJRadioButton radioButton1;
        MJRadioButton radioButton2;
        MJTextField textField;

        public LabelTwoRadiosTextFieldProblemRow(String key,
                                                 OptimGUIProblemFieldWidget[] problemFieldWidgets,
                                                 MJLabel label,
                                                 MJRadioButton radioButton1,
                                                 MJRadioButton radioButton2,
                                                 MJTextField textField) {
            super(key, problemFieldWidgets);
            this.label = label;
            this.radioButton1 = radioButton1;
            this.radioButton2 = radioButton2;
            this.textField = textField;
        }

        public int addToPanel(MJPanel panel,
                              GridBagConstraints gbc,
                              int startingRowNumber) {

            // gbc is shared with the caller and only the fields assigned here change; fill and
            // anchor for the label and radios come from whatever the previous row left.
            int row = startingRowNumber;
            gbc.gridx = 0;
            gbc.gridy = row;
            gbc.weightx = 0;
            gbc.gridwidth = 12;
            gbc.insets = initialInsets;
            panel.add(label, gbc);
            row++;

            gbc.gridy = row;
            panel.add(radioButton1, gbc);
            row++;

            gbc.gridy = row;
            // The second radio takes columns 0-2 so the text field can occupy columns 3-11 of the
            // same grid row.
            gbc.gridwidth = 3;
            panel.add(radioButton2, gbc);

            gbc.gridx = 3;
            gbc.weightx = 1;
            gbc.gridwidth = 9;
            // fill is left HORIZONTAL for whichever row is laid out next.
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.insets = finalInsets;
            panel.add(textField, gbc);
            // Returns startingRowNumber + 3.
            row++;
            return row;
        }


        /**
         * Enables or disables all four components together; the row's widget array is not
         * consulted.
         */
        public void setEnabled(boolean newEnabledValue) {
            label.setEnabled(newEnabledValue);
            radioButton1.setEnabled(newEnabledValue);
            radioButton2.setEnabled(newEnabledValue);
            textField.setEnabled(newEnabledValue);

        }
    }

    /**
     * Three grid rows for the interval start point: heading, interval radio with the x1 and x2
     * fields, then the single-point radio with its field.
     */
    private class ThreeLabelsTwoRadiosThreeTextFieldsProblemRow extends ProblemPanelRow {

        MJLabel label1;
        MJLabel label2;
        MJLabel label3;
        MJRadioButton radioButton1;
        MJRadioButton radioButton2;
        MJTextField textField1;
        MJTextField textField2;
        MJTextField textField3;

        public ThreeLabelsTwoRadiosThreeTextFieldsProblemRow(String key,
                                                             OptimGUIProblemFieldWidget[] problemFieldWidgets,
                                                             MJLabel label1,
                                                             MJRadioButton radioButton1,
                                                             MJLabel label2,
                                                             MJTextField textField1,
                                                             MJLabel label3,
                                                             MJTextField textField2,
                                                             MJRadioButton radioButton2,
                                                             MJTextField textField3) {
            super(key, problemFieldWidgets);
            this.label1 = label1;
            this.radioButton1 = radioButton1;
            this.label2 = label2;
            this.textField1 = textField1;
            this.label3 = label3;
            this.textField2 = textField2;
            this.radioButton2 = radioButton2;
            this.textField3 = textField3;
        }

        public int addToPanel(MJPanel panel,
                              GridBagConstraints gbc,
                              int startingRowNumber) {

            int row = startingRowNumber;
            gbc.gridx = 0;
            gbc.gridy = row;
            gbc.insets = initialInsets;
            gbc.fill = GridBagConstraints.NONE;
            gbc.gridwidth = 12;
            gbc.weightx = 0;
            panel.add(label1, gbc);
            row++;

            // Second grid row: radio in columns 0-3, x1 label at 4, x1 field in 5-7, x2 label at
            // 8, x2 field in 9-11.
            gbc.gridx = 0;
            gbc.gridy = row;
            gbc.gridwidth = 4;
            gbc.insets = initialInsets;
            panel.add(radioButton1, gbc);

            // LINE_END pushes the short label against the field that follows; anchor goes back to
            // LINE_START right after so the field is not affected.
            gbc.anchor = GridBagConstraints.LINE_END;
            gbc.gridx = 4;
            gbc.gridwidth = 1;
            gbc.insets = internalInsets;
            panel.add(label2, gbc);
            gbc.anchor = GridBagConstraints.LINE_START;
            gbc.gridwidth = 3;
            gbc.gridx = 5;
            gbc.weightx = 1;
            gbc.insets = internalInsets;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            panel.add(textField1, gbc);

            // fill and weight are reset so the x2 label does not stretch like the field before it.
            gbc.fill =  GridBagConstraints.NONE;
            gbc.gridwidth = 1;
            gbc.weightx = 0;
            gbc.gridx = 8;
            gbc.anchor = GridBagConstraints.LINE_END;
            panel.add(label3, gbc);
            gbc.anchor = GridBagConstraints.LINE_START;
            gbc.insets = finalInsets;

            gbc.gridx = 9;
            gbc.gridwidth = 3;
            gbc.weightx = 1;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            panel.add(textField2, gbc);
            row++;

            // Third grid row: radio in columns 0-4 and the single-point field across 5-11.
            gbc.gridx = 0;
            gbc.gridy = row;
            gbc.gridwidth = 5;
            gbc.weightx = 0;
            gbc.insets = initialInsets;
            gbc.anchor = GridBagConstraints.LINE_START;
            gbc.fill =  GridBagConstraints.NONE;
            panel.add(radioButton2, gbc);

            gbc.insets = finalInsets;
            gbc.gridx =5;
            gbc.weightx = 1;
            gbc.gridwidth = 7;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            panel.add(textField3, gbc);
            row++;

            // Returns startingRowNumber + 3.
            return row;
        }
    }


    /**
     * Heading row with one label across all 12 columns; it has no widgets and ignores setEnabled.
     */
    private class LabelProblemRow extends ProblemPanelRow {
        MJLabel label;

        public LabelProblemRow(String key, MJLabel label) {
            super(key, null);
            this.label = label;
        }


        public int addToPanel(MJPanel panel,
                              GridBagConstraints gbc,
                              int startingRowNumber) {

            int row = startingRowNumber;

            gbc.gridx = 0;
            gbc.gridy = row;
            gbc.insets = initialInsets;
            gbc.fill = GridBagConstraints.NONE;
            gbc.anchor = GridBagConstraints.LINE_START;
            gbc.weightx = 0;
            gbc.gridwidth = 12;
            panel.add(label, gbc);
            row++;
            return row;

        }
    }


    /**
     * Start point entered either as an interval [x1 x2] or as one point, written to the model
     * under problemField as a single string.
     */
    public class FzeroStartPoint extends OptimGUIProblemFieldWidget {

        /**
         * The interval radio starts selected, matching what clearWidget restores.
         */
        MJRadioButton x0SpecifyIntervalRB = new MJRadioButton
                (OptimGUI.getString("radioButton.SpecifyInterval") + " [x1, x2]: ",
                        true);
        MJRadioButton x0AlgorithmFindIntervalRB = new MJRadioButton(OptimGUI.getString("radioButton.LetAlgorithmFindInterval"));

        ButtonListener fButtonListener = new ButtonListener();

        private OptimGUITextField rangeLowerTF = new OptimGUITextField();
        private OptimGUITextField rangeUpperTF = new OptimGUITextField();
        private OptimGUITextField singlePointTF = new OptimGUITextField();

        /**
         * These fields repeat the key and field name kept by the base class; this class's methods
         * read these copies.
         */
        Object key;
        String problemField;

        public FzeroStartPoint(String key, String problemField) {
            super(key, problemField);
            this.key = key;
            this.problemField = problemField;
            // Set names for components
            rangeLowerTF.setName(this.key + "RangeLowerTF");
            rangeUpperTF.setName(this.key + "RangeUpperTF");
            singlePointTF.setName(this.key + "SinglePointTF");
            x0SpecifyIntervalRB.setName(this.key + "SpecifyIntervalRB");
            x0AlgorithmFindIntervalRB.setName(this.key + "AlgorithmFindIntervalRB");

            // Grouping makes the two radios mutually exclusive, which updateProblemFieldAction and
            // getIntervalErrorStr rely on when they test only one of them.
            ButtonGroup bgroup = new ButtonGroup();
            bgroup.add(x0SpecifyIntervalRB);
            bgroup.add(x0AlgorithmFindIntervalRB);

            // Typing in a field selects the radio tied to it: x1 and x2 pick the interval radio,
            // the single-point field picks the other one.
            rangeLowerTF.getDocument().addDocumentListener(new TextFieldListener(x0SpecifyIntervalRB));
            rangeUpperTF.getDocument().addDocumentListener(new TextFieldListener(x0SpecifyIntervalRB));
            singlePointTF.getDocument().addDocumentListener(new TextFieldListener(x0AlgorithmFindIntervalRB));

            // Clicking either radio writes the model at once; radio changes caused by typing use
            // setSelected, which fires no action event, so those reach the model through the
            // focus-lost handlers below.
            x0SpecifyIntervalRB.addActionListener(fButtonListener);
            x0AlgorithmFindIntervalRB.addActionListener(fButtonListener);

            rangeLowerTF.addFocusListener(new FocusAdapter() {
                public void focusLost(FocusEvent e) {
                    updateProblemFieldAction();
                }
            });

            rangeUpperTF.addFocusListener(new FocusAdapter() {
                public void focusLost(FocusEvent e) {
                    updateProblemFieldAction();
                }
            });

            singlePointTF.addFocusListener(new FocusAdapter() {
                public void focusLost(FocusEvent e) {
                    updateProblemFieldAction();
                }
            });
        }

        /**
         * Checks that the selected mode has its input and returns an empty string when it does,
         * otherwise a localized message. Example: interval mode with x1 "0" and x2 blank gives
         * error.noSpecifiedInterval.
         */
        public String getIntervalErrorStr() {
            String errorStr = "";
            if (x0AlgorithmFindIntervalRB.isSelected()) {
                if (singlePointTF.getText().trim().equals("")) {
                    errorStr = OptimGUI.getString("error.noLetAlgoFindIntervalValue");

                }
            } else {
                if (rangeLowerTF.getText().trim().equals("") ||
                        rangeUpperTF.getText().trim().equals("")) {
                    errorStr = OptimGUI.getString("error.noSpecifiedInterval");

                }
            }

            return errorStr;
        }


        /**
         * Resets to interval mode with blank fields and writes the result to the model; removing
         * text fires the document listeners, which can change the selected radio before the write.
         */
        public void clearWidget() {
            x0SpecifyIntervalRB.setSelected(true);
            rangeLowerTF.setText("");
            rangeUpperTF.setText("");
            singlePointTF.setText("");
            updateProblemFieldAction();
        }


        /**
         * Single-point mode writes the untrimmed text, or [] when it is blank; interval mode
         * always writes a bracketed pair without trimming or checking. Example: x1 "0" and x2 "1"
         * give "[0 1]"; both blank give "[ ]".
         */
        private void updateProblemFieldAction() {
            if (x0AlgorithmFindIntervalRB.isSelected()) {
                if (singlePointTF.getText().trim().equals("")) {
                    models.putValueToProblemModel(problemField, "[]");
                } else {

                    models.putValueToProblemModel(problemField, singlePointTF.getText());
                }
            } else {
                models.putValueToProblemModel(problemField, "[" + rangeLowerTF.getText() + " " + rangeUpperTF.getText() + "]");
            }
        }

        public void setEnabled(boolean newVal) {
            x0SpecifyIntervalRB.setEnabled(newVal);
            x0AlgorithmFindIntervalRB.setEnabled(newVal);

            rangeLowerTF.setEnabled(newVal);
            rangeUpperTF.setEnabled(newVal);

            singlePointTF.setEnabled(newVal);
        }

        /**
         * Parses the stored string back into the fields, with spaces and square brackets as
         * delimiters. Example: "[0 1]" gives tokens 0 and 1, filling x1 and x2 and selecting
         * interval mode; "2" gives one token, filling the single point and selecting that mode;
         * "[]" only selects interval mode. Nothing is written to the model.
         */
        public void updateField(Hashtable newStruct) {
            if (newStruct.containsKey(problemField)) {
                String xValueStr = (String) newStruct.get(problemField);
                if (xValueStr.equals("[]")) {
                    x0SpecifyIntervalRB.setSelected(true);
                } else {
                    // A string of delimiters only, such as "[ ]", gives no tokens and changes
                    // nothing; with more than two tokens, those after the second are ignored.
                    StringTokenizer st = new StringTokenizer(xValueStr, " []");
                    if (st.countTokens() == 1) {
                        singlePointTF.setText(st.nextToken());
                        x0AlgorithmFindIntervalRB.setSelected(true);
                    } else if (st.countTokens() > 1) {
                        rangeLowerTF.setText(st.nextToken());
                        rangeUpperTF.setText(st.nextToken());
                        x0SpecifyIntervalRB.setSelected(true);
                    }
                }

            }
        }


        /**
         * Each instance selects the radio it was given whenever text is inserted or removed in the
         * field it listens to.
         */
        private class TextFieldListener implements DocumentListener {
            MJRadioButton radioButton;

            public TextFieldListener(MJRadioButton radioButton) {
                this.radioButton = radioButton;
            }

            public void insertUpdate(DocumentEvent e) {
                radioButton.setSelected(true);
            }

            public void removeUpdate(DocumentEvent e) {
                radioButton.setSelected(true);
            }

            /**
             * Attribute-only changes do not alter the text, so they leave the radio as it is.
             */
            public void changedUpdate(DocumentEvent e) {
                // do nothing
            }
        }


        /**
         * Shared by both radios, so either choice rewrites the model value from the current
         * fields.
         */
        private class ButtonListener implements ActionListener {
            public void actionPerformed(ActionEvent e) {
                updateProblemFieldAction();
            }

        }

        /**
         * Private, yet reachable from the enclosing class, which uses these getters to place the
         * parts in PRFzeroStartPoint.
         */
        private MJRadioButton getSpecifyIntervalRB() {
            return x0SpecifyIntervalRB;
        }

        private MJTextField getRangeLowerTF() {
            return rangeLowerTF;
        }

        private MJTextField getRangeUpperTF() {
            return rangeUpperTF;
        }

        private MJRadioButton getAlgorithmFindIntervalRB() {
            return x0AlgorithmFindIntervalRB;
        }

        private MJTextField getSinglePointTF() {
            return singlePointTF;
        }
    }


    /**
     * Single text field bound to one problem field; it writes its trimmed text to the model on
     * Enter, on focus loss and when cleared.
     */
    private class ProblemTextField extends
            OptimGUIProblemFieldWidget implements ActionListener {

        OptimGUITextField tf;
        String key;
        boolean addBrackets;
        /**
         * Object rather than String so callers can pass OptimGUI key constants; it goes unchanged
         * to putValueToProblemModel and serves as the lookup key in updateField.
         */
        Object problemField;

        /**
         * The two-argument form wraps the value in brackets and uses the key as the problem field.
         */
        public ProblemTextField(String key, String initialValue) {
            this(key, initialValue, true, key);

        }

        public ProblemTextField(String key, String initialValue,
                                boolean addBrackets) {
            this(key, initialValue, addBrackets, key);

        }

        public ProblemTextField(final String key, String initialValue,
                                boolean addBrackets, Object probField) {
            // Registers under key only, so the base class records key as its problemField, while
            // this class's own problemField holds probField.
            super(key);
            this.addBrackets = addBrackets;
            tf = new OptimGUITextField();
            tf.setName(key + "TF");
            // Initialize preferred width and initial text
            Dimension tfDim = tf.getPreferredSize();
            // A preferred width of 15 pixels keeps the field narrow on its own; rows add it with
            // horizontal fill and weight 1, so the grid decides its shown width.
            tfDim.width = 15;
            tf.setPreferredSize(tfDim);
            // Setting text in code fires no action event, so the initial value is not written to
            // the model here.
            tf.setText(initialValue.trim());
            this.key = key;
            this.problemField = probField;
            tf.addActionListener(this);

            tf.addFocusListener(new FocusAdapter() {
                public void focusLost(FocusEvent e) {
                    // Passing null works because actionPerformed ignores its event.
                    actionPerformed(null);
                }
            });

        }

        public void setEnabled(boolean newValue) {
            tf.setEnabled(newValue);
        }


        /**
         * Blank or whitespace-only text counts as empty.
         */
        public boolean isEmpty() {
            return tf.getText().trim().equals("");
        }


        /**
         * Also writes the cleared value, which is [] when brackets are on.
         */
        public void clearWidget() {
            tf.setText("");
            updateProblemFieldAction();
        }

        public OptimGUITextField getTextField() {
            return tf;
        }

        /**
         * Example with brackets on: " 1 2 " is trimmed and written as "[1 2]"; with them off it is
         * written as "1 2". The text field itself keeps the untrimmed text.
         */
        public void updateProblemFieldAction() {
            if (addBrackets) {
                models.putValueToProblemModel(problemField, "[" + tf.getText().trim() + "]");
            } else {

                models.putValueToProblemModel(problemField, tf.getText().trim());
            }
        }


        public void actionPerformed(ActionEvent e) {
            updateProblemFieldAction();
        }

        /**
         * Copies the stored string into the field verbatim, brackets included, without writing the
         * model.
         */
        public void updateField(Hashtable newStruct) {
            if (newStruct.containsKey(problemField)) {
                tf.setText((String) newStruct.get(problemField));
            }
        }

        /**
         * Treats a drop like a commit of the current text.
         */
        public void drop(DropTargetDropEvent dtde) {
            actionPerformed(null);
        }

    }

    /**
     * Check box bound to a problem key; the model gets "true" only while it is both checked and
     * enabled.
     */
    public class ProblemCheckBox extends
            OptimGUIProblemFieldWidget implements ActionListener {

        MJCheckBox checkBox;
        String key;

        public ProblemCheckBox(String key, String s, boolean initialValue) {
            super(key);
            checkBox = new MJCheckBox(s);
            checkBox.setName(key + "CheckBox");
            this.key = key;
            // The initial selection is not written to the model until the first action or focus
            // loss.
            checkBox.setSelected(initialValue);
            checkBox.addActionListener(this);

            checkBox.addFocusListener(new FocusAdapter() {
                public void focusLost(FocusEvent e) {
                    actionPerformed(null);
                }
            });

        }

        public MJCheckBox getCheckBox() {
            return checkBox;
        }

        public void setEnabled(boolean newValue) {
            checkBox.setEnabled(newValue);
        }

        /**
         * The only widget that places itself: one grid row, columns 0-3, weight 1 with no fill so
         * the box keeps its natural width.
         */
        public int addToPanel(MJPanel panel,
                              GridBagConstraints gbc,
                              int startingRowNumber) {
            int row = startingRowNumber;

            gbc.gridx = 0;
            gbc.gridy = row;
            gbc.insets = new Insets(0, 5, 5, 0);
            gbc.fill = GridBagConstraints.NONE;
            gbc.anchor = GridBagConstraints.LINE_START;
            gbc.weightx = 1;
            gbc.gridwidth = 4;
            panel.add(checkBox, gbc);
            row++;

            return row;
        }

        /**
         * Clearing unchecks and disables, so the value written is "false"; a later
         * setEnabled(true) is needed to make the box usable again.
         */
        public void clearWidget() {
            checkBox.setSelected(false);
            checkBox.setEnabled(false);
            updateProblemFieldAction();
        }

        /**
         * A disabled box writes "false" even when checked.
         */
        public void updateProblemFieldAction() {
            String str;
            if (checkBox.isSelected() && checkBox.isEnabled()) {
                str = "true";
            } else {
                str = "false";
            }

            models.putValueToProblemModel(key, str);
        }


        public void actionPerformed(ActionEvent e) {
            updateProblemFieldAction();
        }

        /**
         * Unchecks first, so a missing key or any value other than "true" leaves it unchecked;
         * nothing is written to the model.
         */
        public void updateField(Hashtable newStruct) {
            checkBox.setSelected(false);
            if (newStruct.containsKey(key)) {
                String tmp = (String) newStruct.get(problemField);
                if (tmp.equals("true")) {
                    checkBox.setSelected(true);
                }
            }
        }


    }


    // Enabled only after the selected solver has been run successfully
    public class GARandChoice extends ProblemCheckBox {


        public GARandChoice(String key, String s, boolean initialValue) {
            super(key, s, initialValue);
        }


        /**
         * Always disables first, so setEnabled(false) and any call before a successful run leave
         * the box disabled; with true, the selected solver's run flag decides.
         */
        public void setEnabled(boolean newValue) {
            checkBox.setEnabled(false);
            if (newValue) {
                OptimGUISolvers.Solver currentSolver = optimGUIPanels.getOptimSolvers().getSelectedSolver();
                if (currentSolver.getSolverHasBeenSuccessfullyRun()){
                    checkBox.setEnabled(true);
                }
            }
        }
    }

    public class PSRandChoice extends ProblemCheckBox {

        public PSRandChoice(String key, String s, boolean initialValue) {
            super(key, s, initialValue);
        }


        /**
         * Example: after a successful run with a SearchMethod containing "searchlhs",
         * setEnabled(true) enables the box; if neither method contains any of the three substrings
         * it stays disabled. Matching uses indexOf, so any option value that contains the text
         * qualifies.
         */
        public void setEnabled(boolean newValue) {
            checkBox.setEnabled(false);
            if (newValue) {
                // Fetches the models singleton again and stores it in the enclosing class's field
                // before reading the two option values.
                models = OptimGUIModels.getOptimGUIModels();
                OptimGUISolvers.Solver currentSolver = optimGUIPanels.getOptimSolvers().getSelectedSolver();
                String searchMethod = models.getCompleteOptionModelValue("SearchMethod");
                String pollMethod = models.getCompleteOptionModelValue("PollMethod");
                if (currentSolver.getSolverHasBeenSuccessfullyRun() &&
                        (searchMethod.indexOf("searchga") != -1 ||
                                searchMethod.indexOf("searchlhs") != -1 ||
                                searchMethod.indexOf("MADSPositive") != -1 ||
                                pollMethod.indexOf("MADSPositive") != -1)) {
                    checkBox.setEnabled(true);
                }
            }
        }
    }


    /**
     * Editable combo whose text is committed on focus loss or drop and kept as history at the top
     * of its list.
     */
    public class ProblemComboBox extends OptimGUIProblemFieldWidget
            implements FocusListener, DropTargetListener {
        MJComboBox combo = new MJComboBox();
        String key;
        MJTextField textField;


        public ProblemComboBox(final String key) {
            super(key);
            combo.setEditable(true);
            combo.setName(key + "ComboBox");
            this.key = key;
            Dimension tfDim = combo.getPreferredSize();
            tfDim.width = 100;
            combo.setPreferredSize(tfDim);

            // Now get the textField
            textField = (MJTextField) combo.getEditor().getEditorComponent();
            // The editor component is cast to MJTextField above, so the combo's editor must be of
            // that type. Any exception while attaching the drop listener is swallowed; only drop
            // commits are lost and focus commits still work.
            try {
                textField.getDropTarget().addDropTargetListener(this);
            } catch (Exception e) {
                // Do nothing if the editor has no usable drop target.
            }
            // Focus loss on the editor, not on the combo itself, triggers the commit.
            textField.addFocusListener(this);
        }

        public void clearHistory() {
            combo.removeAllItems();
        }

        public void clearWidget() {
            setText("");
            updateProblemFieldAction();
        }


        public void setEnabled(boolean newValue) {
            combo.setEnabled(newValue);
        }


        public boolean isEmpty() {
            // Uses the trimmed text, so whitespace-only input counts as empty.
            return getText().equals("");
        }

        public void setText(String str) {
            textField.setText(str);
        }

        public String getText() {
            return textField.getText().trim();

        }


        private void itemChangedAction() {
            updateProblemFieldAction();
        }

        private void updateProblemFieldAction() {
            String currentValue = getText();
            if (currentValue.equals("")) {
                models.putValueToProblemModel(key, "[]");
            } else {

                models.putValueToProblemModel(key, currentValue);
            }


            // Empty text is never added to the history.
            if (currentValue.equals("")) {
                return;
            }

            // check the contents of the combo
            ComboBoxModel comboBoxModel = combo.getModel();

            boolean addToCombo = true;
            // Compares by toString, so any item whose string form matches counts as a duplicate.
            for (int i = 0, n = comboBoxModel.getSize(); i < n; i++) {
                if (comboBoxModel.getElementAt(i).toString().equals(currentValue)) {
                    addToCombo = false;
                    break;
                }
            }

            // addToCombo
            if (addToCombo) {
                // The focus listener is detached during the insert and reattached afterwards, so
                // focus events raised while the list changes do not call this method again; the
                // editor text is set back to the committed value in between.
                textField.removeFocusListener(this);
                combo.insertItemAt(
                        currentValue, 0);
                setText(currentValue);

                textField.addFocusListener(this);
            }

        }

        /**
         * Sets only the editor text; history and model stay as they are until the next commit.
         */
        public void updateField(Hashtable newStruct) {
            if (newStruct.containsKey(key)) {
                setText((String) newStruct.get(key));
            }
        }


        /**
         * Drag callbacks other than drop do nothing.
         */
        public void dragEnter(DropTargetDragEvent e) {
        }

        public void dragOver(DropTargetDragEvent e) {
        }

        public void dropActionChanged(DropTargetDragEvent e) {
        }

        public void dragExit(DropTargetEvent e) {
        }

        public void drop(DropTargetDropEvent e) {
            itemChangedAction();
        }

        public void focusLost(FocusEvent e) {
            itemChangedAction();
        }

        public void focusGained(FocusEvent e) {
            //Do nothing
        }

        public MJComboBox getCombo() {
            return combo;
        }
    }


    /**
     * Label, component, label, component on one grid line, at the column positions held in the
     * fields below.
     */
    private class TwoLabelsTwoComponentsProblemRow extends ProblemPanelRow {

        MJLabel label1;
        MJLabel label2;

        Component component1;
        Component component2;
        // Default setting for two label/objects in the row, but can be overwritten by constructor
        //  as e.g., x1: ___    x2: something
        int label1X = 0;
        int label1Width = 2;
        int obj1X = 2;
        int obj1Width = 4;

        /**
         * Default split: label1 in columns 0-1, component1 in 2-5, label2 in 6-7, component2 in
         * 8-11, 12 in all.
         */
        int label2X = 6;
        int label2Width = 2;
        int obj2X = 8;
        int obj2Width = 4;

        public TwoLabelsTwoComponentsProblemRow(String key,
                                                OptimGUIProblemFieldWidget[] problemFieldWidgets,
                                                MJLabel label1,
                                                Component comp1,
                                                MJLabel label2,
                                                Component comp2) {
            this(key, problemFieldWidgets, label1, comp1, label2, comp2, false);
        }


        public TwoLabelsTwoComponentsProblemRow(String key,
                                                OptimGUIProblemFieldWidget[] problemFieldWidgets,
                                                MJLabel label1,
                                                Component comp1,
                                                MJLabel label2,
                                                Component comp2,
                                                boolean extraWide) {
            super(key, problemFieldWidgets);
            this.label1 = label1;
            this.label2 = label2;
            this.component1 = comp1;
            this.component2 = comp2;
            // Special case: The first object extends almost to the second label,
            //  so biggest possible obj2 space is width 3
            if (extraWide) {
                // Extra-wide split: component1 in columns 2-7, label2 at 8 only, component2 in
                // 9-11, still 12 in all.
                obj1Width = 6;
                label2X = 8;
                label2Width = 1;
                obj2X = 9;
                obj2Width = 3;
            }
        }

        public int addToPanel(MJPanel panel,
                              GridBagConstraints gbc,
                              int startingRowNumber) {


            int row = startingRowNumber;


            gbc.gridx = label1X;
            gbc.gridy = row;
            gbc.insets = initialInsets;
            gbc.fill = GridBagConstraints.NONE;
            gbc.anchor = GridBagConstraints.LINE_START;
            gbc.weightx = 0;
            gbc.gridwidth = label1Width;
            panel.add(label1, gbc);

            gbc.gridx = obj1X;
            // embedded component width
            gbc.insets = internalInsets;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.anchor = GridBagConstraints.LINE_START;
            gbc.weightx = 1;
            gbc.gridwidth = obj1Width;
            panel.add(component1, gbc);


            gbc.gridx = label2X;
            gbc.insets = internalInsets;
            gbc.fill = GridBagConstraints.NONE;
            // The second label is anchored at the end of its cell so it sits next to component2.
            gbc.anchor = GridBagConstraints.LINE_END;
            gbc.weightx = 0;
            gbc.gridwidth = label2Width;
            panel.add(label2, gbc);

            gbc.gridx = obj2X;
            gbc.insets = finalInsets;
            // embedded component width
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.anchor = GridBagConstraints.LINE_START;
            gbc.weightx = 1;
            gbc.gridwidth = obj2Width;
            panel.add(component2, gbc);

            // All four parts share one grid row, so only one row is consumed.
            row++;
            return row;

        }

    }


    /**
     * Label on the left and one stretching component filling the rest of the 12-column row.
     */
    private class LabelAndComponentProblemRow extends ProblemPanelRow {
        MJLabel label;
        Component component;
        int labelWidth;
        /**
         * labelWidth must stay below this value so the component keeps at least one column.
         */
        int TOTAL_GRID_WIDTH = 12;

        public LabelAndComponentProblemRow(String key,
                                           OptimGUIProblemFieldWidget[] problemFieldWidgets,
                                           MJLabel label,
                                           Component component) {
            // Default label width 2 leaves 10 columns for the component.
            this(key, problemFieldWidgets, label, component, 2);

        }

        public LabelAndComponentProblemRow(String key,
                                           OptimGUIProblemFieldWidget[] problemFieldWidgets,
                                           MJLabel label,
                                           Component component,
                                           int labelWidth) {
            super(key, problemFieldWidgets);
            this.label = label;
            this.component = component;
            this.labelWidth = labelWidth;
        }

        public int addToPanel(MJPanel panel,
                              GridBagConstraints gbc,
                              int startingRowNumber) {

            int row = startingRowNumber;

            gbc.gridx = 0;
            gbc.gridy = row;
            gbc.insets = initialInsets;
            gbc.fill = GridBagConstraints.NONE;
            gbc.anchor = GridBagConstraints.LINE_START;
            gbc.weightx = 0;
            gbc.gridwidth = labelWidth;
            panel.add(label, gbc);

            // The component starts where the label ends; example: labelWidth 5 places it at column
            // 5 spanning 7 columns.
            gbc.gridx = labelWidth;
            gbc.insets = finalInsets;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.anchor = GridBagConstraints.LINE_START;
            gbc.weightx = 1;
            gbc.gridwidth = TOTAL_GRID_WIDTH - labelWidth;
            panel.add(component, gbc);

            row++;
            return row;
        }

        /**
         * Enables the component object itself, so for a borrowed option combo this changes the
         * combo the option widgets own too.
         */
        public void setEnabled(boolean newEnabledValue) {
            label.setEnabled(newEnabledValue);
            component.setEnabled(newEnabledValue);
        }
    }


    /**
     * Constraint row pairing two ProblemTextField widgets with a row heading and a short label
     * before each field.
     */
    private class ConstraintProblemRow extends ProblemPanelRow {
        MJLabel rowLabel;
        MJLabel label1;
        MJLabel label2;
        ProblemTextField textfield1;
        ProblemTextField textfield2;

        public ConstraintProblemRow(String key,
                                    OptimGUIProblemFieldWidget[] problemFieldWidgets,
                                    MJLabel rowLabel,
                                    MJLabel label1,
                                    ProblemTextField textfield1,
                                    MJLabel label2,
                                    ProblemTextField textfield2) {
            super(key, problemFieldWidgets);
            this.rowLabel = rowLabel;
            this.label1 = label1;
            this.textfield1 = textfield1;
            this.label2 = label2;
            this.textfield2 = textfield2;
        }

        public int addToPanel(MJPanel panel,
                              GridBagConstraints gbc,
                              int startingRowNumber) {

            // Layout: heading in columns 0-3, label1 at 4, field1 in 5-7, label2 at 8, field2 from
            // 9 to the end of the grid row.
            int row = startingRowNumber;
            gbc.gridx = 0;
            gbc.gridy = row;
            gbc.insets = initialInsets;
            gbc.fill = GridBagConstraints.NONE;
            gbc.anchor = GridBagConstraints.LINE_START;
            gbc.weightx = 0;
            gbc.gridwidth = 4;
            panel.add(rowLabel, gbc);

            gbc.gridwidth = 1;
            gbc.gridx = 4;
            gbc.anchor = GridBagConstraints.LINE_END;
            gbc.insets = internalInsets;
            panel.add(label1, gbc);

            gbc.gridwidth = 3;
            gbc.gridx = 5;
            gbc.weightx = 1;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            panel.add(textfield1.getTextField(), gbc);

            gbc.gridwidth = 1;
            gbc.gridx = 8;
            gbc.weightx = 0;
            gbc.fill = GridBagConstraints.NONE;
            gbc.anchor = GridBagConstraints.LINE_END;
            panel.add(label2, gbc);

            // REMAINDER makes field2 the last cell of its grid row.
            gbc.gridwidth = GridBagConstraints.REMAINDER;
            gbc.gridx = 9;
            gbc.weightx = 1;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.insets = finalInsets;
            panel.add(textfield2.getTextField(), gbc);

            row++;
            return row;

        }


        /**
         * Enables the wrappers, which in turn enable their text fields.
         */
        public void setEnabled(boolean newEnabledValue) {
            rowLabel.setEnabled(newEnabledValue);
            label1.setEnabled(newEnabledValue);
            label2.setEnabled(newEnabledValue);
            textfield1.setEnabled(newEnabledValue);
            textfield2.setEnabled(newEnabledValue);
        }
    }


    /**
     * Start point that is either left to the solver, written as [], or typed by the user;
     * updateField reads the x0 entry by that literal name, while writes go to problemField.
     */
    private class BintprogStartPoint

            extends OptimGUIProblemFieldWidget {
        Object key;
        String problemField;
        /**
         * The let-algorithm radio starts selected, as clearWidget restores.
         */
        MJRadioButton x0AlgorithmChooseRB = new MJRadioButton
                (OptimGUI.getString("radioButton.LetAlgorithmChoosePoint"), true);
        MJRadioButton x0SpecifyRB = new MJRadioButton
                (OptimGUI.getString("radioButton.SpecifyPoint") + " ");

        private OptimGUITextField textField = new OptimGUITextField();

        TextFieldListener textFieldListener = new TextFieldListener();
        ButtonListener fButtonListener = new ButtonListener();


        public BintprogStartPoint(String key, String problemField) {
            super(key, problemField);
            this.key = key;
            this.problemField = problemField;
            x0AlgorithmChooseRB.setName(this.key + "LetAlgorithmChooseRB");
            x0SpecifyRB.setName(this.key + "SpecifyRB");
            textField.setName(this.key + "TF");

            ButtonGroup bgroup = new ButtonGroup();
            bgroup.add(x0AlgorithmChooseRB);
            bgroup.add(x0SpecifyRB);
            // set up actionListeners
            textField.getDocument().addDocumentListener(textFieldListener);
            // Typing or deleting text selects the specify radio through the document listener
            // without any action event; clicking either radio writes the model through
            // ButtonListener.
            x0SpecifyRB.addActionListener(fButtonListener);
            x0AlgorithmChooseRB.addActionListener(fButtonListener);

            textField.addFocusListener(new FocusAdapter() {
                public void focusLost(FocusEvent e) {
                    updateProblemFieldAction();
                }
            });
        }


        /**
         * Writes [] to the model, since the text is blank after clearing.
         */
        public void clearWidget() {
            x0AlgorithmChooseRB.setSelected(true);
            textField.setText("");
            updateProblemFieldAction();
        }


        /**
         * Example: x0 "[1 0 1]" selects the specify radio and shows that text; a missing x0 or
         * "[]" selects the let-algorithm radio before emptying the field. Nothing is written to
         * the model.
         */
        public void updateField(Hashtable newStruct) {
            if (newStruct.containsKey("x0") &&
                    !(newStruct.get("x0").equals("[]"))) {
                x0SpecifyRB.setSelected(true);
                textField.setText((String) newStruct.get("x0"));
            } else {
                x0AlgorithmChooseRB.setSelected(true);
                textField.setText("");
            }
        }

        /**
         * Empty only in specify mode with blank text; let-algorithm mode never counts as empty.
         */
        public boolean isEmpty() {
            return (x0SpecifyRB.isSelected() &&
                    textField.getText().trim().equals(""));
        }

        /**
         * Writes the trimmed text, or [] when blank, whichever radio is selected; ButtonListener
         * is the path that writes [] for the let-algorithm choice.
         */
        public void updateProblemFieldAction() {
            String str = textField.getText().trim();
            if (str.equals("")) {
                models.putValueToProblemModel(problemField, "[]");
            } else {

                models.putValueToProblemModel(problemField, str);
            }
        }

        public void setEnabled(boolean newVal) {
            x0AlgorithmChooseRB.setEnabled(newVal);
            x0SpecifyRB.setEnabled(newVal);
            textField.setEnabled(newVal);
        }


        private class TextFieldListener implements DocumentListener {
            public void insertUpdate(DocumentEvent e) {
                x0SpecifyRB.setSelected(true);
            }

            public void removeUpdate(DocumentEvent e) {
                x0SpecifyRB.setSelected(true);
            }

            public void changedUpdate(DocumentEvent e) {
                // do nothing
            }
        }


        private class ButtonListener implements ActionListener {
            public void actionPerformed(ActionEvent e) {
                // Let-algorithm writes [] even when the field still holds text; specify writes the
                // field's trimmed text.
                if (x0AlgorithmChooseRB.isSelected()) {
                    models.putValueToProblemModel(problemField, "[]");
                } else {
                    updateProblemFieldAction();
                }
            }

        }

        /**
         * Getters used by createProblemRows to place the parts of this widget in
         * PRStartPointWithRadio.
         */
        public MJRadioButton getx0AlgorithmChooseRB() {
            return x0AlgorithmChooseRB;
        }

        public MJRadioButton getx0SpecifyRB() {
            return x0SpecifyRB;
        }

        public MJTextField getTextField() {
            return textField;
        }
    }

}
