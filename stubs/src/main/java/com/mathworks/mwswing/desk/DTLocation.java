// Stand-in for the maker's docking desktop framework: DTLocation, where a client is placed in its frame
// (a tab index; -1 for the end).
package com.mathworks.mwswing.desk;

public class DTLocation {
    private final int fIndex;

    public DTLocation(int index) {
        fIndex = index;
    }

    public int getIndex() {
        return fIndex;
    }
    /** A location named by the frame's side ("EE", "SS", ...); this frame places every client at the end. */
    public static DTLocation create(String where) {
        return new DTLocation(-1);
    }
    /** A location in a window of its own at x, y of width w and height h; this frame places it at the end. */
    public static DTLocation createExternal(int x, int y, int w, int h) {
        return new DTLocation(-1);
    }
}
