// Stand-in for the maker's editor programming interface: whether a document holds unsaved changes.
package com.mathworks.matlab.api.editor;

public interface DirtyState {
    boolean isDirty();
}
