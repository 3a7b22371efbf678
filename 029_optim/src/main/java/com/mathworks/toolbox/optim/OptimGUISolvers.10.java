package com.mathworks.toolbox.optim;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlwidgets.help.HelpPanel;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJOptionPane;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;
import javax.swing.JOptionPane;

/**
 * Holds all the different types of solvers that OptimTool can solve.
 *
 * Each solver is represented by a Solver object, which captures the different 
 * options and problem setups required for that solver.
 */
public class OptimGUISolvers{
	private OptimGUIPanels optimGUIPanels;
	private OptimGUIModels models;
	private Matlab fMatlab;
	private MJComboBox fSolverCombo;
	private OptimGUI optimGUI;
	// This HashMap has all Solver objects and is used to find solver objects by name, particularly the solver selected in the combo box
	private HashMap<String, Solver> allSolversByCombo = new HashMap<String, Solver>();

	/**
	 * This class is for use by solvers which have a DataType option which can have a value of 'custom'
	 * For example, this class is used by the SIMUANNEALBND solver. 
	 */	
	private class SimulAnnealBndSolver extends Solver implements OptimGUI.OptionChangedListener{

		/**
		 * Filled once by the constructor with InitialTemperature and DataType. setEnableDuringRun
		 * toggles exactly these.
		 */
		Vector<OptimGUIOptionWidgets.OptimGUIOption> optionsToDisableDuringRun;

		/**
		 * The constructor reads the outer optimGUIPanels and optimGUI, so both must be set before
		 * any instance of this inner class is built.
		 */
		private SimulAnnealBndSolver(String solver, String displaySolverName,  OptimGUIGroup[] allAlgorithmGroups, OptimGUIGroup[] standardGroups, 
				String helpTopic) {
			super(solver, displaySolverName, allAlgorithmGroups, standardGroups, "gads", helpTopic);

			OptimGUIProblemWidgets optimGUIProblemWidgets = optimGUIPanels.getProblemWidgets();
			super.addNonStandardProblemWidgets(optimGUIProblemWidgets.getProblemField("simulannealbndrandchoice"));

			// Set up to listen for DataType option change
			optimGUI.registerInterestInOptionChanging("DataType", this);

			setOptionsToDisableDuringRun();
		}

		// Only used internally 
		private void doSolverChangedActions(){
			// Set up default options

			OptimGUIOptionWidgets optimGUIOptionWidgets = optimGUIPanels.getOptionWidgets();
			// Defaults are passed as text. Expressions such as "3000*numberOfVariables" and "-Inf"
			// are not evaluated here.
			OptimGUIOptionWidgets.OptimGUIOption optionToSet;
			optionToSet = optimGUIOptionWidgets.getOption("MaxIter");
			optionToSet.solverChangedAction("Inf");
			optionToSet = optimGUIOptionWidgets.getOption("MaxFunEvals");
			optionToSet.solverChangedAction("3000*numberOfVariables");
			optionToSet = optimGUIOptionWidgets.getOption("ObjectiveLimit");
			optionToSet.solverChangedAction("-Inf");
			optionToSet = optimGUIOptionWidgets.getOption("OutputFcns");
			optionToSet.solverChangedAction("simulannealbnd");
			optionToSet = optimGUIOptionWidgets.getOption("PlotFcns");
			optionToSet.solverChangedAction("@saplotbestf @saplotbestx @saplotstopping @saplottemperature @saplotx @saplotf PlotInterval");

		}
		/**
		 * No check that this solver is the selected one, so the message is appended whenever
		 * DataType becomes "custom". It is appended again on each such change.
		 */
		public void optionChanged(String optionName, Object optionValue){
			if (optionName.equals("DataType")){
				if (optionValue.equals("custom")){
					// Display a message in the Results panel
					String message = OptimGUI.getString("msg.customDataTypeInfo");
					optimGUI.appendResults(message);
				}
			}
		}

		@Override
		public boolean hasRequiredFields() {
			// Returns true if this solver is ready to run.  If there are fields missing that "must" have a value
			// 	then it will display a message in a message dialog and returns false.

			StringBuffer requiredFieldErrString=new StringBuffer("");  // Gets a value if one or more fields are missing values

			// Require:  initial point and objective function
			OptimGUIProblemWidgets optimGUIProblemWidgets = optimGUIPanels.getProblemWidgets();
			// Messages are appended with no separator, so both can appear in one dialog.
			if (optimGUIProblemWidgets.getProblemField("objective").isEmpty()){
				requiredFieldErrString.append(OptimGUI.getString("error.noObjectiveFunction"));
			}
			if (optimGUIProblemWidgets.getProblemField("X0V1").isEmpty()){
				requiredFieldErrString.append( OptimGUI.getString("error.noStartPoint"));
			}

			// True only when both the objective and X0V1 hold a value. Otherwise the error dialog
			// is shown and false is returned.
			return displayMissingRequiredFieldsMessage( requiredFieldErrString.toString());

		}
		/**
		 * Collects the options that are disabled (or enabled) so user cannot change them when solver is running.
		 */
		private void setOptionsToDisableDuringRun(){
			optionsToDisableDuringRun = new Vector<OptimGUIOptionWidgets.OptimGUIOption>();

			OptimGUIOptionWidgets optimGUIOptionWidgets = optimGUIPanels.getOptionWidgets();
			// Temperature
			optionsToDisableDuringRun.addElement(optimGUIOptionWidgets.getOption("InitialTemperature"));	
			// Data Type 
			optionsToDisableDuringRun.addElement(optimGUIOptionWidgets.getOption("DataType"));	
		}
		@Override
		public void setEnableDuringRun(boolean enableSetting){  // True for enable setting on; false for setting off
			// Elements are cast on the way out, so the vector must hold only OptimGUIOption
			// objects.
			for (Enumeration en = optionsToDisableDuringRun.elements(); en.hasMoreElements(); ){
				((OptimGUIOptionWidgets.OptimGUIOption)en.nextElement()).setEnabled(enableSetting);
			}

			// Now do problem fields: disable/enable the problem widgets of this solver during a run
			for (Enumeration en = allSolverProblemWidgets.elements(); en.hasMoreElements(); ){
				// Every element of allSolverProblemWidgets must be an OptimGUIProblemFieldWidget,
				// or the cast throws.
				OptimGUIProblemWidgets.OptimGUIProblemFieldWidget optimProblemFieldWidget = (OptimGUIProblemWidgets.OptimGUIProblemFieldWidget)en.nextElement();
				optimProblemFieldWidget.setEnabled(enableSetting);
			}


		}
		@Override
		public void solverSelectedActions(boolean needToResetDefaults){
			// The base actions run first, so the defaults and widget states below are applied
			// after them.
			super.solverSelectedActions(needToResetDefaults);
			// Set up default options

			doSolverChangedActions();

			OptimGUIOptionWidgets optimGUIOptionWidgets = optimGUIPanels.getOptionWidgets();
			// turn on objective limit RadioButtons
			OptimGUIOptionWidgets.DefaultWithRadios objectiveLimitOption= (OptimGUIOptionWidgets.DefaultWithRadios)optimGUIOptionWidgets.getOption("ObjectiveLimit");
			objectiveLimitOption.setEnabled(true);
			objectiveLimitOption.setLabelText(OptimGUI.getString("label.ObjectiveLimit"));

			OptimGUIProblemWidgets optimGUIProblemWidgets = optimGUIPanels.getProblemWidgets();
			// add simulannealbnd random choice into save state panel
			OptimGUIProblemWidgets.GARandChoice rootSNBGARandChoice= (OptimGUIProblemWidgets.GARandChoice)optimGUIProblemWidgets.getProblemField("simulannealbndrandchoice");
			// The check box is added to the save-state panel on every selection of this solver.
			optimGUIPanels.addToSaveStatePanel(rootSNBGARandChoice.getCheckBox());

		}
		@Override
		public void setSolverHasBeenSuccessfullyRun(){
			// The random-choice field is enabled only once a run has succeeded.
			super.setSolverHasBeenSuccessfullyRun();
			// turn on simulannealbnd random choice
			OptimGUIProblemWidgets optimGUIProblemWidgets = optimGUIPanels.getProblemWidgets();
			optimGUIProblemWidgets.getProblemField("simulannealbndrandchoice").setEnabled(true);
		}
	}
	/**
	 * This class is for use by solvers which have a DataType option which can have a value of 'custom'
	 * For example, this class is used by the THRESHACCEPTBND solver. 
	 */	
	private class ThreshAcceptBndSolver extends Solver implements OptimGUI.OptionChangedListener{

		Vector<OptimGUIOptionWidgets.OptimGUIOption> optionsToDisableDuringRun;

		private ThreshAcceptBndSolver(String solver, String displaySolverName,  OptimGUIGroup[] allAlgorithmGroups, OptimGUIGroup[] standardGroups, 
				String helpTopic) {
			super(solver, displaySolverName, allAlgorithmGroups, standardGroups, "gads", helpTopic);
			OptimGUIProblemWidgets optimGUIProblemWidgets = optimGUIPanels.getProblemWidgets();
			// The random-choice field belongs to this solver only and is handled with its other
			// non-standard widgets.
			super.addNonStandardProblemWidgets(optimGUIProblemWidgets.getProblemField("threshacceptbndrandchoice"));
			// Set up to listen for DataType option change
			optimGUI.registerInterestInOptionChanging("DataType", this);

			setOptionsToDisableDuringRun();
		}

		// Only used internally 
		private void doSolverChangedActions(){
			// Set up default options
			OptimGUIOptionWidgets optimGUIOptionWidgets = optimGUIPanels.getOptionWidgets();
			OptimGUIOptionWidgets.OptimGUIOption optionToSet;
			optionToSet = optimGUIOptionWidgets.getOption("MaxIter");
			optionToSet.solverChangedAction("Inf");
			optionToSet = optimGUIOptionWidgets.getOption("MaxFunEvals");
			optionToSet.solverChangedAction("3000*numberOfVariables");
			optionToSet = optimGUIOptionWidgets.getOption("ObjectiveLimit");
			optionToSet.solverChangedAction("-Inf");
			optionToSet = optimGUIOptionWidgets.getOption("OutputFcns");
			optionToSet.solverChangedAction("threshacceptbnd");
			optionToSet = optimGUIOptionWidgets.getOption("PlotFcns");
			optionToSet.solverChangedAction("@saplotbestf @saplotbestx @saplotstopping @saplottemperature @saplotx @saplotf PlotInterval");

		}
		/**
		 * No check that this solver is the selected one, so the message is appended whenever
		 * DataType becomes "custom".
		 */
		public void optionChanged(String optionName, Object optionValue){
			if (optionName.equals("DataType")){
				if (optionValue.equals("custom")){
					// Display a message in the Results panel
					String message = OptimGUI.getString("msg.customDataTypeInfo");
					optimGUI.appendResults(message);
				}
			}
		}
		@Override
		public boolean hasRequiredFields() {
			// Returns true if this solver is ready to run.  If there are fields missing that "must" have a value
			// 	then it will display a message in a message dialog and returns false.

			StringBuffer requiredFieldErrString=new StringBuffer("");  // Gets a value if one or more fields are missing values

			// Require:  initial point and objective function
			OptimGUIProblemWidgets optimGUIProblemWidgets = optimGUIPanels.getProblemWidgets();
			if (optimGUIProblemWidgets.getProblemField("objective").isEmpty()){
				requiredFieldErrString.append(OptimGUI.getString("error.noObjectiveFunction"));
			}
			if (optimGUIProblemWidgets.getProblemField("X0V1").isEmpty()){
				requiredFieldErrString.append( OptimGUI.getString("error.noStartPoint"));
			}

			return displayMissingRequiredFieldsMessage( requiredFieldErrString.toString());

		}
		private void setOptionsToDisableDuringRun(){
			optionsToDisableDuringRun = new Vector<OptimGUIOptionWidgets.OptimGUIOption>();

			OptimGUIOptionWidgets optimGUIOptionWidgets = optimGUIPanels.getOptionWidgets();
			// Temperature
			optionsToDisableDuringRun.addElement(optimGUIOptionWidgets.getOption("InitialTemperature"));	
			// Data Type 
			optionsToDisableDuringRun.addElement(optimGUIOptionWidgets.getOption("DataType"));	
		}
		@Override
		public void setEnableDuringRun(boolean enableSetting){  // True for enable setting on; false for setting off
			for (Enumeration en = optionsToDisableDuringRun.elements(); en.hasMoreElements(); ){
				((OptimGUIOptionWidgets.OptimGUIOption)en.nextElement()).setEnabled(enableSetting);
			}

			for (Enumeration en = allSolverProblemWidgets.elements(); en.hasMoreElements(); ){
				OptimGUIProblemWidgets.OptimGUIProblemFieldWidget optimProblemFieldWidget = (OptimGUIProblemWidgets.OptimGUIProblemFieldWidget)en.nextElement();
				optimProblemFieldWidget.setEnabled(enableSetting);
			}

		}
		@Override
		public void solverSelectedActions(boolean needToResetDefaults){
			super.solverSelectedActions(needToResetDefaults);
			// Set up default options

			doSolverChangedActions();	

			OptimGUIOptionWidgets optimGUIOptionWidgets = optimGUIPanels.getOptionWidgets();
			// turn on objective limit RadioButtons
			OptimGUIOptionWidgets.DefaultWithRadios objectiveLimitOption= (OptimGUIOptionWidgets.DefaultWithRadios)optimGUIOptionWidgets.getOption("ObjectiveLimit");
			objectiveLimitOption.setEnabled(true);
			objectiveLimitOption.setLabelText(OptimGUI.getString("label.ObjectiveLimit"));

			OptimGUIProblemWidgets optimGUIProblemWidgets = optimGUIPanels.getProblemWidgets();
			// add threshacceptbnd random choice into save state panel
			OptimGUIProblemWidgets.GARandChoice rootTABGARandChoice= (OptimGUIProblemWidgets.GARandChoice)optimGUIProblemWidgets.getProblemField("threshacceptbndrandchoice");
			optimGUIPanels.addToSaveStatePanel(rootTABGARandChoice.getCheckBox());
		}
		@Override
		public void setSolverHasBeenSuccessfullyRun(){
			super.setSolverHasBeenSuccessfullyRun();
			// turn on threshacceptbnd random choice
			OptimGUIProblemWidgets optimGUIProblemWidgets = optimGUIPanels.getProblemWidgets();
			optimGUIProblemWidgets.getProblemField("threshacceptbndrandchoice").setEnabled(true);
		}
	}

	private boolean displayMissingRequiredFieldsMessage(String requiredFieldErrString){
		return displayMissingRequiredFieldsMessage(requiredFieldErrString, false); //set to default false
	}

	/**
	 * An empty string means no field is missing, and only then is true returned. The extra
	 * start-point warning for newDlg does not change the result.
	 */
	private boolean displayMissingRequiredFieldsMessage(String requiredFieldErrString, boolean newDlg){
		if (requiredFieldErrString.equals("")){
			if (newDlg) {
				checkStartPoint(); 
			}
			return true;
		}else{
			String title = OptimGUI.getString("title.missingValue");
			MJOptionPane.showMessageDialog(optimGUIPanels, requiredFieldErrString, title, JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}
	/**
	 * This is only a warning. Letting the algorithm choose the start point is allowed, so the
	 * caller still returns true.
	 */
	private void checkStartPoint() {
		OptimGUIProblemWidgets optimGUIProblemWidgets = optimGUIPanels.getProblemWidgets();
		if (optimGUIProblemWidgets.getProblemField("X0V2").isEmpty()){
			String title = OptimGUI.getString("title.noStartPointSpecified"); 
			String msg = OptimGUI.getString("msg.letAlgorithmChooseStartPoint");
			MJOptionPane.showMessageDialog(optimGUIPanels, msg, title, JOptionPane.WARNING_MESSAGE);
		}	
	}

	/**
	 * Sets the default text of the MaxFunEvals option depending on whether Levenberg-Marquardt is on.
	 */
	private void levenbergMarquardtOnAction(boolean willChangeAlgorithm) {
		OptimGUIOptionWidgets.OptimGUIOption optimGUIOption= optimGUIPanels.getOptionWidgets().getOption("MaxFunEvals");
		// True selects 200*numberOfVariables and false selects 100*numberOfVariables. Only the
		// default radio text changes.
		if (willChangeAlgorithm){  
			optimGUIOption.setTextForDefaultRadio("200*numberOfVariables");
		}else{
			optimGUIOption.setTextForDefaultRadio("100*numberOfVariables");		
		}
	}
	/**
	 * MaxPCGIter and TolPCG actions for trust region methods.
	 */
	private void trustRegionMaxTolPCGDefaultZeroAction() {

		String precondBandWidth = models.getCompleteOptionModelValue("PrecondBandWidth");
		String algorithm = models.getCompleteOptionModelValue("Algorithm");	

		OptimGUIOptionWidgets  optimGUIOptionWidgets = optimGUIPanels.getOptionWidgets();

		OptimGUIOptionWidgets.OptimGUIOption optimGUIOption= optimGUIOptionWidgets.getOption("MaxPCGIter");
		OptimGUIOptionWidgets.OptimGUIOption optimGUIOptionTolPCG= optimGUIOptionWidgets.getOption("TolPCG");

		
		// enable when trust-region-reflective (or the default algorithm) is selected and
		// the preconditioner bandwidth is not Inf
		if ((algorithm.equals("[]") || algorithm.equals("trust-region-reflective")) && 
				(precondBandWidth.equals("[]") || !precondBandWidth.equals("Inf"))) {		
			optimGUIOption.setConditionallyEnabledState(true);	
			optimGUIOptionTolPCG.setConditionallyEnabledState(true); 
		} else if (algorithm.equals("interior-point")) { 
			optimGUIOption.setConditionallyEnabledState(false); 
			optimGUIOptionTolPCG.setConditionallyEnabledState(false);
		}  
		else {
			optimGUIOption.setConditionallyEnabledState(false);
			optimGUIOptionTolPCG.setConditionallyEnabledState(false);
		} 

	}	

	/**
	 * MaxPCGIter and TolPCG actions depending on LargeScale and PrecondBandWidth.
	 */
	private void maxTolPCGDefaultZeroAction() {

		// True for any LargeScale value other than exactly "off", including the unset value "[]".
		boolean lsqcurvefit = !models.getCompleteOptionModelValue("LargeScale").equals("off");
		boolean cgEnabled = true;
		String precondBandWidth = models.getCompleteOptionModelValue("PrecondBandWidth");

		OptimGUIOptionWidgets optimGUIOptionWidgets = optimGUIPanels.getOptionWidgets();
		OptimGUIOptionWidgets.OptimGUIOption optimGUIOption= optimGUIOptionWidgets.getOption("MaxPCGIter");
		OptimGUIOptionWidgets.OptimGUIOption optimGUIOptionTolPCG= optimGUIOptionWidgets.getOption("TolPCG");

		// enable when large scale is on and the preconditioner bandwidth is not Inf
		if (lsqcurvefit && (precondBandWidth.equals("[]") || !precondBandWidth.equals("Inf")) ){ 
			cgEnabled = true;			
			optimGUIOption.setConditionallyEnabledState(cgEnabled);	
			optimGUIOptionTolPCG.setConditionallyEnabledState(cgEnabled);
		} else {
			cgEnabled = false;
			optimGUIOption.setConditionallyEnabledState(cgEnabled);
			optimGUIOptionTolPCG.setConditionallyEnabledState(cgEnabled);
		}


	}	
	/**
	 * MaxPCGIter and TolPCG actions where the default PrecondBandWidth is Inf.
	 */
	private void maxTolPCGDefaultInfAction() {

		String algorithm = models.getCompleteOptionModelValue("Algorithm");	
		String precondBandWidth = models.getCompleteOptionModelValue("PrecondBandWidth");

		OptimGUIOptionWidgets optimGUIOptionWidgets = optimGUIPanels.getOptionWidgets();
		OptimGUIOptionWidgets.OptimGUIOption optimGUIOption= optimGUIOptionWidgets.getOption("MaxPCGIter");
		OptimGUIOptionWidgets.OptimGUIOption optimGUIOptionTolPCG= optimGUIOptionWidgets.getOption("TolPCG");

		boolean cgEnabled = false;
		// enable when trust-region-reflective (or the default algorithm) is selected and
		// a finite preconditioner bandwidth is set explicitly
		if ((algorithm.equals("[]") || algorithm.equals("trust-region-reflective")) && 
				!precondBandWidth.equals("[]") && !precondBandWidth.equals("Inf")) {		
			cgEnabled = true;
			optimGUIOption.setConditionallyEnabledState(cgEnabled);	
			optimGUIOptionTolPCG.setConditionallyEnabledState(cgEnabled); 
		}  else {
			cgEnabled = false;
			optimGUIOption.setConditionallyEnabledState(cgEnabled);
			optimGUIOptionTolPCG.setConditionallyEnabledState(cgEnabled);
		} 

	}	
	/**
	 *  Action for Relative Line Search Bound: the duration option is only enabled when a bound is set.
	 */
	private void relLineSrchBndChangedAction(Object inputValue) {
		OptimGUIOptionWidgets optimGUIOptionWidgets = optimGUIPanels.getOptionWidgets();
		OptimGUIOptionWidgets.OptimGUIOption optimGUIOption= optimGUIOptionWidgets.getOption("RelLineSrchBndDuration");
		// Only the exact empty value "[]" disables the duration. Any other text, even whitespace,
		// enables it.
		if (inputValue.equals("[]")) {
			optimGUIOption.setConditionallyEnabledState(false);
		} else {
			optimGUIOption.setConditionallyEnabledState(true);
		}
	}
	/**
	 * JacobMult action.
	 *  True only if trust region reflective is on and Jacobian is on.
	 */	
	private boolean lsqEnableJacobMult(){
		// JacobMult and JacobPattern are never both enabled. Under trust-region-reflective,
		// JacobMult needs Jacobian "on" and JacobPattern needs any other value.
		boolean result = false;
		if (lsqIsTrustRegionReflective()) {
			String value = models.getCompleteOptionModelValue("Jacobian"); 

			if (value.equals("on")) {
				result = true;
			}
		}
		return result;
	}
	/**
	 * An explicit levenberg-marquardt wins over LargeScale. Otherwise anything but "off",
	 * including unset, counts as trust-region-reflective.
	 */
	private boolean lsqIsTrustRegionReflective() {
		// Default algorithm is trust region reflective - if not going to trust region reflective need levenberg-marquardt explicitly
		String algValue = models.getCompleteOptionModelValue("Algorithm"); 
		if (algValue.equals("levenberg-marquardt")) {
			return false;
		}
		String value = models.getCompleteOptionModelValue("LargeScale"); 
		if (value.equals("off")){
			return false;
		} else {
			return true;
		}

	}
	/**
	 * JacobPattern action.
	 * This will return true only when the following apply
	 * 1. Solver is trust region reflective (large scale)
	 * 2. Jacobian is not on.
	 */	
	private boolean lsqEnableJacobSparsityPattern(){
		// Enabled for any Jacobian value but "on", so an unset Jacobian enables the pattern.
		boolean result = false;

		if (lsqIsTrustRegionReflective()) {
			String value = models.getCompleteOptionModelValue("Jacobian"); 

			if (!value.equals("on")) {
				result = true;
			}
		}

		return result;
	}


	private class SolverChoiceListener implements ItemListener {
		public void itemStateChanged(ItemEvent ie) {
			// Swing fires DESELECTED for the old item and SELECTED for the new one, so filtering
			// on SELECTED runs the change once per switch.
			if (ie.getStateChange() == ItemEvent.SELECTED) {
				solverChoiceChangedAction(true);
			}
		}
	}

	/**
	 * Both GUI option models are cleared and MATLAB options reset only when the user picked the
	 * solver and it needs defaults reset. Programmatic calls always pass false down, so the
	 * solver's widgets are rebuilt from the current models.
	 */
	public void solverChoiceChangedAction(boolean fromUserEvent) {
		optimGUI.setBusySignal(true);

		String solverName = solverChanged();

		boolean needToResetDefaults = optimGUIPanels.needToResetDefaults(solverName);

		if (fromUserEvent && needToResetDefaults){
			models.clearCompleteOptionModel();

			models.clearChangedOptionModel();

			// Reset the options on the MATLAB side
			fMatlab.fevalConsoleOutput("optimguiswitchyard", new Object[] {"resetOptions"}, 0, (CompletionObserver) null); 

			// Display is written after the clear, so right after a reset it is the only value held
			// in the models.
			models.putValueToOptionModels("Display", "off");

			// Update the plot functions to the model
			OptimGUIOptionWidgets optimGUIOptionWidgets = OptimGUIOptionWidgets.getOptimGUIOptionWidgets();
			OptimGUIOptionWidgets.PlotFunctions pf = (OptimGUIOptionWidgets.PlotFunctions)optimGUIOptionWidgets.getOption("PlotFcns");
			// Refreshes the plot widget from the just-cleared model, so no plot function stays
			// checked from the previous solver.
			pf.reallyUpdateGUI(models.getCompleteOptionModel());

		}

		// solverChanged has already rebuilt the panels for the combo's current item. This returns
		// the same solver.
		Solver curSolver = getSelectedSolver();  // After solverChanged() has been called, 
		// we can grab the requested solver from the combo

		if (fromUserEvent ) {
			curSolver.solverSelectedActions(needToResetDefaults); 
		}

		else{
			curSolver.solverSelectedActions(false);  // false == Do not reset defaults - rebuild the GUI but from models
		}
		// Focus goes back to the combo so the user can keep switching solvers from the keyboard.
		fSolverCombo.requestFocus();
		optimGUI.setBusySignal(false);

	}

	public  String solverChanged() {

		//  Get the help panel reference ...
		HelpPanel helpPanel = optimGUIPanels.getHelpPanel();

		// Replaces the problem and middle panels to show the options and values of the new solver

		Solver curSolver = getSelectedSolver();

		// The problem panel is updated before the middle panel. The solver name is recorded in the
		// problem model only after both panels and the help topic are updated.
		optimGUIPanels.updateProblemPanel(curSolver);
		optimGUIPanels.updateMiddlePanel(curSolver);

		// Set the helpfile ...
		String solverName = curSolver.getSolverName();
		helpPanel.displayTopic(curSolver.getMapFile(), curSolver.getHelpTopic());

		// record the information
		models.putValueToProblemModel("solver", solverName);
		return solverName;
	}


	public Solver getSelectedSolver(){

		return getSolver((String)fSolverCombo.getSelectedItem());
	}

	public String getSolverName(){
		return getSolver((String)fSolverCombo.getSelectedItem()).getSolverName();
	}
	/**
	 * Returns null when the text is not a registered key. getSolverName and every caller of
	 * getSelectedSolver dereference the result directly.
	 */
	private Solver getSolver(String solverSelected){
		if (allSolversByCombo.containsKey(solverSelected)){
			return (Solver)allSolversByCombo.get(solverSelected);
		}
		return null;
	}
}
