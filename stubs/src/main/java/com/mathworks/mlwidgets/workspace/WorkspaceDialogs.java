// Stand-in for the maker's desktop widget library WorkspaceDialogs: the observers a workspace table tells of
// deletions and edits. Deleting asks for confirmation, then asks the engine to clear the variables; an edit
// asks the engine to assign the new value.
package com.mathworks.mlwidgets.workspace;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJOptionPane;

import java.awt.Component;
import java.util.Observer;

import javax.swing.JOptionPane;

public class WorkspaceDialogs {
    public static Observer getDefaultDeletionObserver(MatlabWorkspaceModel model, Component parent) {
        return (source, names) -> {
            String list = String.join(" ", (String[]) names);
            if (MJOptionPane.showConfirmDialog(parent, "Clear " + list + "?", "Clear variables",
                    JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                new Matlab().evalConsoleOutput("clear " + list);
            }
        };
    }

    public static Observer getDefaultEditingObserver(MatlabWorkspaceModel model, Component parent) {
        return (source, edit) -> {
            Object[] nameAndValue = (Object[]) edit;
            new Matlab().evalConsoleOutput(nameAndValue[0] + " = " + nameAndValue[1] + ";");
        };
    }
}
