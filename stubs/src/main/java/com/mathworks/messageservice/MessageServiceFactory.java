// Stand-in for the maker's message service factory: the one in-process message service.
package com.mathworks.messageservice;

public class MessageServiceFactory {
    private static final MessageService SERVICE = new MessageService();

    public static MessageService getMessageService() {
        return SERVICE;
    }
}
