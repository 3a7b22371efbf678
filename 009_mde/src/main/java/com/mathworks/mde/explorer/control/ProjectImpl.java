/*
 * Holds the editable state of one project: its project file, a name taken from that file, its
 * member files, a main file, build configurations with a chosen default, MATLAB code to run on
 * open and close with an enable flag for each, and an editor snapshot. Package-private setters
 * change this state, while the public list getters return fresh Vector copies so callers cannot
 * change the internal lists. setName also repoints the project file so that the name and file stay
 * in step.
 */
package com.mathworks.mde.explorer.control;

import com.mathworks.api.explorer.BuildConfiguration;
import com.mathworks.api.explorer.Project;

import java.io.File;
import java.util.List;
import java.util.Vector;

final class ProjectImpl implements Project {

    // Store any state required by the API here;
    private File fProjectFile;
    private String fName;
    private List<File> fFiles;
    private File fMainFile;
    private List<BuildConfiguration> fConfigurations;
    private BuildConfiguration fDefaultBuildConfiguration;
    private String fOpenMCode;
    private String fCloseMCode;
    private boolean fOpenMCodeEnabled;
    private boolean fCloseMCodeEnabled;
    private ProjectEditorSnapshot fEditorSnapshot;

    ProjectImpl(File projectFile) {
        // Starts a project with no main file, an empty member list and no editor snapshot.
        this(projectFile, null, new Vector<File>(0), null);
    }

    ProjectImpl(File projectFile, File mainFile, List<File> files, ProjectEditorSnapshot editorSnapshot) {
        fProjectFile = projectFile;
        fMainFile = mainFile;
        // Copies the caller's list, so later changes to that list do not reach this project.
        fFiles = new Vector<File>(files);
        // The name is the file name up to its last dot, e.g. "my.demo.prj" gives "my.demo"; a file
        // name without a dot makes lastIndexOf return -1, and substring then throws
        // StringIndexOutOfBoundsException.
        fName = fProjectFile.getName().substring(0, fProjectFile.getName().lastIndexOf("."));
        // Configurations always start empty, and the default starts as null.
        fConfigurations = new Vector<BuildConfiguration>();
        fEditorSnapshot = editorSnapshot;
    }

    void setDefaultBuildConfiguration(BuildConfiguration configuration) {
        // The default must already be in the configuration list, so addConfiguration has to come
        // first; otherwise this throws IllegalArgumentException carrying the configuration's name.
        if (!fConfigurations.contains(configuration)) {
            throw new IllegalArgumentException(configuration.getName());
        }
        fDefaultBuildConfiguration = configuration;
    }

    BuildConfiguration getDefaultBuildConfiguration() {
        return fDefaultBuildConfiguration;
    }

    /** {@inheritDoc} */
    public void setOpenMCodeEnabled(boolean enabled) {
        fOpenMCodeEnabled = enabled;
    }

    /** {@inheritDoc} */
    @Override
    public boolean isOpenMCodeEnabled() {
        return fOpenMCodeEnabled;
    }

    /** {@inheritDoc} */
    public void setOpenMCode(String code) {
        fOpenMCode = code;
    }

    /** {@inheritDoc} */
    @Override
    public String getOpenMCode() {
        return fOpenMCode;
    }

    /** {@inheritDoc} */
    public void setCloseMCodeEnabled(boolean enabled) {
        fCloseMCodeEnabled = enabled;
    }

    /** {@inheritDoc} */
    @Override
    public boolean isCloseMCodeEnabled() {
        return fCloseMCodeEnabled;
    }

    /** {@inheritDoc} */
    public void setCloseMCode(String code) {
        fCloseMCode = code;
    }

    /** {@inheritDoc} */
    @Override
    public String getCloseMCode() {
        return fCloseMCode;
    }

    void setProjectFile(File projectFile) {
        fProjectFile = projectFile;
    }

    /** {@inheritDoc} */
    @Override
    public File getProjectFile() {
        return fProjectFile;
    }

    void setName(String name) {
        fName = name;
        // Builds a new File in the same parent directory from the new name plus the project
        // extension; only the reference changes, and nothing on disk is touched here.
        fProjectFile = new File(fProjectFile.getParentFile(), fName + DocumentManager.getProjectFileExtension());
    }

    /** {@inheritDoc} */
    @Override
    public String getName() {
        return fName;
    }

    /** {@inheritDoc} */
    public List<File> getFiles() {
        return new Vector<File>(fFiles);
    }

    List<BuildConfiguration> getBuildConfigurations() {
        return new Vector<BuildConfiguration>(fConfigurations);
    }

    void addConfiguration(BuildConfiguration buildConfiguration) {
        // Skips a configuration that is already present by equals, so the list holds no
        // duplicates.
        if (!fConfigurations.contains(buildConfiguration)) {
            fConfigurations.add(buildConfiguration);
        }
    }

    void removeConfiguration(BuildConfiguration buildConfiguration) {
        // Leaves fDefaultBuildConfiguration unchanged, even when it is the configuration being
        // removed.
        fConfigurations.remove(buildConfiguration);
    }

    void addFiles(List<File> files) {
        for (File file : files) {
            // The duplicate check uses File.equals, which compares path names, so two different
            // path strings for the same file both get added.
            if (!fFiles.contains(file)) {
                fFiles.add(file);
            }
        }
    }

    void removeFiles(List<File> files) {
        // Removes every occurrence of each given file; files that are not members are ignored.
        fFiles.removeAll(files);
    }

    public File getMainFile() {
        return fMainFile;
    }

    void setMainFile(File file) {
        fMainFile = file;
    }

    void setEditorSnapshot(ProjectEditorSnapshot snapshot) {
        fEditorSnapshot = snapshot;
    }

    ProjectEditorSnapshot getEditorSnapshot() {
        return fEditorSnapshot;
    }

}
