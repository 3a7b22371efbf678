// Stand-in for the maker's Swing extension MJUtilities: small Swing helpers.
package com.mathworks.mwswing;

public class MJUtilities {

    /** How far a check box's text stands from its left edge: the box's width and the gap after it. */
    public static int getCheckBoxIndent() {
        javax.swing.JCheckBox box = new javax.swing.JCheckBox();
        javax.swing.Icon icon = javax.swing.UIManager.getIcon("CheckBox.icon");
        return (icon == null ? 0 : icon.getIconWidth()) + box.getIconTextGap() + box.getInsets().left;
    }

    /** How far a radio button's text stands from its left edge: the button's width and the gap after it. */
    public static int getRadioButtonIndent() {
        javax.swing.JRadioButton button = new javax.swing.JRadioButton();
        javax.swing.Icon icon = javax.swing.UIManager.getIcon("RadioButton.icon");
        return (icon == null ? 0 : icon.getIconWidth()) + button.getIconTextGap() + button.getInsets().left;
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

    /** Runs the task on the event thread after the delay. */
    public static void invokeLater(Runnable task, int delay, java.util.concurrent.TimeUnit unit) {
        javax.swing.Timer timer = new javax.swing.Timer((int) unit.toMillis(delay), e -> task.run());
        timer.setRepeats(false);
        timer.start();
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

    /** Runs the task now when called on the event thread, else queues it there. */
    public static void runOnEventDispatchThread(Runnable task) {
        if (java.awt.EventQueue.isDispatchThread()) {
            task.run();
        } else {
            java.awt.EventQueue.invokeLater(task);
        }
    }

    public static <T> void runOnEventDispatchThread(final com.mathworks.util.ParameterRunnable<T> task, final T value) {
        runOnEventDispatchThread(new Runnable() {
            public void run() {
                task.run(value);
            }
        });
    }

    /** Records the key-binding context the component belongs to (the desktop-wide bindings are not applied here). */
    public static void registerWithKeyBindingManager(javax.swing.JComponent component,
                                                     com.mathworks.services.binding.MatlabKeyBindings manager, String context) {
        component.putClientProperty("KeyBindingContext", context);
    }

    /** Prepares the JIDE components for use: nothing to do for the open JIDE layer used here. */
    public static void initJIDE() {
    }

    /** Whether the desktop runs a high-contrast colour scheme: never here. */
    public static boolean isHighContrast() {
        return false;
    }

    /** The context-menu gesture of the Macintosh (a control-click); false elsewhere. */
    public static boolean isMacintoshPopupTrigger(java.awt.event.MouseEvent event) {
        return com.mathworks.util.PlatformInfo.isMacintosh() && event.isPopupTrigger();
    }

    /**
     * Completes on release the selection change that a press on the row left undone: a plain click
     * selects only the row, a control-click toggles it.
     */
    public static void handleMouseReleased(java.awt.event.MouseEvent event, int row, javax.swing.ListSelectionModel selection) {
        if (event.isShiftDown()) {
            return;
        }
        if (event.isControlDown() || event.isMetaDown()) {
            selection.removeSelectionInterval(row, row);
        } else {
            selection.setSelectionInterval(row, row);
        }
    }
}
