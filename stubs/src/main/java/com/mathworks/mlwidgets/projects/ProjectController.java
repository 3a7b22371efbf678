// Stand-in for the maker's project framework: the project controller. It creates, opens, saves and closes
// the one current project, one request at a time on a thread of its own (project states may wait for the
// event thread), and tells its observers each change of state (ProjectEvent). The plug-ins and the states a
// project keeps are those the products register (ProductInfoUtils.getProjectPluginRegistrants). A new project
// takes the desktop's present state (importCurrentState), an opened one loads its saved state; saving asks
// each state to save itself, closing saves and ends the plug-ins; a project is current (getCurrentProject) only
// while it is open, not while it is being created, opened or closed. The project file (XML properties) lists
// the project's folders (those still on disk are opened), its main file and the texts the states saved; the
// states' own files go in the folder "<name>_state" beside it. The recently used project files are kept in the preference ProjectMRU.
package com.mathworks.mlwidgets.projects;

import com.mathworks.mlwidgets.projects.model.Project;
import com.mathworks.mlwidgets.util.productinfo.ProductInfoUtils;
import com.mathworks.mlwidgets.util.productinfo.ProjectPluginItem;
import com.mathworks.mlwidgets.util.productinfo.ProjectStateItem;
import com.mathworks.services.Prefs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.SwingUtilities;

public class ProjectController extends Observable {
    private static final String MRU_PREF = "ProjectMRU";
    private static final int MRU_SIZE = 8;
    private static final ProjectController sInstance = new ProjectController();
    private static final ExecutorService sThread = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "project controller");
        t.setDaemon(true);
        return t;
    });
    private static volatile ProjectControllerState sState = new ProjectControllerState(ProjectControllerState.Type.NO_PROJECT_OPEN, null, null);
    /** The states of the current project, each with its registration and its plug-in's context. */
    private static final Map<Object, Object[]> sStates = new LinkedHashMap<Object, Object[]>();
    /** What the project file holds. */
    private static Properties sSaved = new Properties();

    private ProjectController() {
    }

    public static ProjectController getInstance() {
        return sInstance;
    }

    public static Project getCurrentProject() {
        return sState.getProject();
    }

    public static ProjectControllerState getCurrentState() {
        return sState;
    }

    private static void setState(ProjectControllerState.Type type, File file, Project project) {
        sState = new ProjectControllerState(type, file, project);
        tell(ProjectEvent.Type.PROJECT_CONTROLLER_STATE_CHANGED, sState);
    }

    private static void tell(ProjectEvent.Type type, Object changedObject) {
        sInstance.setChanged();
        sInstance.notifyObservers(new ProjectEvent(type, changedObject));
    }

    /** Makes a new project in the project file (closing the current one), with the desktop's present state. */
    public static void createProject(File projectFile) {
        sThread.execute(() -> {
            closeNow();
            Project project = new Project(projectFile);
            setState(ProjectControllerState.Type.CREATING, projectFile, null);
            sSaved = new Properties();
            start(project, false);
            saveNow(project);
        });
    }

    /**
     * Opens the project of the project file (closing the current one); a file that can't be read is told as
     * PROJECT_OPEN_FAILED. The project that is open already stays open.
     */
    public static void openProject(File projectFile) {
        sThread.execute(() -> {
            if (getCurrentProject() != null && getCurrentProject().getProjectFile().equals(projectFile.getAbsoluteFile())) {
                return;
            }
            closeNow();
            Project project = new Project(projectFile);
            setState(ProjectControllerState.Type.OPENING, projectFile, null);
            try (InputStream in = new FileInputStream(projectFile)) {
                sSaved = new Properties();
                sSaved.loadFromXML(in);
                for (int i = 0; sSaved.getProperty("folder." + i) != null; i++) {
                    File folder = new File(sSaved.getProperty("folder." + i));
                    if (folder.exists()) {
                        project.add(folder);
                    }
                }
            } catch (IOException e) {
                tell(ProjectEvent.Type.PROJECT_OPEN_FAILED, projectFile);
                setState(ProjectControllerState.Type.NO_PROJECT_OPEN, null, null);
                return;
            }
            String main = sSaved.getProperty("mainFile");
            project.setMainFile(main == null ? null : new File(main), sSaved.getProperty("mainFileArgs"));
            start(project, true);
        });
    }

    /** Sets up the project's states and plug-ins, then opens it. */
    private static void start(Project project, boolean load) {
        for (ProjectPluginItem item : ProductInfoUtils.getProjectPluginRegistrants()) {
            ProjectContext context = new ProjectContext(project, item);
            project.addPluginContext(item, context);
            for (ProjectStateItem stateItem : item.getStateItems()) {
                Object state = create(stateItem.getClassName());
                if (state instanceof ProjectStateInterface) {
                    project.addState(state);
                    sStates.put(state, new Object[] {stateItem, context});
                    ((ProjectStateInterface) state).initialize(context);
                }
            }
        }
        for (Map.Entry<Object, Object[]> entry : sStates.entrySet()) {
            ProjectStateInterface state = (ProjectStateInterface) entry.getKey();
            try {
                if (load) {
                    state.load((ProjectContext) entry.getValue()[1], storage(project, state));
                } else {
                    state.importCurrentState((ProjectContext) entry.getValue()[1]);
                }
            } catch (IOException | RuntimeException e) {
                // a state that fails to load is reported; the project opens with the others
                e.printStackTrace();
            }
        }
        for (ProjectPluginContext context : project.getPluginContexts()) {
            Object plugin = context.getPluginItem().getClassName() == null ? null : create(context.getPluginItem().getClassName());
            if (plugin instanceof ProjectPluginInterface) {
                ((ProjectContext) context).fPlugin = (ProjectPluginInterface) plugin;
                ((ProjectPluginInterface) plugin).initialize(context);
            }
        }
        setState(ProjectControllerState.Type.PROJECT_OPEN, project.getProjectFile(), project);
        tell(ProjectEvent.Type.PROJECT_OPENED, project);
        addToMRU(project.getProjectFile());
    }

    private static Object create(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | LinkageError e) {
            System.err.println("Project plug-in or state not available: " + className);
            return null;
        }
    }

    private static Storage storage(Project project, Object state) {
        File folder = new File(project.getProjectFile().getParentFile(), project.getName() + "_state");
        return new Storage(state.getClass().getName() + ".", folder);
    }

    public static void saveCurrentProject() {
        sThread.execute(() -> saveNow(getCurrentProject()));
    }

    /** Saves the project to another project file; refused at once where its folder can't be written. */
    public static void saveCurrentProjectAs(File projectFile) throws IOException {
        File folder = projectFile.getAbsoluteFile().getParentFile();
        if (folder == null || !folder.isDirectory() || !folder.canWrite()) {
            throw new IOException("Can't write " + projectFile);
        }
        sThread.execute(() -> {
            Project project = getCurrentProject();
            if (project != null) {
                project.setProjectFile(projectFile);
                sState = new ProjectControllerState(sState.getType(), project.getProjectFile(), project);
                saveNow(project);
                addToMRU(project.getProjectFile());
            }
        });
    }

    /** Each state saves itself, then the project file is written. */
    private static void saveNow(Project project) {
        if (project == null) {
            return;
        }
        List<Object> items = new ArrayList<Object>();
        for (Object[] value : sStates.values()) {
            items.add(value[0]);
        }
        project.fire(ProjectEvent.Type.SAVE_STARTED, items);
        sSaved = new Properties();
        for (Map.Entry<Object, Object[]> entry : sStates.entrySet()) {
            project.fire(ProjectEvent.Type.SAVING_ITEM, entry.getValue()[0]);
            try {
                Storage storage = storage(project, entry.getKey());
                storage.getSavePath().mkdirs();
                ((ProjectStateInterface) entry.getKey()).save((ProjectContext) entry.getValue()[1], storage);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        File[] folders = project.getFiles().getAll();
        for (int i = 0; i < folders.length; i++) {
            sSaved.setProperty("folder." + i, folders[i].getPath());
        }
        if (project.getMainFile() != null) {
            sSaved.setProperty("mainFile", project.getMainFile().getPath());
            sSaved.setProperty("mainFileArgs", project.getMainFileArgs());
        }
        try (OutputStream out = new FileOutputStream(project.getProjectFile())) {
            sSaved.storeToXML(out, "project");
        } catch (IOException e) {
            e.printStackTrace();
        }
        project.fire(ProjectEvent.Type.SAVE_FINISHED, project);
    }

    /** Saves and closes the current project, then runs the task (if any). */
    public static void closeCurrentProject(Runnable then) {
        sThread.execute(() -> {
            closeNow();
            if (then != null) {
                then.run();
            }
        });
    }

    private static void closeNow() {
        Project project = getCurrentProject();
        if (project == null) {
            return;
        }
        setState(ProjectControllerState.Type.CLOSING, project.getProjectFile(), null);
        saveNow(project);
        for (ProjectPluginContext context : project.getPluginContexts()) {
            if (context.getPluginInstance() != null) {
                context.getPluginInstance().destroy(context);
            }
        }
        sStates.clear();
        setState(ProjectControllerState.Type.NO_PROJECT_OPEN, null, null);
        tell(ProjectEvent.Type.PROJECT_CLOSED, project);
    }

    public static File[] getMRUProjectFiles() {
        List<File> files = new ArrayList<File>();
        for (String path : Prefs.getStringPref(MRU_PREF, "").split(File.pathSeparator)) {
            if (!path.isEmpty()) {
                files.add(new File(path));
            }
        }
        return files.toArray(new File[0]);
    }

    /** Puts the file first in the list of recent projects (on the event thread, where the list's listeners update the views). */
    private static void addToMRU(File file) {
        SwingUtilities.invokeLater(() -> {
            List<String> paths = new ArrayList<String>();
            paths.add(file.getPath());
            for (File f : getMRUProjectFiles()) {
                if (!f.equals(file) && paths.size() < MRU_SIZE) {
                    paths.add(f.getPath());
                }
            }
            Prefs.setStringPref(MRU_PREF, String.join(File.pathSeparator, paths));
        });
    }

    /** What one state reads and writes: its texts in the project file, under its class's name, and its folder. */
    private static final class Storage implements ProjectReader, ProjectWriter {
        private final String fPrefix;
        private final File fFolder;

        Storage(String prefix, File folder) {
            fPrefix = prefix;
            fFolder = folder;
        }

        public File getSavePath() {
            return fFolder;
        }

        public String getSavedString(String tag) {
            return sSaved.getProperty(fPrefix + tag);
        }

        public void saveString(String tag, String value) {
            sSaved.setProperty(fPrefix + tag, value);
        }

        public void saveLinkToExternalFile(File file) {
            sSaved.setProperty(fPrefix + "link." + file.getName(), file.getPath());
        }
    }
}
