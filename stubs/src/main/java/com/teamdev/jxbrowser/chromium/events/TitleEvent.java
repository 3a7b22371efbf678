// Stand-in for the embedded Chromium browser engine, which is not rebuilt: a page's title changed.
package com.teamdev.jxbrowser.chromium.events;

import java.util.EventObject;

public class TitleEvent extends EventObject {
    private final String fTitle;

    public TitleEvent(Object source, String title) {
        super(source);
        fTitle = title;
    }

    public String getTitle() {
        return fTitle;
    }
}
