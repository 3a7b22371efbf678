// Stand-in for the maker's message service (publish and subscribe by channel), in process. It has two sides:
// the Java side (MessageServiceFactory.getMessageService()) and the pages' side (the JavaScript clients, here
// the page stand-ins and whatever plays a page: MessageServiceFactory.getPageSide()). A message published on a
// channel reaches each subscriber of that channel on the other side, in the order they subscribed, and never the
// publisher's own side; a subscriber that fails is reported and does not stop the others or the publisher.
package com.mathworks.messageservice;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class MessageService {
    private final Map<String, List<Subscriber>> fSubscribers = new ConcurrentHashMap<String, List<Subscriber>>();
    private final MessageService fOtherSide;

    public MessageService() {
        fOtherSide = new MessageService(this);
    }

    private MessageService(MessageService otherSide) {
        fOtherSide = otherSide;
    }

    MessageService getOtherSide() {
        return fOtherSide;
    }

    public void subscribe(String channel, Subscriber subscriber) {
        fSubscribers.computeIfAbsent(channel, c -> new CopyOnWriteArrayList<Subscriber>()).add(subscriber);
    }

    public void unsubscribe(String channel, Subscriber subscriber) {
        List<Subscriber> subscribers = fSubscribers.get(channel);
        if (subscribers != null) {
            subscribers.remove(subscriber);
        }
    }

    public void publish(String channel, Object data) {
        List<Subscriber> subscribers = fOtherSide.fSubscribers.get(channel);
        if (subscribers != null) {
            Message message = new Message(data);
            for (Subscriber subscriber : subscribers) {
                try {
                    subscriber.handle(message);
                } catch (RuntimeException e) {
                    // a subscriber's failure is its own: the publisher and the other subscribers go on
                    e.printStackTrace();
                }
            }
        }
    }
}
