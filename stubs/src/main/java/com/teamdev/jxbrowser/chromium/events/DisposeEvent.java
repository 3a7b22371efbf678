// Stand-in for the embedded Chromium browser engine, which is not rebuilt: a browser was disposed.
package com.teamdev.jxbrowser.chromium.events;

import java.util.EventObject;

public class DisposeEvent<T> extends EventObject {
    public DisposeEvent(T source) {
        super(source);
    }
}
