// Stand-in for the maker's Swing start-up for windows shown without the engine: installs the platform's
// look and feel.
package com.mathworks.mwswing;

import javax.swing.UIManager;

public class MJStartup {
    public static void init() {
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
            // The default look and feel stays.
        }
    }
}
