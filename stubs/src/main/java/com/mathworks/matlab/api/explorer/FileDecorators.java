// Stand-in for the maker's file-browser API: the decorations a browser may put on an entry.
package com.mathworks.matlab.api.explorer;

public interface FileDecorators {
    /** Puts the decoration on the entry with its value. */
    void set(CoreFileDecoration decoration, Object value);
}
