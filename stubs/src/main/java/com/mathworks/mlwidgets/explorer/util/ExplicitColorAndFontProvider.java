// Stand-in for the maker's file-browser library: a renderer whose colours and font are set on it.
package com.mathworks.mlwidgets.explorer.util;

import java.awt.Color;
import java.awt.Font;

public interface ExplicitColorAndFontProvider {
    Color getForeground();

    Color getBackground();

    Font getFont();
}
