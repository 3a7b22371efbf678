// Stand-in for the maker's Swing extension MJSplitPane: a JSplitPane whose divider can be placed by
// proportion before it is shown.
package com.mathworks.mwswing;

public class MJSplitPane extends javax.swing.JSplitPane {
    public MJSplitPane() {
        super();
    }

    public MJSplitPane(int a0) {
        super(a0);
    }

    public MJSplitPane(int a0, boolean a1) {
        super(a0, a1);
    }

    public MJSplitPane(int a0, java.awt.Component a1, java.awt.Component a2) {
        super(a0, a1, a2);
    }

    public MJSplitPane(int a0, boolean a1, java.awt.Component a2, java.awt.Component a3) {
        super(a0, a1, a2, a3);
    }

    private double pendingProportion = -1;

    /** A proportion given before the pane has its size is applied when it is first laid out; it is the one that a
     *  proportional resize keeps. */
    @Override
    public void setDividerLocation(double p) {
        if ((getOrientation() == HORIZONTAL_SPLIT ? getWidth() : getHeight()) > 0) {
            super.setDividerLocation(p);
            proportion = p;
        } else {
            pendingProportion = p;
        }
    }

    @Override
    public void doLayout() {
        if (pendingProportion >= 0 && (getOrientation() == HORIZONTAL_SPLIT ? getWidth() : getHeight()) > 0) {
            double p = pendingProportion;
            pendingProportion = -1;
            super.setDividerLocation(p);
            proportion = p;
        }
        super.doLayout();
    }

    private boolean proportionalResize = false;
    private double proportion = -1;

    /**
     * When enabled, a resize keeps the divider at the same proportion of the pane, the one it
     * had after it was last placed. A location in pixels placed before the pane shows is kept in
     * pixels (the pane's size then is not yet its own) until the divider is placed again.
     */
    public void setProportionalResizeEnabled(boolean enabled) {
        if (proportionalResize == enabled) {
            return;
        }
        proportionalResize = enabled;
        if (enabled) {
            addPropertyChangeListener(DIVIDER_LOCATION_PROPERTY, e -> {
                int size = getOrientation() == HORIZONTAL_SPLIT ? getWidth() : getHeight();
                if (proportionalResize && size > 0 && isShowing()) {
                    proportion = getDividerLocation() / (double) size;
                }
            });
            addComponentListener(new java.awt.event.ComponentAdapter() {
                public void componentResized(java.awt.event.ComponentEvent e) {
                    if (proportionalResize && proportion >= 0 && proportion <= 1) {
                        setDividerLocation(proportion);
                    }
                }
            });
        }
    }
}
