package com.mathworks.toolbox.optim;

import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.toolbox.optim.OptimGUI.OptionChangedListener;
import com.mathworks.toolbox.optim.OptimGUIOptionWidgets.OptimGUIOption;
import com.mathworks.toolbox.optim.OptimGUIProblemWidgets.OptimGUIProblemFieldWidget;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

public class OptimGUISolvers 
{
	private HashMap<String, Solver> allSolvers = new HashMap<String, Solver>();
	private HashMap<String, Solver> allSolversByCombo = new HashMap<String, Solver>();
	private Vector<String> allSolverComboStringsOrdered = new Vector<String>();
	private OptimGUIPanels optimGUIPanels;
    private OptimGUI optimGUI;
	private OptimGUIModels models;

	public class RunInfo
	{
		boolean bAllowRunToBePaused;
		public RunInfo(boolean bAllowRunToBePaused)
		{
			this.bAllowRunToBePaused = bAllowRunToBePaused;
		}
		public boolean getAllowRunToBePaused()
		{
			return bAllowRunToBePaused;
		}
	}
	
	
	public class Solver
	{
		String solverName;
		String comboEntry;			// text in the combo box
		String helpTopic;				
		String mapfile;
		OptimGUIGroup[] problemGroups; 
		OptimGUIGroup[] optionGroups;   
		boolean bSolverHasBeenSuccessfullyRun = false;
		RunInfo runInfo;
		
		// the widgets used by this solver
		Vector<OptimGUIOptionWidgets.OptimGUIOption> allSolverOptionWidgets = new Vector<OptimGUIOptionWidgets.OptimGUIOption>();
		Vector<OptimGUIProblemWidgets.OptimGUIProblemFieldWidget> allSolverProblemWidgets = new Vector<OptimGUIProblemWidgets.OptimGUIProblemFieldWidget>();
		Vector<OptimGUIProblemWidgets.ProblemPanelRow> allSolverProblemPanelRows = new Vector<OptimGUIProblemWidgets.ProblemPanelRow>();
				
		public Solver(String solverName, String comboEntry, OptimGUIGroup[] problemGroups, OptimGUIGroup[] optionGroups, String helpTopic) 
		{
			// Defaults to the "optim" product and to a run that may be paused.
			this(solverName, comboEntry, problemGroups, optionGroups, "optim", helpTopic, new RunInfo(true));
		}

		public Solver(String solverName, String comboEntry, OptimGUIGroup[] problemGroups, OptimGUIGroup[] optionGroups, String product, String helpTopic)
		{
			this(solverName, comboEntry, problemGroups, optionGroups, product, helpTopic, new RunInfo(true));
		}
		
		/**
		 * Registers the solver in the outer maps, so the combo box order is construction order.
		 * optimGUIPanels must already be set, because the widget lookup at the end of this
		 * constructor uses it. A repeated name or combo entry replaces the earlier map entry but
		 * adds a second combo string.
		 */
		public Solver(String solverName, String comboEntry, OptimGUIGroup[] problemGroups, OptimGUIGroup[] optionGroups, String product, String helpTopic, RunInfo runInfo) 
		{
			this.solverName = solverName;
			this.comboEntry = comboEntry;
			this.helpTopic = helpTopic;
			// The help map file depends only on the product, not on the topic.
			this.mapfile = MLHelpServices.getMapfileName(product,"helptargets");
			this.problemGroups = problemGroups;
			this.optionGroups = optionGroups;
			this.runInfo = runInfo;
			// register the solver so that it can be looked up either by its name or by its combo entry
			allSolvers.put(this.solverName, this);
			allSolversByCombo.put(this.comboEntry, this);
			allSolverComboStringsOrdered.addElement(this.comboEntry);
			
 		    // Runs before any subclass constructor body, so widgets that subclasses add later come
 		    // after the group widgets. Calling this again would add every widget a second time.
 		    setAllSolverOptionAndProblemWidgets();
		}

		/**
		 * Stops at the first widget whose option fields contain the name. A null name throws.
		 */
		public boolean isSolverOption(String optionName)
		{
			boolean found = false;
			for (Enumeration e = allSolverOptionWidgets.elements(); e.hasMoreElements();)
			{
				OptimGUIOption option = (OptimGUIOption)e.nextElement();
				String[] names = option.getOptionFields();
				for(String name : names)
				{
					if(optionName.equals(name))
					{
						found = true;
						break;
					}
				}
				if(found)
				{
					break;
				}
			}
			return found;
		}

		/**
		 * Returns false when no widget of this solver carries the option, and also when it is
		 * shown but conditionally disabled. Only the first matching widget is consulted.
		 */
		public boolean isSolverOptionEnabled(String optionName)
		{
			boolean bOptionIsDisplayed = false;
			boolean retval = false;
			for (Enumeration e = allSolverOptionWidgets.elements(); e.hasMoreElements();)
			{
				OptimGUIOption option = (OptimGUIOption)e.nextElement();
				String[] names = option.getOptionFields();
				for(String name : names)
				{
					if(optionName.equals(name))
					{
						bOptionIsDisplayed = true;
						retval = option.getConditionallyEnabledState();
						break;
					}
				}
				if(bOptionIsDisplayed)
				{
					break;
				}
			}
			return retval;
		}

		public void setAllSolverOptionAndProblemWidgets() 
		{
			OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();

			// get solver's option widgets from the Option Panel
			for(OptimGUIGroup g : optionGroups) 
			{
				for(String key : g.getOptionKeys()) 
				{
					OptimGUIOptionWidgets.OptimGUIOption o = optionWidgets.getOption(key);
					if (o != null) 
					{
						allSolverOptionWidgets.addElement(o);
					}
				}
			}

			// get solver's problem widgets from the Problem Panel
			for(OptimGUIGroup g : problemGroups) 
			{
				// Rows are kept even when they have no field widgets, so they still take part in
				// enabling. Null widget arrays and null entries are skipped.
				for(OptimGUIProblemWidgets.ProblemPanelRow row : g.getProblemPanelRows())
				{
					allSolverProblemPanelRows.addElement(row);
					OptimGUIProblemWidgets.OptimGUIProblemFieldWidget[] rowWidgets = row.getProblemFieldWidgets();
					if(rowWidgets != null)
					{
						for(OptimGUIProblemWidgets.OptimGUIProblemFieldWidget pfw : rowWidgets)
						{
							if(pfw != null)
							{
								allSolverProblemWidgets.addElement(pfw);
							}
						}
					}
				}

			}  
		}


		// add an option widget shown in the problem panels to this solver's list of option widgets
		public void addOptionsInProblemPanels(OptimGUIOption optField)
		{
			allSolverOptionWidgets.addElement(optField);
		}

		// add an existing OptimGUIProblemFieldWidget to the current solver's list of allSolverProblemWidgets.
		public void addNonStandardProblemWidgets(OptimGUIProblemWidgets.OptimGUIProblemFieldWidget pfw)
		{
			allSolverProblemWidgets.addElement(pfw);
		}

		// set all the option and problem widgets entirely enabled or entirely disabled
		public void setEnableDuringRun(boolean bEnable) 
		{
			setEnabledAllWidgets(bEnable);  
		}

		// return all of the current solver's allSolverOptionWidgets
		public Vector<OptimGUIOptionWidgets.OptimGUIOption> getAllSolverOptionWidgets()
		{
			return allSolverOptionWidgets;
		}


		// called when this solver is selected: brings the option widgets back to this solver's defaults
		public void solverSelectedActions(boolean bInitDone)
		{
			OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
			
			// Clears the plot functions before defaults are reapplied, so a solver that sets none
			// starts with an empty list.
			optionWidgets.getOption("PlotFcns").solverChangedAction("");
			
			// set up all default values for the relevant solver
			optionWidgets.updateSolverOptionWidgets(models.getCompleteOptionModel(), this);
			// set all option and problem fields enabled
			setEnabledAllWidgets(true);
			optimGUIPanels.clearSaveStatePanel();
		}


		private void setEnabledAllWidgets(boolean bEnable) 
		{
			// set the enable state of a solver's option widgets 
			Enumeration oe = allSolverOptionWidgets.elements();
			while (oe.hasMoreElements()) 
			{
				OptimGUIOption w = (OptimGUIOption)oe.nextElement();
				w.setEnabled(bEnable);
			}

			// set the enable state of a solver's problem field widgets 
			Enumeration pe = allSolverProblemWidgets.elements();
			while (pe.hasMoreElements()) 
			{
				OptimGUIProblemWidgets.OptimGUIProblemFieldWidget pfw = (OptimGUIProblemWidgets.OptimGUIProblemFieldWidget)pe.nextElement(); 
				pfw.setEnabled(bEnable);
			}

			// set the enable state of a solver's problem field rows 
			Enumeration re = allSolverProblemPanelRows.elements();
			while (re.hasMoreElements()) 
			{
				OptimGUIProblemWidgets.ProblemPanelRow fr = (OptimGUIProblemWidgets.ProblemPanelRow)re.nextElement(); 
				fr.setEnabled(bEnable);
			}
		}


		// each separate solver must perform its required-fields test. No default fields here:
		public boolean hasRequiredFields()
		{
			return true;
		}

		public String getSolverName()
		{
			return solverName;
		}

		public String getComboEntry() 
		{
			return comboEntry;
		}

		public String getHelpTopic() 
		{
			return helpTopic;
		}

		public String getMapFile() 
		{
			return mapfile;
		}

		/**
		 * Covers the widgets added through addNonStandardProblemWidgets as well as the group
		 * widgets.
		 */
		public void clearProblemFields()
		{
			Enumeration e = allSolverProblemWidgets.elements();
			while(e.hasMoreElements())
			{
				OptimGUIProblemFieldWidget pfw = (OptimGUIProblemFieldWidget)e.nextElement();
				pfw.clearWidget();
			}
		}
		
		public OptimGUIGroup[] getOptionGroups()
		{
			return this.optionGroups;
		}

		public OptimGUIGroup[] getProblemGroups()
		{
			return this.problemGroups;
		}

		public RunInfo getRunInfo()
		{
			return this.runInfo;
		}
		
		// overridden by solvers whose options are enabled conditionally
		public void enableConditionally() {}

		/**
		 * Only ever set to true. Nothing in this class clears it.
		 */
		public void setSolverHasBeenSuccessfullyRun()
		{
			bSolverHasBeenSuccessfullyRun = true;
		}

		public boolean getSolverHasBeenSuccessfullyRun()
		{
			return bSolverHasBeenSuccessfullyRun;
		}
	}

	

	// Each solver has its own inner class derived from the general "Solver" class.

    private class FgoalattainSolver extends Solver implements OptionChangedListener
    {
    	private FgoalattainSolver(String solverName, String comboEntry, OptimGUIGroup[] problemGroups, OptimGUIGroup[] optionGroups, String helpTopic)
    	{
    		super(solverName, comboEntry, problemGroups, optionGroups, helpTopic);
    		optimGUI.registerInterestInOptionChanging("RelLineSrchBnd", this);
    		optimGUI.registerInterestInOptionChanging("GradObj", this);
    		optimGUI.registerInterestInOptionChanging("GradConstr", this);
    		optimGUI.registerInterestInOptionChanging("DerivativeCheck", this);

            // These widgets sit in the problem panels rather than in this solver's option groups,
            // so they are added by hand to be included in enabling and option lookups.
            OptimGUIOptionWidgets optionWidgets = OptimGUIOptionWidgets.getOptimGUIOptionWidgets();
    		OptimGUIOption deriv = optionWidgets.getOption("FminimaxDerivatives");
    		addOptionsInProblemPanels(deriv);
    		OptimGUIOption dCon = optionWidgets.getOption("GradConstr");
    		addOptionsInProblemPanels(dCon);
    	}

        /**
         * Order matters: the base resets defaults and enables every widget, then this solver's
         * defaults are applied. Only after that are the conditional states worked out from the
         * option model.
         */
        public void solverSelectedActions(boolean bInitDone) 
    	{	
    		super.solverSelectedActions(bInitDone); //The part that is always done anyway, resetting all to defaults
    		doSolverChangedActions();
    		enableConditionally();
    	}
        

        /**
         * The ids are distinct, so at most one branch runs for each change.
         */
        public void  optionChanged(final String id, final Object newValue) 
    	{
    		if (id.equals("RelLineSrchBnd"))
    		{
    			relLineSrchBndChangedAction(newValue);
    		}

    		if (id.equals("GradObj") || id.equals("GradConstr"))
    		{
    			gradientChangedAction();
    		}
    		if (id.equals("DerivativeCheck"))
    		{
    			derivativeCheckChangedAction();
    		}
    	}

        /**
         * Both gradient options feed enableDiffMinMaxChange as well as enableDerivativeCheck, so
         * the difference options are refreshed here too.
         */
        private void gradientChangedAction() 
    	{
    		OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
    		OptimGUIOption deriv= optionWidgets.getOption("DerivativeCheck");
    		OptimGUIOption dMin = optionWidgets.getOption("DiffMinChange");
    		OptimGUIOption dMax = optionWidgets.getOption("DiffMaxChange");
    		OptimGUIOption fin  = optionWidgets.getOption("FinDiffType");
    		OptimGUIOption oup = optionWidgets.getOption("OptimUseParallel");
    		
    		deriv.setConditionallyEnabledState(enableDerivativeCheck());
    		dMin.setConditionallyEnabledState(enableDiffMinMaxChange());
    		dMax.setConditionallyEnabledState(enableDiffMinMaxChange());
    		fin.setConditionallyEnabledState(enableDiffMinMaxChange());
    		oup.setConditionallyEnabledState(enableDiffMinMaxChange());
    	}

    	private void derivativeCheckChangedAction() 
    	{
    		OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
    		OptimGUIOption dMin = optionWidgets.getOption("DiffMinChange");
    		OptimGUIOption dMax = optionWidgets.getOption("DiffMaxChange");
    		OptimGUIOption fin  = optionWidgets.getOption("FinDiffType");
    		OptimGUIOption oup = optionWidgets.getOption("OptimUseParallel");
    		
    		dMin.setConditionallyEnabledState(enableDiffMinMaxChange());
    		dMax.setConditionallyEnabledState(enableDiffMinMaxChange());
    		fin.setConditionallyEnabledState(enableDiffMinMaxChange());
    		oup.setConditionallyEnabledState(enableDiffMinMaxChange());
    	}

    	/**
    	 * True when either gradient option is exactly "on". The comparison is case-sensitive.
    	 */
    	private boolean enableDerivativeCheck()
    	{
    		return (models.getCompleteOptionModelValue("GradObj").equals("on")
    				|| models.getCompleteOptionModelValue("GradConstr").equals("on"));
    	}

    	/**
    	 * Worked values: GradObj "on", GradConstr "off", DerivativeCheck "off" gives true. Both
    	 * "on" with DerivativeCheck "off" gives false. Both "on" with DerivativeCheck "on" gives
    	 * true. Both "off" always gives true.
    	 */
    	private boolean enableDiffMinMaxChange()
    	{

    		boolean bEnableDiffMinChange = false;

    		if(enableDerivativeCheck() && models.getCompleteOptionModelValue("DerivativeCheck").equals("on"))
    		{
    			bEnableDiffMinChange = true;
    		}
    		else
    		{
    			String gradObjValue = models.getCompleteOptionModelValue("GradObj");
    			String gradConstrValue = models.getCompleteOptionModelValue("GradConstr");
    			if((gradObjValue.equals("on")) && (gradConstrValue.equals("on")))
    			{
    				bEnableDiffMinChange = false;
    			}
    			else
    				bEnableDiffMinChange = true;
    		}
    		return bEnableDiffMinChange;
    	}


    	/**
    	 * Default values are passed as text, so expressions such as "100*numberOfVariables" are
    	 * not evaluated here.
    	 */
    	private void doSolverChangedActions() 
    	{

    		OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
    		// for MaxIter
    		optionWidgets.getOption("MaxIter").solverChangedAction("400");
    		// for MaxFunEvals
    		optionWidgets.getOption("MaxFunEvals").solverChangedAction("100*numberOfVariables");
    		// for TolX
    		optionWidgets.getOption("TolX").solverChangedAction("1e-06");
    		// for TolFun
    		optionWidgets.getOption("TolFun").solverChangedAction("1e-06");
    		// for FunValCheck
    		optionWidgets.getOption("FunValCheck").solverChangedAction(OptimGUI.getString("checkbox.errorInfNanComplex"));

    		// for PlotFcns
    		optionWidgets.getOption("PlotFcns").solverChangedAction("@optimplotx @optimplotfunccount @optimplotfval @optimplotconstrviolation @optimplotstepsize @optimplotfirstorderopt");

    	}  

    	// Enable options conditionally if they need to be
    	public void enableConditionally() 
    	{
    		relLineSrchBndChangedAction(models.getCompleteOptionModelValue("RelLineSrchBnd"));
    		gradientChangedAction();
    		derivativeCheckChangedAction();
    	}

    	// Test for missing required fields:
    	public boolean hasRequiredFields()
    	{
    		// Messages are appended in field order. An empty string means every required field is
    		// filled.
    		boolean retVal;
    		StringBuffer sb = new StringBuffer("");
    		OptimGUIProblemWidgets problemWidgets = optimGUIPanels.getProblemWidgets();
    		if (problemWidgets.getProblemField("objective").isEmpty()) 
            {
    			sb.append(OptimGUI.getString("error.noObjectiveFunction"));
    		}
    		if (problemWidgets.getProblemField("X0V1").isEmpty()) 
            {
    			sb.append(OptimGUI.getString("error.noStartPoint"));
    		}
    		if (problemWidgets.getProblemField("goal").isEmpty()) 
            {
    			sb.append(OptimGUI.getString("error.noGoals"));
    		}
    		if (problemWidgets.getProblemField("weight").isEmpty()) 
            {
    			sb.append(OptimGUI.getString("error.noWeights"));
    		}
    		retVal = displayMissingRequiredFieldsMessage(sb.toString());
    		return retVal; 
    	}
    }




    private class FminbndSolver extends Solver 
    {
        private FminbndSolver(String solverName, String comboEntry, OptimGUIGroup[] problemGroups, OptimGUIGroup[] optionGroups, String helpTopic) 
    	{
    		super(solverName, comboEntry, problemGroups, optionGroups, helpTopic);
    	}
    	

    	/**
    	 * This is private and is not an override. Each solver's solverSelectedActions calls its
    	 * own version.
    	 */
    	private void doSolverChangedActions() 
    	{

    		OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
    		optionWidgets.getOption("MaxIter").solverChangedAction("500");
    		// for MaxFunEvals
    		optionWidgets.getOption("MaxFunEvals").solverChangedAction("500");
    		// for TolX
    		optionWidgets.getOption("TolX").solverChangedAction("1e-04");
    		// for FunValCheck
    		optionWidgets.getOption("FunValCheck").solverChangedAction(OptimGUI.getString("checkbox.errorNanComplex"));

    		// for PlotFcns
    		optionWidgets.getOption("PlotFcns").solverChangedAction("@optimplotx @optimplotfunccount @optimplotfval");
    	}  

    	/**
    	 * Fminbnd has no conditional options, so nothing else follows the defaults.
    	 */
    	public void solverSelectedActions(boolean bInitDone) 
    	{
    		super.solverSelectedActions(bInitDone);
    		doSolverChangedActions();
    	}

    	
    	// Test for missing required fields:
    	public boolean hasRequiredFields()
    	{
    		boolean retVal;
    		StringBuffer sb = new StringBuffer("");
    		OptimGUIProblemWidgets problemWidgets = optimGUIPanels.getProblemWidgets();
    		if (problemWidgets.getProblemField("objective").isEmpty()) 
            {
    			sb.append(OptimGUI.getString("error.noObjectiveFunction"));
    		}
    		if (problemWidgets.getProblemField("x1").isEmpty()) 
            {
    			sb.append(OptimGUI.getString("error.noX1"));
    		}
    		if (problemWidgets.getProblemField("x2").isEmpty()) 
            {
    			sb.append(OptimGUI.getString("error.noX2"));
    		}
    		retVal = displayMissingRequiredFieldsMessage(sb.toString());
    		return retVal; 
    	}
    }

    private class BintprogSolver extends Solver 
    {

    	/**
    	 * Takes an explicit RunInfo, unlike the other solvers, which get a pausable run by
    	 * default.
    	 */
    	private BintprogSolver(String solverName, String comboEntry, OptimGUIGroup[] problemGroups, OptimGUIGroup[] optionGroups, String helpTopic, RunInfo runInfo) 
    	{
    		super(solverName, comboEntry, problemGroups, optionGroups, "optim", helpTopic, runInfo);
    	}

    	private void doSolverChangedActions()
    	{
    		OptimGUIOptionWidgets optionWidgets = optimGUIPanels.getOptionWidgets();
    		// The default scales with the number of variables, e.g. 1e5*10 = 1e6 for 10 variables.
    		optionWidgets.getOption("MaxIter").solverChangedAction("1e5*numberOfVariables");
    		optionWidgets.getOption("TolFun").solverChangedAction("1e-03");
    	}

    	public void solverSelectedActions(boolean bInitDone) 
    	{
    		super.solverSelectedActions(bInitDone);
    		doSolverChangedActions();
    	}
    	
    	public boolean hasRequiredFields() 
    	{
    		StringBuffer sb = new StringBuffer("");
    		OptimGUIProblemWidgets problemWidgets = optimGUIPanels.getProblemWidgets();
    		if (problemWidgets.getProblemField("f").isEmpty()) 
            {
    			sb.append(OptimGUI.getString("error.noFunction"));
    		}
    		// This is the only caller here that uses the two-argument overload.
    		return displayMissingRequiredFieldsMessage(sb.toString(), true);
    	}
    }

}
