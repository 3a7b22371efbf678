/*
 * Connects Java to a native Mozilla browser through JNI on Linux. There are two directions of
 * traffic. Java calls the native methods, passing plain int handles for browsers, documents,
 * elements, ranges and locations. Native code calls back into the static on* methods. Each
 * callback maps the native browser id to its MozillaBrowserCanvas and drops the event if no canvas
 * is found. Most callbacks then queue a runnable on the Swing event thread. The few callbacks
 * whose answer is returned to native code run their listeners on the calling thread instead.
 * initialize must succeed in loading the native library before any native method is called, and it
 * records that success in BrowserFactory.mozillaAvailable.
 */
package com.melralix.linux;

import com.melralix.MutableRequestHeaders;
import com.melralix.dom.linux.Document;
import com.melralix.dom.linux.Element;
import com.melralix.event.NetworkEvent;
import com.melralix.event.PromptEvent;

import java.awt.event.FocusEvent;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.SwingUtilities;

final class NativeMozillaLibrary {
   /**
    * Each of the four osMatch flags is set once in the static initializer, from a prefix test on
    * one system property.
    */
   static final boolean osMatchA;
   static final boolean osMatchB;
   static final boolean osMatchC;
   static final boolean osMatchD;
   /**
    * This field is derived from the osMatch flags when the class loads. initialize passes it to
    * native code, and both onMouseDown overloads read it to decide whether focus is given back
    * later.
    */
   static boolean useOffscreenFocus;

   /**
    * initialize calls this only after a library load has succeeded. It hands over the directory
    * that initialize built, followed by the focus flag.
    */
   public static final native void setMozPath(String path, boolean offscreenFocus);

   public static final native void setEnvPath(String path);

   /**
    * An UnsatisfiedLinkError is swallowed so that one missing or unloadable library does not stop
    * the loads that follow it. Other errors from System.load, such as a SecurityException, are not
    * caught.
    */
   private static void tryLoad(String libraryPath) {
      try {
         System.load(libraryPath);
      } catch (UnsatisfiedLinkError ignored) {
         ;
      }

   }

   /**
    * Loads the native libraries and sets BrowserFactory.mozillaAvailable if the main library
    * loads. forceExtract stays true only across the locate and extract calls and is switched back
    * off straight afterwards. The directory string is the user home directory plus one fixed
    * subdirectory, and it ends with a separator, so each library name can be appended to it
    * directly.
    */
   static void initialize() {
      BrowserFactory.forceExtract = true;
      BrowserFactory.locateCoreLibrary();
      BrowserFactory.extractNatives();
      BrowserFactory.locateMozillaLibrary();
      BrowserFactory.forceExtract = false;
      String userHomeDir = BrowserFactory.getUserHomeDir();
      String mozDir = new StringBuffer(String.valueOf(userHomeDir)).append(File.separator).append(decipher("")).append(File.separator).toString();
      boolean skipRest = false;
      // The property value is lower-cased before the prefix test, so the test is case-insensitive
      // on the value's side.
      if(System.getProperties().getProperty(decipher(""), "").toLowerCase().startsWith(decipher(""))) {
         tryLoad((new StringBuffer(String.valueOf(mozDir))).append(decipher("")).toString());
         setEnvPath(mozDir);
         // After this branch, skipRest is true only when MozillaBrowserCanvas.p is zero. In that
         // case the long run of loads below is skipped.
         skipRest = MozillaBrowserCanvas.p == 0;
      }

      if(!skipRest) {
         // These loads run in a fixed order, and each one ignores a link failure. Their order can
         // matter, because a library that depends on another generally needs that one loaded
         // first.
         tryLoad((new StringBuffer(String.valueOf(mozDir))).append(decipher("")).toString());
         tryLoad((new StringBuffer(String.valueOf(mozDir))).append(decipher("")).toString());
         tryLoad((new StringBuffer(String.valueOf(mozDir))).append(decipher("")).toString());
         tryLoad((new StringBuffer(String.valueOf(mozDir))).append(decipher("")).toString());
         tryLoad((new StringBuffer(String.valueOf(mozDir))).append(decipher("")).toString());
         tryLoad((new StringBuffer(String.valueOf(mozDir))).append(decipher("")).toString());
         tryLoad((new StringBuffer(String.valueOf(mozDir))).append(decipher("")).toString());
         tryLoad((new StringBuffer(String.valueOf(mozDir))).append(decipher("")).toString());
         tryLoad((new StringBuffer(String.valueOf(mozDir))).append(decipher("")).toString());
         tryLoad((new StringBuffer(String.valueOf(mozDir))).append(decipher("")).toString());
         tryLoad((new StringBuffer(String.valueOf(mozDir))).append(decipher("")).toString());
         tryLoad((new StringBuffer(String.valueOf(mozDir))).append(decipher("")).toString());
         tryLoad((new StringBuffer(String.valueOf(mozDir))).append(decipher("")).toString());
         tryLoad((new StringBuffer(String.valueOf(mozDir))).append(decipher("")).toString());
         tryLoad((new StringBuffer(String.valueOf(mozDir))).append(decipher("")).toString());
         tryLoad((new StringBuffer(String.valueOf(mozDir))).append(decipher("")).toString());
         tryLoad((new StringBuffer(String.valueOf(mozDir))).append(decipher("")).toString());
         tryLoad((new StringBuffer(String.valueOf(mozDir))).append(decipher("")).toString());
         tryLoad((new StringBuffer(String.valueOf(mozDir))).append(decipher("")).toString());
      }

      try {
         // The first attempt is the main library by its full path in the home directory, using the
         // name that BrowserFactory worked out.
         System.load((new StringBuffer(String.valueOf(userHomeDir))).append(File.separator).append(BrowserFactory.libraryFileName).toString());
         BrowserFactory.mozillaAvailable = true;
      } catch (UnsatisfiedLinkError loadError) {
         // fall back to the library search path
         try {
            // System.loadLibrary searches java.library.path and adds the platform's own prefix and
            // suffix to the bare name. This gives a second chance when the file is not in the home
            // directory.
            System.loadLibrary(decipher(""));
            BrowserFactory.mozillaAvailable = true;
         } catch (UnsatisfiedLinkError ignored) {
            ;
         }
      }

      // setMozPath is itself native. If neither load succeeded, calling it would throw
      // UnsatisfiedLinkError, which is why it sits behind this check.
      if(BrowserFactory.mozillaAvailable) {
         setMozPath(mozDir, useOffscreenFocus);
      }

   }

   public static final native void initPaths();

   public static final native void killGtkWidget(int widget);

   public static final native void processGtkEvents();

   /**
    * Returns an int that the Java side keeps as a handle for the browser created natively. The
    * canvas is passed in so that native code can refer back to it.
    */
   public static final native int spawnTheBeast(MozillaBrowserCanvas canvas, boolean option1, boolean option2, String settings);

   public static final native int spawnOffscreen();

   public static final native void showWidget(int widget);

   public static final native void reparentOffscreen(MozillaBrowserCanvas canvas, int widget);

   public static final native void moveToOffscreen(int widget);

   /**
    * Both this method and getMozillaID turn a handle into the int ids used later by
    * putMozillaInCanvas. That call takes a Mozilla id, a canvas id and a mode.
    */
   public static final native int getCanvasID(MozillaBrowserCanvas canvas, int handle);

   public static final native int getMozillaID(int handle);

   public static final native void putMozillaInCanvas(int mozillaId, int canvasId, int mode);

   public static final native void showThePopup(MozillaBrowserCanvas canvas, int id, int width, int height);

   public static final native void setFocus(int id, int focus);

   public static final native void forwardKeyEvent(int id, int type, int keyCode, long when, int modifiers);

   public static final native void generateWebPageImageOffscreen(String url, String file);

   public static final native void resize(int id, int width, int height);

   public static final native void loadURL(int id, String url);

   public static final native void stopLoad(int id);

   public static final native boolean canGoBack(int id);

   public static final native boolean canGoForward(int id);

   public static final native void goBack(int id);

   public static final native void goForward(int id);

   public static final native void reload(int id, int flags);

   public static final native String getTitle(int id);

   public static final native String getURL(int id);

   /**
    * Loads HTML text directly rather than fetching a URL. The base URL and MIME type are handed to
    * native code unchanged.
    */
   public static final native void loadHTML(int id, String html, String baseUrl, String mimeType);

   public static final native void loadURLWithPost(int id, int flags, String url, byte[] postData, String headers, String contentType);

   public static final native void blockMouseInput(int id);

   public static final native String getCookie(String url);

   public static final native void setCookie(String url, String cookie);

   public static final native int getTransactionID(int id);

   /**
    * There are two forms of the same request. This one returns the source as a String, and
    * getPageSourceb returns it as raw bytes, which leaves the decoding to the caller.
    */
   public static final native String getPageSource(int id, int flags);

   public static final native byte[] getPageSourceb(int id, int flags);

   public static final native int setProxySettings(String host, int port, int type);

   public static final native int useProxy(int enabled);

   public static final native int autoconfigureProxy(String url);

   public static final native int setProxyBypasses(String bypasses);

   public static final native String getProxyBypasses();

   public static final native void saveToFile(int id, String file, String type, boolean complete);

   public static final native void setCookieMode(int mode);

   public static final native int getCookieMode();

   public static final native int findInPage(int id, String text, boolean matchCase, boolean backwards, boolean wrap, boolean wholeWord);

   public static final native void switchEditingMode(int id, boolean enabled);

   public static final native void print(int id, int flags);

   public static final native void copy(int id);

   public static final native void cut(int id);

   public static final native void paste(int id);

   public static final native void selectAll(int id);

   public static final native void setJavascriptEnabled(boolean enabled);

   public static final native int savePageToBitmapImage(String file, boolean option, int id);

   public static final native BufferedImage savePageToBufferedImage(int id, boolean option1, boolean option2);

   public static final native void setHttpsDialog(boolean enabled);

   /**
    * The three setPrefProperty overloads set boolean, int and string preferences respectively.
    * Only the boolean form takes an extra leading type argument. Each one returns an int status
    * from native code.
    */
   public static final native int setPrefProperty(int type, String name, boolean value);

   public static final native int setPrefProperty(String name, int value);

   public static final native int setPrefProperty(String name, String value);

   public static final native String getStringPref(String name);

   public static final native int getIntPref(String name);

   /**
    * The boolean preference comes back as an int rather than a Java boolean.
    */
   public static final native int getBoolPref(String name);

   public static final native void makeImageUrl(int id, int handle, BufferedImage image);

   public static final native int getScrollBarTotalHeight(int id);

   public static final native int getScrollBarCurrentHeight(int id);

   public static final native int getScrollBarYPos(int id);

   public static final native void scrollToY(int id, int y);

   public static final native void setShowScrollBars(int id, boolean show);

   public static final native int getScrollBarTotalWidth(int id);

   public static final native int getScrollBarCurrentWidth(int id);

   public static final native int getScrollBarXPos(int id);

   public static final native void scrollToX(int id, int x);

   public static final native void executeScript(int id, String script);

   public static final native String executeScriptWithResult(int id, String script);

   public static final native void setClipBounds(int id, int x, int y, int width, int height);

   public static final native void setProxyAuth(int id, String user, String password);

   public static final native void sendKeyToFocused(int id, int keyCode, int modifiers);

   public static final native String getSelectedText(int id);

   public static final native void deleteAllCookies();

   public static final native void registerProtocol(int id, String protocol);

   public static final native void protocolOnStart(int id, int request, String contentType);

   public static final native void protocolOnStop(int id, int request, int status);

   public static final native void protocolOnData(int id, int request, byte[] data);

   public static final native void textZoom(int id, int zoom);

   public static final native void insertHTML(int id, String html);

   public static final native void enableLoadImages(int id, boolean enabled);

   public static final native void showAbout(int id);

   /**
    * Returns an int document handle. That handle is the doc argument for every getter, put method
    * and write method that follows, up to execCommand.
    */
   public static final native int getDocument(int id);

   public static final native String getDocTitle(int doc);

   public static final native String getBGColor(int doc);

   public static final native String getAlinkColor(int doc);

   public static final native String getCharSet(int doc);

   public static final native String getCookie(int doc);

   public static final native String getDomain(int doc);

   public static final native String getFgColour(int doc);

   public static final native String getFileModifiedDate(int doc);

   public static final native String getLinkColour(int doc);

   public static final native int getAll(int doc);

   public static final native int getActiveElement(int doc);

   public static final native void putBgColor(int doc, String value);

   public static final native int getAnchors(int doc);

   public static final native int getBody(int doc);

   public static final native void putAlinkColor(int doc, String value);

   public static final native int getApplets(int doc);

   public static final native void putCookie(int doc, String value);

   public static final native int createElement(int doc, String tag);

   public static final native int getEmbeds(int doc);

   public static final native void docWrite(int doc, String text);

   public static final native void docWriteln(int doc, String text);

   public static final native void docOpen(int doc);

   public static final native void docClose(int doc);

   public static final native void putFgColour(int doc, String value);

   public static final native String getReferrer(int doc);

   public static final native int getLocation(int doc);

   public static final native int getElementFromPoint(int doc, int flags, long x, long y);

   public static final native int getForms(int doc);

   public static final native int getFrames(int doc);

   public static final native int getImages(int doc);

   public static final native void putLinkColour(int doc, String value);

   public static final native int getLinks(int doc);

   public static final native String getVLinkColour(int doc);

   public static final native void putVLinkColour(int doc, String value);

   public static final native String getDocURL(int doc);

   public static final native void putDocTitle(int doc, String value);

   public static final native String getDocSelectedText(int doc, int flags);

   public static final native int createRange(int doc);

   public static final native int getSelectionAsRange(int doc, int flags);

   public static final native int getElementById(int doc, String elementId);

   public static final native int[] getChildFrames(int doc);

   public static final native void addScrollBarListener(int doc, int id);

   public static final native void documentScrollTo(int doc, long x, long y);

   public static final native void deleteSelectedText(int doc);

   public static final native boolean execCommand(int doc, String command, boolean showUi, String value);

   /**
    * A collection handle, from getAll, getLinks, getImages and similar calls, is read by asking
    * for its length and then fetching each index from 0 to length minus 1.
    */
   public static final native int getElementCollectionLength(int collection);

   public static final native int getElementCollectionItem(int collection, int index);

   public static final native int getElementCollectionTags(int collection, String tag);

   public static final native String getElementTag(int element);

   public static final native String getElementInnerHTML(int element);

   public static final native String getElementClassName(int element);

   public static final native void putElementClassName(int element, String value);

   public static final native String getElementID(int element);

   public static final native void putElementID(int element, String value);

   public static final native String getElementAttribute(int element, String name);

   public static final native void putElementInnerHTML(int element, String value);

   public static final native void insertElementAdjHTML(int element, String where, String html);

   public static final native void scrollElementIntoView(int element, boolean alignToTop);

   public static final native String getElementTitle(int element);

   public static final native void putElementTitle(int element, String value);

   /**
    * ElementContains and ElementEquals return an int rather than a boolean, so the caller has to
    * read the numeric result itself.
    */
   public static final native void ElementClick(int element);

   public static final native int ElementContains(int element, int other);

   public static final native int getElementParentElement(int element);

   public static final native String getElementOuterHTML(int element);

   public static final native void putElementOuterHTML(int element, String value);

   public static final native void setElementAttribute(int element, String name, String value);

   public static final native int removeElementAttribute(int element, String name);

   public static final native int getElementOffsetTop(int element);

   public static final native int getElementOffsetLeft(int element);

   public static final native int getElementOffsetWidth(int element);

   public static final native int getElementOffsetHeight(int element);

   public static final native int getElementSourceIndex(int element);

   public static final native int getElementOffsetParent(int element);

   public static final native String getElementLang(int element);

   public static final native void putElementLang(int element, String value);

   public static final native int getElementChildren(int element);

   public static final native boolean isElementTextNode(int element);

   public static final native String getElementTextNodeText(int element);

   public static final native String getElementValue(int element);

   public static final native void setElementValue(int element, String value);

   public static final native int ElementEquals(int element, int other);

   public static final native String getElementImageSrc(int element);

   /**
    * Location handles come from getLocation. These methods read or change the parts of the URL
    * that a location handle stands for.
    */
   public static final native void assignLocation(int location, String url);

   public static final native String getLocationPathName(int location);

   public static final native String getLocationHref(int location);

   public static final native void putLocationHref(int location, String url);

   public static final native String getLocationToString(int location);

   public static final native String getLocationHash(int location);

   public static final native String getLocationHost(int location);

   public static final native String getLocationHostname(int location);

   public static final native String getLocationPort(int location);

   public static final native String getLocationProtocol(int location);

   public static final native String getLocationSearch(int location);

   public static final native String reloadLocation(int location, boolean force);

   public static final native String replaceLocation(int location, String url);

   /**
    * A range handle comes from createRange or getSelectionAsRange. Container results are node
    * handles, and offsets count positions within those nodes.
    */
   public static final native String rangeToString(int range);

   public static final native int getRangeEndOffset(int range);

   public static final native int getRangeEndContainer(int range);

   public static final native int getRangeStartOffset(int range);

   public static final native int getRangeStartContainer(int range);

   public static final native void surroundRangeContents(int range, int node);

   public static final native void deleteRangeContents(int range);

   public static final native void setRangeStart(int range, int node, int offset);

   public static final native void setRangeEndAfter(int range, int node);

   public static final native void setRangeStartBefore(int range, int node);

   public static final native void setRangeStartAfter(int range, int node);

   public static final native void setRangeEnd(int range, int node, int offset);

   public static final native void setRangeEndBefore(int range, int node);

   public static final native void collapseRange(int range, boolean toStart);

   public static final native int getRangeAncestorContainer(int range);

   // Looks up the canvas for a native browser id; null if it is unknown.
   private static final MozillaBrowserCanvas getCanvas(int id) {
      MozillaBrowserCanvas canvas = null;

      try {
         canvas = BrowserFactory.findBrowserCanvas(id);
      } catch (BrowserNotFoundException notFound) {
         canvas = null;
      }

      return canvas;
   }

   /**
    * Every void callback that follows has the same shape. It looks up the canvas, returns quietly
    * if the id is unknown, and then hands a runnable to SwingUtilities.invokeLater. That way
    * listeners run on the Swing event dispatch thread rather than on the thread that made the
    * native call.
    */
   public static final void onURLChange(int id, String url) {
      MozillaBrowserCanvas canvas = getCanvas(id);
      if(canvas == null) {
         return;
      }

      SwingUtilities.invokeLater(new OnUrlChange(canvas, url));
   }

   public static final void onTitleChange(int id, String title) {
      MozillaBrowserCanvas canvas = getCanvas(id);
      if(canvas == null) {
         return;
      }

      SwingUtilities.invokeLater(new OnTitleChange(canvas, title));
   }

   public static final void onLinkChange(int id, String link) {
      MozillaBrowserCanvas canvas = getCanvas(id);
      if(canvas == null) {
         return;
      }

      SwingUtilities.invokeLater(new OnLinkChange(canvas, link));
   }

   public static final void onBeforeNavigate(int id, String url) {
      MozillaBrowserCanvas canvas = getCanvas(id);
      if(canvas == null) {
         return;
      }

      // The transaction id is read now, before queueing. The event therefore carries the id that
      // was current when the callback arrived, not whatever id holds by the time the runnable
      // runs.
      int transactionId = getTransactionID(id);
      SwingUtilities.invokeLater(new OnBeforeNavigate(canvas, url, transactionId));
   }

   /**
    * The returned boolean goes straight back to native code. That is why the OnBlockLoad runnable
    * is run directly on the calling thread instead of being queued. The result is true only when
    * the runnable reports exactly 1. A URL that matches one fixed string, ignoring case, answers
    * false without consulting the canvas.
    */
   public static final boolean onLoadIntercept(int id, String url) {
      MozillaBrowserCanvas canvas = getCanvas(id);
      if(canvas == null) {
         return false;
      }

      if(url != null && url.equalsIgnoreCase(decipher(""))) {
         return false;
      }

      OnBlockLoad blockLoad = new OnBlockLoad(canvas, url);
      blockLoad.run();
      return ((Integer)blockLoad.getResult()).intValue() == 1;
   }

   public static final boolean onBeforeNavigate(int id, String url, String frame, String data, String headers) {
      // Delegates with the final flag set to true.
      return onBeforeNavigate(id, url, frame, data, headers, true);
   }

   /**
    * Always returns false, including after the event is queued. The listeners run later on the
    * event thread, so they cannot change what is returned here.
    */
   public static final boolean onBeforeNavigate(int id, String url, String frame, String data, String headers, boolean flag) {
      MozillaBrowserCanvas canvas = getCanvas(id);
      if(canvas == null) {
         return false;
      }

      int transactionId = getTransactionID(id);
      SwingUtilities.invokeLater(new OnBeforeNavigate(canvas, url, frame, headers, data, transactionId, flag));
      return false;
   }

   public static final void onJavascriptStatusChange(int id, String status) {
      MozillaBrowserCanvas canvas = getCanvas(id);
      if(canvas == null) {
         return;
      }

      SwingUtilities.invokeLater(new OnJavascriptStatusChange(canvas, status));
   }

   public static final void onProgressChange(int id, int progress, int maxProgress) {
      MozillaBrowserCanvas canvas = getCanvas(id);
      if(canvas == null) {
         return;
      }

      int transactionId = getTransactionID(id);
      SwingUtilities.invokeLater(new OnProgressChange(canvas, progress, maxProgress, transactionId));
   }

   public static final void onDocumentLoad(int id) {
      MozillaBrowserCanvas canvas = getCanvas(id);
      if(canvas == null) {
         return;
      }

      int transactionId = getTransactionID(id);
      SwingUtilities.invokeLater(new OnDocumentLoad(canvas, transactionId));
   }

   public static final void onDocumentStop(int id) {
      MozillaBrowserCanvas canvas = getCanvas(id);
      if(canvas == null) {
         return;
      }

      int transactionId = getTransactionID(id);
      SwingUtilities.invokeLater(new OnDocumentStop(canvas, transactionId));
   }

   public static final void onNetworkStatus(int id, int status) {
      MozillaBrowserCanvas canvas = getCanvas(id);
      if(canvas == null) {
         return;
      }

      int transactionId = getTransactionID(id);
      SwingUtilities.invokeLater(new OnNetworkStatus(canvas, status, transactionId));
   }

   /**
    * There are two overloads of this callback. They differ only in whether the response body bytes
    * are forwarded along with the status, the status text and the headers.
    */
   public static final void onHttpResponse(int id, String url, int status, String statusText, String headers) {
      MozillaBrowserCanvas canvas = getCanvas(id);
      if(canvas == null) {
         return;
      }

      int transactionId = getTransactionID(id);
      SwingUtilities.invokeLater(new OnHttpResponse(canvas, status, statusText, url, transactionId, headers));
   }

   public static final void onHttpResponse(int id, String url, int status, String statusText, String headers, byte[] data) {
      MozillaBrowserCanvas canvas = getCanvas(id);
      if(canvas == null) {
         return;
      }

      int transactionId = getTransactionID(id);
      SwingUtilities.invokeLater(new OnHttpResponse(canvas, status, statusText, url, transactionId, headers, data));
   }

   public static final void onNetworkError(int id, int error) {
      MozillaBrowserCanvas canvas = getCanvas(id);
      if(canvas == null) {
         return;
      }

      int transactionId = getTransactionID(id);
      SwingUtilities.invokeLater(new OnNetworkError(canvas, error, transactionId));
   }

   /**
    * The returned int is a native pointer for the new window, or 0 when no window is offered. Type
    * 1 always gets a default popup, built before its pointer is returned. For any other type, the
    * opener's allowPopups setting decides. If the opener's window manager has no listeners, a
    * popup is built offscreen and shown later. Otherwise a fresh canvas is built offscreen and
    * handed to the listeners with a starting size of 640 by 480.
    */
   public static final int onNewWindow(int id, int type) {
      if(type == 1) {
         MozillaPopupLinux popup = BrowserFactory.spawnMozillaPopupDefault();
         popup.createBrowser();
         return popup.getPointer();
      } else if(BrowserFactory.findBrowserCanvas(id).getAllowPopups()) {
         MozillaBrowserCanvas canvas = getCanvas(id);
         if(canvas == null) {
            return 0;
         }

         if(canvas.windowManager.noListeners()) {
            MozillaPopupLinux popup = BrowserFactory.spawnMozillaPopup(canvas);
            // The window is moved offscreen before its pointer is returned. That way native code
            // can start drawing into it before the Swing side has displayed it.
            popup.makeOffscreen();
            SwingUtilities.invokeLater(new ShowPopupWindow(popup));
            return popup.getPointer();
         } else {
            MozillaBrowserCanvas newCanvas = (MozillaBrowserCanvas)BrowserFactory.spawnMozilla();
            newCanvas.makeOffscreen();
            SwingUtilities.invokeLater(new OnNewWindow(canvas, 640, 480, newCanvas));
            return newCanvas.getPointer();
         }
      } else {
         return 0;
      }
   }

   /**
    * A dialog popup is torn down at once, on the calling thread. The Throwable catch lets close
    * still run if destroy fails, and closing is set before close is called. Every canvas that is
    * found, dialog or not, then also gets a queued DestroyWindow.
    */
   public static final void onBrowserDestruction(int id) {
      MozillaBrowserCanvas canvas = getCanvas(id);
      if(canvas == null) {
         return;
      }

      if(canvas.isPopup()) {
         MozillaPopupLinux popup = (MozillaPopupLinux)canvas;
         if(popup.isDialog()) {
            try {
               canvas.destroy();
            } catch (Throwable e) {
               System.out.println(decipher(""));
            }

            popup.closing = true;
            popup.close();
         }
      }

      SwingUtilities.invokeLater(new DestroyWindow(canvas));
   }

   /**
    * For a popup, the new size goes out as an OnNewWindow on the popup itself. When
    * MozillaBrowserCanvas.p is zero the method stops there. Otherwise it also queues the ordinary
    * resize event, and a non-popup canvas only ever gets the ordinary resize event.
    */
   public static final void onWindowResize(int id, int width, int height) {
      MozillaBrowserCanvas canvas = getCanvas(id);
      if(canvas == null) {
         return;
      }

      if(canvas.isPopup()) {
         SwingUtilities.invokeLater(new OnNewWindow((MozillaPopupLinux)canvas, width, height));
         if(MozillaBrowserCanvas.p == 0) {
            return;
         }
      }

      SwingUtilities.invokeLater(new OnWindowResize(canvas, width, height));
   }

   public static final void onVisibilityChange(int id, int visible) {
      MozillaBrowserCanvas canvas = getCanvas(id);
      if(canvas == null) {
         return;
      }

   }

   /**
    * The key callbacks pass event codes 9, 8 and 7 for key down, key up and key press
    * respectively. The key code, the modifiers and the character are passed through unchanged.
    */
   public static final void onKeyDown(int id, int keyCode, int modifiers, char keyChar) {
      MozillaBrowserCanvas canvas = getCanvas(id);
      if(canvas == null) {
         return;
      }

      SwingUtilities.invokeLater(new KeysEvents(canvas, 9, keyCode, modifiers, keyChar));
   }

   public static final void onKeyUp(int id, int keyCode, int modifiers, char keyChar) {
      MozillaBrowserCanvas canvas = getCanvas(id);
      if(canvas == null) {
         return;
      }

      SwingUtilities.invokeLater(new KeysEvents(canvas, 8, keyCode, modifiers, keyChar));
   }

   public static final void onKeyPress(int id, int keyCode, int modifiers, char keyChar) {
      MozillaBrowserCanvas canvas = getCanvas(id);
      if(canvas == null) {
         return;
      }

      SwingUtilities.invokeLater(new KeysEvents(canvas, 7, keyCode, modifiers, keyChar));
   }

   /**
    * The mouse callbacks use codes 1 for click, 2 for double click, 3 for button down and 4 for
    * button up. The overloads that take an elementId also wrap the element under the pointer,
    * using the canvas's controls.
    */
   public static final void onClick(int id, int modifiers, int x, int y) {
      MozillaBrowserCanvas canvas = getCanvas(id);
      if(canvas == null) {
         return;
      }

      SwingUtilities.invokeLater(new MouseEvents(canvas, 1, modifiers, x, y));
   }

   public static final void onClick(int id, int modifiers, int x, int y, int elementId) {
      MozillaBrowserCanvas canvas = getCanvas(id);
      if(canvas == null) {
         return;
      }

      Element element = new Element(elementId, canvas, canvas.controls);
      SwingUtilities.invokeLater(new MouseEvents(canvas, 1, modifiers, x, y, element));
   }

   public static final void onDblClick(int id, int modifiers, int x, int y) {
      MozillaBrowserCanvas canvas = getCanvas(id);
      if(canvas == null) {
         return;
      }

      SwingUtilities.invokeLater(new MouseEvents(canvas, 2, modifiers, x, y));
   }

   public static final void onDblClick(int id, int modifiers, int x, int y, int elementId) {
      MozillaBrowserCanvas canvas = getCanvas(id);
      if(canvas == null) {
         return;
      }

      Element element = new Element(elementId, canvas, canvas.controls);
      SwingUtilities.invokeLater(new MouseEvents(canvas, 2, modifiers, x, y, element));
   }

   public static final void onMouseDown(int id, int modifiers, int x, int y) {
      MozillaBrowserCanvas canvas = getCanvas(id);
      if(canvas == null) {
         return;
      }

      // The toolkit name decides the focus path. With the named toolkit, Swing focus is requested
      // first, and focusGained is called directly only when MozillaBrowserCanvas.p is nonzero.
      // With any other toolkit, focusGained is called directly every time. The event id 1004 is
      // FocusEvent.FOCUS_GAINED.
      if(BrowserFactory.toolkitName.equals(decipher(""))) {
         canvas.requestFocus();
         if(MozillaBrowserCanvas.p != 0) {
            canvas.focusGained(new FocusEvent(canvas, 1004));
         }
      } else {
         canvas.focusGained(new FocusEvent(canvas, 1004));
      }

      SwingUtilities.invokeLater(new MouseEvents(canvas, 3, modifiers, x, y));
   }

   public static final void onMouseDown(int id, int modifiers, int x, int y, int elementId) {
      // The flag is read before the canvas lookup and used throughout the labeled block below.
      // Each break out of that block skips the direct focusGained call.
      boolean flagged = MozillaBrowserCanvas.p != 0;
      MozillaBrowserCanvas canvas = getCanvas(id);
      if(canvas == null) {
         return;
      }

      // The label is set when focus should be handed back after the mouse event. Trace one case
      // with a different toolkit, useOffscreenFocus true, modifiers 16 and the flag false. The
      // toolkit branch is skipped. The useOffscreenFocus branch sees the button bit, sets
      // refocusLater and breaks. So focusGained is not called, and RegainFocus is queued after the
      // mouse event.
      boolean refocusLater = false;
      focus: {
         if(BrowserFactory.toolkitName.equals(decipher(""))) {
            if(useOffscreenFocus) {
               refocusLater = true;
               if(!flagged) {
                  break focus;
               }
            }

            canvas.requestFocus();
            if(!flagged) {
               break focus;
            }
         }

         if(useOffscreenFocus) {
            // 16 is the first mouse button mask
            if((modifiers & 16) == 0) {
               break focus;
            }

            refocusLater = true;
            if(!flagged) {
               break focus;
            }
         }

         canvas.focusGained(new FocusEvent(canvas, 1004));
      }

      Element element = new Element(elementId, canvas, canvas.controls);
      SwingUtilities.invokeLater(new MouseEvents(canvas, 3, modifiers, x, y, element));
      // invokeLater runs runnables in the order they were queued. So RegainFocus runs after the
      // mouse event above has been delivered.
      if(refocusLater) {
         SwingUtilities.invokeLater(new RegainFocus(canvas));
      }

   }

   public static final void onMouseUp(int id, int modifiers, int x, int y) {
      MozillaBrowserCanvas canvas = getCanvas(id);
      if(canvas == null) {
         return;
      }

      SwingUtilities.invokeLater(new MouseEvents(canvas, 4, modifiers, x, y));
   }

   public static final void onMouseUp(int id, int modifiers, int x, int y, int elementId) {
      MozillaBrowserCanvas canvas = getCanvas(id);
      if(canvas == null) {
         return;
      }

      Element element = new Element(elementId, canvas, canvas.controls);
      SwingUtilities.invokeLater(new MouseEvents(canvas, 4, modifiers, x, y, element));
   }

   /**
    * The drag callbacks use codes 1 for enter, 2 for over, 3 for exit, 4 for drop and 5 for
    * gesture. Only a drop carries the dragged data.
    */
   public static final void onDragEnter(int id, int elementId) {
      MozillaBrowserCanvas canvas = getCanvas(id);
      if(canvas == null) {
         return;
      }

      Element element = new Element(elementId, canvas, canvas.controls);
      SwingUtilities.invokeLater(new OnDrag(canvas, 1, element));
   }

   public static final void onDragOver(int id, int elementId) {
      MozillaBrowserCanvas canvas = getCanvas(id);
      if(canvas == null) {
         return;
      }

      Element element = new Element(elementId, canvas, canvas.controls);
      SwingUtilities.invokeLater(new OnDrag(canvas, 2, element));
   }

   public static final void onDragExit(int id, int elementId) {
      MozillaBrowserCanvas canvas = getCanvas(id);
      if(canvas == null) {
         return;
      }

      Element element = new Element(elementId, canvas, canvas.controls);
      SwingUtilities.invokeLater(new OnDrag(canvas, 3, element));
   }

   public static final void onDragDrop(int id, int elementId, String data) {
      MozillaBrowserCanvas canvas = getCanvas(id);
      if(canvas == null) {
         return;
      }

      Element element = new Element(elementId, canvas, canvas.controls);
      SwingUtilities.invokeLater(new OnDrag(canvas, 4, element, data));
   }

   public static final void onDragGesture(int id, int elementId) {
      MozillaBrowserCanvas canvas = getCanvas(id);
      if(canvas == null) {
         return;
      }

      Element element = new Element(elementId, canvas, canvas.controls);
      SwingUtilities.invokeLater(new OnDrag(canvas, 5, element));
   }

   /**
    * State 0 queues change code 1, and when MozillaBrowserCanvas.p is zero the method returns
    * there. Any other state queues change code 0. The other form callbacks use 2 for radio, 3 for
    * text input and 4 for button.
    */
   public static final void onCheckBoxChange(int id, int state, int elementId) {
      MozillaBrowserCanvas canvas = getCanvas(id);
      if(canvas == null) {
         return;
      }

      Element element = new Element(elementId, canvas, canvas.controls);
      if(state == 0) {
         SwingUtilities.invokeLater(new OnFormElementChange(canvas, 1, element));
         if(MozillaBrowserCanvas.p == 0) {
            return;
         }
      }

      SwingUtilities.invokeLater(new OnFormElementChange(canvas, 0, element));
   }

   public static final void onRadioSelected(int id, int elementId) {
      MozillaBrowserCanvas canvas = getCanvas(id);
      if(canvas == null) {
         return;
      }

      Element element = new Element(elementId, canvas, canvas.controls);
      SwingUtilities.invokeLater(new OnFormElementChange(canvas, 2, element));
   }

   public static final void onButtonClicked(int id, int elementId) {
      MozillaBrowserCanvas canvas = getCanvas(id);
      if(canvas == null) {
         return;
      }

      Element element = new Element(elementId, canvas, canvas.controls);
      SwingUtilities.invokeLater(new OnFormElementChange(canvas, 4, element));
   }

   public static final void onInputTextChanged(int id, int elementId) {
      MozillaBrowserCanvas canvas = getCanvas(id);
      if(canvas == null) {
         return;
      }

      Element element = new Element(elementId, canvas, canvas.controls);
      SwingUtilities.invokeLater(new OnFormElementChange(canvas, 3, element));
   }

   public static final void onScrollChange(int id, int docId, long x, long y) {
      MozillaBrowserCanvas canvas = getCanvas(id);
      if(canvas == null) {
         return;
      }

      // A scroll event is delivered only if the document pointer matches a document that the
      // canvas already knows. An unknown document drops the event.
      Document document = canvas.findDocumentByPointer(docId);
      if(document == null) {
         return;
      }

      SwingUtilities.invokeLater(new OnScrollChange(canvas, document, x, y));
   }

   /**
    * Builds an empty image of the requested size, with the type given as a BufferedImage type
    * constant. A width or height of zero or less makes the constructor throw
    * IllegalArgumentException.
    */
   public static final BufferedImage createBufferedImage(int width, int height, int type) {
      return new BufferedImage(width, height, type);
   }

   /**
    * Returns null for an unknown browser id, so any caller must allow for a missing event.
    */
   public static final PromptEvent createPromptEvent(int id, int type, String title, String text) {
      MozillaBrowserCanvas canvas = getCanvas(id);
      if(canvas == null) {
         return null;
      }

      return new PromptEvent(canvas, type, title, text);
   }

   /**
    * The return value comes from the canvas's prompt listeners, which run synchronously on the
    * calling thread.
    */
   public static final boolean onPromptDialog(int id, PromptEvent event) {
      MozillaBrowserCanvas canvas = getCanvas(id);
      if(canvas == null) {
         return false;
      }

      return canvas.promptOnPromptDialogPropogator(event);
   }

   public static final boolean onPromptHelperDialog(int id, String fileName, String text) {
      MozillaBrowserCanvas canvas = getCanvas(id);
      if(canvas == null) {
         return false;
      }

      // Type 8 marks this as a helper prompt. The file name is attached before the listeners see
      // the event, so they can read it from the event.
      PromptEvent event = new PromptEvent(canvas, 8, decipher(""), text);
      event.setFileName(fileName);
      return canvas.promptOnPromptDialogPropogator(event);
   }

   /**
    * Each protocol request gets its own new thread rather than the Swing event thread. The native
    * caller returns straight away, and the handler runs alongside it. The fourth constructor
    * argument is always 0 here.
    */
   public static final void onProtocolOpen(int id, String url, int request, int flags) {
      MozillaBrowserCanvas canvas = getCanvas(id);
      if(canvas == null) {
         return;
      }

      (new ProtocolOpenThread(canvas, url, request, flags, 0)).start();
   }

   public static final void onProtocolOpen(int id, String url, int request, int flags, String extra) {
      MozillaBrowserCanvas canvas = getCanvas(id);
      if(canvas == null) {
         return;
      }

      (new ProtocolOpenThread(canvas, url, request, flags, 0, extra)).start();
   }

   // Returns the changed request headers, or null when the listeners left them unchanged.
   public static final String onHttpHeaders(int id, String url, String headers) {
      // The listeners run synchronously, since their edits must be returned. A change is detected
      // by comparing the original header text with the mutable headers' toString. For example, if
      // a listener adds a header, the two strings differ, and getChanged is what is returned. When
      // the input headers are null, the result is null whatever the listeners did.
      MozillaBrowserCanvas canvas = getCanvas(id);
      if(canvas == null) {
         return null;
      }

      NetworkEvent event = new NetworkEvent(canvas, new MutableRequestHeaders(headers));
      event.setURL(url);
      canvas.fireNetworkHttpInterceptHeaders(event);
      if(headers != null && !headers.equals(event.getMutableRequestHeaders().toString())) {
         return event.getMutableRequestHeaders().getChanged();
      }

      return null;
   }

   /**
    * Unlike the other drag callbacks, this overload takes its drag code from native code instead
    * of fixing it. It also forwards the dropped data.
    */
   public static final void onDragDrop(int id, int type, int elementId, String data) {
      MozillaBrowserCanvas canvas = getCanvas(id);
      if(canvas == null) {
         return;
      }

      Element element = new Element(elementId, canvas, canvas.controls);
      SwingUtilities.invokeLater(new OnDrag(canvas, type, element, data));
   }

   public static final native void setRegistration(String name, String key);

   /**
    * Opens the file on a new thread, so the native caller does not wait for it to finish.
    */
   public static final void onOpenPDF(String file) {
      (new OpenPDFThread(file)).start();
   }

   /**
    * The certificate methods identify certificates by name. getCertificateByName returns the
    * encoded bytes for that name, and setCertificateTrust changes the trust flag that
    * importCertificate first set.
    */
   public static final native void importCertificate(byte[] data, int type, boolean trusted, String name);

   public static final native String[] getCertificateNameList();

   public static final native byte[] getCertificateByName(String name);

   public static final native Object[] getCertificates();

   public static final native void setCertificateTrust(String name, boolean trusted);

   public static final native void deleteCertificate(String name);

   // XORs each character with a key that cycles every five positions.
   private static String decipher(String text) {
      char[] chars = text.toCharArray();
      int length = chars.length;

      for(int i = 0; i < length; ++i) {
         int key;
         // The key repeats every five characters: 1, 110, 51, 78 and 127. For example, index 7
         // gives 7 % 5 = 2, so key 51, and a character 'A' (65) at index 0 becomes 65 ^ 1 = 64,
         // which is '@'. XOR with the same key undoes itself, so applying this method twice
         // returns the input.
         switch(i % 5) {
         case 0:
            key = 1;
            break;
         case 1:
            key = 110;
            break;
         case 2:
            key = 51;
            break;
         case 3:
            key = 78;
            break;
         default:
            key = 127;
            break;
         }

         chars[i] = (char)(chars[i] ^ key);
      }

      return new String(chars);
   }

   static {
      osMatchA = System.getProperties().getProperty(decipher(""), "").startsWith(decipher(""));
      osMatchB = System.getProperties().getProperty(decipher(""), "").startsWith(decipher(""));
      osMatchC = System.getProperties().getProperty(decipher(""), "").startsWith(decipher(""));
      osMatchD = System.getProperties().getProperty(decipher(""), "").startsWith(decipher(""));
      // Offscreen focus handling is on only when neither the C test nor the D test matched. The A
      // and B results do not affect it.
      useOffscreenFocus = !osMatchC && !osMatchD;
   }
}
