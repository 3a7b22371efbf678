// Stand-in for the maker's search library: collects the words a query looks for (not those it excludes),
// without wildcards, e.g. to mark them in a page.
package com.mathworks.search;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SearchKeywordsVisitor implements SearchExpression.Visitor {
    private final List<String> fKeywords = new ArrayList<String>();

    @Override
    public void visitTerm(String text, boolean excluded) {
        String word = text.replace("*", "");
        if (!excluded && !word.isEmpty() && !fKeywords.contains(word)) {
            fKeywords.add(word);
        }
    }

    public Collection<String> getSearchKeywords() {
        return fKeywords;
    }
}
