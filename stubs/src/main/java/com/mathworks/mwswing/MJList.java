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

    public MJList() {
        super();
    }
}
