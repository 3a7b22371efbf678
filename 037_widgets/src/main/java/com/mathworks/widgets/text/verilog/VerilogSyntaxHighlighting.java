package com.mathworks.widgets.text.verilog;

import com.mathworks.matlab.api.editor.EditorSyntaxHighlighting;

/**
 * The colouring of Verilog files, which VerilogKit takes from the colour preferences of the language.
 */
public class VerilogSyntaxHighlighting implements EditorSyntaxHighlighting {
    public static final VerilogSyntaxHighlighting INSTANCE = new VerilogSyntaxHighlighting();
}
