// Stand-in for the maker's Swing extension MJEditorPane: a plain JEditorPane.
package com.mathworks.mwswing;

public class MJEditorPane extends javax.swing.JEditorPane {
    public MJEditorPane(java.net.URL page) throws java.io.IOException {
        super(page);
    }

    public MJEditorPane(String url) throws java.io.IOException {
        super(url);
    }

    public MJEditorPane() {
        super();
    }

    public MJEditorPane(java.lang.String a0, java.lang.String a1) {
        super(a0, a1);
    }
}
