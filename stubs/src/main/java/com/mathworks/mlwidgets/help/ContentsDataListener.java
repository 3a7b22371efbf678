// Stand-in for the maker's help widgets: told when the help contents are filled, cleared or change.
package com.mathworks.mlwidgets.help;

public interface ContentsDataListener {
    void contentsChanged(ContentsDataEvent event);
}
