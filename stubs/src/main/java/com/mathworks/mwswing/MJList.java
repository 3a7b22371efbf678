// Stand-in for the maker's Swing extension MJList: a plain JList.
package com.mathworks.mwswing;

public class MJList<E> extends javax.swing.JList<E> {
    public MJList(javax.swing.ListModel<E> a0) {
        super(a0);
    }

    public MJList(E[] a0) {
        super(a0);
    }

    public MJList(java.util.Vector<? extends E> a0) {
        super(a0);
    }

    /** Shows the whole text of an item cut short by the list's width as the item's tool tip. */
    public void setCellViewerEnabled(boolean enabled) {
        setToolTipText(enabled ? "" : null);
    }

    public String getToolTipText(java.awt.event.MouseEvent event) {
        int index = locationToIndex(event.getPoint());
        if (getToolTipText() == null || index < 0) {
            return super.getToolTipText(event);
        }
        Object value = getModel().getElementAt(index);
        return value == null ? null : value.toString();
    }

    public MJList() {
        super();
    }

    /** A right click selects the item under the mouse, as a left click does. */
    public void setRightSelectionEnabled(boolean enabled) {
        if (enabled && getClientProperty("RightSelection") == null) {
            putClientProperty("RightSelection", Boolean.TRUE);
            addMouseListener(new java.awt.event.MouseAdapter() {
                public void mousePressed(java.awt.event.MouseEvent e) {
                    if (javax.swing.SwingUtilities.isRightMouseButton(e)) {
                        int index = locationToIndex(e.getPoint());
                        if (index >= 0 && !isSelectedIndex(index)) {
                            setSelectedIndex(index);
                        }
                    }
                }
            });
        }
    }
}
