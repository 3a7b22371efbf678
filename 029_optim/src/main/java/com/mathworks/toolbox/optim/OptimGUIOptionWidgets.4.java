package com.mathworks.toolbox.optim;

import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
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
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;


public class OptimGUIOptionWidgets {

    private OptimGUI optimGUI;
    private OptimGUIModels models;

    // Insets shared by the option widgets when they are added to a grid bag
    private Insets initialInsets = new Insets(0,10,5,0); // Left edge of window
    private Insets initialCheckBoxInsets = new Insets(0,5,5,0); // Next to left edge of window
    private Insets initialIndentInsets = new Insets(0,28,5,0); // Indent - i.e., "big left edge"
    private Insets finalInsets = new Insets(0,5,5,10); // Right edge of window
    private Insets preLabelInitialInsets = new Insets(0,10,0,0); // Left edge, no bottom


//----------------------------------------------------------------------
    // Plot function check boxes, plot interval and custom plot function
    //----------------------------------------------------------------------
    public class PlotFunctions extends OptimGUIOption {
        private PlotIntervalTextField intervalTF = new PlotIntervalTextField();
        private MJTextField customFcnTF = new MJTextField();
        private MJCheckBox customFcnCB =   new MJCheckBox( OptimGUI.getString("label.customFunction") );

        private Vector<PlotCheckBox> CBs = new Vector<PlotCheckBox>();

        private MJLabel plotIntervalLabel;

        CheckBoxListener fCheckBoxListener = new CheckBoxListener();
        String key;

        private String compatibleFunctions = "@optimplotx @optimplotfunccount @optimplotfval @optimplotconstrviolation " +
                "@optimplotstepsize @optimplotfirstorderopt";
        private MJPanel plotPanel;
        private GridBagConstraints plotGBC;
        private int row = 0;
        private int columns = 3;

        public PlotFunctions(String key) {
            super(key);
            plotIntervalLabel = new MJLabel( OptimGUI.getString("label.plotInterval") );
            this.key = key;

            // The check boxes register fCheckBoxListener. That field is initialized before the
            // constructor body runs, so it is non-null here.
            createPlotChecks();

            intervalTF.setText("1");
            customFcnCB.setName(key + "CustomFcnCheckBox");
            customFcnTF.setName(key + "CustomFcnTF");
            intervalTF.setName(key + "plotIntervalTF");
            Dimension size = customFcnTF.getPreferredSize();
            // A small preferred width leaves the field's size to the HORIZONTAL fill used when it
            // is laid out.
            size.width = 20;
            customFcnTF.setPreferredSize(size);
            customFcnTF.getDocument().addDocumentListener(fCustomTextFieldListener);

            // register listeners for updating options fields and redrawing
            // during run

            MJTextField textFields[] = {customFcnTF, intervalTF};
            for (int i=0; i < textFields.length; i++ ){
                textFields[i].addFocusListener(new TextFieldListener(textFields[i]));
            }

        }

        private void plotChecksActionIfRunning(){
            // run mode 1: a run is in progress
            if (optimGUI.getRunMode() == 1){
                plotChecksAction(true);
            }
        }

        class TextFieldListener extends FocusAdapter {
            MJTextField fTextField;
            TextFieldListener(MJTextField textField){
                fTextField =  textField;
            }
            /**
             * Leaving the custom field pushes plot functions only during a run. Leaving the
             * interval field always pushes PlotInterval.
             */
            public void focusLost(FocusEvent e){
                if (fTextField == customFcnTF){
                    plotChecksActionIfRunning();
                }
                else{
                    intervalAction();
                }
            }
        }


        private void createPlotChecks(){
            CBs.addElement(  new PlotCheckBox( OptimGUI.getString("label.currentPoint"),                 "@optimplotx") );
            CBs.addElement( new PlotCheckBox ( OptimGUI.getString("label.functionCount"),                "@optimplotfunccount") );
            CBs.addElement( new PlotCheckBox( OptimGUI.getString("label.functionValue"),                 "@optimplotfval") );
            CBs.addElement( new PlotCheckBox( OptimGUI.getString("label.normResids"),                    "@optimplotresnorm") );
            CBs.addElement( new PlotCheckBox( OptimGUI.getString("label.maxConstr"),                     "@optimplotconstrviolation") );
            CBs.addElement( new PlotCheckBox( OptimGUI.getString("label.currentStep"),                   "@optimplotstepsize") );
            CBs.addElement( new PlotCheckBox( OptimGUI.getString("label.firstOrderOptimality"),          "@optimplotfirstorderopt") );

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
            CBs.addElement( new PlotCheckBox( OptimGUI.getString("label.maxConstr"),                      "@gaplotmaxconstr") );
            CBs.addElement( new PlotCheckBox( OptimGUI.getString("option.pareto"),                       "@gaplotpareto") );
            CBs.addElement( new PlotCheckBox( OptimGUI.getString("option.paretoDistance"),                       "@gaplotparetodistance") );
            CBs.addElement( new PlotCheckBox( OptimGUI.getString("option.rankHist"),                       "@gaplotrankhist") );
            CBs.addElement( new PlotCheckBox( OptimGUI.getString("option.spread"),                       "@gaplotspread") );

            CBs.addElement( new PlotCheckBox( OptimGUI.getString("option.bestFcn"),                 "@psplotbestf"  ));
            CBs.addElement( new PlotCheckBox( OptimGUI.getString("option.meshSize"),                 "@psplotmeshsize" ));
            CBs.addElement( new PlotCheckBox( OptimGUI.getString("option.functionCount"),                     "@psplotfuncount" ));
            CBs.addElement( new PlotCheckBox( OptimGUI.getString("option.bestPoint"),                       "@psplotbestx") );
            CBs.addElement( new PlotCheckBox( OptimGUI.getString("option.maxConstr"),                     "@psplotmaxconstr") );

            CBs.addElement( new PlotCheckBox( OptimGUI.getString("option.bestFcn"),                 "@saplotbestf"  ));
            CBs.addElement( new PlotCheckBox( OptimGUI.getString("option.bestPoint"),                       "@saplotbestx"  ));
            CBs.addElement( new PlotCheckBox( OptimGUI.getString("option.stoppingCriteria"),         "@saplotstopping"  ));
            CBs.addElement( new PlotCheckBox( OptimGUI.getString("option.temperatureplot"),         "@saplottemperature"  ));

            CBs.addElement( new PlotCheckBox( OptimGUI.getString("label.currentPoint"),                 "@saplotx"  ));
            CBs.addElement( new PlotCheckBox( OptimGUI.getString("option.currentFunctionValue"),         "@saplotf"  ));
        }

        private void intervalAction(){
            models.putValueToOptionModels( "PlotInterval", intervalTF.getText().trim());
        }

        public void plotChecksAction(boolean fromList){
            // The result is a cell-array string such as "{ @optimplotx @myfcn  }". Only boxes that
            // are both selected and listed in compatibleFunctions are included.
            String s = "{ ";
            for (int i=0; i< CBs.size(); i++){
                PlotCheckBox currentCB = (PlotCheckBox) CBs.elementAt(i);
                // only the compatible functions are included

                if(currentCB.isSelected() && currentCB.isCompatible()){
                    s += currentCB.getFunctionName() + " ";
                }
            }
            String customFcnName = customFcnTF.getText().trim();
            // The custom function is sent only when its text is non-empty, its box is checked and
            // a solver list has been set.
            if (!customFcnName.equals("") && customFcnCB.isSelected() &&
                    !compatibleFunctions.equals("")) {
                s += customFcnName + " ";
            }
            s += " }";

            // With nothing selected the string is "{" plus two spaces plus "}", which is sent as
            // the empty value "[]".
            if (s.equals("{  }")) s = "[]";
            models.putValueToOptionModels(key, s, fromList);
        }




        /**
         * Nothing is added to the panel here. The panel and constraints are kept, and the widgets
         * are laid out by solverChangedAction, so this must run before any solver change. It
         * always returns 0.
         */
        public int addToPanel(MJPanel panel, GridBagConstraints gbc, int row){
            plotPanel = panel;
            plotGBC = gbc;
            this.row = 0;
            return this.row;
        }



        public void setEnabled(boolean b){
            customFcnCB.setEnabled(b);
            customFcnTF.setEnabled(b);
            intervalTF.setEnabled(b);
            plotIntervalLabel.setEnabled(b);
            for (int i=0; i<CBs.size(); i++){
                PlotCheckBox currentCB = (PlotCheckBox) CBs.elementAt(i);
                currentCB.setEnabled(b);
            }
        }



        /**
         * The argument is ignored. All boxes are cleared and the interval is reset to "1".
         */
        public void setDefault(String defaultStr){
            clearChecks();
            intervalTF.setText("1");
        }


        /**
         * An empty string leaves the current layout and compatible list unchanged. Any other
         * string rebuilds the panel from scratch. A check box is shown when its function name
         * appears anywhere in str.
         */
        public void solverChangedAction(String str){
            if (str.equals("")) return;
            compatibleFunctions = str;

            plotPanel.removeAll();

            // Small gap at the top of the panel
            plotGBC.anchor = GridBagConstraints.WEST;
            plotGBC.weightx = 0;
            plotGBC.gridy = 0;
            plotGBC.gridx=0;
            // The strut occupies grid row 0.
            plotPanel.add(Box.createVerticalStrut(5), plotGBC);
            row++;

            // The interval row appears only when the solver string mentions PlotInterval. The
            // label takes column 0 and the field spans the remaining columns - 1.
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

            // Boxes are laid out in CBs order, three per row. Example: 7 matching boxes fill rows
            // of 3, 3 and 1.
            for (int i=0; i< CBs.size(); i++){
                PlotCheckBox currentCB = (PlotCheckBox) CBs.elementAt(i);
                if (str.indexOf(currentCB.getFunctionName()) != -1) {
                    // The last column gets the right-edge insets. The other columns sit next to
                    // the left edge.
                    if (j == columns - 1)
                        plotGBC.insets = finalInsets;
                    else
                        plotGBC.insets = initialCheckBoxInsets;
                    plotGBC.gridx = j;
                    plotGBC.gridy = row;
                    plotPanel.add(currentCB, plotGBC);
                     j++;
                    if (j == columns) {
                        row++;
                        j = 0;
                    }
                }
            }// for(int i...
            // A partly filled last row still uses up a grid row, so the custom function row goes
            // below it.
            if (j > 0) row++;

            // redefine these
            plotGBC.gridx = 0;
            plotGBC.gridy = row;
            plotGBC.insets = initialCheckBoxInsets;
            plotGBC.fill = GridBagConstraints.NONE;
            plotGBC.anchor = GridBagConstraints.LINE_START;
            plotGBC.weightx = 0;
            plotGBC.gridwidth = 1;

            // The custom function row is always added, whatever the solver.
            plotPanel.add(customFcnCB, plotGBC);

            plotGBC.gridx = 1;
            plotGBC.insets = finalInsets;
            plotGBC.fill = GridBagConstraints.HORIZONTAL;
            plotGBC.anchor = GridBagConstraints.LINE_END;
            plotGBC.weightx = 1.0;
            plotGBC.gridwidth = columns - 1;
            plotPanel.add(customFcnTF, plotGBC);
            row++;
        }



        public void clearChecks(){
            // The text is cleared before the box is unchecked. Clearing it fires removeUpdate,
            // which would check the box again.
            customFcnTF.setText("");
            customFcnCB.setSelected(false);
            for (int i=0; i< CBs.size(); i++){
                PlotCheckBox currentCB = (PlotCheckBox) CBs.elementAt(i);
                currentCB.setSelected(false);
            }
        }




        /**
         * Options are returned unchanged. Loading is done in reallyUpdateGUI.
         */
        public Hashtable updateGUI(Hashtable options){

            return options;
        }

        //
        // Reads both the PlotInterval field and the plot function field.
        //
        public void reallyUpdateGUI(Hashtable options){
            // Clearing first means only the functions listed in options end up checked. The
            // interval falls back to "1" when options has no PlotInterval.
            setDefault("");
            if (options.containsKey("PlotInterval")){
                String optionValue = (String) options.get( "PlotInterval");
                intervalTF.setText( optionValue );
            }

            if (options.containsKey(key)){
                String optionValue = (String) options.get(key);
                if (!optionValue.equals("[]")){
                    if (optionValue.startsWith("{") && optionValue.endsWith("}")){
                        // Values written by plotChecksAction look like "{ @optimplotx  }".
                        // Dropping the first character and the last two gives " @optimplotx ". The
                        // offsets found below are taken from this stripped string.
                        optionValue = optionValue.substring(1, optionValue.length() - 2);
                    }
                    // Braces and spaces are both delimiters, so each token is one bare function
                    // name.
                    StringTokenizer st = new StringTokenizer(optionValue, "{} ");
                    StringBuffer customFnBuf = new StringBuffer("");

                    String token;
                    boolean b;
                    int position, previousPosition = 0;


                    while (st.hasMoreTokens()){
                        token = st.nextToken();

                        // isPlotFcn also selects the matching check box, so every known name in
                        // the value ends up checked.
                        b = isPlotFcn( token );

                        // Text between the known plot functions is
                        // collected as custom functions.
                        if (b){
                            // indexOf gives the first occurrence of the token. Any text between
                            // the previous known function and this one, minus the separating
                            // space, is collected as custom text.
                            position = optionValue.indexOf(token);
                            if (position > 0)
                                customFnBuf.append( optionValue.substring(previousPosition, position - 1) );
                            // Example: in " @optimplotx @myfcn " (length 20), "@optimplotx" is
                            // found at 1, so previousPosition becomes 12. The tail " @myfcn " is
                            // then collected and trims to "@myfcn".
                            previousPosition = position + token.length();
                        }
                    }

                    // whatever follows the last known plot function is custom too
                    if (previousPosition < optionValue.length() - 1){
                        customFnBuf.append( optionValue.substring(previousPosition)  );
                    }

                    // Filling the text field fires CustomTextFieldListener, which selects the
                    // custom check box as well.
                    String customFnName = customFnBuf.toString().trim();
                    if (customFnName.length() > 0){
                        customFcnTF.setText(customFnName);
                        customFcnCB.setSelected(true);
                    }
                }
            }

            // Every widget is re-enabled after loading, whatever its earlier state was.
            setEnabled(true);

        }

        /**
         * The match is exact and only the first match counts. The matching check box is selected
         * as a side effect.
         */
        private boolean isPlotFcn(String str){
            boolean b = false;
            for (int i=0; i< CBs.size(); i++){
                PlotCheckBox currentCB = (PlotCheckBox) CBs.elementAt(i);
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
                // Labels repeat, for example label.currentPoint, but function names do not, so the
                // component names stay distinct.
                setName(key + fName + "CheckBox" );
                checkName = str;
                functionName = fName;
                addActionListener(fCheckBoxListener);
            }

            private String getFunctionName(){
                return functionName;
            }

            private boolean isCompatible(){
                // The test is a substring search in compatibleFunctions, not a token comparison.
                boolean b = compatibleFunctions.indexOf(functionName) != -1;
                return b;
            }


        }

        /**
         * Selects the custom function check box when the custom function text changes.
         */
        private class CustomTextFieldListener implements DocumentListener {
            /**
             * Any insert or removal in the text, including programmatic setText, checks the custom
             * box.
             */
            public void insertUpdate(DocumentEvent e) {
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
                // Clicking a box sends the change to the models only while a run is in progress.
                plotChecksActionIfRunning();
            }

        }

        private class PlotIntervalTextField extends OptimGUITextField {
            /**
             * A drop on the interval field pushes the interval at once.
             */
            public void drop(DropTargetDropEvent e){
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
       * optimOptions and comboStrings are parallel arrays. Entry i of the combo stands for option
       * value i, so both must have the same length and order.
       */
      private String[] optimOptions; // Can't be accessed anywhere else
      private String[] comboStrings; // Can't be accessed anywhere else
      private String defaultStr; // Can't be accessed anywhere else

      private String optionField;
      private String labelString;
      private String preLabelString = "";
      private boolean bIndent = false; // Indent this option or not?

      public OptionComboBox(String newName, String aLabelString,
                            String[] comboStrs, String[] optionStrs,
                            String aDefaultStr){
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
         // Only one option field is tied to this widget.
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
         combo.addItemListener(fComboListener);
      }

      public void setPreLabelString(String newPreLabelString){
        preLabelString = newPreLabelString;
        preLabel.setText(preLabelString);
      }

      public void setConditionallyEnabledState(boolean b) {
        super.setConditionallyEnabledState(b);
        this.setEnabled(b);
      }

      /**
       * An optional pre-label row spans four columns. The label then sits in column 0 and the
       * combo spans columns 1 to 3, taking the extra width. The next free row is returned.
       */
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
           localGBC.gridwidth = 4;
           panel.add(preLabel, localGBC);
           row++;
         }

         localGBC.gridx = 0;
         localGBC.gridy = row;
         // Indented options get a wider left inset than ordinary ones.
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
         localGBC.gridwidth = 3;
         panel.add(combo, localGBC);

         row++;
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

      /**
       * The argument is ignored and the stored default is selected. Outside updateGUI a selection
       * change goes through ComboListener and is pushed to the model.
       */
      public void setDefault(String s){
         combo.setSelectedItem(optionToComboEntry( defaultStr ));
      }

      /**
       * An empty string restores the label given to the constructor.
       */
      public void solverChangedAction(String str){
         if (str.equals("")){
            label.setText(labelString);
         }
         else{
            label.setText(str);
         }
      }

      /**
       * An unknown option value maps to the first combo entry.
       */
      public String optionToComboEntry(String optionStr){
         for (int i = 0; i < optimOptions.length; i++) {
            if (optionStr.equals( optimOptions[i] )){
               return comboStrings[i];
            }
         }// for

         return comboStrings[0];
      }

      public boolean isOptionValid(String optionStr){
         boolean b = false;
         for (int i = 0; i < optimOptions.length; i++) {
            if (optionStr.equals( optimOptions[i] )){
               b = true;
               break;
            }
         }// for
         return b;
      }

      public Hashtable updateGUI(Hashtable options){
         // Remove listener temporarily while the combo box is updated
         combo.removeItemListener( fComboListener );

         String optionStr;
         String optionValue;

         // The listener is detached, so selecting the default and the loaded value does not write
         // back to the models while they are being read.
         setDefault("");
         if (options.containsKey(optionField)) {
            optionValue = (String) options.get( optionField );
            if (optionValue.equals("[]")) {
               // an empty value falls back to the default string
               optionValue = defaultStr;
            }
            // A value not found in optimOptions leaves the default selected.
            for (int i = 0; i < optimOptions.length; i++) {
               optionStr = optimOptions[i];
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
            // Only SELECTED events are handled, so a change pushes once and not again for the
            // deselected item.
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
         // The selected index is turned into its option value through the parallel array.
         models.putValueToOptionModels(optionField , optimOptions[x]);
      }



   }// end OptionComboBox Class



}
