// Stand-in for the maker's editor programming interface: EditorSyntaxHighlighting, the colouring of a language.
package com.mathworks.matlab.api.editor;

public interface EditorSyntaxHighlighting {
}
