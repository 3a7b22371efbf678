package com.mathworks.mde.find;

import com.mathworks.filesystem_adapter.ConnectorFactory;
import com.mathworks.messageservice.Message;
import com.mathworks.messageservice.MessageService;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.messageservice.Subscriber;
import com.mathworks.util.Log;

import java.util.Map;

/**
 * Use the message service for passing messages between Find Files javascript code and java code.
 */
public final class FindFilesCommunicator {
    /**
     * Created on the first getInstance call and reused afterward.
     */
    private static FindFilesCommunicator sInstance = null;

    private static final String CHANNEL_PUBLISH = "/matlab/findFiles/fromJava";
    private static final String CHANNEL_SUBSCRIBE = "/matlab/findFiles/fromJs";
    private MessageService messageService;
    /**
     * Field initializers run before the constructor body, so subscriber exists before
     * startMessageService can subscribe it.
     */
    private Subscriber subscriber = getSubscriber();

    private FindFilesCommunicator() {
        startMessageService();
    }

    public static FindFilesCommunicator getInstance() {
        if (sInstance == null) {
            sInstance = new FindFilesCommunicator();
        }

        return sInstance;
    }

    /**
     * Create a message service subscriber.
     * @return subscriber
     */
    private Subscriber getSubscriber() {
        return new Subscriber() {
            public void handle(Message msg) {
                try {
                    // Any exception from handling is logged here and does not propagate to the
                    // message service.
                    FindFilesActionHandler.handle((Map) msg.getData());
                } catch (Exception e) {
                    Log.logException(e);
                }
            }
        };
    }

    /**
     * Start Message Service. Set the message service and subscribe.
     */
    public void startMessageService() {
        // Lookup and subscription wait until the connector is ready. Until then messageService is
        // null, and publish or getMessageService throws IllegalStateException.
        ConnectorFactory.runWhenReady(new Runnable() {
            @Override
            public void run() {
                setMessageService();
                subscribe();
            }
        });
    }

    /**
     * This is synchronized like getMessageService, so a value set from the connector callback is
     * visible to other threads.
     */
    private synchronized void setMessageService() {
        this.messageService = MessageServiceFactory.getMessageService();
    }

    public void subscribe() {
        MessageService ms = getMessageService();
        ms.subscribe(CHANNEL_SUBSCRIBE, subscriber);
    }

    public synchronized MessageService getMessageService() {
        if (messageService == null) {
            throw new IllegalStateException("There is no message service.");
        }
        return messageService;
    }

    /**
     * Publish to the JavaScript side.
     *
     * @param data the data to pass
     * @param <T>  the data type
     */
    public <T> void publish(T data) {
        MessageService ms = getMessageService();
        ms.publish(CHANNEL_PUBLISH, data);
    }
}
