// Stand-in for the maker's message service: told of each message on the channels it subscribed to.
package com.mathworks.messageservice;

public interface Subscriber {
    void handle(Message message);
}
