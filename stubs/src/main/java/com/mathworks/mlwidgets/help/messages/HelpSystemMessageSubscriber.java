// Stand-in for the maker's help widgets: while active, hands each message published on its help system
// channel ("/help/" and the channel's name) to its handler.
package com.mathworks.mlwidgets.help.messages;

import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.messageservice.Subscriber;

import java.util.Map;

public class HelpSystemMessageSubscriber {
    private final String fChannel;
    private final Subscriber fSubscriber;

    public HelpSystemMessageSubscriber(String channel, HelpSystemMessageHandler handler) {
        fChannel = "/help/" + channel;
        fSubscriber = message -> {
            if (message.getData() instanceof Map) {
                handler.handleMessage((Map<String, Object>) message.getData());
            }
        };
    }

    public void activate() {
        MessageServiceFactory.getMessageService().subscribe(fChannel, fSubscriber);
    }

    public void deactivate() {
        MessageServiceFactory.getMessageService().unsubscribe(fChannel, fSubscriber);
    }
}
