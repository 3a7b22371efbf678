package com.mathworks.mde.explorer.widgets;

import com.mathworks.mde.explorer.model.Document;
import com.mathworks.util.Predicate;

/**
 * The text typed in the Explorer's search box: a document matches when its name contains the
 * text, in any letter case.
 */
public final class SearchCriteria implements Predicate<Document> {
    private final String fText;

    public SearchCriteria(String text) {
        fText = text.toLowerCase();
    }

    public boolean accept(Document document) {
        return document.getName() != null && document.getName().toLowerCase().contains(fText);
    }
}
