/*
 * Builds the block-specific navigation list and filter option widgets behind the
 * SelectionWidgetFactory interface. Each create method makes a new widget, remembers it in a field
 * and returns it typed as the base widget.
 */
package com.mathworks.toolbox.simulink.selectiondialog.constructor;

import com.mathworks.toolbox.simulink.selectiondialog.BlockFilterOptionWidget;
import com.mathworks.toolbox.simulink.selectiondialog.BlockNavigationListWidget;
import com.mathworks.toolbox.simulink.selectiondialog.FilterOptionWidget;
import com.mathworks.toolbox.simulink.selectiondialog.NavigationListWidget;

public class BlockSelectionWidgetFactory extends SelectionWidgetFactory {
    /**
     * Each field holds only the latest widget its create method built, and calling that method
     * again replaces the reference with a fresh instance.
     */
    private BlockNavigationListWidget fBlockNavigationListWidget;
    private BlockFilterOptionWidget   fBlockFilterOptionWidget ;

    
    public BlockSelectionWidgetFactory () {
        super();
    }
    
    public NavigationListWidget createNavigationListWidget() {
        fBlockNavigationListWidget = new BlockNavigationListWidget();
        return fBlockNavigationListWidget;
    }
    
    public FilterOptionWidget createFilterOptionWidget() {
        fBlockFilterOptionWidget = new BlockFilterOptionWidget();
        return fBlockFilterOptionWidget;
    }
}
