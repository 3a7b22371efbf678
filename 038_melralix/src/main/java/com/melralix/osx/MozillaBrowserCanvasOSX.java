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

    protected static HashMap imgmap = new HashMap();
    protected Vector blockedURLs;
    protected boolean hasFocus;
    protected int mozilla;
    protected int mozilla_browser;
    protected int cookieMode;
    protected String proxyBypassess;
    protected boolean popupsEnabled;
    protected boolean showSecurity;
    protected boolean editingModeEnabled;
    protected History browseHistory;
    protected boolean firstTime;
    protected boolean addedNotify;
    protected int newSizeX;
    protected int newSizeY;
    ControlQueue queue;
    boolean notified;
    Vector documents;

    int getMozilla()
    {
        return mozilla;
    }

    int getMozillaBrowser()
    {
        return mozilla_browser;
    }

    MozillaBrowserCanvasOSX(ControlQueue controlqueue, int mozilla, int mozilla_browser, int i, int j)
    {
        this(controlqueue);
        firstTime = false;
        this.mozilla = mozilla;
        this.mozilla_browser = mozilla_browser;
    }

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
        return new Dimension(32767, 32767);
    }

    public int createNSView()
    {
        if(mozilla == 0)
            mozilla = NativeMozillaLibrary.createBrowser();
        return mozilla;
    }

    // Replaces '/' and '\' after the matched prefix with the platform separator.
    private static String toNativePath(String s)
    {
        String s1 = unscramble("");
        int i = s.toLowerCase().indexOf(s1.toLowerCase());
        if(i >= 0)
            i += s1.length() - 1;
        char ac[] = s.toCharArray();
        do
        {
            i++;
            if(i >= ac.length)
                break;
            char c = ac[i];
            if(c == '/' || c == '\\')
                ac[i] = File.separatorChar;
        } while(true);
        return new String(ac);
    }

    public void setBounds(int i, int j, int k, int l)
    {
        super.setBounds(i, j, k, l);
        sendMessage(10, new Rectangle(i, j, k, l));
    }

    public void loadURL(String s)
    {
        queue.schedule(new LoadUrlTask(this, s));
    }

    public void addNotify()
    {
        super.addNotify();
        if(BrowserFactory.profilePathSet)
            sendMessage(45, BrowserFactory.profilePath);
        sendMessage(40, NativeMozillaLibrary.drawsFocus);
        addedNotify = true;
    }

    public String getURL()
    {
        boolean flag = Thread.currentThread().getName().startsWith(unscramble(""));
        UrlTask task = new UrlTask(this, flag);
        queue.schedule(task);
        return (String)task.getResult();
    }

    public void showThreads()
    {
    }

    public void paint(Graphics g)
    {
        sendMessage(5, this);
        if(firstTime)
        {
            sendMessage(20, this);
            firstTime = false;
            Container container = getParent();
            // Walk up to the top-level window to track its focus.
            while(container != null && container.getParent() != null && !(container instanceof Window))
                container = container.getParent();
            if(container instanceof Window)
                ((Window)container).addWindowFocusListener(new CanvasWindowFocusListener(this));
        }
    }

    public String getMozillaVersion()
    {
        return unscramble("");
    }

    public void saveToFile(String s)
    {
        File file = new File(s);
        if(file.exists())
            file.delete();
        queue.schedule(new SaveToFileTask(this, s));
    }

    public void allowPopups(boolean flag)
    {
        popupsEnabled = flag;
        queue.schedule(new AllowPopupsTask(this, flag));
    }

    public void autoconfigureProxy(String s)
    {
        queue.schedule(new AutoconfigureProxyTask(this, s));
    }

    public void cancelSave()
    {
    }

    public boolean canGoBack()
    {
        boolean flag = Thread.currentThread().getName().startsWith(unscramble(""));
        CanGoBackTask task = new CanGoBackTask(this, flag);
        queue.schedule(task);
        return ((Integer)task.getResult()).intValue() == 1;
    }

    public boolean canGoForward()
    {
        boolean flag = Thread.currentThread().getName().startsWith(unscramble(""));
        CanGoForwardTask task = new CanGoForwardTask(this, flag);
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
        setCookieMode(3);
    }

    public void disableHTTPSDialog(boolean flag)
    {
        showSecurity = !flag;
        queue.schedule(new DisableHttpsDialogTask(this, flag));
    }

    public void disableProxy()
    {
        queue.schedule(new DisableProxyTask(this));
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

    public void EventsFireStatus(boolean flag)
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
        boolean flag = Thread.currentThread().getName().startsWith(unscramble(""));
        GetDocumentTask task = new GetDocumentTask(this, flag);
        queue.schedule(task);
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

    public ProxySetting getProxyProtocol(int i)
    {
        switch(i)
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
        boolean flag = Thread.currentThread().getName().startsWith(unscramble(""));
        TitleTask task = new TitleTask(this, flag);
        queue.schedule(task);
        return (String)task.getResult();
    }

    public String getVersion()
    {
        return unscramble("");
    }

    public String getMelraLixVersion()
    {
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

    public void loadHTML(byte abyte0[], String s)
    {
        try
        {
            loadHTML(new String(abyte0), toNativePath(s));
        }
        catch(Exception exception) { }
    }

    public void loadHTML(InputStream inputstream, String s)
    {
        try
        {
            byte abyte0[] = new byte[inputstream.available()];
            inputstream.read(abyte0);
            loadHTML(abyte0, toNativePath(s));
        }
        catch(Exception exception) { }
    }

    public void loadHTML(String s, String s1)
    {
        queue.schedule(new LoadHtmlTask(this, s, toNativePath(s1)));
    }

    public void loadURL(int i, String s, byte abyte0[], String s1, String s2)
    {
        if(abyte0 == null)
            abyte0 = "".getBytes();
        queue.schedule(new LoadUrlTask(this, s, abyte0, s2, s1));
    }

    public void openFileWithApp(String s, String s1)
    {
    }

    public void paste()
    {
        queue.schedule(new PasteTask(this));
    }

    public void print(int i, String s)
    {
    }

    public void print(int i)
    {
        queue.schedule(new PrintTask(this));
    }

    public int printPreview()
    {
        queue.schedule(new PrintPreviewTask(this));
        return 0;
    }

    public void reload(int i)
    {
        queue.schedule(new ReloadTask(this, i));
    }

    public int savePageToBitmapImage(String s, boolean flag)
    {
        boolean flag1 = Thread.currentThread().getName().startsWith(unscramble(""));
        ResultTask task = new SavePageBitmapTask(this, toNativePath(s), flag, flag1);
        queue.schedule(task);
        task.getResult();
        return 1;
    }

    public void saveToFile(String s, String s1, boolean flag)
    {
        saveToFile(toNativePath(s1));
    }

    public void selectAll()
    {
        queue.schedule(new SelectAllTask(this));
    }

    public void setDebugMessages(boolean flag)
    {
    }

    public void setHTMLEditingMode(boolean flag)
    {
        editingModeEnabled = flag;
        queue.schedule(new SetEditingModeTask(this, flag));
    }

    public boolean getJavascriptEnabled()
    {
        return javascriptEnabled;
    }

    public void setJavascriptEnabled(boolean flag)
    {
        javascriptEnabled = flag;
        queue.schedule(new SetJavascriptEnabledTask(this, flag));
    }

    public void setLicense(String s, String s1)
    {
        BrowserFactory.setLicenseData(s, s1);
    }

    public void setPopupParentWindow(boolean flag)
    {
    }

    public void setProxyBypasses(String s)
    {
        proxyBypassess = s;
        queue.schedule(new SetProxyBypassesTask(this, s));
    }

    public void setProxyProtocol(ProxySetting proxysetting)
    {
label0:
        {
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
                byte byte0 = 0;
                do
                {
                    if(byte0 >= 6)
                        break;
                    proxyServers[byte0] = new ProxySetting(proxysetting);
                    byte0++;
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
        queue.schedule(new SetProxyTask(this, proxysetting));
    }

    public void setStatusBar(boolean flag)
    {
    }

    public void showAboutBox()
    {
        queue.schedule(new ShowAboutTask(this));
    }

    public void showScrollBars(boolean flag)
    {
        queue.schedule(new ShowScrollBarsTask(this, flag));
    }

    public void stopLoad()
    {
        queue.schedule(new StopLoadTask(this));
    }

    public void useDefaultProfile(boolean flag)
    {
    }

    public boolean findInPage(String s, boolean flag, boolean flag1, boolean flag2)
    {
        boolean flag3 = Thread.currentThread().getName().startsWith(unscramble(""));
        FindInPageTask task = new FindInPageTask(this, flag3, s, flag, flag1, flag2);
        queue.schedule(task);
        return ((Integer)task.getResult()).intValue() == 1;
    }

    public boolean findInPage(String s, boolean flag, boolean flag1, boolean flag2, boolean flag3)
    {
        boolean flag4 = Thread.currentThread().getName().startsWith(unscramble(""));
        FindInPageTask task = new FindInPageTask(this, flag4, s, flag, flag1, flag2, flag3);
        queue.schedule(task);
        return ((Integer)task.getResult()).intValue() == 1;
    }

    public void setCookieMode(int i)
    {
        cookieMode = i;
        queue.schedule(new SetCookieModeTask(this, i));
    }

    public void setPrefProperty(String s, boolean flag)
    {
        queue.schedule(new SetPrefPropertyTask(this, s, flag));
    }

    public void setPrefProperty(String s, int i)
    {
        queue.schedule(new SetPrefPropertyTask(this, s, i));
    }

    public void setPrefProperty(String s, String s1)
    {
        queue.schedule(new SetPrefPropertyTask(this, s, s1));
    }

    public int getCookieMode()
    {
        return cookieMode;
    }

    public String makeImageUrl(BufferedImage bufferedimage)
    {
        Object obj = new Integer(imgmap.size());
        imgmap.put(obj, bufferedimage);
        queue.schedule(new MakeImageUrlTask(this, bufferedimage, ((Integer) (obj))));
        return obj.toString();
    }

    public void removeImage(String s)
    {
    }

    public void executeScript(String s)
    {
        queue.schedule(new ExecuteScriptTask(this, s));
    }

    public void httpPOST(String s, String s1)
    {
        try
        {
            loadURL(0, s, s1.getBytes(), "", unscramble(""));
        }
        catch(Exception exception)
        {
            System.out.println(unscramble(""));
        }
    }

    public void httpPOST(String s, File file, String s1)
    {
        httpPOST(s, file, toNativePath(s1), "");
    }

    public void httpPOST(String s, File file, String s1, String s2)
    {
        String s3 = unscramble("");
        try
        {
            // Multipart body: header, file contents, trailer.
            Object obj = new String();
            if(s2.length() != 0)
            {
                obj = (new StringBuffer(String.valueOf(obj))).append(unscramble("")).append(s3).toString();
                obj = (new StringBuffer(String.valueOf(obj))).append(unscramble("")).toString();
                obj = (new StringBuffer(String.valueOf(obj))).append(s2).toString();
            }
            obj = (new StringBuffer(String.valueOf(obj))).append(unscramble("")).append(s3).toString();
            obj = (new StringBuffer(String.valueOf(obj))).append(unscramble("")).toString();
            obj = (new StringBuffer(String.valueOf(obj))).append(toNativePath(s1)).toString();
            obj = (new StringBuffer(String.valueOf(obj))).append(unscramble("")).append(file.getName()).append(unscramble("")).toString();
            obj = (new StringBuffer(String.valueOf(obj))).append(unscramble("")).toString();
            byte abyte0[] = ((String) (obj)).getBytes(unscramble(""));
            Object obj1 = new FileInputStream(file);
            BufferedInputStream bufferedinputstream = new BufferedInputStream(((InputStream) (obj1)));
            int i = bufferedinputstream.available();
            DataInputStream datainputstream = new DataInputStream(bufferedinputstream);
            byte abyte1[] = new byte[i];
            datainputstream.readFully(abyte1);
            datainputstream.close();
            bufferedinputstream.close();
            ((FileInputStream) (obj1)).close();
            obj = unscramble("");
            obj1 = new String(unscramble(""));
            int j = abyte0.length;
            int k = (i + j) + ((String) (obj)).length();
            byte abyte2[] = new byte[k];
            int l = 0;
            do
            {
                if(l >= abyte0.length)
                    break;
                abyte2[l] = abyte0[l];
                l++;
            } while(true);
            int i1 = 0;
            l = abyte0.length;
            do
            {
                if(l >= k - ((String) (obj)).length())
                    break;
                abyte2[l] = abyte1[i1];
                i1++;
                l++;
            } while(true);
            int j1 = 0;
            abyte0 = ((String) (obj)).getBytes(unscramble(""));
            l = i + j;
            do
            {
                if(l >= k)
                    break;
                abyte2[l] = abyte0[j1];
                j1++;
                l++;
            } while(true);
            obj = (new StringBuffer(String.valueOf(obj1))).append(s3).toString();
            loadURL(0, s, abyte2, "", ((String) (obj)));
        }
        catch(Exception exception)
        {
            System.out.println(unscramble(""));
        }
    }

    public void addBlockedURL(String s)
    {
        blockedURLs.add(s);
    }

    public void removeBlockedURL(String s)
    {
        for(int i = 0; i < blockedURLs.size(); i++)
        {
            if(!s.equals(blockedURLs.elementAt(i)))
                continue;
            blockedURLs.remove(blockedURLs.elementAt(i));
            break;
        }
    }

    public ScrollBarInfo getScrollBarInfo()
    {
        boolean flag = Thread.currentThread().getName().startsWith(unscramble(""));
        GetScrollBarInfoTask task = new GetScrollBarInfoTask(this, flag);
        queue.schedule(task);
        return (ScrollBarInfo)task.getResult();
    }

    public void scrollToX(int i)
    {
        queue.schedule(new SendMessageTask(this, 510, i));
    }

    public void scrollToY(int i)
    {
        queue.schedule(new SendMessageTask(this, 520, i));
    }

    public void highlightSelectedText(Color color)
    {
        IDocument idocument = getDocument();
        if(idocument != null)
        {
            IRange irange = idocument.getSelectionAsRange();
            if(irange != null)
            {
                IElement ielement = idocument.createElement(unscramble(""));
                String s = Integer.toHexString(color.getRGB());
                if(s.length() > 6)
                    s = s.substring(2, s.length());
                String s1 = "" + s.toUpperCase();
                ielement.setAttribute(unscramble(""), new StringBuffer(unscramble("")).append(s1).toString(), 0L);
                irange.surroundContents(ielement);
            }
        }
    }

    public void disableCache()
    {
        setPrefProperty(unscramble(""), false);
        setPrefProperty(unscramble(""), false);
    }

    public void enableCache()
    {
        setPrefProperty(unscramble(""), true);
        setPrefProperty(unscramble(""), true);
    }

    public String executeScriptWithReturn(String s)
    {
        boolean flag = Thread.currentThread().getName().startsWith(unscramble(""));
        ExecuteScriptWithReturn executescriptwithreturn = new ExecuteScriptWithReturn(this, s, flag);
        queue.schedule(executescriptwithreturn);
        return (String)executescriptwithreturn.getResult();
    }

    public void setSize(int i, int j)
    {
        if(addedNotify)
        {
            super.setSize(i, j);
        } else
        {
            newSizeX = i;
            newSizeY = j;
        }
    }

    public void focusGained(FocusEvent focusevent)
    {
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

    Document getDocumentByPointer(int i)
    {
        for(int j = 0; j < documents.size(); j++)
        {
            if(((Document)documents.elementAt(j)).getPointer() != i)
                continue;
            return (Document)documents.elementAt(j);
        }

        return null;
    }

    public void setProxyAuthentication(String s, String s1)
    {
        queue.schedule(new ProxyAuth(this, s, s1));
    }

    public void ancestorMoved(HierarchyEvent hierarchyevent)
    {
    }

    public void ancestorResized(HierarchyEvent hierarchyevent)
    {
        repaint();
        repaint();
    }

    public BufferedImage saveToBufferedImage(boolean flag)
    {
        return saveToBufferedImage(flag, true);
    }

    public BufferedImage saveToBufferedImage(boolean flag, boolean flag1)
    {
        boolean flag2 = EventQueue.isDispatchThread();
        ResultTask task = new ReturnMethodTask(this, flag, flag1, flag2);
        queue.schedule(task);
        return (BufferedImage)task.getResult();
    }

    public void sendKeyPressToElement(int i, int j)
    {
        queue.schedule(new SendKeyTask(this, i, j));
    }

    public void deleteCertificate(X509Certificate x509certificate)
    {
        DeleteCertificate deletecertificate = new DeleteCertificate(this, x509certificate);
        queue.schedule(deletecertificate);
    }

    public X509Certificate getCertificateByName(String s)
    {
        GetCertificate getcertificate = new GetCertificate(this, SwingUtilities.isEventDispatchThread(), s);
        queue.schedule(getcertificate);
        byte abyte0[] = (byte[])getcertificate.getResult();
        X509Certificate x509certificate = null;
        if(abyte0 != null)
            try
            {
                ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(abyte0);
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
        Object aobj[] = (Object[])getcertificates.getResult();
        X509Certificate ax509certificate[] = (X509Certificate[])null;
        if(aobj != null)
        {
            ax509certificate = new X509Certificate[aobj.length];
            for(int i = 0; i < aobj.length; i++)
            {
                try
                {
                    ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream((byte[])aobj[i]);
                    CertificateFactory certificatefactory = CertificateFactory.getInstance(unscramble(""));
                    ax509certificate[i] = (X509Certificate)certificatefactory.generateCertificate(bytearrayinputstream);
                    bytearrayinputstream.close();
                }
                catch(Exception exception) { }
            }
        }
        return ax509certificate;
    }

    public void importCertificate(X509Certificate x509certificate, boolean flag)
    {
        ImportCertificate importcertificate = new ImportCertificate(this, x509certificate, flag);
        queue.schedule(importcertificate);
    }

    public void setCertificateTrust(X509Certificate x509certificate, boolean flag)
    {
        SetCertificateTrust setcertificatetrust = new SetCertificateTrust(this, x509certificate, flag);
        queue.schedule(setcertificatetrust);
    }

    public void disableDefaultDropTargetListener(boolean flag)
    {
        setPrefProperty(unscramble(""), flag);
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
