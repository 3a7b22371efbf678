/*
 * Lazily created singleton that links the find-files view to the message service. It subscribes to
 * the fromJs channel and routes each message's data map to FindFilesActionHandler. It publishes to
 * either the fromJava channel or the MATLAB Online channel. The service is fetched only once
 * ConnectorFactory reports ready, so publishing or subscribing before then throws
 * IllegalStateException.
 */
package com.mathworks.mde.find;

import com.mathworks.filesystem_adapter.ConnectorFactory;
import com.mathworks.messageservice.Message;
import com.mathworks.messageservice.MessageService;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.messageservice.Subscriber;
import com.mathworks.util.Log;

import java.util.Map;

public final class FindFilesCommunicator {
    private static final String CHANNEL_PUBLISH = "/matlab/findFiles/fromJava";
    private static final String CHANNEL_SUBSCRIBE = "/matlab/findFiles/fromJs";
    private static final String CHANNEL_PUBLISH_TO_MLONLINE = "/matlab/findFiles/toMLOnlineFromJava";
    private static FindFilesCommunicator sInstance = null;

    private Subscriber subscriber;
    private MessageService messageService;

    private FindFilesCommunicator() {
        // The subscriber is built before the service starts so that it already exists when the
        // ready callback subscribes it.
        subscriber = getSubscriber();
        startMessageService();
    }

    public static FindFilesCommunicator getInstance() {
        if (sInstance == null) {
            sInstance = new FindFilesCommunicator();
        }
        return sInstance;
    }

    private Subscriber getSubscriber() {
        return new Subscriber() {
            public void handle(Message receivedMessage) {
                try {
                    FindFilesActionHandler.handle(getData(receivedMessage));
                } catch (Exception ex) {
                    // Any exception from handling a message is logged rather than thrown, so it
                    // does not propagate into the message service.
                    Log.logException(ex);
                }
            }

            private Map<String, Object> getData(Message receivedMessage) {
                return (Map<String, Object>) receivedMessage.getData();
            }
        };
    }

    public void startMessageService() {
        ConnectorFactory.runWhenReady(new Runnable() {
            public void run() {
                setMessageService();
                subscribe();
            }
        });
    }

    /**
     * Synchronized with the getter so that the service set from the ready callback is visible to
     * whichever thread later reads it.
     */
    private synchronized void setMessageService() {
        this.messageService = MessageServiceFactory.getMessageService();
    }

    public void subscribe() {
        getMessageService().subscribe(CHANNEL_SUBSCRIBE, subscriber);
    }

    public synchronized MessageService getMessageService() {
        if (messageService == null) {
            throw new IllegalStateException("There is no message service.");
        }
        return this.messageService;
    }

    public <T> void publish(T data) {
        getMessageService().publish(CHANNEL_PUBLISH, data);
    }

    public <T> void publishToMLOnline(T data){
        getMessageService().publish(CHANNEL_PUBLISH_TO_MLONLINE, data);
    }
}
