/*
 * Gives a live code comparison its own three message channels, named by appending a suffix and an
 * id to fixed bases, and sends data or registers subscribers on them. The constructor fixes the
 * names and then obtains the message service; every publish and subscribe call goes through
 * getMessageService, which waits for that result.
 */
package com.mathworks.mde.liveeditor.comparison;

import com.google.common.util.concurrent.ListenableFutureTask;
import com.mathworks.messageservice.MessageService;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.messageservice.Subscriber;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Publishes and subscribes on the MLX comparison message service channels.
 */
public class MLXComparisonMessageService {
    /**
     * Not final because customizeChannelStrings appends to them once in the constructor; with
     * suffix "_a" and id "x1" the publish channel ends in "comparison_ax1".
     */
    private String CHANNEL_PUBLISH = "/test/channel/mlx/comparison";
    private String CHANNEL_READY = "/test/channel/mlx/comparison/ready";
    private String MERGE_MODE_CHANGED = "/test/channel/mlx/merge_mode_changed";

    private ListenableFutureTask<MessageService> messageServiceFuture;


    /**
     * Constructor
     *
     * @param channelSuffix The suffix appended to the channel names
     */
    public MLXComparisonMessageService(String channelSuffix, String randomUUID) {
        customizeChannelStrings(channelSuffix, randomUUID);
        startMessageService();
    }

    private void customizeChannelStrings(String channelSuffix, String randomUUID) {
        this.CHANNEL_PUBLISH = this.CHANNEL_PUBLISH + channelSuffix + randomUUID;
        this.CHANNEL_READY = this.CHANNEL_READY + channelSuffix + randomUUID;
        this.MERGE_MODE_CHANGED = this.MERGE_MODE_CHANGED + channelSuffix + randomUUID;
    }

    /**
     * Runs the task on the calling thread, so the factory call has finished or failed before the
     * constructor returns.
     */
    private synchronized void startMessageService() {
        this.messageServiceFuture = ListenableFutureTask.create(new Callable<MessageService>() {
            public MessageService call() throws Exception {
                return MessageServiceFactory.getMessageService();
            }
        });

        this.messageServiceFuture.run();
    }

    /**
     * Waits at most five seconds; a timeout, an interrupt or an exception from the factory all
     * become IllegalStateException without the cause.
     */
    public synchronized MessageService getMessageService() {
        try {
            return messageServiceFuture.get(5L, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new IllegalStateException("There is no message service.");
        }
    }

    /*
     * Publish a message to the Channel used to communicate with MLX comparison panel
     */
    public <T> void publish(T data) {
        // Null data is dropped without reaching the service.
        if (data != null) {
            this.getMessageService().publish(CHANNEL_PUBLISH, data);
        }
    }

    /*
     * Subscribe to a channel to be notified when MLX comparison panel is ready
     */
    public void addChannelReadySubscriber(Subscriber subscriber) {
        this.getMessageService().subscribe(CHANNEL_READY, subscriber);
    }

    public void addMergeModeSubscriber(Subscriber subscriber) {
        this.getMessageService().subscribe(MERGE_MODE_CHANGED, subscriber);
    }

    /*
     * Unsubscribe from the ready channel
     */
    public void removeSubscriber(Subscriber subscriber) {
        // Works only on the ready channel; a subscription made through addMergeModeSubscriber is
        // left in place.
        this.getMessageService().unsubscribe(CHANNEL_READY, subscriber);
    }
}
