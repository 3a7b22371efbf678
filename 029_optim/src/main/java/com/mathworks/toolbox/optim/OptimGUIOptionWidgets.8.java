package com.mathworks.toolbox.optim;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * <p>Description: Option widget classes for Optimization Tool </p>
 */

public class OptimGUIOptionWidgets{
    private OptimGUI                optimGUI;
    private OptimGUIPanels          optimGUIPanels;
    private OptimGUIModels          models;
    /**
     * The label gets a left pad of 10 and the combo a right pad of 10; both rows get a bottom pad
     * of 5.
     */
    private Insets                  initialInsets           = new Insets(0,10,5,0);
    private Insets                  finalInsets             = new Insets(0,5,5,10);

    //All option widgets, indexed by option name
    private HashMap<String,OptimGUIOption> allOptionWidgets = new HashMap<String,OptimGUIOption>();

     public class OptionComboBoxWithExtraFields extends OptimGUIOption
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
        MJLabel spacerLabel4 = new MJLabel(" ");
        MJLabel [] spacerLabelArray = new MJLabel[4];
        Vector<MJLabel> addedSpacers = new Vector<MJLabel>();
        Vector<CooperativeWidget> addedCoopWidgets = new Vector<CooperativeWidget>();
        int numExtraRows = 0;


        MJLabel label;
        String [] choices;
        String [] functionNames;
        String defaultStr;
        String optionName;

        public OptionComboBoxWithExtraFields(String fieldName, String description, FunctionHandle [] functions,
                                             String defaultStr, int numExtraRows)
        {
            this(fieldName, description, functions, defaultStr, numExtraRows, fieldName);
        }

        public OptionComboBoxWithExtraFields(String fieldName, String description, FunctionHandle [] functions,
                                             String defaultStr, int numExtraRows, String optionName)
        {
            super(fieldName);
            this.optionName = optionName;
            // Values are stored under optionName, which may differ from the fieldName used as this
            // widget's registry key.
            super.setOptionFields( new String [] {this.optionName} );

            // Reads optimGUI from the enclosing instance, so that field must be set before any of
            // these widgets is constructed.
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

            for (int i=0; i<functions.length; i++)
            {
                choices[i] = functions[i].choiceLabel;
                functionNames[i] = functions[i].functionName;

                if (functions[i].parameters != null)
                {
                    for ( CooperativeWidget cw : functions[i].parameters)
                    {
                        // Every function's parameter widgets report to this widget, but
                        // actionPerformed reads only the current function's parameters.
                        cw.addActionListener(this);
                    }
                }
            }

            combo = new MJComboBox(choices);
            combo.setName(fieldName + "ComboBox");
            // functions must be non-empty; the first function matches the combo's initial
            // selection.
            currentFunction = functions[0];
            combo.addItemListener(this.fComboListener);
        }

        private class ComboListener implements ItemListener {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                   comboListenerAction(true);
                }
            }
        }

        public void setConditionallyEnabledState(boolean conditionallyEnabledState)
        {
            // Keeps the stored flag and the visible enabled state in step.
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
           // Only the current function's parameter widgets change state; hidden ones keep whatever
           // state they had.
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
        * @param e the action event
        */
       public void actionPerformed(ActionEvent e)
       {
           String value;

           // A function without parameters is stored as its bare function name.
           if (this.currentFunction.parameters == null)
           {
               value = this.currentFunction.functionName;
           }
           else if (this.currentFunction.functionName.equals("CustomFunction"))
           {
               // A custom function stores its first parameter's text as the whole option value.
               value = this.currentFunction.parameters[0].getValue();
           }
           else
           {
               // Builds "{ name, [v1], [v2] }", one bracketed entry per parameter in array order.
               // updateGUI parses this form back.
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

           // Earlier spacers and parameter widgets are removed first; otherwise each selection
           // change would stack new rows on top of the old ones.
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

           // If the selected label matches no choiceLabel, currentFunction keeps its previous
           // value.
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
                  newRow = cw.addToPanel(this.panel,this.gbc,newRow);
                  addedCoopWidgets.addElement(cw);
                  i++;
               }
           }
           int c = 0;
           // Pads the block under the combo to exactly numExtraRows rows, so later options keep
           // their grid rows whatever function is selected. For example, with paramStartRow 5,
           // numExtraRows 3 and parameter widgets that end at row 7, one spacer is added. If the
           // widgets already fill the block, the count is zero or negative and no spacer is added.
           int numAddRows = this.paramStartRow + this.numExtraRows - newRow;
           while (c < numAddRows)
           {
                newRow = addSpacerRows(newRow,c);
                c++;
           }
           this.panel.validate();
           this.panel.repaint();
           if (fireAction)
           {
               // The event is never read, so null is passed.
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

            // With no value for this option, the widget returns to its default choice and default
            // parameters.
            if (cM.containsKey(optionName))
            {
                String opts = (String) cM.get(optionName);

                opts = opts.trim();
                // Cleared so that a name matching no function leaves currentFunction null and
                // skips the combo update.
                currentFunction = null;
                // These delimiters strip the braces, brackets, commas and spaces that
                // actionPerformed writes. For example, "{ f, [1], [2] }" yields the tokens f, 1
                // and 2, so the first token is the function name and the rest are parameter values
                // in order.
                StringTokenizer st = new StringTokenizer(opts,"[]{} ,");
                // The model string must hold at least one token; an empty or delimiter-only value
                // makes nextToken throw.
                String name = st.nextToken();
                // A first token that matches no function name is taken as "CustomFunction". The
                // whole string then goes into that function's first parameter, mirroring how
                // actionPerformed writes it back.
                name = fieldToFunctionName(name);

                setCurrentFunctionFromName(name);
                if (currentFunction != null)
                {
                    if (name.equals("CustomFunction"))
                    {
                        this.currentFunction.parameters[0].setValue(opts);
                    }
                    else
                    {
                        if (this.currentFunction.parameters != null)
                        {
                            for (CooperativeWidget param : this.currentFunction.parameters)
                            {
                               if (st.hasMoreTokens())
                               {
                                   param.setValue(st.nextToken());
                               }
                            }
                        }
                    }
                    // setSelectedItem fires the item listener only when the selection actually
                    // changes. In that case the parameters are laid out again and the value is
                    // written back to the models.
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
            String valueToSet;

            // An empty value means "use defaultStr".
            if (value.equals(""))
            {
                valueToSet = this.defaultStr;
            }
            else
            {
                valueToSet = value;
            }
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

            // For an option of the selected solver, the listener runs on selection and writes the
            // combined value. The following "[]" then overwrites it, so the model is left marked
            // as default.
            if (optimGUIPanels.getOptimSolvers().getSelectedSolver().isSolverOption(optionName))
            {
                combo.setSelectedItem(valueToSet);
                models.putValueToOptionModels(optionName,"[]");
            }
            else
            {
                    // The listener is detached so that an option the solver does not use gets no
                    // model write and no layout change.
                    combo.removeItemListener(fComboListener);
                    combo.setSelectedItem(valueToSet);
                    combo.addItemListener(fComboListener);
            }
         }

        public void initWidget()
        {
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

            // panel and gbc are kept because comboListenerAction lays out again later. A selection
            // change before addToPanel has run has no panel to lay out on.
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
            // The combo starts at column 1 and spans three columns, filling horizontally and
            // taking all extra width.
            this.gbc.gridwidth = 3;
            p.add(this.combo, gbC);
            row++;
            this.paramStartRow = row;
            // Reserves numExtraRows spacer rows so the returned row leaves room for the largest
            // parameter set. comboListenerAction then swaps these spacers for the selected
            // function's widgets. spacerLabelArray has 4 entries, so numExtraRows must not exceed
            // 4.
            for (int c = 0; c < this.numExtraRows; c++)
            {
                 row = this.addSpacerRows(row,c);
            }
            // Lays out the first function's parameters without firing, so building the panel
            // writes nothing to the option models.
            this.comboListenerAction(false);
            p.revalidate();
            p.repaint();
            return row;
        }

        private int addSpacerRows(int row, int c)
        {
            this.gbc.gridx   = 0;                 // In Column 0
            // Only position, weight and width are reset. Insets, fill and anchor carry over from
            // the previous use of the shared gbc.
            this.gbc.gridy   = row;
            this.gbc.weightx = 0.0;               // No weight
            this.gbc.gridwidth = 1;
            panel.add(this.spacerLabelArray[c], gbc);
            addedSpacers.addElement(this.spacerLabelArray[c]);
            row++;
            return row;
        }

        private void resizeSpacerLabels()
        {
            Dimension size = spacerLabel1.getPreferredSize();
            // Spacer rows get the cooperative-widget height so reserved rows are as tall as the
            // parameter rows that replace them.
            size.height = optimGUI.getCoopWidgetHeight();
            this.spacerLabel1.setPreferredSize(size);
            this.spacerLabel2.setPreferredSize(size);
            this.spacerLabel3.setPreferredSize(size);

            this.spacerLabel4.setPreferredSize(size);
        }
        /**
         * Looks the function up by choiceLabel, not functionName, and the parameter by its widget
         * identifier. Returns null when either lookup finds nothing.
         */
        public CooperativeWidget getCooperativeWidget(String functionName, String paramName)
        {
            FunctionHandle fn = null;
            CooperativeWidget wdgt = null;
            for (FunctionHandle check : this.functions)
            {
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

        MJLabel [] spacerLabelArray = new MJLabel[3];

        Vector<MJLabel> addedSpacers = new Vector<MJLabel>();
        Vector<CooperativeWidget> addedCoopWidgets = new Vector<CooperativeWidget>();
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

            this.label = new MJLabel(" " + description);
            this.functions = functions;
            this.defaultStr = defaultStr;
            this.choices = new String[functions.length];
            this.functionNames = new String[functions.length];
            spacerLabelArray[0] = spacerLabel1;
            spacerLabelArray[1] = spacerLabel2;
            spacerLabelArray[2] = spacerLabel3;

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
            currentFunction = functions[0];
            combo.setName(optionName+"ComboBox");
            combo.addItemListener(this.fComboListener);
        }

        private class ComboListener implements ItemListener {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                   comboListenerAction(true);
                }
            }
        }

        public void setConditionallyEnabledState(boolean conditionallyEnabledState)
        {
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
           value = this.currentFunction.functionName;
           // lbfgs adds its first parameter only when that value is neither "[]" nor blank. For
           // example, "5" gives "{'lbfgs' 5}"; otherwise the bare name is stored. lbfgs must have
           // at least one parameter.
           if (this.currentFunction.functionName.equals("lbfgs"))
           {
               CooperativeWidget param0 = this.currentFunction.parameters[0];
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
                  newRow = cw.addToPanel(this.panel,this.gbc,newRow);
                  addedCoopWidgets.addElement(cw);
                  i++;
               }
               // One spacer follows the lbfgs widgets. newRow is not advanced because nothing is
               // placed after it.
               if (currentFunction.functionName.equals("lbfgs"))
               {
                   addSpacerRows(newRow, 0);
               }
           }
           else
           {
               int c = 0;
               // A function without parameters fills all three reserved rows with spacers.
               while (c < 3)
               {
                    newRow = addSpacerRows(newRow,c);
                    c++;
               }
           }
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
            // "[]" marks the option as unset, so the widget is reset to its default.
            if (optVal.equals("[]"))
            {
                setDefault("");
            }
            else
            {
                // How the stored value is read depends on the Algorithm model value; only
                // interior-point parses function names and parameters.
                String algorithm = models.getModelValue(cM,"Algorithm");
                if(algorithm.equals("interior-point"))
                {
                    String opts = interiorPointHessianCheck(cM,false);
                    currentFunction = null;
                    StringTokenizer st = new StringTokenizer(opts,"[]{} ,");
                    opts = st.nextToken();
                    opts = fieldToFunctionName(opts);

                    setCurrentFunctionFromName(opts);
                    if (currentFunction != null)
                    {
                        // user-supplied takes no parameter values from the string.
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
                        this.combo.setSelectedItem(this.currentFunction.choiceLabel);
                    }
                }
                else if(algorithm.equals("trust-region-reflective"))
                {
                    trustRegionHessianCheck(cM);
                    this.combo.setSelectedItem(this.defaultStr);
                }
                else
                {
                    //other algorithms need no checks,
                    //so a normal update is performed
                    combo.removeItemListener(fComboListener);
                    // The listener is detached so this update writes nothing to the models.
                    // comboListenerAction(false) then lays out the parameters for the default
                    // choice without firing.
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

        /**
         * This widget always resets to defaultStr; the value argument is not read.
         */
        public void setDefault(String value)
        {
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
            if (optimGUIPanels.getOptimSolvers().getSelectedSolver().isSolverOption(optionName))
            {
                combo.setSelectedItem(this.defaultStr);
                models.putValueToOptionModels(optionName,"[]");
            }
            else
            {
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
            this.paramStartRow = row;
            int c = 0;
            // Always reserves three rows, matching the three spacer labels.
            while (c < this.numExtraItems)
            {
                 row = this.addSpacerRows(row,c);
                 c++;
            }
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
            panel.add(this.spacerLabelArray[c], gbc);
            addedSpacers.addElement(this.spacerLabelArray[c]);
            row++;
            return row;
        }

        private void resizeSpacerLabels()
        {
            Dimension size = spacerLabel1.getPreferredSize();
            size.height = optimGUI.getCoopWidgetHeight();
            this.spacerLabel1.setPreferredSize(size);
            this.spacerLabel2.setPreferredSize(size);
            this.spacerLabel3.setPreferredSize(size);
        }
    }

    /**
     * Returns null for a key with no registered widget.
     */
    public OptimGUIOption getOption(String key)
    {
        if (allOptionWidgets.containsKey(key))
        {
            return allOptionWidgets.get(key);
        }
        else
        {
            return null;
        }

    }

    /**
     * Acts only when the named solver is the one selected. The message arguments fill placeholders
     * 0 to 4 in this order. After the dialog, the replacement value goes to the option models, to
     * msgs and to the changed-because-invalid model; msgs is changed in place and returned.
     */
    private Hashtable<String,String> handleIncompatibleValue(Hashtable<String,String> msgs, String selectedSolver, String optionName, String optionLabel,
                                      String incompatibleOptionValue, String optionValue)
    {
        if (optimGUIPanels.getOptimSolvers().getSelectedSolver().getSolverName()
            .equals(selectedSolver))
        {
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
            models.putValueToOptionModels(optionName,optionValue);
            msgs.put(optionName,optionValue);
            models.getChangedBecauseInvalidOptionModel().put(optionName,optionValue);
        }
        return msgs;
    }

    public abstract class OptimGUIOption
    {
        String key;
        /**
         * By default the widget covers only its own key; subclasses may replace this with other
         * model field names.
         */
        String [] optionFields = new String[1];
        boolean bConditionallyEnabledState = true;

        /**
         * Every widget registers itself under its key at construction. A second widget with the
         * same key replaces the first in allOptionWidgets.
         */
        public OptimGUIOption(String key)
        {
            this.key = key;
            allOptionWidgets.put(this.key, this);
            optionFields[0] = this.key;
        }

        String getKey()
        {
            return key;
        }

        void setOptionFields(String [] optionFields)
        {
            this.optionFields = optionFields;
        }

        String [] getOptionFields()
        {
            return optionFields;
        }

        void setDefault(String value) {}

        void setTextForDefaultRadio(String text) {}

        Hashtable updateGUI(Hashtable<String,String> cM)
        {
            return cM;
        }

        void setEnabled(boolean b) {}

        /**
         * The default layout places nothing but still consumes one grid row.
         */
        int addToPanel(MJPanel p, GridBagConstraints gbC, int i)
        {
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
            this.bConditionallyEnabledState = bConditionallyEnabledState;
        }
    }
}
