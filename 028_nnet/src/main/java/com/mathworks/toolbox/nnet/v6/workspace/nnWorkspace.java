/*
 * Keeps a cached snapshot of the MATLAB workspace's variables. A refresh asks MATLAB for them and
 * then fills three shared holders: every variable, those passing the NUMERICAL2D type, and those
 * passing NORMALIZED. Lookups by name and the unique-name helper read only the holder of all
 * variables, so they reflect the latest completed refresh.
 */
package com.mathworks.toolbox.nnet.v6.workspace;

import com.mathworks.toolbox.nnet.matlab.NNMatlab;
import com.mathworks.toolbox.nnet.matlab.nnAcceptor;
import com.mathworks.toolbox.nnet.matlab.nnMFunction;
import com.mathworks.toolbox.nnet.matlab.nnMatlabError;
import com.mathworks.toolbox.nnet.v6.variables.nnDynamic;
import com.mathworks.toolbox.nnet.v6.variables.nnVariable;

import java.util.Vector;

public class nnWorkspace
{
	private final static nnWorkspace INSTANCE = new nnWorkspace();
	
	public static Vector variableSizes = null;
	/**
	 * Holds every variable from the last refresh; the two holders below hold subsets, and
	 * GetWorkspaceVariables_step2 replaces all three together.
	 */
	private static final nnVariable<Vector<nnWorkspaceVariable>> variables = new nnVariable<Vector<nnWorkspaceVariable>>(new Vector<nnWorkspaceVariable>());
	private static final nnVariable<Vector<nnWorkspaceVariable>>
		numerical2DVariables = new nnVariable<Vector<nnWorkspaceVariable>>(new Vector<nnWorkspaceVariable>()),
		normalized2DVariables = new nnVariable<Vector<nnWorkspaceVariable>>(new Vector<nnWorkspaceVariable>());
	
	public static void updateWorkspaceVariables(nnAcceptor acceptor)
	{
		synchronized (INSTANCE)
		{
			// The lock is held while the MATLAB call is issued; the lists themselves are updated
			// in the acceptor passed with it.
			NNMatlab.call(new GetWorkspaceVariables_step2(acceptor), nnMFunction.NNJAVA, "getWorkspaceVariables");
		}
	}
	
	/**
	 * Callback for the MATLAB query; it rebuilds the lists and then notifies the caller's acceptor
	 * with null, or forwards a failure unchanged.
	 */
	public static class GetWorkspaceVariables_step2 extends nnAcceptor
	{
		nnAcceptor finalStep;
		
		GetWorkspaceVariables_step2(nnAcceptor finalStep)
		{
			this.finalStep = finalStep;
		}
		
		public void succeed(Object returnValue)
		{
			Vector names;
			Vector ctypes;
			Vector rtypes;
			Vector dimensions;
			
			try
			{
				// The result is read as four parallel Vectors indexed alike: names, ctypes, rtypes
				// and double[] dimensions.
				final Vector returnValueVector = (Vector)returnValue;
				names = (Vector)returnValueVector.elementAt(0);
				ctypes = (Vector)returnValueVector.elementAt(1);
				rtypes = (Vector)returnValueVector.elementAt(2);
				dimensions = (Vector)returnValueVector.elementAt(3);
			}
			catch (Error e)
			{
				// If an Error is thrown while unpacking, all four become empty, so this refresh
				// publishes empty lists.
				names = new Vector();
				ctypes = new Vector();
				rtypes = new Vector();
				dimensions = new Vector();
			}
				
			final Vector variableList = new Vector();
			final Vector numerical2DList = new Vector();
			final Vector normalized2DList = new Vector();
			
			for (int i=0; i < names.size(); i++)
			{
				final nnWorkspaceVariable variable = new nnWorkspaceVariable(
					(String)names.get(i),
					(String)ctypes.get(i),
					(String)rtypes.get(i),
					(double[])dimensions.get(i));
				
				variableList.add(variable);
				
				// The two checks are independent, so one variable can land in both subsets.
				if (nnWorkspaceType.NUMERICAL2D.isLegal(variable)) numerical2DList.add(variable);
				if (nnWorkspaceType.NORMALIZED.isLegal(variable)) normalized2DList.add(variable);
			}
			
			// Each holder is set only with a fully built list, never with a partial one.
			variables.set(variableList);
			numerical2DVariables.set(numerical2DList);
			normalized2DVariables.set(normalized2DList);
			
			finalStep.succeed(null);
		}
		
		public void fail(nnMatlabError error)
		{
			finalStep.fail(error);
		}
	}
	
	public static nnDynamic<Vector<nnWorkspaceVariable>> getDynamicVariableList(nnWorkspaceType workspaceType)
	{
		// Only ALL, NUMERICAL2D and NORMALIZED have holders; NETWORK, LOGICAL or any other type
		// gives null.
		if (workspaceType == nnWorkspaceType.ALL) return variables;
		else if (workspaceType == nnWorkspaceType.NUMERICAL2D) return numerical2DVariables;
		else if (workspaceType == nnWorkspaceType.NORMALIZED) return normalized2DVariables;
		else return null;
		
	}
	/**
	 * Linear search by exact name over the last published list; returns null when no variable
	 * matches.
	 */
	public static nnWorkspaceVariable getWorkspaceVariable(String name)
	{
		Vector list = variables.get();
		
		for (int i=0; i < list.size(); i++)
		{
			nnWorkspaceVariable variable = (nnWorkspaceVariable)list.elementAt(i);
			if (name.equals(variable.name)) return variable;
		}
		
		return null;
	}
	public static boolean isWorkspaceVariable(String name)
	{
		return (getWorkspaceVariable(name) != null );
	}
	/**
	 * Returns name itself if it is free, else appends the smallest integer from 1 up that is free;
	 * with net and net1 taken, net gives net2.
	 */
	public static String getUnusedVariableName(String name)
	{
		int index = 1;

		if (isWorkspaceVariable(name))
		{
			while (isWorkspaceVariable(name + index)) index += 1;
			name = name + index;
		}
		
		return name;
	}
}
