/*
 * Drop-down selector for a property whose value is a function name picked from a fixed list of
 * strings. The constructor fills the combo box in the given order and then tries to select the
 * default. Values pass as the selected item's string, and every value is tagged with the
 * FUNCTION_NAME type code.
 */
package com.mathworks.toolbox.nnet.nntool.property;

import java.util.Vector;

import javax.swing.JComboBox;

final public class NNChoiceControl extends JComboBox implements NNPropertyControl {
	
	private final String name;
	private final String defaultValue;
    
    //==============================================
	//   Construction
	//==============================================
    
    public NNChoiceControl(String name, String defaultValue, Vector<String> choices) {
		super();
        this.name = name;
        int length = choices.size();
        for (int i=0; i<length; i++)
            addItem(choices.elementAt(i));
        this.defaultValue = defaultValue;
        // The first added item is already selected. For a non-editable combo box, a default that
        // is not among the choices leaves that first item selected.
        setValue(defaultValue);
	}
	
    //==============================================
	//   Active
	//==============================================
	
	public void setActive(boolean a) { setEnabled(a); }
    
    //==============================================
	//   Implement NNPropertyControl
	//==============================================
	
    public Object getNNValue() { 
        return new NNValue(getType(),getValue()); 
    }
	
    //==============================================
	//   Implement NNPropertyControl via JComboBox
	//==============================================
	
    public String getName() { return name; }
    
    /**
     * Returns null when nothing is selected, because getSelectedIndex is then -1.
     */
    public String getValue() { return (String) getItemAt(getSelectedIndex()); }
    
    public String getDefaultValue() { return defaultValue; }
    
    public void setValue(String v) { setSelectedItem(v); }
    
	public int getType() { return NNValue.FUNCTION_NAME; }
}
