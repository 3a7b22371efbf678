// Stand-in for the maker's HTML widgets: the ways an address can be opened.
package com.mathworks.mlwidgets.html;

public enum OpenBrowserStrategyId { CURRENT_BROWSER, NEW_TAB }
