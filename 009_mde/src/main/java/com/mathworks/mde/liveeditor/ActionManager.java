package com.mathworks.mde.liveeditor;

import com.mathworks.matlab.api.editor.DirtyState;
import com.mathworks.matlabserver.connector.api.Connector;
import com.mathworks.mde.difftool.DiffAgainstBrowseAction;
import com.mathworks.mde.liveeditor.plugins.difftool.DiffToolInfoImpl;
import com.mathworks.mde.liveeditor.widget.rtc.ConnectorFactory;
import com.mathworks.mde.liveeditor.widget.rtc.DocumentEvent;
import com.mathworks.mde.liveeditor.widget.rtc.DocumentListener;
import com.mathworks.mde.liveeditor.widget.rtc.RichDocument;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.services.actiondataservice.ActionChangeEvent;
import com.mathworks.services.actiondataservice.ActionDataService;
import com.mathworks.services.actiondataservice.ActionDataServiceFactory;
import com.mathworks.services.actiondataservice.ActionDataServiceListener;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.datamodel.AbstractFileBackingStore;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Observer;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.Action;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * The ActionManager class is responsible for the creation of all the actions associated with the LiveEditor.  Upon construction,
 * the manager creates a java action for every ActionID; actions for JavaScript action IDs are created on request
 * and kept in sync with the ActionDataService.
 */
public class ActionManager
{
    //The instance of the document associated with this manager.
    private final RichDocument fRichDocument;

    //The dirty state passed on to the compare action
    private final DirtyState fDirtyState;

    //The component parenting any modal windows
    private final Component fComponentForDialog;

    //A document listener reacting to modal dialogs and when the document has been initialized.
    private final DocumentListener fDocumentListener;

    //The observers called when the java actions are performed
    private Map<ActionID, Observer> fJavaActionObserver;

    //The map to the MAction instances
    private Map<ActionID, MJAbstractAction> fJavaActionMap;

    //Service responsible for JavaScript action enablement and naming
    private volatile ActionDataService fActionDataService;

    //Set by dispose, guarded by this manager's lock
    private boolean fDisposed;

    //Local map to MAction instances created for JavaScript actions
    private Map<String, MJAbstractAction> fJavascriptActionMap;

    //Listener reacting to updates from the JavaScript application.
    private ActionDataServiceListener fActionDataServiceListener;

    /**
     * Each document gets its own namespace: this prefix followed by the document's unique key.
     */
    private static final String ACTION_DATA_SERVICE_CHANNEL = "/actions/liveeditor/";

    private static final String ENABLED_PROPERTY = "enabled";
    private static final String SELECTED_PROPERTY = "selected";
    private static final String SHORTCUT_PROPERTY = "shortcut";
    private static final String TEXT_PROPERTY = "text";
    private static final String DESCRIPTION_PROPERTY = "description";
    private static final String CHECKED_PROPERTY = "checked";

    /**
     * The Constructor will subscribe to the ActionService depending on the connector state.  When the connector
     * is running, the service is created, otherwise, the subscription is deferred until the connector has been
     * started.
     * 
     * @param richDocument
     * @param dirtyState
     * @param componentForDialog
     */
    public ActionManager(final RichDocument richDocument, final DirtyState dirtyState,
                         final Component componentForDialog)
    {
        fRichDocument = richDocument;
        fDirtyState = dirtyState;
        fComponentForDialog = componentForDialog;
        // Both maps must exist before disableAllActions, which iterates the two of them. The
        // JavaScript map is still empty here, so only the Java actions are affected.
        fJavaActionMap = createJavaActionMap();
        fJavascriptActionMap = new ConcurrentHashMap<String, MJAbstractAction>();
        disableAllActions(); //By default, all actions are disabled

        //Ensure that the observer container is initialized
        fJavaActionObserver = new EnumMap<ActionID, Observer>(ActionID.class);
        fDocumentListener = new DocumentListener() {
            @Override
            public void eventFired(DocumentEvent e)
            {
                if (e.getType() == DocumentEvent.EventType.INITIALIZED) {
                    handleDocumentInitialized();
                } else if (e.getType() == DocumentEvent.EventType.MODAL_DIALOG) {
                    // The data of a MODAL_DIALOG event must be a Boolean: true when a dialog is
                    // shown, false when it closes.
                    boolean visible = ((Boolean)e.getData()).booleanValue();
                    handleModalDialog(visible);
                }
            }
        };
        fRichDocument.addDocumentListener(fDocumentListener);
        final String namespace = ACTION_DATA_SERVICE_CHANNEL + fRichDocument.getUniqueKey();
        //If the service is already running then create the action data service and the listeners
        if (Connector.isRunning()) {
            fActionDataService = ActionDataServiceFactory.createClientActionDataService(namespace);
            addActionDataServiceListener();
        }

        //Otherwise, once the service is ready
        else {
            ConnectorFactory.runWhenReady(new Runnable() {
                @Override
                public void run()
                {
                    synchronized (ActionManager.this) {
                        if (fDisposed) {
                            return;
                        }
                        //Create the action data service and the listeners
                        fActionDataService = ActionDataServiceFactory.createClientActionDataService(namespace);
                        addActionDataServiceListener();
                    }
                }
            });
        }
    }

    //Create the compare action for the given backing store
    public void initializeBackingStoreActions(
        AbstractFileBackingStore<RichDocument> backingStore)
    {
        DiffToolInfoImpl toolInfo = new DiffToolInfoImpl<RichDocument>(fRichDocument, backingStore,
                                                                       fDirtyState, fComponentForDialog);
        DiffAgainstBrowseAction diffToolAction = new DiffAgainstBrowseAction(toolInfo);
        // Replaces the observable COMPARE action made by createJavaActionMap. COMPARE then runs
        // the diff tool instead of notifying an observer.
        fJavaActionMap.put(ActionID.COMPARE, diffToolAction.getAction());
    }

    
    /**
     * Events for IDs that were never requested through getAction(String) are ignored. Accepted
     * changes are applied later on the event dispatch thread.
     */
    private void addActionDataServiceListener()
    {
        fActionDataServiceListener = new ActionDataServiceListener() {
            @Override
            public void onActionChange(ActionChangeEvent e)
            {
                final String javaScriptActionID = e.getActionID();
                if (!fJavascriptActionMap.containsKey(javaScriptActionID)) {
                    return;
                }
                // A single-entry map, so updateJavaScriptAction touches only the property that
                // changed.
                final Map<String, Object> changedProperty = new HashMap<String, Object>();
                changedProperty.put(e.getPropertyName(), e.getNewValue());
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run()
                    {
                        updateJavaScriptAction(javaScriptActionID, changedProperty);
                    }
                });
            }

            @Override
            public void onActionAdded(final String javaScriptActionID)
            {
                if (!fJavascriptActionMap.containsKey(javaScriptActionID)) {
                    return;
                }
                // The properties are read on the callback thread and applied later on the event
                // dispatch thread.
                final Map<String, Object> allProperties = fActionDataService.getProperties(javaScriptActionID);
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run()
                    {
                        updateJavaScriptAction(javaScriptActionID, allProperties);
                    }
                });
            }

            @Override
            public void onActionDeleted(String actionID)
            {
                if (!fJavascriptActionMap.containsKey(actionID)) {
                    return;
                }
                final String id = actionID;
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run()
                    {
                        // A deleted action is deselected and disabled but stays in the map, so a
                        // later onActionAdded can restore it.
                        getAction(id).setSelected(false);
                        getAction(id).setEnabled(false);
                    }
                });
            }
        };
        fActionDataService.addActionDataServiceListener(fActionDataServiceListener);
    }

    /**
     * A null map leaves the action unchanged. Enabled and selected values must be non-null
     * Booleans, and they are written only when they differ from the current state. An empty
     * description leaves the current tip in place.
     */
    private void updateJavaScriptAction(String javaScriptActionID, Map<String, Object> properties)
    {
        if (properties == null) {
            return;
        } else {
            if (properties.containsKey(ENABLED_PROPERTY) &&
                getAction(javaScriptActionID).isEnabled() != ((Boolean)properties.get(ENABLED_PROPERTY)).booleanValue()) {
                getAction(javaScriptActionID).setEnabled((Boolean)properties.get(ENABLED_PROPERTY));
            }
            if (properties.containsKey(SELECTED_PROPERTY) &&
                getAction(javaScriptActionID).isSelected() != ((Boolean)properties.get(SELECTED_PROPERTY)).booleanValue()) {
                getAction(javaScriptActionID).setSelected((Boolean)properties.get(SELECTED_PROPERTY));
            }
            if (properties.containsKey(SHORTCUT_PROPERTY)) {
                // The shortcut string is turned into an accelerator by
                // ShortcutUtils.createKeyStroke.
                updateShortcutLabel(getAction(javaScriptActionID), (String)properties.get(SHORTCUT_PROPERTY));
            }
            if (properties.containsKey(TEXT_PROPERTY)) {
                getAction(javaScriptActionID).putValue(Action.NAME, properties.get(TEXT_PROPERTY));
            }
            if (properties.containsKey(DESCRIPTION_PROPERTY)) {
                final String text = (String)properties.get(DESCRIPTION_PROPERTY);
                if (!text.isEmpty()) {
                    getAction(javaScriptActionID).setTip(text);
                }
            }
        }
    }
    
    private static void updateShortcutLabel(MJAbstractAction action, String shortcut)
    {
        action.setAccelerator(ShortcutUtils.createKeyStroke(shortcut));
    }

    /**
     * When the document is loaded into the LiveEditor, the java actions will be enabled.  The JavaScript actions will
     * not be enabled if the ActionDataService is not yet running, but once it has been created, the DataService listener
     * will trigger the enablement of the JavaScript actions.
     */
    private void handleDocumentInitialized()
    {
        enableJavaActions();
    }

    /**
     * If a modal dialog is shown, then all actions are disabled, even if the document is dirty.
     * @param show
     */
    private void handleModalDialog(final boolean show)
    {
        // Both branches are posted to the event dispatch thread, so they run in posting order with
        // the other enablement changes.
        if (show) { //Disable the actions
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run()
                {
                    disableAllActions();
                }
            });
        } else { //Enable actions depending on the state of the service
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run()
                {
                    // When the dialog closes, JavaScript actions are restored from the service's
                    // stored properties, not simply enabled. Every Java action is enabled.
                    final ActionDataService service = fActionDataService;
                    for (String javaScriptActionID : fJavascriptActionMap.keySet()) {
                        updateJavaScriptAction(javaScriptActionID,
                                               service == null ? null : service.getProperties(javaScriptActionID));
                    }
                    for (MJAbstractAction action : fJavaActionMap.values()) {
                        action.setEnabled(true);
                    }
                }
            });
        }
    }

    /**
     * Client code passes custom observers to the manager.  The observer argument will be called when the
     * action is performed.  If there is already an observer associated with that key, the assertion fails.
     * @param key
     * @param observer
     */
    void setObserver(ActionID key, Observer observer)
    {
        // One observer per ID. The assert is checked only when assertions are enabled; otherwise a
        // second call replaces the first observer.
        assert !fJavaActionObserver.containsKey(key) : "There is observer already assocaited with this action " +
                                                       key;
        fJavaActionObserver.put(key, observer);
    }

    public MJAbstractAction getAction(ActionID actionID)
    {
        return fJavaActionMap.get(actionID);
    }

    /**
     * The action is created on first request, and later calls return the same instance. From then
     * on, service events for this ID are applied to it.
     */
    public MJAbstractAction getAction(String actionID)
    {
        if (!fJavascriptActionMap.containsKey(actionID)) {
            createJavaScriptAction(fJavascriptActionMap, actionID);
        }
        return fJavascriptActionMap.get(actionID);
    }

    

    /**
     * Create and return a mapping from action ID to java action
     * @return
     */
    private Map<ActionID, MJAbstractAction> createJavaActionMap()
    {
        Map<ActionID, MJAbstractAction> map = new EnumMap<ActionID, MJAbstractAction>(ActionID.class);
        for (ActionID id : ActionID.values()) {
            createObservableAction(map, id);
        }
        addShortcutKeysForObservableActions(map);
        return map;
    }

    /**
     * Add the shortcut keys for the java actions listed below.
     * @param actionMap 
     */
    private static void addShortcutKeysForObservableActions(Map<ActionID, MJAbstractAction> actionMap)
    {
        // Command on macOS, Control elsewhere.
        int menuMask = PlatformInfo.isMacintosh() ? KeyEvent.META_DOWN_MASK : KeyEvent.CTRL_DOWN_MASK;

        // Live Editor keyboard shortcuts
        actionMap.get(ActionID.OPEN).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, menuMask));
        actionMap.get(ActionID.NEW).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, menuMask));
        actionMap.get(ActionID.SAVE).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, menuMask));
        actionMap.get(ActionID.PRINT).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, menuMask));
        // The two masks are separate bits, so adding them equals OR-ing them. The result is
        // Ctrl+Shift+F, or Cmd+Shift+F on macOS.
        actionMap.get(ActionID.FIND_FILES).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F,
                                                                                 menuMask + KeyEvent.SHIFT_DOWN_MASK));
    }

    private void createJavaScriptAction(final Map<String, MJAbstractAction> map, final String javaScriptID)
    {
        
        MJAbstractAction action = new MJAbstractAction() {
            @Override
            public void actionPerformed(ActionEvent ae)
            {
                // Performing the action forwards it to the service with no argument, so the
                // service must already exist.
                fActionDataService.executeAction(javaScriptID, null);
            }
        };
        map.put(javaScriptID, action);

        // Need to apply stored state (i.e. is action still enabled)
        if (fActionDataService != null && fActionDataService.exists(javaScriptID)) {
            updateJavaScriptAction(javaScriptID, fActionDataService.getProperties(javaScriptID));
        } else {
            action.setEnabled(false);
        }
    }

    public void updateAction(String javaScriptActionID, Map<String, Object> properties)
    {
        // Requires the action data service to have been created.
        fActionDataService.updateAction(javaScriptActionID, properties);
    }

    /**
     * Create an observable action for the given key and add it to the map.  When the action
     * is invoked, it will update the observer with the action event.
     *
     * @param map  A key to MJAbstractAction map
     * @param actionID  The key on which to create the actions association.
     */
    private void createObservableAction(Map<ActionID, MJAbstractAction> map, final ActionID actionID)
    {
        map.put(actionID, new MJAbstractAction() {
            @Override
            public void actionPerformed(ActionEvent ae)
            {
                // The observer is looked up when the action is performed, so setObserver may be
                // called after construction.
                final Observer observer = fJavaActionObserver.get(actionID);
                assert observer != null : "There should be an observer is action was called.";
                observer.update(null, ae);
            }
        });
    }

    public void dispose()
    {
        fJavaActionObserver = null;
        synchronized (this) {
            fDisposed = true;
            // The service listener is removed only if the service was created.
            if (fActionDataService != null) {
                fActionDataService.removeActionDataServiceListener(fActionDataServiceListener);
                fActionDataService.dispose();
            }
        }
        fRichDocument.removeDocumentListener(fDocumentListener);
    }

    /**
     * Ensure that all the contributed actions are disabled.
     */
    private void disableAllActions()
    {
        disableJavaActions();
        for (MJAbstractAction action : fJavascriptActionMap.values()) {
            action.setEnabled(false);
        }
    }

    /**
     * Disable all the java actions
     */
    void disableJavaActions()
    {
        changeEnablementForJavaActions(false);
    }

    /**
     * Enable all the java actions
     */
    void enableJavaActions()
    {
        changeEnablementForJavaActions(true);
    }

    /**
     * Set the enablement of all java actions on the event dispatch thread
     * @param enabled
     */
    private void changeEnablementForJavaActions(final boolean enabled)
    {
        // Posted to the event dispatch thread, so the change takes effect after the caller
        // returns, in posting order.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run()
            {
                for (MJAbstractAction action : fJavaActionMap.values()) {
                    action.setEnabled(enabled);
                }
            }
        });
    }
    
    public final LiveEditorClient getLiveEditorClient() 
    {
        return LiveEditorApplication.findLiveEditorClient(fRichDocument.getUniqueKey());
    }
}
