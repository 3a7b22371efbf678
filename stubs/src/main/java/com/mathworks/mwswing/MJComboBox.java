// Stand-in for the maker's Swing extension MJComboBox: a JComboBox whose editor is an MJTextField.
package com.mathworks.mwswing;

public class MJComboBox<E> extends javax.swing.JComboBox<E> {
    public MJComboBox(javax.swing.ComboBoxModel<E> a0) {
        super(a0);
        setEditor(new TextFieldEditor());
    }

    public MJComboBox(E[] a0) {
        super(a0);
        setEditor(new TextFieldEditor());
    }

    public MJComboBox(java.util.Vector<E> a0) {
        super(a0);
        setEditor(new TextFieldEditor());
    }

    public MJComboBox(java.util.List<E> a0) {
        this(new java.util.Vector<E>(a0));
    }

    public MJComboBox() {
        super();
        setEditor(new TextFieldEditor());
    }

    /** Shows the whole text of the selected item as the box's tool tip (the box may cut it short). */
    public void setTipWhenTruncatedEnabled(boolean enabled) {
        setToolTipText(null);
        if (enabled) {
            addActionListener(e -> setToolTipText(getSelectedItem() == null ? null : getSelectedItem().toString()));
        }
    }

    /** The editor of an editable combo box: its component is an MJTextField. */
    private static class TextFieldEditor extends javax.swing.plaf.basic.BasicComboBoxEditor {
        protected javax.swing.JTextField createEditorComponent() {
            MJTextField field = new MJTextField("", 9);
            field.setBorder(null);
            return field;
        }
    }
}
