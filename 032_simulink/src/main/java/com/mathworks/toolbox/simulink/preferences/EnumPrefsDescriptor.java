/*
 * Combo-box-backed preference that reads and writes a string through Prefs. To build a set
 * command, it passes the selected string to replaceTag for the %<enum> tag of the set template.
 * configPrefsWidget receives the list of choices, whose last element is the default; the combo box
 * is filled later on the Swing event thread, selecting the stored or default choice.
 * fInitialChoice holds the value last loaded or saved. addPrefsWidget must run first, because the
 * other methods use the combo box it creates.
 */
package com.mathworks.toolbox.simulink.preferences;

import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.services.Prefs;

import java.awt.BorderLayout;
import java.util.ResourceBundle;

import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

// Preference descriptor for the enumerated preference
public class EnumPrefsDescriptor extends PrefsDescriptor
{
    private MJComboBox fCombo = null;
    private MJLabel fLabel = null;
    private String fInitialChoice = null;
    
    private static final String ENUM_TAG = "%<enum>";
    
    private class SafePopulateComboBox implements Runnable
    {
        private String fEntries[];
        
        public SafePopulateComboBox(String entries[])
        {
            fEntries = entries;
        }
        
        /**
         * Adds every entry except the last, which serves only as the default. For example,
         * {"a","b","b"} with nothing stored gives the items a and b, with b selected.
         */
        public void run()
        {
            for (int i = 0; i < fEntries.length - 1; ++i) {
                fCombo.addItem(fEntries[i]);
                if (fEntries[i].compareTo(fInitialChoice) == 0) {
                    fCombo.setSelectedItem(fEntries[i]);
                }
            }
        }
    }
    
    public EnumPrefsDescriptor(String key)
    {
        fParamName = key;
    }
    
    public void addPrefsWidget(MJPanel prefsPanel, ResourceBundle rb)
    {
        super.addPrefsWidget(prefsPanel,rb);
        MJPanel panel = new MJPanel(new BorderLayout(10,10));
        
        // The label is optional: without a prompt in the bundle, only the combo box appears, and
        // setEnabled skips the label.
        if (fPrompt != null) {
            fLabel = new MJLabel(fPrompt, SwingConstants.LEFT);
            panel.add(fLabel, BorderLayout.WEST);
        }
        
        fCombo = new MJComboBox();
        fCombo.setName(fParamName);
        panel.add(fCombo, BorderLayout.CENTER);
        
        prefsPanel.add(panel);
    }
    
    public void configPrefsWidget(Object prefsData)
    {
        // The array must have at least one element, since its last element is read as the default.
        String[] entries = (String[]) prefsData;
        
        // init the initial choice from the last name in the list (the default)
        fInitialChoice = Prefs.getStringPref(fPrefsKey, entries[entries.length-1]);

        SwingUtilities.invokeLater(new SafePopulateComboBox(entries));
    }
    
    public String getSetPrefsString()
    {
        String setString = null;
        
        // Uses whatever item is selected when this is called, not fInitialChoice.
        String selectedItem = (String) fCombo.getSelectedItem();
        setString = (new TaggedString(super.getSetPrefsString())).replaceTag(ENUM_TAG,selectedItem);
        return setString;
    }
    
    public String loadPrefs(ResourceBundle rb, Object paramData)
    {
        String setString = null;
        super.loadPrefs(rb, paramData);
        // Returns null and leaves fInitialChoice unchanged when nothing is stored under the key;
        // otherwise it records the stored value and returns the filled-in template.
        if (Prefs.exists(fPrefsKey)) {
            TaggedString tstr = new TaggedString(super.getSetPrefsString());
            
            fInitialChoice = Prefs.getStringPref(fPrefsKey);
            setString = tstr.replaceTag(ENUM_TAG,fInitialChoice);
        }
        return setString;
    }
    
    public boolean savePrefs()
    {
        boolean prefsModified = false;
        String value = (String) fCombo.getSelectedItem();
        // Writes only when the selection differs from the value last loaded or saved. The combo box
        // is empty, and nothing is written, until configPrefsWidget has filled it.
        if (value != null && value.compareTo(fInitialChoice) != 0) {
            fInitialChoice = value;
            Prefs.setStringPref(fPrefsKey,value);
            prefsModified = true;
        }
        return prefsModified;
    }

    public void setEnabled(final boolean enable) {
        // Deferred to the event thread like the other widget updates here, so fCombo must exist by
        // the time this runs.
        SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    fCombo.setEnabled(enable);                            
                    if (fLabel != null)
                        fLabel.setEnabled(enable);
                }
            });
    }
}
