// Stand-in for the maker's HTML browser panel: an HTML renderer (a Swing HTML pane, no browser engine) with
// an optional address box. It tells its status listeners when it starts and ends loading a page. The pane
// runs no scripts; its elements can be read and set by id.
package com.mathworks.mlwidgets.html;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JPanel;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.html.HTMLDocument;

public class HTMLBrowserPanel extends JPanel {
    private final MJHtmlPanel fRenderer;
    private final List<StatusChangedListener> fStatusListeners = new CopyOnWriteArrayList<StatusChangedListener>();

    public HTMLBrowserPanel() {
        this(new MJHtmlPanel(), null);
    }

    /** On an HTML component of HtmlComponentFactory (here always the Swing HTML panel), with the tool bar that
     * gets the address box, or null for none. */
    public HTMLBrowserPanel(com.mathworks.html.HtmlComponent component, HTMLBrowserToolbar toolbar) {
        super(new BorderLayout());
        fRenderer = (MJHtmlPanel) component;
        add(fRenderer, BorderLayout.CENTER);
        if (toolbar != null) {
            addAddressBox(toolbar);
        }
    }

    public com.mathworks.html.HtmlComponent getHtmlComponent() {
        return fRenderer;
    }

    public void setCurrentLocation(com.mathworks.html.Url url) {
        setCurrentLocation(url.toString());
    }

    public void placeFocusInBrowser() {
        fRenderer.getPane().requestFocusInWindow();
    }

    public void dispose() {
        fRenderer.dispose();
    }

    /** The Swing HTML pane runs no scripts: the listener is told null. */
    public void executeScript(String script, com.mathworks.html.HtmlDataListener<String> listener) {
        fRenderer.executeScript(script, listener);
    }

    public HTMLRenderer getHTMLRenderer() {
        return fRenderer;
    }

    /** Adds an address box to the tool bar: an address typed in it is loaded, and each new page shows its address. */
    public void addAddressBox(HTMLBrowserToolbar toolbar) {
        final HTMLBrowserAddressBox box = new HTMLBrowserAddressBox(e -> setCurrentLocation(e.getActionCommand()));
        toolbar.addSeparator();
        toolbar.add(box);
        fRenderer.addPageChangedListener((PageChangedListener) e -> box.setAddress(e.getFullUrl()));
    }

    public void addStatusChangedListener(StatusChangedListener listener) {
        fStatusListeners.add(listener);
    }

    public void setCurrentLocation(String location) {
        fireStatus(true);
        try {
            fRenderer.setCurrentLocation(location);
        } finally {
            fireStatus(false);
        }
    }

    public void setHtmlText(String html) {
        fireStatus(true);
        try {
            fRenderer.setHtmlText(html);
        } finally {
            fireStatus(false);
        }
    }

    private void fireStatus(boolean busy) {
        StatusChangedListener.StatusChangedEvent event = new StatusChangedListener.StatusChangedEvent(this, busy);
        for (StatusChangedListener listener : fStatusListeners) {
            listener.statusChanged(event);
        }
    }

    public void setWaitCursor(boolean wait) {
        setCursor(Cursor.getPredefinedCursor(wait ? Cursor.WAIT_CURSOR : Cursor.DEFAULT_CURSOR));
        fRenderer.setWaitCursor(wait);
    }

    /** The Swing HTML pane runs no scripts. */
    public boolean canExecuteScripts() {
        return false;
    }

    /** Elements can be changed by id (setElementText). */
    public boolean canModifyDom() {
        return true;
    }

    /** The Swing HTML pane runs no scripts: the script is not run. */
    public void executeScript(String script) {
    }

    /** The Swing HTML pane runs no scripts: nothing is returned. */
    public String executeScriptWithReturn(String script) {
        return null;
    }

    /** Replaces the content of the element with this id by the text. */
    public void setElementText(String id, String text) {
        Element element = findElement(id);
        if (element != null) {
            try {
                ((HTMLDocument) fRenderer.getPane().getDocument()).setInnerHTML(element,
                    text.replace("&", "&amp;").replace("<", "&lt;"));
            } catch (Exception e) {
                // The element cannot hold text; it is left as it was.
            }
        }
    }

    /** The text of the element with this id, or null when the page has none. */
    public String getElementText(String id) {
        Element element = findElement(id);
        if (element == null) {
            return null;
        }
        try {
            return element.getDocument().getText(element.getStartOffset(), element.getEndOffset() - element.getStartOffset()).trim();
        } catch (BadLocationException e) {
            return null;
        }
    }

    private Element findElement(String id) {
        javax.swing.text.Document doc = fRenderer.getPane().getDocument();
        return doc instanceof HTMLDocument ? ((HTMLDocument) doc).getElement(id) : null;
    }
}
