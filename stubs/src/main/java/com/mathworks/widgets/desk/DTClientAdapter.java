// Stand-in for the maker's later desktop framework: a client listener that ignores every event.
package com.mathworks.widgets.desk;

public class DTClientAdapter implements DTClientListener {
    public void clientOpened(DTClientEvent event) {
    }

    public void clientClosed(DTClientEvent event) {
    }

    public void clientDocking(DTClientEvent event) {
    }

    public void clientUndocking(DTClientEvent event) {
    }

    public void clientDocked(DTClientEvent event) {
    }

    public void clientUndocked(DTClientEvent event) {
    }

    public void clientTornOff(DTClientEvent event) {
    }

    public void clientAnchored(DTClientEvent event) {
    }

    public void clientResized(DTClientEvent event) {
    }
}
