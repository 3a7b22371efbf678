/*
 * Base descriptor for one preference parameter. It reads the prompt, the get and set command
 * templates and the Prefs key from a resource bundle under "parameter.<name>.prompt", ".getPrefs",
 * ".setPrefs" and ".key", and caches each in a field. Each getter that takes a bundle refreshes
 * its field, while the no-argument getters return the cached value, so loadResources (called by
 * addPrefsWidget and loadPrefs) must come first. The widget, configuration and save methods do
 * nothing here.
 */
package com.mathworks.toolbox.simulink.preferences;

import com.mathworks.mwswing.MJPanel;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

// Preference descriptor for preferences whose component parameters need to be configured
// dynamically.
public class PrefsDescriptor
{
    protected String fParamName;
    protected String fPrompt;
    /**
     * Spaces that getPrompt(rb) puts before the prompt; null means no indent.
     */
    protected String fIndent;
    protected String fGetPrefsString;
    private String fSetPrefsString;
    protected String fPrefsKey;

    public PrefsDescriptor()
    {
    }

    public PrefsDescriptor(String paramName)
    {
        fParamName = paramName;
    }
 
    protected void loadResources(ResourceBundle rb)
    {
        // Does nothing for a descriptor with no name, leaving every cached value as it was.
        if (fParamName != null) {
            getPrompt(rb);
            getGetPrefsString(rb);
            getSetPrefsString(rb);
            getPrefsKey(rb);
        }
    }
    
    public String getPrompt()
    {
        return fPrompt;
    }
    
    public String getPrompt(ResourceBundle rb)
    {
        if (fParamName != null) {
            try {
                fPrompt = rb.getString("parameter." + fParamName + ".prompt");
                if (fIndent != null) {
                    fPrompt = fIndent + fPrompt;
                }
            }
            catch(MissingResourceException mre) {
                // A missing prompt becomes null, which EnumPrefsDescriptor treats as no label.
                fPrompt = null;
            }
        }
        return fPrompt;
    }
    
    public String getGetPrefsString()
    {
        return fGetPrefsString;
    }
    
    public String getGetPrefsString(ResourceBundle rb)
    {
        if (fParamName != null) {
            try {
                fGetPrefsString = rb.getString("parameter." + fParamName + ".getPrefs");
            }
            catch (MissingResourceException mre) {
                // A missing entry becomes "" rather than null, so the descriptor still counts as
                // having a get string in MultiPrefsDescriptor and PrefsGetObserver.
                fGetPrefsString = "";
            }
        }
        return fGetPrefsString;
    }
    
    public String getSetPrefsString()
    {
        return fSetPrefsString;
    }
    
    public String getSetPrefsString(ResourceBundle rb)
    {
        if (fParamName != null) {
            try {
                fSetPrefsString = rb.getString("parameter." + fParamName + ".setPrefs");
            }
            catch (MissingResourceException mre) {
                // A missing entry becomes null, which the set-string joiners skip.
                fSetPrefsString = null;
            }
        }
        return fSetPrefsString;
    }
    
    public String getPrefsKey()
    {
        return fPrefsKey;
    }
    
    public String getPrefsKey(ResourceBundle rb)
    {
        // Kept after the first successful lookup, so a later bundle never replaces the key; a miss
        // leaves the field null, and the next call tries again.
        if (fPrefsKey == null) {
            try {
                fPrefsKey = rb.getString("parameter." + fParamName + ".key");
            }
            catch (MissingResourceException mre) {
                fPrefsKey = null;
            }
        }
        return fPrefsKey;
    }
    
    public void setIndent(int indentSize)
    {
        // For example, setIndent(2) makes a later getPrompt(rb) return "  " plus the prompt; the
        // indent applies only from the next bundle lookup.
        char indentChars[] = new char[indentSize];
        for (int pos = 0; pos < indentSize; ++pos) {
            indentChars[pos] = ' ';
        }
        fIndent = new String(indentChars);
    }
    
    public void addPrefsWidget(MJPanel prefsPanel)
    {
        
    }
    
    public void addPrefsWidget(MJPanel prefsPanel, ResourceBundle rb)
    {
        loadResources(rb);
    }
    
    public void configPrefsWidget(Object prefsData)
    {
        
    }
    
    public String loadPrefs(ResourceBundle rb, Object paramData)
    {
        loadResources(rb);
        // Returns null so that composites add nothing for descriptors that load no stored value.
        return null;
    }
    
    public boolean savePrefs()
    {
        // Base descriptors store nothing, so they never report a change.
        boolean prefsModified = false;
        return prefsModified;
    }
}
