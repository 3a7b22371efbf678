// Stand-in for the maker's browser library: the actions every HTML component offers.
package com.mathworks.html;

public enum StandardHtmlActionId {
    GO_BACK, GO_FORWARD, RELOAD, HOME, PRINT, SAVE_AS, VIEW_SOURCE, COPY, FIND
}
