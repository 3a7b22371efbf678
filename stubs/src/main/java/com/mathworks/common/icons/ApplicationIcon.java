// Stand-in for the maker's application icons: each is a blank square placeholder made in code, of the size its
// name gives (16 by 16 where it gives none).
package com.mathworks.common.icons;

import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

public enum ApplicationIcon {
    PROFILER(16), PROFILER_32x32(32), PROFILER_48x48(48), EDITOR(16), EDITOR_32x32(32), EDITOR_48x48(48), MATLAB(16), MATLAB_32x32(32),
    TOOLS(16), LINK(16), SIMULINK(16),
    FUNCTION_BROWSER16(16), FUNCTION_BROWSER16_HC(16), FUNCTION_BROWSER24(24), FUNCTION_BROWSER24_HC(24),
    FUNCTION_BROWSER32(32), FUNCTION_BROWSER32_HC(32), FUNCTION_BROWSER48(48), FUNCTION_BROWSER48_HC(48),
    FUNCTION_BROWSER64(64), FUNCTION_BROWSER64_HC(64);

    private final int fSize;

    ApplicationIcon(int size) {
        fSize = size;
    }

    public ImageIcon getIcon() {
        return new ImageIcon(new BufferedImage(fSize, fSize, BufferedImage.TYPE_INT_ARGB));
    }
}
