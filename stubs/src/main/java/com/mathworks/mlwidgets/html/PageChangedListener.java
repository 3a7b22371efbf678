// Stand-in for the maker's HTML renderer: told each time the renderer shows a new page,
// with its title and location.
package com.mathworks.mlwidgets.html;

public interface PageChangedListener {
    void pageChanged(PageChangedEvent event);

    /** A new page is shown; it carries the page's title. */
    class PageChangedEvent extends java.util.EventObject {
        private final String fTitle;
        private final String fFullUrl;

        public PageChangedEvent(Object source, String title) {
            this(source, title, "");
        }

        public PageChangedEvent(Object source, String title, String fullUrl) {
            super(source);
            fTitle = title;
            fFullUrl = fullUrl;
        }

        /** The location of the new page. */
        public String getFullUrl() {
            return fFullUrl;
        }

        public String getTitle() {
            return fTitle;
        }
    }
}
