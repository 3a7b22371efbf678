package com.mathworks.instwiz;

import java.awt.Color;
import java.awt.GradientPaint;

/**
 * The wizard's background: white at the top, shading to light blue at the given height.
 */
public class WIPaint extends GradientPaint {

    public WIPaint(int height) {
        super(0, 0, Color.WHITE, 0, Math.max(height, 1), new Color(205, 220, 240));
    }
}
