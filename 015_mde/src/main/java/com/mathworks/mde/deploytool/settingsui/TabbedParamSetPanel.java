/*
 * Shows each parameter set on its own tab, each holding a ParamSetPanel built for the same
 * project. The panels are kept in a list so that dispose can release every one of them. The pane
 * takes its size from the selected tab rather than from the largest tab.
 */
package com.mathworks.mde.deploytool.settingsui;

import com.mathworks.matlab.api.deploytool.ProjectComponent;
import com.mathworks.mde.deploytool.model.ParamSet;
import com.mathworks.mde.deploytool.model.Project;
import com.mathworks.mwswing.MJTabbedPane;

import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTabbedPane;

/**
 * Builds a panel to hold multiple param set panels
 */
public class TabbedParamSetPanel implements ProjectComponent{
    JTabbedPane fTabbedSet;
    List<ParamSetPanel> fParamSetPanels;

    public TabbedParamSetPanel(Project project, List<ParamSet> paramSets) {
        // Reporting the selected tab's sizes lets the surrounding layout follow the visible set
        // instead of reserving room for the largest tab. When no tab is selected, as with no
        // parameter sets, the default sizes apply.
        fTabbedSet = new MJTabbedPane() {
            @Override
            public Dimension getPreferredSize() {
                if (getSelectedComponent() != null)
                    return getSelectedComponent().getPreferredSize();
                
                return super.getPreferredSize();
            }

            @Override
            public Dimension getMinimumSize() {
                if (getSelectedComponent() != null)
                    return getSelectedComponent().getMinimumSize();

                return super.getMinimumSize();
            }

        };
            
        fTabbedSet.setName("Step.TabbedPane");
        fTabbedSet.setAutoscrolls(true);
        
        fParamSetPanels = new ArrayList<ParamSetPanel>();
        
        for (ParamSet set : paramSets) {
            // Both the tab order and the order of the panel list follow paramSets, and each tab is
            // titled with its set's name.
            ParamSetPanel panel = new ParamSetPanel(project, set, false, new ArrayList(0));
            fParamSetPanels.add(panel);
            fTabbedSet.addTab(set.getName(), panel.getComponent());
        }
    }

    @Override
    public Component getComponent() {
        return fTabbedSet;
    }

    @Override
    public void dispose() {
        // Only the child panels are disposed here, and the tabs stay in the pane.
        for (ParamSetPanel panel : fParamSetPanels)
            panel.dispose();
    }
}
