package com.mathworks.toolbox.simulink.selectiondialog.constructor;

import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.toolbox.simulink.selectiondialog.ControlSubpanel;
import com.mathworks.toolbox.simulink.selectiondialog.DepthControlButtonGroup;
import com.mathworks.toolbox.simulink.selectiondialog.FilterSubpanel;
import com.mathworks.toolbox.simulink.selectiondialog.LevelControlGroup;
import com.mathworks.toolbox.simulink.selectiondialog.MasksLinksControlButtonGroup;
import com.mathworks.toolbox.simulink.selectiondialog.NavigationSubpanel;
import com.mathworks.toolbox.simulink.selectiondialog.SelectionPanel;
import com.mathworks.toolbox.simulink.selectiondialog.ViewDetailsControlButtonGroup;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

/**
 * Builds a selection panel part by part: the panel, its control, navigation and filter subpanels (the
 * navigation list and the filter from the factory), and then the panel as the root of its state chain with
 * a command center for its commands.
 */
public abstract class SelectionPanelBuilder {
    private final SelectionWidgetFactory fFactory;
    private SelectionPanel fPanel;

    protected SelectionPanelBuilder(SelectionWidgetFactory factory) {
        fFactory = factory;
    }

    public void buildSelectionPanel() {
        fPanel = new SelectionPanel() {
        };
    }

    public void buildControlSubpanel() {
        ControlSubpanel controls = new ControlSubpanel(new BorderLayout());
        controls.add(new LevelControlGroup(), BorderLayout.CENTER);
        ControlSubpanel buttons = new ControlSubpanel(new FlowLayout(FlowLayout.RIGHT, 5, 0));
        buttons.add(new DepthControlButtonGroup());
        buttons.add(new MasksLinksControlButtonGroup());
        buttons.add(new ViewDetailsControlButtonGroup());
        controls.add(buttons, BorderLayout.EAST);
        fPanel.setControlSubpanel(controls);
    }

    public void buildNavigationSubpanel() {
        NavigationSubpanel navigation = new NavigationSubpanel(new BorderLayout());
        navigation.add(fFactory.createNavigationListWidget(), BorderLayout.CENTER);
        fPanel.setNavigationSubpanel(navigation);
    }

    public void buildFilterSubpanel() {
        FilterSubpanel filter = new FilterSubpanel(new BorderLayout());
        filter.add(fFactory.createFilterOptionWidget(), BorderLayout.CENTER);
        fPanel.setFilterSubpanel(filter);
    }

    /** Makes the panel the root of its state chain and gives it, and its chain, a command center. */
    public void connectSelectionPanel() {
        fPanel.setChainRoot(fPanel);
        fPanel.setCommandCenter(new MWCommandCenter(fPanel));
    }

    public SelectionPanel getSelectionPanel() {
        return fPanel;
    }
}
