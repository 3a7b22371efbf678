// Stand-in for the maker's browser library: a component shows another page: its address, its title and the
// parts of the address that changed from the page before.
package com.mathworks.html;

import java.util.EventObject;
import java.util.Set;

public class PageChangedEvent extends EventObject {
    private final Url fNewUrl;
    private final String fTitle;
    private final Set<Url.UrlPart> fChangedParts;

    public PageChangedEvent(Object source, Url oldUrl, Url newUrl, String title) {
        super(source);
        fNewUrl = newUrl;
        fTitle = title;
        fChangedParts = newUrl == null ? java.util.EnumSet.allOf(Url.UrlPart.class) : newUrl.diffTo(oldUrl);
    }

    public Url getNewUrl() {
        return fNewUrl;
    }

    public String getTitle() {
        return fTitle;
    }

    public Set<Url.UrlPart> getChangedUrlParts() {
        return fChangedParts;
    }
}
