// Stand-in for the maker's later desktop framework: the window of a client kept above the others, which
// shrinks away with an animation unless that is suppressed. This stand-in draws no animation.
package com.mathworks.widgets.desk;

public class DTOnTopWindow {
    public static void setSuppressCollapseAnimation(boolean suppress) {
    }
}
