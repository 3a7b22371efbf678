/*
 * Checkbox-backed preference that reads and writes a boolean through Prefs under the key taken
 * from the resource bundle. To build a set command, it passes "on" or "off" to replaceTag for the
 * %<bool> tag of the set template. addPrefsWidget must run before configPrefsWidget,
 * getSetPrefsString, savePrefs, isSelected or notifyStateListeners, because they all use the
 * checkbox it creates. fInitialState holds the value last loaded or saved, so savePrefs writes
 * only when that value changes. Listeners added with addStateListener get the checkbox state after
 * each click and after each value that configPrefsWidget applies.
 */
package com.mathworks.toolbox.simulink.preferences;

import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.services.Prefs;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.SwingUtilities;

// Preference descriptor for the boolean preference
public class BooleanPrefsDescriptor extends PrefsDescriptor
{
    private MJCheckBox fCheckbox = null;
    /**
     * Value last read from or written to Prefs; savePrefs compares the checkbox against it.
     */
    private boolean fInitialState;
    
    private static final String BOOL_TAG = "%<bool>";
    
    /**
     * Sets the checkbox on the Swing event thread, then notifies listeners so that they see the
     * new state rather than the old one.
     */
    private class SafeSetSelected implements Runnable
    {
        private boolean fBool;
        
        public SafeSetSelected(boolean b)
        {
            fBool = b;
        }
        
        public void run()
        {
            fCheckbox.setSelected(fBool);
            notifyStateListeners();
        }
    }
    
    public BooleanPrefsDescriptor(String key)
    {
        fParamName = key;
    }
    
    public void addPrefsWidget(MJPanel prefsPanel, ResourceBundle rb)
    {
        // Loads the prompt, the templates and the key from the bundle first; fPrompt then becomes
        // the checkbox label.
        super.addPrefsWidget(prefsPanel, rb);
        MJPanel panel = new MJPanel(new FlowLayout(FlowLayout.LEFT));
        
        fCheckbox = new MJCheckBox(fPrompt);
        fCheckbox.setName(fParamName);
        panel.add(fCheckbox);
        prefsPanel.add(panel);
        // Clicks notify listeners here; values set in code notify through SafeSetSelected instead.
        fCheckbox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                notifyStateListeners();
            }
        });
    }
    
    public void configPrefsWidget(Object prefsData)
    {
        String str = (String) prefsData;
        
        // prefsData must be a String. Only an exact "on" makes the fallback true, and the fallback
        // is used only when nothing is stored under fPrefsKey.
        fInitialState = Prefs.getBooleanPref(fPrefsKey, (str.compareTo("on") == 0));

        // The checkbox is updated later on the event thread, so fInitialState already holds the
        // new value before the checkbox shows it.
        SwingUtilities.invokeLater(new SafeSetSelected(fInitialState));
    }
    
    private String getSetPrefsString(String str)
    {
        String setString = null;
        
        
        return setString;
    }
    
    public String getSetPrefsString()
    {
        String setString = null;
        String boolString;
        
        // Starts from the set template cached by the base class, so loadResources must already
        // have run.
        TaggedString tstr = new TaggedString(super.getSetPrefsString());
        
        if (fCheckbox.isSelected())
            boolString = "on";
        else
            boolString = "off";
        
        setString = tstr.replaceTag(BOOL_TAG,boolString);
        return setString;
    }
    
    public String loadPrefs(ResourceBundle rb, Object paramData)
    {
        String setString = null;
        String boolString;
        
        super.loadPrefs(rb, paramData);
        // Returns null when nothing is stored under the key, so MultiPrefsDescriptor.loadPrefs
        // adds nothing for this descriptor. Otherwise fInitialState is updated as well.
        if (Prefs.exists(fPrefsKey)) {
            TaggedString tstr = new TaggedString(super.getSetPrefsString());
            
            fInitialState = Prefs.getBooleanPref(fPrefsKey);
            
            if (fInitialState)
                boolString = "on";
            else
                boolString = "off";
            
            setString = tstr.replaceTag(BOOL_TAG,boolString);
        }
        return setString;
    }
    
    public boolean savePrefs()
    {
        boolean prefsModified = false;
        // After a write, fInitialState matches the checkbox, so a second call with no click in
        // between returns false.
        if (fCheckbox.isSelected() != fInitialState) {
            fInitialState = fCheckbox.isSelected();
            Prefs.setBooleanPref(fPrefsKey,fCheckbox.isSelected());
            prefsModified = true;
        }
        return prefsModified;
    }

    boolean isSelected()
    {
        return fCheckbox.isSelected();
    }

    /**
     * Created by the first addStateListener; while it is null, notifyStateListeners does nothing.
     */
    private Vector state_listeners;

    // Interface "class" for state change listeners
    public interface StateListener
    {
        void stateChanged(boolean state);
    }

    public void addStateListener(StateListener listener)
    {
        if (state_listeners == null)
            state_listeners = new Vector();
        state_listeners.add(listener);
    }

    public void notifyStateListeners()
    {
        if (state_listeners != null)
        {
            // Every listener gets the same value, read once, in the order the listeners were
            // added.
            boolean state        = fCheckbox.isSelected();
            Enumeration elements = state_listeners.elements();

            while (elements.hasMoreElements())
                ((StateListener) elements.nextElement()).stateChanged(state);
        }
    }
}
