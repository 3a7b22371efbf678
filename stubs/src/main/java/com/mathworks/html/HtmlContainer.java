// Stand-in for the maker's browser library: the window part that holds a browser opened for a page's request.
package com.mathworks.html;

import java.awt.Container;

public interface HtmlContainer {
    Container getContainer();

    void setCurrentLocation(Url location, boolean shouldHaveFocus);
}
