package com.mathworks.mlwidgets.graphics;

/**
 * A plot command that fits a set of variables: its type (the plotting function) and the command
 * that plots them.
 */
public class PlotCommandDescriptor {
    public static final String PLOT = "plot";
    public static final String SURF = "surf";

    private final String fType;
    private final String fMatlabCmd;

    public PlotCommandDescriptor(String type, String matlabCmd) {
        fType = type;
        fMatlabCmd = matlabCmd;
    }

    public String getType() {
        return fType;
    }

    public String getMatlabCmd() {
        return fMatlabCmd;
    }
}
