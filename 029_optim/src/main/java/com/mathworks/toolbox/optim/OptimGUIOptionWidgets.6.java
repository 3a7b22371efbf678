package com.mathworks.toolbox.optim;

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
import java.util.HashMap;
import java.util.Hashtable;
import javax.swing.ButtonGroup;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Optimization Tool widgets are grouped into panels in Optimization Tool GUI.
 */
public class OptimGUIOptionWidgets {

    private HashMap<String, OptimGUIOption> allOptionWidgets = new HashMap<String, OptimGUIOption>();

    private OptimGUIPanels optimGUIPanels;
    private OptimGUIModels models;

    private Insets initialInsets = new Insets(0, 10, 5, 0);
    private Insets internalInsets = new Insets(0, 2, 5, 0);
    private Insets finalInsets = new Insets(0, 5, 5, 10);

    public class PrecondBandWidth extends OptimGUIOption {
        private MJLabel fSubproblemLabel = new MJLabel(OptimGUI.getString("label.subproblemMethod"));
        private MJRadioButton fPrecondBandCFRB= new MJRadioButton(OptimGUI.getString("radioButton.cholesky"));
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

            // Only the width is narrowed. The field still grows to fill its cell because
            // addToPanel gives it HORIZONTAL fill and weightx 1.0.
            Dimension preferredDim = fPrecondBandWidthTF.getPreferredSize();
            preferredDim.width = 20;
            fPrecondBandWidthTF.setPreferredSize(preferredDim);

            ButtonGroup group = new ButtonGroup();
            group.add(fPrecondBandCFRB);
            group.add(fPrecondBandCGRB);

            // The text is set before the document listener is added, so this initial value does
            // not trigger it.
            fPrecondBandWidthTF.setText("0");

            fPrecondBandWidthTF.getDocument().addDocumentListener(textFieldListener);
            fPrecondBandCFRB.addActionListener(fPrecondBandWidthListener);        
            fPrecondBandCGRB.addActionListener(fPrecondBandWidthListener);        
            // Typing alone does not update the model. The value is pushed when the field loses
            // focus.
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
            super.setConditionallyEnabledState(state);
            setEnabled(state);
        }    
        /**
         * Uses three grid rows and returns the next free one, e.g. row 5 fills rows 5, 6 and 7 and
         * returns 8. The method label is in column 0 and the radios span columns 1 to 3. The width
         * label spans columns 1 and 2, indented 24 pixels under the CG radio, and the field sits
         * in column 3.
         */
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
            panel.add(fPrecondBandWidthTF, gridbagconstraints);

            row++; //Tell caller next row available

            return row;
        }
        /**
         * Cholesky and CG are in one ButtonGroup, so false here means Cholesky is selected.
         */
        public boolean isPrecondBandCGRBSelected() {
            return fPrecondBandCGRB.isSelected();
        }
        /**
         * When disabled, every control is off. When enabled, the width label and field stay off
         * unless the CG radio is selected.
         */
        public void setEnabled(boolean state) {
            fSubproblemLabel.setEnabled(state);
            fPrecondBandCGRB.setEnabled(state);
            fPrecondBandCFRB.setEnabled(state);
            fPrecondBandWidthLabel.setEnabled(state);
            fPrecondBandWidthTF.setEnabled(state);
            if(state) {
                if (fPrecondBandCGRB.isSelected()) {
                    fPrecondBandWidthLabel.setEnabled(true);
                    fPrecondBandWidthTF.setEnabled(true);
                } else {
                    fPrecondBandWidthLabel.setEnabled(false);
                    fPrecondBandWidthTF.setEnabled(false);
                }
            }
        }

        /**
         * Listeners are detached while the widgets are set from options, so these programmatic
         * changes neither force the CG radio through TextFieldListener nor write back to the
         * models. They are reattached before returning.
         */
        public Hashtable updateGUI(Hashtable options) {
            fPrecondBandWidthTF.getDocument().removeDocumentListener(textFieldListener);
            fPrecondBandCFRB.removeActionListener(fPrecondBandWidthListener);        
            fPrecondBandCGRB.removeActionListener(fPrecondBandWidthListener);      
            // Start from CG with a band width of "0" so that nothing from an earlier state
            // survives when the key is absent.
            fPrecondBandCGRB.setSelected(true);
            fPrecondBandWidthTF.setText("0");
            
            if (options.containsKey(key)) {
                String value = (String)options.get(key);
                // "Inf" stands for the Cholesky choice. Any other value is taken as a CG band
                // width and shown as is.
                if(value.equals("Inf")) {
                    fPrecondBandCFRB.setSelected(true);
                } else {
                    fPrecondBandCGRB.setSelected(true);
                    fPrecondBandWidthTF.setText(value);
                }
            }
            fPrecondBandWidthTF.getDocument().addDocumentListener(textFieldListener);
            fPrecondBandCFRB.addActionListener(fPrecondBandWidthListener);        
            fPrecondBandCGRB.addActionListener(fPrecondBandWidthListener);     
            
            return options;
        }
        
        /**
         * Only the exact Cholesky button label selects Cholesky. Any other string, including the
         * empty string passed by resetDefaults, selects CG. The width is always reset to "0".
         */
        public void setDefault(String option) { 
            fPrecondBandWidthTF.setText("0");
            if(option.equals(OptimGUI.getString("radioButton.cholesky"))) {
                fPrecondBandCFRB.setSelected(true);
            }
            else {
                fPrecondBandCGRB.setSelected(true);
            }
            updateOptionAction();
        }

        private class PrecondBandWidthTextField extends OptimGUITextField {
            /**
             * A drop changes the text without a focus change, so the model is updated here.
             */
            public void drop(DropTargetDropEvent dtde) {
                updateOptionAction(); // Need for text to get updated if
                                            // DnD is done by user
            }
        }
        /**
         * Editing the width implies the CG method, so any insert or removal selects the CG radio.
         * setSelected fires no action event, so the model is written later, on focus loss, drop or
         * a radio click.
         */
        private class TextFieldListener implements DocumentListener{
            public void insertUpdate(DocumentEvent e) {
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
                updateOptionAction();
            }
        }

        /**
         * Writes the model and then syncs the width controls. Cholesky always stores "Inf". CG
         * stores the trimmed text, which may be empty.
         */
        private void updateOptionAction() {
            if(fPrecondBandCFRB.isSelected()) {
                models.putValueToOptionModels(key, "Inf");
            }
            else{
                String value = fPrecondBandWidthTF.getText().trim();
                models.putValueToOptionModels(key, value);
            }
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

    /**
     * Every option is reset with an empty string, so each widget falls back to its own default.
     * HashMap iteration order is unspecified, so the order of the resets is too.
     */
    public void resetDefaults() {
        for (OptimGUIOption optionWidget: allOptionWidgets.values()) {
            optionWidget.setDefault("");
        }
    }

    public boolean isOptionEnabled(String optName) {
        return optimGUIPanels.getOptimSolvers().getSelectedSolver().isSolverOptionEnabled(optName);
    }
    //--------------------------------------------------------------------------
    /**
     * Create a combo box that chooses between approximation and another option.
     */
    public class DerivativeComboBox extends OptimGUIOption {
        private MJComboBox combo;
        private ComboListener fComboListener = new ComboListener();
        private String option2, optionField;
        String derivativesApprox = OptimGUI.getString("choice.Approx");
        
        public DerivativeComboBox(String key, String option, String optField) {
            super(key);
            optionField = optField;
            super.setOptionFields(new String[] { optionField });
            option2 = option;
            combo = new MJComboBox(new Object[] { derivativesApprox, option2 });
            combo.setName(key + "ComboBox");
            combo.addItemListener(fComboListener);
        }
        /**
         * Called when this option is disabled/enabled by selected solver.
         */
        public void setConditionallyEnabledState(boolean state) {
            super.setConditionallyEnabledState(state);
            setEnabled(state);
        }    
        /**
         * Only "on" selects the second choice. Any other value, such as "off" or "[]", selects the
         * approximation. The item listener stays attached, so a changed selection writes its value
         * back to the models.
         */
        public Hashtable updateGUI(Hashtable options) {
            if (models.getModelValue(options, optionField).equals("on")) {
                combo.setSelectedItem(option2);
            } else {
                combo.setSelectedItem(derivativesApprox);
            }
            return options;
        }
        public void setDefault(String option) { 
            combo.setSelectedItem(derivativesApprox); 
        }
        /**
         * Only SELECTED events are handled. Each change also fires a DESELECTED event for the old
         * item, which would otherwise write the model a second time.
         */
        private class ComboListener implements ItemListener {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    comboAction();
                }
            }    
        }
        private void comboAction() {
            // Compares against the localized approximation label. Every other item maps to "on".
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
        String fTrustRegionReflectiveStr = OptimGUI.getString("choice.trustRegionReflective");
        String fLevenbergMarquardtStr = OptimGUI.getString("choice.LM");
        String fGaussNewtonStr = OptimGUI.getString("choice.GN");
        String solverName;
        
        public LsqAlgorithmComboBox(String key, String solver) {
            super(key);
            // The combo reads and writes all three fields, so all three are registered as its
            // option fields.
            super.setOptionFields(new String[] { "Algorithm", "LargeScale", "LevenbergMarquardt" });
            combo = new MJComboBox(new Object[] { fTrustRegionReflectiveStr, fLevenbergMarquardtStr, fGaussNewtonStr });
            solverName = solver;
            combo.setName(key + "ComboBox");
            combo.addItemListener(fComboListener);
        }
        /**
         * Maps the option values onto the three choices. When Algorithm is "[]" or
         * "trust-region-reflective", the LargeScale and LevenbergMarquardt flags decide.
         * LargeScale "off" with LevenbergMarquardt "off" gives Gauss-Newton, LargeScale "off" with
         * anything else gives Levenberg-Marquardt, and any other LargeScale gives
         * trust-region-reflective.
         */
        public Hashtable updateGUI(Hashtable<String, String> options) {
            String algorithm = models.getModelValue(options, "Algorithm");
            if (  algorithm.equals("[]") || (algorithm.equals("trust-region-reflective"))
                  || (algorithm.equals("levenberg-marquardt")) ){ 
                if(algorithm.equals("levenberg-marquardt")) {
                    combo.setSelectedItem(fLevenbergMarquardtStr);
                }
                else{
                    String largeScale = models.getModelValue(options, "LargeScale");
                    String levenbergMarquardt = models.getModelValue(options, "LevenbergMarquardt");
                    if (largeScale.equals("off")) {
                        if (levenbergMarquardt.equals("off")) {
                            combo.setSelectedItem(fGaussNewtonStr);
                        } else {
                            combo.setSelectedItem(fLevenbergMarquardtStr);
                            // Leave main algorithm option unchanged
                        }
                    } else {
                        combo.setSelectedItem(fTrustRegionReflectiveStr);
                        // Leave main algorithm option unchanged
                    }
                }
            } else {
                // Algorithm value not supported by this combo box; fall back to trust-region-reflective.
                options = handleIncompatibleValue(options, solverName, "Algorithm",
                                                  algorithm, solverName, "trust-region-reflective");
                // The flags are forced in three places: the models, the returned options and the
                // record of values changed because they were invalid. The combo selection can also
                // fire ComboListener, which writes Algorithm.
                combo.setSelectedItem(fTrustRegionReflectiveStr);
                models.putValueToOptionModels("LargeScale", "[]");
                models.putValueToOptionModels("LevenbergMarquardt", "off");
                options.put("LargeScale", "[]");
                options.put("LevenbergMarquardt", "off");
                models.getChangedBecauseInvalidOptionModel().put("LargeScale", "[]");
                models.getChangedBecauseInvalidOptionModel().put("LevenbergMarquardt", "off");
            } 
 
            return options;
        }

        /**
         * Each choice writes a set of values that updateGUI reads back as the same choice.
         * Trust-region-reflective clears LargeScale and LevenbergMarquardt so the flags cannot
         * turn it into another choice on the next read. Gauss-Newton needs Algorithm "[]" together
         * with both flags "off". Levenberg-Marquardt writes only Algorithm, which updateGUI checks
         * before the flags.
         */
        private class ComboListener implements ItemListener {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    String item = (String)combo.getSelectedItem();
                    if (item.equals(fTrustRegionReflectiveStr)) {
                        models.putValueToOptionModels("Algorithm", "trust-region-reflective");
                        models.putValueToOptionModels("LargeScale", "[]");
                        models.putValueToOptionModels("LevenbergMarquardt", "off");
                    } else if (item.equals(fLevenbergMarquardtStr)) {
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
            super.setOptionFields(new String[] { "LargeScale", "Simplex" });
            combo = new MJComboBox(new Object[] { fLargeScaleStr, fMediumSimplexStr,
                                                  fMediumActivesetStr });
            combo.setName(key + "ComboBox");
            combo.addItemListener(fComboListener);
        }
        /**
         * Large-scale is chosen unless LargeScale is exactly "off", so "[]" also gives
         * large-scale. With LargeScale "off", Simplex "on" gives simplex and any other value gives
         * active-set.
         */
        public Hashtable updateGUI(Hashtable options) {
            String largeScale = models.getModelValue(options, "LargeScale");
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

        /**
         * Each choice writes both LargeScale and Simplex, so updateGUI reads the pair back as the
         * same choice.
         */
        private class ComboListener implements ItemListener {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    String item = (String)combo.getSelectedItem();
                    if (item.equals(fLargeScaleStr)) {
                        models.putValueToOptionModels("LargeScale", "on");
                        models.putValueToOptionModels("Simplex", "off");            
                    } else if (item.equals(fMediumSimplexStr)) {
                        models.putValueToOptionModels("LargeScale", "off");
                        models.putValueToOptionModels("Simplex", "on");
                        
                    } else {
                        models.putValueToOptionModels("LargeScale", "off");
                        models.putValueToOptionModels("Simplex", "off");
                    }
                }
            }    
        }
        public void setDefault(String option) { combo.setSelectedItem(fLargeScaleStr); }
        public MJComboBox getCombo() {
            return combo;
        }
        public void setEnabled(boolean state) {
            combo.setEnabled(state);            
        }
    }

}
