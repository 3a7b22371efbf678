// Stand-in for the maker's desktop service registry: getDesktop gives the docking desktop that hosts the
// tools' windows. With no desktop started by the engine, a plain one is made with its main frame on first use.
package com.mathworks.mlservices;

import com.mathworks.mwswing.desk.Desktop;

public class MatlabDesktopServices {
    private static Desktop sDesktop;

    public static synchronized Desktop getDesktop() {
        if (sDesktop == null) {
            sDesktop = new Desktop("Desktop", false) { };
            sDesktop.initMainFrame(false, false, false);
        }
        return sDesktop;
    }
}
