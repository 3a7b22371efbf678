// Stand-in for the maker's desktop widget library WorkspaceCommands: the workspace's commands, each sent
// to the engine (seen in the engine stand-in's record).
package com.mathworks.mlwidgets.workspace;

import com.mathworks.jmi.Matlab;
import java.awt.Frame;

public class WorkspaceCommands {
    /** A name the engine takes for a variable: a letter, then letters, digits and underscores, 63 at most, and no keyword. */
    public static boolean isValidVariableName(String name) {
        return name.matches("[A-Za-z][A-Za-z0-9_]{0,62}") && !java.util.Arrays.asList("break", "case", "catch", "classdef",
            "continue", "else", "elseif", "end", "for", "function", "global", "if", "otherwise", "parfor", "persistent",
            "return", "spmd", "switch", "try", "while").contains(name);
    }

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

    /** Loads the variables of a MAT-file (all of them, or the named ones) without a dialog. */
    public static void importDataSilentMat(java.io.File file) {
        importDataSilentMat(file, new String[0]);
    }

    public static void importDataSilentMat(java.io.File file, String[] names) {
        StringBuilder command = new StringBuilder("load('" + file.getAbsolutePath().replace("'", "''") + "'");
        for (String name : names) {
            command.append(", '").append(name.replace("'", "''")).append("'");
        }
        new Matlab().evalConsoleOutput(command.append(")").toString());
    }

    /**
     * Saves the named workspace variables (all of them for null) into the MAT-file, appending to
     * it when asked; the listener hears when the engine is done.
     */
    public static void saveVariables(String[] names, java.io.File file, Frame parent, boolean append,
                                     com.mathworks.jmi.MatlabListener listener) {
        StringBuilder command = new StringBuilder("save('" + file.getAbsolutePath().replace("'", "''") + "'");
        if (names != null) {
            for (String name : names) {
                command.append(", '").append(name.replace("'", "''")).append("'");
            }
        }
        if (append && file.exists()) {
            command.append(", '-append'");
        }
        new Matlab().eval(command.append(")").toString(), listener);
    }

    public static void openVariable(String name) {
        new Matlab().evalConsoleOutput("openvar('" + name.replace("'", "''") + "')");
    }
}
