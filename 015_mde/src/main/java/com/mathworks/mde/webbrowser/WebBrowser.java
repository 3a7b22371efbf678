/*
 * Provides a desktop client window that hosts an HTML browser panel, with an optional toolbar and
 * address box, a status bar and a menu bar, and registers itself with the desktop when built. A
 * static list tracks open browsers in creation order, and a static field tracks the active one.
 * Activation events update that field, and closing removes the browser and falls back to the last
 * one still listed. Listeners on the renderer keep the wait cursor, window titles and status-bar
 * link text in step with the page.
 */
package com.mathworks.mde.webbrowser;

import com.mathworks.jmi.Matlab;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.mlwidgets.html.HTMLBrowserPanel;
import com.mathworks.mlwidgets.html.HTMLBrowserToolbar;
import com.mathworks.mlwidgets.html.HTMLCallbackProvider;
import com.mathworks.mlwidgets.html.HTMLUtils;
import com.mathworks.mlwidgets.html.PageChangedListener;
import com.mathworks.mlwidgets.html.StatusChangedListener;
import com.mathworks.mwswing.MJMenuBar;
import com.mathworks.mwswing.MJStatusBar;
import com.mathworks.mwswing.SynchronousInvokeUtility;
import com.mathworks.mwswing.desk.DTClientAdapter;
import com.mathworks.mwswing.desk.DTClientBase;
import com.mathworks.mwswing.desk.DTClientEvent;
import com.mathworks.mwswing.desk.DTClientProperty;
import com.mathworks.util.PostVMInit;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

import javax.swing.SwingUtilities;

public class WebBrowser extends DTClientBase implements HTMLCallbackProvider
{

    /**
     * Vector's synchronized methods guard adds and removes; entries are appended at construction
     * and removed when the client closes.
     */
    private static List<WebBrowser> sBrowsers = new Vector<WebBrowser>();

    /**
     * Set by each new browser and on activation, and reset on close; null when no browser is open.
     */
    private static WebBrowser sActiveBrowser;
    private HTMLBrowserPanel fBrowser;
    private MJStatusBar fStatusBar;

    /**
     * Reached only through createBrowser, which runs it on the event dispatch thread. The address
     * box is attached only when a toolbar is requested, so withAddress has no effect without
     * withToolbar.
     */
    private WebBrowser(boolean useToolbar, boolean listenForAddress)
    {
        setLayout(new BorderLayout());
        setName(WebBrowserUtils.getWebGroupName());
        fBrowser = new HTMLBrowserPanel();
        if (useToolbar)
        {
            HTMLBrowserToolbar toolbar = new HTMLBrowserToolbar(fBrowser.getHTMLRenderer());
            setToolBar(toolbar);
            if (listenForAddress)
            {
                fBrowser.addAddressBox(toolbar);
            }
        }
        fBrowser.addStatusChangedListener(new MyStatusChangedListener());
        fBrowser.getHTMLRenderer().setShowTitleWhenUrlNotFound(false);

        fStatusBar = new MJStatusBar();
        fStatusBar.setName("HTML Status Bar");

        setStatusBar(fStatusBar);

        fBrowser.getHTMLRenderer().addPageChangedListener(new MyPageChangedListener());
        fBrowser.getHTMLRenderer().addMouseOverLinkListener(new MyMouseOverLinkListener());

        add(fBrowser, BorderLayout.CENTER);

        // Made active before the desktop registration below, so getActiveBrowser returns it even
        // before any activation event arrives.
        sActiveBrowser = this;
        sBrowsers.add(this);

        setGroup(WebBrowserGroup.getInstance());
        setBounds(10, 10, 600, 600);
        setMultipleInstances(true);
        putClientProperty(DTClientProperty.DONT_REOPEN, Boolean.TRUE);
        setIcon(WebBrowserUtils.getIcon());
        setSmallIcon(WebBrowserUtils.getSmallIcon());
        MJMenuBar menuBar = WebBrowserUtils.getMenuBar(fBrowser.getHTMLRenderer().getActions());
        setMenuBar(menuBar);

        MLDesktop d = MLDesktop.getInstance();
        // Registration comes last, once components, bars and icons are set; the DTCL listener
        // tracks activation and closing.
        d.addClient(this, WebBrowserUtils.getWebGroupName(), true, null, true, new DTCL());
    }

    public static WebBrowser getActiveBrowser()
    {
        return sActiveBrowser;
    }

    public static WebBrowser createBrowser()
    {
        return createBrowser(true, true);
    }

    public static WebBrowser createBrowser(boolean withToolbars, boolean withAddress)
    {
        // On the event thread the browser is built directly. Elsewhere, construction is wrapped in
        // a CreateBrowser and queued as a synchronous event, and the instance that run() built is
        // read back.
        if (SwingUtilities.isEventDispatchThread())
        {
            return new WebBrowser(withToolbars, withAddress);
        }
        else
        {
            CreateBrowser createBrowser = new CreateBrowser(withToolbars, withAddress);

            SynchronousInvokeUtility.SynchronousEventAdapter event =
                    new SynchronousInvokeUtility.SynchronousEventAdapter(createBrowser);
            SynchronousInvokeUtility.queueSynchronousEvent(event);

            return createBrowser.getBrowser();
        }
    }

    /**
     * Carries the requested flags to the event thread and holds the browser built there for the
     * calling thread.
     */
    private static class CreateBrowser implements Runnable
    {
        private boolean iWantToolbar;
        private boolean iWantAddressBox;
        private WebBrowser iBrowser;

        private CreateBrowser(boolean wantToolbar, boolean wantAddressBox)
        {
            iWantToolbar = wantToolbar;
            iWantAddressBox = wantAddressBox;
        }

        public void run()
        {
            iBrowser = new WebBrowser(iWantToolbar, iWantAddressBox);
        }

        private WebBrowser getBrowser()
        {
            return iBrowser;
        }
    }

    public void setCurrentLocation(String url)
    {
        //Show the Browser since the page is about to change.
        MLDesktop.getInstance().showClient(this, null, true);
        // The wait cursor goes on before loading starts; MyStatusChangedListener turns it off when
        // the renderer reports it is no longer busy.
        setWaitCursor(true);
        fBrowser.setCurrentLocation(url);
    }

    public String getCurrentLocation()
    {
        return fBrowser.getHTMLRenderer().getCurrentLocation();
    }

    public void setHtmlText(String text)
    {
        //Show the Browser since the page is about to change.
        MLDesktop.getInstance().showClient(this, null, true);
        setWaitCursor(true);
        fBrowser.setHtmlText(text);
    }

    public String getHtmlText()
    {
        return fBrowser.getHTMLRenderer().getHtmlText();
    }

    public HTMLBrowserPanel getBrowserPanel()
    {
        return fBrowser;
    }

    public void reload()
    {
        setWaitCursor(true);
        fBrowser.getHTMLRenderer().reload();
    }

    public void close()
    {
        MatlabDesktopServices.getDesktop().closeClient(this);
    }

    /**
     * Focus goes to the renderer once the panel exists; if fBrowser is still null, the default
     * component behavior applies.
     */
    public boolean requestFocusInWindow()
    {
        if (fBrowser != null)
        {
            return fBrowser.getHTMLRenderer().requestFocusInWindow();
        }
        else
        {
            return super.requestFocusInWindow();
        }
    }

    public void requestFocus()
    {
        super.requestFocus();
        // After the default request, this passes focus on into the renderer.
        requestFocusInWindow();
    }

    private class DTCL extends DTClientAdapter
    {

        /**
         * Removes this browser from the list and disposes its renderer. If it was active, the last
         * remaining list entry, the most recently created open browser, becomes active, or null
         * when none are left.
         */
        public void clientClosed(DTClientEvent event)
        {
            sBrowsers.remove(WebBrowser.this);
            fBrowser.getHTMLRenderer().dispose();
            if (sActiveBrowser == WebBrowser.this)
            {
                //Set active to the MRU
                if (!sBrowsers.isEmpty())
                {
                    sActiveBrowser = sBrowsers.get(sBrowsers.size() - 1);
                }
                else
                {
                    sActiveBrowser = null;
                }
            }
        }

        public void clientActivated(DTClientEvent event)
        {
            // Activation makes this the browser returned by getActiveBrowser.
            sActiveBrowser = WebBrowser.this;

            //Have the renderer take focus when its client is activated.
            WebBrowser.this.requestFocus();
        }
    }

    private class MyStatusChangedListener implements StatusChangedListener
    {
        public void statusChanged(StatusChangedEvent evt)
        {
            // Null events are ignored; a busy status shows the wait cursor and any other status
            // restores the default.
            if (evt != null)
            {
                if (evt.isBusy())
                {
                    setWaitCursor(true);
                }
                else
                {
                    setWaitCursor(false);
                }
            }
        }
    }

    /**
     * Sets a wait cursor to indicate the browser is working on something
     */
    public void setWaitCursor(final boolean on)
    {
        // Cursor changes run on the event thread; from other threads they are posted with
        // invokeLater, so they take effect after this method returns.
        if (SwingUtilities.isEventDispatchThread())
        {
            setAllWaitCursors(on);
        }
        else
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    setAllWaitCursors(on);
                }
            });
        }
    }

    /**
     * Sets both this client's cursor and the panel's, so the wait cursor shows over the whole
     * window.
     */
    private void setAllWaitCursors(boolean on)
    {
        if (on)
        {
            this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            fBrowser.setWaitCursor(true);
        }
        else
        {
            this.setCursor(Cursor.getDefaultCursor());
            fBrowser.setWaitCursor(false);
        }
    }

    private class MyPageChangedListener implements PageChangedListener
    {
        public void pageChanged(final PageChangedEvent evt)
        {
            if (SwingUtilities.isEventDispatchThread())
            {
                setTitlesAndCursor(evt); // execute code in AWT thread
            }
            else
            {
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        setTitlesAndCursor(evt); // execute code in AWT thread
                    }
                });
            }
        }

        private void setTitlesAndCursor(PageChangedEvent evt)
        {
            String fullURL = evt.getFullUrl();
            String title = evt.getTitle();
            if (fullURL.equals(title) && title.startsWith("text://"))
            {
                title = HTMLUtils.sRes.getString("icecontainer.address_box_untitled");
            }
            setTitle(title);
            if (fullURL.equals(title))
            {
                // if the title is the URL, only put the "a.html" part in the short title
                int lastSlashIndex = title.lastIndexOf('/');
                if (lastSlashIndex >= 0 && lastSlashIndex < title.length())
                {
                    setShortTitle(title.substring(lastSlashIndex + 1));
                }
            }
            else
            {
                setShortTitle(title);
            }
        }
    }

    private class MyMouseOverLinkListener implements ActionListener
    {
        private String fText;

        public void actionPerformed(ActionEvent evt)
        {
            // Hover events before the status bar exists are dropped.
            if (fStatusBar != null)
            {
                // The text is kept in a field read when the posted runnable runs; an empty command
                // clears the status bar.
                fText = evt.getActionCommand();
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        if (fText.length() == 0)
                        {
                            fStatusBar.clearText();
                        }
                        else
                        {
                            fStatusBar.setText(fText);
                        }
                    }
                });
            }
        }
    }

    /**
     * Runs the VM initialization step when the engine is not available, then opens a browser with
     * a toolbar and address box at a fixed page.
     */
    public static void main(String[] args)
    {
        if (!Matlab.isMatlabAvailable())
        {
            PostVMInit.perform(true, false);
        }

        createBrowser().setCurrentLocation("http://www.sample-site.example");
    }

    // JavaScript interaction support

    /**
     * @return true if the browser can execute JavaScript.
     */
    public boolean canExecuteScripts()
    {
        // This and the JavaScript methods below delegate straight to the panel, with no checks of
        // their own.
        return fBrowser.canExecuteScripts();
    }

    /**
     * @return true if the browser supports DOM modification.
     */
    public boolean canModifyDom()
    {
        return fBrowser.canModifyDom();
    }

    /**
     * Executes a JavaScript statement.
     *
     * @param script a string containing a valid JavaScript
     */
    public void executeScript(String script)
    {
        fBrowser.executeScript(script);
    }

    /**
     * Executes a JavaScript statement and returns what the script returned.
     *
     * @param script a string containing a valid JavaScript
     *
     * @return the script's return value, as a String
     */
    public String executeScriptWithReturn(String script)
    {
        return fBrowser.executeScriptWithReturn(script);
    }

    /**
     * Sets an HTML element's value.
     *
     * @param id the HTML element ID
     * @param val the string to set the element's value to
     */
    public void setElementText(String id, String val)
    {
        fBrowser.setElementText(id, val);
    }

    /**
     * Returns the text of an HTML element's value
     *
     * @param id the HTML element ID
     *
     * @return the element's value, as a String
     */
    public String getElementText(String id)
    {
        return fBrowser.getElementText(id);
    }
}
