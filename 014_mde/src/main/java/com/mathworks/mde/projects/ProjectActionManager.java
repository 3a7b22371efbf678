/*
 * Builds one shared set of Swing actions for the project explorer and keeps their enabled state
 * and labels in step with the current project, the controller state, the tree selection and the
 * system clipboard. Static initialization creates the actions, registers each in a table under its
 * command key and then runs updateActions once. Menus and popups then look actions up by key and
 * add only the enabled ones through addIfEnabled. Enablement is recomputed only when updateActions
 * runs, which CopyAction does itself after copying. Each action's actionPerformed hands the work
 * to ProjectExplorer, ProjectController, Project, a dialog or a MATLAB evaluation.
 */
package com.mathworks.mde.projects;

import com.mathworks.common.icons.CommonIcon;
import com.mathworks.common.icons.DebuggingIcon;
import com.mathworks.common.icons.ProjectIcon;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mde.desk.MLMenuMergeTag;
import com.mathworks.mde.find.FindFilesViewJavaImpl;
import com.mathworks.mlwidgets.explorertree.ExplorerTree;
import com.mathworks.mlwidgets.explorertree.ExplorerTreeItem;
import com.mathworks.mlwidgets.explorertree.ExplorerTreeUtils;
import com.mathworks.mlwidgets.projects.DefaultProjectRunContext;
import com.mathworks.mlwidgets.projects.ProjectController;
import com.mathworks.mlwidgets.projects.ProjectControllerState;
import com.mathworks.mlwidgets.projects.ProjectFileRunner;
import com.mathworks.mlwidgets.projects.model.Project;
import com.mathworks.mlwidgets.projects.view.ProjectFilteredFileChooser;
import com.mathworks.mlwidgets.projects.view.ProjectViewUtils;
import com.mathworks.mwswing.FileExtensionFilter;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.action.AbstractCopyAction;
import com.mathworks.mwswing.action.AbstractPasteAction;
import com.mathworks.mwswing.dialog.MJFolderChooser;
import com.mathworks.util.FileUtils;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.StringUtils;

import java.awt.Cursor;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class ProjectActionManager {
    /**
     * Must be initialized before sActions, because most action constructors read their labels from
     * this bundle while the array is being built.
     */
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mde.projects.resources.RES_ProjectExplorer");
    /**
     * Maps command keys to actions. It must exist before createActionTable runs in the static
     * block, and it also receives reopen actions keyed by file name.
     */
    private static Hashtable<String, AbstractAction> sActionTable = new Hashtable<>();
    /**
     * Each constant's value is the key its action is registered under, so these strings must match
     * the command keys passed to the constructors in sActions.
     */
    public static final String NEW_PROJECT = "new_project";
    public static final String NEW_M_FILE = "new_file";
    public static final String NEW_MODEL = "new_model";
    public static final String COPY = "copy";
    public static final String PASTE = "paste";
    public static final String FIND_IN_FILE = "find_in_file";
    public static final String FIND_IN_PROJ = "find_in_project";
    public static final String RUN_MAIN = "run_main";
    public static final String SET_MAIN = "set_main";
    public static final String RUN_FILE = "run_file";
    public static final String SETTINGS = "settings";
    public static final String ADD_FOLDER = "add_folder";
    public static final String RENAME = "rename_selection";
    public static final String REMOVE = "remove_selection";
    public static final String DELETE = "delete_selection";
    public static final String CLOSE_PROJECT = "close_project";
    public static final String OPEN_PROJECT = "open_project";
    public static final String OPEN_FILE = "open_selected_file";
    public static final String CD_FOLDER = "cd_selected_folder";
    public static final String REFRESH = "refresh_tree";
    public static final String SAVE = "save_project";
    public static final String SAVE_AS = "save_project_as";
    /**
     * Built in field order, after sRes and sActionTable. createActionTable later copies every
     * element into sActionTable, and updateActions looks each one up by key to set its enablement.
     */
    private static final MJAbstractAction[] sActions = new MJAbstractAction[]{new ProjectActionManager.PickerNewProjectAction(sRes.getString("picker.newProject"), "new_project"), new ProjectActionManager.CopyAction("copy"), new ProjectActionManager.FindFile(sRes.getString("popup.findFileSelected"), "find_in_file"), new ProjectActionManager.FindProject("find_in_project"), new ProjectActionManager.PasteAction("paste"), new ProjectActionManager.PickerNewMFileAction(sRes.getString("picker.newFile"), "new_file"), new ProjectActionManager.PickerNewModelAction(sRes.getString("picker.newModel"), "new_model"), new ProjectActionManager.RunFileAction(sRes.getString("popup.runSelected"), "run_file"), new ProjectActionManager.RenameAction("rename_selection"), new ProjectActionManager.DeleteAction("delete_selection"), new ProjectActionManager.RemoveAction("remove_selection"), new ProjectActionManager.CloseAction("close_project"), new ProjectActionManager.OpenAction("open_project"), new ProjectActionManager.AddFolderAction("add_folder"), new ProjectActionManager.OpenSelectedFileAction("open_selected_file"), new ProjectActionManager.CdSelectedFolderAction("cd_selected_folder"), new ProjectActionManager.SetMain("set_main"), new ProjectActionManager.Refresh("refresh_tree"), new ProjectActionManager.RunMainAction("run_main"), new ProjectActionManager.SettingsAction("settings"), new ProjectActionManager.SaveAction("save_project"), new ProjectActionManager.SaveProjectAsAction("save_project_as")};
    /**
     * Assigned in the static block and used by OpenSelectedFileAction to evaluate uiopen.
     */
    private static Matlab sMatlab;

    /**
     * Registers the reopen action under its file name, so asking again for the same file replaces
     * the earlier table entry, and getActionByName can then find it by that name.
     */
    MJAbstractAction createNewReopenAction(String filename) {
        ProjectActionManager.ReopenAction action = new ProjectActionManager.ReopenAction(filename);
        sActionTable.put(filename, action);
        return action;
    }

    /**
     * Returns null for a key that was never registered. updateActions and addIfEnabled call
     * methods on the result directly, so only registered keys may be passed.
     */
    static AbstractAction getActionByName(String name) {
        return sActionTable.get(name);
    }

    /**
     * Derives every action's enabled flag from one snapshot of controller state, selection and
     * clipboard. Selection-based checks are short-circuited behind projectReady and the length
     * tests, so files[0] and items[0] are only read when a single item is selected.
     */
    public static void updateActions() {
        ProjectExplorer explorer = ProjectExplorer.getInstance();
        Project project = ProjectController.getCurrentProject();
        File[] files = new File[0];
        ExplorerTreeItem[] items = new ExplorerTreeItem[0];
        boolean hasRunnableFiles = false;
        // The three transitional states are read separately: opening and closing block all project
        // work, while creating only blocks starting another new or open.
        boolean opening = ProjectController.getCurrentState().getType() == ProjectControllerState.Type.OPENING;
        boolean closing = ProjectController.getCurrentState().getType() == ProjectControllerState.Type.CLOSING;
        boolean creating = ProjectController.getCurrentState().getType() == ProjectControllerState.Type.CREATING;
        // A project that is being created still counts as ready, so its file actions can stay
        // enabled during creation.
        boolean projectReady = project != null && !opening && !closing;
        // Without a ready project, files and items stay empty arrays, so the loops below run zero
        // times and every selection-based action ends up disabled.
        if (projectReady) {
            files = ProjectExplorer.getInstance().getSelectedFiles();
            items = explorer.getSelectedItems();
            hasRunnableFiles = project.hasAnyRunnableFiles();
        }

        boolean anyDeletable = false;
        ExplorerTreeItem[] itemArray = items;
        int itemCount = items.length;

        // Stops at the first item ProjectExplorer can delete; one deletable item is enough to
        // enable delete, and DeleteAction filters the rest again when it runs.
        for(int i = 0; i < itemCount; ++i) {
            ExplorerTreeItem item = itemArray[i];
            if (ProjectExplorer.getInstance().canDelete(item)) {
                anyDeletable = true;
                break;
            }
        }

        // Remove is only offered when no plain file is selected outside a selected folder
        boolean hasLooseFile = false;
        File[] fileArray = files;
        int fileCount = files.length;

        // For example, selecting /p/src and /p/src/a.m leaves hasLooseFile false, because a.m's
        // parent is in the selection, whereas selecting /p/a.m alone with /p unselected sets it to
        // true.
        for(int i = 0; i < fileCount; ++i) {
            File file = fileArray[i];
            if (!file.isDirectory()) {
                List fileList = Arrays.asList(files);
                if (!fileList.contains(file.getParentFile())) {
                    hasLooseFile = true;
                    break;
                }
            }
        }

        // Passing null as requestor is allowed by the AWT clipboard API. Paste needs at least one
        // available flavor and explorer approval of the contents.
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        Transferable contents = clipboard.getContents(null);
        DataFlavor[] flavors = clipboard.getAvailableDataFlavors();
        // Creating or opening a project is blocked while any transition is running, but it does
        // not need a current project.
        getActionByName("new_project").setEnabled(!opening && !closing && !creating);
        getActionByName("open_project").setEnabled(!opening && !closing && !creating);
        getActionByName("new_file").setEnabled(projectReady);
        getActionByName("new_model").setEnabled(projectReady);
        getActionByName("run_main").setEnabled(projectReady && hasRunnableFiles);
        getActionByName("set_main").setEnabled(projectReady && hasRunnableFiles);
        getActionByName("save_project_as").setEnabled(projectReady);
        getActionByName("save_project").setEnabled(projectReady);
        getActionByName("settings").setEnabled(projectReady);
        // canRun is evaluated only after projectReady and files.length == 1 pass, so project is
        // non-null and files[0] exists at that point.
        getActionByName("run_file").setEnabled(projectReady && files.length == 1 && project.canRun(files[0]));
        getActionByName("copy").setEnabled(projectReady && explorer.canCopy());
        getActionByName("paste").setEnabled(projectReady && flavors != null && flavors.length > 0 && explorer.canPaste(contents));
        getActionByName("find_in_project").setEnabled(projectReady);
        getActionByName("find_in_file").setEnabled(projectReady && files.length > 0);
        getActionByName("rename_selection").setEnabled(projectReady && items.length == 1 && ProjectExplorer.getInstance().canRename(items[0]));
        getActionByName("remove_selection").setEnabled(projectReady && files.length > 0 && !hasLooseFile);
        getActionByName("close_project").setEnabled(projectReady);
        getActionByName("cd_selected_folder").setEnabled(projectReady && files.length == 1 && files[0].isDirectory());
        getActionByName("add_folder").setEnabled(projectReady);
        getActionByName("delete_selection").setEnabled(projectReady && anyDeletable);
        getActionByName("open_selected_file").setEnabled(projectReady && files.length == 1 && !files[0].isDirectory());
        // The casts depend on the table holding a RunFileAction under run_file and a FindFile
        // under find_in_file, which sActions guarantees.
        ProjectActionManager.RunFileAction runFileAction = (ProjectActionManager.RunFileAction)getActionByName("run_file");
        // When enabled, exactly one file is selected, so the label is the popup.run pattern filled
        // with that file's name; otherwise the generic label is restored.
        if (runFileAction.isEnabled()) {
            runFileAction.setName(MessageFormat.format(sRes.getString("popup.run"), files[0].getName()));
        } else {
            runFileAction.setName(sRes.getString("popup.runSelected"));
        }

        ProjectActionManager.FindFile findFileAction = (ProjectActionManager.FindFile)getActionByName("find_in_file");
        // With one file the pattern gets that file's name; with two or more it gets the
        // selected-files text, and when disabled the generic label is restored.
        if (findFileAction.isEnabled()) {
            if (files.length == 1) {
                findFileAction.setName(MessageFormat.format(sRes.getString("popup.findFile"), files[0].getName()));
            } else {
                findFileAction.setName(MessageFormat.format(sRes.getString("popup.findFile"), sRes.getString("popup.selectedFiles")));
            }
        } else {
            findFileAction.setName(sRes.getString("popup.findFileSelected"));
        }

    }

    /**
     * Adds the action only if it is currently enabled, so menus built after updateActions show
     * just the applicable entries.
     */
    public static void addIfEnabled(JMenu menu, String name) {
        Action action = getActionByName(name);
        if (action.isEnabled()) {
            menu.add(action);
        }

    }

    /**
     * Popup-menu version of the same rule; the name must be a registered key.
     */
    public static void addIfEnabled(MJPopupMenu menu, String name) {
        Action action = getActionByName(name);
        if (action.isEnabled()) {
            menu.add(action);
        }

    }

    static {
        // Runs after all static fields above are set. The table must be filled before
        // updateActions, which looks up every action by key.
        createActionTable();
        sMatlab = new Matlab();
        updateActions();
    }

    /**
     * Keys each action by its ActionCommandKey, falling back to its Name when no command key was
     * set. Every constructor here sets a command key, so the fallback applies only to actions
     * built without one.
     */
    private static void createActionTable() {
        MJAbstractAction[] actions = sActions;
        int count = actions.length;

        for(int i = 0; i < count; ++i) {
            AbstractAction action = actions[i];
            String key = (String)action.getValue("ActionCommandKey");
            if (key == null) {
                key = (String)action.getValue("Name");
            }

            sActionTable.put(key, action);
        }

    }

    /**
     * Creates a new project through ProjectViewUtils; updateActions enables it whenever no
     * transition is in progress.
     */
    private static class PickerNewProjectAction extends MJAbstractAction {
        PickerNewProjectAction(String name, String command) {
            super(name);
            this.putValue("ActionCommandKey", command);
            this.setComponentName("PickerNewProjectAction");
        }

        public void actionPerformed(ActionEvent event) {
            ProjectViewUtils.createNewProject();
        }
    }

    private static class PickerNewMFileAction extends MJAbstractAction {
        PickerNewMFileAction(String name, String command) {
            super(name);
            this.putValue("ActionCommandKey", command);
            this.setComponentName("NewProjectMFile");
            // The merge tag lets the desktop place this action in its shared menus.
            MLMenuMergeTag.ADDNEWMFILE_PROJECT.setTag(this);
        }

        public void actionPerformed(ActionEvent event) {
            // Prompts for a target folder only when no context folder is available, then creates a
            // file with extension "m".
            addNewFile(sRes.getString("newMFile.prompt"), "m");
        }
    }

    private static class PickerNewModelAction extends MJAbstractAction {
        PickerNewModelAction(String name, String command) {
            super(name);
            this.putValue("ActionCommandKey", command);
            this.setComponentName("NewProjectModel");
            MLMenuMergeTag.ADDNEWMODEL_PROJECT.setTag(this);
        }

        public void actionPerformed(ActionEvent event) {
            // Same flow as the new-file action, with extension "mdl".
            addNewFile(sRes.getString("newModel.prompt"), "mdl");
        }
    }

    /**
     * Picks the folder for a new file. The explorer's context folder wins; otherwise a project
     * with no folders gets its project file's parent added and used directly; otherwise the user
     * chooses a folder.
     */
    private static void addNewFile(String prompt, final String extension) {
        File folder = ProjectExplorer.getInstance().getContextFolder();
        if (folder == null) {
            Project project = ProjectController.getCurrentProject();
            // A failed add or lookup throws FileNotFoundException, which is swallowed so the code
            // falls through to the folder chooser.
            if (project.getFiles().getAllFolders().length == 0) {
                try {
                    folder = project.getProjectFile().getParentFile();
                    project.add(folder);
                    addNewFile(folder, extension);
                    return;
                } catch (FileNotFoundException e) {
                }
            }

            // The callback ignores a cancelled choice (null) and anything that is not a directory,
            // so no file is created in those cases.
            ProjectFilteredFileChooser.showDialog(ProjectExplorer.getInstance(), ProjectFilteredFileChooser.Type.FOLDERS, null, prompt, new ParameterRunnable<File>() {
                public void run(File chosen) {
                    if (chosen != null && chosen.isDirectory()) {
                        // A File argument selects the two-argument File overload below rather than
                        // recursing into this prompt version.
                        ProjectActionManager.addNewFile(chosen, extension);
                    }

                }
            });
        } else {
            addNewFile(folder, extension);
        }

    }

    /**
     * Runs on the event dispatch thread because it touches the tree. The folder's path is expanded
     * first so the new file's node is visible when createNewFile adds it.
     */
    private static void addNewFile(final File folder, final String extension) {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                ExplorerTree tree = ProjectExplorer.getInstance().getTree();
                tree.expandPath(ExplorerTreeUtils.findFilePath(tree, folder));
                ProjectExplorer.getInstance().createNewFile(folder, extension);
            }
        });
    }

    private static class SettingsAction extends MJAbstractAction {
        /**
         * Holds the last dialog opened, so a click while it is still visible reuses it instead of
         * stacking a second one.
         */
        private ProjectSettingsDialog fDialog;

        SettingsAction(String command) {
            super(ProjectActionManager.sRes.getString("button.Settings"));
            this.putValue("ActionCommandKey", command);
            this.setButtonOnlyIcon(ProjectIcon.PROJECT_SETTINGS.getIcon());
            this.setComponentName("ProjectSettings");
            MLMenuMergeTag.PROJECT_SETTINGS.setTag(this);
        }

        public void actionPerformed(ActionEvent event) {
            // A closed or never-created dialog is replaced with a new instance, so each new
            // opening starts fresh.
            if (this.fDialog == null || !this.fDialog.isVisible()) {
                this.fDialog = new ProjectSettingsDialog();
            }

            this.fDialog.show();
        }
    }

    private static class SaveAction extends MJAbstractAction {
        SaveAction(String command) {
            super(ProjectActionManager.sRes.getString("button.Save"));
            this.putValue("ActionCommandKey", command);
            this.setButtonOnlyIcon(CommonIcon.SAVE.getIcon());
            this.setComponentName("SaveProject");
        }

        public void actionPerformed(ActionEvent event) {
            ProjectController.saveCurrentProject();
        }
    }

    private static class RunMainAction extends MJAbstractAction {
        RunMainAction(String command) {
            // The label is the unset-main text; nothing in this class changes it after a main file
            // is chosen.
            super(ProjectActionManager.sRes.getString("popup.runMainUnset"));
            this.putValue("ActionCommandKey", command);
            this.setButtonOnlyIcon(DebuggingIcon.PLAY.getIcon());
            this.setComponentName("RunProjectMain");
            MLMenuMergeTag.RUN_PROJECT_MAIN.setTag(this);
        }

        /**
         * Runs the main file with a context marked as main, so getFileRunner picks a runner for
         * that case. When no runner is found, nothing runs.
         */
        public void actionPerformed(ActionEvent event) {
            Project project = ProjectController.getCurrentProject();
            File mainFile = project.getMainFile();
            if (mainFile != null) {
                DefaultProjectRunContext context = new DefaultProjectRunContext();
                context.setIsMainFile(true);
                ProjectFileRunner runner = project.getFileRunner(mainFile, context);
                if (runner != null) {
                    // Stored main-file arguments are passed only if the chosen runner's context
                    // accepts arguments.
                    if (context.argumentsEnabled()) {
                        context.setArguments(project.getMainFileArgs());
                    }

                    runner.run(mainFile, context);
                }
            } else {
                // No main file yet: let the user pick one, then run it if one was set
                ProjectActionManager.getActionByName("set_main").actionPerformed(event);
                // Re-entering actionPerformed only happens if the main file is already set when
                // the set_main action returns, so a cancelled choice ends here without looping.
                if (project.getMainFile() != null) {
                    this.actionPerformed(event);
                }
            }

        }
    }

    private static class RunFileAction extends MJAbstractAction {
        RunFileAction(String name, String command) {
            super(name);
            this.putValue("ActionCommandKey", command);
            this.setComponentName("RunFileAction");
        }

        /**
         * Depends on updateActions enabling this action only when exactly one runnable file is
         * selected.
         */
        public void actionPerformed(ActionEvent event) {
            File selectedFile = ProjectExplorer.getInstance().getSelectedFile();
            DefaultProjectRunContext context = new DefaultProjectRunContext();
            Project project = ProjectController.getCurrentProject();
            ProjectFileRunner runner = project.getFileRunner(selectedFile, context);
            runner.run(selectedFile, context);
        }
    }

    private static class CopyAction extends AbstractCopyAction {
        public CopyAction(String command) {
            this.putValue("ActionCommandKey", command);
            this.setComponentName("CopyAction");
        }

        public void actionPerformed(ActionEvent event) {
            // Puts the explorer's copy of the selection on the system clipboard, then refreshes
            // all actions so paste enablement reflects the new contents.
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(ProjectExplorer.getInstance().copy(), null);
            ProjectActionManager.updateActions();
        }
    }

    private static class PasteAction extends AbstractPasteAction {
        public PasteAction(String command) {
            this.putValue("ActionCommandKey", command);
            this.setComponentName("PasteAction");
        }

        public void actionPerformed(ActionEvent event) {
            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            // This action is passed as the clipboard requestor, and the explorer decides what to
            // do with the contents.
            ProjectExplorer.getInstance().paste(clipboard.getContents(this));
        }
    }

    private static class FindProject extends MJAbstractAction {
        FindProject(String command) {
            super(ProjectActionManager.sRes.getString("popup.findProject"));
            this.putValue("ActionCommandKey", command);
            this.setComponentName("FindFilesProject");
            MLMenuMergeTag.FIND_IN_PROJECT.setTag(this);
        }

        /**
         * The built Find Files has no entry for the current project: it looks in the project's
         * folders, each followed by ";".
         */
        public void actionPerformed(ActionEvent event) {
            // For example, folders /p/a and /p/b give the scope string "/p/a;/p/b;", separator
            // included after the last entry.
            StringBuffer buffer = new StringBuffer();
            for (File folder : ProjectController.getCurrentProject().getFiles().getAllFolders()) {
                buffer.append(folder.getAbsolutePath());
                buffer.append(";");
            }
            FindFilesViewJavaImpl.invoke(null, null, buffer.toString());
        }
    }

    private static class FindFile extends MJAbstractAction {
        FindFile(String name, String command) {
            super(name);
            this.putValue("ActionCommandKey", command);
            this.setComponentName("FindInFile");
        }

        /**
         * Joins every selected file's absolute path, each followed by ";", into the search scope;
         * two files /p/x.m and /p/y.m give "/p/x.m;/p/y.m;".
         */
        public void actionPerformed(ActionEvent event) {
            File[] selectedFiles = ProjectExplorer.getInstance().getSelectedFiles();
            StringBuffer buffer = new StringBuffer();
            File[] files = selectedFiles;
            int count = selectedFiles.length;

            for(int i = 0; i < count; ++i) {
                File file = files[i];
                buffer.append(file.getAbsolutePath());
                buffer.append(";");
            }

            FindFilesViewJavaImpl.invoke(null, null, buffer.toString());
        }
    }

    private static class RenameAction extends MJAbstractAction {
        RenameAction(String command) {
            super(ProjectActionManager.sRes.getString("popup.rename"));
            this.putValue("ActionCommandKey", command);
            this.setComponentName("RenameTreeItem");
        }

        public void actionPerformed(ActionEvent event) {
            // Starts in-place editing of the tree selection. updateActions enables this only for a
            // single item the explorer can rename.
            ProjectExplorer.getInstance().startEditing();
        }
    }

    private static class SaveProjectAsAction extends MJAbstractAction {
        SaveProjectAsAction(String command) {
            super(ProjectActionManager.sRes.getString("menu.saveAs"));
            this.putValue("ActionCommandKey", command);
            this.setComponentName("SaveProjectAs");
        }

        /**
         * Does nothing without a current project. The chooser starts in MATLAB's current folder
         * with the project file preselected, accepts a not-yet-existing name and filters on mlprj.
         */
        public void actionPerformed(ActionEvent event) {
            final Project project = ProjectController.getCurrentProject();
            if (project != null) {
                final MJFileChooserPerPlatform chooser = new MJFileChooserPerPlatform(new File(MatlabPath.getCWD()));
                chooser.setMultiSelectionEnabled(false);
                chooser.setFileMustExist(false);
                chooser.setSelectedFile(project.getProjectFile());
                chooser.addChoosableFileFilter(new FileExtensionFilter(ProjectActionManager.sRes.getString("chooser.saveAs"), "mlprj", true));
                chooser.showSaveDialog(null, new ChangeListener() {
                    public void stateChanged(ChangeEvent changeEvent) {
                        // Only an approved choice is acted on; any other state leaves the project unsaved.
                        if (chooser.getState() == MJFileChooserPerPlatform.APPROVE_OPTION) {
                            File selectedFile = chooser.getSelectedFile();
                            // Canonical comparison treats another spelling of the current project
                            // file as the same file, so that case becomes a plain save instead of
                            // a save-as.
                            if (FileUtils.compareCanonicalPaths(selectedFile, project.getProjectFile()) == 0) {
                                ProjectController.saveCurrentProject();
                            } else {
                                try {
                                    ProjectController.saveCurrentProjectAs(selectedFile);
                                } catch (IOException e) {
                                    // A failed save-as shows an error dialog and leaves the project where it was.
                                    MJOptionPane.showMessageDialog(MLDesktop.getInstance().getMainFrame(), MessageFormat.format(ProjectActionManager.sRes.getString("saveAs.error.message"), selectedFile.getName()), ProjectActionManager.sRes.getString("saveAs.error.title"), MJOptionPane.ERROR_MESSAGE);
                                }
                            }
                        }

                    }
                });
            }

        }
    }

    private static class DeleteAction extends MJAbstractAction {
        DeleteAction(String command) {
            super(ProjectActionManager.sRes.getString("popup.delete"));
            this.putValue("ActionCommandKey", command);
            this.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
            this.setComponentName("DeleteTreeItem");
        }

        /**
         * Repeats the canDelete filter used by updateActions, so non-deletable items in a mixed
         * selection are skipped rather than blocking the whole delete.
         */
        public void actionPerformed(ActionEvent event) {
            ExplorerTreeItem[] selectedItems = ProjectExplorer.getInstance().getSelectedItems();
            LinkedList deletable = new LinkedList();
            ExplorerTreeItem[] items = selectedItems;
            int count = selectedItems.length;

            for(int i = 0; i < count; ++i) {
                ExplorerTreeItem item = items[i];
                if (ProjectExplorer.getInstance().canDelete(item)) {
                    deletable.add(item);
                }
            }

            String message = ProjectActionManager.sRes.getString("delete.confirm.generic.message");
            // With nothing deletable the method returns before any confirmation is shown.
            if (deletable.size() == 0) {
                return;
            }

            // A single item is named in the prompt, wrapped in double quotes, for example
            // "\"run.m\""; two or more keep the generic message.
            if (deletable.size() == 1) {
                message = MessageFormat.format(ProjectActionManager.sRes.getString("delete.confirm.message"), "\"" + ((ExplorerTreeItem)deletable.get(0)).getDefaultLabel() + "\"");
            }

            // Only OK deletes, one item at a time in selection order.
            int answer = MJOptionPane.showConfirmDialog(ProjectExplorer.getInstance(), message, ProjectActionManager.sRes.getString("delete.confirm.title"), MJOptionPane.OK_CANCEL_OPTION);
            if (answer == MJOptionPane.OK_OPTION) {
                Iterator iterator = deletable.iterator();

                while(iterator.hasNext()) {
                    ExplorerTreeItem item = (ExplorerTreeItem)iterator.next();
                    ProjectExplorer.getInstance().delete(item);
                }
            }

        }
    }

    private static class RemoveAction extends MJAbstractAction {
        RemoveAction(String command) {
            super(ProjectActionManager.sRes.getString("popup.remove"));
            this.putValue("ActionCommandKey", command);
            this.setComponentName("RemoveTreeItem");
        }

        /**
         * Only selected folders are removed from the project; plain files are skipped.
         * updateActions enables this only when every selected plain file sits in a selected
         * folder.
         */
        public void actionPerformed(ActionEvent event) {
            File[] selectedFiles = ProjectExplorer.getInstance().getSelectedFiles();
            File[] files = selectedFiles;
            int count = selectedFiles.length;

            for(int i = 0; i < count; ++i) {
                File file = files[i];
                if (file.isDirectory()) {
                    ProjectController.getCurrentProject().remove(file);
                }
            }

        }
    }

    private static class CloseAction extends MJAbstractAction {
        CloseAction(String command) {
            super(ProjectActionManager.sRes.getString("menu.close"));
            this.putValue("ActionCommandKey", command);
            this.setComponentName("CloseProject");
        }

        public void actionPerformed(ActionEvent event) {
            ProjectController.closeCurrentProject(null);
        }
    }

    private static class SetMain extends MJAbstractAction {
        SetMain(String command) {
            super(ProjectActionManager.sRes.getString("popup.setMain"));
            this.putValue("ActionCommandKey", command);
            this.setComponentName("SetMainAction");
        }

        /**
         * The dialog gets a folder and file only for a single selection. A folder is used as-is,
         * and a file such as /p/src/run.m gives folder /p/src and file run.m. With no selection or
         * several items, both are null.
         */
        public void actionPerformed(ActionEvent event) {
            File selectedFile = null;
            ExplorerTreeItem[] selectedItems = ProjectExplorer.getInstance().getSelectedItems();
            if (selectedItems.length == 1) {
                selectedFile = ExplorerTreeUtils.getFile(selectedItems[0]);
            }

            File folder = null;
            if (selectedFile != null) {
                folder = selectedFile.isDirectory() ? selectedFile : selectedFile.getParentFile();
            }

            (new MainFileDialog(ProjectExplorer.getInstance().getFrame(), folder, selectedFile)).show();
        }
    }

    private static class Refresh extends MJAbstractAction {
        Refresh(String command) {
            super(ProjectActionManager.sRes.getString("popup.refresh"));
            this.putValue("ActionCommandKey", command);
            this.setComponentName("RefreshTreeAction");
        }

        public void actionPerformed(ActionEvent event) {
            ProjectExplorer.getInstance().userRequestedRefresh();
        }
    }

    private static class OpenAction extends MJAbstractAction {
        OpenAction(String command) {
            super(ProjectActionManager.sRes.getString("menu.open"));
            this.putValue("ActionCommandKey", command);
            this.setComponentName("OpenProject");
            MLMenuMergeTag.OPEN_PROJECT.setTag(this);
        }

        public void actionPerformed(ActionEvent event) {
            // Opening from here goes through the confirming path with the flag set to true;
            // ReopenAction uses the same call with a specific file.
            ProjectViewUtils.openProjectWithConfirm(ProjectExplorer.getInstance(), true);
        }
    }

    private static class OpenSelectedFileAction extends MJAbstractAction {
        OpenSelectedFileAction(String command) {
            super(ProjectActionManager.sRes.getString("popup.openSelectedFile"));
            this.putValue("ActionCommandKey", command);
            this.setComponentName("OpenSelectedFileAction");
        }

        /**
         * Opens the single selected file by evaluating uiopen on its path, wrapped as a MATLAB
         * single-quoted literal after quoteSingleQuotes. A wait cursor is set before evaluation
         * and EvalObserver restores it when evaluation completes.
         */
        public void actionPerformed(ActionEvent event) {
            String expression = "uiopen('" + StringUtils.quoteSingleQuotes(ProjectExplorer.getInstance().getSelectedFile().getAbsolutePath()) + "',1)";
            ProjectExplorer.getInstance().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            ProjectActionManager.sMatlab.evalConsoleOutput(expression, new ProjectActionManager.EvalObserver());
        }
    }

    private static class CdSelectedFolderAction extends MJAbstractAction {
        CdSelectedFolderAction(String command) {
            super(ProjectActionManager.sRes.getString("popup.currentdir"));
            this.putValue("ActionCommandKey", command);
            this.setComponentName("CDToSelectionFolderAction");
        }

        public void actionPerformed(ActionEvent event) {
            // Makes the selected folder MATLAB's current folder; updateActions enables this only
            // for a single selected directory.
            MatlabPath.setCWD(ProjectExplorer.getInstance().getSelectedFile().getAbsolutePath());
        }
    }

    private static class AddFolderAction extends MJAbstractAction {
        AddFolderAction(String command) {
            super(ProjectActionManager.sRes.getString("popup.addFolder"));
            this.putValue("ActionCommandKey", command);
            this.setComponentName("AddNewFolderAction");
        }

        public void actionPerformed(ActionEvent event) {
            // The chosen folder's path arrives as the listener event's action command.
            MJFolderChooser.browseForFolder(ProjectExplorer.getInstance(), ProjectActionManager.sRes.getString("SelectFolder"), new ActionListener() {
                public void actionPerformed(ActionEvent chosenEvent) {
                    try {
                        Project project = ProjectController.getCurrentProject();
                        File folder = new File(chosenEvent.getActionCommand());
                        // Folders rejected by the project's allowed-folder filter are not added,
                        // and an error dialog names them instead.
                        if (project.getAllowedFolderFilter().accept(folder)) {
                            project.add(folder);
                        } else {
                            MJOptionPane.showMessageDialog(ProjectExplorer.getInstance(), MessageFormat.format(ProjectActionManager.sRes.getString("error.badFolder"), folder.getName()), ProjectActionManager.sRes.getString("error.badFolderTitle"), MJOptionPane.ERROR_MESSAGE);
                        }
                    } catch (FileNotFoundException e) {
                        // A FileNotFoundException from add is only printed, leaving the project
                        // unchanged.
                        e.printStackTrace();
                    }

                }
            });
        }
    }

    private static class ReopenAction extends MJAbstractAction {
        /**
         * The project file to reopen; the same string is also the label and the command key.
         */
        private String iFilename;

        ReopenAction(String filename) {
            super(filename);
            this.iFilename = filename;
            this.putValue("ActionCommandKey", filename);
            this.setComponentName("ReopenAction");
        }

        public void actionPerformed(ActionEvent event) {
            ProjectViewUtils.openProjectWithConfirm(ProjectExplorer.getInstance(), true, new File(this.iFilename));
        }
    }

    private static class EvalObserver implements CompletionObserver {
        /**
         * Restores the default cursor whatever the status or result, ending the wait cursor set by
         * OpenSelectedFileAction.
         */
        public void completed(int status, Object result) {
            ProjectExplorer.getInstance().setCursor(Cursor.getDefaultCursor());
        }
    }
}
