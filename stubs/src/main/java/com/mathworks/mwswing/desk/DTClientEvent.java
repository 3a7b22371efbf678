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

    public DTClient getDTClient() {
        return fClient;
    }

    public Component getClient() {
        return fClient == null ? null : fClient.getComponent();
    }
}
