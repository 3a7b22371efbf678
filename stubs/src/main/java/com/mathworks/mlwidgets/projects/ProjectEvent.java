// Stand-in for the maker's project framework: what the project controller and a project tell their observers
// (the kind of change and what changed).
package com.mathworks.mlwidgets.projects;

public class ProjectEvent {
    public enum Type {
        PROJECT_CONTROLLER_STATE_CHANGED, PROJECT_OPEN_FAILED, PROJECT_OPENED, PROJECT_CLOSED, PROJECT_RENAMED,
        SAVE_STARTED, SAVING_ITEM, SAVE_FINISHED, FILE_ADDED, FILES_ADDED, NEW_FILE_ADDED, FILE_REMOVED,
        FILE_RENAMED, FILE_DELETED, MAIN_FILE_CHANGED, PLUGIN_ACTIVATED, PLUGIN_DEACTIVATED
    }

    private final Type fType;
    private final Object fChangedObject;

    public ProjectEvent(Type type, Object changedObject) {
        fType = type;
        fChangedObject = changedObject;
    }

    public Type getType() {
        return fType;
    }

    public Object getChangedObject() {
        return fChangedObject;
    }
}
