// Stand-in for the maker's usage-data (UDC) service model: a batch of events.
package com.mathworks.webservices.udc.model;

import java.util.ArrayList;
import java.util.List;

public class Events {
    private final List<Event> fEvents = new ArrayList<Event>();

    public List<Event> getEvent() {
        return fEvents;
    }
}
