// Stand-in for the maker's widget library FindParentListener: told when a find client's window closes,
// docks or undocks, so that the find dialog can follow it.
package com.mathworks.widgets.find;

public interface FindParentListener extends java.util.EventListener {
    void closing(FindClientInterface client);

    void docked(FindClientInterface client);

    void undocked(FindClientInterface client);

    /** The client's search string changed (as when it found its selection). */
    void setSearchString(String text);
}
