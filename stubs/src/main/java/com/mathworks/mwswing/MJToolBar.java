// Stand-in for the maker's Swing extension MJToolBar: a plain JToolBar.
package com.mathworks.mwswing;

public class MJToolBar extends javax.swing.JToolBar {
    public MJToolBar() {
        super();
    }

    public MJToolBar(int a0) {
        super(a0);
    }

    public MJToolBar(java.lang.String a0) {
        super(a0);
    }

    public MJToolBar(java.lang.String a0, int a1) {
        super(a0, a1);
    }

    private boolean fMorePopupEnabled = true;

    /** Whether items that do not fit are offered in a "more" popup; stored only. */
    public void setMorePopupEnabled(boolean enabled) {
        fMorePopupEnabled = enabled;
    }

    /** Adds a toggle button for the action; an MJAbstractAction takes the button's state as its selected state. */
    public javax.swing.JToggleButton addToggle(javax.swing.Action action) {
        javax.swing.JToggleButton button = new javax.swing.JToggleButton(action);
        if (action instanceof MJAbstractAction) button.addItemListener((MJAbstractAction) action);
        button.setFocusable(false);
        add(button);
        return button;
    }

    /** Gives the tool bar the border of a tool bar shown inside a tool's window: none, here. */
    public void setInsideToolbarBorder() {
        setBorder(javax.swing.BorderFactory.createEmptyBorder());
    }

    /** Adds a small empty space. */
    public void addGap() {
        add(javax.swing.Box.createRigidArea(new java.awt.Dimension(3, 3)));
    }

    /** Adds an empty gap of the given width. */
    public void addGap(int width) {
        addSeparator(new java.awt.Dimension(width, width));
    }

    /** Makes a button behave like a toolbar button: it takes no focus. */
    public static void configureButton(javax.swing.AbstractButton button) {
        button.setFocusable(false);
    }

    /** The border of a tool bar button that shows only while the mouse is over it. */
    public static javax.swing.border.Border getFlyOverBorder() {
        return javax.swing.BorderFactory.createEmptyBorder(2, 2, 2, 2);
    }

    /** The pressed look of an icon on the Mac: the icon, darkened. */
    public static javax.swing.Icon createMacPressedIcon(javax.swing.Icon icon) {
        if (!(icon instanceof javax.swing.ImageIcon)) {
            return icon;
        }
        java.awt.Image image = ((javax.swing.ImageIcon) icon).getImage();
        java.awt.image.BufferedImage dark = new java.awt.image.BufferedImage(icon.getIconWidth(), icon.getIconHeight(),
            java.awt.image.BufferedImage.TYPE_INT_ARGB);
        java.awt.Graphics2D g = dark.createGraphics();
        g.drawImage(image, 0, 0, null);
        g.setComposite(java.awt.AlphaComposite.SrcAtop);
        g.setColor(new java.awt.Color(0, 0, 0, 64));
        g.fillRect(0, 0, dark.getWidth(), dark.getHeight());
        g.dispose();
        return new javax.swing.ImageIcon(dark);
    }

    /** A separator that draws its line between tool bar buttons, across the tool bar's orientation. */
    public static class VisibleSeparator extends javax.swing.JSeparator {
        public VisibleSeparator(int toolbarOrientation) {
            super(toolbarOrientation == HORIZONTAL ? VERTICAL : HORIZONTAL);
            setMaximumSize(toolbarOrientation == HORIZONTAL ? new java.awt.Dimension(8, Short.MAX_VALUE)
                : new java.awt.Dimension(Short.MAX_VALUE, 8));
        }
    }

    /** Armed while the mnemonic key is held; subclasses then show the mnemonics of their items. */
    public void setArmed(boolean armed) {
    }

    /** Lets go of the tool bar's buttons and their actions. */
    public void dispose() {
        removeAll();
    }
}
