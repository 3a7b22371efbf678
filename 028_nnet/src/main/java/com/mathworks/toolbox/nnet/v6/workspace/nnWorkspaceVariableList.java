/*
 * Filters a vector of workspace variables down to those whose ctype or rtype starts with the given
 * type string, and stores the result in a holder.
 */
package com.mathworks.toolbox.nnet.v6.workspace;

import com.mathworks.toolbox.nnet.v6.variables.nnVariable;

import java.util.Vector;

public class nnWorkspaceVariableList
{	
	private final String type;
	/**
	 * The holder is static, so every instance writes to the same one and the last setFiltered call
	 * wins.
	 */
	private static final nnVariable<Vector<nnWorkspaceVariable>> variables = new nnVariable<Vector<nnWorkspaceVariable>>(new Vector<nnWorkspaceVariable>());
		
	public nnWorkspaceVariableList(String type)
	{
		this.type = type;
	}

	public void setFiltered(Vector<nnWorkspaceVariable> vars)
	{
		Vector filtered = new Vector<nnWorkspaceVariable>();
		
		for (int i=0; i < vars.size(); i++)
		{
			nnWorkspaceVariable v = vars.get(i);
			if (v.isa(type)) filtered.add(v);
		}
		
		variables.set(filtered);
	}
}
