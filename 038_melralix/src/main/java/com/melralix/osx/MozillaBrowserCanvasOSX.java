/*
 * A native browser canvas that turns each call into a task on a shared ControlQueue, so the work
 * runs away from the calling thread against a native browser handle. Fire-and-forget operations
 * only schedule a task. Query methods schedule a task and then block on its getResult, casting the
 * value; boolean answers come back as an Integer where 1 means true. Some settings (popups,
 * cookies, proxies, editing mode, JavaScript) are also cached in fields so getters can answer
 * without a round trip. Bounds, paint and focus changes are forwarded to the native side through
 * sendMessage or scheduled tasks.
 */
package com.melralix.osx;

import com.melralix.History;
import com.melralix.IMozillaBrowserCanvas;
import com.melralix.ProxySetting;
import com.melralix.ScrollBarInfo;
import com.melralix.dom.IDocument;
import com.melralix.dom.IElement;
import com.melralix.dom.IRange;
import com.melralix.dom.osx.Document;
import com.melralix.event.HistoryListener;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.HierarchyBoundsListener;
import java.awt.event.HierarchyEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.SwingUtilities;

public class MozillaBrowserCanvasOSX extends NativeBrowserCanvas implements IMozillaBrowserCanvas, FocusListener, HierarchyBoundsListener
{

    /**
     * Static, so it is shared by every canvas instance; makeImageUrl uses the current size as the
     * next key, and nothing in this class ever removes an entry.
     */
    protected static HashMap imgmap = new HashMap();
    /**
     * Filled and emptied by addBlockedURL and removeBlockedURL; the BlockedUrlListener registered
     * in the constructor gets this canvas.
     */
    protected Vector blockedURLs;
    protected boolean hasFocus;
    /**
     * Native browser handle; 0 means none yet, and createNSView creates one lazily on first call.
     */
    protected int mozilla;
    protected int mozilla_browser;
    protected int cookieMode;
    protected String proxyBypassess;
    protected boolean popupsEnabled;
    protected boolean showSecurity;
    protected boolean editingModeEnabled;
    protected History browseHistory;
    /**
     * True until the first paint has run its one-time setup; the five-argument constructor clears
     * it so that setup is skipped.
     */
    protected boolean firstTime;
    /**
     * Set at the end of addNotify; until then setSize only records the requested size.
     */
    protected boolean addedNotify;
    /**
     * Size requested through setSize before addNotify; -1 in both fields means no size was
     * requested.
     */
    protected int newSizeX;
    protected int newSizeY;
    /**
     * The queue every task is scheduled on; it is the same object passed to the superclass
     * constructor.
     */
    ControlQueue queue;
    boolean notified;
    /**
     * Documents registered through addDocument, searched by getDocumentByPointer.
     */
    Vector documents;

    int getMozilla()
    {
        return mozilla;
    }

    int getMozillaBrowser()
    {
        return mozilla_browser;
    }

    /**
     * Wraps existing native handles: the full setup runs first, then the given handles replace the
     * zeros it set. width and height are not used. Because firstTime ends up false, paint never
     * sends message 20 or adds the window focus listener for this instance.
     */
    MozillaBrowserCanvasOSX(ControlQueue controlqueue, int mozilla, int mozilla_browser, int width, int height)
    {
        this(controlqueue);
        firstTime = false;
        this.mozilla = mozilla;
        this.mozilla_browser = mozilla_browser;
    }

    /**
     * Registers listeners and sets default settings: popups on, security dialog on, JavaScript on,
     * editing off, cookie mode 1. browseHistory is assigned twice; HistoryListener gets the second
     * instance, which is the one getHistory returns.
     */
    MozillaBrowserCanvasOSX(ControlQueue controlqueue)
    {
        super(controlqueue);
        blockedURLs = new Vector();
        hasFocus = false;
        mozilla = 0;
        mozilla_browser = 0;
        browseHistory = new History();
        addedNotify = false;
        newSizeX = -1;
        newSizeY = -1;
        notified = false;
        documents = new Vector();
        firstTime = true;
        queue = controlqueue;
        browseHistory = new History();
        addComponentListener(this);
        popupsEnabled = true;
        showSecurity = true;
        javascriptEnabled = true;
        editingModeEnabled = false;
        cookieMode = 1;
        initProxy();
        addBrowserListener(new HistoryListener(browseHistory));
        addFocusListener(this);
        addHierarchyBoundsListener(this);
        addBrowserListener(new BlockedUrlListener(this));
        mozilla = 0;
    }

    public Dimension getMaximumSize()
    {
        // A fixed upper bound of Short.MAX_VALUE in each direction, so the canvas does not limit
        // how far a layout can stretch it.
        return new Dimension(32767, 32767);
    }

    public int createNSView()
    {
        // Creates the native browser only on the first call and reuses the handle after that, so
        // repeated calls return the same value.
        if(mozilla == 0)
            mozilla = NativeMozillaLibrary.createBrowser();
        return mozilla;
    }

    // Replaces '/' and '\' after the matched prefix with the platform separator.
    private static String toNativePath(String path)
    {
        // If the prefix is not found, i stays -1 and the loop converts from index 0. If it is
        // found at index p with length n, i becomes p+n-1 and conversion starts just after the
        // prefix. For example, a 3-character prefix at 0 means conversion starts at index 3.
        String dummyPath = unscramble("");
        int i = path.toLowerCase().indexOf(dummyPath.toLowerCase());
        if(i >= 0)
            i += dummyPath.length() - 1;
        char chars[] = path.toCharArray();
        // Any '/' or '\' is replaced by File.separatorChar. That character is itself one of the
        // two, so running the method again on its own output changes nothing; the loadHTML
        // overloads rely on this when they convert the same path more than once.
        do
        {
            i++;
            if(i >= chars.length)
                break;
            char c = chars[i];
            if(c == '/' || c == '\\')
                chars[i] = File.separatorChar;
        } while(true);
        return new String(chars);
    }

    public void setBounds(int x, int y, int width, int height)
    {
        super.setBounds(x, y, width, height);
        // The Java bounds are updated first, then the same rectangle is sent to the native side
        // under message code 10.
        sendMessage(10, new Rectangle(x, y, width, height));
    }

    public void loadURL(String url)
    {
        queue.schedule(new LoadUrlTask(this, url));
    }

    public void addNotify()
    {
        super.addNotify();
        // The profile path is sent only if BrowserFactory recorded one. Both messages are sent
        // after the peer exists; addedNotify is set last, so setSize starts resizing only once
        // they have gone out.
        if(BrowserFactory.profilePathSet)
            sendMessage(45, BrowserFactory.profilePath);
        sendMessage(40, NativeMozillaLibrary.drawsFocus);
        addedNotify = true;
    }

    public String getURL()
    {
        // The flag comes from testing the current thread's name against a prefix and is passed to
        // the task. getResult then blocks this caller until the task supplies the URL.
        boolean inEventQueue = Thread.currentThread().getName().startsWith(unscramble(""));
        UrlTask task = new UrlTask(this, inEventQueue);
        queue.schedule(task);
        return (String)task.getResult();
    }

    public void showThreads()
    {
    }

    public void paint(Graphics g)
    {
        // Message 5 is sent on every paint. The rest of the block runs once, on the first paint
        // after the default constructor.
        sendMessage(5, this);
        if(firstTime)
        {
            sendMessage(20, this);
            firstTime = false;
            Container container = getParent();
            // Walk up to the top-level window to track its focus.
            while(container != null && container.getParent() != null && !(container instanceof Window))
                container = container.getParent();
            // The climb stops at a Window, or at a root that has no parent. The focus listener is
            // added only when that root is a Window, so a canvas inside a parentless non-window
            // container gets none.
            if(container instanceof Window)
                ((Window)container).addWindowFocusListener(new CanvasWindowFocusListener(this));
        }
    }

    public String getMozillaVersion()
    {
        return unscramble("");
    }

    public void saveToFile(String fileName)
    {
        // Any existing file at the path is deleted right away on the calling thread, before the
        // save task is even scheduled.
        File file = new File(fileName);
        if(file.exists())
            file.delete();
        queue.schedule(new SaveToFileTask(this, fileName));
    }

    public void allowPopups(boolean allow)
    {
        // The field is set first, so getAllowPopups reports the new value even before the queued
        // task runs.
        popupsEnabled = allow;
        queue.schedule(new AllowPopupsTask(this, allow));
    }

    public void autoconfigureProxy(String url)
    {
        queue.schedule(new AutoconfigureProxyTask(this, url));
    }

    public void cancelSave()
    {
    }

    public boolean canGoBack()
    {
        boolean inEventQueue = Thread.currentThread().getName().startsWith(unscramble(""));
        CanGoBackTask task = new CanGoBackTask(this, inEventQueue);
        queue.schedule(task);
        // The task's Integer result is read as a boolean: 1 means yes and any other value means
        // no.
        return ((Integer)task.getResult()).intValue() == 1;
    }

    public boolean canGoForward()
    {
        boolean inEventQueue = Thread.currentThread().getName().startsWith(unscramble(""));
        CanGoForwardTask task = new CanGoForwardTask(this, inEventQueue);
        queue.schedule(task);
        return ((Integer)task.getResult()).intValue() == 1;
    }

    public void copy()
    {
        queue.schedule(new CopyTask(this));
    }

    public void cut()
    {
        queue.schedule(new CutTask(this));
    }

    public void disableCookies()
    {
        // Mode 3 is the value isCookiesEnabled treats as disabled; enableCookies uses mode 1.
        setCookieMode(3);
    }

    public void disableHTTPSDialog(boolean disableDialog)
    {
        // The field holds the inverse of the argument, which is what getHTTPSDialog reports.
        showSecurity = !disableDialog;
        queue.schedule(new DisableHttpsDialogTask(this, disableDialog));
    }

    public void disableProxy()
    {
        queue.schedule(new DisableProxyTask(this));
        // Unlike most setters here, the cached flag changes after the task is scheduled; both
        // happen on the calling thread.
        proxyEnabled = false;
    }

    public void enableCookies()
    {
        setCookieMode(1);
    }

    public void enableProxy()
    {
        queue.schedule(new EnableProxyTask(this));
        proxyEnabled = true;
    }

    public void EventsFireStatus(boolean bStatus)
    {
    }

    public boolean getAllowPopups()
    {
        return popupsEnabled;
    }

    public String getBrowserType()
    {
        return unscramble("");
    }

    public Canvas getCanvas()
    {
        return this;
    }

    public String getCompanyName()
    {
        return unscramble("");
    }

    public IDocument getDocument()
    {
        boolean inEventQueue = Thread.currentThread().getName().startsWith(unscramble(""));
        GetDocumentTask task = new GetDocumentTask(this, inEventQueue);
        queue.schedule(task);
        // Blocks until the task supplies a result, which is cast to the OSX Document type.
        return (Document)task.getResult();
    }

    public byte[] getFullBinaryPOSTData()
    {
        return null;
    }

    public History getHistory()
    {
        return browseHistory;
    }

    public boolean getHTMLEditingMode()
    {
        return editingModeEnabled;
    }

    public boolean getHTTPSDialog()
    {
        return showSecurity;
    }

    public boolean getPopupParentWindow()
    {
        return false;
    }

    public String[] getPrinterNames()
    {
        return null;
    }

    public String getProductName()
    {
        return unscramble("");
    }

    public String getProxyBypasses()
    {
        return proxyBypassess;
    }

    public ProxySetting getProxyProtocol(int protocol)
    {
        // Maps a protocol flag to a slot in the inherited proxyServers array: 2→0, 1→1, 4→2, 8→3,
        // 16→4. Any other value, including 31, reads slot 5. setProxyProtocol uses the same
        // layout.
        switch(protocol)
        {
        case 1: // '\001'
            return new ProxySetting(proxyServers[1]);

        case 2: // '\002'
            return new ProxySetting(proxyServers[0]);

        case 4: // '\004'
            return new ProxySetting(proxyServers[2]);

        case 8: // '\b'
            return new ProxySetting(proxyServers[3]);

        case 16: // '\020'
            return new ProxySetting(proxyServers[4]);
        }
        return new ProxySetting(proxyServers[5]);
    }

    public boolean getStatusBar()
    {
        return false;
    }

    public String getTitle()
    {
        boolean inEventQueue = Thread.currentThread().getName().startsWith(unscramble(""));
        TitleTask task = new TitleTask(this, inEventQueue);
        queue.schedule(task);
        return (String)task.getResult();
    }

    public String getVersion()
    {
        return unscramble("");
    }

    public String getMelraLixVersion()
    {
        // Two labelled lines, each ending with a newline, built from getMozillaVersion and
        // getVersion.
        return (new StringBuffer(unscramble(""))).append(getMozillaVersion()).append("\n").append(unscramble("")).append(getVersion()).append("\n").toString();
    }

    public void goBack()
    {
        queue.schedule(new GoBackTask(this));
    }

    public void goForward()
    {
        queue.schedule(new GoForwardTask(this));
    }

    public boolean isCookiesEnabled()
    {
        // Only mode 3 counts as disabled, so any other mode, including values never set by this
        // class, reports cookies as enabled.
        if(getCookieMode() == 3)
            return false;
        return true;
    }

    public boolean isDebugMessages()
    {
        return false;
    }

    public boolean isPopup()
    {
        return false;
    }

    public boolean isProxyEnabled()
    {
        return proxyEnabled;
    }

    public boolean isScrollBarsVisible()
    {
        return true;
    }

    public void loadHTML(byte bytes[], String pathName)
    {
        try
        {
            // The bytes are decoded with the platform default charset. Any exception, including a
            // null path, is swallowed, so nothing loads and the caller is not told.
            loadHTML(new String(bytes), toNativePath(pathName));
        }
        catch(Exception exception) { }
    }

    public void loadHTML(InputStream inputstream, String pathName)
    {
        try
        {
            // The whole stream is read into memory and handed to the byte-array overload. That
            // overload and the string overload each convert the path again, which does no harm
            // because the conversion is idempotent.
            byte bytes[] = inputstream.readAllBytes();
            loadHTML(bytes, toNativePath(pathName));
        }
        catch(Exception exception) { }
    }

    public void loadHTML(String html, String pathName)
    {
        queue.schedule(new LoadHtmlTask(this, html, toNativePath(pathName)));
    }

    public void loadURL(int flags, String strURL, byte postData[], String strHeaders, String strPostContentType)
    {
        // A null body is replaced with an empty array, so the task always receives non-null post
        // data.
        if(postData == null)
            postData = "".getBytes();
        queue.schedule(new LoadUrlTask(this, strURL, postData, strPostContentType, strHeaders));
    }

    public void openFileWithApp(String fileName, String args)
    {
    }

    public void paste()
    {
        queue.schedule(new PasteTask(this));
    }

    public void print(int printFlag, String args)
    {
    }

    public void print(int printFlag)
    {
        queue.schedule(new PrintTask(this));
    }

    public int printPreview()
    {
        queue.schedule(new PrintPreviewTask(this));
        return 0;
    }

    public void reload(int flags)
    {
        queue.schedule(new ReloadTask(this, flags));
    }

    public int savePageToBitmapImage(String bitmapFileName, boolean useMimeHeader)
    {
        boolean inEventQueue = Thread.currentThread().getName().startsWith(unscramble(""));
        // The bitmap path is converted before scheduling. The call waits for the task to finish
        // but ignores its result, so the method returns 1 in every case.
        ResultTask task = new SavePageBitmapTask(this, toNativePath(bitmapFileName), useMimeHeader, inEventQueue);
        queue.schedule(task);
        task.getResult();
        return 1;
    }

    public void saveToFile(String uri, String stringFileName, boolean bDoc)
    {
        // uri and bDoc are ignored; only the converted file name reaches saveToFile, which also
        // deletes any existing file there.
        saveToFile(toNativePath(stringFileName));
    }

    public void selectAll()
    {
        queue.schedule(new SelectAllTask(this));
    }

    public void setDebugMessages(boolean enable)
    {
    }

    public void setHTMLEditingMode(boolean editing)
    {
        editingModeEnabled = editing;
        queue.schedule(new SetEditingModeTask(this, editing));
    }

    public boolean getJavascriptEnabled()
    {
        return javascriptEnabled;
    }

    public void setJavascriptEnabled(boolean enable)
    {
        javascriptEnabled = enable;
        queue.schedule(new SetJavascriptEnabledTask(this, enable));
    }

    public void setLicense(String s, String s1)
    {
        BrowserFactory.setLicenseData(s, s1);
    }

    public void setPopupParentWindow(boolean parent)
    {
    }

    public void setProxyBypasses(String proxiesToBypass)
    {
        proxyBypassess = proxiesToBypass;
        queue.schedule(new SetProxyBypassesTask(this, proxiesToBypass));
    }

    public void setProxyProtocol(ProxySetting proxysetting)
    {
label0:
        {
            // A single-protocol setting goes into its own slot using a copy, so later changes to
            // the caller's object do not affect the stored one. An unknown protocol stores nothing
            // but is still sent to the native side below.
            switch(proxysetting.getProtocol())
            {
            case 2: // '\002'
                proxyServers[0] = new ProxySetting(proxysetting);
                break;

            case 1: // '\001'
                proxyServers[1] = new ProxySetting(proxysetting);
                break;

            case 4: // '\004'
                proxyServers[2] = new ProxySetting(proxysetting);
                break;

            case 8: // '\b'
                proxyServers[3] = new ProxySetting(proxysetting);
                break;

            case 16: // '\020'
                proxyServers[4] = new ProxySetting(proxysetting);
                break;

            case 31: // '\037'
                // Protocol 31 fills all six slots with copies and then gives each slot the
                // protocol that getProxyProtocol expects there. For example, slot 0 becomes
                // protocol 2 and slot 5 keeps 31.
                byte index = 0;
                do
                {
                    if(index >= 6)
                        break;
                    proxyServers[index] = new ProxySetting(proxysetting);
                    index++;
                } while(true);
                proxyServers[0].setProtocol(2);
                proxyServers[1].setProtocol(1);
                proxyServers[2].setProtocol(4);
                proxyServers[3].setProtocol(8);
                proxyServers[4].setProtocol(16);
                proxyServers[5].setProtocol(31);
                break label0;

            default:
                break;
            }
        }
        // Runs for every protocol value, whether or not a slot was updated.
        queue.schedule(new SetProxyTask(this, proxysetting));
    }

    public void setStatusBar(boolean statusbar)
    {
    }

    public void showAboutBox()
    {
        queue.schedule(new ShowAboutTask(this));
    }

    public void showScrollBars(boolean show)
    {
        queue.schedule(new ShowScrollBarsTask(this, show));
    }

    public void stopLoad()
    {
        queue.schedule(new StopLoadTask(this));
    }

    public void useDefaultProfile(boolean bDefault)
    {
    }

    public boolean findInPage(String searchText, boolean matchCase, boolean wrapSearch, boolean searchBackwards)
    {
        boolean inEventQueue = Thread.currentThread().getName().startsWith(unscramble(""));
        FindInPageTask task = new FindInPageTask(this, inEventQueue, searchText, matchCase, wrapSearch, searchBackwards);
        queue.schedule(task);
        // The Integer result is read as found when it equals 1. This overload leaves the highlight
        // choice to the task's shorter constructor.
        return ((Integer)task.getResult()).intValue() == 1;
    }

    public boolean findInPage(String searchText, boolean matchCase, boolean wrapSearch, boolean searchBackwards, boolean highlight)
    {
        boolean inEventQueue = Thread.currentThread().getName().startsWith(unscramble(""));
        FindInPageTask task = new FindInPageTask(this, inEventQueue, searchText, matchCase, wrapSearch, searchBackwards, highlight);
        queue.schedule(task);
        return ((Integer)task.getResult()).intValue() == 1;
    }

    public void setCookieMode(int mode)
    {
        // The mode is cached before scheduling, so getCookieMode and isCookiesEnabled see it at
        // once.
        cookieMode = mode;
        queue.schedule(new SetCookieModeTask(this, mode));
    }

    public void setPrefProperty(String preference, boolean value)
    {
        queue.schedule(new SetPrefPropertyTask(this, preference, value));
    }

    public void setPrefProperty(String preference, int value)
    {
        queue.schedule(new SetPrefPropertyTask(this, preference, value));
    }

    public void setPrefProperty(String preference, String value)
    {
        queue.schedule(new SetPrefPropertyTask(this, preference, value));
    }

    public int getCookieMode()
    {
        return cookieMode;
    }

    public String makeImageUrl(BufferedImage image)
    {
        // The key is the map's size at the time of the call. With no removals, the first image
        // gets key 0, the next 1, and so on. The key's decimal string is what the caller receives
        // as the URL.
        Object index = new Integer(imgmap.size());
        imgmap.put(index, image);
        queue.schedule(new MakeImageUrlTask(this, image, ((Integer) (index))));
        return index.toString();
    }

    public void removeImage(String imageUrl)
    {
    }

    public void executeScript(String script)
    {
        queue.schedule(new ExecuteScriptTask(this, script));
    }

    public void httpPOST(String url, String postData)
    {
        try
        {
            // The body is the string's bytes in the platform default charset. A failure only
            // prints a message, and no load is scheduled.
            loadURL(0, url, postData.getBytes(), "", unscramble(""));
        }
        catch(Exception exception)
        {
            System.out.println(unscramble(""));
        }
    }

    public void httpPOST(String url, File file, String namedResource)
    {
        httpPOST(url, file, toNativePath(namedResource), "");
    }

    public void httpPOST(String url, File file, String namedResource, String varInFront)
    {
        // The multipart boundary is computed once and used both in the body and in the content
        // type built at the end.
        String boundary = unscramble("");
        try
        {
            // Multipart body: header, file contents, trailer.
            Object text = new String();
            // The preceding part is added only when varInFront is non-empty; otherwise the body
            // starts with the file part header.
            if(varInFront.length() != 0)
            {
                text = (new StringBuffer(String.valueOf(text))).append(unscramble("")).append(boundary).toString();
                text = (new StringBuffer(String.valueOf(text))).append(unscramble("")).toString();
                text = (new StringBuffer(String.valueOf(text))).append(varInFront).toString();
            }
            text = (new StringBuffer(String.valueOf(text))).append(unscramble("")).append(boundary).toString();
            text = (new StringBuffer(String.valueOf(text))).append(unscramble("")).toString();
            text = (new StringBuffer(String.valueOf(text))).append(toNativePath(namedResource)).toString();
            text = (new StringBuffer(String.valueOf(text))).append(unscramble("")).append(file.getName()).append(unscramble("")).toString();
            text = (new StringBuffer(String.valueOf(text))).append(unscramble("")).toString();
            byte textBytes[] = ((String) (text)).getBytes(unscramble(""));
            Object obj1 = new FileInputStream(file);
            BufferedInputStream bufferedinputstream = new BufferedInputStream(((InputStream) (obj1)));
            // The file length is taken from available() on a fresh buffered stream, and readFully
            // then reads exactly that many bytes into fileBytes.
            int fileLength = bufferedinputstream.available();
            DataInputStream datainputstream = new DataInputStream(bufferedinputstream);
            byte fileBytes[] = new byte[fileLength];
            datainputstream.readFully(fileBytes);
            datainputstream.close();
            bufferedinputstream.close();
            ((FileInputStream) (obj1)).close();
            text = unscramble("");
            obj1 = new String(unscramble(""));
            int textLength = textBytes.length;
            // The body is laid out as header bytes, then file bytes, then trailer. For example, a
            // 100-byte header, a 500-byte file and a 40-character trailer give 640 bytes: the
            // header at 0–99, the file at 100–599 and the trailer at 600–639.
            int totalLength = (fileLength + textLength) + ((String) (text)).length();
            byte postContent[] = new byte[totalLength];
            int pos = 0;
            do
            {
                if(pos >= textBytes.length)
                    break;
                postContent[pos] = textBytes[pos];
                pos++;
            } while(true);
            int fileIndex = 0;
            pos = textBytes.length;
            do
            {
                // The file bytes fill the positions from the end of the header up to the point
                // where the trailer begins.
                if(pos >= totalLength - ((String) (text)).length())
                    break;
                postContent[pos] = fileBytes[fileIndex];
                fileIndex++;
                pos++;
            } while(true);
            int trailerIndex = 0;
            textBytes = ((String) (text)).getBytes(unscramble(""));
            pos = fileLength + textLength;
            do
            {
                if(pos >= totalLength)
                    break;
                postContent[pos] = textBytes[trailerIndex];
                trailerIndex++;
                pos++;
            } while(true);
            // The content type is the value held in obj1 followed by the boundary, so the server
            // can split the body into its parts.
            text = (new StringBuffer(String.valueOf(obj1))).append(boundary).toString();
            loadURL(0, url, postContent, "", ((String) (text)));
        }
        catch(Exception exception)
        {
            System.out.println(unscramble(""));
        }
    }

    public void addBlockedURL(String url)
    {
        // Duplicates are allowed; each add stores another entry.
        blockedURLs.add(url);
    }

    public void removeBlockedURL(String url)
    {
        // Only the first equal entry is removed per call, so a URL added twice needs two calls. A
        // null url throws NullPointerException when the list is not empty.
        for(int i = 0; i < blockedURLs.size(); i++)
        {
            if(!url.equals(blockedURLs.elementAt(i)))
                continue;
            blockedURLs.remove(blockedURLs.elementAt(i));
            break;
        }
    }

    public ScrollBarInfo getScrollBarInfo()
    {
        boolean inEventQueue = Thread.currentThread().getName().startsWith(unscramble(""));
        GetScrollBarInfoTask task = new GetScrollBarInfoTask(this, inEventQueue);
        queue.schedule(task);
        return (ScrollBarInfo)task.getResult();
    }

    public void scrollToX(int xPos)
    {
        // Scrolling is sent as a generic message task with code 510 for x and 520 for y.
        queue.schedule(new SendMessageTask(this, 510, xPos));
    }

    public void scrollToY(int yPos)
    {
        queue.schedule(new SendMessageTask(this, 520, yPos));
    }

    public void highlightSelectedText(Color color)
    {
        // getDocument blocks until the document is available. The method does nothing if there is
        // no document or no selection.
        IDocument idocument = getDocument();
        if(idocument != null)
        {
            IRange irange = idocument.getSelectionAsRange();
            if(irange != null)
            {
                IElement ielement = idocument.createElement(unscramble(""));
                // getRGB puts alpha in the top byte, so an opaque color gives eight hex digits and
                // the first two (alpha) are dropped. For example, opaque red 0xFFFF0000 gives
                // "ffff0000", then "ff0000", then "FF0000".
                String colorStr = Integer.toHexString(color.getRGB());
                if(colorStr.length() > 6)
                    colorStr = colorStr.substring(2, colorStr.length());
                String upperColorStr = "" + colorStr.toUpperCase();
                ielement.setAttribute(unscramble(""), new StringBuffer(unscramble("")).append(upperColorStr).toString(), 0L);
                // The new element wraps the selected range, so the styled element contains exactly
                // the selection.
                irange.surroundContents(ielement);
            }
        }
    }

    public void disableCache()
    {
        // Two preferences are switched off; enableCache switches the same two back on.
        setPrefProperty(unscramble(""), false);
        setPrefProperty(unscramble(""), false);
    }

    public void enableCache()
    {
        setPrefProperty(unscramble(""), true);
        setPrefProperty(unscramble(""), true);
    }

    public String executeScriptWithReturn(String script)
    {
        boolean inEventQueue = Thread.currentThread().getName().startsWith(unscramble(""));
        ExecuteScriptWithReturn executescriptwithreturn = new ExecuteScriptWithReturn(this, script, inEventQueue);
        queue.schedule(executescriptwithreturn);
        return (String)executescriptwithreturn.getResult();
    }

    public void setSize(int w, int h)
    {
        // Before addNotify, the size is only recorded in newSizeX and newSizeY and the component
        // is not resized.
        if(addedNotify)
        {
            super.setSize(w, h);
        } else
        {
            newSizeX = w;
            newSizeY = h;
        }
    }

    public void focusGained(FocusEvent focusevent)
    {
        // The native side is told 1 on gain and 0 on loss. The cached hasFocus flag changes after
        // scheduling.
        queue.schedule(new SetFocusTask(this, 1));
        hasFocus = true;
    }

    public void focusLost(FocusEvent focusevent)
    {
        queue.schedule(new SetFocusTask(this, 0));
        hasFocus = false;
    }

    public void addDocument(IDocument idocument)
    {
        documents.add(idocument);
    }

    Document getDocumentByPointer(int pointer)
    {
        // Linear search that returns the first registered document with the given native pointer,
        // or null if none matches.
        for(int j = 0; j < documents.size(); j++)
        {
            if(((Document)documents.elementAt(j)).getPointer() != pointer)
                continue;
            return (Document)documents.elementAt(j);
        }

        return null;
    }

    public void setProxyAuthentication(String username, String password)
    {
        queue.schedule(new ProxyAuth(this, username, password));
    }

    public void ancestorMoved(HierarchyEvent hierarchyevent)
    {
    }

    public void ancestorResized(HierarchyEvent hierarchyevent)
    {
        // Asks for a repaint whenever an ancestor is resized, so the native view is redrawn at the
        // new size.
        repaint();
        repaint();
    }

    public BufferedImage saveToBufferedImage(boolean jpegOrder)
    {
        return saveToBufferedImage(jpegOrder, true);
    }

    public BufferedImage saveToBufferedImage(boolean jpegOrder, boolean returnImage)
    {
        // Here the thread check uses EventQueue.isDispatchThread, not the thread-name test used by
        // the other query methods.
        boolean inEventQueue = EventQueue.isDispatchThread();
        ResultTask task = new ReturnMethodTask(this, jpegOrder, returnImage, inEventQueue);
        queue.schedule(task);
        return (BufferedImage)task.getResult();
    }

    public void sendKeyPressToElement(int keyCode, int modifierMask)
    {
        queue.schedule(new SendKeyTask(this, keyCode, modifierMask));
    }

    public void deleteCertificate(X509Certificate cert)
    {
        DeleteCertificate deletecertificate = new DeleteCertificate(this, cert);
        queue.schedule(deletecertificate);
    }

    public X509Certificate getCertificateByName(String certNickname)
    {
        GetCertificate getcertificate = new GetCertificate(this, SwingUtilities.isEventDispatchThread(), certNickname);
        queue.schedule(getcertificate);
        // The task returns encoded certificate bytes. The result is null when no bytes come back
        // or when parsing throws, because the exception is swallowed.
        byte certData[] = (byte[])getcertificate.getResult();
        X509Certificate x509certificate = null;
        if(certData != null)
            try
            {
                ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(certData);
                CertificateFactory certificatefactory = CertificateFactory.getInstance(unscramble(""));
                x509certificate = (X509Certificate)certificatefactory.generateCertificate(bytearrayinputstream);
                bytearrayinputstream.close();
            }
            catch(Exception exception) { }
        return x509certificate;
    }

    public String[] getCertificateNameList()
    {
        GetCertificateNameList getcertificatenamelist = new GetCertificateNameList(this, SwingUtilities.isEventDispatchThread());
        queue.schedule(getcertificatenamelist);
        return (String[])getcertificatenamelist.getResult();
    }

    public X509Certificate[] getCertificates()
    {
        GetCertificates getcertificates = new GetCertificates(this, SwingUtilities.isEventDispatchThread());
        queue.schedule(getcertificates);
        Object encodedCerts[] = (Object[])getcertificates.getResult();
        X509Certificate ax509certificate[] = (X509Certificate[])null;
        // A null result from the task gives a null array. Otherwise there is one slot per encoded
        // entry, and any entry that fails to parse stays null while the rest are still decoded.
        if(encodedCerts != null)
        {
            ax509certificate = new X509Certificate[encodedCerts.length];
            for(int i = 0; i < encodedCerts.length; i++)
            {
                try
                {
                    ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream((byte[])encodedCerts[i]);
                    CertificateFactory certificatefactory = CertificateFactory.getInstance(unscramble(""));
                    ax509certificate[i] = (X509Certificate)certificatefactory.generateCertificate(bytearrayinputstream);
                    bytearrayinputstream.close();
                }
                catch(Exception exception) { }
            }
        }
        return ax509certificate;
    }

    public void importCertificate(X509Certificate cert, boolean marked)
    {
        ImportCertificate importcertificate = new ImportCertificate(this, cert, marked);
        queue.schedule(importcertificate);
    }

    public void setCertificateTrust(X509Certificate cert, boolean trust)
    {
        SetCertificateTrust setcertificatetrust = new SetCertificateTrust(this, cert, trust);
        queue.schedule(setcertificatetrust);
    }

    public void disableDefaultDropTargetListener(boolean disable)
    {
        // The argument is passed straight through as a boolean preference.
        setPrefProperty(unscramble(""), disable);
    }

    // Decodes an XOR-obfuscated string literal.
    private static String unscramble(String s)
    {
        char ac[] = s.toCharArray();
        int j = ac.length;
        for(int i = 0; i < j; i++)
        {
            int k = i;
            char c = ac[k];
            int l;
            // Each character is XORed with one of five key values chosen by its position modulo 5,
            // so the key repeats every five characters. Applying XOR twice with the same key
            // restores the input, so the same method both encodes and decodes.
            switch(i % 5)
            {
            default:
                l = 112;
                break;

            case 0: // '\0'
                l = 68;
                break;

            case 1: // '\001'
                l = 77;
                break;

            case 2: // '\002'
                l = 42;
                break;

            case 3: // '\003'
                l = 94;
                break;
            }
            ac[k] = (char)(c ^ l);
        }

        return new String(ac);
    }
}
