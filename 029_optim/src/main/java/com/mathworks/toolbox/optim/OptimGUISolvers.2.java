package com.mathworks.toolbox.optim;
import java.util.Vector;

/**
 * Builds the problem and option group layouts for each solver and hands them to that solver's
 * constructor.
 */
public class OptimGUISolvers
{
    /**
     * Must refer to a panels object before any create*Solver method runs. Each of them calls
     * getProblemWidgets() on it first, so a null here fails with a NullPointerException.
     */
    private OptimGUIPanels optimGUIPanels;
    
    // Information about a run; currently whether the run may be paused.
    public class RunInfo
    {
        /**
         * The only constructor always overwrites this initializer, so the false here never
         * survives construction.
         */
        boolean bAllowRunToBePaused = false;

        /**
         * RunInfo is an inner (non-static) class, so it can only be built with an enclosing
         * OptimGUISolvers instance, as the create methods do with new RunInfo(false).
         */
        public RunInfo(boolean bAllow)
        {
            bAllowRunToBePaused = bAllow;
        }
        public boolean getAllowRunToBePaused()
        {
            return bAllowRunToBePaused;
        }
    }

    /**
     * Builds two problem groups (algorithm row, then problem rows) and nine option groups, then
     * constructs FminuncSolver from them.
     */
    private void createFminuncSolver()
    {
        // Problem panel for the fminunc solver

        OptimGUIProblemWidgets problemWidgets = optimGUIPanels.getProblemWidgets();
        // This is a raw Vector, so nothing checks element types on add. copyInto throws
        // ArrayStoreException if anything other than an OptimGUIGroup is ever added.
        Vector v = new Vector();
        
        //Choose solver
        OptimGUIProblemWidgets.ProblemPanelRow[] solver = 
            new OptimGUIProblemWidgets.ProblemPanelRow[] {   
                    problemWidgets.getProblemPanelRow("PRLargeMediumAlg"),
            };
        // The algorithm group gets the empty title "", while the problem group below gets a title
        // looked up through OptimGUI.getString.
        v.addElement(new OptimGUIGroup("", solver));
        
        //Problem
        OptimGUIProblemWidgets.ProblemPanelRow[] problem = 
            new OptimGUIProblemWidgets.ProblemPanelRow[] {
                problemWidgets.getProblemPanelRow("PRObjective"),
                problemWidgets.getProblemPanelRow("PRFminuncDeriv"),
                problemWidgets.getProblemPanelRow("PRStartPointTF")
           };
        // The "title.problem" key is resolved through OptimGUI.getString, and this group lands
        // last in probGroups.
        v.addElement(new OptimGUIGroup(OptimGUI.getString("title.problem"), problem));
        
        // Now create the array of groups from the contents of v.
        OptimGUIGroup[] probGroups = new OptimGUIGroup[v.size()];
        // copyInto needs an array at least v.size() long, or it throws IndexOutOfBoundsException.
        // Sizing it from v.size() just above makes it fit exactly and keeps insertion order, so
        // probGroups[0] is the algorithm group and probGroups[1] the problem group.
        v.copyInto(probGroups);
        
        
        //Options panels for fminunc solver 
        Vector optionsGroups = new Vector();      
        // Option group titles are passed as raw keys such as "optionButton.StoppingCriteria" and
        // are not run through OptimGUI.getString the way the problem title is. Keep that
        // difference when adding groups.
        optionsGroups.addElement(new OptimGUIGroup("optionButton.StoppingCriteria",
                    new String[] {"MaxIter", "MaxFunEvals", "TolX", "TolFun"}));
        optionsGroups.addElement(new OptimGUIGroup("optionButton.FunctionValueCheck",
                    new String[] {"FunValCheck"}));
        optionsGroups.addElement(new OptimGUIGroup("optionButton.UserSuppliedDerivatives",
                    new String[] {"DerivativeCheck", "HessPattern", "HessMult"}));
        optionsGroups.addElement(new OptimGUIGroup("optionButton.ApproximatedDerivatives",
                    new String[] {"DiffMinChange", "DiffMaxChange", "FinDiffType", "Separator", "HessUpdate", 
                                  "InitialHessType", "InitialHessMatrix"}));
        optionsGroups.addElement(new OptimGUIGroup("optionButton.AlgorithmSettings",
                    new String[] {"PrecondBandWidth", "TypicalX"}));
        optionsGroups.addElement(new OptimGUIGroup("optionButton.InnerIterativeStoppingCriteria",
                    new String[] {"MaxPCGIter", "TolPCG"}));
        optionsGroups.addElement(new OptimGUIGroup("optionButton.Plots",
                    new String[] {"PlotFcns"}));
        optionsGroups.addElement(new OptimGUIGroup("optionButton.OutputFunction",
                    new String[] {"OutputFcn"}));
        optionsGroups.addElement(new OptimGUIGroup("optionButton.DisplayToCommandWindow",
                    new String[] {"DisplayV1", "Diagnostics"})); 
        // Nine groups were added above, so options has length 9, in the order of the addElement
        // calls.
        OptimGUIGroup[] options = new OptimGUIGroup[optionsGroups.size()];
        optionsGroups.copyInto(options);
        
        // The new solver is not assigned anywhere, so anything that must outlive this method has
        // to be kept by the constructor itself. The label is "fminunc - " followed by
        // OptimGUI.getString("choice.fminunc"), and the last argument is "csh_" plus the bare
        // name. This form passes no RunInfo, unlike linprog and lsqlin.
        new FminuncSolver("fminunc", "fminunc - " + OptimGUI.getString("choice.fminunc"), 
                probGroups, options, "csh_fminunc");
    } // createFminuncSolver
    
    
    
    private void createFseminfSolver()
    {
        // Problem panel for the fseminf solver

        // Create a new vector. 
        OptimGUIProblemWidgets problemWidgets = optimGUIPanels.getProblemWidgets();
        Vector v = new Vector();  
      
        // fseminf has no algorithm-choice group, so probGroups ends up with length 1. Its
        // derivative row is "PRFminimaxDeriv", not a key named after fseminf.
        OptimGUIProblemWidgets.ProblemPanelRow[] prob = 
            new OptimGUIProblemWidgets.ProblemPanelRow[] {
                problemWidgets.getProblemPanelRow("PRObjective"),
                problemWidgets.getProblemPanelRow("PRFminimaxDeriv"),
                problemWidgets.getProblemPanelRow("PRStartPointTF"),
                problemWidgets.getProblemPanelRow("PRSeparator1"),
                problemWidgets.getProblemPanelRow("PRConstraintLabel"),
                problemWidgets.getProblemPanelRow("PRNumSeminfCon"),
                problemWidgets.getProblemPanelRow("PRSeminfConFcn"),
                problemWidgets.getProblemPanelRow("PRLinInEqu"),
                problemWidgets.getProblemPanelRow("PRLinEqu"),
                problemWidgets.getProblemPanelRow("PRBounds")
            };
        v.addElement(new OptimGUIGroup(OptimGUI.getString("title.problem"), prob));

        // Now create the array of groups from the contents of v.
        OptimGUIGroup[] probGroups = new OptimGUIGroup[v.size()];
        v.copyInto(probGroups);

        //Options panels for fseminf solver
        Vector optionsGroups = new Vector(); 
        // These are the four stopping keys fminunc uses, plus "TolCon" and "TolConSQP".
        optionsGroups.addElement(new OptimGUIGroup("optionButton.StoppingCriteria",
                    new String[] {"MaxIter", "MaxFunEvals", "TolX", "TolFun", "TolCon", "TolConSQP"}));
        optionsGroups.addElement(new OptimGUIGroup("optionButton.FunctionValueCheck",
                    new String[] {"FunValCheck"}));
        optionsGroups.addElement(new OptimGUIGroup("optionButton.UserSuppliedDerivatives",
                    new String[] {"DerivativeCheck"}));
        optionsGroups.addElement(new OptimGUIGroup("optionButton.ApproximatedDerivatives",
                    new String[] {"DiffMinChange", "DiffMaxChange", "FinDiffType"}));
        optionsGroups.addElement(new OptimGUIGroup("optionButton.AlgorithmSettings",
                    new String[] {"TypicalX", "Separator", "RelLineSrchBnd", "RelLineSrchBndDuration"}));
        // The inner stopping group holds "MaxSQPIter" instead of the "MaxPCGIter"/"TolPCG" pair
        // the other solvers use.
        optionsGroups.addElement(new OptimGUIGroup("optionButton.InnerIterativeStoppingCriteria",
                    new String[] {"MaxSQPIter"}));
        optionsGroups.addElement(new OptimGUIGroup("optionButton.Plots",
                    new String[] {"PlotFcns"}));
        optionsGroups.addElement(new OptimGUIGroup("optionButton.OutputFunction",
                    new String[] {"OutputFcn"}));
        optionsGroups.addElement(new OptimGUIGroup("optionButton.DisplayToCommandWindow",
                    new String[] {"DisplayV1", "Diagnostics"}));
        OptimGUIGroup[] options = new OptimGUIGroup[optionsGroups.size()];
        optionsGroups.copyInto(options);
        
        new FseminfSolver("fseminf", "fseminf - " + OptimGUI.getString("choice.fseminf"), 
          probGroups, options, "csh_fseminf");
    } // createFseminfSolver

    
    
    
    
    private void createFsolveSolver()
    {
        // Problem panel for the fsolve solver

        // Create a new vector. 
        OptimGUIProblemWidgets problemWidgets = optimGUIPanels.getProblemWidgets();
        Vector v = new Vector();
        
        //Choose solver
        OptimGUIProblemWidgets.ProblemPanelRow[] solver = 
            new OptimGUIProblemWidgets.ProblemPanelRow[] {   
                    problemWidgets.getProblemPanelRow("PRFsolveAlg"),
            };
        // The trailing comma in the array literal above is legal Java and does not add an element,
        // so the solver group has exactly one row.
        v.addElement(new OptimGUIGroup("", solver));
      
        
        OptimGUIProblemWidgets.ProblemPanelRow[] prob = 
            new OptimGUIProblemWidgets.ProblemPanelRow[] {
                problemWidgets.getProblemPanelRow("PRObjective"),
                problemWidgets.getProblemPanelRow("PRFsolveDeriv"),
                problemWidgets.getProblemPanelRow("PRStartPointTF")
            };
        v.addElement(new OptimGUIGroup(OptimGUI.getString("title.problem"), prob));

        // Now create the array of groups from the contents of v.
        OptimGUIGroup[] problemGroups = new OptimGUIGroup[v.size()];
        v.copyInto(problemGroups);

        //Options panels for fsolve solver
        Vector optionsGroups = new Vector(); 
        optionsGroups.addElement(new OptimGUIGroup("optionButton.StoppingCriteria",
                    new String[] {"MaxIter", "MaxFunEvals", "TolX", "TolFun"}));
        optionsGroups.addElement(new OptimGUIGroup("optionButton.FunctionValueCheck",
                    new String[] {"FunValCheck"}));
        optionsGroups.addElement(new OptimGUIGroup("optionButton.UserSuppliedDerivatives",
                    new String[] {"DerivativeCheck", "JacobPattern", "JacobMult"}));
        optionsGroups.addElement(new OptimGUIGroup("optionButton.ApproximatedDerivatives",
                    new String[] {"DiffMinChange", "DiffMaxChange"}));
        // fsolve's algorithm settings carry "FsolveScaleProblem", while lsqcurvefit and lsqnonlin
        // use their own ...ScaleProblem keys in the same position.
        optionsGroups.addElement(new OptimGUIGroup("optionButton.AlgorithmSettings",
                    new String[] {"PrecondBandWidth", "TypicalX", "FsolveScaleProblem", "LineSearchType"}));
        optionsGroups.addElement(new OptimGUIGroup("optionButton.InnerIterativeStoppingCriteria",
                    new String[] {"MaxPCGIter", "TolPCG"}));
        optionsGroups.addElement(new OptimGUIGroup("optionButton.Plots",
                    new String[] {"PlotFcns"}));
        optionsGroups.addElement(new OptimGUIGroup("optionButton.OutputFunction",
                    new String[] {"OutputFcn"}));
        // fsolve, lsqcurvefit and lsqnonlin all use "DisplayV3", and fminunc and fseminf share
        // "DisplayV1". Every other solver here has its own numbered display key.
        optionsGroups.addElement(new OptimGUIGroup("optionButton.DisplayToCommandWindow",
                    new String[] {"DisplayV3", "Diagnostics"})); 
        OptimGUIGroup[] options = new OptimGUIGroup[optionsGroups.size()];
        optionsGroups.copyInto(options);
        
        new FsolveSolver("fsolve", "fsolve - " + OptimGUI.getString("choice.fsolve"), 
          problemGroups, options, "csh_fsolve");
    } // createFsolveSolver
    
    
    
    
    

    private void createFzeroSolver()
    {
        // Problem panel for the fzero solver
        
        OptimGUIProblemWidgets problemWidgets = optimGUIPanels.getProblemWidgets();

        // Create a new vector and fill it up with groups.
        Vector v = new Vector();

        // fzero takes "PREquation" and "PRFzeroStartPoint" instead of the
        // "PRObjective"/"PRStartPointTF" rows. With no algorithm group, problemGroups has length
        // 1.
        OptimGUIProblemWidgets.ProblemPanelRow[] prob = 
            new OptimGUIProblemWidgets.ProblemPanelRow[] {
                problemWidgets.getProblemPanelRow("PREquation"),
                problemWidgets.getProblemPanelRow("PRFzeroStartPoint")
            };
        v.addElement(new OptimGUIGroup(OptimGUI.getString("title.problem"), prob));

        // Now create the array of groups from the contents of v.
        OptimGUIGroup[] problemGroups = new OptimGUIGroup[v.size()];
        v.copyInto(problemGroups);
        
        //Options panels for fzero solver
        Vector optionsGroups = new Vector();
        // fzero gets five option groups and only "TolX" as a stopping criterion. There are no
        // derivative, algorithm or inner-iteration groups.
        optionsGroups.addElement(new OptimGUIGroup("optionButton.StoppingCriteria",
                    new String[] {"TolX"}));
        optionsGroups.addElement(new OptimGUIGroup("optionButton.FunctionValueCheck",
                    new String[] {"FunValCheck"}));
        optionsGroups.addElement(new OptimGUIGroup("optionButton.Plots",
                    new String[] {"PlotFcns"}));
        optionsGroups.addElement(new OptimGUIGroup("optionButton.OutputFunction",
                    new String[] {"OutputFcn"}));
        optionsGroups.addElement(new OptimGUIGroup("optionButton.DisplayToCommandWindow",
                    new String[] {"DisplayV2"}));
        OptimGUIGroup[] options = new OptimGUIGroup[optionsGroups.size()];
        optionsGroups.copyInto(options);
        
        new FzeroSolver("fzero", "fzero - " + OptimGUI.getString("choice.fzero"), 
                problemGroups, options, "csh_fzero");
    } // createFzeroSolver
  
    
    
    private void createLinprogSolver()
    {
        // Problem panel for the linprog solver
        
        // Create a new vector. 
        OptimGUIProblemWidgets problemWidgets = optimGUIPanels.getProblemWidgets();
        Vector v = new Vector();
        
        //Choose solver
        OptimGUIProblemWidgets.ProblemPanelRow[] solver = 
            new OptimGUIProblemWidgets.ProblemPanelRow[] {   
                    problemWidgets.getProblemPanelRow("PRLinprogAlg"),
            };
        v.addElement(new OptimGUIGroup("", solver));
        
        //Problem
        OptimGUIProblemWidgets.ProblemPanelRow[] prob = 
            new OptimGUIProblemWidgets.ProblemPanelRow[] {
                problemWidgets.getProblemPanelRow("PRF"),
                problemWidgets.getProblemPanelRow("PRSeparator1"),
                problemWidgets.getProblemPanelRow("PRConstraintLabel"),
                problemWidgets.getProblemPanelRow("PRLinInEqu"),
                problemWidgets.getProblemPanelRow("PRLinEqu"),
                problemWidgets.getProblemPanelRow("PRBounds"),
                problemWidgets.getProblemPanelRow("PRSeparator2"),
                problemWidgets.getProblemPanelRow("PRStartPointWithRadio")
            };
        // linprog's rows start with "PRF" and end with "PRSeparator2" followed by
        // "PRStartPointWithRadio". lsqlin uses the same layout with "PRCD_WITH_CONSTRAINTS" first.
        v.addElement(new OptimGUIGroup(OptimGUI.getString("title.problem"), prob));

        // Now create the array of groups from the contents of v.
        OptimGUIGroup[] probGroups = new OptimGUIGroup[v.size()];
        v.copyInto(probGroups);
        
        //Options panels for linprog solver
        Vector optionsPanels = new Vector();
        // The vector is named optionsPanels here, but it holds OptimGUIGroup objects just like
        // optionsGroups elsewhere. Only two groups are added, so options has length 2.
        optionsPanels.addElement(new OptimGUIGroup("optionButton.StoppingCriteria",
                    new String[] {"MaxIter", "TolFun"}));
        optionsPanels.addElement(new OptimGUIGroup("optionButton.DisplayToCommandWindow",
                    new String[] {"DisplayV6", "Diagnostics"}));
        OptimGUIGroup[] options = new OptimGUIGroup[optionsPanels.size()];
        optionsPanels.copyInto(options);
        
        // The run may not be paused once started.
        new LinprogSolver("linprog", "linprog - " + OptimGUI.getString("choice.linprog"), 
          probGroups, options, "csh_linprog", new RunInfo(false));
    }

    
    private void createLsqcurvefitSolver()
    {
        // Problem panel for the lsqcurvefit solver

        // Create a new vector. 
        OptimGUIProblemWidgets problemWidgets = optimGUIPanels.getProblemWidgets();
        Vector v = new Vector();
        
        //Choose solver
        OptimGUIProblemWidgets.ProblemPanelRow[] solver = 
            new OptimGUIProblemWidgets.ProblemPanelRow[] {
                problemWidgets.getProblemPanelRow("PRLsqcurvefitAlg"),
            };
        v.addElement(new OptimGUIGroup("", solver));
        
        // lsqcurvefit reuses the "PRFsolveDeriv" row, as fsolve and lsqnonlin do. Its rows differ
        // from lsqnonlin's only by "PRXDataYData" after the start point.
        OptimGUIProblemWidgets.ProblemPanelRow[] prob =
            new OptimGUIProblemWidgets.ProblemPanelRow[] {
                problemWidgets.getProblemPanelRow("PRObjective"),
                problemWidgets.getProblemPanelRow("PRFsolveDeriv"),
                problemWidgets.getProblemPanelRow("PRStartPointTF"),
                problemWidgets.getProblemPanelRow("PRXDataYData"),
                problemWidgets.getProblemPanelRow("PRSeparator1"),
                problemWidgets.getProblemPanelRow("PRConstraintLabel"),
                problemWidgets.getProblemPanelRow("PRBounds")
           };
        v.addElement(new OptimGUIGroup(OptimGUI.getString("title.problem"), prob));

        // Now create the array of groups from the contents of v.
        OptimGUIGroup[] problemGroups = new OptimGUIGroup[v.size()];
        v.copyInto(problemGroups);
        
        //Options panels for lsqcurvefit solver
        Vector optionsGroups = new Vector();
        optionsGroups.addElement(new OptimGUIGroup("optionButton.StoppingCriteria",
                    new String[] {"MaxIter", "MaxFunEvals", "TolX", "TolFun"}));
        optionsGroups.addElement(new OptimGUIGroup("optionButton.FunctionValueCheck",
                    new String[] {"FunValCheck"}));
        optionsGroups.addElement(new OptimGUIGroup("optionButton.UserSuppliedDerivatives",
                    new String[] {"DerivativeCheck", "JacobPattern", "JacobMult"}));
        optionsGroups.addElement(new OptimGUIGroup("optionButton.ApproximatedDerivatives",
                    new String[] {"DiffMinChange", "DiffMaxChange"}));
        optionsGroups.addElement(new OptimGUIGroup("optionButton.AlgorithmSettings",
                    new String[] {"PrecondBandWidth", "TypicalX", "Separator", "LsqcurvefitScaleProblem", "LineSearchType"}));
        optionsGroups.addElement(new OptimGUIGroup("optionButton.InnerIterativeStoppingCriteria",
                    new String[] {"MaxPCGIter", "TolPCG"}));
        optionsGroups.addElement(new OptimGUIGroup("optionButton.Plots",
                    new String[] {"PlotFcns"}));
        optionsGroups.addElement(new OptimGUIGroup("optionButton.OutputFunction",
                    new String[] {"OutputFcn"}));
        optionsGroups.addElement(new OptimGUIGroup("optionButton.DisplayToCommandWindow",
                    new String[] {"DisplayV3", "Diagnostics"}));
        OptimGUIGroup[] options = new OptimGUIGroup[optionsGroups.size()];
        optionsGroups.copyInto(options);
        
        new LsqcurvefitSolver("lsqcurvefit", "lsqcurvefit - " + OptimGUI.getString("choice.lsqcurvefit"), 
          problemGroups, options, "csh_lsqcurvefit");
    } // createLsqcurvefitSolver
    
    
    
    
    private void createLsqlinSolver()
    {
        // Problem panel for the lsqlin solver
        
        // Create a new vector. 
        OptimGUIProblemWidgets problemWidgets = optimGUIPanels.getProblemWidgets();
        Vector v = new Vector();
        
        //Choose solver
        OptimGUIProblemWidgets.ProblemPanelRow[] solver = 
            new OptimGUIProblemWidgets.ProblemPanelRow[] {   
                    problemWidgets.getProblemPanelRow("PRLargeMediumAlg"),
            };
        // lsqlin reuses the "PRLargeMediumAlg" row, the same algorithm row fminunc uses.
        v.addElement(new OptimGUIGroup("", solver));
        
        //Problem
        OptimGUIProblemWidgets.ProblemPanelRow[] prob = 
            new OptimGUIProblemWidgets.ProblemPanelRow[] {
                problemWidgets.getProblemPanelRow("PRCD_WITH_CONSTRAINTS"),
                problemWidgets.getProblemPanelRow("PRSeparator1"),
                problemWidgets.getProblemPanelRow("PRConstraintLabel"),
                problemWidgets.getProblemPanelRow("PRLinInEqu"),
                problemWidgets.getProblemPanelRow("PRLinEqu"),
                problemWidgets.getProblemPanelRow("PRBounds"),
                problemWidgets.getProblemPanelRow("PRSeparator2"),
                problemWidgets.getProblemPanelRow("PRStartPointWithRadio")
            };
        v.addElement(new OptimGUIGroup(OptimGUI.getString("title.problem"), prob));

        // Now create the array of groups from the contents of v.
        OptimGUIGroup[] probGroups = new OptimGUIGroup[v.size()];
        v.copyInto(probGroups);
        
        //Options panels for lsqlin solver
        Vector optionsGroups = new Vector();
        optionsGroups.addElement(new OptimGUIGroup("optionButton.StoppingCriteria",
                    new String[] {"MaxIter", "TolFun"}));
        // lsqlin's derivative group holds only "JacobMult", and lsqlin has no FunctionValueCheck
        // or ApproximatedDerivatives group.
        optionsGroups.addElement(new OptimGUIGroup("optionButton.UserSuppliedDerivatives",
                    new String[] {"JacobMult"}));
        optionsGroups.addElement(new OptimGUIGroup("optionButton.AlgorithmSettings",
                    new String[] {"PrecondBandWidth", "TypicalX"}));
        optionsGroups.addElement(new OptimGUIGroup("optionButton.InnerIterativeStoppingCriteria",
                    new String[] {"MaxPCGIter", "TolPCG"}));
        optionsGroups.addElement(new OptimGUIGroup("optionButton.DisplayToCommandWindow",
                    new String[] {"DisplayV5", "Diagnostics"}));
        OptimGUIGroup[] options = new OptimGUIGroup[optionsGroups.size()];
        optionsGroups.copyInto(options);
        
        // Like linprog, lsqlin passes new RunInfo(false) as a sixth argument, while the other
        // solvers here use the five-argument form.
        new LsqlinSolver("lsqlin", "lsqlin - " + OptimGUI.getString("choice.lsqlin"), 
          probGroups, options, "csh_lsqlin", new RunInfo(false));
    }
    
    
    
    private void createLsqnonlinSolver()
    {
        // Problem panel for the lsqnonlin solver
               
        // Create a new vector. 
        OptimGUIProblemWidgets problemWidgets = optimGUIPanels.getProblemWidgets();
        Vector v = new Vector();
        
        //Choose solver
        OptimGUIProblemWidgets.ProblemPanelRow[] solver = 
            new OptimGUIProblemWidgets.ProblemPanelRow[] {
                problemWidgets.getProblemPanelRow("PRLsqnonlinAlg"),
            };
        v.addElement(new OptimGUIGroup("", solver));
        
        // These are the same rows as lsqcurvefit without "PRXDataYData".
        OptimGUIProblemWidgets.ProblemPanelRow[] prob = 
            new OptimGUIProblemWidgets.ProblemPanelRow[] {
                problemWidgets.getProblemPanelRow("PRObjective"),
                problemWidgets.getProblemPanelRow("PRFsolveDeriv"),
                problemWidgets.getProblemPanelRow("PRStartPointTF"),
                problemWidgets.getProblemPanelRow("PRSeparator1"),
                problemWidgets.getProblemPanelRow("PRConstraintLabel"),
                problemWidgets.getProblemPanelRow("PRBounds")
            };
        v.addElement(new OptimGUIGroup(OptimGUI.getString("title.problem"), prob));

        // Now create the array of groups from the contents of v.
        OptimGUIGroup[] probGroups = new OptimGUIGroup[v.size()];
        v.copyInto(probGroups);
        
        //Options panels for lsqnonlin solver
        Vector optionsGroups = new Vector();
        optionsGroups.addElement(new OptimGUIGroup("optionButton.StoppingCriteria",
                    new String[] {"MaxIter", "MaxFunEvals", "TolX", "TolFun"}));
        optionsGroups.addElement(new OptimGUIGroup("optionButton.FunctionValueCheck",
                    new String[] {"FunValCheck"}));
        optionsGroups.addElement(new OptimGUIGroup("optionButton.UserSuppliedDerivatives",
                    new String[] {"DerivativeCheck", "JacobPattern", "JacobMult"}));
        optionsGroups.addElement(new OptimGUIGroup("optionButton.ApproximatedDerivatives",
                    new String[] {"DiffMinChange", "DiffMaxChange"}));
        optionsGroups.addElement(new OptimGUIGroup("optionButton.AlgorithmSettings",
                    new String[] {"PrecondBandWidth", "TypicalX", "Separator", "LsqnonlinScaleProblem", "LineSearchType"}));
        optionsGroups.addElement(new OptimGUIGroup("optionButton.InnerIterativeStoppingCriteria",
                    new String[] {"MaxPCGIter", "TolPCG"}));
        optionsGroups.addElement(new OptimGUIGroup("optionButton.Plots",
                    new String[] {"PlotFcns"}));
        optionsGroups.addElement(new OptimGUIGroup("optionButton.OutputFunction",
                    new String[] {"OutputFcn"}));
        optionsGroups.addElement(new OptimGUIGroup("optionButton.DisplayToCommandWindow",
                    new String[] {"DisplayV3", "Diagnostics"}));
        OptimGUIGroup[] options = new OptimGUIGroup[optionsGroups.size()];
        optionsGroups.copyInto(options);
        
        new LsqnonlinSolver("lsqnonlin", "lsqnonlin - " + OptimGUI.getString("choice.lsqnonlin"), 
          probGroups, options, "csh_lsqnonlin");
    } // createLsqnonlinSolver
    
    
    
    
    private void createLsqnonnegSolver()
    {
        // Problem panel for the lsqnonneg solver

        // Create a new vector. 
        OptimGUIProblemWidgets problemWidgets = optimGUIPanels.getProblemWidgets();
        Vector v = new Vector();
        
        // lsqnonneg has no algorithm-choice group and only three rows, so probGroups has length 1.
        // "PRCD" appears here without constraint rows, unlike lsqlin's "PRCD_WITH_CONSTRAINTS".
        OptimGUIProblemWidgets.ProblemPanelRow[] prob = 
            new OptimGUIProblemWidgets.ProblemPanelRow[] {
                problemWidgets.getProblemPanelRow("PRCD"),
                problemWidgets.getProblemPanelRow("PRSeparator1"),
                problemWidgets.getProblemPanelRow("PRStartPointWithRadio")
            };
        v.addElement(new OptimGUIGroup(OptimGUI.getString("title.problem"), prob));

        // Now create the array of groups from the contents of v.
        OptimGUIGroup[] probGroups = new OptimGUIGroup[v.size()];
        v.copyInto(probGroups);
        
        //Options panels for lsqnonneg solver
        Vector optionsGroups = new Vector();
        // Only two option groups are added: "TolX" for stopping and "DisplayV4" for display.
        optionsGroups.addElement(new OptimGUIGroup("optionButton.StoppingCriteria",
                    new String[] {"TolX"}));
        optionsGroups.addElement(new OptimGUIGroup("optionButton.DisplayToCommandWindow",
                    new String[] {"DisplayV4"}));
        OptimGUIGroup[] options = new OptimGUIGroup[optionsGroups.size()];
        optionsGroups.copyInto(options);
        
        new LsqnonnegSolver("lsqnonneg", "lsqnonneg - " + OptimGUI.getString("choice.lsqnonneg"), 
          probGroups, options, "csh_lsqnonneg");
    } // createLsqnonnegSolver
    

    
    
}
// OptimGUISolvers
