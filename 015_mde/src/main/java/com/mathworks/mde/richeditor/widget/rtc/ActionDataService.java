/*
 * Tracks action nodes in a client peer model for one namespace and lets callers look up, run and
 * update an action by its id property. setupPeerModelManager creates three observers. They are
 * attached to the root when it is set and to every child as it is added, so property sets,
 * additions and removals anywhere below the root are seen. Listener callbacks are posted to the
 * Swing event thread with invokeLater. With the one-argument constructor the manager is set up
 * later on the connector's background thread, so until then lookups find nothing.
 */
package com.mathworks.mde.richeditor.widget.rtc;

import com.mathworks.peermodel.PeerModelManager;
import com.mathworks.peermodel.PeerModelManagers;
import com.mathworks.peermodel.PeerNode;
import com.mathworks.peermodel.events.Event;
import com.mathworks.peermodel.events.Observer;
import com.mathworks.peermodel.events.PeerModelEvent;
import com.mathworks.peermodel.events.PeerModelListener;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;

/**
 * This class manages actions. It provides functionality to get, execute and
 * update action data and notifies listeners when actions are changed, added
 * or deleted. All of actions managed by this service are
 * synced inside the client. An action should take the form:
 * 
 * action = {
 *     id : actionId,
 *     otherData : data
 * }
 * 
 */
public class ActionDataService {

    /**
     * The callbacks made by this class are always posted to the Swing event thread.
     */
    public static interface ActionDataServiceListener {

        public void onActionChange(ActionChangeEvent evt);

        public void onActionAdded(String actionId);

        public void onActionDeleted(String actionId);
    }

    /**
     * A PropertyChangeEvent that also carries the id of the changed action; its source is the peer
     * node.
     */
    @SuppressWarnings("serial")
    public static class ActionChangeEvent extends PropertyChangeEvent {

        private final String fActionID;

        public ActionChangeEvent(String actionID, Object source, String propertyName, Object oldValue, Object newValue) {
            super(source, propertyName, oldValue, newValue);
            this.fActionID = actionID;
        }

        public String getActionID() {
            return fActionID;
        }
    }

    /**
     * Passed to PeerModelManagers.cleanup when the service is disposed.
     */
    private final String fNamespace;

    /**
     * This stays null until setupPeerModelManager runs, and getActionNode returns null meanwhile.
     */
    private PeerModelManager fPeerModelManager;

    /**
     * Each observer is created once, and the same instance is attached to and removed from every
     * node, so removal matches attachment.
     */
    private Observer fPropertySetObserver;
    private Observer fChildAddedObserver;
    private Observer fChildDestroyedObserver;

    /**
     * A copy-on-write list lets listeners be added or removed from any thread while event-thread
     * runnables iterate over it.
     */
    private List<ActionDataServiceListener> fActionDataServiceListeners;

    @SuppressWarnings("serial")
    public static final Map<String, Object> NULL_DATA = new HashMap<String, Object>();

    // peer model event names
    private static final String DEFAULT_EVENT_TYPE = "peerEvent";
    private static final String PROPERTY_SET_EVENT = "propertySet";
    private static final String CHILD_ADDED_EVENT = "childAdded";
    private static final String CHILD_DESTROYED_EVENT = "childDestroyed";

    // properties
    private static final String ACTION_ID_PROPERTY = "id";

    // peer model event property names / data keys
    private static final String PROPERTY_EVENT_DATA = "key";
    private static final String OLD_VALUE_EVENT_DATA = "oldValue";
    private static final String NEW_VALUE_EVENT_DATA = "newValue";
    private static final String CHILD_EVENT_DATA = "child";

    
    public ActionDataService(final String namespace) {
        // The check runs only when assertions are enabled; the two-argument constructor makes no
        // such check.
        assert namespace != null && !namespace.isEmpty() : "Namespace must be non-empty string.";

        fNamespace = namespace;
        fActionDataServiceListeners = new CopyOnWriteArrayList<ActionDataService.ActionDataServiceListener>();

        // The connector may not be ready yet, so set up the peer model once it is.
        ConnectorFactory.runWhenReady( new Runnable(){
                                        public void run() {
                                            setupPeerModelManager(PeerModelManagers.getClientInstance(namespace));
                                        }
                                     }
                                     );
    }

    public ActionDataService(String namespace, PeerModelManager peerModelManager) {
        fNamespace = namespace;
        fActionDataServiceListeners = new CopyOnWriteArrayList<ActionDataServiceListener>();
        setupPeerModelManager(peerModelManager);
    }

    public void addActionDataServiceListener(ActionDataServiceListener l) {
        fActionDataServiceListeners.add(l);
    }

    public void removeActionDataServiceListener(ActionDataServiceListener l) {
        fActionDataServiceListeners.remove(l);
    }

    public Map<String, Object> getProperties(String id) {
        PeerNode node = getActionNode(id);

        if (node == null)
            return null;

        // The unmodifiable wrapper stops callers from changing the node's properties through the
        // returned map.
        return node.getProperties() != null ? Collections.unmodifiableMap(node.getProperties()) : null;
    }

    private PeerNode getActionNode(String id) {
        if (fPeerModelManager == null) {
            return null;
        }

        // Finds the nodes whose id property equals the given id.
        Collection<PeerNode> nodes = fPeerModelManager.getByProperty(ACTION_ID_PROPERTY, id);

        if (nodes == null || nodes.isEmpty()) {
            return null;
        }

        // With assertions off, duplicate ids are not rejected, and the first node in the
        // collection's array order is returned.
        assert nodes.size() == 1 : "There should be only one action with the id " + id;

        return nodes.toArray(new PeerNode[nodes.size()])[0];
    }

    /**
     * Attaching all three observers to each new node spreads listening down the tree, so events
     * from that node's own children are seen too.
     */
    private void handleChildAdded(PeerNode node) {
        node.addEventListener(PROPERTY_SET_EVENT, fPropertySetObserver);
        node.addEventListener(CHILD_ADDED_EVENT, fChildAddedObserver);
        node.addEventListener(CHILD_DESTROYED_EVENT, fChildDestroyedObserver);
    }

    private void handleChildDestroyed(PeerNode node) {
        node.removeEventListener(PROPERTY_SET_EVENT, fPropertySetObserver);
        node.removeEventListener(CHILD_ADDED_EVENT, fChildAddedObserver);
        node.removeEventListener(CHILD_DESTROYED_EVENT, fChildDestroyedObserver);
    }

    /**
     * For example, a node whose "label" property changes from "A" to "B" yields an event with
     * property name "label", old value "A", new value "B", and the node's id property as the
     * action id.
     */
    private void handlePropertySet(PeerNode source, Map<String, Object> data) {
        String id = (String) source.getProperty(ACTION_ID_PROPERTY);
        String propertyName = (String) data.get(PROPERTY_EVENT_DATA);
        Object oldValue = data.get(OLD_VALUE_EVENT_DATA);
        Object newValue = data.get(NEW_VALUE_EVENT_DATA);

        // The event is built on the calling thread, so its values are fixed before the runnable
        // runs later.
        final ActionChangeEvent evt = new ActionChangeEvent(id, source, propertyName, oldValue, newValue);

        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                for (ActionDataServiceListener l : fActionDataServiceListeners) {
                    l.onActionChange(evt);
                }
            }
        });
    }

    private void setupPeerModelManager(PeerModelManager peerModelManager) {
        fPeerModelManager = peerModelManager;

        fPropertySetObserver = new Observer() {
            public void handle(Event event) {
                PeerNode source = event.getTarget();
                // ignore events that originate from this service
                if (!ActionDataService.this.equals(event.getOriginator())) {
                    handlePropertySet(source, event.getData());
                }
            }
        };

        fChildAddedObserver = new Observer() {
            public void handle(Event event) {
                PeerNode child = (PeerNode) event.getData().get(CHILD_EVENT_DATA);
                // Observers are attached before listeners are told, so changes to the new node are
                // caught from then on.
                handleChildAdded(child);
                onChildAdded(child);
            }
        };
        
        fChildDestroyedObserver = new Observer() {
            public void handle(Event event) {
                PeerNode child = (PeerNode) event.getData().get(CHILD_EVENT_DATA);
                handleChildDestroyed(child);
                onChildDestroyed(child);
            }
        };

        fPeerModelManager.addPeerModelListener(new PeerModelListener() {

            // The root only gets observers; no onActionAdded is sent for it.
            public void rootSet(PeerModelEvent peerModelEvent) {
                // Listen to the root node
                PeerNode child = (PeerNode) peerModelEvent.getSource();
                handleChildAdded(child);
            }

            public void rootUnset(PeerModelEvent peerModelEvent) {
                PeerNode child = (PeerNode) peerModelEvent.getSource();
                handleChildDestroyed(child);
            }

            public void syncChanged(PeerModelEvent peerModelEvent) {
            }

            public void childMoved(PeerModelEvent peerModelEvent) {
            }

        });

        fPeerModelManager.setSyncEnabled(true);
    }

    private void onChildAdded(PeerNode actionNode) {
        // The id is read when the node is added; a node without an id property reports null to
        // listeners.
        final String actionID = (String) actionNode.getProperty(ACTION_ID_PROPERTY);

        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                for (ActionDataServiceListener l : fActionDataServiceListeners) {
                    l.onActionAdded(actionID);
                }
            }
        });
    }

    private void onChildDestroyed(PeerNode actionNode) {
        final String actionID = (String) actionNode.getProperty(ACTION_ID_PROPERTY);

        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                for (ActionDataServiceListener l : fActionDataServiceListeners) {
                    l.onActionDeleted(actionID);
                }
            }
        });
    }

    /**
     * Returns true if the action already exists in the data service.
     */
    public boolean exists(String actionTargetId) {
        // This also returns false while the peer model manager is not yet set up.
        PeerNode actionNode = getActionNode(actionTargetId);
        return actionNode != null;
    }

    /**
     * Executes an action.
     */
    public void executeAction(String actionTargetId, Map<String, Object> data) {
        PeerNode actionNode = getActionNode(actionTargetId);

        assert actionNode != null : "There is no action with the id " + actionTargetId;

        // With assertions off, an unknown id leaves actionNode null, and this line throws
        // NullPointerException.
        actionNode.dispatchEvent(DEFAULT_EVENT_TYPE, actionNode, data == null ? NULL_DATA : data);
    }

    /**
     * Takes as parameter a full action.
     */
    public void updateAction(String actionTargetId, Map<String, Object> data) {
        PeerNode actionNode = getActionNode(actionTargetId);

        assert actionNode != null : "There is no action with the id " + actionTargetId;

        // Passing this as the originator makes the property-set observer skip the change, so
        // listeners are not told about the service's own updates.
        actionNode.setProperties(data, this);
    }

    /**
     * Dispose the service
     */
    public void dispose() {
        PeerModelManagers.cleanup(fNamespace);
    }
}
