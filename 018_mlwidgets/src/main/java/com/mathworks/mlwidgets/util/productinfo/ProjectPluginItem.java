package com.mathworks.mlwidgets.util.productinfo;

/**
 * A project plug-in that a product registers (a projectplugin element of its information file): its name,
 * the class of the plug-in (null for one that only has states) and the states a project keeps for it.
 */
public class ProjectPluginItem {
    private final String fName;
    private final String fClassName;
    private final ProjectStateItem[] fStateItems;

    public ProjectPluginItem(String name, String className, ProjectStateItem[] stateItems) {
        fName = name;
        fClassName = className;
        fStateItems = stateItems;
    }

    public String getName() {
        return fName;
    }

    public String getClassName() {
        return fClassName;
    }

    public ProjectStateItem[] getStateItems() {
        return fStateItems.clone();
    }
}
