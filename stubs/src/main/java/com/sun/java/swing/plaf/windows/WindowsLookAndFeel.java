// Stand-in for the Windows look and feel of the Java runtime on Windows, which the runtime here does not
// have: JIDE's styled label (jide-oss) asks whether it is the look and feel in use before it paints. It is
// never installed, so it never is.
package com.sun.java.swing.plaf.windows;

public class WindowsLookAndFeel extends javax.swing.plaf.basic.BasicLookAndFeel {
    /** Whether mnemonics are hidden until Alt is pressed; only this look and feel hides them. */
    public static boolean isMnemonicHidden() {
        return false;
    }

    public String getName() {
        return "Windows";
    }

    public String getID() {
        return "Windows";
    }

    public String getDescription() {
        return "The Windows look and feel";
    }

    public boolean isNativeLookAndFeel() {
        return false;
    }

    public boolean isSupportedLookAndFeel() {
        return false;
    }
}
