// Stand-in for the maker's HTML widgets: HTMLCallbackProvider, the mark of a window whose pages may call
// back into it. It has no members of its own.
package com.mathworks.mlwidgets.html;

public interface HTMLCallbackProvider {
}
