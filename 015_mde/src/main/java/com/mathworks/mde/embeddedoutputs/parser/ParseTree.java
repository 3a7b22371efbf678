/*
 * Holds one parse node: the rule index that matched it, its start and exclusive end in the input,
 * and its children.
 */
package com.mathworks.mde.embeddedoutputs.parser;

import java.util.ArrayList;

public class ParseTree {

	public int fName;
	public int fStart;
	public int fEnd;
	public ArrayList<ParseTree> fChildren;

	public ParseTree(int name, int start, int end, ArrayList<ParseTree> children) {
		fName = name;
		fStart = start;
		fEnd = end;
		fChildren = children;
	}

}
