/*
 * Connects the find-files feature to MATLAB Online over a message service. When the connector
 * starts, a lazily created singleton subscribes to an inbound channel and passes each message's
 * data map to the action handler, while publish sends data out on a separate channel. Building the
 * instance also subscribes, so the first getInstance call is what starts listening.
 */
package com.mathworks.mde.find.matlabonline;

import com.mathworks.matlabserver.connector.api.ConnectorLifecycle;
import com.mathworks.mde.find.FindFilesActionHandler;
import com.mathworks.messageservice.Message;
import com.mathworks.messageservice.MessageService;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.messageservice.Subscriber;
import com.mathworks.util.Log;

import java.util.Map;

public final class FindFilesMLOnlineCommunicator {

    /**
     * Stays null until the first getInstance call, which isInstanceInitialized reports.
     */
    private static FindFilesMLOnlineCommunicator sInstance = null;

    private static final String CHANNEL_PUBLISH = "/matlab/findFiles/toMLOnlineFromJava";
    private static final String CHANNEL_SUBSCRIBE = "/matlab/findFiles/toJavaFromMLOnline";
    private static final MessageService messageService;
    private Subscriber subscriber;


    static {
        messageService = MessageServiceFactory.getMessageService();
    }

    private FindFilesMLOnlineCommunicator() {
        // The subscriber must be assigned before subscribing, because subscribe registers this
        // field.
        subscriber = getSubscriber();
        startMessageService();
    }

    @ConnectorLifecycle(ConnectorLifecycle.Phase.CONNECTOR_STARTED) // Call initialize method when the connector has started
    public static void startListeningForClientStart() {
        initialize();
    }

    private static void initialize() {
        getInstance();
    }

    public static FindFilesMLOnlineCommunicator getInstance() {
        if (sInstance == null) {
            sInstance = new FindFilesMLOnlineCommunicator();
        }
        return sInstance;
    }

    public static boolean isInstanceInitialized() {
        return sInstance != null;
    }

    private Subscriber getSubscriber() {
        return new Subscriber() {
            @Override
            public void handle(Message receivedMessage) {
                // Exceptions from the cast or the handler are logged here and do not leave handle.
                try {
                    FindFilesActionHandler.handle(getData(receivedMessage));
                } catch (Exception ex) {
                    Log.logException(ex);
                }
            }

            private Map<String, Object> getData(Message receivedMessage) {
                // At runtime only the Map type is checked, so a payload that is not a map throws
                // here.
                return (Map<String, Object>) receivedMessage.getData();
            }
        };
    }

    public void startMessageService() {
        subscribe();
    }

    public void subscribe() {
        getMessageService().subscribe(CHANNEL_SUBSCRIBE, subscriber);
    }

    public synchronized MessageService getMessageService() {
        // The field is set once in the static initializer, so a null from the factory makes every
        // call throw.
        if (messageService == null) {
            throw new IllegalStateException("There is no message service.");
        } else {
            return messageService;
        }
    }

    public <T> void publish(T data) {
        getMessageService().publish(CHANNEL_PUBLISH, data);
    }
}
