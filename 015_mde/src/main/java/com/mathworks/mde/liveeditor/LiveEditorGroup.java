/*
 * Builds one desktop group that hosts Live Editor clients and keeps its title, icons, plus-button
 * action and context menu in step with the active client. Clients report themselves through
 * doLiveEditorClientOpened and doLiveEditorClientClosed, which maintain the list of open clients.
 * Opening a client also attaches a desktop client listener, and its dock, undock and activate
 * events go through the doUpdate methods. Each doUpdate method dispatches on type: a
 * LiveEditorClient updates this group, and any other component updates the EditorGroup singleton
 * instead.
 */
package com.mathworks.mde.liveeditor;

import com.mathworks.common.icons.ApplicationIcon;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mde.editor.EditorGroup;
import com.mathworks.mde.editor.codepad.CodepadActionManager;
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.mwswing.ExtendedAction;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.services.binding.MatlabKeyBindings;
import com.mathworks.util.PlatformInfo;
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.SwingUtilities;

public class LiveEditorGroup extends DTGroupBase {

    private static final String GROUP_NAME = "Editor";
    /**
     * Clients in the order they were opened; duplicates are not filtered, and ArrayList.remove
     * drops only the first matching entry on close.
     */
    private List<LiveEditorClient> fLiveEditorClients = new ArrayList<LiveEditorClient>();
    /**
     * Set by the first non-null desktop, so repeated setParentDesktop calls add the group listener
     * just once.
     */
    private boolean fRegisteredDesktopListener;

    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.mathworks.mde.liveeditor.resources.RES_LiveEditor");
    /**
     * Windows gets the 32x32 variant and other platforms the 48x48 one, chosen once when the class
     * loads.
     */
    private static final Icon LIVE_EDITOR_ICON = PlatformInfo.isWindows() ?
        ApplicationIcon.LIVE_EDITOR_32x32.getIcon() :
        ApplicationIcon.LIVE_EDITOR_48x48.getIcon();
    private static final Icon SMALL_LIVE_EDITOR_ICON = ApplicationIcon.LIVE_EDITOR.getIcon();
   
    private Action fPlusButtonAction;

    /**
     * Declared after BUNDLE and the icons because static fields initialize in textual order and
     * the constructor reads them; declared earlier, the constructor would see null for both.
     */
    private static LiveEditorGroup sInstance = new LiveEditorGroup();

    public static String getGroupName() {
        return GROUP_NAME;
    }

    static String getGroupTitle() {
        return BUNDLE.getString("Group.Title");
    }

    public static LiveEditorGroup getInstance() {
        return sInstance;
    }

    public LiveEditorGroup() {

        // The plus button uses the action returned here, and updatePlusButtonAction later changes
        // its name, tooltip and key binding in place.
        fPlusButtonAction = EditorGroup.getInstance().getDefaultNewAction();
        
        setIcon(LIVE_EDITOR_ICON);
        setSmallIcon(SMALL_LIVE_EDITOR_ICON);
        setGroupName(GROUP_NAME);
        setTitle(getGroupTitle());

        // The services desktop is cast to MLDesktop, so another desktop type throws
        // ClassCastException; the group registers itself only after its icons, title and new
        // action are set.
        MLDesktop desktop = (MLDesktop) MatlabDesktopServices.getDesktop();
        setNewAction(fPlusButtonAction);
        desktop.addGroup(this);
    }

    @Override
    protected void setParentDesktop(Desktop desktop) {
        super.setParentDesktop(desktop);
        // A null desktop leaves the flag unset, so a later non-null desktop still gets the
        // listener.
        if (desktop != null && !fRegisteredDesktopListener) {
            fRegisteredDesktopListener = true;
            desktop.addGroupListener(GROUP_NAME, createDTGroupListener());
            // If the group is already showing when the desktop is attached, this makes the same
            // call the listener makes on activation, without waiting for an event.
            if (desktop.isGroupShowing(GROUP_NAME)) {
                CodepadActionManager.groupClosed(desktop);
            }
        }
    }

    /**
     * A read-only view, not a copy: later opens and closes show through it, and callers cannot
     * change the list.
     */
    List<LiveEditorClient> getOpenLiveEditorClients() {
        return Collections.unmodifiableList(fLiveEditorClients);
    }

    void doLiveEditorClientOpened(final LiveEditorClient client) {
        fLiveEditorClients.add(client);
        MatlabDesktopServices.getDesktop().addClientListener(client, new DTClientAdapter() {
            public void clientDocked(DTClientEvent event) {
                doUpdateTitleAndIcon(event.getClient());
            }

            public void clientUndocked(DTClientEvent event) {
                // The client previously selected in the group, not the undocked one, decides which
                // group is updated; the update is queued with invokeLater, and nothing happens
                // when no such client exists.
                final DTClient client = DTUtilities.getPreviouslySelectedInGroup(MatlabDesktopServices.getDesktop(), getGroupName());
                if (client != null) {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            doUpdateTitleAndIcon(client.getComponent());
                        }
                    });
                }
            }

            public void clientActivated(DTClientEvent event) {
                Component client = event.getClient();
                // The actions menu is updated on every activation, floating or docked, before the
                // docked check.
                doUpdateActionsMenu(client);
                // Title, icon and plus button are only updated for docked clients.
                if (!MatlabDesktopServices.getDesktop().isClientDocked(client)) {
                    return;
                }
                doUpdateTitleAndIcon(client);
                doUpdatePlusButtonAction(client);
            }
        });
    }
    
    /**
     * instanceof is false for null, so a null component also goes to the EditorGroup singleton.
     */
    private void doUpdateTitleAndIcon(Component component) {
        if (component instanceof LiveEditorClient) {
            updateTitleAndIcon();
        } else {
            EditorGroup.getInstance().updateTitleAndIcon();
        }
    }

    private void doUpdatePlusButtonAction(Component component) {
        if (component instanceof LiveEditorClient) {
            updatePlusButtonAction();
        } else {
            EditorGroup.getInstance().updatePlusButtonAction();
        }
    }
    
    public void updatePlusButtonAction() {
        fPlusButtonAction.putValue(Action.SHORT_DESCRIPTION, BUNDLE.getString("PlusButton.Description"));
        fPlusButtonAction.putValue(Action.NAME, BUNDLE.getString("LiveScript.MenuItem.Label"));
        // The cast requires the plus-button action to be an ExtendedAction, or ClassCastException
        // is thrown.
        MatlabKeyBindings.getManager().clearKeyBinding((ExtendedAction) fPlusButtonAction);
    }
    
    public void updateTitleAndIcon() {
        String groupTitle = getGroupTitle();
        // The same fixed Live Editor title and icons are used whichever Live Editor client is
        // active.
        Icon smallIcon = SMALL_LIVE_EDITOR_ICON;
        Icon icon = LIVE_EDITOR_ICON;
        updateTitledAndIcon(groupTitle, smallIcon, icon);
        // Also set the icon on the editor group that will be shown when the
        // editor is showing.
        EditorGroup.getInstance().updateTitledAndIcon(groupTitle, smallIcon, icon);
    }

    public void updateTitledAndIcon(String title, Icon smallIcon, Icon icon) {
        setSmallIcon(smallIcon);
        setIcon(icon);
        setTitle(title);
    }

    private void doUpdateActionsMenu(Component component) {
        if (component instanceof LiveEditorClient) {
            updateActionsMenu();
        } else {
            EditorGroup.getInstance().updateActionsMenu();
        }
    }

    public void updateActionsMenu() {
        // The same null menu is passed to this group and to the editor group, so both get an
        // identical context menu value.
        MJMenu actionsMenu = null;
        updateActionsMenu(actionsMenu);
        // Also set the actions menu on the editor group that will be shown
        // when the editor is showing.
        EditorGroup.getInstance().updateActionsMenu(actionsMenu);
    }
    
    public void updateActionsMenu(MJMenu actionsMenu) {
        setContextMenu(actionsMenu);
    }

    void doLiveEditorClientClosed(LiveEditorClient client) {
        fLiveEditorClients.remove(client);
    }

    private static DTGroupListener createDTGroupListener() {
        // Static because it uses only the services desktop; each activation of the group calls
        // CodepadActionManager.groupClosed with it.
        return new DTGroupAdapter() {
            public void groupActivated(DTGroupEvent event) {
                CodepadActionManager.groupClosed(MatlabDesktopServices.getDesktop());
            }
        };
    }
}
