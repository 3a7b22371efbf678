/*
 * Defines every explorer action as an enum constant that carries its own ActionProperties (key
 * binding id, toolbar icon, context menu section, and predicates for enabled, menu-visible and
 * toolbar-visible) together with its own run behaviour. The constructor calls each constant's
 * configure and then wraps run in a Swing action that builds a fresh ActionInput whenever it
 * fires. A static block subscribes to project list changes, navigation, view switches and table
 * selection. On each of these it recomputes the enabled state of all actions on the event dispatch
 * thread through getContributor. Given a real menu context, the same contributor fills the context
 * menu section by section. Static helpers pick toolbar actions, list actions per section and
 * install key bindings on components.
 */
package com.mathworks.mde.explorer.actions;

import com.mathworks.api.explorer.BuildConfiguration;
import com.mathworks.api.explorer.InstallerType;
import com.mathworks.api.explorer.Project;
import com.mathworks.common.icons.CommonIcon;
import com.mathworks.common.icons.DebuggingIcon;
import com.mathworks.common.icons.DocumentIcon;
import com.mathworks.common.icons.FolderIcon;
import com.mathworks.common.icons.MiscellaneousIcon;
import com.mathworks.common.icons.ReportIcon;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.mde.difftool.FileDiffToolMenu;
import com.mathworks.mde.difftool.SelectedFilesDiffToolAction;
import com.mathworks.mde.explorer.Explorer;
import com.mathworks.mde.explorer.ExplorerResources;
import com.mathworks.mde.explorer.control.BuildController;
import com.mathworks.mde.explorer.control.DocumentActionManager;
import com.mathworks.mde.explorer.control.DocumentManager;
import com.mathworks.mde.explorer.control.DocumentUtils;
import com.mathworks.mde.explorer.dialog.NewProjectDialog;
import com.mathworks.mde.explorer.model.Document;
import com.mathworks.mde.explorer.model.DocumentContext;
import com.mathworks.mde.explorer.model.DocumentList;
import com.mathworks.mde.explorer.model.DocumentListListener;
import com.mathworks.mde.explorer.model.DocumentNavigationListener;
import com.mathworks.mde.explorer.util.MatlabUtils;
import com.mathworks.mde.explorer.util.MenuUtils;
import com.mathworks.mde.explorer.widgets.grouptable.GroupingTableSelectionListener;
import com.mathworks.mde.find.FindFilesLauncher;
import com.mathworks.mlwidgets.mlservices.scc.MWSccManager;
import com.mathworks.mwswing.MInputMap;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJFileChooser;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.services.binding.MatlabKeyBindings;
import com.mathworks.util.Holder;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.StringUtils;
import com.mathworks.widgets.DynamicMenuContext;
import com.mathworks.widgets.DynamicMenuContributor;
import com.mathworks.widgets.text.mcode.MLintPrefsUtils;

import java.awt.Component;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * All actions used in the {@link Explorer explorer} are defined in this class.
 */
public enum DocumentActions implements ParameterRunnable<ActionInput> {
    OPEN("context.open") {
        protected void configure(ActionProperties properties) {
            properties.setKeyBindingId("open-selection");
            properties.setContextMenuSection(ContextMenuSections.OPEN);
            // Enabled needs NONEMPTY_SELECTION combined through and with either
            // NO_DIRECTORIES_OR_PROJECTS or SINGLE_SELECTION. Menu visibility only needs a
            // nonempty selection, so the entry can show while disabled.
            properties.setEnabled(ActionPredicates.and(ActionPredicates.NONEMPTY_SELECTION,
                ActionPredicates.either(ActionPredicates.NO_DIRECTORIES_OR_PROJECTS, ActionPredicates.SINGLE_SELECTION)));
            properties.setContextMenuVisible(ActionPredicates.NONEMPTY_SELECTION);
        }

        public void run(ActionInput input) {
            // The work is delegated to the table's openSelectedDocuments. The selection list held
            // by the ActionInput is not read here.
            input.getTable().openSelectedDocuments();
        }
    },

    RUN("context.run") {
        protected void configure(ActionProperties properties) {
            properties.setToolbarIcon(DebuggingIcon.PLAY_DOCUMENT.getIcon());
            properties.setContextMenuSection(ContextMenuSections.OPEN);
            // Enabled only needs ANY_RUNNABLE_IN_SELECTION, yet run below hands every selected
            // document to runDocument, not just the runnable ones.
            properties.setEnabled(ActionPredicates.ANY_RUNNABLE_IN_SELECTION);
            properties.setContextMenuVisible(ActionPredicates.NONEMPTY_SELECTION);
        }

        public void run(ActionInput input) {
            // Documents are run one call each, in the order getSelection returns them.
            for (Document doc: input.getSelection()) {
                DocumentActionManager.runDocument(doc);
            }
        }
    },

    RUN_CURRENT_PROJECT("context.runproject") {
        protected void configure(ActionProperties properties) {
            properties.setToolbarIcon(DebuggingIcon.PLAY.getIcon());
            properties.setContextMenuSection(ContextMenuSections.OPEN);
            properties.setEnabled(ActionPredicates.and(ActionPredicates.PROJECT_IS_OPEN, ActionPredicates.PROJECT_HAS_MAIN_FILE));
            properties.setContextMenuVisible(ActionPredicates.and(ActionPredicates.IS_OPEN_PROJECT_VIEW, ActionPredicates.EMPTY_SELECTION));
            // The toolbar button shows only in the open project view. The menu entry additionally
            // needs an empty selection, so right-clicking a file never offers it.
            properties.setToolbarVisible(ActionPredicates.IS_OPEN_PROJECT_VIEW);
        }

        public void run(ActionInput input) {
            // Neither the project nor its main file is null-checked here. The action relies on
            // PROJECT_IS_OPEN and PROJECT_HAS_MAIN_FILE having kept it disabled otherwise.
            Project currentProject = Explorer.getInstance().getCurrentProject();
            File mainFile = currentProject.getMainFile();
            DocumentActionManager.runFile(mainFile);
        }
    },

    SET_AS_MAIN("context.setmain") {
        protected void configure(ActionProperties properties) {
            properties.setContextMenuSection(ContextMenuSections.OPEN);
            // The predicates are combined through and: single selection, an open project, a
            // runnable item in the selection, and the main file not being the selected one.
            properties.setEnabled(ActionPredicates.and(ActionPredicates.SINGLE_SELECTION,
                ActionPredicates.PROJECT_IS_OPEN,
                ActionPredicates.ANY_RUNNABLE_IN_SELECTION,
                ActionPredicates.MAIN_FILE_NOT_SELECTED));
            properties.setContextMenuVisible(ActionPredicates.and(ActionPredicates.IS_OPEN_PROJECT_VIEW, ActionPredicates.NONEMPTY_SELECTION));
        }

        public void run(ActionInput input) {
            try {
                // The project is resolved from the context's current location, not from
                // Explorer.getCurrentProject. Only selection index 0 is used, which matches the
                // SINGLE_SELECTION requirement in configure.
                DocumentActionManager.changeProjectMainFile(DocumentUtils.getProject(input.getContext().getCurrent()),
                                                            input.getSelection().get(0).getFile());
            } catch (IOException e) {
                // An IOException while saving the project is shown as a modal error dialog.
                // Nothing is retried or rolled back here.
                error(input, "saveproject.error", "saveproject.error.title");
            }
        }
    },

    UNSET_AS_MAIN("context.unsetmain") {
        protected void configure(ActionProperties properties) {
            properties.setContextMenuSection(ContextMenuSections.OPEN);
            properties.setEnabled(ActionPredicates.and(ActionPredicates.SINGLE_SELECTION, ActionPredicates.MAIN_FILE_SELECTED));
            properties.setContextMenuVisible(ActionPredicates.and(ActionPredicates.IS_OPEN_PROJECT_VIEW, ActionPredicates.NONEMPTY_SELECTION));
        }

        public void run(ActionInput input) {
            try {
                // Same call as SET_AS_MAIN, but null is passed in place of a file. Failures are
                // reported through the same save-project error keys.
                DocumentActionManager.changeProjectMainFile(DocumentUtils.getProject(input.getContext().getCurrent()), null);
            } catch (IOException e) {
                error(input, "saveproject.error", "saveproject.error.title");
            }
        }
    },

    VIEW_HELP("context.viewHelp") {
        protected void configure(ActionProperties properties) {
            properties.setKeyBindingId("help-on-selection");
            properties.setContextMenuSection(ContextMenuSections.OPEN);
            // Enabled by ANY_HELP_ON_SELECTION, but run asks for help on every selected document.
            properties.setEnabled(ActionPredicates.ANY_HELP_ON_SELECTION);
            properties.setContextMenuVisible(ActionPredicates.NONEMPTY_SELECTION);
        }

        public void run(ActionInput input) {
            for (Document document: input.getSelection()) {
                DocumentActionManager.openDocumentHelp(document);
            }
        }
    },

    OPEN_AS_TEXT("context.openAsText") {
        protected void configure(ActionProperties properties) {
            properties.setContextMenuSection(ContextMenuSections.OPEN);
            // Needs a nonempty selection and NOT_ALL_DIRECTORIES_SELECTED. A mix of folders and
            // files still enables it, and each selected document is then passed on.
            properties.setEnabled(ActionPredicates.and(ActionPredicates.NONEMPTY_SELECTION, ActionPredicates.NOT_ALL_DIRECTORIES_SELECTED));
            properties.setContextMenuVisible(ActionPredicates.NONEMPTY_SELECTION);
        }

        public void run(ActionInput input) {
            for (Document document: input.getSelection()) {
                DocumentActionManager.openDocumentAsText(document);
            }
        }
    },

    OPEN_OUTSIDE_MATLAB("context.openOutsideMatlab") {
        protected void configure(ActionProperties properties) {
            properties.setContextMenuSection(ContextMenuSections.OPEN);
            properties.setEnabled(ActionPredicates.and(ActionPredicates.NONEMPTY_SELECTION, ActionPredicates.NOT_X_WINDOWS));
            // NOT_X_WINDOWS guards both enabled and visible, so on X Windows the entry is hidden
            // rather than greyed out.
            properties.setContextMenuVisible(ActionPredicates.and(ActionPredicates.NONEMPTY_SELECTION, ActionPredicates.NOT_X_WINDOWS));
        }

        public void run(ActionInput input) {
            for (Document document: input.getSelection()) {
                DocumentActionManager.openDocumentOutsideMatlab(document);
            }
        }
    },

    SET_CONTAINING_FOLDER_AS_CURRENT("context.cd.containing") {
        protected void configure(ActionProperties properties) {
            properties.setContextMenuSection(ContextMenuSections.MISC);
            properties.setEnabled(ActionPredicates.NONEMPTY_SELECTION);
            properties.setContextMenuVisible(ActionPredicates.and(ActionPredicates.IS_OPEN_PROJECT_VIEW, ActionPredicates.NONEMPTY_SELECTION));
        }

        public void run(ActionInput input) {
            // Only the first selected document is used, even though enabled only asks for a
            // nonempty selection. Its parent folder becomes the MATLAB current folder before the
            // explorer switches to current-folder mode.
            final File parentFile = input.getSelection().get(0).getFile().getParentFile();
            MatlabPath.setCWD(parentFile.getAbsolutePath());
            Explorer.getInstance().switchToCwdMode();
        }
    },

    ADD_SELECTED_FILES_TO_PATH("context.addtopath.projectsel") {
        protected void configure(ActionProperties properties) {
            properties.setContextMenuSection(ContextMenuSections.MISC);
            properties.setEnabled(ActionPredicates.NONEMPTY_SELECTION);
            properties.setContextMenuVisible(ActionPredicates.and(ActionPredicates.IS_OPEN_PROJECT_VIEW, ActionPredicates.NONEMPTY_SELECTION));
        }

        public void run(ActionInput input) {
            // Same call as ADD_PROJECT_TO_PATH and ADD_SELECTED_FOLDERS_TO_PATH. Only
            // ADD_SELECTED_FOLDERS_RECURSIVE differs, by passing true as the second argument.
            DocumentActionManager.addToPath(true, false, null, input.getSelectionArray());
        }
    },

    LOCATE_ON_DISK("context.locate") {
        protected void configure(ActionProperties properties) {
            properties.setContextMenuSection(ContextMenuSections.MISC);
            // The enabled and visible predicates are identical, so whenever the entry is visible
            // it is also enabled.
            properties.setEnabled(ActionPredicates.and(ActionPredicates.NOT_X_WINDOWS, ActionPredicates.either(ActionPredicates.NONEMPTY_SELECTION,
                ActionPredicates.IS_OPEN_PROJECT_VIEW, ActionPredicates.IS_CURRENT_FOLDER_VIEW)));
            properties.setContextMenuVisible(ActionPredicates.and(ActionPredicates.NOT_X_WINDOWS, ActionPredicates.either(ActionPredicates.NONEMPTY_SELECTION, ActionPredicates.IS_OPEN_PROJECT_VIEW, ActionPredicates.IS_CURRENT_FOLDER_VIEW)));
        }

        public void run(ActionInput input) {
            if (input.getSelection().isEmpty()) {
                // Nothing selected: open the current location itself outside MATLAB
                final File file = DocumentUtils.getFile(input.getContext().getCurrent());
                // The current location is turned into a File and looked up again as a Document, so
                // that the same openDocumentOutsideMatlab used for selections can handle it.
                final Document documentOf = DocumentManager.retrieveDocument(file);
                DocumentActionManager.openDocumentOutsideMatlab(documentOf);
            } else {
                // With a selection, the parent of each selected document is opened, not the
                // document itself.
                for (Document document: input.getSelection()) {
                    DocumentActionManager.openParentOutsideMatlab(document);
                }
            }
        }
    },

    IMPORT_DATA("context.importData") {
        protected void configure(ActionProperties properties) {
            properties.setContextMenuSection(ContextMenuSections.MISC);
            properties.setEnabled(ActionPredicates.and(ActionPredicates.SINGLE_SELECTION, ActionPredicates.NOT_ALL_DIRECTORIES_SELECTED));
            properties.setContextMenuVisible(ActionPredicates.NONEMPTY_SELECTION);
        }

        public void run(ActionInput input) {
            // Only the first selected document is imported. The SINGLE_SELECTION predicate in
            // configure is what limits this to one item.
            DocumentActionManager.importData(input.getSelection().get(0));
        }
    },

    RENAME("context.rename") {
        protected void configure(ActionProperties properties) {
            properties.setKeyBindingId("rename");
            properties.setContextMenuSection(ContextMenuSections.NEW_RENAME_DELETE);
            properties.setEnabled(ActionPredicates.SINGLE_SELECTION);
            properties.setContextMenuVisible(ActionPredicates.NONEMPTY_SELECTION);
        }

        public void run(ActionInput input) {
            // getSelectedRows()[0] needs at least one selected row, and SINGLE_SELECTION in
            // configure gates that. The table takes over from here with an in-place rename of that
            // row.
            input.getTable().rename(input.getSelectedRows()[0]);
        }
    },

    DELETE("context.delete") {
        protected void configure(ActionProperties properties) {
            properties.setKeyBindingId("delete-next");
            properties.setToolbarIcon(CommonIcon.DELETE.getIcon());
            properties.setContextMenuSection(ContextMenuSections.NEW_RENAME_DELETE);
            properties.setEnabled(ActionPredicates.NONEMPTY_SELECTION);
            properties.setContextMenuVisible(ActionPredicates.NONEMPTY_SELECTION);
        }

        public void run(ActionInput input) {
            // The false flag distinguishes this from PERMANENT_DELETE, which makes the same call
            // with true on the same selection array.
            DocumentActionManager.delete(false, input.getSelectionArray());
        }
    },

    PERMANENT_DELETE("context.delete.permanent") {
        // No section and no toolbar icon are set, so getActions, getContributor and the toolbar
        // helpers never list this action. It is reached only through the Shift+Delete listener in
        // installKeyBindings.
        protected void configure(ActionProperties properties) {
            properties.setKeyBindingId("permanent-delete");
            properties.setEnabled(ActionPredicates.NONEMPTY_SELECTION);
        }

        public void run(ActionInput input) {
            DocumentActionManager.delete(true, input.getSelectionArray());
        }
    },

    REMOVE_FROM_PROJECT("context.removefile") {
        protected void configure(ActionProperties properties) {
            properties.setToolbarIcon(MiscellaneousIcon.REMOVE_ENTRY.getIcon());
            properties.setContextMenuSection(ContextMenuSections.NEW_RENAME_DELETE);
            properties.setEnabled(ActionPredicates.and(ActionPredicates.NONEMPTY_SELECTION, ActionPredicates.IS_OPEN_PROJECT_VIEW));
            properties.setContextMenuVisible(ActionPredicates.and(ActionPredicates.NONEMPTY_SELECTION, ActionPredicates.IS_OPEN_PROJECT_VIEW));
            properties.setToolbarVisible(ActionPredicates.IS_OPEN_PROJECT_VIEW);
        }

        public void run(ActionInput input) {
            // Files are collected in selection order into a list sized to the selection. The
            // project comes from the current location, unlike ADD_FILES_TO_PROJECT, which uses
            // Explorer.getCurrentProject.
            List<File> files = new Vector<File>(input.getSelection().size());
            for (Document n: input.getSelection()) {
                files.add(n.getFile());
            }
            try {
                DocumentManager.removeFilesFromProject(DocumentUtils.getProject(input.getContext().getCurrent()), files);
            } catch (IOException e) {
                error(input, "saveproject.error", "saveproject.error.title");
            }
        }
    },

    ADD_FILES_TO_PROJECT("context.addfiles") {
        protected void configure(ActionProperties properties) {
            properties.setToolbarIcon(DocumentIcon.ADD_FILE.getIcon());
            properties.setContextMenuSection(ContextMenuSections.NEW_RENAME_DELETE);
            properties.setEnabled(ActionPredicates.IS_OPEN_PROJECT_VIEW);
            properties.setContextMenuVisible(ActionPredicates.and(ActionPredicates.IS_OPEN_PROJECT_VIEW, ActionPredicates.EMPTY_SELECTION));
            // Enabled in the project view even with a selection, but the menu entry appears only
            // when nothing is selected.
            properties.setToolbarVisible(ActionPredicates.IS_OPEN_PROJECT_VIEW);
        }
        public void run(ActionInput input) {
            // The chooser starts in the MATLAB current folder and allows several files. Cancelling
            // or closing it skips the project update entirely.
            MJFileChooser fc = new MJFileChooser();
            fc.setCurrentDirectory(new File(MatlabPath.getCWD()));
            fc.setDialogType(MJFileChooser.OPEN_DIALOG);
            fc.setDialogTitle(ExplorerResources.getString("newproject.addfiles.title"));
            fc.setMultiSelectionEnabled(true);
            if (fc.showDialog(Explorer.getInstance(), ExplorerResources.getString("newproject.addfiles.approvebutton")) == MJFileChooser.APPROVE_OPTION) {
                try {
                    // The chosen files are added to Explorer's current project. A failure while
                    // saving shows the save-project error dialog.
                    DocumentManager.addFilesToProject(Explorer.getInstance().getCurrentProject(), Arrays.asList(fc.getSelectedFiles()));
                } catch (IOException e) {
                    error(input, "saveproject.error", "saveproject.error.title");
                }
            }
        }
    },

    ADD_SELECTION_TO_CURRENT_PROJECT("context.add.currentproject") {
        protected void configure(ActionProperties properties) {
            properties.setToolbarIcon(DocumentIcon.ADD_FILE.getIcon());
            properties.setContextMenuSection(ContextMenuSections.MANIPULATE_PROJECT_FROM_CWD);
            // The predicates are combined through and: projects enabled, current-folder view, an
            // open project, and some selected file that is not yet a project file.
            properties.setEnabled(ActionPredicates.and(ActionPredicates.PROJECTS_ENABLED, ActionPredicates.IS_CURRENT_FOLDER_VIEW,
                ActionPredicates.PROJECT_IS_OPEN, ActionPredicates.ANY_NON_PROJECT_FILES_SELECTED));
            properties.setContextMenuVisible(ActionPredicates.and(ActionPredicates.PROJECTS_ENABLED, ActionPredicates.IS_CURRENT_FOLDER_VIEW, ActionPredicates.NONEMPTY_SELECTION));
            properties.setToolbarVisible(ActionPredicates.and(ActionPredicates.PROJECTS_ENABLED, ActionPredicates.IS_CURRENT_FOLDER_VIEW));
        }
        public void run(ActionInput input) {
            // The selection is copied into a new Vector before being handed over. The value
            // addToProject returns is ignored here, whereas the new-project actions keep it as
            // their stop callback.
            DocumentActionUtils.addToProject(input.getTable(), new Vector<Document>(input.getSelection()));
        }
    },

    NEW_FOLDER("context.newfolder") {
        protected void configure(ActionProperties properties) {
            properties.setToolbarIcon(DocumentIcon.NEW_FOLDER.getIcon());
            properties.setContextMenuSection(ContextMenuSections.NEW_RENAME_DELETE);
            properties.setEnabled(ActionPredicates.IS_CURRENT_FOLDER_VIEW);
            properties.setContextMenuVisible(ActionPredicates.and(ActionPredicates.EMPTY_SELECTION, ActionPredicates.IS_CURRENT_FOLDER_VIEW));
        }
        public void run(ActionInput input) {
            try {
                // The folder is created inside the current-folder context's location, and the view
                // then starts an in-place rename of the new document. If creation throws, no
                // rename is attempted and the new-folder error dialog appears.
                final Document created = DocumentManager.createNewDirectory(Explorer.getInstance().getCurrentDirectoryContext().getCurrent());
                Explorer.getInstance().getCurrentDirectoryView().renameNewDirectory(created);
            } catch (IOException e) {
                error(input, "newfolder.error", "newfolder.error.title");
            }
        }
    },

    NEW_PROJECT_FROM_CWD("context.newproject.fromcwd") {
        protected void configure(ActionProperties properties) {
            properties.setToolbarIcon(DocumentIcon.NEW_PROJECT_FROM_FOLDER.getIcon());
            properties.setContextMenuSection(ContextMenuSections.MANIPULATE_PROJECT_FROM_CWD);
            properties.setEnabled(ActionPredicates.and(ActionPredicates.PROJECTS_ENABLED, ActionPredicates.IS_CURRENT_FOLDER_VIEW));
            properties.setContextMenuVisible(ActionPredicates.and(ActionPredicates.PROJECTS_ENABLED,
                ActionPredicates.IS_CURRENT_FOLDER_VIEW, ActionPredicates.EMPTY_SELECTION));
            properties.setToolbarVisible(ActionPredicates.and(ActionPredicates.PROJECTS_ENABLED, ActionPredicates.IS_CURRENT_FOLDER_VIEW));
        }
        public void run(final ActionInput x) {
            // Switching to project mode first and deferring the rest through invokeLater makes the
            // dialog code run after the events already queued on the event dispatch thread by
            // then.
            Explorer.getInstance().switchToProjectMode();
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    // The current MATLAB folder, as a single Document, is the only item that will
                    // be added to the new project.
                    final Document createdFromCwd = DocumentManager.retrieveDocument(new File(MatlabPath.getCWD()));
                    JToolBar projectToolbar = ExplorerToolbar.getProjectToolbar().getComponent();
                    // This needs to be a final variable, to allow inner class access.
                    final Holder stop = new Holder();
                    new NewProjectDialog(Explorer.getInstance().getProjectContext(), new Runnable() {
                        public void run() {
                            // stop is assigned below, after the dialog is shown, so it is read here
                            // through stop.get() rather than captured up front.
                            ((Runnable)stop.get()).run();
                            Explorer.getInstance().switchToCwdMode();
                        }
                    }).show(projectToolbar, projectToolbar.getWidth() - 20, projectToolbar.getHeight());
                    // The value returned by addToProject is stored as the stop callback. The
                    // dialog's completion runnable casts it to Runnable, runs it, and then returns
                    // the explorer to current-folder mode.
                    stop.set(DocumentActionUtils.addToProject(x.getTable(), new Vector<Document>(Arrays.asList(createdFromCwd))));
                }
            });
        }
    },

    NEW_PROJECT_FROM_SELECTION("context.newproject.fromsel") {
        protected void configure(ActionProperties properties) {
            properties.setContextMenuSection(ContextMenuSections.MANIPULATE_PROJECT_FROM_CWD);
            properties.setEnabled(ActionPredicates.and(ActionPredicates.PROJECTS_ENABLED, ActionPredicates.IS_CURRENT_FOLDER_VIEW, ActionPredicates.NONEMPTY_SELECTION));
            properties.setContextMenuVisible(ActionPredicates.and(ActionPredicates.PROJECTS_ENABLED,
                ActionPredicates.IS_CURRENT_FOLDER_VIEW, ActionPredicates.NONEMPTY_SELECTION));
            properties.setToolbarVisible(ActionPredicates.and(ActionPredicates.PROJECTS_ENABLED, ActionPredicates.IS_CURRENT_FOLDER_VIEW));
        }
        // Same flow as NEW_PROJECT_FROM_CWD, except that the items added are the table selection.
        // That selection is read inside the deferred runnable, so it is taken after the mode
        // switch, not when the action fired.
        public void run(final ActionInput x) {
            Explorer.getInstance().switchToProjectMode();
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    // This needs to be a final variable, to allow inner class access.
                    final Holder stop = new Holder();
                    JToolBar projectToolbar = ExplorerToolbar.getProjectToolbar().getComponent();
                    new NewProjectDialog(Explorer.getInstance().getProjectContext(), new Runnable() {
                        public void run() {
                            // stop is assigned below, after the dialog is shown, so it is read here
                            // through stop.get() rather than captured up front.
                            ((Runnable)stop.get()).run();
                            Explorer.getInstance().switchToCwdMode();
                        }
                    }).show(projectToolbar, projectToolbar.getWidth() - 20, projectToolbar.getHeight());
                    stop.set(DocumentActionUtils.addToProject(x.getTable(), new Vector<Document>(x.getSelection())));
                }
            });
        }
    },


    BACK("context.back") {
        protected void configure(ActionProperties properties) {
            properties.setKeyBindingId("jump-list-prev");
            // Being bound to all components means installKeyBindings still installs this binding
            // when called with all true. Only BACK, FORWARD, FIND_FILES and REFRESH set this.
            properties.setBoundToAllComponents(true);
            properties.setToolbarIcon(DocumentIcon.BACK.getIcon());
            properties.setContextMenuSection(ContextMenuSections.MISC);
            properties.setEnabled(ActionPredicates.HAS_PREVIOUS_LOCATION);
            properties.setContextMenuVisible(ActionPredicates.EMPTY_SELECTION);
        }

        public void run(ActionInput input) {
            // Back uses the context's goBack, while FORWARD sets the current location to
            // getNextLocation. The two directions go through different context methods.
            Explorer.getInstance().getCurrentContext().goBack();
        }
    },

    FORWARD("context.forward") {
        protected void configure(ActionProperties properties) {
            properties.setKeyBindingId("jump-list-next");
            properties.setBoundToAllComponents(true);
            properties.setToolbarIcon(DocumentIcon.FORWARD.getIcon());
            properties.setContextMenuSection(ContextMenuSections.MISC);
            properties.setEnabled(ActionPredicates.HAS_NEXT_LOCATION);
            properties.setContextMenuVisible(ActionPredicates.EMPTY_SELECTION);
        }

        public void run(ActionInput input) {
            DocumentContext context = Explorer.getInstance().getCurrentContext();
            // Enabled only when HAS_NEXT_LOCATION holds, so getNextLocation is read only when the
            // predicate says one exists.
            context.setCurrent(context.getNextLocation());
        }
    },

    SELECT_TO_BEGINNING("context.selectToBeginning") {
        protected void configure(ActionProperties properties) {
            properties.setKeyBindingId("selection-begin");
        }

        public void run(ActionInput input) {
            // An anchor of -1 means no anchor row, and the action then does nothing.
            int anchorSelection = input.getTable().getSelectionModel().getAnchorSelectionIndex();
            if (anchorSelection > -1) {
                input.getTable().clearSelection();
                // setSelectionInterval keeps the anchor at its first argument and puts the lead at
                // the second. With anchor 5, rows 0 to 5 end up selected, the anchor stays at 5
                // and the lead moves to 0, and row 0 is scrolled into view.
                input.getTable().getSelectionModel().setSelectionInterval(anchorSelection, 0);
                input.getTable().scrollRowToVisible(0);
            }
        }
    },

    SELECT_TO_END("context.selectToEnd") {
        protected void configure(ActionProperties properties) {
            properties.setKeyBindingId("selection-end");
        }

        public void run(ActionInput input) {
            int anchorSelection = input.getTable().getSelectionModel().getAnchorSelectionIndex();
            if (anchorSelection > -1) {
                // With 10 rows and anchor 3, last is 9 and rows 3 to 9 are selected. The previous
                // selection is cleared first so that only this range remains.
                final int last = input.getTable().getRowCount() - 1;
                input.getTable().clearSelection();
                input.getTable().getSelectionModel().setSelectionInterval(anchorSelection, last);
                input.getTable().scrollRowToVisible(last);
            }
        }
    },

    MOVE_TO_BEGINNING("context.moveToBeginning") {
        protected void configure(ActionProperties properties) {
            properties.setKeyBindingId("caret-begin");
        }

        public void run(ActionInput input) {
            // With an empty table, row 0 does not exist, so nothing is selected or scrolled.
            // Otherwise exactly row 0 becomes the selection.
            if (input.getTable().getRowCount() > 0) {
                input.getTable().getSelectionModel().setSelectionInterval(0,0);
                input.getTable().scrollRowToVisible(0);
            }
        }
    },

    MOVE_TO_END("context.moveToEnd") {
        protected void configure(ActionProperties properties) {
            properties.setKeyBindingId("caret-end");
        }

        public void run(ActionInput input) {
            if (input.getTable().getRowCount() > 0) {
                // For 10 rows, last is 9 and only row 9 stays selected. The row-count guard
                // prevents a last index of -1 on an empty table.
                final int last = input.getTable().getRowCount() - 1;
                input.getTable().getSelectionModel().setSelectionInterval(last,last);
                input.getTable().scrollRowToVisible(last);
            }
        }
    },

    ADD_PROJECT_TO_PATH("context.addtopath.project") {
        protected void configure(ActionProperties properties) {
            properties.setContextMenuSection(ContextMenuSections.MISC);
            // Tied to the project list view, so here the selection holds projects rather than
            // files.
            properties.setEnabled(ActionPredicates.and(ActionPredicates.IS_PROJECT_LIST_VIEW, ActionPredicates.NONEMPTY_SELECTION));
            properties.setContextMenuVisible(ActionPredicates.and(ActionPredicates.IS_PROJECT_LIST_VIEW, ActionPredicates.NONEMPTY_SELECTION));
        }

        public void run(ActionInput input) {
            DocumentActionManager.addToPath(true, false, null, input.getSelectionArray());
        }
    },

    ADD_CURRENT_FOLDER_TO_PATH("context.submenu.addtopath.currentfolder") {
        protected void configure(ActionProperties properties) {
            properties.setContextMenuSection(ContextMenuSections.ADD_TO_PATH);
            // configure sets only the section and visibility. The enabled state is whatever
            // ActionProperties yields when no enabled predicate has been set.
            properties.setContextMenuVisible(ActionPredicates.and(ActionPredicates.IS_CURRENT_FOLDER_VIEW,
                                                                  ActionPredicates.EMPTY_SELECTION));
        }
        public void run(ActionInput input) {
            // The current-folder context's location is added, not the selection. This is why the
            // entry is visible only when nothing is selected.
            DocumentActionManager.addToPath(true, false, null, Explorer.getInstance().getCurrentDirectoryContext().getCurrent());
        }
    },

    ADD_SELECTED_FOLDERS_TO_PATH("context.submenu.addtopath.selected") {
        protected void configure(ActionProperties properties) {
            properties.setContextMenuSection(ContextMenuSections.ADD_TO_PATH);
            properties.setEnabled(ActionPredicates.ANY_DIRECTORIES_SELECTED);
            properties.setContextMenuVisible(ActionPredicates.and(ActionPredicates.IS_CURRENT_FOLDER_VIEW, ActionPredicates.NONEMPTY_SELECTION));
        }
        public void run(ActionInput input) {
            DocumentActionManager.addToPath(true, false, null, input.getSelectionArray());
        }
    },

    ADD_SELECTED_FOLDERS_RECURSIVE("context.submenu.addtopath.selected.recursive") {
        protected void configure(ActionProperties properties) {
            properties.setContextMenuSection(ContextMenuSections.ADD_TO_PATH);
            properties.setEnabled(ActionPredicates.ANY_DIRECTORIES_SELECTED);
            properties.setContextMenuVisible(ActionPredicates.and(ActionPredicates.IS_CURRENT_FOLDER_VIEW, ActionPredicates.NONEMPTY_SELECTION));
        }
        public void run(ActionInput input) {
            // The second argument is true here, where the other add-to-path calls pass false. That
            // is the only difference from ADD_SELECTED_FOLDERS_TO_PATH.
            DocumentActionManager.addToPath(true, true, null, input.getSelectionArray());
        }
    },

    FIND_FILES("context.FindinFiles") {
        protected void configure(ActionProperties properties) {
            properties.setKeyBindingId("find-files");
            properties.setBoundToAllComponents(true);
            properties.setToolbarIcon(CommonIcon.FIND_FILES.getIcon());
            properties.setContextMenuSection(ContextMenuSections.MISC);
            properties.setContextMenuVisible(ActionPredicates.EMPTY_SELECTION);
        }
        public void run(ActionInput input) {
            // The launcher receives nothing from the input, so the action behaves the same in any
            // view.
            FindFilesLauncher.launch();
        }
    },

    /**
     * Only run is overridden. configure falls back to the base version, which sees the non-null
     * command mlintrpt and sets the reports section and predicates, but run below never uses that
     * command string.
     */
    REPORTS_MLINT("context.submenu.reports.mlint", ReportIcon.MLINT, "mlintrpt") {
        public void run(ActionInput input) {
            String reportDirectory = MLintPrefsUtils.getActiveConfiguration().getFile().getAbsolutePath();
            // The active configuration's path is passed through StringUtils.quoteSingleQuotes
            // before being placed inside a single-quoted MATLAB literal. Without this, a quote in
            // the path would end the literal early.
            final String runReportMLint = "mlintrpt(cd, 'dir', '" + StringUtils.quoteSingleQuotes(reportDirectory) + "')";
            MatlabUtils.getMatlab().eval(runReportMLint, ignoreResult());
        }
    },

    /**
     * Constants without a body use the base configure and run, which read the icon and command
     * given here. For example, REPORTS_TODO evaluates runreport('dofixrpt').
     */
    REPORTS_TODO("context.submenu.reports.todo", ReportIcon.TODO, "dofixrpt"),
    REPORTS_HELP("context.submenu.reports.help", ReportIcon.HELP, "helprpt"),
    REPORTS_CONTENTS("context.submenu.reports.contents", ReportIcon.CONTENTS, "contentsrpt"),
    REPORTS_DEPEND("context.submenu.reports.depen", ReportIcon.DEPENDENCY, "deprpt"),
    REPORTS_COV("context.submenu.reports.cov", ReportIcon.PROFILER, "coveragerpt"),


    BUILD("context.build") {
        protected void configure(ActionProperties properties) {
            properties.setToolbarIcon(DocumentIcon.BUILD.getIcon());
            properties.setContextMenuSection(ContextMenuSections.MISC);
            // The predicates are combined through and: an open project, an installed build target,
            // and a build configuration.
            properties.setEnabled(ActionPredicates.and(ActionPredicates.PROJECT_IS_OPEN, ActionPredicates.ANY_BUILD_TARGETS_INSTALLED, ActionPredicates.PROJECT_HAS_BUILD_CONFIG));
            properties.setContextMenuVisible(ActionPredicates.and(ActionPredicates.IS_OPEN_PROJECT_VIEW, ActionPredicates.ANY_BUILD_TARGETS_INSTALLED));
            properties.setToolbarVisible(ActionPredicates.and(ActionPredicates.IS_OPEN_PROJECT_VIEW,
                ActionPredicates.ANY_BUILD_TARGETS_INSTALLED));
        }

        public void run(ActionInput input) {
            Project project = Explorer.getInstance().getCurrentProject();
            // The project's default build configuration supplies both the target that builds and
            // the configuration passed back to it.
            BuildConfiguration config = BuildController.getDefaultBuildConfiguration(project);
            config.getTarget().build(project, config);
        }
    },

    MAKE_INSTALLER("context.installer") {
        protected void configure(ActionProperties properties) {
            properties.setToolbarIcon(DocumentIcon.INSTALLER.getIcon());
            properties.setContextMenuSection(ContextMenuSections.MISC);
            properties.setEnabled(ActionPredicates.and(ActionPredicates.PROJECT_IS_OPEN, ActionPredicates.ANY_BUILD_TARGETS_INSTALLED,
                ActionPredicates.PROJECT_SUPPORTS_INSTALLER));
            properties.setContextMenuVisible(ActionPredicates.and(ActionPredicates.IS_OPEN_PROJECT_VIEW,
                ActionPredicates.ANY_BUILD_TARGETS_INSTALLED));
            properties.setToolbarVisible(ActionPredicates.and(ActionPredicates.IS_OPEN_PROJECT_VIEW,
                ActionPredicates.ANY_BUILD_TARGETS_INSTALLED));
        }

        public void run(ActionInput input) {
            Project project = Explorer.getInstance().getCurrentProject();
            final BuildConfiguration config = BuildController.getDefaultBuildConfiguration(project);
            // An anonymous subclass overrides createDialog so the dialog title uses the same
            // resource string as the approve button.
            final MJFileChooser chooser = new MJFileChooser(MatlabPath.getCWD()) {
                protected JDialog createDialog(Component parent) throws HeadlessException {
                    JDialog dialog = super.createDialog(parent);
                    dialog.setTitle(ExplorerResources.getString("build.installer.approve"));
                    return dialog;
                }
            };
            // Removing the accept-all filter leaves only InstallerFileFilter instances. The cast
            // after approval depends on this.
            chooser.setAcceptAllFileFilterUsed(false);
            // One filter is added for each installer type the target supports, so the chosen
            // filter identifies the installer type.
            for (InstallerType ty: config.getTarget().getSupportedInstallerTypes()) {
                chooser.addChoosableFileFilter(new InstallerFileFilter(ty));
            }
            chooser.setApproveButtonText(ExplorerResources.getString("build.installer.approve"));
            if (chooser.showSaveDialog(Explorer.getInstance()) == MJFileChooser.APPROVE_OPTION) {
                // The installer type comes from the filter active when the user approved, and the
                // destination comes from the selected file.
                InstallerType type = ((InstallerFileFilter)chooser.getFileFilter()).getType();
                config.getTarget().makeInstaller(project, type, chooser.getSelectedFile(), config);
            }
        }
    },

    REFRESH("context.refresh") {
        protected void configure(ActionProperties properties) {
            properties.setKeyBindingId("refresh");
            properties.setBoundToAllComponents(true);
            properties.setContextMenuSection(ContextMenuSections.REFRESH);
            properties.setContextMenuVisible(ActionPredicates.either(ActionPredicates.IS_CURRENT_FOLDER_VIEW, ActionPredicates.IS_OPEN_PROJECT_VIEW));
        }

        public void run(ActionInput input) {
            // With a selection, both the current location and the selected documents are
            // refreshed. Without one, only the current location is refreshed.
            if (!input.getSelection().isEmpty()) {
                DocumentManager.refresh(input.getContext().getCurrent());
                DocumentManager.refresh(input.getSelection());
            } else {
                DocumentManager.refresh(input.getContext().getCurrent());
            }
        }
    },

    UP_ONE_LEVEL("context.up") {
        protected void configure(ActionProperties properties) {
            properties.setKeyBindingId("up-one-level");
            properties.setToolbarIcon(FolderIcon.DIR_UP.getIcon());
            properties.setContextMenuSection(ContextMenuSections.MISC);
            properties.setEnabled(ActionPredicates.HAS_PARENT_LOCATION);
            // The menu entry needs an empty selection and either the current-folder view or the
            // open project view. Enabled depends only on HAS_PARENT_LOCATION.
            properties.setContextMenuVisible(ActionPredicates.and(ActionPredicates.EMPTY_SELECTION,
                ActionPredicates.either(ActionPredicates.IS_CURRENT_FOLDER_VIEW,
                    ActionPredicates.IS_OPEN_PROJECT_VIEW)));
        }

        public void run(ActionInput input) {
            // Navigates the input's context to the parent of its current location. Going through
            // setCurrent fires navigation listeners, which in turn refresh the actions.
            input.getContext().setCurrent(input.getContext().getCurrent().getParent());
        }
    },

    CUT("context.cut") {
        protected void configure(ActionProperties properties) {
            properties.setKeyBindingId("cut-to-clipboard");
            properties.setToolbarIcon(CommonIcon.CUT.getIcon());
            properties.setContextMenuSection(ContextMenuSections.DATA_TRANSFER);
            properties.setEnabled(ActionPredicates.CAN_CUT);
            properties.setContextMenuVisible(ActionPredicates.NONEMPTY_SELECTION);
        }

        public void run(ActionInput input) {
            // Cutting is left to the table, and the CAN_CUT predicate decides availability. COPY
            // and PASTE follow the same pattern.
            input.getTable().cut();
        }
    },

    COPY("context.copy") {
        protected void configure(ActionProperties properties) {
            properties.setKeyBindingId("copy-to-clipboard");
            properties.setToolbarIcon(CommonIcon.COPY.getIcon());
            properties.setContextMenuSection(ContextMenuSections.DATA_TRANSFER);
            properties.setEnabled(ActionPredicates.CAN_COPY);
            properties.setContextMenuVisible(ActionPredicates.NONEMPTY_SELECTION);
        }

        public void run(ActionInput input) {
            input.getTable().copy();
        }
    },

    PASTE("context.paste") {
        protected void configure(ActionProperties properties) {
            properties.setKeyBindingId("paste-from-clipboard");
            properties.setToolbarIcon(CommonIcon.PASTE.getIcon());
            properties.setContextMenuSection(ContextMenuSections.DATA_TRANSFER);
            // No menu visibility predicate is set, unlike CUT and COPY.
            properties.setEnabled(ActionPredicates.CAN_PASTE);
        }

        public void run(ActionInput input) {
            input.getTable().paste();
        }
    },

    SUBMIT_CWD_TO_FILE_EXCHANGE("context.fxdir") {
        public void configure(ActionProperties properties) {
            properties.setContextMenuSection(ContextMenuSections.MISC);
            properties.setEnabled(ActionPredicates.FILE_EXCHANGE_AVAILABLE);
            properties.setContextMenuVisible(ActionPredicates.and(ActionPredicates.FILE_EXCHANGE_AVAILABLE, ActionPredicates.EMPTY_SELECTION));
        }

        public void run(ActionInput input) {
            // A single-element list holding the MATLAB current folder is submitted, regardless of
            // the selection.
            List<File> files = Arrays.asList(new File(MatlabPath.getCWD()));
            DocumentActionUtils.submitToFileExchange(files);
        }
    },

    SUBMIT_SEL_TO_FILE_EXCHANGE("context.fxsel") {
        public void configure(ActionProperties properties) {
            properties.setContextMenuSection(ContextMenuSections.MISC);
            properties.setEnabled(ActionPredicates.and(ActionPredicates.FILE_EXCHANGE_AVAILABLE, ActionPredicates.NONEMPTY_SELECTION));
            properties.setContextMenuVisible(ActionPredicates.and(ActionPredicates.FILE_EXCHANGE_AVAILABLE, ActionPredicates.NONEMPTY_SELECTION));
        }

        public void run(ActionInput input) {
            // The selected documents are mapped to their files in selection order before
            // submission.
            List<File> files = DocumentUtils.documentsToFiles(input.getSelection());
            DocumentActionUtils.submitToFileExchange(files);
        }
    },;

    /**
     * Java initialises these fields after all enum constants exist and before the static block
     * below, in textual order. The block's first refreshActions reaches sSelectedFilesDiffAction
     * and sFileDiffToolMenu through getContributor, so these fields must stay above the block.
     */
    private static final DocumentDiffToolInfo sDiffToolInfo = new DocumentDiffToolInfo();
    /**
     * The diff menu and the selected-files diff action share one DocumentDiffToolInfo.
     */
    private static FileDiffToolMenu sFileDiffToolMenu = new FileDiffToolMenu(sDiffToolInfo);
    /**
     * This provider feeds the source control menu and receives the selected files each time that
     * menu is contributed.
     */
    private static SccProvider sProvider = new SccProvider();
    private static SelectedFilesDiffToolAction sSelectedFilesDiffAction = new SelectedFilesDiffToolAction(sDiffToolInfo);
    /**
     * Built once per constant in the constructor. The same instance is enabled or disabled by
     * refreshes and placed in menus, toolbars and action maps.
     */
    private final MJAbstractAction fAction;
    /**
     * Filled by configure during construction. It is read on every refresh and by the toolbar,
     * section and key-binding helpers.
     */
    private final ActionProperties fProperties;
    /**
     * Resource key for the action's label, and also the map key in the toolbar helper results.
     */
    private final String fKey;
    /**
     * Null except for the report constants. A non-null value is what makes the base configure and
     * run act instead of throwing.
     */
    private final String fReportCommand;
    private final ReportIcon fReportIcon;

    static {
        // Refresh actions whenever the set of opened projects changes...
        final Explorer explorer = Explorer.getInstance();
        // Changes to the open project list, whether in structure or in documents, trigger a full
        // refresh regardless of which view is active.
        DocumentManager.openProjectList().addChangeListener(new DocumentListListener() {
            public void structureChanged(List<DocumentList> beforeProjects,
                                         List<DocumentList> afterProjects,
                                         List<DocumentList> affectedProjects) {
                refreshActions();
            }

            public void documentsChanged(List<Document> beforeProjects,
                                         List<Document> afterProjects,
                                         List<Document> affectedProjects) {
                refreshActions();
            }
        });
        // One refresh at class initialisation gives every action an enabled state before any
        // change event arrives.
        refreshActions();
        explorer.getProjectContext().addNavigationListener(new DocumentNavigationListener() {
            public void navigationChange(DocumentList from, DocumentList to) {
                // Navigation in the project context counts only while that context is the current
                // one. Moves in a hidden context do not cause a refresh.
                if (explorer.getCurrentContext() == explorer.getProjectContext()) {
                    refreshActions();
                }
            }
        });
        explorer.getCurrentDirectoryContext().addNavigationListener(new DocumentNavigationListener() {
            public void navigationChange(DocumentList from, DocumentList to) {
                // Same filter for the current-folder context: it refreshes only while that context
                // is the current one.
                if (explorer.getCurrentContext() == explorer.getCurrentDirectoryContext()) {
                    refreshActions();
                }
            }
        });
        explorer.addViewSwitchListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                // Switching views changes which context and table the predicates see, so every
                // action is re-evaluated.
                refreshActions();
            }
        });
        // One listener instance serves both tables. A selection change in either table refreshes
        // every action.
        final GroupingTableSelectionListener tableListener = new GroupingTableSelectionListener<Document>() {
            @Override
            public void valueChanged(List<Document> selectedNodes) {
                refreshActions();
            }
        };
        explorer.getCurrentDirectoryView().getTable().addSelectionListener(tableListener);
        explorer.getProjectView().getTable().addSelectionListener(tableListener);
    }

    private static void refreshActions() {
        // The refresh is posted through MJUtilities.runOnEventDispatchThread so that Swing action
        // state changes on the event dispatch thread. contribute(null) only updates enabled flags,
        // because each menu-building branch checks that context is not null.
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                getContributor().contribute(null);
            }
        });
    }

    private DocumentActions(String key) {
        // Non-report constants get a null icon and a null command, which steers the base configure
        // and run to throw unless the constant overrides them.
        this(key, null, null);
    }

    private DocumentActions(String key, ReportIcon icon, String command) {
        fKey = key;
        fProperties = new ActionProperties();
        // fReportIcon and fReportCommand must be assigned before configure runs, because the base
        // configure reads them. With configure called first, every report constant would see null
        // and throw.
        fReportIcon = icon;
        fReportCommand = command;
        // configure is overridable and runs inside the constructor. Constant bodies override it,
        // so each constant fills its own properties here.
        configure(fProperties);

        // The label comes from the resource string for key. actionPerformed builds a new
        // ActionInput each time it fires, so run sees the state at that moment, not at
        // construction.
        fAction = new MJAbstractAction(ExplorerResources.getString(key)) {
            public void actionPerformed(ActionEvent e) {
                run(new ActionInput());
            }
        };

        if (fProperties.getKeyBindingId() != null) {
            // The action is registered under the binding id in the Explorer group. The keystrokes
            // themselves are added to component input maps later by installKeyBindings.
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("Explorer", fProperties.getKeyBindingId(), fAction);
        }

        // A null icon is set explicitly when none was configured. The toolbar helpers filter on
        // getButtonOnlyIcon() being non-null.
        if (fProperties.getToolbarIcon() != null) {
            fAction.setButtonOnlyIcon(fProperties.getToolbarIcon());
        } else {
            fAction.setButtonOnlyIcon(null);
        }
        fAction.setName(ExplorerResources.getString(key));
    }

    /**
     * Configure property values which are unique to each action.
     */
    protected void configure(ActionProperties properties) {
        // Used by constants that have no configure body. Report constants get the reports section
        // and current-folder-view predicates. Any other constant throws, and since this happens
        // during constant construction it surfaces as a failure of class initialisation.
        if (fReportCommand != null) {
            properties.setToolbarIcon(fReportIcon.getIcon());
            properties.setContextMenuSection(ContextMenuSections.REPORTS);
            properties.setEnabled(ActionPredicates.IS_CURRENT_FOLDER_VIEW);
            properties.setContextMenuVisible(ActionPredicates.IS_CURRENT_FOLDER_VIEW);
        } else {
            throw new IllegalStateException("The configure method needs to be implemented in " + this);
        }
    }

    public void run(ActionInput input) {
        if (fReportCommand != null) {
            // The stored command is wrapped in runreport. For REPORTS_HELP this evaluates
            // runreport('helprpt').
            final String runReportCommand = "runreport('" + fReportCommand + "')";
            MatlabUtils.getMatlab().eval(runReportCommand, ignoreResult());
        } else {
            throw new IllegalStateException("The run method needs to be implemented in " + this);
        }
    }

    private static void error(ActionInput input, String textKey, String titleKey) {
        // The dialog is parented to the input's table, with text and title looked up from the
        // resource bundle by key.
        MJOptionPane.showMessageDialog(input.getTable(),
            ExplorerResources.getString(textKey),
            ExplorerResources.getString(titleKey),
            MJOptionPane.ERROR_MESSAGE);
    }

    private static CompletionObserver ignoreResult() {
        // A no-op observer: the evaluation's flags and result are discarded, so callers of eval
        // here never see failures.
        return new CompletionObserver() {
            public void completed(int flags, Object result) {
            }
        };
    }

    public static DynamicMenuContributor<Document> getContributor() {
        // The diff action and diff menu statuses are updated each time a contributor is requested,
        // which includes every refreshActions call.
        sSelectedFilesDiffAction.updateActionStatus();
        sFileDiffToolMenu.updateActionStatus();
        return new DynamicMenuContributor<Document>() {
            public void contribute(DynamicMenuContext<Document> context) {
                // These values are computed once per contribution from the current context:
                // whether its location belongs to a project, and whether it is the project list
                // itself.
                final DocumentContext dcontext = Explorer.getInstance().getCurrentContext();
                final Set<ContextMenuSections> sectionsContributedAsSubmenus = new HashSet<ContextMenuSections>();
                final boolean insideAProject = (DocumentUtils.getProject(dcontext.getCurrent()) != null);
                final boolean inProjectList = dcontext.getCurrent().equals(DocumentManager.getProjectList());
                // One ActionInput serves every predicate check in this pass, so all actions are
                // judged against the same selection and view.
                final ActionInput input = new ActionInput();

                // Actions are handed to the context in enum declaration order, so reordering
                // constants changes their order within each section.
                for (DocumentActions action: values()) {
                    ContextMenuSections menuSection = action.fProperties.getContextMenuSection();
                    // A section that allows submenus is added only the first time one of its
                    // actions is met, before that action is added. The set prevents adding it
                    // twice. With a null context, nothing is added.
                    if (menuSection != null && context != null && menuSection.getSection().isSubMenuAllowed() && !sectionsContributedAsSubmenus.contains(menuSection)) {
                        sectionsContributedAsSubmenus.add(menuSection);
                        context.addSection(menuSection.getSection());
                    }
                    // Enabled state is set whether or not a context exists, so the null-context
                    // refresh still updates toolbar buttons and key-bound actions.
                    action.fAction.setEnabled(action.fProperties.isEnabled(input));
                    // An action goes into the menu only if it has a section and its visible
                    // predicate accepts the input.
                    if (context != null && menuSection != null && action.fProperties.isContextMenuVisible(input)) {
                        context.addAction(menuSection.getSection(), action.fAction);
                    }
                }

                // Diff entries only outside the project list and when there is a selection
                if (!inProjectList && context != null && !input.getSelection().isEmpty()) {
                    context.addAction(ContextMenuSections.DIFF_SCM.getSection(), sSelectedFilesDiffAction.getAction());
                    context.addComponent(ContextMenuSections.DIFF_SCM.getSection(), sFileDiffToolMenu.getMenu());
                }
                // The source control menu has one more condition than the diff entries: the
                // current location must not belong to a project. The provider is then told which
                // files are selected.
                if (!inProjectList && !insideAProject && context != null && !input.getSelection().isEmpty()) {
                    // The source control menu
                    context.addComponent(ContextMenuSections.DIFF_SCM.getSection(), MWSccManager.getSccMenu(sProvider));
                    sProvider.selectionChanged(DocumentUtils.documentsToFiles(input.getSelection()));
                }

                // finally if nothing is selected - add the submenu for new file options
                if (!inProjectList && input.getSelection().isEmpty() && context != null) {
                    // The new-file options are built from the input's context and view, then added
                    // one by one to a submenu labelled with the tooltip.newfile resource string.
                    List<Action> newFileOptions = MenuUtils.getNewFileOptions(input.getContext(), input.getView());
                    MJMenu newFileOptionSubMenu = new MJMenu(ExplorerResources.getString("tooltip.newfile"));
                    for (Action action : newFileOptions) {
                        newFileOptionSubMenu.add(action);
                    }
                    // Add submenu
                    context.addComponent(ContextMenuSections.NEW_RENAME_DELETE.getSection(), newFileOptionSubMenu);
                }
            }
        };
    }

    /**
     * Get this action.
     *
     * @return the action
     */
    public MJAbstractAction getAction() {
        return fAction;
    }

    /**
     * Get the string key for this action.
     */
    public String getKey() {
        return fKey;
    }


    public static LinkedHashMap<String, Action> getActionsAllowedOnCwdToolbar() {
        // Map required to preserve insertion order:
        final LinkedHashMap<String, Action> actions = new LinkedHashMap<String, Action>();
        // The input is built on the current-folder view, so toolbar-visible predicates are judged
        // for that view regardless of which view is showing.
        final ActionInput input = new ActionInput(Explorer.getInstance().getCurrentDirectoryView());
        for (final DocumentActions documentActions: DocumentActions.values()) {
            // Filter out any actions not suitable for the current folder toolbar
            if (documentActions.getAction().getButtonOnlyIcon() != null &&
                    documentActions.fProperties.isToolbarVisible(input)) {
                actions.put(documentActions.fKey, documentActions.getAction());
            }
        }
        return actions;
    }

    /**
     * Differs from getActionsAllowedOnCwdToolbar only by skipping the visibility check. Every
     * constant with an icon is included, report constants among them.
     */
    public static LinkedHashMap<String, Action> getDefaultCwdToolbarActions() {
        // Map required to preserve insertion order:
        final LinkedHashMap<String, Action> actions = new LinkedHashMap<String, Action>();
        for (final DocumentActions documentActions : DocumentActions.values()) {
            // Filter out any actions without a toolbar icon
            if (documentActions.getAction().getButtonOnlyIcon() != null) {
                actions.put(documentActions.fKey, documentActions.getAction());
            }
        }
        return actions;
    }

    public static LinkedHashMap<String, Action> getActionsAllowedOnProjectToolbar() {
        // Map required to preserve insertion order:
        final LinkedHashMap<String, Action> actions = new LinkedHashMap<String, Action>();
        // Same filter as the current-folder version, but the predicates are judged against an
        // input built on the project view.
        final ActionInput input = new ActionInput(Explorer.getInstance().getProjectView());
        for (final DocumentActions documentActions: DocumentActions.values()) {
            // Filter out any actions not suitable for the project toolbar
            if (documentActions.getAction().getButtonOnlyIcon() != null &&
                    documentActions.fProperties.isToolbarVisible(input)) {
                actions.put(documentActions.fKey, documentActions.getAction());
            }
        }
        return actions;
    }

    /**
     * Same loop and result as getDefaultCwdToolbarActions: every action with a toolbar icon, in
     * enum order.
     */
    public static LinkedHashMap<String, Action> getDefaultProjectToolbarActions() {
        // Map required to preserve insertion order:
        final LinkedHashMap<String, Action> actions = new LinkedHashMap<String, Action>();
        for (final DocumentActions documentActions: DocumentActions.values()) {
            // Filter out any actions without a toolbar icon
            if (documentActions.getAction().getButtonOnlyIcon() != null) {
                actions.put(documentActions.fKey, documentActions.getAction());
            }
        }
        return actions;
    }

    public static List<Action> getActions(ContextMenuSections section) {
        final List<Action> actions = new Vector<Action>();
        for (DocumentActions documentActions: DocumentActions.values()) {
            // Matches by identity with the given section, in enum order. A null section matches
            // nothing, because the null check comes first.
            if (documentActions.fProperties.getContextMenuSection() != null &&
                    documentActions.fProperties.getContextMenuSection() == section) {
                actions.add(documentActions.fAction);
            }
        }
        return actions;
    }

    public static void installKeyBindings(final JComponent component, boolean all) {
        // With all true, bindings fire when focus is anywhere inside the component and only
        // constants bound to all components are installed. With all false, bindings fire only
        // while the component has focus, and every constant with a binding id is installed.
        final int flag = all ? JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT : JComponent.WHEN_FOCUSED;
        final InputMap existingInputMap = component.getInputMap(flag);
        final MInputMap mInputMap = new MInputMap();
        // Making the old map the parent keeps existing bindings reachable for keys the new map
        // does not define, because Swing input maps fall back to their parent.
        mInputMap.setParent(existingInputMap);
        for (final DocumentActions action: DocumentActions.values()) {
            final String keyBindingId = action.fProperties.getKeyBindingId();
            if (keyBindingId != null && (!all || action.fProperties.isBoundToAllComponents())) {
                // Permanent delete gets a key listener instead of an input-map entry. Shift+Delete
                // runs it directly with a fresh ActionInput, but only while its action is enabled.
                // Since it is not bound to all components, this branch never runs when all is
                // true.
                if (keyBindingId.equals("permanent-delete")) {
                    component.addKeyListener(new KeyAdapter() {
                        public void keyPressed(KeyEvent e) {
                            if (e.getKeyCode() == KeyEvent.VK_DELETE && e.isShiftDown() && PERMANENT_DELETE.getAction().isEnabled()) {
                                PERMANENT_DELETE.run(new ActionInput());
                            }
                        }
                    });
                } else {
                    // The action map entry is keyed by the binding id. The manager then fills the
                    // new input map with the keystrokes for that id, linking keys to the action.
                    component.getActionMap().put(keyBindingId, action.getAction());
                    MatlabKeyBindings.getManager().addKeyBindings("Explorer", keyBindingId, mInputMap);
                }
            }
        }
        // The component's input map for the chosen condition is replaced by the new map, which
        // still chains to the old one.
        component.setInputMap(flag, mInputMap);
    }
}
