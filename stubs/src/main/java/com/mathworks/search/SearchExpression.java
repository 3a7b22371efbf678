// Stand-in for the maker's search library: a query: whether a document matches it (by the text of its
// fields), and its terms, for visitors.
package com.mathworks.search;

import java.util.function.Function;

public abstract class SearchExpression {
    /** A visitor is told each term of the query, and whether the term must not occur. */
    public interface Visitor {
        void visitTerm(String text, boolean excluded);
    }

    public abstract boolean matches(Function<SearchField, String> fieldText);

    public abstract void accept(Visitor visitor) throws SearchException;
}
