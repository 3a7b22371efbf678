// Stand-in for the maker's tool strip framework (not rebuilt): the name under which an action is a tool of
// the tool strip's context menus, kept on the action.
package com.mathworks.toolstrip.factory;

import javax.swing.Action;

public class ContextTargetingManager {
    public static void setToolName(Action action, String toolName) {
        action.putValue("ToolName", toolName);
    }
}
