// Stand-in for the maker's file-browser API: the browser's actions, as the browser hands them to its plug-ins.
package com.mathworks.matlab.api.explorer;

public interface ActionRegistry {
    ActionConfiguration getAction(CoreActionID id);
}
