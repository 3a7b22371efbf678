// Stand-in for the maker's Swing extension MJFileChooser: a plain JFileChooser.
package com.mathworks.mwswing;

public class MJFileChooser extends javax.swing.JFileChooser {
    public MJFileChooser() {
        super();
    }

    public MJFileChooser(java.lang.String a0) {
        super(a0);
    }

    public MJFileChooser(java.io.File a0) {
        super(a0);
    }

    public MJFileChooser(javax.swing.filechooser.FileSystemView a0) {
        super(a0);
    }

    public MJFileChooser(java.io.File a0, javax.swing.filechooser.FileSystemView a1) {
        super(a0, a1);
    }

    public MJFileChooser(java.lang.String a0, javax.swing.filechooser.FileSystemView a1) {
        super(a0, a1);
    }
}
