/*
 * Holds the state that the Mac OS X browser canvases share: the control queue for native calls,
 * the JavaScript, proxy and context-menu flags, six proxy slots, and one manager per listener
 * kind. Native methods reach the browser directly. Moves and resizes push the canvas bounds to the
 * native view by message 10.
 */
package com.melralix.osx;

import com.melralix.IBrowserCanvas;
import com.melralix.ProxySetting;
import com.melralix.event.BrowserListener;
import com.melralix.event.DOMListener;
import com.melralix.event.DragListener;
import com.melralix.event.JavascriptListener;
import com.melralix.event.KeyListener;
import com.melralix.event.MouseListener;
import com.melralix.event.NetworkListener;
import com.melralix.event.PromptListener;
import com.melralix.event.WindowListener;
import com.melralix.event.internal.BrowserManager;
import com.melralix.event.internal.DOMManager2;
import com.melralix.event.internal.DragManager;
import com.melralix.event.internal.JavascriptManager;
import com.melralix.event.internal.KeyManager;
import com.melralix.event.internal.MouseManager;
import com.melralix.event.internal.NetworkManager;
import com.melralix.event.internal.PromptManager;
import com.melralix.event.internal.WindowManager;

import java.awt.Canvas;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

/**
 * The Mac OS X browser canvas: a view of the native browser (Mozilla or Safari) of the
 * Mac OS X library, placed over this AWT canvas. The calls go to the library through the
 * control queue and the canvas's messages; the listeners are kept here.
 */
public abstract class NativeBrowserCanvas extends Canvas implements IBrowserCanvas, ComponentListener {

	/**
	 * Tasks read this queue as canvas.controls, and GetDocumentTask hands it to each Document it
	 * builds.
	 */
	protected ControlQueue controls;

	protected boolean javascriptEnabled;

	protected boolean proxyEnabled;

	/**
	 * Only stored here and read back; it starts as true, while the other two flags start as false.
	 */
	protected boolean defaultContextMenu = true;

	/**
	 * The slots are null until initProxy fills them. initProxy reads its six-entry protocol table
	 * by this array's index, so a longer array would throw ArrayIndexOutOfBoundsException.
	 */
	protected ProxySetting[] proxyServers = new ProxySetting[6];

	/**
	 * Each add or remove method below only forwards to the manager of its kind.
	 */
	protected BrowserManager browserManager = new BrowserManager();

	protected NetworkManager networkManager = new NetworkManager();

	protected WindowManager windowManager = new WindowManager();

	protected MouseManager mouseManager = new MouseManager();

	protected KeyManager keyManager = new KeyManager();

	protected DragManager dragManager = new DragManager();

	protected DOMManager2 domManager = new DOMManager2();

	protected PromptManager promptManager = new PromptManager();

	protected JavascriptManager javascriptManager = new JavascriptManager();

	/**
	 * The queue is stored without a null check, so a null queue fails only when a task is
	 * scheduled through it.
	 */
	NativeBrowserCanvas(ControlQueue controls) {
		this.controls = controls;
	}

	/** The native browser's pointer. */
	native int a();

	/** Whether the native browser exists yet (0: not yet). */
	native int b();

	/** The native browser's number. */
	public native int getId();

	/** Sends the native view of the canvas a message with its argument. */
	public native void sendMessage(int message, Object argument);

	/** Frees the native browser. */
	public native void release();

	/**
	 * Delegates to the String overload with url.toString(); a null url throws NullPointerException
	 * here.
	 */
	public void loadURL(java.net.URL url) {
		loadURL(url.toString());
	}

	public native void insertHTML(String html);

	public native java.awt.Dimension getPageSize();

	public native void setOffscreenCanvasSize(int width, int height);

	public native void setPrintPageOrientation(int orientation);

	public native void deleteCookies();

	public native void registerProtocol(String protocol, com.melralix.event.ProtocolListener listener);

	public native void protocolOnStartRequest(int request, String mimeType);

	public native void protocolOnStopRequest(int status, int request);

	public native void protocolOnDataAvailable(byte[] data, int request);

	/**
	 * Only records the choice; nothing here passes it to the native browser.
	 */
	public void enableDefaultContextMenu(boolean enable) {
		defaultContextMenu = enable;
	}

	public boolean getDefaultContextMenuStatus() {
		return defaultContextMenu;
	}

	/**
	 * Replaces all six slots with new settings, each taking the protocol at its own index (slot 0
	 * gets 2, slot 5 gets 31), then marks the proxy off. Any earlier settings are dropped.
	 */
	protected void initProxy() {
		int[] protocols = {2, 1, 4, 8, 16, 31};
		for (int i = 0; i < proxyServers.length; i++) {
			proxyServers[i] = new ProxySetting();
			proxyServers[i].setProtocol(protocols[i]);
		}
		proxyEnabled = false;
	}

	/**
	 * Each resize or move sends the canvas's current bounds, a Rectangle, as message 10; showing
	 * and hiding send nothing.
	 */
	public void componentResized(ComponentEvent event) {
		sendMessage(10, getBounds());
	}

	public void componentMoved(ComponentEvent event) {
		sendMessage(10, getBounds());
	}

	public void componentShown(ComponentEvent event) {
	}

	public void componentHidden(ComponentEvent event) {
	}

	public void addBrowserListener(BrowserListener listener) {
		browserManager.addListener(listener);
	}

	public void removeBrowserListener(BrowserListener listener) {
		browserManager.removeListener(listener);
	}

	public void addNetworkListener(NetworkListener listener) {
		networkManager.addListener(listener);
	}

	public void removeNetworkListener(NetworkListener listener) {
		networkManager.removeListener(listener);
	}

	public void addWindowListener(WindowListener listener) {
		windowManager.addListener(listener);
	}

	public void removeWindowListener(WindowListener listener) {
		windowManager.removeListener(listener);
	}

	/**
	 * This takes the library's MouseListener, so it overloads rather than overrides Component's
	 * AWT addMouseListener, which still works for AWT listeners.
	 */
	public void addMouseListener(MouseListener listener) {
		mouseManager.addListener(listener);
	}

	public void removeMouseListener(MouseListener listener) {
		mouseManager.removeListener(listener);
	}

	/**
	 * Likewise an overload, not an override, of Component's AWT addKeyListener.
	 */
	public void addKeyListener(KeyListener listener) {
		keyManager.addListener(listener);
	}

	public void removeKeyListener(KeyListener listener) {
		keyManager.removeListener(listener);
	}

	public void addDragListener(DragListener listener) {
		dragManager.addListener(listener);
	}

	public void removeDragListener(DragListener listener) {
		dragManager.removeListener(listener);
	}

	public void addDOMListener(DOMListener listener) {
		domManager.addListener(listener);
	}

	public void removeDOMListener(DOMListener listener) {
		domManager.removeListener(listener);
	}

	public void addPromptListener(PromptListener listener) {
		promptManager.addListener(listener);
	}

	public void removePromptListener(PromptListener listener) {
		promptManager.removeListener(listener);
	}

	public void addJavascriptListener(JavascriptListener listener) {
		javascriptManager.addListener(listener);
	}

	public void removeJavascriptListener(JavascriptListener listener) {
		javascriptManager.removeListener(listener);
	}
}
