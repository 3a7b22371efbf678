package com.mathworks.mde.liveeditor;

import com.mathworks.mde.liveeditor.widget.rtc.ConnectorFactory;
import com.mathworks.messageservice.Message;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.messageservice.Subscriber;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Toolstrip manager creates and assigns a specific channel to the associated editor Toolstrip. Additionally, it listens to
 * this channel for Toolstrip events coming from the client and notifies the related editor manager by calling
 * <code>ToolstripStateChangeListener</code>.
 */
public class ContextualToolstripTabManager {

    public static final String CHANNEL_PREFIX = "/toolstrip/toolstriptabevent/";

    // Define the properties and values that are important to us
    public static final String SHOWING_PROPERTY_NAME = "showing";
    public static final String SELECTED_PROPERTY_NAME = "selected";
    public static final String TABNAME = "tabName";

    private String fUniqueId;
    private Map<String, ToolstripStateChangeListener> fToolstripStateChangeListeners = new HashMap<String, ToolstripStateChangeListener>();
    private Subscriber fSubscriber;
    private ToolstripManager fToolstripManager;
    /**
     * Both flags are volatile because the runWhenReady callback may run on another thread than
     * dispose.
     */
    private volatile boolean fDisposed = false;
    private volatile boolean fSubscribed = false;

    /**
     * Ctor
     * 
     * @param uniqueID - unique identifier of the document
     * @param toolstripManager - toolstrip manager that shows and selects the tabs
     */
    public ContextualToolstripTabManager(String uniqueID, ToolstripManager toolstripManager) {
        fUniqueId = uniqueID;
        fToolstripManager = toolstripManager;

        this.subscribe();
    }

    /**
     * Registers a listener that receives the custom properties sent for the given tab.
     */
    public void addToolstripStateChangeListener(String tabName, ToolstripStateChangeListener headerActionListener) {
        // One listener per tab name. Registering again for the same tab replaces the earlier
        // listener.
        fToolstripStateChangeListeners.put(tabName, headerActionListener);
    }

    /**
     * Message data is a map holding "tabName" plus any properties. "showing" sets the tab's
     * visibility. The presence of "selected" selects the tab whatever its value. Every other key
     * goes to the tab's listener on the message thread.
     */
    private void subscribe() {
        fSubscriber = new Subscriber() {
            @Override
            public void handle(Message message) {
                final Map<String, Object> tabPropertyMap = (Map<String, Object>) message.getData();
                final String tabName = (String) tabPropertyMap.get(TABNAME);

                if (tabPropertyMap.keySet().contains(SHOWING_PROPERTY_NAME)) {
                    // Toolstrip changes are made on the event dispatch thread.
                    MJUtilities.runOnEventDispatchThread(new Runnable() {
                        @Override
                        public void run() {
                            fToolstripManager.setVisible(tabName, (Boolean) tabPropertyMap.get(SHOWING_PROPERTY_NAME));
                        }
                    });
                }

                // Check if 'selected' property is included in this event
                if (tabPropertyMap.keySet().contains(SELECTED_PROPERTY_NAME)) {
                    MJUtilities.runOnEventDispatchThread(new Runnable() {
                        @Override
                        public void run() {
                            fToolstripManager.select(tabName);
                        }
                    });
                }

                // Update the custom properties by notifying registered listeners
                // The listener will set the properties on the UI side.
                for (String aTabName : fToolstripStateChangeListeners.keySet()) {
                    if (aTabName.equals(tabName)) {
                        ToolstripStateChangeListener headerActionListener = fToolstripStateChangeListeners
                                .get(tabName);
                        Set<String> keys = tabPropertyMap.keySet();

                        for (String key : keys) {
                            // Don't notify the listeners for the SELECTED_PROPERTY_NAME;
                            // or SHOWING_PROPERTY_NAME or the TABNAME" property.
                            if (!SELECTED_PROPERTY_NAME.equals(key) && !SHOWING_PROPERTY_NAME.equals(key)
                                    && !TABNAME.equals(key)) {
                                headerActionListener.setProperty(key, tabPropertyMap.get(key));
                            }
                        }
                    }
                }
            }
        };

        // An exception from runWhenReady is only logged, and the manager then stays unsubscribed.
        try {
            ConnectorFactory.runWhenReady(new Runnable() {
                @Override
                public void run() {
                    // If dispose already ran, subscribing now would leave a subscription that
                    // nothing removes.
                    synchronized (ContextualToolstripTabManager.this) {
                        if (fDisposed) {
                            return;
                        }
                        MessageServiceFactory.getMessageService().subscribe(CHANNEL_PREFIX + fUniqueId, fSubscriber);
                        fSubscribed = true;
                    }
                }
            });

        } catch (Exception e) {
            Log.logException(e);
        }
    }

    /**
     * @return unique identifier associated with the document
     */
    public String getId() {
        return fUniqueId;
    }

    /**
     * Dispose of subscribers/publishers
     */
    public void dispose() {
        synchronized (this) {
            fDisposed = true;
            // If the subscription never happened, there is nothing to unsubscribe. fDisposed already
            // prevents a late subscribe.
            if (!fSubscribed) {
                return;
            }
            MessageServiceFactory.getMessageService().unsubscribe(CHANNEL_PREFIX + fUniqueId, fSubscriber);
        }
    }

}
