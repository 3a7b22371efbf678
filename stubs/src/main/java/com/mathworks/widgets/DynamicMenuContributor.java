// Stand-in for the maker's widgets library: adds items to a context menu for the selected items.
package com.mathworks.widgets;

public interface DynamicMenuContributor<T> {
    void contribute(DynamicMenuContext<T> context);
}
