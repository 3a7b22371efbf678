// Stand-in for the maker's help widgets: decides what a link clicked in a help panel does; it may take the
// request (true) so the panel does not follow it.
package com.mathworks.mlwidgets.help;

import com.mathworks.html.BrowserRequest;
import com.mathworks.html.Url;

public abstract class HelpPanelLinkClickedHandler {
    protected abstract boolean handleLinkClickRequest(BrowserRequest request);

    public abstract void linkClicked(Url url);
}
