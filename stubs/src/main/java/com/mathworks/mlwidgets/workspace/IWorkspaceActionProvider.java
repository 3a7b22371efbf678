// Stand-in for the maker's desktop widget library IWorkspaceActionProvider: hands out the workspace's actions
// by number (0 copy, 10 new, 20 delete, 40 open, 50 select all, 110 import, 120 save, 130 page setup,
// 140 print, 200 paste, ...), or null for one it does not offer.
package com.mathworks.mlwidgets.workspace;

import com.mathworks.mwswing.MJAbstractAction;

public interface IWorkspaceActionProvider {
    MJAbstractAction getAction(int id);

    MJAbstractAction[] getEditingActions();
}
