/*
 * Wraps a native Safari web view in an AWT Canvas and forwards nearly every browser operation to
 * it by wrapping it in a task and scheduling that task on the shared ControlQueue. Queries that
 * need an answer, such as title, URL, history state, document, script result, find, scroll info
 * and snapshots, schedule a result-bearing task and then read its getResult(). These tasks also
 * get a flag telling whether the calling thread's name starts with a given prefix. Setup of the
 * native view waits for the first paint, which sends the handshake arguments and hooks a window
 * focus listener. setBounds forwards geometry only once a handle exists. Many interface methods do
 * nothing or return fixed defaults, and the image map is static, so every canvas shares it.
 */
package com.melralix.osx;

import com.melralix.History;
import com.melralix.ISafariBrowserCanvas;
import com.melralix.ProxySetting;
import com.melralix.ScrollBarInfo;
import com.melralix.dom.IDocument;
import com.melralix.dom.osx.Document;
import com.melralix.event.HistoryListener;

import java.applet.Applet;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.HierarchyBoundsListener;
import java.awt.event.HierarchyEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;

public class SafariBrowserCanvas extends NativeBrowserCanvas implements
		ISafariBrowserCanvas, HierarchyBoundsListener {

	/**
	 * @return the Safari handle
	 */
	int getSafari() {
		// Stays 0 until createNSView or the handle-taking constructor sets it; setBounds and
		// createNSView both treat 0 as "no native view yet".
		return safari;
	}

	/**
	 * Returns the same handle as getSafari; SetCertificateTrust checks it against 0 before it
	 * sends its message.
	 */
	int a() {
		return safari;
	}

	/**
	 * Returns the second native handle, which only the handle-taking constructor and SafariPopup
	 * set.
	 */
	int b() {
		return safari_browser;
	}

	SafariBrowserCanvas(ControlQueue q, int safari, int safari_browser, int w, int h) {
		// Delegating first gives these canvases the same listeners and defaults; the handles
		// assigned after it are non-zero, so createNSView will not spawn another view.
		this(q);
		this.safari = safari;
		this.safari_browser = safari_browser;
	}

	/**
	 * Create a SafariBrowserCanvas
	 */
	SafariBrowserCanvas(ControlQueue q) {
		super(q);
		// Zero marks "no native view"; createNSView and setBounds both test this.
		safari = 0;
		// Makes the first paint run the native handshake once.
		needsInit = true;
		// Replaces the instance created by the field initializer; the HistoryListener below is fed
		// this same object, which getHistory returns.
		browseHistory = new History();
		controlQueue = q;
		popupsEnabled = true;
		javascriptEnabled = true;
		addBrowserListener(new HistoryListener(browseHistory));
		// Registers itself so that resizing an ancestor triggers a repaint.
		addHierarchyBoundsListener(this);
	}

	/* (non-Javadoc)
	 * @see java.awt.Component#getMaximumSize()
	 */
	public Dimension getMaximumSize() {
		// Short.MAX_VALUE is 32767, so layout managers may stretch the canvas to nearly any size.
		return new Dimension(Short.MAX_VALUE, Short.MAX_VALUE);
	}

	/**
	 * Create the native Safari view if it does not exist yet.
	 * @return the Safari handle.
	 */
	public int createNSView() {
		// Spawns the view only on the first call; later calls return the stored handle, and if the
		// spawn returns 0 the next call tries again.
		if (safari == 0)
			safari = NativeMozillaLibrary.spawnSafari();
		return safari;
	}

	/* (non-Javadoc)
	 * @see java.awt.Component#setBounds(int, int, int, int)
	 */
	public void setBounds(int x, int y, int width, int height) {
		// The superclass updates the AWT geometry first; the native view gets message 10 with the
		// same rectangle only when a handle exists, so calls made before then reach AWT alone.
		super.setBounds(x, y, width, height);
		
		Rectangle r = new Rectangle(x, y, width, height);
		if (safari != 0)
			sendMessage(10, r);
	}

	public void loadURL(String url) {
		// Adds a prefix only when the URL lacks a marker; a null URL throws NullPointerException
		// here.
		if (url.indexOf("") == -1)
			url = decrypt("") + url;
		// replaceAll reads the space as a regular expression and the replacement as a replacement
		// pattern, where '$' and '\' have special meaning.
		url = url.replaceAll(" ", decrypt(""));
		controlQueue.schedule(new LoadUrlTask(this, url));

	}

	/**
	 * @see java.awt.Component#addNotify()
	 */
	public void addNotify() {
		super.addNotify();
		
	}

	/**
	 * @see java.awt.Component#paint(java.awt.Graphics)
	 */
	public void paint(Graphics g) {
		// branchSwitch is read once per paint; when it is non-zero, both parent walks below start
		// one level higher.
		int flag = NativeMozillaLibrary.branchSwitch;
		// Message 5 goes out on every paint, before the first-paint check.
		sendMessage(5, this);
		if (needsInit) { // first paint: initialise the native view
			boolean applet = false;
			Container parent = getParent();
			if (flag != 0)
				parent = parent.getParent();
			// Climbs the containment chain until an Applet or the top is reached; the applet flag
			// sent below is 1 only if an Applet encloses the canvas.
			while (parent != null && !(parent instanceof Applet))
				parent = parent.getParent();
			applet = parent instanceof Applet;

			// The native side receives, in order, the canvas, a library instance, a class loader
			// and the applet flag as 1 or 0.
			Object[] args = new Object[4];
			args[0] = this;
			args[1] = new NativeMozillaLibrary();
			// The class is static and loaded once for all canvases; a lookup failure is rethrown
			// as an unchecked Error, which paint may throw.
			if (cachedClass == null) {
				try {
					cachedClass = Class.forName(decrypt(""));
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
			}
			args[2] = cachedClass.getClassLoader();
			args[3] = new Integer(applet ? 1 : 0);
			sendMessage(20, args);
			// Cleared only after the handshake is sent, so if the class lookup throws, the next
			// paint tries again.
			needsInit = false;

			Container p = getParent();
			if (flag != 0)
				p = p.getParent();
			// Stops at the first Window or at the root; if the root is not a Window, no focus
			// listener is added.
			while (p != null && p.getParent() != null && !(p instanceof Window))
				p = p.getParent();
			if (p instanceof Window)
				((Window) p).addWindowFocusListener(new CanvasWindowFocusListener(this));
		}
	}

	public void loadHTML(String htmlText, String referenceURL) {
		controlQueue.schedule(new LoadHtmlTask(this, htmlText, referenceURL));
	}

	public Canvas getCanvas() {
		return this;
	}

	public void destroyMe() {

	}

	public void allowPopups(boolean allow) {
		// Stored locally first so getAllowPopups reports the new value without waiting for the
		// queue.
		popupsEnabled = allow;
		controlQueue.schedule(new AllowPopupsTask(this, allow));
	}

	public void autoconfigureProxy(String configURL) {

	}

	public void cancelSave() {

	}

	public boolean canGoBack() {
		
		// The thread-name check is passed to the task along with the request; the result is then
		// read from the task.
		boolean b = Thread.currentThread().getName().startsWith(decrypt(""));
		CanGoBackTask s = new CanGoBackTask(this, b);
		controlQueue.schedule(s);
		int retVal = ((Integer) s.getResult()).intValue();
		// Native 1 means true and any other integer means false; a result that is not an Integer
		// fails at the cast above.
		if (retVal == 1) {
			return true;
			
		} else {
			return false;
		}

	}

	public boolean canGoForward() {
		boolean b = Thread.currentThread().getName().startsWith(decrypt(""));
		CanGoForwardTask s = new CanGoForwardTask(this, b);
		controlQueue.schedule(s);
		// Same convention as canGoBack: 1 is true, anything else false.
		int retVal = ((Integer) s.getResult()).intValue();
		if (retVal == 1) {
			return true;
			
		} else {
			return false;
		}
	}

	public void copy() {

	}

	public void cut() {

	}

	public void disableCookies() {

	}

	public void disableHTTPSDialog(boolean disabled) {

	}

	public void disableProxy() {

	}

	public void enableCookies() {

	}

	public void enableProxy() {

	}

	public void EventsFireStatus(boolean enabled) {

	}

	public void executeScript(String js) {
		controlQueue.schedule(new ExecuteScriptTask(this, js));
	}

	public boolean getAllowPopups() {
		// Returns the cached value from allowPopups without asking the native view.
		return popupsEnabled;
	}

	public String getBrowserType() {
		return decrypt("");
	}

	public String getCompanyName() {
		return decrypt("");
	}

	public IDocument getDocument() {
		
		 boolean b = Thread.currentThread().getName().startsWith(decrypt(""));
	     GetDocumentTask s = new GetDocumentTask(this, b);
	     controlQueue.schedule(s);
	     // The result is cast to the OS X Document class and returned as the IDocument interface.
	     return (Document) s.getResult();
		
	}

	public byte[] getFullBinaryPOSTData() {
		return null;
	}

	public History getHistory() {
		// Filled by the HistoryListener registered in the constructor, not by querying the native
		// view.
		return browseHistory;
	}

	public boolean getHTMLEditingMode() {
		return false;
	}

	public boolean getHTTPSDialog() {
		return false;
	}

	public boolean getPopupParentWindow() {
		return false;
	}

	public String[] getPrinterNames() {
		return null;
	}

	public String getProductName() {
		return decrypt("");
	}

	public String getProxyBypasses() {
		return null;
	}

	public ProxySetting getProxyProtocol(int protocol) {
		return null;
	}

	public boolean getStatusBar() {
		return false;
	}

	public String getTitle() {
		
		boolean b = Thread.currentThread().getName().startsWith(decrypt(""));
		TitleTask s = new TitleTask(this, b);
		controlQueue.schedule(s);
		return (String) s.getResult();
		
	}

	public String getURL() {
		
		
		boolean b = Thread.currentThread().getName().startsWith(decrypt(""));
		UrlTask s = new UrlTask(this, b);
		controlQueue.schedule(s);
		return (String) s.getResult();
		
	}

	public String getVersion() {
		return decrypt("");
	}

	public String getMelraLixVersion() {
		// The version string is built from a prefix joined to getVersion().
		return decrypt("") + getVersion();
	}

	public void goBack() {
		controlQueue.schedule(new GoBackTask(this));
	}

	public void goForward() {
		controlQueue.schedule(new GoForwardTask(this));
	}

	public boolean isCookiesEnabled() {
		return true;
	}

	public boolean isDebugMessages() {
		return false;
	}

	public boolean isPopup() {
		return false;
	}

	public boolean isProxyEnabled() {
		return false;
	}

	public boolean isScrollBarsVisible() {
		return false;
	}

	public void loadHTML(byte[] htmlData, String referenceURL) {
		try {
			// new String(byte[]) decodes with the platform default charset, then the String
			// overload schedules a LoadHtmlTask.
			loadHTML(new String(htmlData), unwrap(referenceURL));
		} catch (Exception e) {
		}
	}

	public void loadHTML(InputStream htmlData, String referenceURL) {
		try {
			// readAllBytes reads to end of stream; the stream is not closed here, so the caller
			// still owns it.
			byte[] buf = htmlData.readAllBytes();
			loadHTML(buf, unwrap(referenceURL));
		} catch (Exception e) {
			
		}

	}

	public void loadURL(int flags, String url, byte[] postData,
			String postDataURL, String headers) {
		// Turns a null body into an empty array so the task always gets one.
		if (postData == null)
			postData = "".getBytes();
		controlQueue.schedule(new LoadUrlTask(this, url, postData, headers, postDataURL));
	}

	public void openFileWithApp(String filePath, String applicationPath) {
	}

	public void paste() {

	}

	public void print(int range, String printer) {

	}

	public void print(int range) {
		controlQueue.schedule(new PrintTask(this));
	}

	public int printPreview() {
		return 0;
	}

	public void reload(int flags) {
		// Flags go to the task unchanged.
		controlQueue.schedule(new ReloadTask(this, flags));
	}

	public int savePageToBitmapImage(String filename, boolean useMimeHeader) {
		boolean b = Thread.currentThread().getName().startsWith(decrypt(""));
		controlQueue.schedule(new SavePageBitmapTask(this, unwrap(filename),
				useMimeHeader, b));
		// Returns 1 as soon as the task is scheduled; the task's outcome is never read.
		return 1;
	}

	public void saveToFile(String src, String dest, boolean recurse) {

	}

	public void saveToFile(String dest) {

	}

	public void selectAll() {
		controlQueue.schedule(new SelectAllTask(this));
	}

	public void setDebugMessages(boolean b) {

	}

	public void setHTMLEditingMode(boolean on) {

	}

	public void setLicense(String licenseName, String licenseCode) {
		BrowserFactory.setLicenseData(licenseName, licenseCode);
	}

	public void setPopupParentWindow(boolean parent) {

	}

	public void setPrefProperty(String PreferenceKey, boolean value) {
		int flag = NativeMozillaLibrary.branchSwitch;
		// Each of the three keys is matched ignoring case; true schedules that key's On task and
		// false its Off task. With branchSwitch 0, the method returns right after scheduling one
		// task, so a first-key match with true queues only SetPreference0OnTask.
		if (decrypt("").equalsIgnoreCase(PreferenceKey)) {
			if (value) {
				controlQueue.schedule(new SetPreference0OnTask(this, this));
				if (flag == 0)
					return;
			}
			controlQueue.schedule(new SetPreference0OffTask(this, this));
			if (flag == 0)
				return;
		}
		if (decrypt("").equalsIgnoreCase(PreferenceKey)) {
			if (value) {
				controlQueue.schedule(new SetPreference1OnTask(this, this));
				if (flag == 0)
					return;
			}
			controlQueue.schedule(new SetPreference1OffTask(this, this));
			if (flag == 0)
				return;
		}
		if (decrypt("").equalsIgnoreCase(PreferenceKey)) {
			if (value) {
				controlQueue.schedule(new SetPreference2OnTask(this, this));
				if (flag == 0)
					return;
			}
			controlQueue.schedule(new SetPreference2OffTask(this, this));
		}
	}

	public void setPrefProperty(String PreferenceKey, int value) {

	}

	public void setPrefProperty(String PreferenceKey, String value) {

	}

	public ScrollBarInfo getScrollBarInfo() {
		boolean b = Thread.currentThread().getName().startsWith(decrypt(""));
	    GetScrollBarInfoTask s = new GetScrollBarInfoTask(this, b);
	    controlQueue.schedule(s);
	    return (ScrollBarInfo) s.getResult();
	}

	public void scrollToX(int x) {
		// Scrolling is sent as a raw message through the generic SendMessageTask: 510 carries x
		// and 520 carries y.
		controlQueue.schedule(new SendMessageTask(this, 510,x));
	}

	public void scrollToY(int y) {
		controlQueue.schedule(new SendMessageTask(this, 520,y));
	}

	public void setProxyBypasses(String bypasses) {

	}

	public void setProxyProtocol(ProxySetting setting) {

	}

	public void setStatusBar(boolean show) {

	}

	public void showAboutBox() {
		controlQueue.schedule(new ShowAboutTask(this));
	}

	public void showScrollBars(boolean show) {

	}

	public void stopLoad() {
		controlQueue.schedule(new StopLoadTask(this));
	}

	public void useDefaultProfile(boolean b) {

	}
	/**
	 * Makes a local "image" in the java image map
	 * 
	 * @param img
	 * @return the imageURL as a string to retrieve the image
	 */
	public String makeImageUrl(BufferedImage img) {
		// The post-increment gives the first image key 0, then 1, and so on; the image is put into
		// the shared map before the native side is told.
		Integer index = new Integer(imageCount++);
		imgmap.put(index, img);
		controlQueue.schedule(new MakeImageUrlTask(this, img, index));
		// The returned string is the same key that removeImage parses back.
		return index.toString();
	}

	/**
	 * Removes a local image from the java image map.
	 * 
	 * @param imageURL the image identifier
	 */
	public void removeImage(String imageURL) {
		// A non-numeric id throws NumberFormatException here, before the map or the native view is
		// touched.
		Integer index = new Integer(imageURL);
		imgmap.remove(index);
		controlQueue.schedule(new RemoveImageTask(this, index));
	}

	public boolean findInPage(String findText, boolean wrapAtEnd,boolean matchCase, boolean matchWholeWords) {
		boolean b = Thread.currentThread().getName().startsWith(decrypt(""));
	     FindInPageTask s = new FindInPageTask(this, b, findText, wrapAtEnd,matchCase,matchWholeWords);
	     controlQueue.schedule(s);
	     int retVal = ((Integer) s.getResult()).intValue(); 
		// The native answer uses the same 1-is-true convention as canGoBack.
		if(retVal == 1){
			return true;
			
		}else{
			return  false;
		}
	}

	public boolean getJavascriptEnabled() {
		return javascriptEnabled;
	}

	public void setJavascriptEnabled(boolean enabled) {
		
		// Cached locally for getJavascriptEnabled, then pushed to the native view.
		javascriptEnabled = enabled;
		controlQueue.schedule(new SetJavascriptEnabledTask(this, enabled));
	}

	public void httpPOST(String urlString, String postData) {

		try {
			// The body is encoded with the platform default charset; a null postData throws inside
			// the try and only leads to the printed message.
			loadURL(0, urlString, postData.getBytes(), "",
					decrypt(""));
		} catch (Exception ex) {
			System.out.println(decrypt(""));
		}

	}

	public void httpPOST(String urlString, File file, String fileFormName) {
		httpPOST(urlString, file, unwrap(fileFormName), "");
	}

	public void httpPOST(String urlString, File file, String fileFormName,
			String formData) {

		int flag = NativeMozillaLibrary.branchSwitch;

		try {
			
			// The same boundary string separates the parts of the body and is appended to the
			// content type at the end.
			String boundary = decrypt("");
			String header = new String();

			// httpPOST without form data passes an empty string, so only the file part is written.
			if (formData.length() != 0) {
				// only do this if there are form elements to add

				header += decrypt("") + boundary;
				header += decrypt("");
				header += formData;

			}

			header += decrypt("") + boundary;
			header += decrypt("");
			header += unwrap(fileFormName);
			header += decrypt("") + file.getName() + decrypt("");

			// The header is encoded with a named charset, and the array sizes below count these
			// bytes.
			byte[] headerBytes = (header + decrypt("")).getBytes(decrypt(""));

			FileInputStream fileInput = new FileInputStream(file);
			BufferedInputStream bufStreamIn = new BufferedInputStream(fileInput);
			// The file array is sized from available() and then filled by readFully.
			int availableBytes = bufStreamIn.available();
			DataInputStream fileContents = new DataInputStream(bufStreamIn);
			byte[] fileBytes = new byte[availableBytes];
			fileContents.readFully(fileBytes);

			fileContents.close();
			bufStreamIn.close();
			fileInput.close();

			// footer stuff

			String footer = decrypt("");

			// The body is laid out as header, file, footer. With a 100-byte header, a 2000-byte
			// file and a 40-character footer, the total is 2140; the file fills offsets 100 to
			// 2099 and the footer 2100 to 2139.
			int totalPostLength = availableBytes + headerBytes.length
					+ footer.length();
			byte[] postContent = new byte[totalPostLength];

			// now build the postContent array of bytes

			int postContentCount = 0;
			// When the flag is set, the first element is copied ahead of the loop and the loop
			// continues from the next index, so the header copy is the same either way; the file
			// and footer copies below follow this pattern.
			if (flag != 0) {
				postContent[postContentCount] = headerBytes[postContentCount];
				postContentCount++;
			}
			while (true) { 
				if (postContentCount >= headerBytes.length)
					break;

				postContent[postContentCount] = headerBytes[postContentCount];
				postContentCount++;
			}

			int fileBytesOffset = headerBytes.length;

			int counter = 0;
			if (flag != 0) {
				postContent[counter + fileBytesOffset] = fileBytes[counter];
				counter++;
			}
			while (true) {
				// Ends the file copy where the footer region begins.
				if ((counter + fileBytesOffset) >= (totalPostLength - footer
						.length()))
					break;

				postContent[counter + fileBytesOffset] = fileBytes[counter];
				counter++;
			}

			// The footer starts right after the header and the file.
			int footerOffset = availableBytes + headerBytes.length;
			byte[] footerBytes = footer.getBytes(decrypt(""));
			int footerCounter = 0;
			if (flag != 0) {
				postContent[footerCounter + footerOffset] = footerBytes[footerCounter];
				footerCounter++;
			}
			while (true) { 
				if ((footerCounter + footerOffset) >= totalPostLength)
					break;

				postContent[footerCounter + footerOffset] = footerBytes[footerCounter];
				footerCounter++;
			}

			// The multipart content type carries the boundary and goes to loadURL in the headers
			// argument.
			String contentType = new String(
					decrypt(""));
			contentType += boundary;

			loadURL(0, urlString, postContent, "", contentType);

		} catch (Exception ex) {
			// Any failure while building the body prints a message, and nothing is loaded.
			System.out.println(decrypt(""));

		}
	}

	public void addBlockedURL(String urlReg) {

	}

	public void removeBlockedURL(String urlReg) {

	}

	public void highlightSelectedText(Color containerID) {

	}

	public void disableCache() {

	}

	public void enableCache() {

	}

	public String executeScriptWithReturn(String js) {
		boolean b = Thread.currentThread().getName().startsWith(decrypt(""));
	     ExecuteScriptWithReturn s = new ExecuteScriptWithReturn(this, js, b);
	     controlQueue.schedule(s);
	     
	 	// The script result is cast to String.
	 	return (String) s.getResult();  
		
		
	}

	/* (non-Javadoc)
	 * @see java.awt.event.HierarchyBoundsListener#ancestorMoved(java.awt.event.HierarchyEvent)
	 */
	public void ancestorMoved(HierarchyEvent e) {
	}

	/* (non-Javadoc)
	 * @see java.awt.event.HierarchyBoundsListener#ancestorResized(java.awt.event.HierarchyEvent)
	 */
	public void ancestorResized(HierarchyEvent e) {
		// An ancestor resize only asks for a repaint; paint then sends message 5 again.
		repaint();
		repaint();
	}

	public BufferedImage saveToBufferedImage(boolean fullPage) {
		// Defaults graphicOnly to true.
		return saveToBufferedImage(fullPage, true);
	}

	public BufferedImage saveToBufferedImage(boolean fullPage,
			boolean graphicOnly) {

		boolean b = Thread.currentThread().getName().startsWith(decrypt(""));
	     // The task is held as a ResultTask, and its result is cast to BufferedImage.
	     ResultTask s = new ReturnMethodTask(this, fullPage, graphicOnly, b);
	     controlQueue.schedule(s);
	     
	 	return (BufferedImage) s.getResult();  
		
	}

	/**
	 * Returns the given string unchanged.
	 */
	private static String unwrap(String fname) {
		return fname;
	}

	public void sendKeyPressToElement(int virtualKeyCode, int modifierKeysMask) {

	}

	/**
	 * The same queue handed to the superclass; every forwarded operation is scheduled on it.
	 */
	ControlQueue controlQueue;

	boolean needsInit;

	/**
	 * A static raw map from Integer keys to images, shared by all canvases and popups.
	 */
	protected static HashMap imgmap = new HashMap();

	/**
	 * A static counter that supplies the next image key; it starts at 0.
	 */
	protected static int imageCount;

	protected boolean popupsEnabled;

	/**
	 * This initializer's instance is replaced in the constructor.
	 */
	protected History browseHistory = new History();

	/**
	 * Raw Native AWT drawing surface to use - handle is 
	 * set up via createNSView() 
	 */
	protected int safari = 0,safari_browser = 0;

	/**
	 * Set during the first paint of any canvas and reused by all later ones.
	 */
	static Class cachedClass;

	/**
	 * XORs each character with one of five constants chosen by its position modulo 5; the length
	 * stays the same, and applying it twice returns the input.
	 */
	private static String decrypt(String encryptedString) {
		
		char[] chars = encryptedString.toCharArray();
		for (int i = 0, n = chars.length; i < n; i++) {
			switch (i % 5) {
			case 0:
				chars[i] ^= 0x25;
				break;
			case 1:
				chars[i] ^= 0x3f;
				break;
			case 2:
				chars[i] ^= 0x15;
				break;
			case 3:
				chars[i] ^= 0x4;
				break;
			default:
				chars[i] ^= 0x37;
				break;
			}
		}
		return new String(chars);
	}
}
