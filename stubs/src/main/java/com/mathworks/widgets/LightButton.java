// Stand-in for the maker's widgets library: a flat button without a border, for information bars.
package com.mathworks.widgets;

public class LightButton extends com.mathworks.mwswing.MJButton {
    public LightButton(String text) {
        super(text);
        setBorderPainted(false);
        setContentAreaFilled(false);
    }
}
