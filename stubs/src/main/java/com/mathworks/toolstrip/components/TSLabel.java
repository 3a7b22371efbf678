// Stand-in for the maker's tool strip framework (not rebuilt): a label of the tool strip.
package com.mathworks.toolstrip.components;

import javax.swing.JLabel;

public class TSLabel extends JLabel {
    public TSLabel(String text) {
        super(text);
    }
}
