// Stand-in for the maker's Swing extension ClipboardListener: told the flavours of the clipboard's new content.
package com.mathworks.mwswing;

public interface ClipboardListener extends java.util.EventListener {
    void clipboardContentTypeChanged(java.awt.datatransfer.DataFlavor[] flavors);
}
