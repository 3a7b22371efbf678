/*
 * Keeps the Live Editor's desktop group: its title, icons, "new" button action and context menu,
 * the list of open live editor clients, and listeners told when clients open and close. A single
 * instance is created when the class loads and registers itself with the desktop in its
 * constructor. When a client opens, it is recorded, listeners are notified, and a desktop listener
 * is attached that reacts to docking, undocking and activation. Each reaction updates this group
 * when the component involved is a LiveEditorClient and the editor group otherwise. Title, icon
 * and context-menu updates made here are also applied to the editor group, which shares the
 * "Editor" group name.
 */
package com.mathworks.mde.liveeditor;

import com.mathworks.common.icons.ApplicationIcon;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mde.editor.EditorGroup;
import com.mathworks.mde.editor.codepad.CodepadActionManager;
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.mwswing.ExtendedAction;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.services.binding.MatlabKeyBindings;
import com.mathworks.util.PlatformInfo;
import com.mathworks.mwswing.desk.DTClient;
import com.mathworks.mwswing.desk.DTClientAdapter;
import com.mathworks.mwswing.desk.DTClientEvent;
import com.mathworks.mwswing.desk.DTGroupBase;
import com.mathworks.mwswing.desk.DTUtilities;
import com.mathworks.mwswing.desk.Desktop;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.SwingUtilities;

/**
 * Group registers the LiveEditorClients with an Application
 */
public class LiveEditorGroup extends DTGroupBase {
    private static final String GROUP_NAME = "Editor";

    /**
     * Clients in open order, added by doLiveEditorClientOpened and removed by
     * doLiveEditorClientClosed; opening the same client twice adds it twice, and each close
     * removes one entry.
     */
    private List<LiveEditorClient> fLiveEditorClients = new ArrayList<>();
    private boolean fRegisteredDesktopListener;

    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.mathworks.mde.liveeditor.resources.RES_LiveEditor");
    /**
     * Windows uses the 32x32 large icon; other platforms use the 48x48 one.
     */
    private static final Icon LIVE_EDITOR_ICON = PlatformInfo.isWindows() ? ApplicationIcon.LIVE_EDITOR_32x32.getIcon() : ApplicationIcon.LIVE_EDITOR_48x48.getIcon();
    private static final Icon SMALL_LIVE_EDITOR_ICON = ApplicationIcon.LIVE_EDITOR.getIcon();
    private static final String PLUS_BUTTON_NAME = "Live Editor Plus";

    /**
     * Field initializers run before the constructor body, so this is already set when the
     * constructor reads it; it may be null, which the constructor checks before naming the
     * component.
     */
    private Action fPlusButtonAction = EditorGroup.getInstance().getDefaultNewAction();

    //Singleton
    private static LiveEditorGroup sInstance = new LiveEditorGroup();

    /**
     * Copy-on-write, so a listener may add or remove listeners while an event is being fired; each
     * firing walks a snapshot taken when it starts.
     */
    private final Collection<LiveEditorApplicationListener> fApplicationListeners =
            new CopyOnWriteArrayList<>();

    /**
     * Returns the name of the Live Editor group.
     * @return Group name as a String.
     */
    public static String getGroupName(){
        return GROUP_NAME;
    }

    /**
     * Returns the title of the Live Editor group.
     * @return Group title as a String.
     */
    static String getGroupTitle() {
        return BUNDLE.getString("Group.Title");
    }

    public static LiveEditorGroup getInstance(){
        return sInstance;
    }

    /**
     * Runs during class initialization through the static instance field, which is declared after
     * BUNDLE and the icons, so those are already set here; declared above them, they would still
     * be null.
     */
    public LiveEditorGroup(){
        setIcon(LIVE_EDITOR_ICON);
        setSmallIcon(SMALL_LIVE_EDITOR_ICON);
        setGroupName(getGroupName());
        setTitle(getGroupTitle());

        // The desktop is cast to MLDesktop, and the group is added to it only after its title,
        // icons and new action are in place.
        final MLDesktop desktop = (MLDesktop) MatlabDesktopServices.getDesktop();
        if(fPlusButtonAction != null){
            ((MJAbstractAction)fPlusButtonAction).
                    setComponentName(PLUS_BUTTON_NAME);
        }
        setNewAction(fPlusButtonAction);
        desktop.addGroup(this);

    }

    @Override
    public void setParentDesktop(final Desktop desktop) {
        super.setParentDesktop(desktop);

        // Only the first non-null desktop is forwarded to the editor group; later calls with
        // another desktop update this group alone.
        if (desktop != null && !fRegisteredDesktopListener) {
            fRegisteredDesktopListener = true;
            EditorGroup.getInstance().setParentDesktop(desktop);
        }
    }

    /**
     * Get an unmodifiable view of the LiveEditorClients currently open.
     *
     * @return list of clients
     */
    public List<LiveEditorClient> getOpenLiveEditorClients() {
        // An unmodifiable view, not a copy: callers see later opens and closes but cannot change
        // the list themselves.
        return Collections.unmodifiableList(fLiveEditorClients);
    }

    void doLiveEditorClientOpened(final LiveEditorClient liveEditorClient){
        // Order: record the client, notify listeners, then start listening to this client's
        // desktop events.
        fLiveEditorClients.add(liveEditorClient);
        fireEditorOpened(liveEditorClient);
        MatlabDesktopServices.getDesktop().addClientListener(liveEditorClient, new DTClientAdapter() {
            @Override
            public void clientDocked(DTClientEvent event) {
                doUpdateTitleAndIcon(event.getClient());
            }

            @Override
            public void clientUndocked(DTClientEvent event) {
                // On undock, the group's previously selected client is looked up and its title and
                // icon are refreshed later on the event dispatch thread, after the current event;
                // if there is none, nothing is refreshed.
                final DTClient client = DTUtilities.getPreviouslySelectedInGroup(MatlabDesktopServices.getDesktop(),
                                                                                 getGroupName());
                if (client != null) {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            doUpdateTitleAndIcon(client.getComponent());
                        }
                    });
                }
            }

            @Override
            public void clientActivated(DTClientEvent e) {
                Component client = e.getClient();

                // The context menu and the codepad group closing run on every activation, docked
                // or not; only a docked client also refreshes title, icon and plus button.
                LiveEditorGroup.this.doUpdateActionsMenu(client);

                CodepadActionManager.groupClosed(MLDesktop.getInstance());

                // if the client is undocked (in separate window) skip processing the remaining steps
                if (!MatlabDesktopServices.getDesktop().isClientDocked(client)) {
                    return;
                }

                LiveEditorGroup.this.doUpdateTitleAndIcon(client);
                LiveEditorGroup.this.doUpdatePlusButtonAction(client);
            }
        });
    }

    /**
     * A LiveEditorClient updates this group; any other component updates the editor group instead.
     */
    private void doUpdateTitleAndIcon(Component client) {

        if (client instanceof LiveEditorClient) {
            updateTitleAndIcon();
        } else {
            EditorGroup.getInstance().updateTitleAndIcon();
        }
    }

    private void doUpdatePlusButtonAction(Component client) {

        if (client instanceof LiveEditorClient) {
            updatePlusButtonAction();
        } else {
            EditorGroup.getInstance().updatePlusButtonAction();
        }
    }

    public void updatePlusButtonAction() {
        // Relabels the plus button action with Live Editor text and clears its key-binding text,
        // then restores its component name.
        fPlusButtonAction.putValue(Action.SHORT_DESCRIPTION,BUNDLE.getString("PlusButton.Description"));
        fPlusButtonAction.putValue(Action.NAME,BUNDLE.getString("LiveScript.MenuItem.Label"));

        // Clear the key-binding text from the plus button action
        MatlabKeyBindings.getManager().clearKeyBinding((ExtendedAction)fPlusButtonAction);

        ((MJAbstractAction)fPlusButtonAction).setComponentName(PLUS_BUTTON_NAME);
    }

    public void updateTitleAndIcon() {
        String groupTitle = getGroupTitle();
        Icon smallIcon = SMALL_LIVE_EDITOR_ICON;
        Icon icon = LIVE_EDITOR_ICON;

        // The same title and icons go to this group and to the editor group, so both show Live
        // Editor branding together.
        updateTitledAndIcon(groupTitle, smallIcon, icon);

        EditorGroup.getInstance().updateTitledAndIcon(groupTitle, smallIcon, icon);
    }

    /**
     * Sets title and icons on this group only, without touching the editor group.
     */
    public void updateTitledAndIcon(String groupTitle, Icon smallIcon, Icon icon) {
        setSmallIcon(smallIcon);
        setIcon(icon);
        setTitle(groupTitle);
    }

    private void doUpdateActionsMenu(Component client) {
        if(client instanceof LiveEditorClient) {
            updateActionsMenu();
        } else {
            EditorGroup.getInstance().updateActionsMenu();
        }
    }

    public void updateActionsMenu() {
        // A null menu is passed to this group and to the editor group, so both end up with no
        // context menu.
        MJMenu contextMenu = null;
        updateActionsMenu(contextMenu);

        EditorGroup.getInstance().updateActionsMenu(contextMenu);
    }

    public void updateActionsMenu(MJMenu contextMenu) {
        setContextMenu(contextMenu);
    }

    /**
     * Removes the first matching entry; listeners are notified even when the client was not in the
     * list.
     */
    void doLiveEditorClientClosed(final LiveEditorClient liveEditorClient){
        fLiveEditorClients.remove(liveEditorClient);
        fireEditorClosed(liveEditorClient);
    }

    /**
     * Add a listener to events from editor clients of the application.
     *
     * @param editorApplicationListener - LiveEditorApplicationListener to add.
     */
    public void addEditorApplicationListener(final LiveEditorApplicationListener editorApplicationListener) {
        fApplicationListeners.add(editorApplicationListener);
    }

    /**
     * Remove a listener to events from editor clients of the application.
     *
     * @param editorApplicationListener - LiveEditorApplicationListener to remove.
     */
    public void removeEditorApplicationListener(final LiveEditorApplicationListener editorApplicationListener) {
        fApplicationListeners.remove(editorApplicationListener);
    }


    private void fireEditorOpened(final LiveEditorClient fLiveEditorClient) {
        // Listeners run in registration order; an exception thrown by one propagates and skips
        // those after it.
        for (LiveEditorApplicationListener listener : fApplicationListeners) {
            listener.liveEditorOpened(fLiveEditorClient);
        }
    }


    private void fireEditorClosed(final LiveEditorClient fLiveEditorClient) {
        for (LiveEditorApplicationListener listener : fApplicationListeners) {
            listener.liveEditorClosed(fLiveEditorClient);
        }
    }

    /**
     * Interface to listen for the opening and closing of Live Editors.
     */
    public interface LiveEditorApplicationListener {

        void liveEditorOpened(LiveEditorClient client);

        void liveEditorClosed(LiveEditorClient client);
    }


}
