// Stand-in for the maker's Swing extension MJUtilities: small Swing helpers.
package com.mathworks.mwswing;

public class MJUtilities {

    /** How far a check box's text stands from its left edge: the box's width and the gap after it. */
    public static int getCheckBoxIndent() {
        javax.swing.JCheckBox box = new javax.swing.JCheckBox();
        javax.swing.Icon icon = javax.swing.UIManager.getIcon("CheckBox.icon");
        return (icon == null ? 0 : icon.getIconWidth()) + box.getIconTextGap() + box.getInsets().left;
    }

    private static final java.util.ResourceBundle sRes = java.util.ResourceBundle.getBundle("com.mathworks.mwswing.MJResources");

    /** A string of the library's own bundle. */
    public static String intlString(String key) {
        return sRes.getString(key);
    }

    /** The text without its mnemonic marker: "&File" becomes "File", "&&" stays one "&". */
    public static String exciseAmpersand(String text) {
        return text == null ? null : text.replace("&&", "\0").replace("&", "").replace("\0", "&");
    }

    public static int getCaretBlinkRate() {
        Object rate = java.awt.Toolkit.getDefaultToolkit().getDesktopProperty("awt.cursorBlinkRate");
        return rate instanceof Integer ? (Integer) rate : 500;
    }

    /** The colours of a selection in a component that does not have the focus: a light grey one. */
    public static java.awt.Color getSecondarySelectionBackground(javax.swing.JComponent text) {
        return new java.awt.Color(0xD4D4D4);
    }

    public static java.awt.Color getSecondarySelectionForeground(javax.swing.JComponent text) {
        return text.getForeground();
    }

    /** A press that comes before a context menu on this platform. */
    public static boolean isPopupPrecursor(java.awt.event.MouseEvent event) {
        return event.isPopupTrigger() || javax.swing.SwingUtilities.isRightMouseButton(event);
    }

    public static void beep() {
        java.awt.Toolkit.getDefaultToolkit().beep();
    }
}
