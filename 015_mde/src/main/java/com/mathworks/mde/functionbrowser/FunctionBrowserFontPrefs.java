package com.mathworks.mde.functionbrowser;

import com.mathworks.services.FontPrefs;

import java.awt.Font;

/**
 * The font preference of the function browser: its name among the desktop's font preferences and
 * the font it holds.
 */
final class FunctionBrowserFontPrefs
{
    private FunctionBrowserFontPrefs()
    {
    }

    static String getDisplayName()
    {
        return "Function Browser";
    }

    static Font getFont()
    {
        return FontPrefs.getFontForComponent(getDisplayName());
    }
}
