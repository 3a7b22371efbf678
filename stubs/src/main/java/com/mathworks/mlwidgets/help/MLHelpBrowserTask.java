// Stand-in for the maker's help widgets: a request to the help browser: the address to show, and the work
// to do once it is shown.
package com.mathworks.mlwidgets.help;

import com.mathworks.html.Url;

public interface MLHelpBrowserTask {
    Url getUrlToDisplay();

    void cleanup();
}
