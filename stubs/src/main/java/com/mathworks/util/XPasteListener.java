// Stand-in for the maker's utility library XPasteListener: told of an X selection paste.
package com.mathworks.util;

public interface XPasteListener {
    void pasteSelection(String selection);
}
