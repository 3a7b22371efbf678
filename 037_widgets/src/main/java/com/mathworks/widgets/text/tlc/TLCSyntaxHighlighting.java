package com.mathworks.widgets.text.tlc;

import com.mathworks.matlab.api.editor.EditorSyntaxHighlighting;

/**
 * The colouring of TLC files, which TLCKit takes from the colour preferences of the language.
 */
public class TLCSyntaxHighlighting implements EditorSyntaxHighlighting {
}
