// Stand-in for the maker's source-control interface SccFileListener: the source-control manager's listener
// on a file provider (the editor, the file browser): besides the file events, told when the selection
// changes and when an untitled buffer closes.
package com.mathworks.mlwidgets.mlservices.scc;

import com.mathworks.services.FileEvent;
import com.mathworks.services.FileListener;

public interface SccFileListener extends FileListener {
    void fileSelectionChanged(FileEvent e);

    void untitledBufferClosed(FileEvent e);
}
