// Stand-in for the maker's desktop widget library WorkspaceToolBar: a tool bar with the workspace table's
// new, import, save and delete actions.
package com.mathworks.mlwidgets.workspace;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJToolBar;

public class WorkspaceToolBar extends MJToolBar {
    public WorkspaceToolBar(WorkspaceTable table) {
        setName("WorkspaceToolBar");
        for (int id : new int[] {10, 110, 120, 20}) {
            MJAbstractAction action = table.getAction(id);
            add(action).setName(action.getName());
        }
    }
}
