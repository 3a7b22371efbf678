// Stand-in for the maker's HTML renderer: told each time the renderer shows a new page.
package com.mathworks.mlwidgets.html;

public interface PageChangedListener {
    void pageChanged(PageChangedEvent event);

    /** A new page is shown; it carries the page's title. */
    class PageChangedEvent extends java.util.EventObject {
        private final String fTitle;

        public PageChangedEvent(Object source, String title) {
            super(source);
            fTitle = title;
        }

        public String getTitle() {
            return fTitle;
        }
    }
}
