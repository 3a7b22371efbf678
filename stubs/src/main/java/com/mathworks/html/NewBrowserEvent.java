// Stand-in for the maker's browser library: a page asks for a new browser window on an address.
package com.mathworks.html;

public class NewBrowserEvent extends java.util.EventObject {
    private Url fUrl;
    private final boolean fSelect;

    public NewBrowserEvent(Object source, Url url, boolean select) {
        super(source);
        fUrl = url;
        fSelect = select;
    }

    public Url getRequestedUrl() {
        return fUrl;
    }

    public void setRequestedUrl(Url url) {
        fUrl = url;
    }

    public boolean isSelectBrowser() {
        return fSelect;
    }
}
