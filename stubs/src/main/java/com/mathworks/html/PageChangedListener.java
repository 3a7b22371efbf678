// Stand-in for the maker's browser library: told each time a component shows another page.
package com.mathworks.html;

public interface PageChangedListener {
    void pageChanged(PageChangedEvent event);
}
