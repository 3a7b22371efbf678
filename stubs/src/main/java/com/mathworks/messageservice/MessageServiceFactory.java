// Stand-in for the maker's message service factory: the one in-process message service.
package com.mathworks.messageservice;

public class MessageServiceFactory {
    private static final MessageService SERVICE = new MessageService();

    public static MessageService getMessageService() {
        return SERVICE;
    }

    /** The pages' side of the service: what it publishes reaches the Java side's subscribers, and it hears what the Java side publishes. */
    public static MessageService getPageSide() {
        return SERVICE.getOtherSide();
    }
}
