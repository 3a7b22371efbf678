package com.mathworks.hg.peer;

import java.awt.Font;

/**
 * Fits a uicontrol's text to its font. Java strings and fonts are Unicode already, so the text
 * stays as it is; a font that has no glyphs for plain letters is replaced by the Dialog font.
 */
class UnicodeTextTranslator {

    static String[] deriveUnicodeFromFont(String[] labels, Font font) {
        return labels;
    }

    static Font deriveFont(Font font) {
        if (font == null || font.canDisplayUpTo("Aa0") == -1) {
            return font;
        }
        return new Font(Font.DIALOG, font.getStyle(), font.getSize());
    }
}
