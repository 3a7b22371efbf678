/*
 * Hosts a native browser in an AWT canvas. Most page operations are native methods, while the
 * listeners live in Java manager fields created with each instance. The constructor registers a
 * HistoryListener on browseHistory through the browser manager and attaches two component
 * listeners to the canvas. Events from the native side come in through package-private Propogator
 * methods; each builds an EventPropagator for one callback and hands it, with the event, to the
 * matching manager. enableJInternalFrame stores the host frame and hooks a
 * FrameActivationListener, which queues a TabSelectTask on the Swing event thread whenever the
 * frame is activated.
 */
package com.melralix.windows;

import com.melralix.History;
import com.melralix.dom.IDocument;
import com.melralix.event.BrowserEvent;
import com.melralix.event.BrowserListener;
import com.melralix.event.DOMListener;
import com.melralix.event.DragListener;
import com.melralix.event.HistoryListener;
import com.melralix.event.JavascriptEvent;
import com.melralix.event.KeyListener;
import com.melralix.event.MouseListener;
import com.melralix.event.NetworkListener;
import com.melralix.event.PromptEvent;
import com.melralix.event.PromptListener;
import com.melralix.event.ProtocolListener;
import com.melralix.event.WindowEvent;
import com.melralix.event.WindowListener;
import com.melralix.event.JavascriptListener;
import com.melralix.IBrowserCanvas;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.security.cert.X509Certificate;
import java.util.EventListener;
import java.util.EventObject;

import javax.swing.JInternalFrame;

/**
 * The Windows browser canvas: the native browser of the Windows library (Internet Explorer or
 * Mozilla, by its type) drawn in this AWT canvas. The page calls are the library's native
 * methods; the listeners are kept here, and the library's events reach them through the
 * event tasks of this package.
 */
public abstract class NativeBrowserCanvas extends Canvas implements IBrowserCanvas {

   /** The switch that the package's classes read before taking their other branches (zero: the plain path). */
   public static int branchSwitch;

   /**
    * Set only by the constructor and returned unchanged by getBrowserType.
    */
   protected String browserType;

   /**
    * Is 0 when the one-argument constructor is used.
    */
   protected int acceleratorSpeed;

   protected boolean enableCache = true;

   protected boolean javaScriptEnabled = true;

   /**
    * Starts true; allowPopups writes it and getAllowPopups reads it.
    */
   protected boolean popupsAllowed = true;

   /**
    * Starts false; setPopupParentWindow and getPopupParentWindow are its only accessors here.
    */
   protected boolean popupParentWindow;

   /**
    * Starts true; enableDefaultContextMenu writes it and getDefaultContextMenuStatus reads it.
    */
   protected boolean defaultContextMenu = true;

   /** The internal frame that holds the canvas, once enabled. */
   JInternalFrame internalFrame;

   /** How many lightweight dialogs are over the canvas. */
   int lightweightDialogCount;

   /** Shows a picture of the page while the canvas is hidden. */
   CanvasHolder canvasHolder = new CanvasHolder();

   /**
    * This same object is handed to the HistoryListener in the constructor, so getHistory returns
    * the History that listener was built with.
    */
   protected History browseHistory = new History();

   /**
    * Each manager below is created with the instance and holds one kind of listener; the add and
    * remove methods only forward to them.
    */
   protected BrowserManager browserManager = new BrowserManager();

   protected DomManager domManager = new DomManager();

   protected KeyManager keyManager = new KeyManager();

   protected MouseManager mouseManager = new MouseManager();

   protected NetworkListeners networkListeners = new NetworkListeners();

   protected WindowListeners windowListeners = new WindowListeners();

   protected DragListeners dragManager = new DragListeners();

   protected DialogListeners promptListeners = new DialogListeners();

   /**
    * Anonymous subclass with no members of its own, so it keeps EventListenerManager's storage and
    * propogate; its propagator is built inline in javascriptStatusChangePropogator.
    */
   protected EventListenerManager javascriptListeners = new EventListenerManager() {
   };

   public NativeBrowserCanvas(String browserType) {
      // Delegates with an accelerator speed of 0.
      this(browserType, 0);
   }

   public NativeBrowserCanvas(String browserType, int acceleratorSpeed) {
      this.browserType = browserType;
      this.acceleratorSpeed = acceleratorSpeed;
      // Field initializers run before this body, so browserManager and browseHistory already exist
      // when the HistoryListener is added.
      addBrowserListener(new HistoryListener(browseHistory));
      // CanvasBoundsListener and CanvasResizeListener are separate listeners, and both receive
      // this canvas.
      addComponentListener(new CanvasBoundsListener(this));
      addComponentListener(new CanvasResizeListener(this));
   }

   // the Windows library's calls

   public static native String getIEVersion();

   /**
    * These static natives take no canvas instance, so they act on the library as a whole rather
    * than on one browser.
    */
   public static native void setKeyCodeState(int keyCode, int location, boolean pressed);

   public static native void initPaths(String profile, String mozillaPath, String userName, String licenseKey);

   /**
    * Same arguments as initPaths plus an explicit profilePath.
    */
   public static native void initPathsWithProfile(String profile, String mozillaPath, String userName, String licenseKey, String profilePath);

   public static native String getDllPath();

   public static native void setPOSTInterception(boolean intercept);

   public static native boolean getPOSTinterception();

   public static native void blockMouseInput(boolean block);

   public static native void setAllowKeyboardInput(boolean allow);

   public static native boolean getAllowKeyboardInput();

   /** Gives the native browser the name of the frame that was activated. */
   static native void d(String frameName);

   /** Whether the frame title shows the page's address. */
   static native boolean g();

   /** Moves the native browser window onto the canvas's bounds. */
   static native void a(NativeBrowserCanvas canvas);

   /** Destroys the native browser. */
   native void d();

   public native void loadURL(String url);

   /**
    * Converts with URL.toString, so a null url throws NullPointerException before the native call
    * is made.
    */
   public void loadURL(URL url) {
      loadURL(url.toString());
   }

   public native void loadHTML(String html, String pathName);

   public native void insertHTML(String html);

   public native void stopLoad();

   public native void refresh();

   public native void reload();

   public native boolean canGoBack();

   public native boolean canGoForward();

   public native void goBack();

   public native void goForward();

   public native String getURL();

   public native String getTitle();

   public native Dimension getPageSize();

   public native IDocument getDocument();

   public native void executeScript(String script);

   public native String executeScriptWithReturn(String script);

   public native void execCommand(int command, int option);

   public native BufferedImage saveToBufferedImage(boolean jpegOrder);

   public native BufferedImage saveToBufferedImage(boolean jpegOrder, boolean returnImage);

   public native void setOffscreenCanvasSize(int width, int height);

   public native String getProxyBypasses();

   public native void setProxyBypasses(String proxiesToBypass);

   public native void autoconfigureProxy(String url);

   public native void sendKeyPressToElement(int keyCode, int modifierMask);

   public native void deleteCookies();

   public native void showScrollBars(boolean show);

   /**
    * The three overloads pick the native entry by value type, boolean, int or String; the getters
    * exist only for boolean and int.
    */
   public native void setPrefProperty(String preference, boolean value);

   public native void setPrefProperty(String preference, int value);

   public native void setPrefProperty(String preference, String value);

   public native boolean getBoolPrefProperty(String preference);

   public native int getIntPrefProperty(String preference);

   public native void registerProtocol(String protocol, ProtocolListener listener);

   public native void importCertificate(X509Certificate cert, boolean marked);

   public native String[] getCertificateNameList();

   public native X509Certificate getCertificateByName(String certNickname);

   public native X509Certificate[] getCertificates();

   public native void setCertificateTrust(X509Certificate cert, boolean trust);

   public native void deleteCertificate(X509Certificate cert);

   public native void protocolOnStartRequest(int request, String mimeType);

   public native void protocolOnStopRequest(int status, int request);

   public native void protocolOnDataAvailable(byte[] data, int request);

   /**
    * Both accessors return this object, one as an AWT Canvas and one as IBrowserCanvas.
    */
   public Canvas getCanvas() {
      return this;
   }

   public IBrowserCanvas getIBrowserCanvas() {
      return this;
   }

   public String getBrowserType() {
      return browserType;
   }

   public History getHistory() {
      return browseHistory;
   }

   public void allowPopups(boolean allow) {
      popupsAllowed = allow;
   }

   public boolean getAllowPopups() {
      return popupsAllowed;
   }

   public void setPopupParentWindow(boolean parent) {
      popupParentWindow = parent;
   }

   public boolean getPopupParentWindow() {
      return popupParentWindow;
   }

   public void enableDefaultContextMenu(boolean enable) {
      defaultContextMenu = enable;
   }

   public boolean getDefaultContextMenuStatus() {
      return defaultContextMenu;
   }

   public void enableJInternalFrame(JInternalFrame frame) {
      // The frame is stored before the listener is added, so a null frame is stored and then
      // throws NullPointerException; each call adds a new FrameActivationListener, so enabling the
      // same frame twice adds two.
      internalFrame = frame;
      frame.addInternalFrameListener(new FrameActivationListener(this));
   }

   // listeners

   public void addBrowserListener(BrowserListener listener) {
      // Forwards to the manager with no check here; the same holds for every add and remove method
      // in this section.
      browserManager.addListener(listener);
   }

   public void removeBrowserListener(BrowserListener listener) {
      browserManager.removeListener(listener);
   }

   public void addWindowListener(WindowListener listener) {
      windowListeners.addListener(listener);
   }

   public void removeWindowListener(WindowListener listener) {
      windowListeners.removeListener(listener);
   }

   public void addNetworkListener(NetworkListener listener) {
      networkListeners.addListener(listener);
   }

   public void removeNetworkListener(NetworkListener listener) {
      networkListeners.removeListener(listener);
   }

   /**
    * The parameter is com.melralix.event.MouseListener, so this overloads AWT Component's
    * addMouseListener instead of overriding it, and AWT mouse listeners still go to the Component
    * method; addKeyListener overloads its AWT counterpart in the same way.
    */
   public void addMouseListener(MouseListener listener) {
      mouseManager.addListener(listener);
   }

   public void removeMouseListener(MouseListener listener) {
      mouseManager.removeListener(listener);
   }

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
      promptListeners.addListener(listener);
   }

   public void removePromptListener(PromptListener listener) {
      promptListeners.removeListener(listener);
   }

   public void addJavascriptListener(JavascriptListener listener) {
      javascriptListeners.addListener(listener);
   }

   public void removeJavascriptListener(JavascriptListener listener) {
      javascriptListeners.removeListener(listener);
   }

   // the library's events, as the event tasks hand them on

   void browserURLChangePropogator(BrowserEvent event) {
      // A new URLChange is built for every event, so no propagator state carries over between
      // events.
      browserManager.propogate(new BrowserManager.URLChange(browserManager), event);
   }

   void browserTitleChangePropogator(BrowserEvent event) {
      browserManager.propogate(new BrowserManager.TitleChange(browserManager), event);
   }

   void browserCloseWindowPropogator(WindowEvent event) {
      // Close requests go to the window listeners through WindowManager$WindowDestroy; new-size
      // requests use WindowManager$WindowResize in the next method.
      windowListeners.propogate(new WindowManager$WindowDestroy(windowListeners), event);
   }

   void browserNewWindowSizePropogator(WindowEvent event) {
      windowListeners.propogate(new WindowManager$WindowResize(windowListeners), event);
   }

   void javascriptStatusChangePropogator(JavascriptEvent event) {
      // The anonymous propagator casts each listener to JavascriptListener and calls
      // onStatusChange; its own event parameter shadows the outer one.
      javascriptListeners.propogate(new EventPropagator() {
         public void propogate(EventListener listener, EventObject event) {
            ((JavascriptListener) listener).onStatusChange((JavascriptEvent) event);
         }
      }, event);
   }

   boolean promptOnPromptDialogPropogator(PromptEvent event) {
      promptListeners.propogate(new EventPropagator() {
         public void propogate(EventListener listener, EventObject event) {
            ((PromptListener) listener).onPrompt((PromptEvent) event);
         }
      }, event);
      // The flag is read from the event only after propogate has returned, so the caller sees the
      // event as it stands once the listener calls are done.
      return event.getBlockPromptDialog();
   }
}
