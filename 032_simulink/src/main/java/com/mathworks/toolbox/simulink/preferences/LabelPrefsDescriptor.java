/*
 * Shows a text label that starts out as the bundle prompt and is replaced by the string passed to
 * configPrefsWidget. It reads and writes no preference values.
 */
package com.mathworks.toolbox.simulink.preferences;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;

import java.awt.FlowLayout;
import java.util.ResourceBundle;

import javax.swing.SwingConstants;

// Preference descriptor for a text string
public class LabelPrefsDescriptor extends PrefsDescriptor
{
    private MJLabel fLabel = null;

    public LabelPrefsDescriptor(String key)
    {
        fParamName = key;
    }
    
    public void addPrefsWidget(MJPanel prefsPanel, ResourceBundle rb)
    {
        super.addPrefsWidget(prefsPanel, rb);
        MJPanel panel = new MJPanel(new FlowLayout(FlowLayout.LEFT));
        
        fLabel = new MJLabel(fPrompt, SwingConstants.RIGHT);
        panel.add(fLabel);
        prefsPanel.add(panel);
    }
    
    public void configPrefsWidget(Object prefsData)
    {
        String lbl = (String) prefsData;
        
        // The label is created by addPrefsWidget, so that must run first; unlike the other
        // descriptors, this update happens on the calling thread.
        fLabel.setText(lbl);
    }
}
