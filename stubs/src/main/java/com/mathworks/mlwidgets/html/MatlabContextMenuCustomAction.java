// Stand-in for the maker's HTML widgets: an item a client adds to a page's context menu.
package com.mathworks.mlwidgets.html;

public interface MatlabContextMenuCustomAction {
    String getLabel();

    void doAction(String location);

    boolean enableAction(String location);

    String getComponentName();
}
