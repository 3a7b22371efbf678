/*
 * Wraps a native Mozilla browser widget in an AWT Canvas and exposes navigation, editing, cookie,
 * proxy, preference, certificate and protocol operations on it. Nearly every operation is packaged
 * as a task object and handed to the ControlQueue thread held in `controls`; the query methods
 * read the task's `getResult()` straight after scheduling, while commands return without reading
 * it. The native side reports back through the package-private fire* methods and the public
 * *Propogator methods, which hand events to the per-kind listener managers and, for keys and
 * mouse, to AWT as well. The AWT lifecycle (addNotify, paint, removeNotify) creates the widget,
 * moves it offscreen and brings it back. Tab, internal-frame and lightweight-dialog handling
 * hides, shows or swaps the canvas as its Swing ancestors change.
 */
package com.melralix.linux;

import com.melralix.History;
import com.melralix.IMozillaBrowserCanvas;
import com.melralix.ProxySetting;
import com.melralix.ScrollBarInfo;
import com.melralix.dom.IDocument;
import com.melralix.dom.IElement;
import com.melralix.dom.IRange;
import com.melralix.dom.linux.Document;
import com.melralix.event.BrowserEvent;
import com.melralix.event.BrowserListener;
import com.melralix.event.DOMEvent;
import com.melralix.event.DOMListener;
import com.melralix.event.DragEvent;
import com.melralix.event.DragListener;
import com.melralix.event.HistoryListener;
import com.melralix.event.JavascriptEvent;
import com.melralix.event.JavascriptListener;
import com.melralix.event.KeyEvent;
import com.melralix.event.KeyListener;
import com.melralix.event.MouseEvent;
import com.melralix.event.MouseListener;
import com.melralix.event.NetworkEvent;
import com.melralix.event.NetworkListener;
import com.melralix.event.PrintListener;
import com.melralix.event.PromptEvent;
import com.melralix.event.PromptListener;
import com.melralix.event.ProtocolEvent;
import com.melralix.event.ProtocolListener;
import com.melralix.event.WindowEvent;
import com.melralix.event.WindowListener;
import com.melralix.event.internal.BrowserManager;
import com.melralix.event.internal.DOMManager2;
import com.melralix.event.internal.DragManager;
import com.melralix.event.internal.EventListenerManager;
import com.melralix.event.internal.JavascriptManager;
import com.melralix.event.internal.KeyManager;
import com.melralix.event.internal.MouseManager;
import com.melralix.event.internal.NetworkManager;
import com.melralix.event.internal.PromptManager;
import com.melralix.event.internal.ProtocolManager;
import com.melralix.event.internal.WindowManager;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

/**
 * The canvas is its own focus, AWT-event, internal-frame, component and tab-change listener, so
 * one object tracks every container change that affects the native widget. The native handle lives
 * in `mozptr` and stays zero until the widget is spawned or made offscreen.
 */
public class MozillaBrowserCanvas extends Canvas implements IMozillaBrowserCanvas, FocusListener, AWTEventListener, 
	InternalFrameListener, ComponentListener, ChangeListener {

	/**
	 * Shared by all canvases. It rises in addNotify and falls in removeNotify; when it drops below
	 * one, removeNotify schedules `ProcessGtkEventsTask(true)`.
	 */
	static int instanceCount = 0;

	protected boolean hasFocus;

	/**
	 * Set by makeOffscreen. On the first paint, this makes the canvas place an existing offscreen
	 * widget instead of spawning a new one.
	 */
	protected boolean isOffscreen = false;

	protected FocusElsewhereListener mozAWTEventListener;

	protected boolean showSecurity;

	protected boolean javaScriptEnabled;

	protected boolean showScrollBars;

	/**
	 * Returned as-is by getPreferredSize and replaced only by setPreferredSize(int, int).
	 */
	protected Dimension prefSize = new Dimension(200, 200);

	/**
	 * URL strings added and removed by the public methods, presumably read by the
	 * BlockedUrlListener registered in the constructor. Duplicates are allowed, and
	 * removeBlockedURL drops only the first match.
	 */
	protected Vector blockedURLs = new Vector();

	protected boolean inEditMode = false;

	protected final String COMPANY_NAME = MozillaBrowserCanvas.decode("");

	protected final String PRODUCT_NAME = MozillaBrowserCanvas.decode("");

	protected final String PRODUCT_VERSION = "";

	protected final String BROWSER_TYPE = MozillaBrowserCanvas.decode("");

	/**
	 * Every task is scheduled on this queue. focusGained compares it with
	 * `Thread.currentThread()`, so it is also a Thread.
	 */
	protected ControlQueue controls;

	/**
	 * `firstTime` and `firstTimeCreate` start true and are cleared together once paint or
	 * addNotify has created or placed the native widget. addNotify uses `firstTime` to tell a
	 * first attachment from a reattachment.
	 */
	protected boolean firstTime = true;

	protected boolean firstTimeCreate = true;

	/**
	 * True after removeNotify has moved the widget offscreen. It makes a later removeNotify return
	 * at once and makes addNotify put the widget back.
	 */
	protected boolean offscreenFromRemoveNotify = false;

	/**
	 * Native widget handle: zero before creation and again after destroy. removeNotify treats zero
	 * as "no native widget to move".
	 */
	protected int mozptr;

	protected boolean isDestroyed = false;

	/**
	 * Six slots in fixed order: indices 0 to 4 hold protocol codes 2, 1, 4, 8 and 16, and index 5
	 * holds 31, the sum of all five. getProxyProtocol and setProxyProtocol map codes onto these
	 * indices.
	 */
	protected ProxySetting[] proxyServers = new ProxySetting[6];

	protected boolean proxyEnabled;

	protected boolean popupsOn;

	protected History browseHistory = new History();

	/**
	 * Static, so image keys are counted across every canvas. makeImageUrl uses the map's size as
	 * the next key.
	 */
	protected static HashMap imgmap = new HashMap();

	protected BrowserManager browserManager = new BrowserManager();

	protected NetworkManager networkManager = new NetworkManager();

	protected WindowManager windowManager = new WindowManager();

	protected JavascriptManager javascriptManager = new JavascriptManager();

	protected MouseManager mouseManager = new MouseManager();

	protected KeyManager keyManager = new KeyManager();

	protected DOMManager2 domManager = new DOMManager2();

	protected PromptManager promptManager = new PromptManager();

	protected ProtocolManager protocolManager = new ProtocolManager();

	protected DragManager dragManager = new DragManager();

	private boolean autoShow = true;

	private boolean autoHide = true;

	boolean firstTabCheck = true;

	Container savedParent;

	int savedIndex = -99;

	/**
	 * Static counter appended to the snapshot file names written in internalFrameDeactivated. It
	 * grows on every deactivation.
	 */
	static int savedImageCount = 0;

	boolean resizeOnShow = true;

	JLabel placeholder;

	LightweightHolder lightweightHolder;

	/**
	 * Number of lightweight dialogs still showing. It is clamped at zero in doneLightWeightDialog.
	 */
	int lightweightCount = 0;

	/**
	 * Cache of Document wrappers searched by findDocumentByPointer. It is emptied on every
	 * document load.
	 */
	protected Vector documents = new Vector();

	/**
	 * Visibility remembered when a tab change hides the canvas, restored when its tab is selected
	 * again.
	 */
	boolean wasVisible = true;

	boolean tabVisible = false;

	/**
	 * True when the current visibility was set by tab logic. Only then does stateChanged hide the
	 * canvas and record wasVisible.
	 */
	boolean shownByTab = false;

	/**
	 * Static and cumulative: registerProtocol appends every scheme registered by any canvas and
	 * writes the whole list back as a preference.
	 */
	static String registeredProtocols = "";

	public static int branchFlag;

	/** The switch that the package's classes read before taking their other branches (zero: the plain path). */
	public static int p;

	/**
	 * Rewrites every '/' and '\\' to the platform separator, but only after a marker found
	 * case-insensitively. Characters up to and including the marker are left alone. If the marker
	 * is absent, `i` stays -1, so the loop starts at index 0 and converts the whole path.
	 */
	private static String toNativePath(String path) {
		int i = 0;
		String dummyPath = MozillaBrowserCanvas.decode("");
		i = path.toLowerCase().indexOf(dummyPath.toLowerCase());
		// Example: a marker of length 4 found at index 3 sets i to 6, so the first character
		// examined after `i++` is index 7.
		if (i >= 0) {
			i += dummyPath.length() - 1;
		}
		char[] carr = path.toCharArray();
		do {
			i++;
			if (i >= carr.length) {
				return new String(carr);
			}
			if (carr[i] == '/' || carr[i] == '\\') {
				carr[i] = File.separatorChar;
			}
		} while (true);
	}

	@Override
	public void setOffscreenCanvasSize(int width, int height) {

	}

	@Override
	public void setPrintPageOrientation(int Orientation) {

	}

	@Override
	public void loadURL(URL url) {
		loadURL(url.toString());

	}

	/**
	 * Listener order matters: the History and BlockedUrl listeners are added before any load can
	 * be scheduled. initProxy fills the proxy slots before setJavascriptEnabled queues the first
	 * task.
	 */
	MozillaBrowserCanvas(ControlQueue controlQueue) {
		super();
		blockedURLs = new Vector();
		this.controls = controlQueue;
		addComponentListener(new CanvasResizeListener(this));
		popupsOn = true;

		browseHistory = new History();
		addBrowserListener(new HistoryListener(browseHistory));
		addBrowserListener(new BlockedUrlListener(this));

		// The canvas listens to its own AWT focus only for one toolkit name and only when neither
		// native flag applies. Otherwise focus is tracked through the global AWT listener below.
		if (BrowserFactory.toolkitName.equals(MozillaBrowserCanvas.decode(""))) {
			if (!NativeMozillaLibrary.osMatchC && !NativeMozillaLibrary.useOffscreenFocus) {
				addFocusListener(this);
			}
		}
		// With offscreen focus enabled, mouse events are also sent to FocusElsewhereListener, so a
		// click on another component can be seen as focus leaving the browser.
		long awtMask = AWTEvent.FOCUS_EVENT_MASK;
		if (NativeMozillaLibrary.useOffscreenFocus) {
			awtMask = AWTEvent.FOCUS_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK;
		}
		mozAWTEventListener = new FocusElsewhereListener(this, controlQueue);
		Toolkit.getDefaultToolkit().addAWTEventListener(mozAWTEventListener,
				awtMask);

		this.initProxy();
		this.setJavascriptEnabled(true);
		this.showSecurity = true;
		this.showScrollBars = true;
		this.repaint();

	}

	/**
	 * Asks AWT for focus in the chosen cases, then tells the native widget it has focus (flag 1)
	 * and reads the task result before marking `hasFocus`.
	 */
	@Override
	public void focusGained(FocusEvent focusevent) {
		if ((!NativeMozillaLibrary.useOffscreenFocus || !hasFocus)
				&& !BrowserFactory.toolkitName.equals(MozillaBrowserCanvas
						.decode(""))) {
			requestFocus();
		} else if (NativeMozillaLibrary.osMatchA) {
			requestFocus();
		}
		ResultTask gainfocus = new SetFocusTask(this, 1);
		// On the queue thread itself, the task runs directly instead of being queued onto the
		// thread that is making the call.
		if (Thread.currentThread() == controls) {
			gainfocus.task(null);
		} else {
			controls.schedule(gainfocus);
		}
		gainfocus.getResult();
		hasFocus = true;
	}

	/**
	 * Sends flag 0 to the native widget and clears `hasFocus`. The early return skips this when
	 * offscreen focus is in use, the canvas is not focused, and the osMatchA flag is false.
	 */
	@Override
	public void focusLost(FocusEvent focusevent) {
		if (!hasFocus && NativeMozillaLibrary.useOffscreenFocus && !NativeMozillaLibrary.osMatchA) {
			return;
		}
		try {
			// A real transfer to another component always clears native focus. A null event, used
			// as a forced loss, or the matching toolkit name also clears it; other events with no
			// opposite component leave focus as it is.
			if (focusevent != null && focusevent.getOppositeComponent() != null) {
				ResultTask losefocus = new SetFocusTask(this, 0);
				controls.schedule(losefocus);
				losefocus.getResult();
				hasFocus = false;
				return;
			}
			if (focusevent == null
					|| BrowserFactory.toolkitName.equals(MozillaBrowserCanvas
							.decode(""))) {
				ResultTask losefocus = new SetFocusTask(this, 0);
				controls.schedule(losefocus);
				losefocus.getResult();
				hasFocus = false;
			}
		} catch (NoSuchMethodError ex) {
			// If `getOppositeComponent` is not available at run time, focus is cleared without
			// looking at the event.
			hasFocus = false;
			ResultTask losefocus = new SetFocusTask(this, 0);
			controls.schedule(losefocus);
			losefocus.getResult();
		}
	}

	/**
	 * Releases the native widget when the canvas is collected. destroy guards against a second run
	 * through `isDestroyed`.
	 */
	@Override
	protected void finalize() throws Throwable {
		destroy();
		super.finalize();
	}

	/**
	 * The first paint creates the widget: it spawns a new one and stores the returned handle, or,
	 * when offscreen, places the existing widget in the canvas. Every path ends by re-sending the
	 * current size so the native widget matches the AWT bounds.
	 */
	@Override
	public void paint(Graphics g) {

		if (firstTimeCreate) {
			if (!isOffscreen) {
				SpawnBrowserTask lambda = new SpawnBrowserTask(this);
				controls.schedule(lambda);
				mozptr = (int) (lambda.getResult());

				firstTime = false;
				firstTimeCreate = false;
				this.setSize(this.getWidth(), this.getHeight());

				return;
			}
			// The offscreen path does not return here: it falls through to clear both first-time
			// flags and resize below.
			PutMozillaTask lambda = new PutMozillaTask(this);
			controls.schedule(lambda);
			lambda.getResult();
			// Walks up to the enclosing Window, if there is one, and attaches a
			// CanvasWindowListener to it; a canvas with no Window ancestor gets none.
			Container parent = this.getParent();
			while (true) {
				if (parent != null && !(parent instanceof Window)) {
					parent = parent.getParent();
				} else {
					if (parent instanceof Window) {
						((Window) parent).addWindowListener(new CanvasWindowListener(this));
					}
					break;
				}
			}
		}
		firstTime = false;
		firstTimeCreate = false;
		this.setSize(this.getWidth(), this.getHeight());
	}

	/**
	 * Spawns the native widget immediately, before any AWT peer exists. paint later places it
	 * rather than spawning a second one.
	 */
	void makeOffscreen() {
		isOffscreen = true;
		mozptr = NativeMozillaLibrary.spawnOffscreen();
	}

	int getPointer() {
		return mozptr;
	}

	public String getCompanyName() {

		return MozillaBrowserCanvas.decode("");

	}

	public String getVersion() {

		return BrowserFactory.getMelralixVersion();

	}

	public String getMelraLixVersion() {

		return MozillaBrowserCanvas.decode("") + this.getMozillaVersion()
				+ "\n" + MozillaBrowserCanvas.decode("") + this.getVersion()
				+ "\n";

	}

	public String getProductName() {
		return MozillaBrowserCanvas.decode("");
	}

	public String getBrowserType() {

		return MozillaBrowserCanvas.decode("");

	}

	/**
	 * Zero or negative sizes are ignored on both sides. For example, `setSize(0, 300)` changes
	 * neither the AWT bounds nor the native size, which keeps an unlaid-out canvas from resizing
	 * the widget to nothing.
	 */
	public void setSize(int w, int h) {
		if (w > 0 && h > 0) {
			super.setSize(w, h);
			controls.schedule(new ResizeTask(this, w, h));
		}

	}

	public void loadURL(String url) {

		controls.schedule(new LoadUrlTask(this, url));

	}

	public void stopLoad() {

		controls.schedule(new StopLoadTask(this));

	}

	/**
	 * Query methods like this one schedule a task and then read `getResult()` at once, casting it
	 * to the expected type (here Boolean), so the caller receives the queue thread's answer.
	 */
	public boolean canGoBack() {

		CanGoBackTask lambda = new CanGoBackTask(this);
		controls.schedule(lambda);
		return ((Boolean) (lambda.getResult())).booleanValue();
	}

	public boolean canGoForward() {

		CanGoForwardTask lambda = new CanGoForwardTask(this);
		controls.schedule(lambda);
		return ((Boolean) (lambda.getResult())).booleanValue();
	}

	public void goBack() {

		controls.schedule(new GoBackTask(this));

	}

	public void goForward() {

		controls.schedule(new GoForwardTask(this));

	}

	public void reload(int nsFlag) {

		controls.schedule(new ReloadTask(this, nsFlag));

	}

	public String getTitle() {

		GetTitleTask lambda = new GetTitleTask(this);
		controls.schedule(lambda);
		return (String) (lambda.getResult());

	}

	public String getURL() {

		GetUrlTask lambda = new GetUrlTask(this);
		controls.schedule(lambda);
		return (String) (lambda.getResult());

	}

	/**
	 * Focus is taken first so the native widget, not another component, is the one acting on the
	 * clipboard command.
	 */
	public void copy() {
		grabFocus();
		controls.schedule(new CopyTask(this));

	}

	public void selectAll() {
		grabFocus();
		controls.schedule(new SelectAllTask(this));

	}

	public void cut() {
		grabFocus();
		controls.schedule(new CutTask(this));

	}

	/**
	 * Bytes become a String with the platform default charset. Any exception is swallowed, so bad
	 * input loads nothing and reports nothing.
	 */
	public void loadHTML(byte[] bytes, String pathName) {
		try {
			String testStr = new String(bytes);

			loadHTML(testStr, pathName);
		} catch (Exception e) {

		}
	}

	/**
	 * Reads the whole stream into memory and passes it to the byte overload. The stream is not
	 * closed here.
	 */
	public void loadHTML(InputStream inputstream, String pathName) {
		try {
			byte[] bytes = inputstream.readAllBytes();
			loadHTML(bytes, pathName);
		} catch (Exception e) {

		}
	}

	@Override
	public void loadHTML(String html, String pathName) {

		// The path is normalized with toNativePath before being handed to the native loader.
		controls.schedule(new LoadHtmlTask(this, html, toNativePath(pathName)));

	}

	public void print(int printFlag) {
		controls.schedule(new PrintTask(this, printFlag));

	}

	public boolean isPopup() {

		return false;

	}

	public void showAboutBox() {

		controls.schedule(new ShowAboutTask(this));

	}

	/**
	 * Cookie modes are passed through as numbers: 1 enables and 3 disables.
	 */
	public void enableCookies() {
		this.setCookieMode(1);
	}

	public void disableCookies() {
		this.setCookieMode(3);
	}

	/**
	 * Only mode 3 counts as disabled, so any other mode, such as 2, reports cookies as enabled.
	 */
	public boolean isCookiesEnabled() {
		if (this.getCookieMode() == 3) {
			return false;
		} else {
			return true;
		}
	}

	public History getHistory() {
		return browseHistory;
	}

	/**
	 * Creates fresh settings for all six slots and stamps each with its protocol code (see
	 * proxyServers). Proxying starts off locally; no task is scheduled here.
	 */
	protected void initProxy() {
		int i;
		for (i = 0; i < 6; i++) {
			proxyServers[i] = new ProxySetting();
		}
		proxyServers[0].setProtocol(2);
		proxyServers[1].setProtocol(1);
		proxyServers[2].setProtocol(4);
		proxyServers[3].setProtocol(8);
		proxyServers[4].setProtocol(16);
		proxyServers[5].setProtocol(31);
		proxyEnabled = false;
	}

	/**
	 * Uses the same 1/3 on/off codes as the cookie mode. The local flag is set without waiting for
	 * the task.
	 */
	public void enableProxy() {
		controls.schedule(new UseProxyTask(this, 1));
		proxyEnabled = true;
	}

	public void disableProxy() {
		controls.schedule(new UseProxyTask(this, 3));
		proxyEnabled = false;
	}

	public boolean isProxyEnabled() {
		return proxyEnabled;
	}

	/**
	 * Returns a copy, so changing the result does not change stored state. Any code other than 1,
	 * 2, 4, 8 or 16 (31, or say 3) returns a copy of the index-5 entry.
	 */
	public ProxySetting getProxyProtocol(int protocol) {
		switch (protocol) {
		case 1:
			return new ProxySetting(proxyServers[1]);
		case 2:
			return new ProxySetting(proxyServers[0]);
		case 4:
			return new ProxySetting(proxyServers[2]);
		case 8:
			return new ProxySetting(proxyServers[3]);
		case 16:
			return new ProxySetting(proxyServers[4]);
		default:
		}
		return new ProxySetting(proxyServers[5]);
	}

	/**
	 * Stores a copy in the slot for the setting's protocol. An unrecognized code stores nothing
	 * locally, but the settings are still sent to the native side below.
	 */
	public void setProxyProtocol(ProxySetting proxy) {
		switch (proxy.getProtocol()) {
		case 1:
			proxyServers[1] = new ProxySetting(proxy);
			break;
		case 2:
			proxyServers[0] = new ProxySetting(proxy);
			break;
		case 4:
			proxyServers[2] = new ProxySetting(proxy);
			break;
		case 8:
			proxyServers[3] = new ProxySetting(proxy);
			break;
		case 16:
			proxyServers[4] = new ProxySetting(proxy);
			break;
		// Code 31 copies the setting into all six slots, then restores each slot's own protocol
		// code so the index-to-code layout stays the same.
		case 31:
			for (int i = 0; i < 6; i++) {
				proxyServers[i] = new ProxySetting(proxy);
			}
			proxyServers[0].setProtocol(2);
			proxyServers[1].setProtocol(1);
			proxyServers[2].setProtocol(4);
			proxyServers[3].setProtocol(8);
			proxyServers[4].setProtocol(16);
			proxyServers[5].setProtocol(31);
			break;
		}

		controls.schedule(new SetProxySettingsTask(this, proxy));
	}

	protected void saveProxyFile() {
	}

	@Override
	public String getProxyBypasses() {

		GetProxyBypassesTask lambda = new GetProxyBypassesTask(this);
		controls.schedule(lambda);
		return (String) (lambda.getResult());

	}

	@Override
	public void setProxyBypasses(String proxiesToBypass) {

		controls.schedule(new SetProxyBypassesTask(this, proxiesToBypass));

	}

	@Override
	public void autoconfigureProxy(String url) {

		controls.schedule(new AutoconfigureProxyTask(this, url));

	}

	/**
	 * Keeps a local copy so getJavascriptEnabled answers without a round trip to the queue thread.
	 */
	public void setJavascriptEnabled(boolean enable) {
		this.javaScriptEnabled = enable;
		controls.schedule(new SetJavascriptEnabledTask(this, enable));
	}

	public boolean getJavascriptEnabled() {
		return this.javaScriptEnabled;
	}

	@Override
	public IDocument getDocument() {

		GetDocumentTask lambda = new GetDocumentTask(this);
		controls.schedule(lambda);
		int docPtr = (int) (lambda.getResult());
		// The queue returns a native pointer, and a new Document wrapper is built on every call,
		// so two calls give two different objects for the same page.
		return new Document(docPtr, this.controls, this);

	}

	@Override
	public void addBrowserListener(BrowserListener listener) {
		browserManager.addListener(listener);
	}

	@Override
	public void removeBrowserListener(BrowserListener listener) {
		browserManager.removeListener(listener);
	}

	@Override
	public void addJavascriptListener(JavascriptListener listener) {
		javascriptManager.addListener(listener);
	}

	@Override
	public void removeJavascriptListener(JavascriptListener listener) {
		javascriptManager.removeListener(listener);
	}

	@Override
	public void addWindowListener(WindowListener listener) {
		windowManager.addListener(listener);
	}

	@Override
	public void removeWindowListener(WindowListener listener) {
		windowManager.removeListener(listener);
	}

	@Override
	public void addNetworkListener(NetworkListener listener) {
		networkManager.addListener(listener);
	}

	@Override
	public void removeNetworkListener(NetworkListener listener) {
		networkManager.removeListener(listener);
	}

	@Override
	public void addMouseListener(MouseListener listener) {
		mouseManager.addListener(listener);
	}

	@Override
	public void removeMouseListener(MouseListener listener) {
		mouseManager.removeListener(listener);
	}

	@Override
	public void addKeyListener(KeyListener listener) {
		keyManager.addListener(listener);
	}

	@Override
	public void removeKeyListener(KeyListener listener) {
		keyManager.removeListener(listener);
	}

	/**
	 * Deletes an existing file at the normalized path before scheduling the save. The deletion
	 * happens at once, even though the save runs later on the queue.
	 */
	public void saveToFile(String fileName) {
		fileName = toNativePath(fileName);
		File f = new File(fileName);
		if (f.exists()) {
			f.delete();
		}
		controls.schedule(new SaveToFileTask(this, fileName));

	}

	/**
	 * The task's integer result is mapped so that 1 means found and any other value means not
	 * found. The five-argument overload passes `false` for highlighting.
	 */
	public boolean findInPage(String searchText, boolean matchCase,
			boolean wrapSearch, boolean searchBackwards) {
		FindInPageTask lambda = new FindInPageTask(this, searchText, matchCase, wrapSearch, searchBackwards,
				false);
		controls.schedule(lambda);

		int result = (int) (lambda.getResult());
		// After the search, focus is pushed back to the native widget through focusGained.
		focusGained(new FocusEvent(this, FocusEvent.FOCUS_GAINED));
		if (result == 1) {
			return true;
		} else {
			return false;
		}

	}

	public boolean findInPage(String searchText, boolean matchCase,
			boolean wrapSearch, boolean searchBackwards, boolean highlight) {
		FindInPageTask lambda = new FindInPageTask(this, searchText, matchCase, wrapSearch, searchBackwards,
				highlight);
		controls.schedule(lambda);

		int intResult = (int) (lambda.getResult());
		focusGained(new FocusEvent(this, FocusEvent.FOCUS_GAINED));
		if (intResult == 1) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Remembered locally so fireDocumentStop can switch editing mode on again after each load.
	 */
	public void setHTMLEditingMode(boolean editing) {
		this.inEditMode = editing;
		controls.schedule(new SwitchEditingModeTask(this, editing));
	}

	public void setCookieMode(int mode) {

		controls.schedule(new SetCookieModeTask(this, mode));

	}

	public int getCookieMode() {

		GetCookieModeTask lambda = new GetCookieModeTask(this);
		controls.schedule(lambda);
		return ((Integer) (lambda.getResult())).intValue();

	}

	@Override
	public void addDragListener(DragListener listener) {

		dragManager.addListener(listener);

	}

	@Override
	public void removeDragListener(DragListener listener) {

		dragManager.removeListener(listener);

	}

	/**
	 * Listeners may set a block flag on the event, and the event's final flag is the return value.
	 */
	public boolean promptOnPromptDialogPropogator(PromptEvent promptEvent) {
		promptManager.propogate(promptManager.new PromptDialog(),
				promptEvent);
		return promptEvent.getBlockPromptDialog();
	}

	/**
	 * Like the prompt propagator, this returns the event's block flag after every BlockLoad
	 * listener has run.
	 */
	boolean fireBlockLoad(BrowserEvent browserEvent) {
		browserManager.propogate(browserManager.new BlockLoad(),
				browserEvent);
		return browserEvent.getBlockLoad();
	}

	void fireUrlChange(BrowserEvent browserEvent) {
		browserManager.propogate(browserManager.new URLChange(),
				browserEvent);
	}

	void fireTitleChange(BrowserEvent browserEvent) {
		browserManager.propogate(browserManager.new TitleChange(),
				browserEvent);
	}

	void fireLinkChange(BrowserEvent browserEvent) {
		browserManager.propogate(browserManager.new LinkChange(),
				browserEvent);
	}

	void fireBeforeNavigate(BrowserEvent browserEvent) {
		browserManager.propogate(
				browserManager.new BeforeNavigate(), browserEvent);
	}

	public void dragEnterPropogator(DragEvent dragEvent) {
		dragManager.propogate(dragManager.new OnDragEnter(), dragEvent);
	}

	public void dragOverPropogator(DragEvent dragEvent) {
		dragManager.propogate(dragManager.new OnDragOver(), dragEvent);
	}

	public void dragExitPropogator(DragEvent dragEvent) {
		dragManager.propogate(dragManager.new OnDragExit(), dragEvent);
	}

	public void dragDropPropogator(DragEvent dragEvent) {
		dragManager.propogate(dragManager.new OnDragDrop(), dragEvent);
	}

	public void dragGesturePropogator(DragEvent dragEvent) {
		dragManager.propogate(dragManager.new OnDragGesture(), dragEvent);
	}

	void fireNavigationCanceled(BrowserEvent browserEvent) {
		browserManager.propogate(browserManager.new NavigationCanceled(),
				browserEvent);
	}

	void fireStatusChange(JavascriptEvent jsEvent) {
		javascriptManager.propogate(javascriptManager.new StatusChange(),
				jsEvent);
	}

	void fireProgressChange(NetworkEvent networkEvent) {
		networkManager.propogate(networkManager.new ProgressChange(),
				networkEvent);
	}

	void fireDocumentLoad(NetworkEvent networkEvent) {
		// Cached Document wrappers belong to the previous page, so they are dropped before
		// listeners hear about the new load.
		documents.clear();
		networkManager.propogate(
				networkManager.new DocumentLoad(), networkEvent);
	}

	void fireDocumentStop(NetworkEvent networkEvent) {
		networkManager.propogate(networkManager.new DocumentStop(),
				networkEvent);

		// Loading a page leaves editing mode, so if editing was requested, the switch is scheduled
		// again after listeners have seen the stop.
		if (inEditMode) {
			controls.schedule(new SwitchEditingModeTask(this, true));
		}
	}

	void fireNetworkStatus(NetworkEvent networkEvent) {
		networkManager.propogate(networkManager.new NetworkStatus(),
				networkEvent);
	}

	void fireNetworkError(NetworkEvent networkEvent) {
		networkManager.propogate(networkManager.new NetworkError(),
				networkEvent);
	}

	void fireNetworkHttpResponse(NetworkEvent networkEvent) {
		networkManager.propogate(networkManager.new NetworkHttpResponse(),
				networkEvent);
	}

	/**
	 * Key and mouse events are first dispatched through AWT on this canvas, then handed to the
	 * matching listener manager.
	 */
	public void domKeyDownPropogator(KeyEvent keyEvent) {
		dispatchEvent(keyEvent);
		keyManager.propogate(keyManager.new OnKeyDown(), keyEvent);
	}

	public void domKeyUpPropogator(KeyEvent keyEvent) {
		dispatchEvent(keyEvent);
		keyManager.propogate(keyManager.new OnKeyUp(), keyEvent);
	}

	public void domKeyPressPropogator(KeyEvent keyEvent) {
		dispatchEvent(keyEvent);
		keyManager.propogate(keyManager.new OnKeyPress(), keyEvent);

	}

	public void domClickPropogator(MouseEvent mouseEvent) {

		dispatchEvent(mouseEvent);

		mouseManager.propogate(mouseManager.new OnClick(), mouseEvent);
	}

	public void domDblClickPropogator(MouseEvent mouseEvent) {

		dispatchEvent(mouseEvent);

		mouseManager.propogate(mouseManager.new OnDoubleClick(),
				mouseEvent);
	}

	/**
	 * With offscreen focus, mouse-down is not re-dispatched through AWT; the manager still
	 * receives it.
	 */
	public void domMouseDownPropogator(MouseEvent mouseEvent) {
		if (!NativeMozillaLibrary.useOffscreenFocus) {
			dispatchEvent(mouseEvent);
		}
		mouseManager.propogate(mouseManager.new OnMouseDown(),
				mouseEvent);
	}

	public void domMouseUpPropogator(MouseEvent mouseEvent) {
		dispatchEvent(mouseEvent);
		mouseManager
				.propogate(mouseManager.new OnMouseUp(), mouseEvent);
	}

	/**
	 * Mouse moves reach AWT listeners only; no manager is notified.
	 */
	public void domMouseMovePropogator(MouseEvent mouseEvent) {

		dispatchEvent(mouseEvent);

	}

	/**
	 * If nobody listens for new windows, the popup is sized from the event's width and height.
	 * Otherwise sizing is left to the listeners.
	 */
	void fireNewWindow(WindowEvent windowEvent, MozillaPopupLinux mozillaPopup) {
		if (windowManager.noListeners()) {
			mozillaPopup.setPopupSize(windowEvent.getWidth(), windowEvent.getHeight());
		} else {
			windowManager.propogate(windowManager.new NewWindow(),
					windowEvent);
		}
	}

	void fireWindowResize(WindowEvent windowEvent) {
		windowManager.propogate(windowManager.new WindowResize(),
				windowEvent);
	}

	void fireWindowDestroy(WindowEvent windowEvent) {
		windowManager.propogate(windowManager.new WindowDestroy(),
				windowEvent);
	}

	void fireCheckBoxChecked(DOMEvent domEvent) {
		domManager.propogate(domManager.new CheckBoxChecked(), domEvent);
	}

	void fireCheckBoxUnchecked(DOMEvent domEvent) {
		domManager.propogate(domManager.new CheckBoxUnchecked(),
				domEvent);
	}

	void fireRadioSelected(DOMEvent domEvent) {
		domManager.propogate(domManager.new RadioSelected(), domEvent);
	}

	void fireInputTextChanged(DOMEvent domEvent) {
		domManager.propogate(domManager.new InputTextChanged(), domEvent);
	}

	void fireButtonClicked(DOMEvent domEvent) {
		domManager.propogate(domManager.new ButtonClicked(), domEvent);
	}

	void fireNetworkHttpInterceptHeaders(NetworkEvent networkEvent) {
		networkManager.propogate(networkManager.new NetworkHttpInterceptHeaders(),
				networkEvent);
	}

	// ////////////////////// Global Properties

	public void allowPopups(boolean allow) {
		popupsOn = allow;
	}

	public boolean getAllowPopups() {
		return popupsOn;
	}

	public void cancelSave() {
	}

	/**
	 * Handles AWT events as key events. While the browser is focused, a key press is forwarded to
	 * the native widget and goes no further.
	 */
	@Override
	public void eventDispatched(AWTEvent event) {
		java.awt.event.KeyEvent keyEvent = (java.awt.event.KeyEvent) event;
		if (hasFocus && keyEvent.getID() == java.awt.event.KeyEvent.KEY_PRESSED) {
			controls.schedule(new ForwardKeyEventTask(this, keyEvent.getID(), keyEvent.getKeyCode(),
					keyEvent.getModifiers(), keyEvent.getWhen(), keyEvent.getKeyChar()));
			return;
		}
		// If a system property starts with a given prefix, key events whose source is this canvas
		// are copied to the enclosing Window's focus owner. The copy is made only when that owner
		// is a Swing JComponent.
		if (System.getProperties().getProperty(MozillaBrowserCanvas.decode(""), "").startsWith(
				MozillaBrowserCanvas.decode("")) == true) {

			if (keyEvent.getSource() == this) {
				Component p = getParent();
				while (true) {
					if (p != null && !(p instanceof Window)) {
						p = p.getParent();
					} else if (p instanceof Window) {
						Component realAwtFocus = ((Window) p).getFocusOwner();
						if (realAwtFocus instanceof JComponent) {
							java.awt.event.KeyEvent ke2FireEvent = new java.awt.event.KeyEvent(realAwtFocus,
									keyEvent.getID(), keyEvent.getWhen(),
									keyEvent.getModifiers(), keyEvent.getKeyCode(),
									keyEvent.getKeyChar());
							((JComponent) realAwtFocus).dispatchEvent(ke2FireEvent);
						}
						break;

					} else {
						break;
					}
				}
			}
		}

	}

	/**
	 * A null organization throws before anything reaches the native library; a null code is passed
	 * on.
	 */
	public void setLicense(String organization, String code) {
		if (organization == null)
			throw new NullPointerException();
		NativeMozillaLibrary.setRegistration(organization, code);

	}

	public void addPrintListener(PrintListener listener) {
	}

	public void removePrintListener(PrintListener listener) {
	}

	public void enableDefaultContextMenu(boolean bDefault) {
	}

	public boolean getDefaultContextMenuStatus() {
		return false;
	}

	public byte[] getFullBinaryPOSTData() {
		return null;
	}

	public boolean getHTMLEditingMode() {
		return this.inEditMode;
	}

	public boolean getPopupParentWindow() {
		return false;
	}

	public String[] getPrinterNames() {
		return null;
	}

	public void EventsFireStatus(boolean bStatus) {

	}

	public Canvas getCanvas() {
		return this;
	}

	public boolean getStatusBar() {
		return false;
	}

	public boolean isDebugMessages() {
		return false;
	}

	public boolean isScrollBarsVisible() {
		return showScrollBars;
	}

	public void loadURL(int flags, String strURL, byte[] postData,
			String strHeaders, String strPostContentType){

		// A null body becomes an empty array, so the task always receives a non-null byte array.
		if(postData==null){postData="".getBytes();};
		controls.schedule(new LoadUrlWithPostTask(this, flags, strURL, postData, strHeaders,
				strPostContentType));

	}

	public void openFileWithApp(String fileName, String args) {

	}

	public void paste() {
		grabFocus();
		controls.schedule(new PasteTask(this));

	}

	public void print(int printFlag, String args) {

	}

	public int printPreview() {
		return 0;
	}

	/**
	 * Blocks until the snapshot task finishes and always returns 1, whatever the task produced.
	 */
	public int savePageToBitmapImage(String bitmapFileName, boolean jpegOrder) {
		bitmapFileName = toNativePath(bitmapFileName);
		SavePageBitmapTask lambda = new SavePageBitmapTask(this, bitmapFileName, jpegOrder);
		controls.schedule(lambda);
		lambda.getResult();
		return 1;
	}

	public void saveToFile(String uri, String stringFileName, boolean bDoc) {
		saveToFile(toNativePath(stringFileName));
	}

	public void setDebugMessages(boolean enable) {
	}

	public void setPopupParentWindow(boolean popup) {
	}

	public void setStatusBar(boolean statusbar) {
	}

	public void showScrollBars(boolean show) {
		showScrollBars = show;
		controls.schedule(new SetShowScrollBars(this, show));
	}

	public void useDefaultProfile(boolean bDefault) {
	}

	public String getMozillaVersion() {
		return MozillaBrowserCanvas.decode("");
	}

	public java.awt.Dimension getMinimumSize() {
		return new Dimension(1, 1);
	}

	public java.awt.Dimension getPreferredSize() {
		return prefSize;
	}

	public boolean getHTTPSDialog() {
		return this.showSecurity;
	}

	/**
	 * Stores the inverse: disabling the dialog sets `showSecurity` to false, and both getters
	 * return that flag.
	 */
	public void disableHTTPSDialog(boolean disableDialog) {
		this.showSecurity = !disableDialog;
		controls.schedule(new SetHttpsDialogTask(this, disableDialog));
	}

	/**
	 * One preference name is handled in Java by setting a BrowserFactory static field and never
	 * reaches the native side. The String overload below does the same for a different field.
	 */
	public void setPrefProperty(String preference, boolean value) {
		if (MozillaBrowserCanvas.decode("").equalsIgnoreCase(preference)) {
			BrowserFactory.printThroughService = value;
			return;
		}
		controls.schedule(new SetBoolPrefTask(this, preference, value));
	}

	public void setPrefProperty(String preference, int value) {
		controls.schedule(new SetIntPrefTask(this, preference, value));
	}

	public void setPrefProperty(String preference, String value) {
		if (MozillaBrowserCanvas.decode("").equalsIgnoreCase(preference)) {
			BrowserFactory.ps2pdfPath = value;
			return;
		}
		controls.schedule(new SetStringPrefTask(this, preference, value));
	}

	public String makeImageUrl(BufferedImage image) {

		// The key is the map's current size, so the first image gets key 0 and the URL text "0".
		// The task receives both the key and the image.
		Integer i = new Integer(imgmap.size());
		imgmap.put(i, image);
		controls.schedule(new MakeImageUrlTask(this, i, image));
		return i.toString();

	}

	public void executeScript(String javascriptStatement) {

		controls.schedule(new ExecuteScriptTask(this, javascriptStatement));

	}

	public ScrollBarInfo getScrollBarInfo() {

		GetScrollBars lambda = new GetScrollBars(this);
		controls.schedule(lambda);
		return (ScrollBarInfo) (lambda.getResult());

	}

	public void scrollToY(int yPos) {

		controls.schedule(new ScrollToY(this, yPos));

	}

	public void scrollToX(int xPos) {

		controls.schedule(new ScrollToX(this, xPos));

	}

	public void removeImage(String imageUrl) {

	}

	public void httpPOST(String url, String postData) {
		try {
			loadURL(0, url, postData.getBytes(),
					"",
					MozillaBrowserCanvas.decode(""));
		} catch (Exception e) {
			System.out.println(MozillaBrowserCanvas.decode(""));
		}

	}

	public void httpPOST(String url, File filePostData, String namedResource) {
		this.httpPOST(url, filePostData, toNativePath(namedResource), "");
	}

	/**
	 * Builds a multipart body in memory: optional leading field, file part header, the file bytes,
	 * and a closing trailer. It then posts it with a Content-Type that carries the boundary. Any
	 * exception is caught and reported by printing one line.
	 */
	public void httpPOST(String url, File filePostData, String namedResource,
			String varInFront) {
		try {
			namedResource = toNativePath(namedResource);

			String boundary = MozillaBrowserCanvas
					.decode("");
			String bodyData = new String();
			// An empty `varInFront` leaves out the leading part, and the body starts with the
			// file's part header.
			if (varInFront.length() != 0) {
				bodyData += MozillaBrowserCanvas.decode("") + boundary;
				bodyData += MozillaBrowserCanvas
						.decode("");
				bodyData += varInFront;

			}
			bodyData += MozillaBrowserCanvas.decode("") + boundary;
			bodyData += MozillaBrowserCanvas
					.decode("");
			bodyData += namedResource;
			bodyData += MozillaBrowserCanvas.decode("")
					+ filePostData.getName() + MozillaBrowserCanvas.decode("");
			bodyData += MozillaBrowserCanvas
					.decode("");
			byte[] toA = bodyData.getBytes(MozillaBrowserCanvas.decode(""));
			FileInputStream file = new FileInputStream(filePostData);
			BufferedInputStream reader = new BufferedInputStream(file);
			int read = reader.available();
			DataInputStream in = new DataInputStream(reader);
			// The buffer is sized from `available()` on the freshly opened stream.
			byte[] bufferin = new byte[read];
			in.readFully(bufferin);
			in.close();
			reader.close();
			file.close();
			String t = MozillaBrowserCanvas
					.decode("");
			// Layout example: a 120-byte header, a 1000-byte file and a 40-character trailer give
			// 1160 bytes. The header fills 0–119, the file 120–1119 and the trailer 1120–1159.
			byte[] bufferout = new byte[read + toA.length + t.length()];
			for (int i = 0; i < toA.length; i++) {
				bufferout[i] = toA[i];
			}
			for (int i = 0, j = toA.length; i < bufferin.length; i++, j++) {
				bufferout[j] = bufferin[i];
			}
			byte[] toTag = t.getBytes(MozillaBrowserCanvas.decode(""));
			for (int i = read + toA.length, j = 0; i < bufferout.length; i++, j++) {
				bufferout[i] = toTag[j];
			}
			String contentTypeHeader = new String(MozillaBrowserCanvas
					.decode(""));
			contentTypeHeader += boundary;
			loadURL(0, url, bufferout, "", contentTypeHeader);

		} catch (Exception fileVoodoo) {
			System.out.println(MozillaBrowserCanvas.decode(""));
		}
	}

	public boolean getBoolPrefProperty(String preference) {

		GetBoolPrefTask lambda = new GetBoolPrefTask(this, preference);
		controls.schedule(lambda);
		// The native answer is an integer, and only 1 maps to true.
		return ((int) lambda.getResult() == 1);

	}

	public boolean getdisableHTTPSDialog() {
		return this.showSecurity;
	}

	public int getIntPrefProperty(String preference) {

		GetIntPrefTask lambda = new GetIntPrefTask(this, preference);
		controls.schedule(lambda);
		return (int) (lambda.getResult());

	}

	public String getStringPrefProperty(String preference) {

		GetStringPrefTask lambda = new GetStringPrefTask(this, preference);
		controls.schedule(lambda);
		return (String) (lambda.getResult());

	}

	public void setPreferredSize(int newWidth, int newHeight) {
		prefSize = new Dimension(newWidth, newHeight);
	}

	/**
	 * The preference is written inverted: disabling the cache sets it to false, and
	 * isCacheDisabled inverts it again on read.
	 */
	public void disableCache(boolean yesOrNo) {
		this.setPrefProperty(MozillaBrowserCanvas.decode(""),
				!yesOrNo);
	}

	public boolean isCacheDisabled() {
		return !this
				.getBoolPrefProperty(MozillaBrowserCanvas.decode(""));
	}

	public void addBlockedURL(String url) {
		blockedURLs.add(url);
	}

	public void addDOMListener(DOMListener listener) {
		domManager.addListener(listener);
	}

	/**
	 * Runs at most once per canvas because of the synchronized `isDestroyed` flag. After the
	 * widget is killed, BrowserFactory is told and the handle is zeroed.
	 */
	public void destroy() {
		if (isDestroyed() == false) {
			setDestroyed(true);
			// if we already are on the control thread, we can go ahead and
			// execute this right away, otherwise we need to put it in a queue
			if (!Thread.currentThread().getName().equals(MozillaBrowserCanvas.decode(""))) {
				// Off the named thread, the kill is queued and waited for. On that thread, the
				// native call is made directly because it already runs there.
				KillGtkWidgetTask lambda = new KillGtkWidgetTask(this);
				controls.schedule(lambda);
				lambda.getResult();
				BrowserFactory.browserClosed(this);
			} else {
				NativeMozillaLibrary.killGtkWidget(getPointer());
				BrowserFactory.browserClosed(this);
			}
			mozptr = 0;
		}
	}

	public int getScale() {
		return 0;

	}

	public boolean getScaleMode() {
		return false;

	}

	public String getSelectedText() {

		ResultTask lambda = new GetSelectedTextTask(this, this);
		controls.schedule(lambda);
		return (String) (lambda.getResult());

	}

	public void removeBlockedURL(String url) {
		for (int x = 0; x < blockedURLs.size(); x++) {
			if (url.equals(blockedURLs.elementAt(x))) {
				blockedURLs.remove(blockedURLs.elementAt(x));
				break;
			}
		}
	}

	public void removeDOMListener(DOMListener listener) {
		domManager.removeListener(listener);
	}

	public void setScale(int percentage) {
	}

	public void setScaleMode(boolean approved) {

	}

	/**
	 * Wraps the current selection in a new element whose attribute carries the colour as six
	 * upper-case hex digits. Without a selection, nothing changes.
	 */
	public void highlightSelectedText(Color color) {
		IDocument thisDoc = this.getDocument();
		if (thisDoc == null) {
			return;
		}
		IRange selectionRange = thisDoc.getSelectionAsRange();
		if (selectionRange != null) {
			IElement highlightNode = thisDoc
					.createElement(MozillaBrowserCanvas.decode(""));
			// `getRGB` includes alpha. Opaque red gives "ffff0000", which is trimmed to "ff0000"
			// and then upper-cased to "FF0000". A colour with zero alpha gives only six digits, so
			// nothing is trimmed.
			String colorStr = Integer.toHexString(color.getRGB());
			if (colorStr.length() > 6) {
				colorStr = colorStr.substring(2, colorStr.length());
			}
			colorStr = "" + colorStr.toUpperCase();
			highlightNode.setAttribute(MozillaBrowserCanvas.decode(""),
					MozillaBrowserCanvas.decode("") + colorStr, 0L);
			selectionRange.surroundContents(highlightNode);
		}
	}	
						
	/**
	 * The first attachment counts the instance, schedules `ProcessGtkEventsTask(false)` and looks
	 * for an enclosing JTabbedPane. It may also spawn the widget here instead of waiting for
	 * paint.
	 */
	public void addNotify() {
		super.addNotify();
		if (this.firstTime) {
			instanceCount++;
			controls.schedule(new ProcessGtkEventsTask(false));
			Component p = getParent();
			while (true) {
				if (p != null && !(p instanceof JTabbedPane)) {
					p = p.getParent();
				} else if (p instanceof JTabbedPane) {
					attachToTabbedPane(p);
					if (firstTimeCreate) {
						// The widget is spawned here only when the toolkit's string contains a
						// marker, no handle exists yet and the canvas is not offscreen. Otherwise
						// creation is left to paint.
						if (Toolkit.getDefaultToolkit().toString().indexOf(MozillaBrowserCanvas.decode("")) != -1 && mozptr==0 && !isOffscreen) {
							SpawnBrowserTask lambda = new SpawnBrowserTask(this);
							controls.schedule(lambda);
							mozptr = (int) (lambda.getResult());
							firstTimeCreate = false;
							firstTime = false;
						}
					}
					break;
				} else // not in JTabbedPane
				{
					if (firstTimeCreate) {
						if (Toolkit.getDefaultToolkit().toString().indexOf(MozillaBrowserCanvas.decode("")) != -1 && mozptr==0 && !isOffscreen) {
							SpawnBrowserTask lambda = new SpawnBrowserTask(this);
							controls.schedule(lambda);
							mozptr = (int) (lambda.getResult());
							firstTimeCreate = false;
							firstTime = false;
						}
					}
					break;
				}
			}
		} else // already been at least partially created
		{
			// A canvas removed earlier is counted again, and its offscreen widget is put back into
			// the canvas before addNotify returns.
			if (offscreenFromRemoveNotify) {
				instanceCount++;
				controls.schedule(new ProcessGtkEventsTask(false));
				PutMozillaTask lambda = new PutMozillaTask(this);
				controls.schedule(lambda);
				lambda.getResult();
				offscreenFromRemoveNotify = false;
			}
		}
	}

	/**
	 * Shows or hides the canvas according to whether it sits inside the pane's selected tab. It
	 * then recurses outward so every enclosing tabbed pane is registered and checked.
	 */
	void attachToTabbedPane(Component p) {
		if (p instanceof JTabbedPane) {
			((JTabbedPane) p).addChangeListener(this);
			Component comp = ((JTabbedPane) p).getSelectedComponent();
			Component parent = this.getParent();
			while (true) {
				if (parent != null && parent != comp) {
					parent = parent.getParent();
				} else if (parent == comp) {

					// Showing happens only while `firstTabCheck` holds. Once any pane has the
					// canvas in an unselected tab, later panes no longer make it visible.
					if (firstTabCheck == true) {
						this.setVisible(true);
						tabVisible = true;
						shownByTab = true;
					}
					break;
				} else {
					// The loop ran out of ancestors without meeting the selected component, so the
					// canvas is in a hidden tab.
					this.setVisible(false);
					tabVisible = false;
					shownByTab = false;
					firstTabCheck = false;
					break;
				}
			}

		}
		// Example with nested panes: the inner pane is handled first, then this walk finds the
		// outer pane. If the outer pane has a different tab selected, it hides the canvas.
		Component pnew = p.getParent();
		while (true) {
			if (pnew != null && !(pnew instanceof JTabbedPane)) {
				pnew = pnew.getParent();
			} else {
				if (pnew instanceof JTabbedPane) {
					attachToTabbedPane(pnew);
				}
				break;
			}
		}
	}

	/**
	 * Instead of tearing down the native widget, removal moves it offscreen so a later addNotify
	 * can reuse it.
	 */
	public void removeNotify() {
		// Already offscreen from an earlier removal: this returns without calling
		// `super.removeNotify`.
		if (offscreenFromRemoveNotify)
			return;

		// With no native handle, only the AWT peer is released.
		if (mozptr == 0) {
			super.removeNotify();
			return;
		}

		// isPopup returns false in this class, so this branch is reached only through an override.
		if (isPopup() == true) {
			if (!isDestroyed)
				NativeMozillaLibrary.onBrowserDestruction(getPointer());
			super.removeNotify();
		} else {
			MoveOffscreenTask lambda = new MoveOffscreenTask(this);
			controls.schedule(lambda);
			lambda.getResult();
			super.removeNotify();
			offscreenFromRemoveNotify = true;
			instanceCount--;
			// When the last attached canvas leaves, `ProcessGtkEventsTask(true)` is queued.
			if (instanceCount < 1) {
				controls.schedule(new ProcessGtkEventsTask(true));
			}
		}
	}

	public void setVisible(boolean visible) {

		super.setVisible(visible);

	}

	/**
	 * Each method writes the same value to two preferences. The single-argument disableCache and
	 * enableCache are separate from disableCache(boolean).
	 */
	public void disableCache() {
		this.setPrefProperty(MozillaBrowserCanvas.decode(""), false);
		this.setPrefProperty(MozillaBrowserCanvas.decode(""), false);
	}

	public void enableCache() {
		this.setPrefProperty(MozillaBrowserCanvas.decode(""), true);
		this.setPrefProperty(MozillaBrowserCanvas.decode(""), true);
	}

	/**
	 * The canvas then hears the frame's activation and resize events, and a FrameTitleListener is
	 * added alongside the other browser listeners.
	 */
	public void enableJInternalFrame(JInternalFrame jFrame) {
		jFrame.addInternalFrameListener(this);
		jFrame.addComponentListener(this);
		this.addBrowserListener(new FrameTitleListener(this, jFrame));

	}

	public void disableJInternalFrame() {
	}

	/**
	 * The first call moves the canvas into a LightweightHolder placed at the canvas's old index.
	 * The holder is then made visible: on a new thread for that first call, inline afterwards.
	 */
	public synchronized void showingLightWeightDialog() {
		boolean newParent = false;
		if (lightweightHolder == null) {
			newParent = true;
		}
		// The canvas is wrapped only if it has a parent and its index in that parent was found.
		// Otherwise `lightweightHolder` stays null and the visibility step does nothing.
		if (lightweightHolder == null) {
			savedParent = this.getParent();
			if (savedParent != null) {
				for (int i = 0; i < savedParent.getComponentCount(); i++) {
					if (savedParent.getComponent(i) == this) {
						savedIndex = i;
						break;
					}
				}
				if (savedIndex != -99) {
					savedParent.remove(this);
					lightweightHolder = new LightweightHolder(this, null);
					lightweightHolder.setLayout(new BorderLayout());
					savedParent.add(lightweightHolder, savedIndex);
					lightweightHolder
							.add(MozillaBrowserCanvas.decode(""), this);
					savedParent.validate();
					savedParent.repaint();
					lightweightHolder.addComponentListener(new HolderResizeListener(this));
				}
			}
		}
		// The call that creates the holder does not count itself. Example: first show leaves the
		// count at 0, a second show raises it to 1.
		final boolean skipcount = newParent;
		Thread tsi = new Thread(new Runnable() {
			public void run() {
				if (lightweightHolder != null) {
					lightweightHolder.setVisible(true);
					if (!skipcount)
						lightweightCount++;

				}
			}
		});
		if (newParent) {
			tsi.start();
		} else {
			tsi.run();
		}
		tsi = null;
	}

	/**
	 * When the count reaches zero while a holder exists, the canvas is shown again and the
	 * holder's buffer is cleared. The count never stays below zero.
	 */
	public synchronized void doneLightWeightDialog() {
		lightweightCount--;
		if (lightweightCount == 0 && savedIndex != -99
				&& lightweightHolder != null) {
			this.setVisible(true);
			if (lightweightHolder == null) {
				return;
			}
			lightweightHolder.setBuffered(null);
			System.gc();
		} 
		if (lightweightCount < 0) {
			lightweightCount = 0;
		}
	}

	/**
	 * Restores the canvas at its saved index, removing the snapshot label first if one was put
	 * there.
	 */
	public void internalFrameActivated(InternalFrameEvent ifEvent) {

		if (savedIndex == -99) {
			savedParent = this.getParent();

			for (int i = 0; i < savedParent.getComponentCount(); i++) {
				if (savedParent.getComponent(i) == this) {
					savedIndex = i;
					break;
				}
			}
		}
		if (savedIndex != -99) {
			if (placeholder != null) {
				savedParent.remove(placeholder);
			}
			// The index is looked up only once, on the first activation or deactivation, and
			// reused after that.
			savedParent.add(this, savedIndex);
			this.setVisible(true);
		}

	}

	public void internalFrameClosed(InternalFrameEvent ifEvent) {
	}

	public void internalFrameClosing(InternalFrameEvent ifEvent) {
	}

	/**
	 * Swaps the live canvas for a JLabel showing a bitmap snapshot of the page. The frame then
	 * displays an image while it is inactive.
	 */
	public void internalFrameDeactivated(InternalFrameEvent ifEvent) {
		if (savedIndex == -99) {
			savedParent = this.getParent();

			for (int i = 0; i < savedParent.getComponentCount(); i++) {
				if (savedParent.getComponent(i) == this) {
					savedIndex = i;
					break;
				}
			}
		}
		if (savedIndex != -99) {
			// Snapshot files go under the home directory with `savedImageCount` in the name, so
			// each deactivation writes a differently numbered file.
			String imageFileName = BrowserFactory.getHomeDirectory()
					+ File.separator + MozillaBrowserCanvas.decode("")
					+ File.separator + MozillaBrowserCanvas.decode("")
					+ savedImageCount + MozillaBrowserCanvas.decode("");
			String lastImage = null;
			if (savedImageCount > 0) {
				lastImage = BrowserFactory.getHomeDirectory() + File.separator
						+ MozillaBrowserCanvas.decode("") + File.separator
						+ MozillaBrowserCanvas.decode("")
						+ (savedImageCount) + MozillaBrowserCanvas.decode("");
			}
			// The snapshot call waits for its task, so the file is written before the ImageIcon
			// reads it.
			this.savePageToBitmapImage(imageFileName, false);
			savedImageCount++;
			ImageIcon icon = new ImageIcon(imageFileName);
			placeholder = new JLabel(icon);
			savedParent.remove(this);
			savedParent.add(placeholder, savedIndex);
			this.setVisible(false);
			// The snapshot file is only marked for deletion when the JVM exits.
			new File(imageFileName).deleteOnExit();
			if (lastImage != null) {
				new File(lastImage).delete();
			}
		}

	}

	public void internalFrameDeiconified(InternalFrameEvent ifEvent) {
	}

	public void internalFrameIconified(InternalFrameEvent ifEvent) {
	}

	public void internalFrameOpened(InternalFrameEvent ifEvent) {
	}

	public void componentHidden(ComponentEvent e) {
	}

	public void componentMoved(ComponentEvent e) {
	}

	/**
	 * Revalidates the parent saved by the dialog or frame logic so a holder or placeholder is laid
	 * out again after a resize.
	 */
	public void componentResized(ComponentEvent e) {
		if (savedParent != null) {
			savedParent.validate();

		}
	}

	public void componentShown(ComponentEvent e) {
	}

	public String executeScriptWithReturn(String in) {
		ExecuteScriptWithRet lambda = new ExecuteScriptWithRet(this, in);
		controls.schedule(lambda);
		return (String) (lambda.getResult());

	}

	public void disableClipping(boolean newValue) {

	}

	public boolean isDisableClipping() {
		return true;

	}

	public void addDocument(IDocument doc) {
		documents.add(doc);
	}

	/**
	 * Linear search by native pointer over the current page's cache. It returns null when no
	 * wrapper was added for that pointer.
	 */
	Document findDocumentByPointer(int pointer) {
		for (int i = 0; i < documents.size(); i++)
		{
			if (((Document) documents.elementAt(i)).getPointer() == pointer) {
				return (Document) documents.elementAt(i);
			}

		}

		return null;

	}

	public void setProxyAuthentication(String username, String password) {

		controls.schedule(new ProxyAuth(this, username, password));

	}

	/**
	 * The canvas is shown only if this pane's selected tab contains it and the nearest enclosing
	 * tabbed pane also has its branch selected. Any other case hides it, but only if tab logic
	 * showed it.
	 */
	public void stateChanged(ChangeEvent evt) {
		JTabbedPane pane = (JTabbedPane) evt.getSource();
		boolean canHandleComponent = false;
		Container child = this.getParent();
		Component ambigComponent = pane.getSelectedComponent();
		while (true) {
			if (child != null && child != ambigComponent) {
				child = child.getParent();
			} else if (child == ambigComponent) {

				canHandleComponent = true;

				break;
			} else {
				break;
			}
		}
		if (canHandleComponent) {
			Container cc = this.getParent();
			while (true) {
				if (cc != null && !(cc instanceof JTabbedPane)) {
					cc = cc.getParent();
				} else {
					if (cc instanceof JTabbedPane) {

						// Only the nearest enclosing tabbed pane is checked, and only when it is
						// not the pane that fired. Panes further out are not examined here.
						if (cc != pane) {
							Component ccComponent = ((JTabbedPane) cc)
									.getSelectedComponent();
							Container cc2 = this.getParent();
							while (true) {
								if (cc2 != null && cc2 != ccComponent) {
									cc2 = cc2.getParent();
								} else {
									if (cc2 != ccComponent) // an ancestor tabbed pane
															// does not have this
															// branch selected
									{
										canHandleComponent = false;
									}
									break;
								}
							}
						}
					}
					break;
				}
			}
			// Visibility returns to what it was before the tab switch hid the canvas, which starts
			// out as true.
			if (canHandleComponent) {
				this.setVisible(wasVisible);
				shownByTab = true;
			}
		}
		if (canHandleComponent == false) {
			if (shownByTab == true) {
				wasVisible = this.isVisible();
				this.setVisible(false);
				shownByTab = false;
			}
		}

	}

	/**
	 * For one toolkit name, AWT focus is requested. For others, focusGained is called directly to
	 * push focus to the native widget.
	 */
	public void grabFocus() {
		if (BrowserFactory.toolkitName.equals(MozillaBrowserCanvas.decode(""))) {
			requestFocus();
		} else {
			this.focusGained(new FocusEvent(this, FocusEvent.FOCUS_GAINED));
		}
	}

	public void unGrabFocus() {
		nextFocus();

	}

	public String getCookie(String url) {
		GetCookieTask lambda = new GetCookieTask(this, url);
		controls.schedule(lambda);
		return (String) lambda.getResult();

	}

	public void setCookie(String url, String value) {
		controls.schedule(new SetCookieTask(this, url, value));

	}

	public void addPromptListener(PromptListener listener) {
		promptManager.addListener(listener);
	}

	public void removePromptListener(PromptListener listener) {
		promptManager.removeListener(listener);
	}

	/**
	 * Fetches the current URL with a synchronous task, then the cookie for it with a second one.
	 */
	public String getCookie() {
		return getCookie(getURL());

	}

	public void setCookie(String value) {
		setCookie(getURL(), value);
	}

	@Override
	public void insertHTML(String html) {

		controls.schedule(new InsertHtmlTask(this, html));

	}

	@Override
	public BufferedImage saveToBufferedImage(boolean jpegOrder) {

		SavePageBufferedImageTask lambda = new SavePageBufferedImageTask(this, jpegOrder);
		controls.schedule(lambda);
		return (BufferedImage) (lambda.getResult());

	}

	@Override
	public BufferedImage saveToBufferedImage(boolean jpegOrder, boolean returnImage) {
		SavePageBufferedImageTask lambda = new SavePageBufferedImageTask(this, jpegOrder, returnImage);
		controls.schedule(lambda);
		return (BufferedImage) (lambda.getResult());

	}

	@Override
	public void sendKeyPressToElement(int keyCode, int modifierMask) {

		SendKeyToFocusedTask lambda = new SendKeyToFocusedTask(this, keyCode, modifierMask);
		controls.schedule(lambda);

	}

	@Override
	public void deleteCookies() {
		controls.schedule(new DeleteAllCookiesTask(this, this));

	}

	/**
	 * Synchronized so that destroy called from finalize and from another thread cannot both get
	 * past the check.
	 */
	public synchronized boolean isDestroyed() {
		return isDestroyed;
	}

	public synchronized void setDestroyed(boolean isDestroyed) {
		this.isDestroyed = isDestroyed;
	}

	/**
	 * Registers the listener for the scheme, tells the native side about it, and writes three
	 * preferences: the cumulative protocol list and two entries keyed by the scheme's URL prefix.
	 */
	@Override
	public void registerProtocol(String protocol, ProtocolListener listener) {
		protocolManager.addListener(protocol, listener);
		controls.schedule(new ProtocolTask(this, protocol));
		String properUrl = MozillaBrowserCanvas.decode("") + protocol;
		// The list keeps growing with each registration and is shared by all canvases, so
		// registering the same scheme twice adds it twice.
		registeredProtocols += properUrl + MozillaBrowserCanvas.decode("");
		String componentString = protocol + "";
		setPrefProperty(MozillaBrowserCanvas.decode(""),
				registeredProtocols);

		setPrefProperty(MozillaBrowserCanvas.decode("") + properUrl
				+ MozillaBrowserCanvas.decode(""), componentString);

		setPrefProperty(MozillaBrowserCanvas.decode("") + properUrl
				+ MozillaBrowserCanvas.decode(""),
				MozillaBrowserCanvas.decode(""));

		// When the manager's static toggle is set, the static `branchFlag` is raised by one per
		// registration.
		if (EventListenerManager.toggle) {
			MozillaBrowserCanvas.branchFlag++;
		}
	}

	public void protocolOnStartRequest(int protocolsPort, String URLPassed) {

		controls.schedule(new ProtocolTask(this, protocolsPort, URLPassed));

	}

	public void protocolOnStopRequest(int result, int protocolsPort) {

		controls.schedule(new ProtocolTask(this, protocolsPort, result));

	}

	public void protocolOnDataAvailable(byte[] data, int protocolsPort) {

		controls.schedule(new ProtocolTask(this, protocolsPort, data));

	}

	void dispatchProtocolEvent(ProtocolEvent pe) {
		String scheme = "";
		String url = pe.getURL();
		// The scheme is the text before the first ':'. A URL with no colon makes `indexOf` return
		// -1, and `substring` then throws StringIndexOutOfBoundsException.
		scheme = url.substring(0, url.indexOf(':'));
		protocolManager.onOpen(scheme, pe);
	}

	public IElement getElementAtCaretPosition(boolean returnEndRange) {
		return null;
	}

	/**
	 * Static and not tied to any canvas: the task gets a null canvas and goes on BrowserFactory's
	 * shared queue.
	 */
	public static void generateWebPageImageOffscreen(String url,
			String bitmapFileName) {
		BrowserFactory.controls.schedule(new GenerateWebPageImageTask(null, url, bitmapFileName));
	}

	public void decreaseTextZoom() {
		controls.schedule(new DecreaseTextZoomTask(this, this));
	}

	public void increaseTextZoom() {
		controls.schedule(new IncreaseTextZoomTask(this, this));
	}

	public boolean setHomeDirectory(String dir) {
		return BrowserFactory.setHomeDirectory(dir);
	}

	public String getHomeDirectory() {
		return BrowserFactory.getHomeDirectory();
	}

	public Dimension getPageSize() {
		GetPageSize lambda = new GetPageSize(this);
		controls.schedule(lambda);
		return (Dimension) (lambda.getResult());
	}

	public void enableImageLoading(boolean something) {
		controls.schedule(new EnableLoadImages(this, something));
	}

	@Override
	public void importCertificate(X509Certificate cert, boolean marked) {
		controls.schedule(new ImportCertificate(this, cert, marked));
	}

	@Override
	public String[] getCertificateNameList() {
		GetCertificateNameList lambda = new GetCertificateNameList(this);
		controls.schedule(lambda);
		return (String[]) (lambda.getResult());
	}

	@Override
	public X509Certificate getCertificateByName(String certNickname) {
		GetCertificate lambda = new GetCertificate(this, certNickname);
		controls.schedule(lambda);
		return (X509Certificate) (lambda.getResult());
	}

	@Override
	public X509Certificate[] getCertificates() {
		GetCertificates lambda = new GetCertificates(this);
		controls.schedule(lambda);
		return (X509Certificate[]) (lambda.getResult());
	}

	@Override
	public void setCertificateTrust(X509Certificate cert, boolean trust) {
		controls.schedule(new SetCertificateTrust(this, cert, trust));
	}

	@Override
	public void deleteCertificate(X509Certificate cert) {
		controls.schedule(new DeleteCertificate(this, cert));
	}

	@Override
	public void disableDefaultDropTargetListener(boolean disable) {
		setPrefProperty(MozillaBrowserCanvas.decode(""), disable);
	}

    /**
     * XORs each character with the key table, cycling through its five entries: index j uses entry
     * j mod 5, so the sixth character reuses the first entry. Applying it twice gives back the
     * original text. An empty input gives an empty result.
     */
    private static String decode(String s) 
    {
        char ac[] = s.toCharArray();
        int i = ac.length;
        for(int j = 0; j < i; j++)
            ac[j] ^= keys[j % keys.length];

        return new String(ac);
    }

    private static byte keys[] = {
        97, 5, 4, 34, 110
    };	

}
