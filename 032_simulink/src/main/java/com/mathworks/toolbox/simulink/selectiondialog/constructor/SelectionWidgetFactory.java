package com.mathworks.toolbox.simulink.selectiondialog.constructor;

import com.mathworks.toolbox.simulink.selectiondialog.FilterOptionWidget;
import com.mathworks.toolbox.simulink.selectiondialog.NavigationListWidget;

/**
 * Makes the widgets that differ between the kinds of selection dialog.
 */
public abstract class SelectionWidgetFactory {
    public abstract NavigationListWidget createNavigationListWidget();

    public abstract FilterOptionWidget createFilterOptionWidget();
}
