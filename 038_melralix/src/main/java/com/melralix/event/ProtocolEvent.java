package com.melralix.event;

import com.melralix.event.internal.EventListenerManager;

import java.util.EventObject;

/**
 *
 * <p> This event is used to register custom protocols,
 * such as pop3, dict, pti, etc. A protocol event can occur
 * in the following scenarios:
 * <br> 
 * <br>1. When a form's action property tells the browser to query a given url.
 * <br>2. When a user attempts to navigate the browser to a given URL, using the <b>IBrowserCanvas.loadURL(String url)</b> method, or by typing
 * the url into the address bar of the browser.
 * 
 * <p>
 * <br>
 * Using the POST method for requests is also possible within this class. Consider the following example:<br><br>
 *<pre>
 * <code>nbc.loadURL("POST::myside.example:::value=5&x=3");</code> 
 *  . . .
 * <code>public void onRequest(ProtocolEvent event)
    {
        event.onStartRequest("Hello");
        event.onDataAvailable("<HTML><B>Hello</b>!</HTML>".getBytes());
        event.onStopRequest(ProtocolEvent.REQUEST_OK);
    }</code>
</pre> 
 * 
 * <code>value</code> and <code>x</code> with values <code>5</code> and <code>3</code> respectively, are submitted as POST data with the request.
 *
 *<p> Another use for the ProtocolEvent is to create a "new protocol". When a user types myhello://www.website.example,
 * if the receiving string is cancelled, after spawning a dialog for requesting additional information about
 * what the user was looking for it would be possible to use code similiar to the following:<br>
 * 
<pre>
<code>
public void onRequest(ProtocolEvent event)
    {
        event.onStartRequest("Hello");
        event.onDataAvailable("Hello!".getBytes());
        event.onStopRequest(ProtocolEvent.REQUEST_OK);
    }
  </code>
</pre>
 *
 *<p> After canceling the
 * request, and sending a string, a simple dialog opens, and asks for additional information, it would be possible to
 * return a result by sending the value to onStartRequest, which would deliver a simple webpage back to the browser.
 *</p>
 */
public class ProtocolEvent extends EventObject
{

    /** Indicates success. */
    public static int REQUEST_OK = 0x00;
    /** Indicates failure. */
    public static int REQUEST_FAILED = 0x01;
    
    int type = 0;
    int id = 0;
    int flags = 0;
    String url; 
    
    public ProtocolEvent(Object source, int type, String url, int id, int flags)
    {
        super(source);
        this.url = url;
        this.type = type;
        this.id = id;
        this.flags = flags;
        this.postData = "";
    }
    
    public ProtocolEvent(Object source, int type, String url, int id, int flags, String postData)
    {
        super(source);
        this.url = url;
        this.type = type;
        this.id = id;
        this.flags = flags;
        this.postData = postData; 
        if(EventListenerManager.toggle)
        {
            BrowserEvent.a++;
        }
    }

    /**
     * <br><br>example:
<pre><code>
public void onRequest(ProtocolEvent event)
    {
        System.out.println("Received request = "+event.getURL());
        event.onStartRequest("Hello");
        event.onDataAvailable("Hello!".getBytes());
        event.onStopRequest(ProtocolEvent.REQUEST_OK);
    }
</code></pre>
     */
    public void onStartRequest(String mimeType)
    {
        int state = BrowserEvent.a;
        if(source instanceof com.melralix.windows.NativeBrowserCanvas)
        {
            ((com.melralix.windows.NativeBrowserCanvas)source).protocolOnStartRequest(id, mimeType);
            if(state == 0)
                return;
        }
        if(source instanceof com.melralix.linux.MozillaBrowserCanvas) 
        {
            ((com.melralix.linux.MozillaBrowserCanvas)source).protocolOnStartRequest(id, mimeType); 
            if(state == 0)
                return;
        }
        if(source instanceof com.melralix.osx.NativeBrowserCanvas)
        {
            ((com.melralix.osx.NativeBrowserCanvas)source).protocolOnStartRequest(id, mimeType);
        }
    }

    public void onStopRequest(int status)
    {
        int state = BrowserEvent.a;
        if(source instanceof com.melralix.windows.NativeBrowserCanvas)
        {
            ((com.melralix.windows.NativeBrowserCanvas)source).protocolOnStopRequest(status, id);
            if(state == 0)
                return;
        }
        if(source instanceof com.melralix.linux.MozillaBrowserCanvas) 
        {
            ((com.melralix.linux.MozillaBrowserCanvas)source).protocolOnStopRequest(status, id);
            if(state == 0)
                return;
        }
        if(source instanceof com.melralix.osx.NativeBrowserCanvas)
        {
            ((com.melralix.osx.NativeBrowserCanvas)source).protocolOnStopRequest(status, id);
        }
    }

    public void onDataAvailable(byte data[])
    {
        int state = BrowserEvent.a;
        if(source instanceof com.melralix.windows.NativeBrowserCanvas)
        {
            ((com.melralix.windows.NativeBrowserCanvas)source).protocolOnDataAvailable(data, id);
            if(state == 0)
                return;
        }
        if(source instanceof com.melralix.linux.MozillaBrowserCanvas) 
        {
            ((com.melralix.linux.MozillaBrowserCanvas)source).protocolOnDataAvailable(data, id);
            if(state == 0)
                return;
        }
        if(source instanceof com.melralix.osx.NativeBrowserCanvas)
        {
            ((com.melralix.osx.NativeBrowserCanvas)source).protocolOnDataAvailable(data, id);
        }
    }

    /**
     * Retrieves the URL of the requested page.
     */
    public String getURL()
    {
        return url;
    }

    String postData; 
    
    /**
     * If the user submitted a POST request, this method will 
     * return the value submitted.
     */
    public String getPOSTData()
    {
        return postData;
    }
}
