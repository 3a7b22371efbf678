// Stand-in for the maker's docking desktop framework: DTLocation, where a client is placed in its frame
// (a tab index; -1 for the end), or the bounds of a window of its own.
package com.mathworks.mwswing.desk;

public class DTLocation {
    private final int fIndex;

    public DTLocation(int index) {
        fIndex = index;
    }

    public int getIndex() {
        return fIndex;
    }
    /** The place of that index among the clients of a frame. */
    public static DTLocation create(int index) {
        return new DTLocation(index);
    }

    /** A location named by the frame's side ("EE", "SS", ...); this frame places every client at the end. */
    public static DTLocation create(String where) {
        return new DTLocation(-1);
    }
    private java.awt.Rectangle fExternalBounds;

    /**
     * A location in a window of its own at x, y of width w and height h. The desktop uses it when it has no
     * main frame; with one, the client goes at the end of the main frame.
     */
    public static DTLocation createExternal(int x, int y, int w, int h) {
        DTLocation location = new DTLocation(-1);
        location.fExternalBounds = new java.awt.Rectangle(x, y, w, h);
        return location;
    }

    /** A location in a window of its own, placed by the desktop. */
    public static DTLocation createExternal() {
        return createExternal(40, 40, 800, 600);
    }

    /** The bounds of the window of its own, or null for a place in a frame. */
    public java.awt.Rectangle getExternalBounds() {
        return fExternalBounds;
    }
}
