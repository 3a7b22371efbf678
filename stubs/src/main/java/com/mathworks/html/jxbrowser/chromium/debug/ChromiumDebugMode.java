// Stand-in for the maker's debug switch of its embedded Chromium browser engine, which is not rebuilt: no browser of
// that engine starts here, so none is ever debugged and the listener is never told of one.
package com.mathworks.html.jxbrowser.chromium.debug;

import com.mathworks.html.HtmlDataListener;

public enum ChromiumDebugMode {
    DISABLED;

    /** The listener told of each browser started for debugging on the port. */
    public static void useListener(HtmlDataListener<ChromiumDebugSettings> listener, int port) {
    }

    public static void setDebugMode(ChromiumDebugMode mode) {
    }
}
