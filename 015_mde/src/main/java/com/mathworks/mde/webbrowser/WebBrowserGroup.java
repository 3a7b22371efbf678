/*
 * Provides the single desktop group that web browser clients join, holding the shared icons, name
 * and menu bar and a toolbar with an address box. getInstance creates the group lazily. Entering
 * an address in the group's box opens a new browser at that address and then clears the box's list
 * of items.
 */
package com.mathworks.mde.webbrowser;

import com.mathworks.mlwidgets.html.HTMLBrowserAddressBox;
import com.mathworks.mlwidgets.html.HTMLBrowserToolbar;
import com.mathworks.mlwidgets.html.HTMLRendererActions;
import com.mathworks.mwswing.desk.DTGroupBase;
import com.mathworks.mwswing.desk.DTGroupProperty;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class WebBrowserGroup extends DTGroupBase
{

    private static WebBrowserGroup sInstance = null;
    // Create a Constructor Only Key (COK) to make sure only getInstance can create a WebBrowserGroup
    private static final Object sCOK = new Object();
    private HTMLBrowserAddressBox fAddressBox;

    /**
     * Being synchronized, it creates the instance only once even when first called from several
     * threads at the same moment.
     */
    public static synchronized WebBrowserGroup getInstance()
    {
        if (sInstance == null)
        {
            sInstance = new WebBrowserGroup(sCOK);
        }
        return sInstance;
    }

    private WebBrowserGroup(Object cok)
    {
        // Only code in this class can reach the private sCOK, so any other argument is rejected; a
        // null argument throws a NullPointerException here instead.
        if (!cok.equals(sCOK))
        {
            throw new IllegalArgumentException("Web Browser Group is a singleton.");
        }
        setIcon(WebBrowserUtils.getIcon());
        setSmallIcon(WebBrowserUtils.getSmallIcon());
        setGroupName(WebBrowserUtils.getWebGroupName());
        // Uses the same menu layout as each browser's own menu bar, built by
        // WebBrowserUtils.getMenuBar.
        setMenuBar(WebBrowserUtils.getMenuBar(new HTMLRendererActions(null, true)));

        HTMLBrowserToolbar toolbar = new HTMLBrowserToolbar(null);
        fAddressBox = new HTMLBrowserAddressBox(new AddressBoxActionListener());
        toolbar.addSeparator();
        toolbar.add(fAddressBox);
        setToolBar(toolbar);
    }


    private class AddressBoxActionListener implements ActionListener
    {
        public void actionPerformed(ActionEvent evt)
        {
            // The action command holds the address entered in the box.
            String command = evt.getActionCommand();

            // create a new browser for this page
            WebBrowser browser = WebBrowser.createBrowser();
            browser.setCurrentLocation(command);

            // clear out old addresses (since a new page has opened)
            fAddressBox.removeAllItems();
        }
    }

    String getTitle()
    {
        // Reads the TITLE group property; the cast expects a String or null there.
        return (String)getGroupProperty(DTGroupProperty.TITLE);
    }

}
