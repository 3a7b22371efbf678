/*
 * Records browsing history: on every URL change it appends the event's URL to the History given at
 * construction. The other six callbacks are empty, so title, link and navigation events change
 * nothing.
 */
package com.melralix.event;

import com.melralix.History;

/** Keeps each address that the browser goes to in its history. */
public class HistoryListener implements BrowserListener {

    /**
     * Supplied by the code that builds this listener; each URL change adds to it.
     */
    protected History history;

    public HistoryListener(History history) {
        this.history = history;
    }

    public void onURLChange(BrowserEvent event) {
        // Passes the URL as the event holds it; an event whose setURL was never called carries
        // null.
        history.addPage(event.getURL());
    }

    public void onTitleChange(BrowserEvent event) {
    }

    public void onLinkChange(BrowserEvent event) {
    }

    public void onBeforeNavigate(BrowserEvent event) {
    }

    public void onNavigationCancelled(BrowserEvent event) {
    }

    public void onLoadIntercept(BrowserEvent event) {
    }

    public void onContextMenu(BrowserEvent event) {
    }
}
