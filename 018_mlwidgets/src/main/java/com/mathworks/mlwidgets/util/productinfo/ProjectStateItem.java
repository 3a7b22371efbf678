package com.mathworks.mlwidgets.util.productinfo;

/**
 * A state that a project keeps for a project plug-in (a projectstate element of the plug-in's registration):
 * its name and the class that saves and loads it.
 */
public class ProjectStateItem {
    private final String fName;
    private final String fClassName;

    public ProjectStateItem(String name, String className) {
        fName = name;
        fClassName = className;
    }

    public String getName() {
        return fName;
    }

    public String getClassName() {
        return fClassName;
    }
}
