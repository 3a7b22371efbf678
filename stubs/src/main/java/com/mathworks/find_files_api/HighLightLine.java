// Stand-in for the maker's Find Files programming interface: whether the editor highlights the line a
// file is opened at.
package com.mathworks.find_files_api;

public enum HighLightLine {
    HIGHLIGHT_LINE_IN_EDITOR(true), DO_NOT_HIGHLIGHT_LINE_IN_EDITOR(false);

    private final boolean fHighlight;

    HighLightLine(boolean highlight) {
        fHighlight = highlight;
    }

    public boolean highlightInEditor() {
        return fHighlight;
    }
}
