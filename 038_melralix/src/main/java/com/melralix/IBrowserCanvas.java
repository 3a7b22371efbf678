/*
 * Contract for an embeddable browser: an AWT Canvas to place in a window, plus calls to load pages
 * or raw HTML, move through history, run scripts, snapshot the page into a BufferedImage, and set
 * proxy, popup, scroll-bar and context-menu behaviour. Callers watch the page through six listener
 * kinds, each with an add and a remove method.
 */
package com.melralix;

import com.melralix.dom.IDocument;
import com.melralix.event.BrowserListener;
import com.melralix.event.DragListener;
import com.melralix.event.KeyListener;
import com.melralix.event.MouseListener;
import com.melralix.event.NetworkListener;
import com.melralix.event.WindowListener;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.net.URL;

/** A web rendering component: an AWT canvas that a native browser engine draws in. */
public interface IBrowserCanvas {

    /**
     * The component to add to an AWT or Swing container; the page is drawn into it.
     */
    public Canvas getCanvas();

    public void loadURL(String url);

    /**
     * Overload of the String form that takes a java.net.URL.
     */
    public void loadURL(URL url);

    public void loadHTML(String html, String pathName);

    public void insertHTML(String html);

    public void stopLoad();

    public void reload(int flags);

    public boolean canGoBack();

    public boolean canGoForward();

    public void goBack();

    public void goForward();

    public String getURL();

    public String getTitle();

    public Dimension getPageSize();

    /**
     * The History type here is the one that HistoryListener appends to on each URL change.
     */
    public History getHistory();

    public IDocument getDocument();

    /**
     * Runs a script and gives nothing back; executeScriptWithReturn is the form that returns a
     * String.
     */
    public void executeScript(String script);

    public String executeScriptWithReturn(String script);

    public BufferedImage saveToBufferedImage(boolean jpegOrder);

    public BufferedImage saveToBufferedImage(boolean jpegOrder, boolean returnImage);

    public void setOffscreenCanvasSize(int width, int height);

    public void setPrintPageOrientation(int orientation);

    public String getProxyBypasses();

    /**
     * Proxy bypasses are held as a single String, read through getProxyBypasses and written here.
     */
    public void setProxyBypasses(String proxiesToBypass);

    public void autoconfigureProxy(String url);

    public void sendKeyPressToElement(int keyCode, int modifierMask);

    public void deleteCookies();

    public String getBrowserType();

    public void showScrollBars(boolean show);

    /**
     * Each of these switches has a matching getter: getAllowPopups, getPopupParentWindow and
     * getDefaultContextMenuStatus.
     */
    public void allowPopups(boolean allow);

    public boolean getAllowPopups();

    public void setPopupParentWindow(boolean parent);

    public boolean getPopupParentWindow();

    public void enableDefaultContextMenu(boolean enable);

    public boolean getDefaultContextMenuStatus();

    public void addBrowserListener(BrowserListener listener);

    public void removeBrowserListener(BrowserListener listener);

    public void addWindowListener(WindowListener listener);

    public void removeWindowListener(WindowListener listener);

    public void addNetworkListener(NetworkListener listener);

    public void removeNetworkListener(NetworkListener listener);

    public void addMouseListener(MouseListener listener);

    public void removeMouseListener(MouseListener listener);

    public void addKeyListener(KeyListener listener);

    public void removeKeyListener(KeyListener listener);

    public void addDragListener(DragListener listener);

    public void removeDragListener(DragListener listener);
}
