/*
 * Stacks child descriptors vertically, with each child's widgets in its own panel under an etched
 * border titled by that child's prompt. Only the children's widgets are added; all other behaviour
 * comes from MultiPrefsDescriptor.
 */
package com.mathworks.toolbox.simulink.preferences;

import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJPanel;

import java.awt.BorderLayout;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.border.EtchedBorder;

// Preference descriptor for a series of parameters, each enclosed in its own titled panel
public class MultiPanelsPrefsDescriptor extends MultiPrefsDescriptor
{
    public MultiPanelsPrefsDescriptor(String key, PrefsDescriptor[] multiDesc)
    {
        super(key, multiDesc);
    }
    
    public void addPrefsWidget(MJPanel prefsPanel, ResourceBundle rb)
    {
        loadResources(rb);
        
        // One grid row per child with 8-pixel gaps. Each prompt is read before the child's
        // addPrefsWidget, which reloads it from the same bundle.
        MJPanel mainPanel = new MJPanel(new MGridLayout(fMultiDesc.length,1,8,8,131072));
        for (int pos = 0; pos < fMultiDesc.length; ++pos) {
            String prompt = fMultiDesc[pos].getPrompt(rb);
            MJPanel panel = new MJPanel(new BorderLayout(8,8));
            fMultiDesc[pos].addPrefsWidget(panel,rb);
            panel.setBorder(BorderFactory.createTitledBorder(new EtchedBorder(),prompt));
            mainPanel.add(panel);
        }
        
        prefsPanel.add(mainPanel);
    }
}
