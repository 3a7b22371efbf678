package com.mathworks.page.basicfit;

/**
 * The pluggable basic-fit information window. Nothing here opens one (the engine's scripts would),
 * so there is never an open window to adjust.
 */
public class BasicfitInfo {

    /** The open information window: none. */
    public static BasicfitInfo getInfoWindow() {
        return null;
    }

    /** Shows the contents of the named kind, such as the current figure's ("current_figure"). */
    public void adjustContents(String kind) {
    }
}
