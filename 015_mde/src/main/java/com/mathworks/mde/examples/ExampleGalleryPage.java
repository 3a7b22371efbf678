package com.mathworks.mde.examples;

import com.mathworks.html.UrlBuilder;
import com.mathworks.html.WebUrl;
import com.mathworks.messageservice.Message;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.messageservice.Subscriber;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Represents an example or section page within the example gallery.
 */
class ExampleGalleryPage {

    private static final String EXAMPLE_GALLERY_LOCAL_PAGE = "matlab/toolbox/matlab/helptools/examplegallery/index.html";

    private final List<ExampleGalleryEventListener> fEventListener = new ArrayList<ExampleGalleryEventListener>();

    private String fUniqueKey;

    private static final String EVENT_CHANNEL_PREFIX = "/example/events/";
    private final String fEventChannel;

    private Subscriber fEventSusbscriber;

    private boolean fDisposed;

    /**
     * Constructs an ExampleGalleryPage object.
     * @param uniqueKey key for this page to pass to JS.
     *
     */
    ExampleGalleryPage(final String uniqueKey) {
        fUniqueKey = uniqueKey;
        // Every page gets its own channel. For example, the key "abc" gives "/example/events/abc".
        fEventChannel = EVENT_CHANNEL_PREFIX + fUniqueKey;
        fEventSusbscriber = new Subscriber() {
            @Override
            public void handle(final Message message) {
                // Messages whose data is not a Map are ignored. Every listener receives the same
                // event object, in the order the listeners were added.
                if (message.getData() instanceof Map) {
                    @SuppressWarnings("unchecked")
                    final Map<String, Object> clientMsg = (Map<String, Object>)message.getData();
                    final ExampleGalleryEvent event = new ExampleGalleryEvent(clientMsg);
                    for (final ExampleGalleryEventListener listener : fEventListener) {
                        listener.eventFired(event);
                    }
                }
            }
        };
        // Subscribing is put off until the connector is running and the message service can be
        // obtained.
        ConnectorFactory.runWhenReady(new Runnable() {
            @Override
            public void run() {
                addSubscribers();
            }
        });
    }

    /**
     * Add a message to the message service to listen for messages sent from the client.
     */
    private synchronized void addSubscribers() {
        if (!fDisposed) {
            MessageServiceFactory.getMessageService().subscribe(fEventChannel, fEventSusbscriber);
        }
    }

    /**
     * Disposes of the page object.
     */
    public synchronized void dispose() {
        fDisposed = true;
        MessageServiceFactory.getMessageService().unsubscribe(fEventChannel, fEventSusbscriber);
    }

    /**
     * Returns the url for the local example gallery page with the set parameters passed into the
     * page.
     */
    public String getLocalPageUrl() {
        // The base comes from getConnectorURL, so the connector must already be running. Returns
        // null if the built URL is malformed.
        try {
            final UrlBuilder urlBuilder =
                new WebUrl(ConnectorFactory.getConnectorURL() +
                    EXAMPLE_GALLERY_LOCAL_PAGE).toUrlBuilder();
            urlBuilder.addParameter("id", fUniqueKey);
            return urlBuilder.toString();
        } catch (final MalformedURLException e) {
            return null;
        }
    }
    
    /**
     * Adds an event listener to this page. The listener will be fired when a message event is
     * received.
     */
    void addEventListener(final ExampleGalleryEventListener listener) {
        fEventListener.add(listener);
    }

    /**
     * Removes an event listener from this page.
     */
    void removeEventListener(final ExampleGalleryEventListener listener) {
        fEventListener.remove(listener);
    }

    /**
     * Publish an event to the host page.
     * @param message the message to send.
     */
    public void publish(final ExampleGalleryMessage message) {
        // Sends on the same per-key channel that this page subscribes to.
        MessageServiceFactory.getMessageService().publish(fEventChannel, message);
    }
}
