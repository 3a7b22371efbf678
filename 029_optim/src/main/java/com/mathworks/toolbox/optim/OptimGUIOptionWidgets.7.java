package com.mathworks.toolbox.optim;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJOptionPane;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.MessageFormat;
import java.util.Hashtable;

//*********************************************************************************************
// Option widgets
//*********************************************************************************************
public class OptimGUIOptionWidgets {

	private OptimGUIPanels      optimGUIPanels;	
	private OptimGUIModels      models;
	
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
			// validOptions must hold at least one entry. Its first entry becomes the default, and
			// an empty array throws ArrayIndexOutOfBoundsException.
			super(optionName, optionMoreDetails, optionChoices, validOptions, validOptions[0], comboName);
			fValidOptions = validOptions; 
			fDefaultOption = validOptions[0];
			// The model is looked up by comboName, not by optionName.
			fOptionName = comboName; 
			fModelName = projectName;
		}
		
		// If the model has now become invalid, deal with that and update the GUI.
		public  Hashtable<String,String> updateGUI(Hashtable<String,String> newModels) {
			String newValue = models.getModelValue(newModels, fOptionName);
			if (isValidOption(newValue)) {
				super.updateGUI(newModels);
				return newModels;
			} 
			else {				
				// The corrected table, not the incoming one, is shown and returned, so the GUI and
				// the caller see the replacement value.
				Hashtable<String,String> newerModels = handleIncompatibleValue(newModels, fModelName, fOptionName,
						newValue, fModelName, fDefaultOption);
				super.updateGUI(newerModels);
				return newerModels;
			}
		}
		
		// Return true if the value is one of the valid options.
		private boolean isValidOption(String newValue) {
			// newValue must be non-null. "[]" marks an undefined option.
			if (newValue.equals("[]")) {   // if the model is 'undefined', the default is used and it is valid
				return true;
			}
			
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
			super.setOptionFields(new String[] {"LargeScale","NonlEqnAlgorithm"});  
			// The combo box that allows selection of the fsolve algorithm
		    fCombo = new MJComboBox(new Object[] {fTrustRegionDoglegStr, fTrustRegionReflectiveStr, fLMStr, fGNStr});
		    // The selection is set before the listener is attached, so building the widget writes
		    // nothing into the models.
		    fCombo.setSelectedItem(fTrustRegionDoglegStr);
		    fCombo.setName(name + "ComboBox");
		    fCombo.addItemListener(fComboListener);
		}
		// Update the GUI with new settings based on the new model values.
		//
		public  Hashtable<String,String> updateGUI(Hashtable<String,String> newModels) {
			String newValue = models.getModelValue(newModels, "Algorithm");

			// newValue is never reassigned after this check, so the branches below still test the
			// value read from the model. A value such as "lm-line-search" is therefore reported
			// here and then handled again by its own branch.
			if (!(newValue.equals("[]") || newValue.equals("trust-region-reflective") || 
				  newValue.equals("levenberg-marquardt")     || newValue.equals("trust-region-dogleg"))) {
				newModels = handleIncompatibleValue(newModels, "fsolve", "Algorithm", newValue, "fsolve", "trust-region-dogleg");
				// Three copies are kept in step: the option models, the table returned to the
				// caller, and the record of options changed because they were invalid. Clearing
				// both obsolete options means the fallback below finds LargeScale not "on" and no
				// "lm" or "gn".
				models.putValueToOptionModels("LargeScale","[]");
				models.putValueToOptionModels("NonlEqnAlgorithm","[]");
				newModels.put("LargeScale","[]");
				newModels.put("NonlEqnAlgorithm","[]");
				models.getChangedBecauseInvalidOptionModel().put("LargeScale","[]");
				models.getChangedBecauseInvalidOptionModel().put("NonlEqnAlgorithm","[]");
			}
			
			// The order sets the precedence: an explicit Algorithm value first, then LargeScale
			// "on", then NonlEqnAlgorithm. "[]" and "trust-region-dogleg" both fall through to the
			// obsolete-option checks. So LargeScale "on" turns an explicit dogleg into
			// trust-region-reflective.
			if (newValue.equals("trust-region-reflective")) {
				fCombo.setSelectedItem(fTrustRegionReflectiveStr);
			} else if (newValue.equals("levenberg-marquardt")) {
				fCombo.setSelectedItem(fLMStr);
			} else if (newValue.equals("lm-line-search")) {
				newModels = settingAlgorithmWarning(newModels,
						                            OptimGUI.getString("msg.lmLineSearchNotSupported"), 
						                            "lm-line-search", "trust-region-dogleg");
			} else if (isLargeScale()) {					
				newModels = settingAlgorithmWarning(newModels,
						                            OptimGUI.getString("msg.settingAlgorithmWarning"),
                                                    "LargeScale", "trust-region-reflective");
				// setSelectedItem fires the ItemListener when the selection changes.
				// comboListenerAction then writes Algorithm into the option models and resets
				// LargeScale and NonlEqnAlgorithm to "[]". This happens even when
				// settingAlgorithmWarning changed nothing because fsolve is not the selected
				// solver.
				fCombo.setSelectedItem(fTrustRegionReflectiveStr);
			} else {
				String prob = models.getCompleteOptionModelValue("NonlEqnAlgorithm");
				if (prob.equals("lm")) {
					newModels = settingAlgorithmWarning(newModels,
							                            OptimGUI.getString("msg.settingAlgorithmWarning"),
                                                        "NonlEqnAlgorithm","levenberg-marquardt");
					fCombo.setSelectedItem(fLMStr);
				} else if (prob.equals("gn")) {
					// Gauss-Newton has no Algorithm value of its own. It is stored as Algorithm
					// "[]", LargeScale "off" and NonlEqnAlgorithm "gn".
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
			// The dialog and the model rewrite happen only when fsolve is the selected solver;
			// otherwise newModels is returned untouched. In the message, {0} is the option name
			// and {1} is the replacement algorithm.
			if (optimGUIPanels.getOptimSolvers().getSelectedSolver().getSolverName().equals("fsolve")) {
				MessageFormat form = new MessageFormat(message);
				Object args[] = {option, newValue};
				MJOptionPane.showMessageDialog(optimGUIPanels, form.format(args), OptimGUI.getString("title.obsoleteOption"),
						                       javax.swing.JOptionPane.INFORMATION_MESSAGE);
				
				models.putValueToOptionModels("Algorithm",newValue);
				newModels.put("Algorithm",newValue);
				models.getChangedBecauseInvalidOptionModel().put("Algorithm", newValue);
			}
			return newModels;	
		}
	    
	    private boolean isLargeScale() {
	    	return(models.getCompleteOptionModelValue("LargeScale").equals("on"));
	    }
	    
		// Set or reset the widget 
		public void setDefault(String value) {
			// The value argument is not used; the default is always the dogleg entry.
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

		/**
		 * Items are compared against the localized display strings the combo box was built from.
		 * Every choice except GN resets the obsolete options so they cannot override Algorithm
		 * when the models are read back.
		 */
		private void comboListenerAction() {
			String item = (String)(fCombo.getSelectedItem());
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
			super.setOptionFields(new String[] {"GradObj", "Hessian"}); 
			fCombo = new MJComboBox(new Object[] {derivativesApprox, derivativesGrad, derivativesGradHess});
			OptimGUI.getOptimGUI().registerInterestInOptionChanging("LargeScale",this); 			
		    fCombo.setName(name + "ComboBox");
		    fCombo.addItemListener(fComboListener);
		}

		public void optionChanged(String optionName, Object newValue) {
			if (optionName.equals("LargeScale")) {
				// The list only ever holds 2 or 3 entries, and index 2 is the Hessian choice.
				// newValue must be non-null. Values other than "on", "[]" and "off" leave the list
				// unchanged.
				if ((newValue.equals("on") || newValue.equals("[]")) && fCombo.getItemCount()==2) {
				    fCombo.addItem(derivativesGradHess);
				} else if (newValue.equals("off") && fCombo.getItemCount()==3 ) {
					int index = fCombo.getSelectedIndex();
					fCombo.removeItemAt(2);
					if (index == 2) {
						fCombo.setSelectedIndex(1);
						// comboAction is called directly so GradObj and Hessian are rewritten even
						// if no selection event fires after the removal.
						comboAction();  // ensure the values in the models get changed
					}				
				}				
			}
		}

		// Update the GUI with new settings based on the new model values.
		public  Hashtable<String,String> updateGUI(Hashtable<String,String> newModels) {
			String newValueLargeScale = models.getModelValue(newModels, "LargeScale");
			String newValueGrad = models.getModelValue(newModels, "GradObj");
			// This must run before any selection is made. A non-editable JComboBox ignores
			// setSelectedItem for an entry it does not hold, so the Hessian entry has to be added
			// or removed first.
			optionChanged("LargeScale", newValueLargeScale);
			String newValueHess = models.getModelValue(newModels, "Hessian");
			
			if (!(newValueHess.equals("[]") || newValueHess.equals("on") || newValueHess.equals("off") ||
					newValueHess.equals("user-supplied"))) {
				// The table returned by handleIncompatibleValue is discarded. Only the local value
				// is forced to "off" for the selection below.
				handleIncompatibleValue(newModels, "fminunc", "Hessian", newValueHess, "fminunc", "off");
				newValueHess = "off";
				
			}
			// The Hessian entry is selected only while LargeScale is not "off", which matches the
			// entry being removed in optionChanged.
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
		    if (item.equals(derivativesApprox)) {
		    	models.putValueToOptionModels("GradObj","off");
		    	models.putValueToOptionModels("Hessian","off");
		    }
		    else if (item.equals(derivativesGrad)) {
		    	models.putValueToOptionModels("GradObj","on");
		    	models.putValueToOptionModels("Hessian","off");
		    }
		    else { // hessian on
		    	models.putValueToOptionModels("GradObj","on");
		    	// An existing "user-supplied" Hessian is kept; any other value becomes "on".
		    	String hessian = models.getCompleteOptionModelValue("Hessian");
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
			super.setOptionFields(new String[] {"GradObj", "Hessian"});
			fCombo = new MJComboBox(new Object[] {derivativesApprox, derivativesGrad, derivativesGradHess});
			OptimGUI.getOptimGUI().registerInterestInOptionChanging("Algorithm",this); // to be notified when the algorithm changes 
		    fCombo.setName(name + "ComboBox");
		    fCombo.addItemListener(fComboListener);
		}

		// Check the Hessian and add or remove items in the combo box when the algorithm changes
		public void optionChanged(String optionName, Object newValue) {
			if (optionName.equals("Algorithm")) {
				if (newValue.equals("trust-region-reflective") || newValue.equals("[]")) {				
					trustRegionHessianCheck(models.getCompleteOptionModel());
				} else if (newValue.equals("interior-point")) {
					interiorPointHessianCheck(models.getCompleteOptionModel(), true);
				}
				// Selecting the Grad entry fires comboAction, which sets GradObj to "on" in the
				// option models.
				if (addOrRemoveComboStrings(newValue)) {
					fCombo.setSelectedItem(derivativesGrad);
				}
			}
		}

		// Add or remove the Hessian choice depending on the algorithm.
		// Returns true if the selected item has been removed.
		private boolean addOrRemoveComboStrings(Object newValue) {
			boolean removedSelected = false;
			// Algorithms other than those four values leave the list as it is.
			if ((newValue.equals("trust-region-reflective") || newValue.equals("[]")) && fCombo.getItemCount()==2) {
				fCombo.addItem(derivativesGradHess);
			} else if ( (newValue.equals("active-set") || newValue.equals("interior-point")) && 
					    (fCombo.getItemCount()==3)) {
				int index = fCombo.getSelectedIndex();
				fCombo.removeItemAt(2);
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
			// The return value is not needed here because every branch below sets a selection.
			addOrRemoveComboStrings(newValueAlg);
			if (newValueAlg.equals("active-set")) {
				if (newValueGrad.equals("on")) {
					fCombo.setSelectedItem(derivativesGrad);
				}
				else {
					fCombo.setSelectedItem(derivativesApprox);
				}				
			}
			else if (newValueAlg.equals("interior-point")) {
				// Under interior-point the Hessian entry is never selected. An "off" or "on"
				// Hessian is remapped and the Hessian widget is refreshed.
				interiorPointHessianCheck(newModels, true);
				if (newValueGrad.equals("on")) {
					fCombo.setSelectedItem(derivativesGrad);
				}
				else {
					fCombo.setSelectedItem(derivativesApprox);										
				}
			} else { // any other algorithm or []
				String valueHess = trustRegionHessianCheck(newModels);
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
			// The Hessian entry is restored first so the default state always offers all three
			// choices.
			if (fCombo.getItemCount()==2) {
				( (MJComboBox)(getCombo())).addItem(derivativesGradHess);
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
		    String oldValueAlg  = models.getCompleteOptionModelValue("Algorithm");
			String item = (String)(fCombo.getSelectedItem());
		    if (item.equals(derivativesApprox)) {
		    	models.putValueToOptionModels("GradObj","off");
		    	// Hessian is reset only for trust-region-reflective or the default algorithm. For
		    	// other algorithms a value such as "bfgs" is left as set.
		    	if (oldValueAlg.equals("trust-region-reflective") || oldValueAlg.equals("[]")) {
		    		models.putValueToOptionModels("Hessian","off");
		    	}
		    }
		    else if (item.equals(derivativesGrad)) {
		    	models.putValueToOptionModels("GradObj","on");
		    	if (oldValueAlg.equals("trust-region-reflective") || oldValueAlg.equals("[]")) {
		    		models.putValueToOptionModels("Hessian","off");
		    	}
		    } else {//hessian on		    	 
		    	models.putValueToOptionModels("GradObj","on");
		    	String hessian = models.getCompleteOptionModelValue("Hessian");
		    	if (!hessian.equals("user-supplied")) {
		    	    models.putValueToOptionModels("Hessian","on");
		    	}
		    }
		}
		public MJComboBox getCombo() {
			return fCombo;
		}
	}
	
	/**
	 * Maps "off" to "bfgs" and "on" to "user-supplied", and returns any other value unchanged.
	 * With updateWidget set, the option registered under "Hessian" must be a
	 * FminconInteriorPointHessian, or the cast throws ClassCastException.
	 */
	private String interiorPointHessianCheck(Hashtable<String,String> newModels, boolean updateWidget) {
		String action = null;
		String valueHess = models.getModelValue(newModels,"Hessian");
		if (valueHess.equals("off")) { // must be changed to the default value
			action = "bfgs";
			handleIncompatibleValue(newModels, "fmincon", "Hessian", valueHess, "interior-point", action);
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
			action = valueHess;
		}			
		return action;
	}
	
	// Check the correctness of the Hessian value
	private String trustRegionHessianCheck(Hashtable<String,String> newModels) {
		String valueHess = models.getModelValue(newModels,"Hessian");
		if (valueHess.equals("[]") || valueHess.equals("on")  || 
			valueHess.equals("off") || valueHess.equals("user-supplied"))
		{
			// correct value or default; nothing to do
			return valueHess;
		} else {
			// must be changed
			String action = "off";
			handleIncompatibleValue(newModels, "fmincon", "Hessian", valueHess, "trust-region-reflective", action);
			return action;
		}			
	}
}
