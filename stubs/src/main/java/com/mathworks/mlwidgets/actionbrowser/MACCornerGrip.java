// Stand-in for the maker's action browser widgets: the resize corner of a pop-up window on the Mac, where
// it is the same corner grip as elsewhere.
package com.mathworks.mlwidgets.actionbrowser;

import com.mathworks.mwswing.MJCornerGrip;

public class MACCornerGrip {
    private MACCornerGrip() {
    }

    public static MJCornerGrip createAlwaysVisibleCornerGrip() {
        return MJCornerGrip.createAlwaysVisibleCornerGrip();
    }
}
