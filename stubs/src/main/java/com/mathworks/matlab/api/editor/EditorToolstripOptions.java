// Stand-in for the maker's editor programming interface: the state that an editor's tool strip is refreshed
// for, handed on to the refresh listeners as it is.
package com.mathworks.matlab.api.editor;

public class EditorToolstripOptions {
}
