/*
 * Registers one desktop group for live editor documents, with its title, icons and new action, and
 * keeps a list of the live editor clients that are open. The shared instance is built when the
 * class loads, and its constructor adds the group to the desktop. When a parent desktop is first
 * set, a group listener is attached once. Each opened client gets a listener that refreshes the
 * group's context menu, title and icons on dock, undock and activation. The listener sends that
 * refresh to this group or to EditorGroup, depending on whether the affected component is a
 * RichEditorClient.
 */
package com.mathworks.mde.richeditor;

import com.mathworks.common.icons.ApplicationIcon;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mde.editor.EditorGroup;
import com.mathworks.mde.editor.codepad.CodepadActionManager;
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.mwswing.MJMenu;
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

import javax.swing.Icon;
import javax.swing.SwingUtilities;

public class RichEditorGroup extends DTGroupBase
{
    private static final String GROUP_NAME = "Editor";
    /**
     * Open clients in the order they were opened; doRichEditorClientOpened adds to this list and
     * doRichEditorClientClosed removes from it.
     */
    private List<RichEditorClient> fRichEditorClients = new ArrayList<RichEditorClient>();
    /**
     * Guard so that setParentDesktop attaches the group listener only for the first non-null
     * desktop.
     */
    private boolean fRegisteredDesktopListener;

    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.mathworks.mde.richeditor.resources.RES_RichEditor");
    /**
     * The large group icon is the 32x32 image on Windows and the 48x48 image on other platforms.
     */
    private static final Icon LIVE_EDITOR_ICON = PlatformInfo.isWindows() ? ApplicationIcon.LIVE_EDITOR_32x32.getIcon() :
                                                                            ApplicationIcon.LIVE_EDITOR_48x48.getIcon();
    private static final Icon SMALL_LIVE_EDITOR_ICON = ApplicationIcon.LIVE_EDITOR.getIcon();
    
    /**
     * Built eagerly, so loading this class runs the constructor, which adds the group to the
     * desktop.
     */
    private static RichEditorGroup sInstance = new RichEditorGroup();
    
    /**
     * Get the default group name for the rich editor documents.
     */
    public static String getGroupName()
    {
        return GROUP_NAME;
    }
    
    static String getGroupTitle()
    {
        return BUNDLE.getString("Group.Title");
    }
    
    public static RichEditorGroup getInstance()
    {
        return sInstance;
    }
    
    public RichEditorGroup()
    {
        setIcon(LIVE_EDITOR_ICON);
        setSmallIcon(SMALL_LIVE_EDITOR_ICON);
        setGroupName(getGroupName());
        setTitle(getGroupTitle());

        MLDesktop desktop = (MLDesktop) MatlabDesktopServices.getDesktop();
        setNewAction(desktop.getDefaultNewAction());
        
        // The group is added to the desktop only after its icons, name, title and new action are
        // set.
        desktop.addGroup(this);
    }
    
    @Override
    protected void setParentDesktop(Desktop desktop)
    {
        super.setParentDesktop(desktop);

        // Only the first non-null desktop registers the listener; later calls, including ones with
        // null, just update the parent through the superclass.
        if (desktop != null && !fRegisteredDesktopListener) {
            fRegisteredDesktopListener = true;
            desktop.addGroupListener(getGroupName(), createDTGroupListener());
            
            // If the group is already showing when the listener is attached, groupClosed is called
            // at once, as the listener does on a later activation.
            if (desktop.isGroupShowing( getGroupName() ) ) {
                CodepadActionManager.groupClosed( desktop );
            }
        }
    }
    
    List<RichEditorClient> getOpenRichEditorClients()
    {
        // Read-only view over the live list, so later opens and closes show through it.
        return Collections.unmodifiableList(fRichEditorClients);
    }
    
    void doRichEditorClientOpened(RichEditorClient client)
    {
        fRichEditorClients.add(client);
        
        MatlabDesktopServices.getDesktop().addClientListener(client, new DTClientAdapter()
        {
            public void clientDocked(DTClientEvent event)
            {
                doUpdateTitleAndIcon(event.getClient());
            }

            public void clientUndocked(DTClientEvent event)
            {
                // The undocked client itself is not refreshed; the previously selected client in
                // the group is refreshed on a later event-queue pass, and nothing happens when
                // there is none.
                final DTClient client = DTUtilities.getPreviouslySelectedInGroup(MatlabDesktopServices.getDesktop(), getGroupName());
                if (client != null) {
                    SwingUtilities.invokeLater( 
                        new Runnable() { 
                            public void run()
                            {
                                doUpdateTitleAndIcon( client.getComponent() );
                            }
                        }
                    );
                }
            }

            public void clientActivated(DTClientEvent event)
            {
                final Component client = event.getClient();
                // The context menu is updated on every activation, whether or not the client is
                // docked.
                doUpdateActionsMenu(client);

                // Title and icon are only updated for docked clients.
                if (!MatlabDesktopServices.getDesktop().isClientDocked(client)) {
                    return;
                }

                doUpdateTitleAndIcon(client);
            }
            }
            );
        }

    /**
     * A RichEditorClient refreshes this group, which also pushes the same values to EditorGroup;
     * any other component makes EditorGroup refresh itself.
     */
    private void doUpdateTitleAndIcon( Component component ) {
        if (component instanceof RichEditorClient) {
            updateTitleAndIcon();
        }
        else {
            EditorGroup.getInstance().updateTitleAndIcon();
        }
    }

    /**
     * Gives this group and EditorGroup the same live editor title and icons.
     */
    public void updateTitleAndIcon() {
        String title = RichEditorGroup.getGroupTitle();
        Icon small = SMALL_LIVE_EDITOR_ICON;
        Icon large = LIVE_EDITOR_ICON;

        updateTitledAndIcon( title, small, large );
        EditorGroup.getInstance().updateTitledAndIcon(title, small, large);
    }

    public void updateTitledAndIcon( String title, Icon small, Icon large ) {
        setSmallIcon(small);
        setIcon(large);
        setTitle(title);
    }

    private void doUpdateActionsMenu( Component client ) {
        if (client instanceof RichEditorClient) {
            updateActionsMenu();
        }
        else {
            EditorGroup.getInstance().updateActionsMenu();
        }
    }

    /**
     * The menu passed is null, so both this group and EditorGroup end up with a null context menu.
     */
    public void updateActionsMenu() {

        MJMenu mainMenu = null;

        updateActionsMenu(mainMenu);

        EditorGroup.getInstance().updateActionsMenu( mainMenu );
    }

    public void updateActionsMenu(MJMenu mainMenu ) {
        setContextMenu(mainMenu);
    }

    void doRichEditorClientClosed(RichEditorClient client)
    {
        // Removes the first equal entry; a client that is not in the list leaves it unchanged.
        fRichEditorClients.remove(client);
    }

    /**
     * The listener holds no group state and looks up the desktop each time the group is activated.
     */
    private static DTGroupListener createDTGroupListener() {
        return new DTGroupAdapter() {
            @Override
            public void groupActivated( DTGroupEvent e ) {
                CodepadActionManager.groupClosed( MatlabDesktopServices.getDesktop() );
            }
        };
    }
}
