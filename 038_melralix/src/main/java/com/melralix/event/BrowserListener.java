/*
 * Callbacks for page changes, each receiving a BrowserEvent. An implementer must supply all seven,
 * as HistoryListener does, with empty bodies for the ones it ignores.
 */
package com.melralix.event;

import java.util.EventListener;

/** Receives the browser's page changes. */
public interface BrowserListener extends EventListener {

    public void onURLChange(BrowserEvent event);

    public void onTitleChange(BrowserEvent event);

    public void onLinkChange(BrowserEvent event);

    public void onBeforeNavigate(BrowserEvent event);

    public void onNavigationCancelled(BrowserEvent event);

    public void onLoadIntercept(BrowserEvent event);

    public void onContextMenu(BrowserEvent event);
}
