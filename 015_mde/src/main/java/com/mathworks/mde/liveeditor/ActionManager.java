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
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Observer;

import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * Bridges the editor's Swing actions and the JavaScript-handled actions of one document. Java
 * actions are keyed by ActionID. JavaScript actions are keyed by their string ID and are created
 * only when first asked for.
 */
public class ActionManager {
   private final RichDocument fRichDocument;
   private final DocumentListener fDocumentListener;
   private Map<ActionID, Observer> fJavaActionObserver;
   private Map<ActionID, MJAbstractAction> fJavaActionMap;
   private ActionDataService fActionDataService;
   private Map<String, MJAbstractAction> fJavaScriptActionMap;
   private ActionDataServiceListener fActionDataServiceListener;
   private boolean fDisposed;

   private static final String ACTION_DATA_SERVICE_CHANNEL = "/actions/liveeditor/";

   private static final String ENABLED_PROPERTY = "enabled";
   private static final String SELECTED_PROPERTY = "selected";
   private static final String SHORTCUT_PROPERTY = "shortcut";
   private static final String DESCRIPTION_PROPERTY = "description";
   private static final String CHECKED_PROPERTY = "checked";

   public ActionManager(RichDocument richDocument, AbstractFileBackingStore<RichDocument> backingStore, DirtyState dirtyState, Component parent) {
      fRichDocument = richDocument;

      //Initialize Java actions that can be run before the document is loaded in JavaScript.
      fJavaActionMap = createJavaActionMap(richDocument, backingStore, dirtyState, parent);
      // This map must exist before disableAllActions below, which walks both maps.
      fJavaScriptActionMap = Collections.synchronizedMap(new HashMap<String, MJAbstractAction>());

      // Every action starts disabled. Java actions are enabled when the document reports
      // INITIALIZED. JavaScript actions follow the enabled property from the action data service.
      disableAllActions();

      // By default - disabled all actions.
      // They'll be enabled when the document is initialized.


      fJavaActionObserver = new EnumMap<ActionID, Observer>(ActionID.class);

      // For MODAL_DIALOG events the data is a Boolean: true when a dialog opened, false when it
      // closed.
      fDocumentListener = new DocumentListener() {
         @Override
         public void eventFired(DocumentEvent event) {
            if (event.getType() == DocumentEvent.EventType.INITIALIZED) {
               handleDocumentInitialized();
            } else if (event.getType() == DocumentEvent.EventType.MODAL_DIALOG) {
               boolean modalDialogOpened = (Boolean) event.getData();
               handleModalDialog(modalDialogOpened);
            }
         }
      };

      fRichDocument.addDocumentListener(fDocumentListener);

      // One channel per document, e.g. key "abc" gives "/actions/liveeditor/abc", so this manager
      // only sees its own document's actions.
      final String namespace = ACTION_DATA_SERVICE_CHANNEL + fRichDocument.getUniqueKey();

      // Connect to the JavaScript action data service so we can execute JavaScript handled actions.
      // Use runWhenReady so we create the action data service even if it hasn't been started.
      if (Connector.isRunning()) {
         fActionDataService = ActionDataServiceFactory.createClientActionDataService(namespace);
         addActionDataServiceListener();
      } else {
         // Until this runs, fActionDataService is null. createJavaScriptAction and dispose check
         // for that.
         ConnectorFactory.runWhenReady(new Runnable() {
            @Override
            public void run() {
               synchronized (ActionManager.this) {
                  if (fDisposed) {
                     return;
                  }
                  fActionDataService = ActionDataServiceFactory.createClientActionDataService(namespace);
                  addActionDataServiceListener();
               }
            }
         });
      }
   }

   /**
    * Each callback ignores IDs that were never requested through getAction(String). Swing state is
    * then changed on the event dispatch thread.
    */
   private void addActionDataServiceListener() {
      fActionDataServiceListener = new ActionDataServiceListener() {
         @Override
         public void onActionChange(ActionChangeEvent event) {
            final String javaScriptActionID = event.getActionID();

            // Only consider actions for the relevant document associated with this action manager.
            if (!fJavaScriptActionMap.containsKey(javaScriptActionID)) {
               return;
            }

            // A change event carries a single property. Wrapping it in a one-entry map lets
            // updateJavaScriptAction apply it the same way as a full property set.
            final Map<String, Object> changedProperty = new HashMap<String, Object>();
            changedProperty.put(event.getPropertyName(), event.getNewValue());

            SwingUtilities.invokeLater(new Runnable() {
               @Override
               public void run() {
                  updateJavaScriptAction(javaScriptActionID, changedProperty);
               }
            });
         }

         @Override
         public void onActionAdded(final String javaScriptActionID) {
            // Only consider actions for the relevant document associated with this action manager.
            if (!fJavaScriptActionMap.containsKey(javaScriptActionID)) {
               return;
            }

            // Properties are read here, on the listener's thread, before the hop to the event
            // dispatch thread.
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
            // Only consider actions for the relevant document associated with this action manager.
            if (!fJavaScriptActionMap.containsKey(javaScriptActionID)) {
               return;
            }

            SwingUtilities.invokeLater(new Runnable() {
               @Override
               public void run() {
                  // If the action is removed, disable it, but keep the action available
                  // so that we we still have the Java functionality in cases where
                  // the JavaScript-handled action does not exist.
                  getAction(javaScriptActionID).setSelected(false);
                  getAction(javaScriptActionID).setEnabled(false);
               }
            });
         }
      };

      fActionDataService.addActionDataServiceListener(fActionDataServiceListener);
   }

   /**
    * Update the properties being tracked on the Java actions.
    */
   private void updateJavaScriptAction(String javaScriptActionID, Map<String, Object> properties) {
      if (properties == null) {
         return;
      }

      // Enabled property
      if (properties.containsKey(ENABLED_PROPERTY)
            && getAction(javaScriptActionID).isEnabled() != (Boolean) properties.get(ENABLED_PROPERTY)) {
         getAction(javaScriptActionID).setEnabled((Boolean) properties.get(ENABLED_PROPERTY));
      }

      // Selected property
      if (properties.containsKey(SELECTED_PROPERTY)
            && getAction(javaScriptActionID).isSelected() != (Boolean) properties.get(SELECTED_PROPERTY)) {
         getAction(javaScriptActionID).setSelected((Boolean) properties.get(SELECTED_PROPERTY));
      }

      // Shortcut property
      if (properties.containsKey(SHORTCUT_PROPERTY)) {
         updateShortcutLabel(getAction(javaScriptActionID), (String) properties.get(SHORTCUT_PROPERTY));
      }

      // Description property
      if (properties.containsKey(DESCRIPTION_PROPERTY)) {
         String description = (String) properties.get(DESCRIPTION_PROPERTY);
         if (!description.isEmpty()) {
            getAction(javaScriptActionID).setTip((String) properties.get(DESCRIPTION_PROPERTY));
         }
      }
   }

   /**
    * The label is turned into a KeyStroke by ShortcutUtils and replaces any previous accelerator.
    */
   private static void updateShortcutLabel(MJAbstractAction action, String shortcutLabel) {
      action.setAccelerator(ShortcutUtils.createKeyStroke(shortcutLabel));
   }

   /**
    * Only Java actions are enabled here. JavaScript actions keep whatever enabled state the
    * service reports.
    */
   private void handleDocumentInitialized() {
      SwingUtilities.invokeLater(new Runnable() {
         @Override
         public void run() {
            // Enable all Java actions now that the actions have been loaded.
            for (MJAbstractAction action: fJavaActionMap.values()) {
               action.setEnabled(true);
            }
         }
      });
   }

   /**
    * Opening a dialog disables everything. Closing it does not blindly enable JavaScript actions:
    * it re-reads each one's current properties from the service, because that state belongs to the
    * client.
    */
   private void handleModalDialog(boolean modalDialogOpened) {
      if (modalDialogOpened) { // a modal dialog is open, disabled across all actions
         SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
               disableAllActions();
            }
         });
      } else {
         // Modal dialog is closed, restore enabled and selected state.
         SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
               // Set the properties in the JavaScript-handled actions.
               for (String javaScriptActionID : fJavaScriptActionMap.keySet()) {
                  updateJavaScriptAction(javaScriptActionID, fActionDataService.getProperties(javaScriptActionID));
               }

               // Set all other actions to enabled.
               for (MJAbstractAction action: fJavaActionMap.values()) {
                  action.setEnabled(true);
               }
            }
         });
      }
   }

   /**
    * One observer per action. The assert only fires with assertions enabled; otherwise a second
    * call replaces the first observer.
    */
   void setObserver(ActionID actionID, Observer observer) {
      assert fJavaActionObserver.containsKey(actionID) == false : "There is observer already assocaited with this action " + actionID;

      fJavaActionObserver.put(actionID, observer);
   }

   public MJAbstractAction getAction(ActionID actionID) {
      return fJavaActionMap.get(actionID);
   }

   /**
    * Requesting an ID is what makes it tracked. The service listener ignores IDs that were never
    * requested here.
    */
   public MJAbstractAction getAction(String javaScriptID) {
      // First check if the action is mapped and if not create the action map.
      if (!fJavaScriptActionMap.containsKey(javaScriptID)) {
         createJavaScriptAction(fJavaScriptActionMap, javaScriptID);
      }

      return fJavaScriptActionMap.get(javaScriptID);
   }

   private Map<ActionID, MJAbstractAction> createJavaActionMap(RichDocument richDocument,
         AbstractFileBackingStore<RichDocument> backingStore, DirtyState dirtyState, Component parent) {
      // Every ActionID first gets an observable action. COMPARE is then replaced by the diff
      // tool's action, so it never reaches an observer.
      Map<ActionID, MJAbstractAction> javaActionMap = new EnumMap<ActionID, MJAbstractAction>(ActionID.class);
      for (ActionID actionID : ActionID.values()) {
         createObservableAction(javaActionMap, actionID);
      }

      // Initialize the difftool
      DiffToolInfoImpl diffToolInfo = new DiffToolInfoImpl<RichDocument>(richDocument, backingStore, dirtyState, parent);
      DiffAgainstBrowseAction diffAction = new DiffAgainstBrowseAction(diffToolInfo);
      javaActionMap.put(ActionID.COMPARE, diffAction.getAction());

      // This must run after the map is filled, since it looks actions up by ActionID.
      addShortcutKeysForObservableActions(javaActionMap);

      return javaActionMap;
   }

   private static void addShortcutKeysForObservableActions(Map<ActionID, MJAbstractAction> javaActionMap) {
      // Actions invoked by the system menu items should also respond to global
      // shortcuts when the document worksapce does not have focus. Initialize
      // the accelerator keys so that the observable actions also have
      // accelerator keys set. Since the observable actions are meant to be
      // used only in the sence of global shortcuts, event propogated from
      // the application will result in only one of the same action called by
      // the editor. For example, the following is true:
      // - Press ctrl+O. Open action from this class is called. The accelerator
      // utility will not fire the open action because it will consume the
      // event. There will be a single open.
      // 
      // - With focus in a different document, press ctrl+O. The event is then
      // passed to this editor and the observabe action is called. Only one
      // open will occur first in the non-editor document.
      //
      // Additionally, as long as observable actions are disabled in the
      // context of the document, there's no chance of having duplicate
      // actions initiated by shortcut keys. The observable actions however
      // should be set as enabled whenever the system menus are used, otherwise
      // there would never be any system response to system menu items.
      int modifier = (PlatformInfo.isMacintosh()) ? InputEvent.META_DOWN_MASK
            : InputEvent.CTRL_DOWN_MASK;
      javaActionMap.get(ActionID.OPEN).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, modifier));
      javaActionMap.get(ActionID.NEW).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, modifier));
      javaActionMap.get(ActionID.SAVE).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, modifier));
      javaActionMap.get(ActionID.PRINT).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, modifier));
      // The modifier is Cmd on Mac and Ctrl elsewhere. The mask bits are distinct, so adding Shift
      // equals OR-ing it, e.g. Ctrl+Shift+F on Windows.
      javaActionMap.get(ActionID.FIND_FILES).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, modifier+InputEvent.SHIFT_DOWN_MASK));
   }

   /**
    * Creates an MJAbstractAction which executes the JavaScript action when triggered.
    */
   private void createJavaScriptAction(Map<String, MJAbstractAction> javaScriptActionMap, final String javaScriptID) {
      MJAbstractAction newAction = new MJAbstractAction() {
         @Override
         public void actionPerformed(ActionEvent ev) {
            fActionDataService.executeAction(javaScriptID, null); // Execute the action
         }
      };

      // The entry must be stored before updateJavaScriptAction runs. That method looks the action
      // up through getAction(String), which would otherwise call back into this method.
      javaScriptActionMap.put(javaScriptID, newAction);

      // Set default properties for the action.
      if (fActionDataService != null && fActionDataService.exists(javaScriptID)) {
         updateJavaScriptAction(javaScriptID, fActionDataService.getProperties(javaScriptID));
      } else {
         newAction.setEnabled(false); //Disable the action until the service and the action are available.
      }
   }

   /**
    * Updates a javascript-handled action with new properties.
    */
   public void updateAction(String javaScriptActionID, Map<String, Object> properties) {
      fActionDataService.updateAction(javaScriptActionID, properties);
   }

   /**
    * Triggering the action passes the Swing event to the observer registered through setObserver,
    * with a null Observable.
    */
   private void createObservableAction(Map<ActionID, MJAbstractAction> javaActionMap, final ActionID actionID) {
      MJAbstractAction newAction = new MJAbstractAction() {
         @Override
         public void actionPerformed(ActionEvent ev) {
            Observer actionObserver = fJavaActionObserver.get(actionID);
            assert actionObserver != null : "There should be an observer is action was called.";
            actionObserver.update(null, ev);
         }
      };

      javaActionMap.put(actionID, newAction);
   }

   /**
    * If the connector never became ready, no service or listener exists, so there is nothing to
    * detach. The listener is removed before the service is disposed.
    */
   public void dispose() {
      fJavaActionObserver = null;
      synchronized (this) {
         fDisposed = true;
         if (fActionDataService != null) {
            fActionDataService.removeActionDataServiceListener(fActionDataServiceListener);
            fActionDataService.dispose();
         }
      }
      fRichDocument.removeDocumentListener(fDocumentListener);
   }

   private void disableAllActions() {
      for (ActionID actionID : ActionID.values()) {
         MJAbstractAction action = fJavaActionMap.get(actionID);
         if (action != null) {
            action.setEnabled(false);
         }
      }

      for (MJAbstractAction action : fJavaScriptActionMap.values()) {
         action.setEnabled(false);
      }
   }
}
