package com.mathworks.toolbox.simulink.selectiondialog.constructor;

/**
 * Builds the panel of the signal selection dialog; the dialog gives it the engine function, the command
 * and the proxy.
 */
public class SignalSelectionPanelBuilder extends SelectionPanelBuilder {
    public SignalSelectionPanelBuilder(SelectionWidgetFactory factory) {
        super(factory);
    }
}
