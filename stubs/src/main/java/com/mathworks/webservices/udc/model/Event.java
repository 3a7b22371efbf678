// Stand-in for the maker's usage-data (UDC) service model: one event of a session.
package com.mathworks.webservices.udc.model;

import java.util.Date;

/**
 * Holds one event's fields; toString joins them for the client's refusal log.
 */
public class Event {
    private String fSessionKey;
    private Date fEventDate;
    private String fEventKey;
    private String fEventData;

    public void setSessionKey(String sessionKey) {
        fSessionKey = sessionKey;
    }

    public void setEventDate(Date eventDate) {
        fEventDate = eventDate;
    }

    public void setEventKey(String eventKey) {
        fEventKey = eventKey;
    }

    public void setEventData(String eventData) {
        fEventData = eventData;
    }

    @Override
    public String toString() {
        return fSessionKey + " " + fEventDate.getTime() + " " + fEventKey + "=" + fEventData;
    }
}
