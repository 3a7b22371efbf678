// Stand-in for the embedded Chromium browser engine, which is not rebuilt: told when a page's title changes.
package com.teamdev.jxbrowser.chromium.events;

public interface TitleListener {
    void onTitleChange(TitleEvent event);
}
