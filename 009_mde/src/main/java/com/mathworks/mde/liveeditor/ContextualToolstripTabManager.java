/*
 * Subscribes to a channel made of a fixed prefix plus this manager's id and applies incoming tab
 * messages to the toolstrip. A "showing" entry sets the named tab's visibility, a "selected" entry
 * selects it, and every entry is passed to the listener registered for that tab name. Subscribing
 * waits until the connector is ready. A lock shared by the deferred subscribe and dispose,
 * together with the disposed and subscribed flags, makes sure a manager disposed first never
 * subscribes, and that unsubscribe runs only after a subscription.
 */
package com.mathworks.mde.liveeditor;

import com.mathworks.mde.liveeditor.widget.rtc.ConnectorFactory;
import com.mathworks.messageservice.Message;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.messageservice.Subscriber;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.Log;

import java.util.HashMap;
import java.util.Map;

public class ContextualToolstripTabManager
{
    private String fUniqueId;
    /**
     * One listener per tab name; adding another for the same name replaces the earlier one.
     */
    private Map<String, ToolstripStateChangeListener> fToolstripStateChangeListeners = new HashMap<String, ToolstripStateChangeListener>();
    private Subscriber fSubscriber;
    private ToolstripManager fToolstripManager;

    /**
     * Both flags are written under this object's lock and are read by the deferred subscribe and
     * by dispose.
     */
    private volatile boolean fDisposed = false;
    private volatile boolean fSubscribed = false;

    public static final String CHANNEL_PREFIX = "/toolstrip/toolstriptabevent/";
    public static final String SHOWING_PROPERTY_NAME = "showing";
    public static final String SELECTED_PROPERTY_NAME = "selected";
    public static final String TABNAME = "tabName";

    public ContextualToolstripTabManager(String id, ToolstripManager manager)
    {
        super();

        fUniqueId = id;
        fToolstripManager = manager;

        subscribe();
    }

    public void addToolstripStateChangeListener(String tabName, ToolstripStateChangeListener listener)
    {
        fToolstripStateChangeListeners.put(tabName, listener);
    }

    private void subscribe()
    {
        fSubscriber = new Subscriber() {
            @SuppressWarnings("unchecked")
            public void handle(Message message)
            {
                // Message data is treated as a map from property name to value, with the tab name
                // stored as a String under "tabName".
                final Map<String, Object> tabPropertyMap = (Map<String, Object>)message.getData();
                final String tabName = (String)tabPropertyMap.get(TABNAME);

                if (tabPropertyMap.keySet().contains(SHOWING_PROPERTY_NAME)) {
                    MJUtilities.runOnEventDispatchThread(new Runnable() {
                        public void run()
                        {
                            // Toolstrip changes are made on the event dispatch thread; the
                            // "showing" value is unboxed as a Boolean.
                            fToolstripManager.setVisible(tabName, (Boolean)tabPropertyMap.get(SHOWING_PROPERTY_NAME));
                        }
                    });
                }
                if (tabPropertyMap.keySet().contains(SELECTED_PROPERTY_NAME)) {
                    MJUtilities.runOnEventDispatchThread(new Runnable() {
                        public void run()
                        {
                            // The presence of "selected" alone selects the tab; its value is not
                            // read.
                            fToolstripManager.select(tabName);
                        }
                    });
                }
                // The matching listener receives every entry, including "tabName" itself, on the
                // message thread. For {tabName:"T", showing:true}, the tab "T" is shown and the
                // listener gets setProperty("tabName","T") and setProperty("showing",true).
                for (String listenerTabName : fToolstripStateChangeListeners.keySet()) {
                    if (listenerTabName.equals(tabName)) {
                        final ToolstripStateChangeListener listener = fToolstripStateChangeListeners.get(tabName);
                        for (String property : tabPropertyMap.keySet()) {
                            listener.setProperty(property, tabPropertyMap.get(property));
                        }
                    }
                }
            }
        };

        try {
            ConnectorFactory.runWhenReady(new Runnable() {
                public void run()
                {
                    synchronized (ContextualToolstripTabManager.this) {
                        if (fDisposed) {
                            return;
                        }
                        // Subscribing happens under the lock, so a dispose running at the same
                        // time either stops this step or sees fSubscribed set.
                        MessageServiceFactory.getMessageService().subscribe(CHANNEL_PREFIX + fUniqueId, fSubscriber);
                        fSubscribed = true;
                    }
                }
            });
        } catch (Exception e) {
            // A failure while scheduling is logged, and the manager stays unsubscribed.
            Log.logException(e);
        }
    }

    public String getId()
    {
        return fUniqueId;
    }

    public void dispose()
    {
        synchronized (this) {
            fDisposed = true;
            if (!fSubscribed) {
                // If nothing was subscribed yet, marking the manager disposed is enough: a pending
                // subscribe will see the flag and return.
                return;
            }
        }
        MessageServiceFactory.getMessageService().unsubscribe(CHANNEL_PREFIX + fUniqueId, fSubscriber);
    }
}
