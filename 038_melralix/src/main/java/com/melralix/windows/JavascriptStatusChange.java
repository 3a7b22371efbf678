/*
 * Carries a JavaScript status text from construction to propogate, which wraps it in a
 * JavascriptEvent for the parent canvas and hands it to that canvas's status-change propagator.
 */
package com.melralix.windows;

import com.melralix.event.JavascriptEvent;

public class JavascriptStatusChange extends CanvasEventTask
{

    String status;

    public JavascriptStatusChange(NativeBrowserCanvas parent, String statusText)
    {
        super(parent);
        status = statusText;
    }

    public void propogate()
    {
        JavascriptEvent javascriptevent = new JavascriptEvent(canvas);
        javascriptevent.setJavascriptStatus(status);
        canvas.javascriptStatusChangePropogator(javascriptevent);
    }
}
