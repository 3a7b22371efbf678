// Stand-in for the maker's Swing extension MJClipboard: the system clipboard, and the X selection where
// the platform has one (else a selection kept here).
package com.mathworks.mwswing.datatransfer;

import com.mathworks.util.XPasteListener;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;

public class MJClipboard {
    private static final MJClipboard sInstance = new MJClipboard();
    private final Clipboard fLocal = new Clipboard("local");
    private final Clipboard fLocalSelection = new Clipboard("selection");

    public static MJClipboard getMJClipboard() {
        return sInstance;
    }

    private Clipboard clipboard() {
        try {
            return Toolkit.getDefaultToolkit().getSystemClipboard();
        } catch (RuntimeException headless) {
            return fLocal;
        }
    }

    private Clipboard selection() {
        try {
            Clipboard c = Toolkit.getDefaultToolkit().getSystemSelection();
            return c != null ? c : fLocalSelection;
        } catch (RuntimeException headless) {
            return fLocalSelection;
        }
    }

    public void setContents(String text, ClipboardOwner owner) {
        StringSelection s = new StringSelection(text);
        clipboard().setContents(s, owner != null ? owner : s);
    }

    public Transferable getContents(Object requestor) {
        return clipboard().getContents(requestor);
    }

    public void setXSelectionContents(String text) {
        if (text != null) {
            StringSelection s = new StringSelection(text);
            selection().setContents(s, s);
        }
    }

    /** Hands the X selection's text (or null) to the listener. */
    public void getXSelectionContents(XPasteListener listener) {
        String text = null;
        try {
            Transferable t = selection().getContents(this);
            if (t != null && t.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                text = (String) t.getTransferData(DataFlavor.stringFlavor);
            }
        } catch (Exception e) {
            text = null;
        }
        listener.pasteSelection(text);
    }
}
