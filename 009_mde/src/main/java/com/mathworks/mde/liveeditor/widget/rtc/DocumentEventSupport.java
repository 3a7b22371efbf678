/*
 * Receives document events from a per-component message channel and passes them to registered
 * listeners. The constructor queues the subscription on the connector thread. Each incoming
 * message is parsed into a DocumentEvent and handed to a private single-thread executor. That
 * executor calls the general listeners first, then the listeners registered for that event type.
 * dispose unsubscribes and shuts the executor down. If dispose runs before the subscription task,
 * the task does not subscribe.
 */
package com.mathworks.mde.liveeditor.widget.rtc;

import com.mathworks.messageservice.Message;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.messageservice.Subscriber;
import com.mathworks.util.Log;
import com.mathworks.util.ThreadUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;

public final class DocumentEventSupport {
    private final String fChannel;
    private volatile Subscriber fEventsSubscriber;
    /**
     * Guarded by the instance lock, which the subscription task also takes.
     */
    private boolean fDisposed;
    private final ExecutorService fExecutorService = ThreadUtils.newSingleDaemonThreadExecutor("richDocument");
    /**
     * A list for a type is created on its first add and stays in the map after its listeners are
     * removed; every access to the map is synchronized.
     */
    private final Map<DocumentEvent.EventType, List<DocumentListener>> fEventToDocumentListenerMap;
    private final List<DocumentListener> fDocumentListeners;
    
    private static final String EVENT_NAME_PROPERTY = "eventName";
    private static final String EVENT_DATA_PROPERTY = "eventData";
    private static final String EVENTS_CHANNEL_PREFIX = "/liveeditor/events/";

    public DocumentEventSupport(String componentUuid) {
        fChannel = EVENTS_CHANNEL_PREFIX + componentUuid;
        fEventToDocumentListenerMap = new HashMap<>();
        fDocumentListeners = new CopyOnWriteArrayList<>();

        ConnectorFactory.runWhenReady(new Runnable() {
            @Override
            public void run() {
                synchronized (DocumentEventSupport.this) {
                    // When dispose has already run, the subscription is never made.
                    if (fDisposed) return;
                    fEventsSubscriber = createSubscriber();

                    MessageServiceFactory.getMessageService().subscribe(fChannel, fEventsSubscriber);
                }
            }
        });
    }

    private Subscriber createSubscriber() {
        return new Subscriber() {
            @Override
            public void handle(Message message) {
                assert message.getData() instanceof HashMap : "The data in message should be a hashmap";

                Map<String, Object> data = (Map<String, Object>) message.getData();
                try {
                    String eventNameStr = (String) data.get(EVENT_NAME_PROPERTY);
                    final Object eventData = data.get(EVENT_DATA_PROPERTY);
                    // The event name is upper-cased before lookup, so "load" maps to LOAD; a
                    // missing or unknown name throws inside the try, is logged, and the message is
                    // dropped.
                    final DocumentEvent.EventType type = DocumentEvent.EventType.valueOf(eventNameStr.toUpperCase());
                    // Messages are handed to one single daemon thread executor, so listeners run off
                    // the message-service thread, in arrival order.
                    fExecutorService.submit(new Runnable() {
                        @Override
                        public void run() {
                            fireDocumentEvent(new DocumentEvent(type, eventData));
                        }
                    });
                } catch (Exception e) {
                    Log.logException(e);
                }
            }
        };
    }

    public void addDocumentListener(DocumentListener documentListener) {
        fDocumentListeners.add(documentListener);
    }

    public synchronized void addDocumentListener(DocumentEvent.EventType eventName, DocumentListener documentListener) {
        if (fEventToDocumentListenerMap.get(eventName) == null) fEventToDocumentListenerMap.put(eventName, new CopyOnWriteArrayList<DocumentListener>());

        fEventToDocumentListenerMap.get(eventName).add(documentListener);
    }

    public void removeDocumentListener(DocumentListener documentListener) {
        fDocumentListeners.remove(documentListener);
    }

    public synchronized void removeDocumentListener(DocumentEvent.EventType eventName, DocumentListener documentListener) {
        if (fEventToDocumentListenerMap.get(eventName) != null) fEventToDocumentListenerMap.get(eventName).remove(documentListener);
    }

    private void fireDocumentEvent(DocumentEvent documentEvent) {
        // General listeners receive each event before the type-specific ones.
        doFireDocumentEvent(documentEvent, fDocumentListeners);
        List<DocumentListener> listeners;
        // Only the lookup is locked; the list is copy-on-write and is iterated without the lock,
        // so listeners may be added or removed during delivery.
        synchronized (this) {
            listeners = fEventToDocumentListenerMap.get(documentEvent.getType());
        }
        if (listeners != null) doFireDocumentEvent(documentEvent, listeners);
    }

    private static void doFireDocumentEvent(DocumentEvent documentEvent, List<DocumentListener> listenerList) {
        // Iterates a snapshot; an exception from a listener ends delivery of this event, including
        // to any listeners not yet called.
        DocumentListener[] listenerArray = listenerList.toArray(new DocumentListener[0]);
        for (DocumentListener listener : listenerArray) {
            listener.eventFired(documentEvent);
        }
    }

    public synchronized void dispose() {
        fDisposed = true;
        if (fEventsSubscriber != null) {
            MessageServiceFactory.getMessageService().unsubscribe(fChannel, fEventsSubscriber);
        }
        // shutdown lets events already queued finish but accepts no new ones.
        fExecutorService.shutdown();
    }
}
