/*
 * Acts as the single desktop group that hosts Editor windows. It sets the group's icons, title,
 * toolbar and file-drop handling, and hooks ActionManager's open, open-as-text, new-file and
 * save-all observers. Each opened EditorViewClient is tracked, gets the shared editor event
 * listener, is announced to application listeners newest-first, and gets a desktop listener for
 * docking and activation. Title, icon, plus-button and Actions-menu updates are mirrored to
 * LiveEditorGroup, which also handles them when the component involved is not an EditorViewClient.
 * Dirty-state events recompute whether Save All is enabled.
 */
package com.mathworks.mde.editor;

import com.mathworks.common.icons.ProvisionalIcon;
import com.mathworks.matlab.api.datamodel.StorageLocation;
import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.matlab.api.editor.EditorApplicationListener;
import com.mathworks.matlab.api.editor.EditorEvent;
import com.mathworks.matlab.api.editor.EditorEventListener;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mde.desk.MLMenuMergeTag;
import com.mathworks.mde.editor.codepad.CodepadActionManager;
import com.mathworks.mde.editor.plugins.matlab.MatlabMenuContributor;
import com.mathworks.mde.editor.plugins.matlab.MatlabPluginUtils;
import com.mathworks.mde.editor.plugins.mlint.MLintMenuContributor;
import com.mathworks.mde.liveeditor.LiveEditorGroup;
import com.mathworks.mlservices.MLEditorServices;
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.mlwidgets.stack.StackComboBox;
import com.mathworks.mlwidgets.util.MatlabDropTargetListener;
import com.mathworks.mwswing.ExtendedAction;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.services.binding.MatlabKeyBindings;
import com.mathworks.util.FactoryUtils;
import com.mathworks.widgets.datamodel.FileStorageLocation;
import com.mathworks.widgets.desk.DTClient;
import com.mathworks.widgets.desk.DTClientAdapter;
import com.mathworks.widgets.desk.DTClientEvent;
import com.mathworks.widgets.desk.DTGroupAdapter;
import com.mathworks.widgets.desk.DTGroupBase;
import com.mathworks.widgets.desk.DTGroupEvent;
import com.mathworks.widgets.desk.DTGroupListener;
import com.mathworks.widgets.desk.DTUtilities;
import com.mathworks.widgets.desk.Desktop;

import java.awt.Component;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.SwingUtilities;

/**
 * Contains Editor toolbar.  Singleton.
 */
public class EditorGroup extends DTGroupBase {
    /**
     * Listeners are notified from the end of the list backwards, so the most recently added one
     * hears each event first.
     */
    private final List<EditorApplicationListener> fEditorApplicationListeners;
    /**
     * Clients are added on open and removed on close; readers only ever get copies.
     */
    private List<EditorViewClient> fEditorViewClients = new ArrayList<EditorViewClient>();
    /**
     * One listener object serves every editor, so removeEventListener on close detaches the same
     * instance that was added on open.
     */
    private final EditorEventListener fEditorEventListener = createEditorEventListener();

    /**
     * Runs during field initialisation while the field is still null, so getDefaultNewAction
     * creates the NewContextFileAction here.
     */
    private Action fPlusButtonAction = getDefaultNewAction();

    /**
     * Eagerly created when the class loads; getInstance only returns it.
     */
    private static EditorGroup sInstance = new EditorGroup();
    /**
     * Keeps the desktop group listener from being added twice when setParentDesktop is called more
     * than once.
     */
    private boolean fRegisteredDesktopListener;

    private static final String PLUS_BUTTON_NAME = "Mfile Plus";

    private EditorGroup() {
        fEditorApplicationListeners = new ArrayList<EditorApplicationListener>();

        setIcon(EditorUtils.EDITOR_ICON);
        setSmallIcon(EditorUtils.SMALL_ICON);
        setGroupName(EditorUtils.getEditorGroupName());
        setTitle(EditorUtils.getEditorGroupTitle());

        // Field initialisers have already run at this point, so the action passed here is
        // non-null.
        setNewAction(fPlusButtonAction);

        final MLDesktop desktop = MLDesktop.getInstance();
        // The classic toolbar with a stack combo box is only built when the desktop does not use
        // the toolstrip.
        if (!desktop.useToolstrip()) {
            setToolBarInfo(ActionManager.createGroupToolbarInfo(new StackComboBox()));
            setAllowToolBarRearrangement(true);
        }

        // A drop listener is only installed when EditorUtils.getMatlab() is non-null.
        if (EditorUtils.getMatlab() != null) {
            setDropListener(new EditorDropTargetListener());
        }

        // Setup Open Observer
        ActionManager.setOpenObserver(new Observer() {
            public void update(Observable o, Object arg) {
                doDesktopOpenFile();
            }
        });

        // Setup Open As Text Observer
        ActionManager.setOpenAsTextObserver(new Observer() {
            public void update(Observable o, Object arg) {
                doOpenAsText();
            }
        });

        // Setup New File Observer
        ActionManager.setNewFileObserver(new Observer() {
            public void update(Observable o, Object arg) {
                MLEditorServices.getEditorApplication().newEditor("");
            }
        });

        // Setup SaveAll Observer
        ActionManager.setSaveAllObserver(new Observer() {
            public void update(Observable o, Object arg) {
                saveAll();
            }
        });
    }

    /**
     * On the first non-null desktop, this registers the group listener and passes the desktop on
     * to LiveEditorGroup.
     */
    @Override
    public void setParentDesktop(final Desktop desktop) {
        super.setParentDesktop(desktop);

        if (desktop != null &&
                !fRegisteredDesktopListener) {
            fRegisteredDesktopListener = true;
            desktop.addGroupListener(EditorUtils.getEditorGroupName(), createDTGroupListener());

            //Initial Codepad toggle button state
            if (desktop.isGroupShowing(EditorUtils.getEditorGroupName())) {
                CodepadActionManager.groupOpened(EditorStartup.getParentDesktop());
            }
            LiveEditorGroup.getInstance().setParentDesktop(desktop);
        }
    }

    /**
     * Opens each chosen file as text, after first mapping its path through mapPFileToMFile.
     * Nothing happens unless the chooser's state is 0.
     */
    private static void doOpenAsText() {
        MJFileChooserPerPlatform fc = EditorUtils.createFileChooser(getActiveDirectory());
        fc.showOpenDialog(getComponentToParentDialogTo());

        if (fc.getState() == 0) {
            for (File f : fc.getSelectedFiles()) {
                String path = MFilePathUtil.mapPFileToMFile(f.getAbsolutePath());

                // Skip files that could not be mapped to a path.
                if (path == null || path.isEmpty()) {
                    continue;
                }

                File file = new File(path);
                // When the mapped path does not exist as given, it is resolved against the folder
                // of the selected file.
                if (!file.exists()) {
                    file = new File(f.getParent(), path);
                }
                MLEditorServices.getEditorApplication().openEditor(file);
            }
        }
    }

    private static void doDesktopOpenFile() {
        MLDesktop.getInstance().showOpenDialog(
                getActiveDirectory(),
                getComponentToParentDialogTo());
    }

    /**
     * Uses the folder of the active editor's file. It falls back to the FactoryUtils directory
     * seed when there is no active editor, the storage is not a file, or the file has no parent.
     */
    private static File getActiveDirectory() {
        final Editor activeEditor = MLEditorServices.getEditorApplication().getActiveEditor();
        final StorageLocation storageLocation = activeEditor == null ? null : activeEditor.getStorageLocation();

        final File activeDirectory = storageLocation != null &&
                storageLocation instanceof FileStorageLocation &&
                ((FileStorageLocation) storageLocation).getFile().getParentFile() != null
                ? ((FileStorageLocation) storageLocation).getFile().getParentFile()
                : new File(FactoryUtils.getDirectorySeed());
        assert activeDirectory != null : "Active directory should not be null.";
        return activeDirectory;
    }

    /**
     * Deferred to the Swing event thread; each open editor is asked to negotiate its own save.
     */
    private static synchronized void saveAll() {
        SwingUtilities.invokeLater(
                new Runnable() {
                    public void run() {
                        // The double cast goes through a raw List so the editor list can be
                        // treated as List of Editor.
                        List<Editor> editors = (List<Editor>) (List) MLEditorServices.getEditorApplication().getOpenEditors();
                        for (Editor editor : editors) {
                            editor.negotiateSave();
                        }
                    }
                }
        );
    }

    /**
     * Dialogs are parented to the active editor's component, or to the group component when no
     * editor is active.
     */
    private static Component getComponentToParentDialogTo() {
        return MLEditorServices.getEditorApplication().getActiveEditor() == null ?
                EditorUiUtils.getEditorGroupComponent() :
                MLEditorServices.getEditorApplication().getActiveEditor().getComponent();
    }

    /**
     * @return Singleton instance.
     */
    public static synchronized EditorGroup getInstance() {
        return sInstance;
    }

    /**
     * Lazily creates the plus-button action once; later calls return the same object.
     */
    public Action getDefaultNewAction() {
        if (fPlusButtonAction == null) {
            fPlusButtonAction = new NewContextFileAction();
            fPlusButtonAction.putValue(
                    "buttonIcon",
                    ProvisionalIcon.NEW_24.getIcon());
        }

        return fPlusButtonAction;
    }

    static String getTitle() {
        return (EditorUtils.getEditorGroupTitle());
    }

    List<EditorViewClient> getOpenEditorViewClients() {
        // Copying before wrapping means open or close events do not change a list a caller is
        // already iterating.
        return Collections.unmodifiableList(new ArrayList<EditorViewClient>(fEditorViewClients));
    }

    /**
     * Records the client, attaches the shared listener and notifies application listeners, in that
     * order. Then it watches desktop events for this client.
     */
    void doEditorViewClientOpened(final EditorViewClient editorViewClient) {
        fEditorViewClients.add(editorViewClient);
        editorViewClient.getEditor().addEventListener(fEditorEventListener);
        fireEditorOpened(editorViewClient.getEditor());

        MatlabDesktopServices.getDesktop().addClientListener(editorViewClient, new DTClientAdapter() {
            public void clientDocked(DTClientEvent e) {
                doUpdateTitleAndIcon(e.getClient());
            }

            public void clientUndocked(DTClientEvent e) {
                // Update the titles and icons from the previously selected client in the group.
                final DTClient client = DTUtilities.getPreviouslySelectedInGroup(MatlabDesktopServices.getDesktop(), EditorUtils.getEditorGroupName());
                if (client != null) {
                    // Postpone the update.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            doUpdateTitleAndIcon(client.getComponent());
                        }
                    });
                }
            }

            // The actions menu and Codepad state are refreshed on every activation. Title, icon
            // and plus button are only updated when the client is docked.
            public void clientActivated(DTClientEvent e) {
                Component c = e.getClient();
                doUpdateActionsMenu(c);
                CodepadActionManager.groupOpened(MLDesktop.getInstance());

                if (!MatlabDesktopServices.getDesktop().isClientDocked(c)) {
                    return;
                }

                doUpdateTitleAndIcon(c);
                doUpdatePlusButtonAction(c);
            }
        });
    }

    /**
     * Components that are not EditorViewClients belong to the Live Editor group, so the update is
     * forwarded there.
     */
    private void doUpdateTitleAndIcon(Component c) {
        if (c instanceof EditorViewClient) {
            updateTitleAndIcon();
        } else {
            LiveEditorGroup.getInstance().updateTitleAndIcon();
        }
    }

    private void doUpdatePlusButtonAction(Component c) {
        if (c instanceof EditorViewClient) {
            updatePlusButtonAction();
        } else {
            LiveEditorGroup.getInstance().updatePlusButtonAction();
        }
    }

    /**
     * Registers the plus action again under the desktop's new-mfile key binding and restores its
     * component name.
     */
    public void updatePlusButtonAction() {
        MatlabKeyBindings.getManager().addKeyBindingAndActionInfo(
                "MATLABDesktop",
                "new-mfile",
                (ExtendedAction) fPlusButtonAction);
        ((MJAbstractAction) fPlusButtonAction).setComponentName(PLUS_BUTTON_NAME);
    }

    /**
     * Applies the Editor's title and icons to this group and to LiveEditorGroup, so both show the
     * same values.
     */
    public void updateTitleAndIcon() {
        String textTitle = getTitle();
        Icon textSmallIcon = EditorUtils.SMALL_ICON;
        Icon textIcon = EditorUtils.EDITOR_ICON;

        updateTitledAndIcon(textTitle, textSmallIcon, textIcon);

        LiveEditorGroup liveEditorGroup = LiveEditorGroup.getInstance();
        liveEditorGroup.updateTitledAndIcon(textTitle, textSmallIcon, textIcon);
    }
    
    public void updateTitledAndIcon(String textTitle, Icon textSmallIcon, Icon textIcon) {
        setSmallIcon(textSmallIcon);
        setIcon(textIcon);
        setTitle(textTitle);
    }

    /**
     * Mirrors doEditorViewClientOpened: removes the client, detaches the shared listener and
     * notifies application listeners.
     */
    void doEditorViewClientClosed(EditorViewClient editorViewClient) {
        fEditorViewClients.remove(editorViewClient);
        editorViewClient.getEditor().removeEventListener(fEditorEventListener);
        fireEditorClosed(editorViewClient.getEditor());
    }

    // Listener for group open/close and dock/undock events.
    private static DTGroupListener createDTGroupListener() {
        return new DTGroupAdapter() {
            @Override
            public void groupOpened(DTGroupEvent e) {
                CodepadActionManager.groupOpened(EditorStartup.getParentDesktop());
            }

            @Override
            public void groupClosed(DTGroupEvent e) {
                CodepadActionManager.groupClosed(EditorStartup.getParentDesktop());
            }

            // Docking or undocking the whole group pushes the new docked state to every open
            // client.
            public void groupDocked(DTGroupEvent e) {
                notifyClientsGroupState(true);
            }

            public void groupUndocked(DTGroupEvent e) {
                notifyClientsGroupState(false);
            }
        };
    }

    private static void notifyClientsGroupState(boolean docked) {
        EditorGroup group = getInstance();
        for (EditorViewClient client : group.getOpenEditorViewClients()) {
            client.setIsDockedInDesktop(docked);
        }
    }

    /**
     * Stops at the first dirty editor. With no open clients, or none dirty, Save All is disabled.
     */
    public static void updateSaveAllEnablement() {
        EditorGroup group = getInstance();
        boolean atLeaseOneEditorDirty = false;
        for (EditorViewClient client : group.getOpenEditorViewClients()) {
            if (client.getEditor().isDirty()) {
                atLeaseOneEditorDirty = true;
                break;
            }
        }
        ActionManager.enableSaveAll(atLeaseOneEditorDirty);
    }

    /**
     * Drops are first offered to the Editor's file-drop handling; only drops it does not process
     * reach the default MATLAB handling.
     */
    private static class EditorDropTargetListener extends MatlabDropTargetListener {
        @Override
        public void drop(DropTargetDropEvent evt) {
            if (!EditorUtils.processFileDrop(evt)) {
                super.drop(evt);
            }
        }
    }

    private EditorEventListener createEditorEventListener() {
        return new EditorEventListener() {
            public void eventOccurred(EditorEvent e) {
                // A dirty-state change affects Save All and the actions menu, while activation
                // only affects the menu; other events are ignored.
                if (e.equals(EditorEvent.DIRTY_STATE_CHANGED)) {
                    updateSaveAllEnablement();
                    updateActionsMenu();
                }
                else if (e == EditorEvent.ACTIVATED) {
                    updateActionsMenu();
                }
            }
        };
    }

    private void doUpdateActionsMenu(Component c) {
        if (c instanceof EditorViewClient) {
            updateActionsMenu();
        } else {
            LiveEditorGroup.getInstance().updateActionsMenu();
        }
    }

    /**
     * A menu with the code analyzer and dependency report actions is built only for a MATLAB code
     * file or buffer. Otherwise null is passed, which clears the context menu in both groups.
     */
    public void updateActionsMenu() {
        MJMenu items = null;

        //add contributed actions to menu
        Editor editor = MLEditorServices.getEditorApplication().getActiveEditor();
        if (editor != null && MatlabPluginUtils.isMatlabCodeFileOrBuffer(editor)) {
            items = new MJMenu();
            items.add(MLintMenuContributor.createShowCodeAnalyzerReportAction(editor));
            items.add(MatlabMenuContributor.createShowDependencyReportAction(editor));
        }
        updateActionsMenu(items);
        LiveEditorGroup.getInstance().updateActionsMenu(items);
    }

    public void updateActionsMenu(MJMenu contextMenu) {
        setContextMenu(contextMenu);
    }

    /**
     * On construction it registers itself under the desktop's new-mfile key binding and gets the
     * plus-button name and the NEW_MFILE merge tag.
     */
    class NewContextFileAction extends MJAbstractAction {
        NewContextFileAction() {
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo(
                    "MATLABDesktop",
                    "new-mfile",
                    this);
            setComponentName(PLUS_BUTTON_NAME);

            MLMenuMergeTag.NEW_MFILE.setTag(this);
        }

        public void actionPerformed(ActionEvent e) {
            // With no active editor a new live script is created; otherwise a new blank M-file is
            // created.
            if (MLEditorServices.getEditorApplication().getActiveEditor() == null) {
                MLDesktop.getInstance().getNewLiveScriptFileAction().actionPerformed(null);
            } else {
                MLDesktop.getInstance().getNewBlankMFileAction().actionPerformed(null);
            }
        }
    }

    /**
     * No duplicate check, so a listener added twice is notified twice.
     */
    public void addEditorApplicationListener(EditorApplicationListener listener) {
        fEditorApplicationListeners.add(listener);
    }

    public void removeEditorApplicationListener(EditorApplicationListener listener) {
        // List.remove drops only the first matching entry.
        fEditorApplicationListeners.remove(listener);
    }

    private void fireEditorOpened(Editor editor) {
        // Fire in reverse order so that newest listeners get the event first.
        for (int i = fEditorApplicationListeners.size() - 1; i >= 0; i--) {
            fEditorApplicationListeners.get(i).editorOpened(editor);
        }
    }

    private void fireEditorClosed(Editor editor) {
        // Notified in the same newest-first order as editorOpened.
        for (int i = fEditorApplicationListeners.size() - 1; i >= 0; i--) {
            fEditorApplicationListeners.get(i).editorClosed(editor);
        }
    }
}
