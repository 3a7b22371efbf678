/*
 * Single-line text editor for one property value of a caller-chosen type code. It holds two
 * defaults, one for the final layer and one for all others. NNArrayControl picks between them
 * through getDefaultValue(boolean).
 */
package com.mathworks.toolbox.nnet.nntool.property;

import java.awt.Color;

import javax.swing.JTextField;

public class NNTextFieldControl extends JTextField implements NNPropertyControl {
	
    private final String name;
	private final String defaultValue;
	private final String lastLayerDefaultValue;
	private final int type;
    
    //==============================================
	//   Construction
	//==============================================
    
    public NNTextFieldControl(String name, String defaultValue, int type) {
        // Uses the same default for the last layer as for the others.
        this(name,defaultValue,defaultValue,type);
    }
    
    public NNTextFieldControl(String name, String defaultValue, String lastDefault, int type) {
		// Starts showing the default with a width of 10 columns.
		super(defaultValue,10); 
        this.name = name;
        this.defaultValue = defaultValue;
        this.lastLayerDefaultValue = lastDefault;
        this.type = type;
        // A fully transparent disabled text colour hides the text while the field is disabled
        // through setActive(false).
        setDisabledTextColor(new Color(0,0,0,0));
	}
	
    //==============================================
	//   Active
	//==============================================
	
	public void setActive(boolean a) { setEnabled(a); }
    
    //==============================================
	//   Implement NNPropertyControl
	//==============================================
	
	public Object getNNValue() { 
        return new NNValue(getType(),getText()); 
    }
	
    //==============================================
	//   Implement NNPropertyControl via JTextField
	//==============================================
	
    public String getName() { return name; }
    
    public String getValue() { return getText(); }
    
    /**
     * Always returns the non-last-layer default; callers that need the last-layer value use the
     * boolean overload.
     */
    public String getDefaultValue() { return defaultValue; }
    
    public String getDefaultValue(boolean lastLayer) { 
        return (lastLayer) ? lastLayerDefaultValue : defaultValue; 
    }
    
    public void setValue(String v) { setText(v); }
    
    public int getType() { return type; }
}
