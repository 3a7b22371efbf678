// Stand-in for the maker's Swing extension MJComboBox: a plain JComboBox.
package com.mathworks.mwswing;

public class MJComboBox<E> extends javax.swing.JComboBox<E> {
    public MJComboBox(javax.swing.ComboBoxModel<E> a0) {
        super(a0);
    }

    public MJComboBox(E[] a0) {
        super(a0);
    }

    public MJComboBox(java.util.Vector<E> a0) {
        super(a0);
    }

    public MJComboBox() {
        super();
    }
}
