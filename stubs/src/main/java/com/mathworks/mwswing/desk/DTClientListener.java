// Stand-in for the maker's docking desktop framework: DTClientListener, told when a client opens, is about
// to close (a listener may refuse by setting the client's VETO_CLOSE property), closes, or is activated (and just before) or
// deactivated.
package com.mathworks.mwswing.desk;

public interface DTClientListener extends java.util.EventListener {
    void clientOpened(DTClientEvent event);

    void clientClosing(DTClientEvent event);

    void clientClosed(DTClientEvent event);

    /** Told just before the client is activated. */
    default void clientActivating(DTClientEvent event) {
    }

    void clientActivated(DTClientEvent event);

    void clientDeactivated(DTClientEvent event);

    void clientDocked(DTClientEvent event);

    void clientUndocked(DTClientEvent event);
}
