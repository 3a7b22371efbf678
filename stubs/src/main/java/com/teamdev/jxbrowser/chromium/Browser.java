// Stand-in for the embedded Chromium browser engine (a commercial library that no registry serves), which is not
// rebuilt: a browser that loads and draws nothing; disposing it tells its listeners.
package com.teamdev.jxbrowser.chromium;

import com.teamdev.jxbrowser.chromium.events.DisposeEvent;
import com.teamdev.jxbrowser.chromium.events.DisposeListener;
import com.teamdev.jxbrowser.chromium.events.TitleListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Browser {
    private final List<DisposeListener<Browser>> fDisposeListeners = new CopyOnWriteArrayList<DisposeListener<Browser>>();

    /** No page loads here, so no page title comes either. */
    public void loadURL(String url) {
    }

    public void addTitleListener(TitleListener listener) {
    }

    public void addDisposeListener(DisposeListener<Browser> listener) {
        fDisposeListeners.add(listener);
    }

    public void dispose() {
        for (DisposeListener<Browser> listener : fDisposeListeners) {
            listener.onDisposed(new DisposeEvent<Browser>(this));
        }
    }
}
