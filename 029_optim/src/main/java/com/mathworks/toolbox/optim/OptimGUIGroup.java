package com.mathworks.toolbox.optim;

/**
 * A named group of a solver's panels: either problem rows (problem panel, titled by the name) or
 * option keys (options panel, one button per group, the name being the button's resource key).
 */
public class OptimGUIGroup {
    private String name;
    private OptimGUIProblemWidgets.ProblemPanelRow[] problemPanelRows = new OptimGUIProblemWidgets.ProblemPanelRow[0];
    private String[] optionKeys = new String[0];

    public OptimGUIGroup(String name, OptimGUIProblemWidgets.ProblemPanelRow[] problemPanelRows) {
        this.name = name;
        this.problemPanelRows = problemPanelRows;
    }

    public OptimGUIGroup(String name, String[] optionKeys) {
        this.name = name;
        this.optionKeys = optionKeys;
    }

    public String getName() {
        return name;
    }

    public OptimGUIProblemWidgets.ProblemPanelRow[] getProblemPanelRows() {
        return problemPanelRows;
    }

    public String[] getOptionKeys() {
        return optionKeys;
    }
}
