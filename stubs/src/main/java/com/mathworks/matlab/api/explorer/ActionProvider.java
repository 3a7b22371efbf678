// Stand-in for the maker's file-browser API: a plug-in that sets up the browser's actions for its kind of file.
package com.mathworks.matlab.api.explorer;

public interface ActionProvider {
    void configureActions(ActionRegistry registry);
}
