/*
 * Static entry points into the native Mac OS X library. Tasks call them on the control queue's
 * thread, passing canvas.a() wherever a browser is needed. ensureLoaded must run before any native
 * call; it loads the library at most once and sets the factory's enable flags. Some calls answer
 * through a ResultHolder argument instead of a return value.
 */
package com.melralix.osx;

import com.melralix.linux.ResultHolder;

/**
 * The Mac OS X native browser library: its calls, and its loading from where the factory
 * prepared it. <code>branchSwitch</code> is the switch that the package's classes read before taking
 * their other branches (zero: the plain path).
 */
final class NativeMozillaLibrary {

	static int branchSwitch;

	/** Whether the library draws the canvases' focus itself (sent to each canvas when it is added). */
	static boolean drawsFocus;

	/**
	 * It is set before loading starts, so a failed attempt is not repeated.
	 */
	private static boolean loaded;

	/** Loads the library once, from where the factory prepared it, and enables the browsers it has. */
	static synchronized void ensureLoaded() {
		if (loaded) {
			return;
		}
		loaded = true;
		// Both prepare steps run before System.load, which takes the path that getDllPath gives
		// afterwards.
		BrowserFactory.prepareDll();
		BrowserFactory.prepareNatives();
		try {
			System.load(BrowserFactory.getDllPath());
			// On success Mozilla is offered, and Safari too unless safariDisabled is set; on
			// UnsatisfiedLinkError both flags keep their values.
			BrowserFactory.mozillaEnabled = true;
			BrowserFactory.safariEnabled = !BrowserFactory.safariDisabled;
		} catch (UnsatisfiedLinkError notLoaded) {
			// no library: no browser is offered
		}
	}

	static native int createBrowser();

	static native int spawnSafari();

	static native void setRegistration(String name, String key);

	static native void setRegistrationSafari(String name, String key);

	/**
	 * getTitle, getUrl and their Safari forms put their answer into the given holder instead of
	 * returning it.
	 */
	static native void getTitle(int browser, ResultHolder result);

	static native void getTitleSafari(int browser, ResultHolder result);

	static native void getUrl(int browser, ResultHolder result);

	static native void getUrlSafari(int browser, ResultHolder result);

	/**
	 * GetDomDoc calls this on the native event thread with the document pointer as the first
	 * argument and the task's ResultHolder as the last.
	 */
	static native void getReturnMethod(NativeBrowserCanvas canvas, int method, Object[] arguments);

	static native boolean canGoBack(int browser);

	static native boolean canGoForward(int browser);

	static native com.melralix.ScrollBarInfo getScrollBarInfo(int browser);

	static native int findInPage(int browser, String text, boolean option1, boolean option2, boolean option3, boolean highlight);

	static native int savePageToBitmapImage(int browser, String fileName, boolean useMimeHeader);

	static native void allowPopups(int browser, boolean allow);

	static native void autoconfigureProxy(String url);

	static native void copy(int browser);

	static native void cut(int browser);

	static native void executeScript(int browser, String script);

	static native void goBack(int browser);

	static native void goForward(int browser);

	static native void loadHTML(int browser, String html, String path);

	static native void loadURL(int browser, String url, byte[] postData, String headers, String extra);

	static native void makeImageUrl(int browser, java.awt.image.BufferedImage image, int number);

	static native void paste(int browser);

	static native void print(int browser);

	static native void printPreview(int browser);

	static native void reload(int browser, int flags);

	static native void removeImage(int browser, int number);

	static native void saveToFile(int browser, String fileName);

	static native void selectAll(int browser);

	static native void sendKey(int browser, int keyCode, int modifiers);

	static native void setCookieMode(int mode);

	static native void setEditingMode(int browser, boolean editing);

	/**
	 * CanvasWindowFocusListener passes 1 when the window gains focus and 0 when it loses it.
	 */
	static native void setFocus(int browser, int focus);

	/**
	 * DisableHttpsDialogTask passes the opposite of its flag, so disabling sends false.
	 */
	static native void setHttpsDialog(boolean enabled);

	static native void setJavascriptEnabled(int browser, boolean enabled);

	/**
	 * SetPrefPropertyTask passes a Boolean, an Integer or a String as the value.
	 */
	static native void setPrefProperty(String name, Object value);

	static native void setPreference(int browser, int preference, boolean on);

	static native void setProxy(String host, int port, int protocol);

	static native void setProxyBypasses(String bypasses);

	static native void showAbout(int browser);

	static native void showScrollBars(int browser, boolean show);

	static native void stopLoad(int browser);

	/**
	 * GetDocumentTask treats a 0 from getDocument as no document and answers null.
	 */
	static native void useProxy(boolean enabled);static native int getDocument(int browser);

	static native String executeScriptWithReturn(int browser, String script);

	static native void setProxyAuth(int browser, String user, String password);

	static native byte[] getCertificateByName(String name);

	static native String[] getCertificateNameList();

	static native Object[] getCertificates();

	static native void deleteCertificate(String name);

	static native void importCertificate(byte[] encoded, boolean trusted);
}
