// Stand-in for the maker's browser library: told the status text of a page (the link under the mouse).
package com.mathworks.html;

public interface StatusTextListener {
    void statusChanged(StatusTextChangedEvent event);
}
