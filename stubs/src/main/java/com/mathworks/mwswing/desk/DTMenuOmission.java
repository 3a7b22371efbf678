// Stand-in for the maker's docking desktop framework: DTMenuOmission, placed in a client's menu bar, tells
// the frame to leave out the menu with its tag.
package com.mathworks.mwswing.desk;

public class DTMenuOmission extends javax.swing.JComponent {
    private final DTMenuMergeTag fTag;

    public DTMenuOmission(DTMenuMergeTag tag) {
        fTag = tag;
    }

    public DTMenuMergeTag getTag() {
        return fTag;
    }
}
