// Stand-in for the maker's docking desktop framework: DTClientAdapter, a client listener that does nothing.
package com.mathworks.mwswing.desk;

public class DTClientAdapter implements DTClientListener {
    public void clientOpened(DTClientEvent event) {
    }

    public void clientClosing(DTClientEvent event) {
    }

    public void clientClosed(DTClientEvent event) {
    }

    public void clientActivated(DTClientEvent event) {
    }

    public void clientDeactivated(DTClientEvent event) {
    }

    public void clientDocked(DTClientEvent event) {
    }

    public void clientUndocked(DTClientEvent event) {
    }
}
