// Stand-in for the maker's HTML widgets: one way to open an address (in the current browser, a new tab...).
package com.mathworks.mlwidgets.html;

import com.mathworks.html.Url;

public interface OpenBrowserStrategy {
    void openUrl(Url url);
}
