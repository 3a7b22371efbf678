// Stand-in for the maker's help search: a query whose parts must all match.
package com.mathworks.mlwidgets.help.search;

import com.mathworks.search.SearchException;
import com.mathworks.search.SearchExpression;
import com.mathworks.search.SearchField;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class CompoundSearchExpression extends SearchExpression {
    private final List<SearchExpression> fParts;

    public CompoundSearchExpression(List<? extends SearchExpression> parts) {
        fParts = new ArrayList<SearchExpression>(parts);
    }

    @Override
    public boolean matches(Function<SearchField, String> fieldText) {
        for (SearchExpression part : fParts) {
            if (!part.matches(fieldText)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void accept(Visitor visitor) throws SearchException {
        for (SearchExpression part : fParts) {
            part.accept(visitor);
        }
    }
}
