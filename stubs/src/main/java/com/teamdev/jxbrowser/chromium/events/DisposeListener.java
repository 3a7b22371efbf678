// Stand-in for the embedded Chromium browser engine, which is not rebuilt: told when a browser is disposed.
package com.teamdev.jxbrowser.chromium.events;

public interface DisposeListener<T> {
    void onDisposed(DisposeEvent<T> event);
}
