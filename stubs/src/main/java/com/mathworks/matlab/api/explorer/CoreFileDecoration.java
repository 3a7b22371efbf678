// Stand-in for the maker's file-browser API of the later desktop: the decorations that every file browser shows
// for an entry, its type's name and its icon.
package com.mathworks.matlab.api.explorer;

public enum CoreFileDecoration {
    TYPE_NAME, ICON
}
