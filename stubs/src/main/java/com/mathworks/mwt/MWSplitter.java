// Stand-in for the maker's older toolkit splitter: a split pane. Orientation 0 puts the two components side
// by side, 1 (the default) one above the other. A divider location given as a fraction before the splitter
// has its size is applied at its first layout.
package com.mathworks.mwt;

import java.awt.Component;

import javax.swing.JSplitPane;

public class MWSplitter extends JSplitPane {
    private int fStyle;
    private double fPendingLocation = -1;

    public MWSplitter() {
        this(1);
    }

    public MWSplitter(int orientation) {
        super(orientation == 0 ? HORIZONTAL_SPLIT : VERTICAL_SPLIT);
        setLeftComponent(null);
        setRightComponent(null);
    }

    public MWSplitter(Component first, Component second) {
        this(first, second, 1);
    }

    public MWSplitter(Component first, Component second, int orientation) {
        super(orientation == 0 ? HORIZONTAL_SPLIT : VERTICAL_SPLIT, first, second);
    }

    public int getStyle() {
        return fStyle;
    }

    public void setStyle(int style) {
        fStyle = style;
    }

    public Component getFirstComponent() {
        return getLeftComponent();
    }

    public void setFirstComponent(Component c) {
        setLeftComponent(c);
    }

    public Component getSecondComponent() {
        return getRightComponent();
    }

    public void setSecondComponent(Component c) {
        setRightComponent(c);
    }

    public int getSizeAlongSplit() {
        return getOrientation() == HORIZONTAL_SPLIT ? getWidth() : getHeight();
    }

    public int getSizeAcrossSplit() {
        return getOrientation() == HORIZONTAL_SPLIT ? getHeight() : getWidth();
    }

    public boolean bothPanesVisible() {
        return getLeftComponent() != null && getLeftComponent().isVisible()
                && getRightComponent() != null && getRightComponent().isVisible();
    }

    @Override
    public void setDividerLocation(double proportion) {
        // Unlike JSplitPane's own version, which works only from the current size (so nothing
        // useful happens before the first layout) and leaves the resize weight alone, this also
        // makes the proportion the resize weight and, while there is no size yet, keeps it for
        // doLayout.
        setResizeWeight(proportion);
        if (getSizeAlongSplit() > 0) {
            super.setDividerLocation(proportion);
        } else {
            fPendingLocation = proportion;
        }
    }

    @Override
    public void doLayout() {
        if (fPendingLocation >= 0 && getSizeAlongSplit() > 0) {
            double p = fPendingLocation;
            fPendingLocation = -1;
            super.setDividerLocation(p);
        }
        super.doLayout();
    }
}
