/*
 * Contract shared by the property editors: a named control holding one string value, a default, a
 * type code from NNValue, and a getNNValue that packages the value for use elsewhere.
 */
package com.mathworks.toolbox.nnet.nntool.property;

public interface NNPropertyControl {
    
	//==============================================
	//   Active
	//==============================================
	
	public void setActive(boolean a);
	
	//==============================================
	//   Implementation
	//==============================================
	
	public Object getNNValue();

	public String getName();
    
	public String getValue();
    
	public String getDefaultValue();
    
	public void setValue(String value);
    
	public int getType();
}
