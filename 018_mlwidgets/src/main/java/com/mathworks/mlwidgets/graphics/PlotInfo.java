package com.mathworks.mlwidgets.graphics;

/**
 * One plot of the plot gallery: its name, label and the command that makes it.
 */
public class PlotInfo
{
    private final String fName;
    private final String fLabel;
    private final String fCode;

    PlotInfo(String name, String label, String code)
    {
        fName = name;
        fLabel = label;
        fCode = code;
    }
}
