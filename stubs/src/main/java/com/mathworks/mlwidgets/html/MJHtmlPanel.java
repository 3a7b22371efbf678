// Stand-in for the maker's HTML panel: the Swing HTML renderer stand-in as an HtmlComponent (no browser
// engine, no scripts). It tells its listeners of each new page, title and link under the mouse; a clicked
// link goes to the first request handler that takes it, else it is followed. A client's own items follow
// the usual ones in the page's context menu.
package com.mathworks.mlwidgets.html;

import com.mathworks.html.BrowserRequest;
import com.mathworks.html.HtmlDataListener;
import com.mathworks.html.PageChangedEvent;
import com.mathworks.html.ProtocolRequestHandler;
import com.mathworks.html.StatusTextChangedEvent;
import com.mathworks.html.StatusTextListener;
import com.mathworks.html.Url;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class MJHtmlPanel extends HTMLRenderer implements com.mathworks.html.HtmlComponent {
    private final List<com.mathworks.html.PageChangedListener> fPageListeners = new CopyOnWriteArrayList<>();
    private final List<HtmlDataListener<String>> fTitleListeners = new CopyOnWriteArrayList<>();
    private final Map<StatusTextListener, ActionListener> fStatusListeners = new ConcurrentHashMap<>();
    private final List<ProtocolRequestHandler> fRequestHandlers = new CopyOnWriteArrayList<>();
    private Url fUrl;
    private final List<MatlabContextMenuCustomAction> fContextActions = new CopyOnWriteArrayList<>();

    public MJHtmlPanel() {
        addPageChangedListener((PageChangedListener) e -> {
            Url old = fUrl;
            fUrl = Url.parseSilently(e.getFullUrl());
            PageChangedEvent event = new PageChangedEvent(this, old, fUrl, e.getTitle());
            for (com.mathworks.html.PageChangedListener listener : fPageListeners) {
                listener.pageChanged(event);
            }
            for (HtmlDataListener<String> listener : fTitleListeners) {
                listener.dataRetrieved(e.getTitle());
            }
        });
    }

    /** A clicked link goes to the first request handler that takes it, else it is followed. */
    @Override
    protected void followLink(String url) {
        Url target = Url.parseSilently(url);
        if (target != null) {
            for (ProtocolRequestHandler handler : fRequestHandlers) {
                if (handler.handleRequest(new BrowserRequest(target))) {
                    return;
                }
            }
        }
        setCurrentLocation(url);
    }

    /** Adds the client's item to the page's context menu, enabled where it takes the page's location. */
    public void addContextMenuAction(MatlabContextMenuCustomAction action) {
        fContextActions.add(action);
    }

    @Override
    protected com.mathworks.mwswing.MJPopupMenu createPopupMenu() {
        com.mathworks.mwswing.MJPopupMenu menu = super.createPopupMenu();
        for (MatlabContextMenuCustomAction action : fContextActions) {
            javax.swing.JMenuItem item = new javax.swing.JMenuItem(action.getLabel());
            item.setName(action.getComponentName());
            item.setEnabled(action.enableAction(getCurrentLocation()));
            item.addActionListener(e -> action.doAction(getCurrentLocation()));
            menu.add(item);
        }
        return menu;
    }

    @Override
    public Component getComponent() {
        return this;
    }

    @Override
    public void setCurrentLocation(Url url) {
        setCurrentLocation(url.toString());
    }

    /** The Swing HTML pane runs no scripts: the listener is told null. */
    @Override
    public void executeScript(String script, HtmlDataListener<String> listener) {
        listener.dataRetrieved(null);
    }

    /** The Swing HTML pane runs no scripts. */
    public void executeScript(String script) {
    }

    @Override
    public void addPageChangedListener(com.mathworks.html.PageChangedListener listener) {
        fPageListeners.add(listener);
    }

    @Override
    public void removePageChangedListener(com.mathworks.html.PageChangedListener listener) {
        fPageListeners.remove(listener);
    }

    @Override
    public void addTitleChangedListener(HtmlDataListener<String> listener) {
        fTitleListeners.add(listener);
    }

    @Override
    public void removeTitleChangedListener(HtmlDataListener<String> listener) {
        fTitleListeners.remove(listener);
    }

    @Override
    public void addStatusTextListener(StatusTextListener listener) {
        ActionListener link = e -> listener.statusChanged(new StatusTextChangedEvent(this, e.getActionCommand()));
        fStatusListeners.put(listener, link);
        addMouseOverLinkListener(link);
    }

    @Override
    public void removeStatusTextListener(StatusTextListener listener) {
        ActionListener link = fStatusListeners.remove(listener);
        if (link != null) {
            removeMouseOverLinkListener(link);
        }
    }

    public void addRequestHandler(ProtocolRequestHandler handler) {
        fRequestHandlers.add(handler);
    }

    /** A page in the Swing HTML pane never asks for a new window, so the listener is never asked. */
    public void setPopupWindowListener(MJHtmlPanelPopupListener listener) {
    }
}
