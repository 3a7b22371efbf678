// Stand-in for the maker's later desktop framework: told what happens to a client (opened, closed, docked,
// undocked, torn off and anchored, resized).
package com.mathworks.widgets.desk;

public interface DTClientListener {
    void clientOpened(DTClientEvent event);

    void clientClosed(DTClientEvent event);

    void clientDocking(DTClientEvent event);

    void clientUndocking(DTClientEvent event);

    void clientDocked(DTClientEvent event);

    void clientUndocked(DTClientEvent event);

    void clientTornOff(DTClientEvent event);

    void clientAnchored(DTClientEvent event);

    void clientResized(DTClientEvent event);
}
