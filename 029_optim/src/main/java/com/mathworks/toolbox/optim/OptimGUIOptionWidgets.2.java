package com.mathworks.toolbox.optim;
import com.mathworks.mwswing.MJLabel;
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
import java.util.Hashtable;
import javax.swing.ButtonGroup;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class OptimGUIOptionWidgets  {
    private OptimGUI optimGUI;
    private OptimGUIPanels optimGUIPanels;
    private OptimGUIModels models;

    private Insets initialInsets = new Insets(0, 10, 5, 0);
    /**
     * The 28-pixel left inset indents a row under a 10-pixel unindented one.
     */
    private Insets initialIndentInsets = new Insets(0, 28, 5, 0);
    private Insets internalInsets = new Insets(0, 2, 5, 0);
    private Insets finalInsets = new Insets(0, 5, 5, 10);
    private Insets preLabelInitialInsets = new Insets(0, 10, 0, 0);

    // Push the options stored in the hashtable into the displayed options, update
    // hashtable for new solver, and push new GUI options back into option models
    public void updateGUIOptionsAndResetModel(Hashtable<String,String> hashtable) {
        // The models are updated from the hashtable before the widgets are refreshed from it.
        models.updateCompleteOptionsModel(hashtable);
        updateSolverOptionWidgets(hashtable, optimGUIPanels.getOptimSolvers().getSelectedSolver());
        ((PlotFunctions) getOption("PlotFcns")).reallyUpdateGUI(hashtable);
        models.transferChangedBecauseInvalidToChangedOptionModel();
        // The busy signal is cleared only after every widget and model step above has finished.
        optimGUI.setBusySignal(false);
    }

    // Push the options stored in the hashtable into the displayed options
    public void updateSolverOptionWidgets(Hashtable<String,String> hashtable,
            final OptimGUISolvers.Solver solver) {
        for (OptimGUIOption option : solver.getAllSolverOptionWidgets()) {
            option.updateGUI(hashtable);
            // Plot functions get updateGUI but skip solverChangedAction. For the others, "" resets
            // labels and default-radio text to each widget's own default.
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
        protected int value;
        
        MJSlider slider;
        DefaultWithRadios.DefaultRadioTextField textField;
        double lowerBound;
        double upperBound;

        public ScalarChooser(String key, String defaultLabelString,
                double value, double lowerBound, double upperBound, String defaultStr) {
            
            super(key, defaultLabelString, defaultStr);
            
            this.lowerBound = lowerBound;
            this.upperBound = upperBound;
            this.value = doubleToInt(value);
            
            // The slider range 0 to 1e6 must match the scale used by doubleToInt and intToDouble.
            slider = new MJSlider(0, 1000000, this.value);
            slider.setName(key + "Slider");
            
            Dimension dim = slider.getPreferredSize();
            dim.width = 40;
            slider.setPreferredSize(dim);
            
            textField = super.getTextField();
            dim = textField.getPreferredSize();
            dim.width = 40;
            textField.setPreferredSize(dim);
            
            // The superclass constructor has already attached the document listener, so this
            // initial text also clicks the specify radio.
            textField.setText(valueToText(this.value));
            
            slider.addChangeListener(this);
            textField.addActionListener(this);
            textField.addFocusListener(new FocusAdapter() {
               public void focusLost(FocusEvent event) {
                   // A null event is passed because only the text field is read; leaving the field
                   // commits it like pressing Enter.
                   actionPerformed(null);
               }
            });
        }

        public void stateChanged(ChangeEvent e) {
            setInternalValue(slider.getValue());
        }

        public void actionPerformed(ActionEvent event) {
            try {
                // Parse failures and values outside the slider range both land in the catch, which
                // restores the text of the last accepted value.
                setInternalValue(textToValue(textField.getText()));
            } catch (Exception e) {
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
                // value is assigned before the slider is moved, so the stateChanged call that
                // slider.setValue fires re-enters with an equal value and stops at the check above
                // instead of recursing.
                value = val;
                String str = valueToText(value);
                // The superclass document listener sees this text change and clicks the specify
                // radio, so moving the slider also selects "specify" and stores the text into the
                // option models.
                textField.setText(str);
                slider.setValue(value);
                super.updateOptionAction();
            }
        }
        
        protected int textToValue(String str) {
            double tempDouble = Double.valueOf(str);
            return doubleToInt(tempDouble);
        }

        protected String valueToText(int val) {
            double tempDouble = intToDouble(val); 
            return Double.toString(tempDouble);
        }

        // Given a desired double value within [lowerBound, upperBound], return an int between 0 and 1e6
        // where 0 corresponds to the lowerBound, and 1e6 corresponds to the upperBound.
        private int doubleToInt(double inputDouble) {
            // Maps [lowerBound, upperBound] linearly onto [0, 1e6], e.g. bounds 0 and 2 with input
            // 0.5 give 250000. The cast truncates toward zero, so up to one step of 1e-6 of the
            // range can be lost. Inputs outside the bounds give ints outside [0, 1e6], which
            // setInternalValue rejects.
            double interpolatedDouble = ( (1e6 * (inputDouble - lowerBound)) / (upperBound - lowerBound));
            return (int) interpolatedDouble;
        }

        // Inverse operation to doubleToInt(double inputDouble)
        private double intToDouble(int inputInt) {
            // For example, bounds 0 and 2 with 250000 give 0.5. Because doubleToInt truncates, a
            // round trip can come back slightly below the typed value.
            return (lowerBound + (inputInt * (upperBound - lowerBound) / 1e6));
        }
        
         public int addToPanel(MJPanel panel, GridBagConstraints cnstrnts, int row) {
              row = super.addToPanel(panel, cnstrnts, row);
              // The superclass returns the row after its text field, so step back one row to put
              // the text field and slider on the specify-radio row. Adding the same textField
              // again replaces its earlier two-column constraints with a single column.
              row--;
              // Text field
              cnstrnts.gridx = 2; cnstrnts.gridy = row;
              cnstrnts.insets = finalInsets;
              cnstrnts.fill = GridBagConstraints.HORIZONTAL;
              cnstrnts.anchor = GridBagConstraints.LINE_END;
              cnstrnts.weightx = 1.0; cnstrnts.gridwidth = 1;
              panel.add(textField, cnstrnts);

              // Slider
              cnstrnts.gridx = 3; cnstrnts.gridy = row;
              cnstrnts.insets = finalInsets;
              cnstrnts.fill = GridBagConstraints.HORIZONTAL;
              cnstrnts.anchor = GridBagConstraints.LINE_END;
              cnstrnts.weightx = 1.0; cnstrnts.gridwidth = 1;
              panel.add(slider, cnstrnts);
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
    private boolean hasPreLabel;
    
    TextFieldListener      textFieldListener      = new TextFieldListener();
    ButtonListener         fButtonListener        = new ButtonListener();

    private String key;
    private String defaultStr;
    private String defaultStrLine2 = "";
    private MJLabel defaultStrLine2Label;
    private String defaultLabelString;
    
    private boolean bIndent = false;
    private boolean bIndentPrelabel = false;

    public DefaultWithRadios(String key, String defaultLabelString, String defaultStr) {
        this(key, defaultLabelString, defaultStr, "", false);
    }

    public DefaultWithRadios(String key, String defaultLabelString, String defaultStr, String preLabelStr) {
      this(key, defaultLabelString, defaultStr, preLabelStr, false);
    }
    
    public DefaultWithRadios(String key, String defaultLabelString, String defaultStr, String preLabelStr, boolean bIndent) {
      super(key);
      
      this.specifyRB = new MJRadioButton(" " + OptimGUI.getString("label.specify"));
      this.textField = new DefaultRadioTextField();
      // An empty pre-label string means no pre-label row is laid out.
      this.hasPreLabel = !preLabelStr.equals("");
      this.defaultLabelString = defaultLabelString;
      this.defaultStr = defaultStr;
      this.key = key;
      this.bIndent = bIndent;
      this.preLabel = new MJLabel(preLabelStr);
            
      this.defaultStrLine2Label = new MJLabel(defaultStrLine2);
      
      this.label = new MJLabel(defaultLabelString);
      Dimension dim = textField.getPreferredSize();
      dim.width = 20;

      textField.setPreferredSize(dim);

      this.defaultRB = new MJRadioButton(OptimGUI.getString("label.useDefaultColon") + " " + defaultStr, true);

      defaultRB.setName(key + "DefaultRB");
      specifyRB.setName(key + "SpecifyRB");
      textField.setName(key + "TF");
      ButtonGroup group = new ButtonGroup();
      group.add(defaultRB);
      group.add(specifyRB);
      
      textField.getDocument().addDocumentListener(textFieldListener);
      specifyRB.addActionListener(fButtonListener);
      defaultRB.addActionListener(fButtonListener);
      
      textField.addFocusListener(new FocusAdapter() {
          public void focusLost(FocusEvent event) {
              updateOptionAction();
          }
        }
      );           

    }
    
    
    public void setDefaultStrLine2(String defaultStrLine2) {
      this.defaultStrLine2 = defaultStrLine2;
      this.defaultStrLine2Label.setText(defaultStrLine2);
    }
    
    public void setIndentPrelabel(boolean bIndentPrelabel) {
      this.bIndentPrelabel = bIndentPrelabel;
    }
    
    public void setConditionallyEnabledState(boolean bConditionallyEnabled) {
        super.setConditionallyEnabledState(bConditionallyEnabled);
        setEnabled(bConditionallyEnabled);
    }
    
    public DefaultRadioTextField getTextField() {
        return textField;
    }

    // Change field info from text in text field below
    public void updateOptionAction() {
        String fieldText = (textField.getText()).trim();

        // Store value into option models
        if (fieldText.equals("")) {
          // Empty text is stored as "[]", the same value the default radio writes.
          models.putValueToOptionModels(key, "[]");
        }
        else {
          models.putValueToOptionModels(key, fieldText);
        }
    }
    
    public int addToPanel(MJPanel panel, GridBagConstraints cnstrnts, int row) {

      if (hasPreLabel){
        // Label
        cnstrnts.gridx = 0; cnstrnts.gridy = row;
        if (bIndentPrelabel) {
          cnstrnts.insets = new Insets(0, 28, 0, 0);
        }
        else {
          cnstrnts.insets = preLabelInitialInsets;
        }
        cnstrnts.fill = GridBagConstraints.NONE;
        cnstrnts.anchor = GridBagConstraints.LINE_START;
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
        cnstrnts.weightx = 0.0; cnstrnts.gridwidth = 3;
        panel.add(defaultRB, cnstrnts);
        ++row;
        
        // Rows used are an optional pre-label, the label with the default radio, an optional
        // second default line, then the specify radio with the text field. The next free row is
        // returned.
        if (! defaultStrLine2.equals("")) {
            // Str line 2
            cnstrnts.gridx = 1; cnstrnts.gridy = row;
            // The negative top inset pulls the second default line up under the default radio's
            // text.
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
        cnstrnts.weightx = 0.0; cnstrnts.gridwidth = 1;
        panel.add(specifyRB, cnstrnts);

        // Text field
        cnstrnts.gridx = 2; cnstrnts.gridy = row;
        cnstrnts.insets = finalInsets;
        cnstrnts.fill = GridBagConstraints.HORIZONTAL;
        cnstrnts.anchor = GridBagConstraints.LINE_END;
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
        return specifyRB.isSelected();
    }

    public void setEnabled(boolean bool) {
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
        // Clearing non-empty text fires the document listener, which clicks the specify radio, so
        // the default radio is checked only after the clear.
        textField.setText("");
        if (! defaultRB.isSelected()) {
            // Clicking here will remove freedom of this option from the model
            defaultRB.setSelected(true);
            // setSelected fires no ActionEvent, so the listener is called directly to write "[]"
            // into the models.
            fButtonListener.actionPerformed(null);
        }
    }
    
    public void solverChangedAction(String solverString){
      setLabelText(defaultLabelString);
      
      // An empty solverString restores the text built from this option's own defaultStr.
      if (solverString.equals("")) {
        defaultRB.setText(OptimGUI.getString("label.useDefaultColon") + " " + defaultStr);
      }
      else {
        defaultRB.setText(OptimGUI.getString("label.useDefaultColon") + " " + solverString);
      }
      
    }
    
    void setTextForDefaultRadio(String solverString){
      // Unlike solverChangedAction, an empty string here shows the default label without a colon
      // or defaultStr.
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
        // Listeners are detached so that the setText and setSelected calls below neither click the
        // specify radio nor write values back into the models.
        textField.getDocument().removeDocumentListener(textFieldListener);
        specifyRB.removeActionListener(fButtonListener);
        defaultRB.removeActionListener(fButtonListener);

        // Initialize text field and radio buttons to indicate default value.
        textField.setText("");
        defaultRB.setSelected(true);

        // If this option is specified by the user, update GUI
        if (h.containsKey(key)) {
            String tempString = ((String) h.get(key)).trim();
            // If the user wants to display the option, but has the default value
            if ((tempString.equals("[]"))) {
                defaultRB.setSelected(true);
            }
            else { // if the user wants the non-default
                specifyRB.setSelected(true);
                textField.setText(tempString);
            }
        }

        textField.getDocument().addDocumentListener(textFieldListener);
        specifyRB.addActionListener(fButtonListener);
        defaultRB.addActionListener(fButtonListener);

        // The table is returned without changes.
        return h;
    }    
    
    public class DefaultRadioTextField extends OptimGUITextField {
        public void  drop(DropTargetDropEvent dtde) {
            updateOptionAction();
        }
    }
    
    private class TextFieldListener implements DocumentListener {
        public void insertUpdate(DocumentEvent documentEvent) {
            // Any insert or removal, typing included, selects "specify". The click fires
            // ButtonListener, which stores the current text.
            specifyRB.doClick();
        }

        public void removeUpdate(DocumentEvent documentEvent) {
            specifyRB.doClick();
        }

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
                updateOptionAction();
            }
        }
    }
    
  }
// *------------------------------------------------------------------------*
// InteriorPointHessFunction Class
// *------------------------------------------------------------------------*
  
  public class InteriorPointHessFunction extends OptimGUIOption {
    private  MJRadioButton fcnRB = new MJRadioButton(OptimGUI.getString("radio.hessFcn"), true);
    private  MJRadioButton multRB = new MJRadioButton(OptimGUI.getString("radio.hessMultFcn"));
    private  InteriorPointHessFunctionTextField textField = new InteriorPointHessFunctionTextField();
    ButtonListener fButtonListener = new ButtonListener();

    public InteriorPointHessFunction(String key) {
        super(key);

        // This widget edits both HessMult and HessFcn.
        super.setOptionFields(new String[] {"HessMult", "HessFcn"});
        
        Dimension dim = textField.getPreferredSize();
        dim.width = 20;
        textField.setPreferredSize(dim);


        fcnRB.setName(key + "FcnRB");
        multRB.setName(key + "MultRB");
        textField.setName(key + "TF");
        ButtonGroup group = new ButtonGroup();
        group.add(fcnRB);
        group.add(multRB);

        fcnRB.addActionListener(fButtonListener);
        multRB.addActionListener(fButtonListener);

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
        // There is no document listener here, so only the radios are detached. Typed text reaches
        // the models on focus loss, on a drop, or on a radio click.
        fcnRB.removeActionListener(fButtonListener);
        multRB.removeActionListener(fButtonListener);
        
        // Initialize text field and radio buttons to indicate default values
        textField.setText("");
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
        /**
         * Switching radios rewrites the options from the current text, which moves the name
         * between HessFcn and HessMult.
         */
        public void actionPerformed(ActionEvent e) {
            updateOptionAction();
        }
    }
    
    
    
}

}
