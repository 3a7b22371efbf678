package com.melralix.windows;

import com.melralix.event.JavascriptEvent;

public class JavascriptStatusChange extends h
{

    String status;

    public JavascriptStatusChange(NativeBrowserCanvas ka, String s)
    {
        super(ka);
        status = s;
    }

    public void propogate()
    {
        JavascriptEvent javascriptevent = new JavascriptEvent(a);
        javascriptevent.setJavascriptStatus(status);
        a.javascriptStatusChangePropogator(javascriptevent);
    }
}
