/*
 * Holds a template string and returns copies with every occurrence of a tag replaced by a value,
 * matching case-insensitively by default; the stored string itself is never changed.
 */
package com.mathworks.toolbox.vr.preferences;

class TaggedString {
	//=======================================================================
	private String 		fString = null;
	private boolean		fCaseInsensitive = true;
	
    //***********************************************************************
    //--- [JAVA] Constructor
    //-----------------------------------------------------------------------
	public TaggedString(String input) {
		fString = input == null ? null : new String(input);
	}
	public TaggedString(String input, boolean caseInsensitive) {
		fString = input == null ? null : new String(input);
		fCaseInsensitive = caseInsensitive;
	}

    //***********************************************************************
    //--- [JAVA] TaggedString access
    //-----------------------------------------------------------------------
    public String toString() {
    	return fString;
    }

    //***********************************************************************
    //--- [JAVA] Replace a named tag in a string with a computed value
    //-----------------------------------------------------------------------
    public String replaceTag(String tagName, String tagValue) {
		String current = null;
		if (fString == null)
			return null;
		current = new String(fString);
		String test;
		// In case-insensitive mode, matches are found in a lowercased copy while values are
		// spliced into the original, so the surrounding case survives.
		if (fCaseInsensitive) {
			test = current.toLowerCase();			
			tagName = tagName.toLowerCase();
		} else
			test = current;
		int here;
		// Scanning from the end and cutting the search copy at each match means inserted values
		// are never searched again. Example: "a %<S> b %<s>" with tag "%<s>" and value "7" gives
		// "a 7 b 7".
		while ((here = test.lastIndexOf(tagName)) != -1) {
			current = 	current.substring(0, here) + 
						tagValue + 
						current.substring(here + tagName.length(), current.length());
			test = test.substring(0, here);
		}
		return current;
	}

    public String replaceTag(String tagName, int val) {
		return this.replaceTag(tagName, Integer.toString(val)); }

    public String replaceTag(String tagName, double val) {
		return this.replaceTag(tagName, Double.toString(val)); }
}
