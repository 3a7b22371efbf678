/*
 * Defines workspace type filters, each a set of tags that a variable's type strings must contain.
 * ALL has no tags, so it accepts every variable.
 */
package com.mathworks.toolbox.nnet.v6.workspace;

public class nnWorkspaceType
{
	public static final nnWorkspaceType ALL = new nnWorkspaceType();
	public static final nnWorkspaceType NETWORK = new nnWorkspaceType("NETWORK");
	public static final nnWorkspaceType NUMERICAL2D = new nnWorkspaceType("NUMERIC");
	public static final nnWorkspaceType NORMALIZED = new nnWorkspaceType("NUMERIC","POSITIVE","NORMALIZED");
	public static final nnWorkspaceType LOGICAL = new nnWorkspaceType("NUMERIC","POSITIVE","LOGICAL");

	private final String[] tags;
	
	private nnWorkspaceType(String ... tags)
	{
		this.tags = tags;
	}
	/**
	 * Each tag must occur as a substring of ctype or rtype, not necessarily the same one;
	 * NORMALIZED passes with ctype "NUMERIC POSITIVE" and rtype "NORMALIZED".
	 */
	public boolean isLegal(nnWorkspaceVariable v)
	{
		for (int i=0; i < tags.length; i++)
		{
			if (!v.ctype.contains(tags[i]) && !v.rtype.contains(tags[i])) return false;
		}
		
		return true;
	}
	/**
	 * Here every tag must be found in one chosen string: ctype when forced, otherwise rtype.
	 */
	public boolean isLegal(nnWorkspaceVariable v, boolean forced)
	{
		for (int i=0; i < tags.length; i++)
		{
			String string;
			if (forced) string = v.ctype; else string = v.rtype;
			if (!string.contains(tags[i])) return false;
		}
		
		return true;
	}
}
