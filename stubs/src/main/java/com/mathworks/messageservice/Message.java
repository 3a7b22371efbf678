// Stand-in for the maker's message service: one message and its data.
package com.mathworks.messageservice;

public class Message {
    private final Object fData;

    public Message(Object data) {
        fData = data;
    }

    public Object getData() {
        return fData;
    }
}
