package com.melralix.event;

import java.util.EventObject;

/** A status text that the page's script sets. */
public class JavascriptEvent extends EventObject {

    protected String status;

    public JavascriptEvent(Object source) {
        super(source);
    }

    public String getJavascriptStatus() {
        return status;
    }

    public void setJavascriptStatus(String status) {
        this.status = status;
    }
}
