package com.melralix;

/** The headers of a request, which the network listeners may change before it is sent. */
public class MutableRequestHeaders {

    protected String headers;

    public MutableRequestHeaders(String headers) {
        this.headers = headers;
    }

    /** @return the headers as they stand now, to be sent instead of the first ones */
    public String getChanged() {
        return headers;
    }

    public String toString() {
        return String.valueOf(headers);
    }
}
