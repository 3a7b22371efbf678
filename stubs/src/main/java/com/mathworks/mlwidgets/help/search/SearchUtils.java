// Stand-in for the maker's help search: the query that matches only reference pages.
package com.mathworks.mlwidgets.help.search;

import com.mathworks.search.SearchExpression;
import com.mathworks.search.SearchField;
import com.mathworks.search.SearchStringParseException;

public class SearchUtils {
    public static SearchExpression getRefPageExpression() {
        try {
            return SearchStringParser.buildExpression("\"" + DocSearchEngine.REFERENCE_SECTION + "\"", BooleanSearchOperator.MUST_OCCUR,
                new SearchField[] {DocSearchField.SECTION});
        } catch (SearchStringParseException e) {
            throw new IllegalStateException(e);
        }
    }
}
