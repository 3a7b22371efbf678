package com.mathworks.hg.peer;

import java.awt.Graphics;

/**
 * The component of a figure that the renderer draws into: a lightweight AxisPanel or a
 * heavyweight AxisCanvas. Nothing is painted until painting is enabled.
 */
public interface AxisComponent {
    void setPaintEnabled(boolean enabled);

    /** The graphics the renderer draws with, outside a paint. */
    Graphics getUIJGraphics();
}
