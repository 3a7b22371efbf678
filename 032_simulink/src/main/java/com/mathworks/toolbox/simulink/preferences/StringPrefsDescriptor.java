package com.mathworks.toolbox.simulink.preferences;

import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.services.Prefs;

import java.util.ResourceBundle;

import javax.swing.SwingUtilities;

public class StringPrefsDescriptor extends PrefsDescriptor {
    private MJTextField fText;
    private String fInitialText = "";
    private static final String STRING_TAG = "%<string>";
    
    /**
     * Runs on the event dispatch thread. The caret moves to 0 so the start of a long value stays
     * visible.
     */
    private class SafeSetText implements Runnable {
        public void run(){
            fText.setText(fInitialText);
            fText.setCaretPosition(0);
        }
    }

    /**
     * Creates a new instance of StringPrefsDescriptor
     * @param paramName
     */
    public StringPrefsDescriptor(String paramName) {
        super();
        fParamName = paramName;
    }
    
    /**
     * Add the string prompt and text edit box to the panel
     *
     * @param panel
     * @param res
     */
    public void addPrefsWidget(MJPanel panel, ResourceBundle res){
        super.addPrefsWidget(panel, res);
        MJPanel stringPanel = new MJPanel(new MGridLayout(1,2));
        stringPanel.add(new MJLabel(fPrompt, MJLabel.LEFT));
        fText = new MJTextField();
        stringPanel.add(fText);
        panel.add(stringPanel);
    }
    
    /**
     * Configures the widget with the default parameter
     *
     * @param param a Java data type default parameter value
     */
    public void configPrefsWidget(Object param){
        // A stored preference takes precedence; param is only the fallback when none is stored.
        fInitialText = Prefs.getStringPref(fPrefsKey, (String) param);
        SwingUtilities.invokeLater(new SafeSetText());
    }
    
    /**
     * Constructs the String for MATLAB to eval
     *
     * @return String for MATLAB to eval
     */
    public String getSetPrefsString(){
        // Every "%<string>" in the base command, matched case-insensitively, becomes the current
        // field text. A null base command gives null.
        TaggedString tmp = new TaggedString(super.getSetPrefsString());
        if(tmp.toString() == null)
            return null;
        
        String retEval = null;
        retEval = tmp.replaceTag(STRING_TAG, fText.getText()) ;
        
        return retEval;
    }
    
    /**
     * Called to query for the MATLAB preference, and load its value
     *
     * @param res
     * @param param MATLAB value, to override any preference
     *
     * @return String for MATLAB to eval
     */
    public String loadPrefs(ResourceBundle res, Object param){
        super.loadPrefs(res, param);
        
        String evalString = null;
        
        // Returns null when no preference is stored. Otherwise fInitialText is reset to the stored
        // value, so savePrefs compares against it.
        if(Prefs.exists(fPrefsKey)){
            TaggedString tmp = new TaggedString(super.getSetPrefsString());
            fInitialText = Prefs.getStringPref(fPrefsKey);
            evalString =  tmp.replaceTag(STRING_TAG, fInitialText) ;
        }
        
        return evalString;
    }
    
    /**
     * Saves the preferences from the widget
     * @return true if preference is changed, false if it is not changed from the previous value
     */
    public boolean savePrefs(){
        // Requires addPrefsWidget to have run first. Until configPrefsWidget or loadPrefs sets it, the
        // baseline is the empty field. It moves to the saved text, so a second commit without edits
        // returns false.
        if(fInitialText.compareTo(fText.getText()) != 0){
            fInitialText = fText.getText();
            Prefs.setStringPref(fPrefsKey,fText.getText());
            return true;
        }
        else {
            return false;
        }
    }
    
}
