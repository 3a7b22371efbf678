// Stand-in for the maker's message service MWMessage: a message with an id and named data items, and the
// handlers that receive it and its reply.
package com.mathworks.services.message;

import java.util.LinkedHashMap;
import java.util.Map;

public class MWMessage {
    private final int fId;
    private final Map<String, Object> fData = new LinkedHashMap<String, Object>();
    private MWHandler fHandler;
    private MWHandler fReplyHandler;

    public MWMessage(int id) {
        fId = id;
    }

    public int getId() {
        return fId;
    }

    public void addInteger(String name, int value) {
        fData.put(name, Integer.valueOf(value));
    }

    public void addObject(String name, Object value) {
        fData.put(name, value);
    }

    /** The named item, or null. */
    public Object get(String name) {
        return fData.get(name);
    }

    /** The named item when it is of the given class, else null. */
    public Object findData(String name, Class<?> type) {
        Object value = fData.get(name);
        return type.isInstance(value) ? value : null;
    }

    public void setHandler(MWHandler handler) {
        fHandler = handler;
    }

    public MWHandler getHandler() {
        return fHandler;
    }

    public void setReplyHandler(MWHandler handler) {
        fReplyHandler = handler;
    }

    public MWHandler getReplyHandler() {
        return fReplyHandler;
    }
}
