// Stand-in for the maker's HTML renderer: takes over the links clicked in a renderer (the renderer then
// does not follow them itself).
package com.mathworks.mlwidgets.html;

public interface LinkClickedHandler {
    void linkClicked(String url);
}
