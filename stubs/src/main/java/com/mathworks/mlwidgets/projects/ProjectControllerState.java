// Stand-in for the maker's project framework: what the project controller is doing, with the project file it
// is doing it to and the project that is open.
package com.mathworks.mlwidgets.projects;

import com.mathworks.mlwidgets.projects.model.Project;

import java.io.File;

public class ProjectControllerState {
    public enum Type { NO_PROJECT_OPEN, CREATING, OPENING, PROJECT_OPEN, CLOSING }

    private final Type fType;
    private final File fFile;
    private final Project fProject;

    ProjectControllerState(Type type, File file, Project project) {
        fType = type;
        fFile = file;
        fProject = project;
    }

    public Type getType() {
        return fType;
    }

    public File getFile() {
        return fFile;
    }

    public Project getProject() {
        return fProject;
    }
}
