// Stand-in for the maker's Swing extension MJTextField: a JTextField that may carry a context menu
// and select its text when focused.
package com.mathworks.mwswing;

public class MJTextField extends javax.swing.JTextField {
    public MJTextField() {
        super();
    }

    public MJTextField(java.lang.String a0) {
        super(a0);
    }

    public MJTextField(int a0) {
        super(a0);
    }

    public MJTextField(java.lang.String a0, int a1) {
        super(a0, a1);
    }

    public MJTextField(javax.swing.text.Document a0, java.lang.String a1, int a2) {
        super(a0, a1, a2);
    }

    /** Removes the context menu. */
    public void removeContextMenu() {
        setComponentPopupMenu(null);
    }

    /** Shows the menu on the field's popup gesture. */
    public void addContextMenu(javax.swing.JPopupMenu menu) {
        setComponentPopupMenu(menu);
    }

    private java.awt.event.FocusListener fSelectAllOnFocus;

    /** Whether the whole text is selected when the field gains the focus. */
    public void setSelectAllOnFocus(boolean select) {
        if (fSelectAllOnFocus != null) {
            removeFocusListener(fSelectAllOnFocus);
            fSelectAllOnFocus = null;
        }
        if (select) {
            fSelectAllOnFocus = new java.awt.event.FocusAdapter() {
                public void focusGained(java.awt.event.FocusEvent e) {
                    selectAll();
                }
            };
            addFocusListener(fSelectAllOnFocus);
        }
    }
}
