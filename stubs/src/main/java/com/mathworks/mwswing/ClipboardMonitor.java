// Stand-in for the maker's Swing extension ClipboardMonitor: watches the system clipboard and tells its
// listeners the flavours of its new content.
package com.mathworks.mwswing;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ClipboardMonitor {
    private static final List<ClipboardListener> sListeners = new CopyOnWriteArrayList<ClipboardListener>();
    private static boolean sWatching;

    public static synchronized void addListener(ClipboardListener listener) {
        sListeners.add(listener);
        if (!sWatching) {
            sWatching = true;
            try {
                Toolkit.getDefaultToolkit().getSystemClipboard().addFlavorListener(e -> {
                    DataFlavor[] flavors = getFlavors();
                    for (ClipboardListener l : sListeners) {
                        l.clipboardContentTypeChanged(flavors);
                    }
                });
            } catch (RuntimeException headless) {
                // No system clipboard: nothing to watch.
            }
        }
    }

    /** The flavours the clipboard offers now, or null when it cannot be read. */
    public static DataFlavor[] getFlavors() {
        try {
            return Toolkit.getDefaultToolkit().getSystemClipboard().getAvailableDataFlavors();
        } catch (RuntimeException e) {
            return null;
        }
    }
}
