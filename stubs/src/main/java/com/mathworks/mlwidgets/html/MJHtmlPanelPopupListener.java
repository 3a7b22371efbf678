// Stand-in for the maker's HTML panel: decides what happens when a page asks for a new browser window;
// when it lets one open, the new panel is handed to afterNewBrowserCreated to be placed.
package com.mathworks.mlwidgets.html;

import com.mathworks.html.HtmlContainer;
import com.mathworks.html.NewBrowserEvent;

public abstract class MJHtmlPanelPopupListener {
    public abstract boolean newBrowserRequested(NewBrowserEvent event);

    protected abstract HtmlContainer afterNewBrowserCreated(NewBrowserEvent event, MJHtmlPanel panel);
}
