package com.mathworks.toolbox.optim;

import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;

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
import java.util.Hashtable;
import javax.swing.ButtonGroup;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

// Option widget classes of the optimization GUI: combo boxes, check boxes and the
// initial Hessian controls, kept in step with the option models.
public class OptimGUIOptionWidgets {
    private OptimGUIModels models;
    /**
     * Left-hand insets start a row, internal ones separate widgets within it, and final ones add a
     * right margin at the row end.
     */
    private Insets initialInsets = new Insets(0, 10, 5, 0);
    private Insets initialCheckBoxInsets = new Insets(0,5,5,0);
    private Insets initialIndentCheckBoxInsets = new Insets(0,25,5,0);
    private Insets internalInsets = new Insets(0, 2, 5, 0);
    private Insets finalInsets = new Insets(0, 5, 5, 10);


    /**
     * DisplayOption is a combo box
     **/
    public class DisplayOption extends OptionComboBox {

        public DisplayOption(String name, String label, String[] choices,
                             String[] values, String defaultKey) {
            super(name, label, choices, values, defaultKey, "Display");
        }

        public void solverChangedAction(String solverName) {
            String displayVal = models.getCompleteOptionModelValue("Display");
            // "[]" means the option is unset, so the default entry is shown.
            if (displayVal.equals("[]")) {
                setDefault("");
            } else {
                // if the current display option is still valid, we keep it
                if (isOptionValid(displayVal)) {
                    getCombo().setSelectedItem(optionToComboEntry(displayVal));
                } else {
                    setDefault("");
                }
            }
        }
    }



    /**
     * DisplayOptionLinprog is a combo box, but is a special case since its iterative
     * choice is added or removed depending on the LargeScale and Simplex options.
     **/

    public class DisplayOptionLinprog extends OptimGUIOption
        implements OptimGUI.OptionChangedListener {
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
                // An unset LargeScale ("[]") counts as on. Simplex only matters when LargeScale is
                // off, and lsAndSimpAreNull is true exactly when neither flag is set.
                if (largeScale.equals("on") || largeScale.equals("[]")) {lsIsOn = true;}
                if (!lsIsOn && simplex.equals("on")) {simpIsOn = true;}
                if (!lsIsOn && !simpIsOn) {lsAndSimpAreNull = true;}

                // The iterative entry is always the third item, index 2, because setDefault and
                // this method only ever append it after off and final.
                if (lsIsOn || simpIsOn) {
                    if (combo.getItemCount()==2) {  // if the combobox has no iterative option
                        combo.addItem(iterChoice); }
                } else if (lsAndSimpAreNull) {
                    // Removing the iterative entry while it is selected leaves Display without a
                    // valid choice, so final is selected and written to the models explicitly.
                    if (combo.getItemCount()==3) {  // combo has iterative option
                        int index = combo.getSelectedIndex();
                        combo.removeItemAt(2);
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
                    String largeScale = models.getModelValue(optionHT, "LargeScale");
                    String simplex = models.getModelValue(optionHT, "Simplex");
                    boolean lsIsOn = false;
                    boolean simpIsOn = false;
                    if (largeScale.equals("on") || largeScale.equals("[]")) {lsIsOn = true;}
                    if (!lsIsOn && simplex.equals("on")) {simpIsOn = true;}

                    // does this model have a display option?
                    String option = models.getModelValue(optionHT, "Display");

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
                        String optionString = (String) combo.getSelectedItem();

                        if (optionString.equals(offChoice) ) {
                            models.putValueToOptionModels("Display", "off");
                        }   else if (optionString.equals(finalChoice))   {
                            models.putValueToOptionModels("Display", "final");
                        }   else  {
                            models.putValueToOptionModels("Display", "iter");
                        }
                    }
                }
            }

            /**
             * The label sits in column 0 and the combo spans columns 1 to 3, so the option fills
             * one row of the four-column grid and returns the next free row.
             */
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

            public MJComboBox getCombo() { return combo;}

            public void setEnabled(boolean value) {
                combo.setEnabled(value);
                label.setEnabled(value);
            }

            /**
             * The iterative entry is appended again when it was removed (two items), so it is back
             * at index 2 before off is selected.
             */
            public void setDefault(String defaultKey)    {
                if (combo.getItemCount() == 2)      {
                    combo.addItem(iterChoice);          // Re-add interative option
                }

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
            combo.addItemListener(fComboListener);
        }

        /**
         * Enable or disable this option and its widgets.
         */
        public void setConditionallyEnabledState(boolean value) {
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
            // A non-empty solver name replaces the label text; an empty one restores the original
            // label.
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
            if(optionsHT.containsKey("UseParallel")){ parallel = optionsHT.get("UseParallel");}

            String vectorized = "[]";
            if(optionsHT.containsKey("Vectorized")){ vectorized = optionsHT.get("Vectorized");}

            // A missing key counts as "[]". UseParallel "always" wins over Vectorized "on", and
            // when neither applies the serial default from setDefault stays selected.
            if (!vectorized.equals("[]") || !parallel.equals("[]")) {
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

        /**
         * Every choice writes both fields, so vectorized and parallel are never stored as on
         * together: serial is off/never, vectorized is on/never, parallel is off/always.
         */
        public void comboListenerAction()   {
            // Obtain parallel option info from the GUI - set the option model accordingly
            String optionStringParallel = (String) combo.getSelectedItem();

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
            private String key;
            private String selectedOption;
            private String notSelectedOption;
            private boolean defaultState;
            private boolean bIndent;
            private String defaultCheckBoxString;
            
            public OptionCheckBox(String name, String checkBoxText, String selectedOption, String notSelectedOption,
                                  boolean defaultState)   {
                // The short form uses the option name as the model key and does not indent.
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
                
                checkBox.setName(name+"CheckBox");
                checkBox.addActionListener(this);
            }

            /**
             * Enable or disable this option and its check box.
             */
            public void setConditionallyEnabledState(boolean value) {
                super.setConditionallyEnabledState(value);
                setEnabled(value);
            }

            public MJCheckBox getCheckBox() {
                return checkBox;
            }

            public int addToPanel(MJPanel panel, GridBagConstraints c, int row)   {
                c.gridx = 0;            // column 0
                c.gridy = row;          // row given by parameter
                // Indented check boxes use a 25-pixel left inset instead of 5, so they sit under
                // the check box they depend on.
                if (bIndent)
                    c.insets = initialIndentCheckBoxInsets;
                else
                    c.insets = initialCheckBoxInsets;
                c.fill = GridBagConstraints.NONE;
                c.anchor = GridBagConstraints.LINE_START;
                c.weightx = 1.0;
                // Spans all four grid columns used by the other options, so the text is not cut
                // off at column 0.
                c.gridwidth = 4;

                panel.add(checkBox, c);
                
                return row+1;
            }

            /**
             * Only the key field is written; the event is not read, which lets setDefault pass
             * null.
             */
            public void actionPerformed(ActionEvent e)  {
                if (checkBox.isSelected())
                    models.putValueToOptionModels(key, selectedOption);
                else
                    models.putValueToOptionModels(key, notSelectedOption);
            }

            public Hashtable updateGUI(Hashtable optionsHT)  {
                // disable the action listener so that updating the check box does not write back to the models
                checkBox.removeActionListener(this);
                // Starting from the default means a missing key or "[]" leaves the default state;
                // any value other than selectedOption unchecks the box.
                checkBox.setSelected(defaultState);
                if (optionsHT.containsKey(key))    {
                    String option = (String) optionsHT.get(key);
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

            /**
             * setSelected fires no action event, so the model is updated by calling
             * actionPerformed directly, and only when the state actually changes.
             */
            public void setDefault(String defaultKey)    {
                if (checkBox.isSelected() != defaultState)
                {
                    checkBox.setSelected(defaultState);
                    actionPerformed(null);
                }
            }

            public void setEnabled(boolean value) {
                checkBox.setEnabled(value);
            }

            public void solverChangedAction(String solverName) {
                // A non-empty solver name replaces the check box text; an empty one restores the
                // text given at construction.
                if (solverName.equals("")) {checkBox.setText(defaultCheckBoxString);}
                else { checkBox.setText(solverName); }
            }
        }

    
    // Displays and provides actions an initial Hessian type and matrix option
    private class OptionInitialHess extends OptimGUIOption {
        private MJLabel fInitialHessTypeLabel = new MJLabel(OptimGUI.getString("label.initQuasiNewtonHess"));
        private MJRadioButton fInitialHessTypeScaledIdentityRB = new MJRadioButton(OptimGUI.getString("radioButton.scaledIdentity"), true);
        private MJRadioButton fInitialHessTypeIdentityRB = new MJRadioButton(OptimGUI.getString("radioButton.identity"));
        private MJRadioButton fInitialHessTypeUserSuppliedRB = new MJRadioButton(OptimGUI.getString("radioButton.userSupplied"));
        private InitialHessTextField fInitialHessMatrixTF = new InitialHessTextField();
        private String primaryKey;
        private String secondaryKey;

        public OptionInitialHess(String primaryKey, String secondaryKey)   {
            super(primaryKey);
            this.primaryKey = primaryKey;
            this.secondaryKey = secondaryKey;

            // Names of fields in this option
            String[] fields = {primaryKey, secondaryKey};
            super.setOptionFields(fields);

            // Keep the text field narrow by setting its preferred width
            Dimension d = fInitialHessMatrixTF.getPreferredSize();
            // Only the preferred width is narrowed; with HORIZONTAL fill and weightx 1.0 in
            // addToPanel the field still grows into spare width.
            d.width = 20;
            fInitialHessMatrixTF.setPreferredSize(d);
            // textFieldListener and fButtonListener are declared further down, but field
            // initializers run before this constructor body, so they are not null here.
            fInitialHessMatrixTF.getDocument().addDocumentListener(textFieldListener);
            fInitialHessTypeScaledIdentityRB.setName(this.primaryKey+"ScaledIdentityRB");
            fInitialHessTypeIdentityRB.setName(this.primaryKey+"IdentityRB");
            fInitialHessTypeUserSuppliedRB.setName(this.primaryKey+"UserSuppliedRB");
            fInitialHessMatrixTF.setName(this.primaryKey+"InitialHessMatrixTF");
            fInitialHessTypeScaledIdentityRB.addActionListener(fButtonListener);
            fInitialHessTypeIdentityRB.addActionListener(fButtonListener);
            fInitialHessTypeUserSuppliedRB.addActionListener(fButtonListener);
            // The group keeps exactly one button selected; scaled identity starts selected from
            // its constructor.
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
            super.setConditionallyEnabledState(value);
            setEnabled(value);
        }

        /**
         * Text is trimmed, and empty or blank text is stored as "[]" so the option counts as
         * unset.
         */
        private void updateInitialHessMatrixAction()    {
            String optionString = fInitialHessMatrixTF.getText().trim();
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
            // The user-supplied button takes column 1 only, leaving columns 2 and 3 for the matrix
            // field on the same row.
            c.gridwidth = 1;

            panel.add(fInitialHessTypeUserSuppliedRB, c);

            c.gridx = 2;            // Go to next column.
            c.gridy = row;
            c.insets = finalInsets;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.anchor = GridBagConstraints.LINE_END;
            c.weightx = 1.0;        // This field uses up extra space in the x-direction
            c.gridwidth = 2;        // Occupies two columns.

            panel.add(fInitialHessMatrixTF, c);

            // The option uses three rows, so the next free row is the start row plus 3.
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
            // Any type other than scaled-identity or identity selects user-supplied, and only then
            // is the matrix text loaded; "[]" leaves the field empty.
            if (optionsHT.containsKey(primaryKey))    {
                String initialHessTypeOption = (String) optionsHT.get(primaryKey);
                if (initialHessTypeOption.equals("scaled-identity")) {
                    fInitialHessTypeScaledIdentityRB.setSelected(true);
                } else if (initialHessTypeOption.equals("identity")) {
                    fInitialHessTypeIdentityRB.setSelected(true);
                } else {
                    fInitialHessTypeUserSuppliedRB.setSelected(true);
                    // Now do matrix field
                    if (optionsHT.containsKey(secondaryKey))    {
                        String hessVal = (String) optionsHT.get(secondaryKey);
                        if (!hessVal.equals("[]")) fInitialHessMatrixTF.setText(hessVal);
                    }
                }
            }
            fInitialHessMatrixTF.getDocument().addDocumentListener(textFieldListener);
            fInitialHessTypeScaledIdentityRB.addActionListener(fButtonListener);
            fInitialHessTypeIdentityRB.addActionListener(fButtonListener);
            fInitialHessTypeUserSuppliedRB.addActionListener(fButtonListener);

            return optionsHT;
        }

        /**
         * The order matters: clearing the text fires removeUpdate, which selects user-supplied, so
         * scaled identity must be selected afterwards. setSelected fires no action events, so both
         * keys are then written explicitly, giving "scaled-identity" and "[]".
         */
        public void setDefault(String defaultKey)     {
            fInitialHessMatrixTF.setText("");
            fInitialHessTypeScaledIdentityRB.setSelected(true);
            buttonAction();
            updateInitialHessMatrixAction();
        }

        // Text field that updates the models when something is dropped on it
        private class InitialHessTextField extends OptimGUITextField {
            /**
             * Dropping text onto the field copies its current text into secondaryKey at once,
             * since a drop may not move focus and trigger focusLost.
             */
            public void drop(DropTargetDropEvent ev)  {
                updateInitialHessMatrixAction();
            }
        }

        TextFieldListener textFieldListener = new TextFieldListener();
        private class TextFieldListener implements DocumentListener {
            /**
             * Any insertion or removal in the matrix text selects the user-supplied button, so
             * updateGUI and setDefault must detach or follow this listener when they change the
             * text.
             */
            public  void insertUpdate(DocumentEvent ev)   {    fInitialHessTypeUserSuppliedRB.setSelected(true);    }
            public  void removeUpdate(DocumentEvent ev)   {    fInitialHessTypeUserSuppliedRB.setSelected(true);    }
            public  void changedUpdate(DocumentEvent ev)   {}
        }

        private void buttonAction()  {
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
            public void actionPerformed(ActionEvent e)    {    buttonAction();   }
        }
    }
}
