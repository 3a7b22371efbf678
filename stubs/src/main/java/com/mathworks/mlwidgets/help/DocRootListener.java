// Stand-in for the maker's help widgets: told when the doc center's root folder changes.
package com.mathworks.mlwidgets.help;

public interface DocRootListener {
    void docRootChanged();
}
