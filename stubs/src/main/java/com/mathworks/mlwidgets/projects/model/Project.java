// Stand-in for the maker's project framework (the project model), which is not here: a project that the
// framework opens and hands to the project's plug-ins and states. It keeps the project file, the project's
// folders (each with all that lies below it), the main file with its arguments, and the contexts of its
// plug-ins with the states it keeps; each change is told to its observers (a ProjectEvent) and file changes to
// the plug-ins' file listeners.
package com.mathworks.mlwidgets.projects.model;

import com.mathworks.jmi.Matlab;
import com.mathworks.mlwidgets.projects.DefaultProjectRunContext;
import com.mathworks.mlwidgets.projects.ProjectEvent;
import com.mathworks.mlwidgets.projects.ProjectFileAdapter;
import com.mathworks.mlwidgets.projects.ProjectFileRunner;
import com.mathworks.mlwidgets.projects.ProjectPluginContext;
import com.mathworks.mlwidgets.util.productinfo.ProjectPluginItem;
import com.mathworks.widgets.FileHierarchy;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.concurrent.CopyOnWriteArrayList;

public class Project extends Observable {
    private File fProjectFile;
    private final List<File> fFolders = new CopyOnWriteArrayList<File>();
    private File fMainFile;
    private String fMainFileArgs = "";
    private final Map<ProjectPluginItem, ProjectPluginContext> fContexts = new LinkedHashMap<ProjectPluginItem, ProjectPluginContext>();
    private final Map<Class<?>, Object> fStates = new LinkedHashMap<Class<?>, Object>();
    private final List<ProjectFileAdapter> fFileListeners = new CopyOnWriteArrayList<ProjectFileAdapter>();

    public Project(File projectFile) {
        fProjectFile = projectFile.getAbsoluteFile();
    }

    /** The project file's name without its extension. */
    public String getName() {
        String name = fProjectFile.getName();
        return name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
    }

    public File getProjectFile() {
        return fProjectFile;
    }

    /** Moves the project to another project file (save as). */
    public void setProjectFile(File file) {
        fProjectFile = file.getAbsoluteFile();
        fire(ProjectEvent.Type.PROJECT_RENAMED, fProjectFile);
    }

    public FileHierarchy getFiles() {
        return new FileHierarchy(fFolders.toArray(new File[0]));
    }

    /** The folders that may be added: existing folders that are not in the project yet. */
    public FileFilter getAllowedFolderFilter() {
        return f -> f.isDirectory() && !getFiles().contains(f);
    }

    public void add(File folder) throws FileNotFoundException {
        if (!folder.exists()) {
            throw new FileNotFoundException(folder.getPath());
        }
        fFolders.add(folder.getAbsoluteFile());
        fileAdded(folder);
        fire(ProjectEvent.Type.FILE_ADDED, folder);
    }

    public void add(File[] folders) throws FileNotFoundException {
        for (File folder : folders) {
            if (!folder.exists()) {
                throw new FileNotFoundException(folder.getPath());
            }
        }
        for (File folder : folders) {
            fFolders.add(folder.getAbsoluteFile());
            fileAdded(folder);
        }
        fire(ProjectEvent.Type.FILES_ADDED, folders);
    }

    /** A file just made in a folder of the project. */
    public void addNewFile(File file) {
        fileAdded(file);
        fire(ProjectEvent.Type.NEW_FILE_ADDED, file);
    }

    public void remove(File folder) {
        if (fFolders.remove(folder.getAbsoluteFile())) {
            for (ProjectFileAdapter listener : fFileListeners) {
                listener.fileRemoved(folder);
            }
            fire(ProjectEvent.Type.FILE_REMOVED, folder);
        }
    }

    /** A file or folder of the project renamed on disk: the project follows it. */
    public void rename(File oldFile, String newName) {
        File renamed = new File(oldFile.getAbsoluteFile().getParentFile(), newName);
        int index = fFolders.indexOf(oldFile.getAbsoluteFile());
        if (index >= 0) {
            fFolders.set(index, renamed);
        }
        if (oldFile.getAbsoluteFile().equals(fMainFile)) {
            fMainFile = renamed;
        }
        fire(ProjectEvent.Type.FILE_RENAMED, renamed);
    }

    public File getMainFile() {
        return fMainFile;
    }

    public String getMainFileArgs() {
        return fMainFileArgs;
    }

    public void setMainFile(File file, String args) {
        fMainFile = file == null ? null : file.getAbsoluteFile();
        fMainFileArgs = args == null ? "" : args;
        fire(ProjectEvent.Type.MAIN_FILE_CHANGED, fMainFile);
    }

    /** An M file or model in the project's folders. */
    public boolean canRun(File file) {
        String name = file.getName().toLowerCase();
        return file.isFile() && (name.endsWith(".m") || name.endsWith(".mdl")) && getFiles().contains(file);
    }

    public boolean hasAnyRunnableFiles() {
        for (File folder : getFiles().getAllFolders()) {
            File[] files = folder.listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                if (canRun(files[i])) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Runs the file in the engine: run('file'), or the main file called with its arguments; null for a file that can't be run. */
    public ProjectFileRunner getFileRunner(File file, DefaultProjectRunContext context) {
        if (!canRun(file)) {
            return null;
        }
        return (f, c) -> {
            String name = f.getName().substring(0, f.getName().lastIndexOf('.'));
            new Matlab().evalConsoleOutput(c.argumentsEnabled() && !c.getArguments().isEmpty()
                    ? name + "(" + c.getArguments() + ")"
                    : "run('" + f.getAbsolutePath().replace("'", "''") + "')");
        };
    }

    public Collection<ProjectPluginContext> getPluginContexts() {
        return new ArrayList<ProjectPluginContext>(fContexts.values());
    }

    public ProjectPluginContext getPluginContext(ProjectPluginItem item) {
        return fContexts.get(item);
    }

    public boolean isActive(ProjectPluginItem item) {
        return fContexts.containsKey(item);
    }

    public void addPluginContext(ProjectPluginItem item, ProjectPluginContext context) {
        fContexts.put(item, context);
    }

    /** The state of the class that the project keeps; null for none. */
    public Object getState(Class<?> stateClass) {
        return fStates.get(stateClass);
    }

    public void addState(Object state) {
        fStates.put(state.getClass(), state);
    }

    public void addProjectFileListener(ProjectFileAdapter listener) {
        fFileListeners.add(listener);
    }

    private void fileAdded(File file) {
        for (ProjectFileAdapter listener : fFileListeners) {
            listener.fileAdded(file);
        }
    }

    /** Tells the observers of the change (on the calling thread). */
    public void fire(ProjectEvent.Type type, Object changedObject) {
        setChanged();
        notifyObservers(new ProjectEvent(type, changedObject));
    }
}
