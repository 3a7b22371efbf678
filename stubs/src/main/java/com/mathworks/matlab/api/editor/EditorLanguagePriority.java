// Stand-in for the maker's editor programming interface: EditorLanguagePriority, which of two languages claiming one extension wins.
package com.mathworks.matlab.api.editor;

public enum EditorLanguagePriority {
    PRODUCT
}
