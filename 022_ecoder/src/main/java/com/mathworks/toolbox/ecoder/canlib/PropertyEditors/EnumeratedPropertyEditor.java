package com.mathworks.toolbox.ecoder.canlib.PropertyEditors;

import java.beans.PropertyEditorSupport;

/**
 *  A PropertyEditor capable of editing an integer value
 *  from a set of possible values.
 *
 *	The set of possible values is passed to the class at construction
 *	time.<BR>
 *	The editor value passed into setValue and returned by getValue
 *	is the integer that identifies the selected entry in the
 *	possible values list. The first possible value will be represented by
 *	the runtime value entry with index 0.<BR>
 *
 *  <BR> 
 *  The editor does not have a custom editor.<BR> 
 *  
 */
public class EnumeratedPropertyEditor extends PropertyEditorSupport
{
	// PRIVATE
	private int type = 0; //defaulting to the first entry in the possible values list
	private int base = 0;
	private String[] Values = new String[] {"Entry1", "Entry2", "Entry3"};
	
	public EnumeratedPropertyEditor(String[] possibleValues, int base)
	{
		super();
		Values = possibleValues;
		this.base = base;
		type = base;
	}
		
	public boolean supportsCustomEditor()
	{
		return(false);
	}

	/**
	 * Returns the internal array itself, not a copy.
	 */
	public String[] getTags()
	{
		return(Values);
	}

	/**
	 * Non-Integer input throws ClassCastException. There is no range check here, so an
	 * out-of-range value fails later in getAsText.
	 */
	public void setValue(Object newValue)
	{
		int newType = ((Integer) newValue).intValue();
		type = newType;
		firePropertyChange();
	}
    
	public Object getValue()
	{
		return new Integer(type);
	}
  
  	/**
  	 * The runtime value is the list index plus base, so base is subtracted to index Values.
  	 */
  	public String getAsText()
	{
		return Values[type - base];
	}
 
  	/**
  	 * The first matching entry wins. An unknown string throws and leaves the value unchanged.
  	 */
  	public void setAsText(String value)
    {
    	int newType=-1;
    	for (int i=0; i<Values.length; i++) {
    		if (value.equals(Values[i])) {
    			newType = i;
    			break;
    			}
    		}
    	if (newType != -1) {
    		type = newType + base; //matches runtime value to entry in Values
    		firePropertyChange();
    		}
    	else {
	    	throw new IllegalArgumentException(value + " is not a valid entry ");
    		}
    }

    /**
     * Produces the value as a quoted string, e.g. type 2 gives "2" with the quotes.
     */
    public String getJavaInitializationString()
    {
		return "\"" + Integer.toString(type) + "\"";
    }
}
