// Stand-in for the maker's start-up utility PostVMInit: the set-up that follows the Java VM's start when no
// engine has done it (a program started on its own). It sets the platform's look and feel.
package com.mathworks.util;

import javax.swing.UIManager;

public class PostVMInit {
    /** The flags (Swing set-up, then native set-up) are kept for the callers' form; the look and feel is set once. */
    public static void perform(boolean swing, boolean nativeSetup) {
        if (swing) {
            try {
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            } catch (Exception e) {
                // The default look and feel stays.
            }
        }
    }
}
