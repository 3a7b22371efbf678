/*
 * Places the widgets of all child descriptors in one column inside an etched border, titled with
 * this descriptor's own prompt. Loading, saving and command building are inherited from
 * MultiPrefsDescriptor.
 */
package com.mathworks.toolbox.simulink.preferences;

import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJPanel;

import java.util.ResourceBundle;

import javax.swing.BorderFactory;

// Preference descriptor for a series of parameters enclosed in one group box
public class GroupBoxPrefsDescriptor extends MultiPrefsDescriptor
{
    public GroupBoxPrefsDescriptor(String key, PrefsDescriptor[] multiDesc)
    {
        super(key, multiDesc);
    }
    
    public void addPrefsWidget(MJPanel prefsPanel, ResourceBundle rb)
    {
        // Uses loadResources instead of super.addPrefsWidget, so the children go into the box and
        // are not also added to prefsPanel.
        loadResources(rb);
        
        MJPanel panel = new MJPanel(new MGridLayout(0,1,0,0,131072));
        panel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),fPrompt));
        for (int pos = 0; pos < fMultiDesc.length; ++pos) {
            fMultiDesc[pos].addPrefsWidget(panel,rb);
        }
        
        prefsPanel.add(panel);
    }
}
