/*
 * Keeps the Swing actions of one live editor document and keeps their state in step with the
 * document and an ActionDataService. Java actions, one per ActionID, hand actionPerformed to an
 * Observer registered through setObserver; COMPARE is instead a diff action. JavaScript actions
 * are made on first request by getAction(String); when performed they ask the service to execute
 * that ID, and they take enabled, selected, shortcut and tooltip from the service's properties.
 * The INITIALIZED event enables the Java actions, and a modal dialog disables all actions until it
 * ends. Listener callbacks apply changes later on the Swing event thread through invokeLater.
 */
package com.mathworks.mde.richeditor;

import com.mathworks.matlab.api.editor.DirtyState;
import com.mathworks.mde.difftool.DiffAgainstBrowseAction;
import com.mathworks.mde.richeditor.plugins.difftool.DiffToolInfoImpl;
import com.mathworks.mde.richeditor.widget.rtc.ActionDataService;
import com.mathworks.mde.richeditor.widget.rtc.DocumentEvent;
import com.mathworks.mde.richeditor.widget.rtc.DocumentListener;
import com.mathworks.mde.richeditor.widget.rtc.RichDocument;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.datamodel.AbstractFileBackingStore;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Observer;

import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * Manages Actions for LiveEditor.  These include both Actions which are
 * executed within the LiveEditor, but also act globally.  Of note, are the
 * file related actions which do things like save/open/new, etc.  Additionally,
 * modal dialogs are handled here.
 * 
 */
public class ActionManager {

    private final RichDocument fRichDocument;

    /**
     * Kept in a field so dispose can unregister the same instance.
     */
    private final DocumentListener fDocumentListener;

    // Map of observers notified when the corresponding Java action is performed.
    private Map<ActionID, Observer> fJavaActionObserver;

    // Map of Java Actions
    private Map<ActionID, MJAbstractAction> fJavaActionMap;
    
    private final ActionDataService fActionDataService;

    // Map of JavaScript action IDs to the Java actions that execute them.
    private Map<String, MJAbstractAction> fJavaScriptActionMap;

    /**
     * Kept in a field so dispose can unregister it from the service.
     */
    private ActionDataService.ActionDataServiceListener fActionDataServiceListener;

    /**
     * Prefix of the service channel; the package constructor appends the document's unique key, so
     * a key "abc" gives "/actions/liveeditor/abc" and each document uses its own channel.
     */
    private static final String ACTION_DATA_SERVICE_CHANNEL = "/actions/liveeditor/";
    
    /**
     * Property names looked up in the maps that the service supplies; the enabled and selected
     * values are cast to boolean and the shortcut and description values to String.
     */
    private static final String ENABLED_PROPERTY = "enabled";
    private static final String SELECTED_PROPERTY = "selected";
    private static final String SHORTCUT_PROPERTY = "shortcut";
    private static final String DESCRIPTION_PROPERTY = "description";
    private static final String CHECKED_PROPERTY = "checked";
    
    ActionManager(RichDocument richDocument, AbstractFileBackingStore<RichDocument> backingStore, DirtyState dirtyState, Component parentComponentForOverwriteMessage) {
        this(richDocument, new ActionDataService(ACTION_DATA_SERVICE_CHANNEL + richDocument.getUniqueKey()), backingStore, dirtyState, parentComponentForOverwriteMessage);
    }
    
    public ActionManager (RichDocument richDocument, ActionDataService actionDataService, AbstractFileBackingStore<RichDocument> backingStore, DirtyState dirtyState, Component parentComponentForOverwriteMessage) {

        fRichDocument = richDocument;

        // Setup java only actions
        fJavaActionMap = createJavaActionMap(richDocument, backingStore, dirtyState, parentComponentForOverwriteMessage);

        // Must exist before disableAllActions runs, because that method iterates this map; at this
        // point it is empty.
        fJavaScriptActionMap = new HashMap();

        // Java actions start disabled and stay so until the document fires INITIALIZED.
        disableAllActions();

        // hold on to potential observers
        fJavaActionObserver = new EnumMap(ActionID.class);

        // Register listeners for class
        fDocumentListener = new DocumentListener() {
            @Override
            public void eventFired(DocumentEvent event) {
                if (event.getType() == DocumentEvent.EventType.INITIALIZED) {
                    handleDocumentInitialized();
                } else if (event.getType() == DocumentEvent.EventType.MODAL_DIALOG) {
                    // The event data must be a Boolean: true when a dialog opens, false when it
                    // closes.
                    boolean isStarted = (boolean) event.getData();
                    handleModalDialog(isStarted);
                }
            }
        };

        fRichDocument.addDocumentListener(fDocumentListener);

        fActionDataService = actionDataService;

        // Registered last, once fActionDataService is assigned, since the listener reads the
        // service.
        addActionDataServiceListener();
    }

    private void addActionDataServiceListener() {
        fActionDataServiceListener = new ActionDataService.ActionDataServiceListener() {

            @Override
            public void onActionChange(ActionDataService.ActionChangeEvent actionChangeEvent) {

                final String javaScriptActionID = actionChangeEvent.getActionID();

                // Only IDs already requested through getAction(String) are tracked here; changes
                // to any other ID are ignored.
                if (!(fJavaScriptActionMap.containsKey(javaScriptActionID))) {
                    // This could be an action that is being handled by another instance of the ADS
                    return;
                }

                // Wraps the single changed property in a map so updateJavaScriptAction treats it
                // like a full property set.
                final Map<String, Object> changedProperty = new HashMap<String, Object>();

                changedProperty.put(actionChangeEvent.getPropertyName(), actionChangeEvent.getNewValue());

                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        updateJavaScriptAction(javaScriptActionID, changedProperty);
                    }
                });
            }

            @Override
            public void onActionAdded(final String javaScriptActionID) {

                if (!(fJavaScriptActionMap.containsKey(javaScriptActionID))) {
                    // This could be an action that is being handled by another instance of the ADS
                    return;
                }

                // Properties are read when the event arrives and applied later on the event
                // thread.
                final Map<String, Object> allProperties = fActionDataService.getProperties(javaScriptActionID);
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        updateJavaScriptAction(javaScriptActionID, allProperties);
                    }
                });
            }

            @Override
            public void onActionDeleted(final String javaScriptActionID) {

                if (!(fJavaScriptActionMap.containsKey(javaScriptActionID))) {
                    return;
                }

                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        // A deleted action stays in the map, unselected and disabled, so later
                        // lookups return the same instance.
                        getAction(javaScriptActionID).setSelected(false);
                        getAction(javaScriptActionID).setEnabled(false);
                    }
                });
            }
        };

        fActionDataService.addActionDataServiceListener(fActionDataServiceListener);
    }

    /**
     * Applies only the keys present in the map; absent keys leave the action's current value.
     */
    private void updateJavaScriptAction(String javaScriptActionID, Map<String, Object> actionProperties) {

        if (actionProperties == null) return;

        // Enabled and selected are compared first and set only when they differ.
        if (actionProperties.containsKey(ENABLED_PROPERTY)
                && (getAction(javaScriptActionID).isEnabled() != (boolean) actionProperties.get(ENABLED_PROPERTY))) {
            getAction(javaScriptActionID).setEnabled((boolean) actionProperties.get(ENABLED_PROPERTY));
        }

        if (actionProperties.containsKey(SELECTED_PROPERTY)
                && getAction(javaScriptActionID).isSelected() != (boolean) actionProperties.get(SELECTED_PROPERTY)) {

            getAction(javaScriptActionID).setSelected((boolean) actionProperties.get(SELECTED_PROPERTY));
        }

        if (actionProperties.containsKey(SHORTCUT_PROPERTY)) {
            // The shortcut string is turned into an accelerator by ShortcutUtils.createKeyStroke.
            updateShortcutLabel(getAction(javaScriptActionID), (String) actionProperties.get(SHORTCUT_PROPERTY));
        }
        
        if (actionProperties.containsKey(DESCRIPTION_PROPERTY)) {
            String toolTip = (String) actionProperties.get(DESCRIPTION_PROPERTY);
            // The description must be a non-null String; an empty one keeps the current tooltip.
            if(!toolTip.isEmpty()) {
                getAction(javaScriptActionID).setTip(toolTip);
            }
        }
    }

    private static void updateShortcutLabel(MJAbstractAction menuAction, String shortcutData) {
        menuAction.setAccelerator(ShortcutUtils.createKeyStroke(shortcutData));
    }

    /**
     * Enables only the Java actions; JavaScript actions keep the state the service gave them.
     */
    private void handleDocumentInitialized() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                for (MJAbstractAction action : fJavaActionMap.values()) {
                    action.setEnabled(true);
                }
            }
        });
    }

    /*
     * When modal dialog finishes, the state of file dependent actions may have
     * changed.
     */
    private void handleModalDialog(boolean isStarted) {
        // At dialog start every action, Java and JavaScript, is disabled.
        if (isStarted) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    disableAllActions();
                }
            });
        } else {
            // At dialog end each JavaScript action re-reads all its properties from the service,
            // since they may have changed during the dialog, and every Java action is enabled
            // again whatever its state was before.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    for (String javaScriptActionID : fJavaScriptActionMap.keySet()) {

                        updateJavaScriptAction(javaScriptActionID, fActionDataService.getProperties(javaScriptActionID));
                    }
                    for (MJAbstractAction action : fJavaActionMap.values()) {
                        action.setEnabled(true);
                    }
                }
            });
        }
    }

    /*
     * Registers the observer that is notified when the given action is
     * performed. Only one observer may be registered per action.
     */
    void setObserver(ActionID enumValue, Observer observer) {
        // The check runs only with assertions enabled; otherwise a second call replaces the
        // earlier observer.
        assert (!fJavaActionObserver.containsKey(enumValue)) : "There is observer already assocaited with this action "
                + enumValue;
        fJavaActionObserver.put(enumValue, observer);
    }

    /**
     * The map holds an entry for every ActionID, so this lookup returns an action for any value.
     */
    public MJAbstractAction getAction(ActionID value) {
        return fJavaActionMap.get(value);
    }

    /**
     * The first call for an ID creates and stores the action, so later calls return that same
     * instance.
     */
    public MJAbstractAction getAction(String javaScriptActionID) {

        if (!(fJavaScriptActionMap.containsKey(javaScriptActionID))) {
            createJavaScriptAction(fJavaScriptActionMap, javaScriptActionID);
        }
        return fJavaScriptActionMap.get(javaScriptActionID);
    }

    private Map<ActionID, MJAbstractAction> createJavaActionMap(RichDocument richDocument, AbstractFileBackingStore<RichDocument> backingStore, DirtyState dirtyState, Component parentComponentForOverwriteMessage) {

        Map<ActionID, MJAbstractAction> actionMap = new EnumMap(ActionID.class);

        // Builds an observer-forwarding action for every ID, COMPARE included; the COMPARE entry
        // is then replaced by the diff action, so an observer set for COMPARE is not reached
        // through this map.
        for (ActionID value : ActionID.values()) {
            createObservableAction(actionMap, value);
        }
        
        DiffToolInfoImpl diffToolInfo = new DiffToolInfoImpl<>(richDocument, backingStore, dirtyState, parentComponentForOverwriteMessage);
        DiffAgainstBrowseAction diffAction = new DiffAgainstBrowseAction(diffToolInfo);
        actionMap.put(ActionID.COMPARE, diffAction.getAction());
        
        // Runs after the COMPARE replacement; only OPEN, NEW, SAVE, PRINT and FIND_FILES get
        // accelerators here.
        addShortcutKeysForObservableActions(actionMap);
        return actionMap;
    }

    private static void addShortcutKeysForObservableActions(
            Map<ActionID, MJAbstractAction> actionMap) {
        
        // Accelerator stuff
        boolean usingMac = PlatformInfo.isMacintosh();
        // Mac menu shortcuts use Command (meta), other platforms use Ctrl.
        int menuShortcutKeyMaskEx = usingMac ? InputEvent.META_DOWN_MASK : InputEvent.CTRL_DOWN_MASK;

        actionMap.get(ActionID.OPEN).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, menuShortcutKeyMaskEx));
        actionMap.get(ActionID.NEW).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, menuShortcutKeyMaskEx));
        actionMap.get(ActionID.SAVE).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, menuShortcutKeyMaskEx));
        actionMap.get(ActionID.PRINT).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, menuShortcutKeyMaskEx));
        // The masks are separate bits, so adding them equals OR-ing them: Ctrl+Shift+F on Windows
        // or Linux, Command+Shift+F on Mac.
        actionMap.get(ActionID.FIND_FILES).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, menuShortcutKeyMaskEx + InputEvent.SHIFT_DOWN_MASK));
    }

    private void createJavaScriptAction(final Map<String, MJAbstractAction> actionMap, final String javaScriptID) {

        MJAbstractAction action = new MJAbstractAction() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                fActionDataService.executeAction(javaScriptID, null);
            }
        };

        // Stored before updateJavaScriptAction runs, because that method calls getAction(String),
        // which would otherwise come back here to create the action again.
        actionMap.put(javaScriptID, action);

        // An ID the service does not know yet starts disabled; onActionAdded fills in its
        // properties once the service adds it.
        if (fActionDataService.exists(javaScriptID)) {

            updateJavaScriptAction(javaScriptID, fActionDataService.getProperties(javaScriptID));

        } else {
            action.setEnabled(false);
        }
    }

    public void updateAction(String javaScriptActionID, Map<String, Object> actionProperties) {
        // Writes to the service, not to the Swing action; the Swing action changes only when the
        // service reports the change through the listener.
        fActionDataService.updateAction(javaScriptActionID, actionProperties);
    }

    /*
     * Create the action which simply executes at notification.
     */
    private void createObservableAction(
            final Map<ActionID, MJAbstractAction> actionMap, final ActionID actionID) {
        actionMap.put(actionID, new MJAbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The observer is looked up each time the action fires, so setObserver may be
                // called after construction; one must be registered before the action is
                // performed.
                Observer observer = fJavaActionObserver.get(actionID);
                assert (observer != null) : "There should be an observer is action was called.";

                // Post the event
                observer.update(null, e);
            }
        });
    }
    
    public void dispose(){
        fJavaActionObserver = null;
        // The listener is removed before the service is disposed, so no callback arrives from a
        // disposed service.
        fActionDataService.removeActionDataServiceListener(fActionDataServiceListener);
        fActionDataService.dispose();
        fRichDocument.removeDocumentListener(DocumentEvent.EventType.INITIALIZED, fDocumentListener);
    }
    
   /**
    * Disable all the actions associated with LiveEditor (both javascript and
    * java actions).
    **/
    private void disableAllActions() {

        // Walks every ActionID and skips any without an action in the map.
        for (ActionID value : ActionID.values()) {
            MJAbstractAction action = fJavaActionMap.get(value);
            if (action != null) {
                action.setEnabled(false);
            }
        }

        // Empty in the constructor call; after that it covers every JavaScript action created so
        // far.
        for (MJAbstractAction action : fJavaScriptActionMap.values()) {
            action.setEnabled(false);
        }
    }
}
