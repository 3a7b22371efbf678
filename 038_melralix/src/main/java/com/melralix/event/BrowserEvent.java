package com.melralix.event;

import java.util.EventObject;

/**
 * A change in the browser's page: its address, title, a link under the pointer, or a
 * page about to load, which a listener may block.
 */
public class BrowserEvent extends EventObject {

    /** The switch that the protocol events read before taking their other branches (zero: the plain path). */
    public static int a;

    protected String url;

    protected String title;

    protected String link;

    protected boolean blockLoad;

    public BrowserEvent(Object source) {
        super(source);
    }

    public String getURL() {
        return url;
    }

    public void setURL(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    /** Keeps the page of this event from loading. */
    public void blockLoad() {
        blockLoad = true;
    }

    public boolean getBlockLoad() {
        return blockLoad;
    }
}
