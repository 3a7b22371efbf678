package com.mathworks.toolbox.simulink.selectiondialog.constructor;

/**
 * Has a builder build a selection panel, in the order the parts need: the panel, its subpanels, then its
 * state and command chains.
 */
public class SelectionPanelConstructor {
    private final SelectionPanelBuilder fBuilder;

    public SelectionPanelConstructor(SelectionPanelBuilder builder) {
        fBuilder = builder;
    }

    public void Construct() {
        fBuilder.buildSelectionPanel();
        fBuilder.buildControlSubpanel();
        fBuilder.buildNavigationSubpanel();
        fBuilder.buildFilterSubpanel();
        fBuilder.connectSelectionPanel();
    }
}
