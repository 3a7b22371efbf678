/*
 * Shows a popup menu when a message on a per-id request channel asks for one, and publishes on a
 * matching closed channel when the menu hides. The constructor builds both channel names from the
 * unique id and queues the subscription on the connector thread. Each request is handled on the
 * Swing event thread. The groups named in the message become menu items taken from the action data
 * service, with separators between groups, and the menu is shown at the mouse pointer. Choosing an
 * item runs its action through the same service. dispose stops further requests; it and the
 * subscription step synchronize on the instance.
 */
package com.mathworks.mde.liveeditor.widget.rtc;

import com.mathworks.mde.liveeditor.ShortcutUtils;
import com.mathworks.messageservice.Message;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.messageservice.Subscriber;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.services.actiondataservice.ActionDataService;

import java.awt.Component;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class ContextMenuService {
    private static final String ACTION_ID_PROPERTY = "id";
    private static final String TEXT_PROPERTY = "text";
    private static final String DESCRIPTION_PROPERTY = "description";
    private static final String SHORTCUT_PROPERTY = "shortcut";
    private static final String ENABLED_PROPERTY = "enabled";

    private final ActionDataService fActionDataService;
    private final String fContextMenuRequestNamespace;
    private final String fContextMenuClosedNamespace;
    private final String fUniqueId;
    private Subscriber fContextMenuSubscriber;
    /**
     * Set by dispose and read by the subscription task, both under the instance lock.
     */
    private boolean fDisposed;
    private final Component fParent;

    private static final String REQUEST_CHANNEL_PREFIX = "/contextmenuservice/request/";
    private static final String MENU_CLOSED_CHANNEL_PREFIX = "/contextmenuservice/closed/";
    private static final String GROUP_NAME_PROPERTY = "groupnames";
    private static final String GROUP_ACTION_MAP_PROPERTY = "groupactionmap";

    public ContextMenuService(ActionDataService actionDataService, String uniqueId, Component parent) {
        this.fContextMenuRequestNamespace = REQUEST_CHANNEL_PREFIX + uniqueId;
        this.fContextMenuClosedNamespace = MENU_CLOSED_CHANNEL_PREFIX + uniqueId;
        this.fParent = parent;
        this.fActionDataService = actionDataService;
        this.fUniqueId = uniqueId;

        createSubscribers();
    }

    private void createSubscribers() {
        // Subscribing happens later on the connector thread. A request sent before then is not
        // received, and dispose before then keeps the subscription from being made.
        ConnectorFactory.runWhenReady(new Runnable() {
            public void run() {
                fContextMenuSubscriber = new Subscriber() {
                    public void handle(Message message) {
                        final Map data = (Map) message.getData();
                        // Messages arrive on a message-service thread, so building and showing the
                        // Swing menu is moved to the event thread.
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                showContextMenu(data);
                            }
                        });
                    }
                };

                // Because subscribe and dispose share this lock and fDisposed, a dispose that runs
                // first prevents the subscription, and a dispose that runs later removes it.
                synchronized (ContextMenuService.this) {
                    if (!fDisposed) {
                        MessageServiceFactory.getMessageService().subscribe(fContextMenuRequestNamespace, fContextMenuSubscriber);
                    }
                }
            }
        });
    }

    public void dispose() {
        synchronized (this) {
            fDisposed = true;
            // Null means the connector task has not built the subscriber yet; fDisposed then keeps
            // it from subscribing.
            if (fContextMenuSubscriber != null) {
                MessageServiceFactory.getMessageService().unsubscribe(fContextMenuRequestNamespace, fContextMenuSubscriber);
            }
        }
    }

    private void showContextMenu(Map<String, Object> data) {
        // The message must carry an array of group names and a map from each group name to an
        // array of action maps.
        String[] groupName = (String[]) data.get(GROUP_NAME_PROPERTY);
        Map groupActionMap = (Map) data.get(GROUP_ACTION_MAP_PROPERTY);

        JPopupMenu popupMenu = ContextMenuService.createContextMenu(Arrays.asList(groupName), groupActionMap, this.fActionDataService, this.fUniqueId);

        // The pointer location is in screen coordinates and is converted to the parent's
        // coordinates, because show takes a position relative to the invoker.
        Point arrowTipLocation = MouseInfo.getPointerInfo().getLocation();
        SwingUtilities.convertPointFromScreen(arrowTipLocation, this.fParent);
        int x = arrowTipLocation.x;
        int y = arrowTipLocation.y;
        popupMenu.show(this.fParent, x, y);
        // Added after show, this listener publishes "closed" each time the menu becomes invisible,
        // whether an item was chosen or the menu was dismissed.
        popupMenu.addPopupMenuListener(new PopupMenuListener() {
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
            }

            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                MessageServiceFactory.getMessageService().publish(fContextMenuClosedNamespace, "closed");
            }

            public void popupMenuCanceled(PopupMenuEvent e) {
            }
        });
    }

    private static JPopupMenu createContextMenu(List<String> groupName, Map<String, Object> groupActionMap, ActionDataService actionDataService, String uniqueId) {
        MJPopupMenu popupMenu = new MJPopupMenu();
        popupMenu.setName("ContextMenu." + uniqueId);

        int listSize = groupName.size();
        int index = 0;

        // A separator follows a group only if that group added an item and is not the last one;
        // with groups A, B, C where B has no usable action, the menu is A's items, one separator,
        // then C's items.
        for (String s : groupName) {
            boolean hasAction = createMenuItemsForGroup(popupMenu, s, groupActionMap, actionDataService);
            if (hasAction && index < listSize - 1) {
                popupMenu.addSeparator();
            }

            index++;
        }

        return popupMenu;
    }

    private static boolean createMenuItemsForGroup(MJPopupMenu menu, String groupName, Map<String, Object> groupActionMap, ActionDataService actionDataService) {
        Map[] groupActions = (Map[]) groupActionMap.get(groupName);
        // A group missing from the map, or with an empty array, adds nothing and returns false, so
        // no separator follows it.
        if (groupActions != null && groupActions.length != 0) {
            boolean hasAction = false;

            for (Map action : groupActions) {
                String actionID = (String) action.get(ACTION_ID_PROPERTY);
                // Action ids the service does not know, and actions whose label is empty, are
                // skipped.
                if (actionDataService.exists(actionID)) {
                    Map<String, Object> actionProperties = actionDataService.getProperties(actionID);
                    if (hasLabel(actionProperties)) {
                        MJMenuItem menuItem = createMenuItem(actionDataService, actionID, actionProperties);
                        menu.add(menuItem);
                        hasAction = true;
                    }
                }
            }

            return hasAction;
        } else {
            return false;
        }
    }

    private static boolean hasLabel(Map<String, Object> actionProperties) {
        // The label is the text property when present, otherwise the description.
        String label = actionProperties.containsKey(TEXT_PROPERTY) ?
                (String) actionProperties.get(TEXT_PROPERTY) :
                (String) actionProperties.get(DESCRIPTION_PROPERTY);
        return !label.isEmpty();
    }


    private static MJMenuItem createMenuItem(final ActionDataService actionDataService, final String actionID, Map<String, Object> actionProperties) {
        String menuItemName = actionProperties.containsKey(TEXT_PROPERTY) ?
                (String) actionProperties.get(TEXT_PROPERTY) :
                (String) actionProperties.get(DESCRIPTION_PROPERTY);

        // Wrapping the label in html tags makes Swing render it as HTML.
        final String formatedMenuItemName = "<html>" + menuItemName + "</html>";
        MJAbstractAction action = new MJAbstractAction(formatedMenuItemName) {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The action is run by its id with a null second argument.
                actionDataService.executeAction(actionID, null);
            }
        };
        if (actionProperties.containsKey(SHORTCUT_PROPERTY)) {
            // The shortcut string is parsed into a KeyStroke and shown as the item's accelerator.
            KeyStroke keyStroke = ShortcutUtils.createKeyStroke((String) actionProperties.get(SHORTCUT_PROPERTY));
            action.setAccelerator(keyStroke);
        }
        if (actionProperties.containsKey(ENABLED_PROPERTY)) {
            // The enabled state is copied once, when the item is built.
            action.setEnabled((Boolean) actionProperties.get(ENABLED_PROPERTY));
        }

        MJMenuItem menuItem = new MJMenuItem(action);
        // Each item is named by its action id, and the menu by "ContextMenu." plus the unique id.
        menuItem.setName(actionID);
        return menuItem;
    }
}
