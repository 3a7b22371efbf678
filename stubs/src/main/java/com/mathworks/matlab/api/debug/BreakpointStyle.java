// Stand-in for the maker's debugger programming interface: how a breakpoint is drawn in an editor's margin. The
// default background is the colour of a plain breakpoint in the built editor's margin (BreakpointDisplay).
package com.mathworks.matlab.api.debug;

import java.awt.Color;

public interface BreakpointStyle {
    Color DEFAULT_BACKGROUND_COLOR = new Color(255, 97, 97);

    Color getBackgroundColor();
}
