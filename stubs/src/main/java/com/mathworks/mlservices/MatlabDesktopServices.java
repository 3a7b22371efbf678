// Stand-in for the maker's desktop service registry: getDesktop gives the docking desktop that hosts the
// tools' windows: the first desktop whose main frame was built (the engine's desktop, when it has started
// one). With none, a plain one is made with its main frame on first use.
package com.mathworks.mlservices;

import com.mathworks.mwswing.desk.Desktop;

public class MatlabDesktopServices {
    private static Desktop sDesktop;

    public static synchronized Desktop getDesktop() {
        if (sDesktop == null) {
            Desktop plain = new Desktop("Desktop", false) { };
            plain.initMainFrame(false, false, false);
            sDesktop = plain;
        }
        return sDesktop;
    }

    /** Told by a desktop that has built its main frame; the first one becomes the registry's desktop. */
    public static synchronized void desktopStarted(Desktop desktop) {
        if (sDesktop == null) {
            sDesktop = desktop;
        }
    }
}
