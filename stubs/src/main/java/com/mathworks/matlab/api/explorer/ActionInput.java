// Stand-in for the maker's file-browser API: what an action acts on: the selected entries, in the component
// that shows them.
package com.mathworks.matlab.api.explorer;

import java.awt.Component;
import java.util.List;

public interface ActionInput {
    List<FileSystemEntry> getSelection();

    Component getComponent();
}
