// Stand-in for the maker's docking desktop framework: DTClientEvent, a client opened, closed or was activated.
package com.mathworks.mwswing.desk;

import java.awt.Component;

public class DTClientEvent extends java.util.EventObject {
    private final DTClient fClient;

    public DTClientEvent(Object source) {
        this(source, null);
    }

    public DTClientEvent(Object source, DTClient client) {
        super(source);
        fClient = client;
    }

    /** What the close of a client that put it off hands back when approving or vetoing: the event's client. */
    public Object getData() {
        return fClient;
    }

    public DTClient getDTClient() {
        return fClient;
    }

    public Component getClient() {
        return fClient == null ? null : fClient.getComponent();
    }
}
