package com.mathworks.mde.examples;

import com.mathworks.html.UrlBuilder;
import com.mathworks.html.WebUrl;
import com.mathworks.messageservice.Message;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.messageservice.Subscriber;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

//
// Models a specific HTML page.
//
class ExampleGalleryPage {
    // HTML page url
    private static final String EXAMPLE_GALLERY_LOCAL_PAGE = "matlab/toolbox/matlab/helptools/examplegallery/index.html";

    // list of page listeners
    private final List<ExampleGalleryEventListener> fEventListener = new ArrayList<>();

    // unique key for an instance of ExampleGalleryPage
    private String fUniqueKey;

    // channel prefix for pub/sub
    private static final String EVENT_CHANNEL_PREFIX = "/example/events/";

    // channel for pub/sub
    private final String fEventChannel;

    // subscriber for pub/sub (browser -> ExampleGalleryPage)
    private Subscriber fEventSusbscriber;

    // set once dispose has run, so a deferred subscribe does not happen afterwards
    private boolean fDisposed;

    /**
     * Channel is prefix plus key, e.g. key "42" gives "/example/events/42"; the same key goes to
     * the page as the "id" parameter so both sides meet on one channel.
     */
    ExampleGalleryPage(String uniqueKey) {
        fUniqueKey = uniqueKey;
        fEventChannel = EVENT_CHANNEL_PREFIX + fUniqueKey;

        fEventSusbscriber = new Subscriber() {
            @Override
            public void handle(Message message) {
                // Only map payloads become events; any other payload is ignored.
                if (message.getData() instanceof Map) {
                    Map event = (Map) message.getData();
                    ExampleGalleryEvent eventToHandle = new ExampleGalleryEvent(event);
                    // Every listener receives the same event object, in the order they were added.
                    for (ExampleGalleryEventListener currEventListener : fEventListener) {
                        currEventListener.eventFired(eventToHandle);
                    }
                }
            }
        };

        // Subscribing is deferred with runWhenReady so that it only happens
        // once the connector is ready
        ConnectorFactory.runWhenReady(new Runnable(){
            public void run() {
                addSubscribers();
            }
        });
    }

    private synchronized void addSubscribers() {
        if (fDisposed) {
            return;
        }
        MessageServiceFactory.getMessageService().subscribe(fEventChannel, fEventSusbscriber);
    }

    /**
     * Stops delivery of browser events to this page's listeners.
     */
    public synchronized void dispose() {
        fDisposed = true;
        MessageServiceFactory.getMessageService().unsubscribe(fEventChannel, fEventSusbscriber);
    }

    public String getLocalPageUrl() {
        try {
            // Returns null when the connector URL cannot be parsed, rather than throwing.
            UrlBuilder iframeUrlBuilder = new WebUrl(ConnectorFactory.getConnectorURL(EXAMPLE_GALLERY_LOCAL_PAGE)).toUrlBuilder();

            // Adds page query params to access the event pub/sub channels
            iframeUrlBuilder.addParameter("id", fUniqueKey);

            return iframeUrlBuilder.toString();
        } catch (MalformedURLException ex) {
            return null;
        }
    }

    /**
     * Adds the provided listener
     *
     * @param listener the listener to add
     */
    void addEventListener(ExampleGalleryEventListener listener) {
        fEventListener.add(listener);
    }

    /**
     * Removes the provided listener
     *
     * @param listener the listener to remove
     */
    void removeEventListener(ExampleGalleryEventListener listener) {
        fEventListener.remove(listener);
    }

    /**
     * Outgoing messages use the same channel that incoming events arrive on.
     */
    public void publish(ExampleGalleryMessage exampleGalleryMessage) {
        MessageServiceFactory.getMessageService().publish(fEventChannel, exampleGalleryMessage);
    }
}
