/*
 * Describes one workspace variable by its name, two type strings and integer dimensions, with no
 * setters after construction. It offers field-by-field equality and prefix-based type tests.
 */
package com.mathworks.toolbox.nnet.v6.workspace;

public class nnWorkspaceVariable
{
	public final String name;
	public final String ctype;
	public final String rtype;
	public final int[] dimensions;

	public nnWorkspaceVariable(String name, String ctype, String rtype, double[] dimensions)
	{
		this.name = name;
		this.ctype = ctype;
		this.rtype = rtype;

		// Dimensions are copied into a new array, each truncated toward zero by the cast, so 3.0
		// becomes 3.
		this.dimensions = new int[dimensions.length];

		for (int i=0; i < dimensions.length; i++)
		{
			this.dimensions[i] = (int)dimensions[i];
		}
	}

	/**
	 * Equal only when name, both type strings and every dimension match.
	 */
	public boolean equals(Object o)
	{
		if (o == this) return true;
		if (!(o instanceof nnWorkspaceVariable)) return false;
		nnWorkspaceVariable v = (nnWorkspaceVariable)o;
		
		if (!(v.name.equals(this.name))) return false;
		if (!(v.ctype.equals(this.ctype))) return false;
		if (!(v.rtype.equals(this.rtype))) return false;
		if (v.dimensions.length != this.dimensions.length) return false;
		
		for (int i=0; i < dimensions.length; i++)
		{
			if (v.dimensions[i] != this.dimensions[i]) return false;
		}
		return true;
	}
	/**
	 * Unlike nnWorkspaceType, which searches for substrings, this checks prefixes of ctype or
	 * rtype.
	 */
	public boolean isa(String type)
	{
		if (ctype.startsWith(type)) return true;
		if (rtype.startsWith(type)) return true;
		return false;
	}
	public boolean isa(String type, boolean forced)
	{
		// Picks ctype when forced, otherwise rtype, and tests only that one.
		String str = (forced) ? this.ctype : this.rtype;
		
		return str.startsWith(type);
	}
}
