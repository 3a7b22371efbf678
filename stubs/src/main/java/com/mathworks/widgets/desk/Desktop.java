// Stand-in for the maker's later desktop framework, which is not here: what a client asks of the desktop it
// is in (where it shows: docked, torn off, anchored at a place; which client is selected; its listeners; its frames
// and groups; whether it may log its use). The built desktop is the older framework (com.mathworks.mwswing.desk),
// so no client of this one is in a desktop.
package com.mathworks.widgets.desk;

import java.awt.Component;

public abstract class Desktop {
    public abstract boolean isClientShowing(String name);

    public abstract boolean isClientShowing(Component client);

    public abstract boolean isClientDocked(Component client);

    public abstract void setClientDocked(Component client, boolean docked);

    public abstract boolean isClientAnchored(Component client);

    public abstract boolean isAnchoredClientShowing(Component client);

    public abstract void hideAnchoredClient(Component client);

    public abstract boolean isClientSelected(Component client);

    public abstract void setClientSelected(Component client, boolean selected);

    public abstract void showClient(String name);

    public abstract void closeClient(String name);

    public abstract void addClientListener(Component client, DTClientListener listener);

    public abstract void addClientListener(String name, DTClientListener listener);

    public abstract DTFrame getMainFrame();

    /** The frame that shows the component, and the one that shows the group when it is not docked (else null). */
    public abstract DTFrame getContainingFrame(Component client);

    public abstract DTFrame getFrameContainingGroup(String name);

    public abstract DTClient getSelectedClient();

    public abstract DTGroup getGroup(String name);

    /** Whether the user lets the desktop log how it is used. */
    public abstract boolean isUsageDataCollectionEnabled();
}
