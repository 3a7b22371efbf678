// Stand-in for the maker's later desktop framework: the tags of the standard menu items, by which a client's
// actions stand in for the desktop's.
package com.mathworks.widgets.desk;

public enum DTMenuMergeTag {
    CUT, COPY, UNDO, SELECT_ALL, PRINT, PRINT_SELECTION, PAGE_SETUP
}
