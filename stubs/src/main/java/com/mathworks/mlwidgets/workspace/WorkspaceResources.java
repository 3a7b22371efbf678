// Stand-in for the maker's desktop widget library WorkspaceResources: the workspace widgets' strings.
package com.mathworks.mlwidgets.workspace;

import java.util.ResourceBundle;

public class WorkspaceResources {
    public static ResourceBundle getBundle() {
        return ResourceBundle.getBundle("com.mathworks.mlwidgets.workspace.resources.RES_Workspace");
    }
}
