package com.mathworks.toolbox.simulink.preferences;

import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTabbedPane;

import java.util.ResourceBundle;

import javax.swing.SwingUtilities;

public class TabPrefsDescriptor extends MultiPrefsDescriptor {
    
    private MJTabbedPane fTab = null;
    
    /**
     * Creates a new instance of TabPrefsDescriptor
     * @param paramName parameter name
     * @param descs array of widget descriptors, one per tab
     */
    public TabPrefsDescriptor(String paramName, PrefsDescriptor[] descs) {
        super(paramName, descs);
    }
        
    /**
     * Adds a tabbed pane with one tab per child descriptor to the panel
     *
     * @param panel panel to attach widget to
     * @param res a resource bundle
     */
    public void addPrefsWidget(MJPanel panel, ResourceBundle res){
        // Only loads resources instead of calling super.addPrefsWidget; each child adds its own
        // widgets inside its tab.
        loadResources(res);
        
        fTab = new MJTabbedPane(SwingUtilities.TOP);
        
        //one tab per child descriptor, labelled with its prompt
        for(int i = 0; i < fMultiDesc.length; ++i){
            String prompt = fMultiDesc[i].getPrompt(res);
            MJPanel tabGrid = new MJPanel(new MGridLayout(0,1,4,4,131072));
            fMultiDesc[i].addPrefsWidget(tabGrid, res);
            fTab.addTab(prompt, tabGrid);
        }
        // Requires at least one child descriptor, since tab 0 must exist.
        fTab.setSelectedIndex(0);
        panel.add(fTab);
    }
}
