/*
 * Composite descriptor that forwards each operation to its children in array order and merges
 * their results. Get strings are joined as "{ a, b }". Set and loaded strings each get a trailing
 * "; ", and savePrefs reports whether any child wrote a change. configPrefsWidget hands values
 * only to children whose get string is non-null, while loadPrefs pairs values with children by
 * position. Subclasses change only the layout in addPrefsWidget.
 */
package com.mathworks.toolbox.simulink.preferences;

import com.mathworks.mwswing.MJPanel;

import java.util.ResourceBundle;

// Preference descriptor for a series of parameters
public class MultiPrefsDescriptor extends PrefsDescriptor
{
    /**
     * Children in display and command order; subclasses read the array directly.
     */
    protected PrefsDescriptor fMultiDesc[];
    
    public MultiPrefsDescriptor(String key, PrefsDescriptor[] multiDesc)
    {
        fParamName = key;
        fMultiDesc = multiDesc;
    }
    
    public void addPrefsWidget(MJPanel prefsPanel, ResourceBundle rb)
    {
        // Loads this descriptor's resources, then adds every child's widgets directly onto the
        // same panel, with no grouping.
        super.addPrefsWidget(prefsPanel, rb);
        
        for (int pos = 0; pos < fMultiDesc.length; ++pos) {
            fMultiDesc[pos].addPrefsWidget(prefsPanel,rb);
        }
    }
    
    // Joins the children's getPrefs strings into a cell array string: "{ a, b, ... }"
    public String getGetPrefsString()
    {
        String result = "";
        String delim = ", ";
        
        for (int pos = 0; pos < fMultiDesc.length; ++pos) {
            String getStr;
            getStr = fMultiDesc[pos].getGetPrefsString();
            // Null strings are skipped but empty ones are kept, so children giving "a", "" and "b"
            // produce "{ a, , b }".
            if (getStr != null) {
                result = result + getStr + delim;
            }
        }
        
        // Removes the trailing ", ". At least one child must give a non-null string, or the end
        // index is negative and substring throws.
        String value = result.substring(0,(result.length() - delim.length()));
        return "{ " + value + " }";
    }
    
    // Joins the children's getPrefs strings into a cell array string: "{ a, b, ... }"
    public String getGetPrefsString(ResourceBundle rb)
    {
        String result = "";
        String delim = ", ";
        
        for (int pos = 0; pos < fMultiDesc.length; ++pos) {
            String getStr;
            // Joined the same way as above, but each child first reloads its get string from the
            // bundle.
            getStr = fMultiDesc[pos].getGetPrefsString(rb);
            if (getStr != null) {
                result = result + getStr + delim;
            }
        }
        
        String value = result.substring(0,(result.length() - delim.length()));
        return "{ " + value + " }";
    }
    
    public String getSetPrefsString()
    {
        String result = "";
        String delim = "; ";
        
        for (int pos = 0; pos < fMultiDesc.length; ++pos) {
            String setStr;
            setStr = fMultiDesc[pos].getSetPrefsString();
            // Each non-empty set string is followed by "; ", so two children give "s1; s2; " and
            // none gives "".
            if ((setStr != null) && (setStr.compareTo("") != 0)) {
                result = result + setStr + delim;
            }
        }
        
        return result;
    }
    
    public String getSetPrefsString(ResourceBundle rb)
    {
        String result = "";
        String delim = "; ";
        
        for (int pos = 0; pos < fMultiDesc.length; ++pos) {
            String setStr;
            setStr = fMultiDesc[pos].getSetPrefsString(rb);
            if ((setStr != null) && (setStr.compareTo("") != 0)) {
                result = result + setStr + delim;
            }
        }
        
        return result;
    }
    
    public void configPrefsWidget(Object prefsData)
    {
        // Values go, in order, to the children that gave a get string. A null or short array
        // passes null to the remaining children.
        Object[] prefsValues = (Object[]) prefsData;
        
        // next advances only when a value is used. With children whose get strings are A, null and
        // B, and values {1, 2}, A gets 1, the middle child gets null and B gets 2.
        for (int pos = 0, next = 0; pos < fMultiDesc.length; ++pos) {
            Object value = null;
            if ((prefsValues != null) && (prefsValues.length > next)
                && (fMultiDesc[pos].getGetPrefsString() != null)) {
                value = prefsValues[next++];
            }
            fMultiDesc[pos].configPrefsWidget(value);
        }
    }
    
    public String loadPrefs(ResourceBundle rb, Object paramData)
    {
        Object[] prefsValues = (Object[]) paramData;
        String resultString = "";
        String delim = "; ";
        
        for (int pos = 0; pos < fMultiDesc.length; ++pos) {
            Object value = null;
            // Unlike configPrefsWidget, value pos goes to child pos whether or not that child has
            // a get string; children returning null add nothing to the result.
            if ((prefsValues != null) && (prefsValues.length > pos)) {
                value = prefsValues[pos];
            }
            String loadedStr = fMultiDesc[pos].loadPrefs(rb, value);
            if (loadedStr != null) {
                resultString = resultString + loadedStr + delim;
            }
        }
        
        return resultString;
    }
    
    public boolean savePrefs()
    {
        boolean prefsModified = false;
        for (int pos = 0; pos < fMultiDesc.length; ++pos) {
            // Every child is saved even after one reports a change, because the loop never stops
            // early.
            if (fMultiDesc[pos].savePrefs()) {
                prefsModified = true;
            }
        }
        return prefsModified;
    }
}
