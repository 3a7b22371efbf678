package com.melralix.event;

import com.melralix.IBrowserCanvas;

import java.util.EventObject;

/** A new, resized or closed browser window, with its size and, for a new one, its browser. */
public class WindowEvent extends EventObject {

    protected int width;

    protected int height;

    protected IBrowserCanvas popupBrowser;

    public WindowEvent(Object source) {
        super(source);
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public IBrowserCanvas getPopupBrowser() {
        return popupBrowser;
    }

    public void setPopupBrowser(IBrowserCanvas popupBrowser) {
        this.popupBrowser = popupBrowser;
    }
}
