// Stand-in for the maker's Swing extension MJFullWindowRegistry: the windows that are showing with
// their own native peer, registered while the peer lives.
package com.mathworks.mwswing.window;

import java.awt.Window;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MJFullWindowRegistry {
    private static final List<Window> sWindows = new CopyOnWriteArrayList<Window>();

    private MJFullWindowRegistry() {
    }

    public static void register(Window window) {
        sWindows.add(window);
    }

    public static void unregister(Window window) {
        sWindows.remove(window);
    }
}
