// Stand-in for the maker's help search: the search text of a query for an online search (its words and
// phrases, those that must not occur left out).
package com.mathworks.mlwidgets.help.search;

import com.mathworks.search.SearchExpression;

public class OnlineSearchStringVisitor implements SearchExpression.Visitor {
    private final StringBuilder fText = new StringBuilder();

    @Override
    public void visitTerm(String text, boolean excluded) {
        if (!excluded) {
            fText.append(fText.length() == 0 ? "" : " ").append(text.contains(" ") ? "\"" + text + "\"" : text);
        }
    }

    public String getSearchString() {
        return fText.toString();
    }
}
