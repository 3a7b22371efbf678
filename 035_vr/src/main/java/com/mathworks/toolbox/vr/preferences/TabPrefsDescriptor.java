package com.mathworks.toolbox.vr.preferences;

import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTabbedPane;
import com.mathworks.toolbox.simulink.preferences.PrefsDescriptor;

import java.util.ResourceBundle;

import javax.swing.JTabbedPane;

/**
 * Puts each sub-descriptor's widgets on its own tab, titled with that descriptor's prompt.
 */
public class TabPrefsDescriptor extends MultiPrefsDescriptor {
	//=======================================================================
	private MJTabbedPane fTab = null;
	
    //***********************************************************************
    //--- [JAVA] Constructor
    //-----------------------------------------------------------------------
    public TabPrefsDescriptor(String prefsString,
    						  PrefsDescriptor[] descriptors) {
    	super(prefsString, descriptors);
	}
    //***********************************************************************
    //--- [JAVA] Build all tab panels (each holds a descriptors group)
    //-----------------------------------------------------------------------
    public void addPrefsWidget(MJPanel parentPanel, ResourceBundle b) {
    	super.addPrefsWidget(parentPanel, b);
    	
    	fTab = new MJTabbedPane(JTabbedPane.TOP);
    	for (int i = 0; i < fMultiDesc.length; i++) {	// for each of the tabs requested ..
           // Each tab stacks its widgets in one column with 5 px gaps.
           MJPanel pane = new MJPanel(new MGridLayout(0, 1, 5, 5, 131072));
    		fMultiDesc[i].addPrefsWidget(pane, b);		// pass it the widget configuration
           fTab.addTab(fMultiDesc[i].getPrompt(), pane);	// add tab panel as a tab
    	}
		// Needs at least one sub-descriptor. With none, selecting index 0 throws.
		fTab.setSelectedIndex(0);
		parentPanel.add(fTab);
	}
}
