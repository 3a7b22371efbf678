// Stand-in for the maker's file-browser API: the decorations a plug-in puts on an entry.
package com.mathworks.matlab.api.explorer;

public interface FileDecorations {
}
