// Stand-in for the maker's desktop widget library WorkspaceCommands: the workspace's commands, each sent
// to the engine (seen in the engine stand-in's record).
package com.mathworks.mlwidgets.workspace;

import com.mathworks.jmi.Matlab;
import java.awt.Frame;

public class WorkspaceCommands {
    public static void createVariable() {
        new Matlab().evalConsoleOutput("openvar(genvarname('unnamed', who))");
    }

    public static void importDataWithDialog(Frame parent) {
        new Matlab().evalConsoleOutput("uiimport");
    }

    public static void saveAllVariables(Frame parent) {
        new Matlab().evalConsoleOutput("uisave");
    }

    /** Loads the variables of a data file into the workspace. */
    public static void importData(java.io.File file) {
        new Matlab().evalConsoleOutput("load('" + file.getAbsolutePath().replace("'", "''") + "')");
    }

    public static void openVariable(String name) {
        new Matlab().evalConsoleOutput("openvar('" + name.replace("'", "''") + "')");
    }
}
