package com.mathworks.widgets.text.mcode;

import com.mathworks.matlab.api.editor.EditorSyntaxHighlighting;

/**
 * The colouring of M files, which the colour preferences set.
 */
public class MSyntaxHighlighting implements EditorSyntaxHighlighting {
    public static final MSyntaxHighlighting INSTANCE = new MSyntaxHighlighting();
}
