package com.mathworks.widgets.text.vhdl;

import com.mathworks.matlab.api.editor.EditorSyntaxHighlighting;

/**
 * The colouring of VHDL files, which VHDLKit takes from the colour preferences of the language.
 */
public class VHDLSyntaxHighlighting implements EditorSyntaxHighlighting {
    public static final VHDLSyntaxHighlighting INSTANCE = new VHDLSyntaxHighlighting();
}
