/*
 * Applet that finds the page's VRML97 viewer and then runs a network client, on a separate thread,
 * against the host the page came from. init reads the world, port and debug parameters and records
 * the document base only when every check passes. start locates the viewer, waits for its scene
 * and launches run on a daemon thread. run hands the viewer, this applet and the world name to
 * VRMLClient, and stop closes that client and joins the thread.
 */
package com.mathworks.toolbox.vr.client;

import java.applet.Applet;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.TextArea;
import java.awt.TextComponent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;

import vrml.external.Browser;
import vrml.external.exception.InvalidNodeException;

/**
 * The VR client applet
 * 
 */

public class AppVR extends Applet implements Runnable
{
    Browser browser;

    Thread app_thread;

    VRMLClient client;

    URL document_url;

    String world_requested;

    int vr_port;

    protected boolean debug = false;


    public AppVR ()
    {
        browser = null;
        app_thread = null;
        client = null;
        document_url = null;
        world_requested = null;
    }


    public void say (String str)
    {
        // super is called so the prefix is not added a second time by the override below, and the
        // same text also goes to standard output.
        super.showStatus("VR client: " + str);
        System.out.println("VR client: " + str);
    }
    
    
    public void squeak (String str)
    {
        if (debug)
            say(str);
    }

    public void showStatus(String str)
    {
        super.showStatus("VR client: " + str);
    }


    /** Listens for dialog closing events */
    private class DlgListener extends WindowAdapter implements WindowListener
    {
        public void windowClosing (WindowEvent e)
        {
            e.getWindow().dispose();
        }

        DlgListener()
        {
        }
    }

    public void showDialog (int dlg_width, int dlg_height, String title, String msg) 
    {
        // Assumes the applet's container is a Frame; any other parent makes this cast throw
        // ClassCastException.
        Frame parent_frame = (Frame)getParent();
        Dialog dlg = new Dialog(parent_frame, title, true);
        dlg.setLocation(400, 250);
        dlg.setSize(dlg_width, dlg_height);
        dlg.setResizable(false);
        TextComponent cmp = new TextArea(msg);
        cmp.setEditable(false);
        dlg.add(cmp);
        dlg.addWindowListener(new DlgListener());
        // The dialog is modal, so this call blocks until DlgListener disposes the window when the
        // user closes it.
        dlg.show();
    }

    
    /* *********************************************************************
     * Applet methods
     * ******************************************************************** */

    public void init()
    {
        squeak("Applet loaded.");
        
        world_requested = getParameter("world");
        if (world_requested == null)
        {
            say ("Can't find required applet parameter \"world\".");
            return;
        }
        
        if (getParameter("port") == null)
        {
            say ("Can't find required applet parameter \"port\".");
            return;
        }
        try {
            // Parsed as a decimal int; on failure init returns before document_url is set, so run
            // later does nothing.
            vr_port = Integer.valueOf(getParameter("port")).intValue();
        } catch (NumberFormatException e) {
            say ("Invalid value for applet parameter \"port\".");
            return;
        }

        // Any value, even an empty string, turns debug on; only an absent parameter leaves it off.
        debug = (getParameter("debug") != null);
        document_url = getDocumentBase();
    }


    public void destroy ()
    {
        squeak("Applet unloaded.");
    }


    public void start ()
    {
        say("Build: 12-Jun-2001 15:50");
        startViewer();
        app_thread=new Thread(this);
        // A daemon thread does not keep the JVM alive on its own.
        app_thread.setDaemon(true);
        app_thread.start();
    }


    public void stop()
    {
        say("Applet stopped.");
        if (client != null)
            client.close();
        try {
            // Blocks until run returns, so the fields below are cleared only after the client loop
            // has finished.
            app_thread.join();
        } catch (InterruptedException e) { }
        app_thread = null;
        browser = null;
        squeak("VRML97 viewer freed. Applet stopped.");
    }


    /** Instantiate and initialize VR
     */
    private void startViewer()
    {
        squeak("Looking for the VRML97 viewer...");
        
        // Up to ten tries 500 ms apart, about five seconds in all.
        for(int i=0; i < 10; i++) {     // timeout after 5 secs.
            browser = Browser.getBrowser(this);
            if (browser != null)
                break;
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) { }
        }
        
        if (browser==null) {
            // try undocumented
            squeak("Can't find the VRML97 viewer. Trying undocumented calls...");
            browser = new Browser();
            for(int i=0; i < 10; i++) {
                try
                {
                    // A probe: InvalidNodeException means the call reached the viewer and counts
                    // as success; only UnsatisfiedLinkError leads to another try.
                    browser.getNode("bla");
                    break; // ok 
                }
                catch (InvalidNodeException e)
                {
                    // yes, this is how we know           
                    break; // ok
                }
                catch (UnsatisfiedLinkError e) 
                {
                    // After the tenth failed probe the browser is dropped, so the check below
                    // reports the error.
                    if (i == 9)
                        browser = null;
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException ee) { }
                }
            }
        }
        
        if (browser == null) {
            say("Error: Can't access the VRML97 viewer.");
            return;
        }
        
        squeak("VRML97 viewer detected and utilized.");

        // wait until the scene is loaded, if the viewer can tell
        try {
        	// Looked up reflectively because a viewer may lack isSceneLoaded; any exception ends
        	// the wait silently, while a false result is polled every second with no limit.
        	Method meth = browser.getClass().getMethod("isSceneLoaded", null);
	        while (!((Boolean) meth.invoke(browser, null)).booleanValue()) {
	            try {
	                Thread.sleep(1000);
	            } catch (InterruptedException e) { }
	        }
        } catch (Exception e) { }
    
    }


    public void run()
    {
        // Null when init stopped on a missing or bad parameter, so no client is created.
        if (document_url == null)
            return;
        client = new VRMLClient(document_url.getHost(), vr_port, browser, this, world_requested);
        client.run_loop();
    }


    public void gotoBackPage()
    {
        try {
            // Same host and port as the page with an empty path, opened in the applet's own frame.
            URL back_url = new URL("http", document_url.getHost(), document_url.getPort(), "");
            getAppletContext().showDocument(back_url, "_self");
        } catch (MalformedURLException e) {
            say("Can't find the main page.");
        }
    }


}
