/*
 * Builds the signal-specific navigation list and filter option widgets behind the
 * SelectionWidgetFactory interface, so callers get signal widgets without naming their classes.
 * Each create method makes a new widget, stores it in a field and returns it as the base type.
 */
package com.mathworks.toolbox.simulink.selectiondialog.constructor;

import com.mathworks.toolbox.simulink.selectiondialog.FilterOptionWidget;
import com.mathworks.toolbox.simulink.selectiondialog.NavigationListWidget;
import com.mathworks.toolbox.simulink.selectiondialog.SignalFilterOptionWidget;
import com.mathworks.toolbox.simulink.selectiondialog.SignalNavigationListWidget;

public class SignalSelectionWidgetFactory extends SelectionWidgetFactory {
    /**
     * Both stay null until the matching create method runs.
     */
    private SignalNavigationListWidget fSignalNavigationListWidget = null;
    private SignalFilterOptionWidget   fSignalFilterOptionWidget   = null;
    
    public SignalSelectionWidgetFactory () {
        super();
    }
    
    public NavigationListWidget createNavigationListWidget() {
        fSignalNavigationListWidget = new SignalNavigationListWidget();
        return fSignalNavigationListWidget;
    }
    
    public FilterOptionWidget createFilterOptionWidget() {
        fSignalFilterOptionWidget = new SignalFilterOptionWidget();
        return fSignalFilterOptionWidget;
    }
}
