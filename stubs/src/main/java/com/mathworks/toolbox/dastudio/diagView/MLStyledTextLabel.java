// Stand-in for the maker's diagram-view styled text label: a label whose text may be plain or HTML.
package com.mathworks.toolbox.dastudio.diagView;

public class MLStyledTextLabel extends javax.swing.JLabel {
    public MLStyledTextLabel(String text) {
        super(text);
    }
}
