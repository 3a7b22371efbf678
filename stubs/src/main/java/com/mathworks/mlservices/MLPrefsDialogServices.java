// Stand-in for the maker's desktop service registry MLPrefsDialogServices: the preferences dialog is
// opened by the engine's preferences command (seen in the engine stand-in's record).
package com.mathworks.mlservices;

public class MLPrefsDialogServices {
    public static void showPrefsDialog() {
        new com.mathworks.jmi.Matlab().fevalConsoleOutput("preferences", new Object[0]);
    }

    public static void showPrefsDialog(String panel) {
        new com.mathworks.jmi.Matlab().fevalConsoleOutput("preferences", new Object[] {panel});
    }

    public static void showPrefsDialog(String panel, int initOption) {
        new com.mathworks.jmi.Matlab().fevalConsoleOutput("preferences", new Object[] {panel, initOption});
    }
}
