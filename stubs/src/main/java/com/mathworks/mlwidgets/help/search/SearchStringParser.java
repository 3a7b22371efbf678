// Stand-in for the maker's help search: turns a search text into a query. Words and "quoted phrases" must
// all occur (in any of the fields searched, by default the title and the text); "OR" between two of them
// lets either do; a "*" in a word matches any letters. The operator can turn the whole query into one that
// must not match.
package com.mathworks.mlwidgets.help.search;

import com.mathworks.search.SearchException;
import com.mathworks.search.SearchExpression;
import com.mathworks.search.SearchField;
import com.mathworks.search.SearchStringParseException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchStringParser {
    private static final Pattern TOKEN = Pattern.compile("\"([^\"]*)\"|(\\S+)");

    public static SearchExpression buildExpression(String text) throws SearchStringParseException {
        return buildExpression(text, BooleanSearchOperator.MUST_OCCUR, new SearchField[] {DocSearchField.TITLE, DocSearchField.BODY});
    }

    public static SearchExpression buildExpression(String text, BooleanSearchOperator operator, SearchField[] fields)
        throws SearchStringParseException {
        if (text == null || text.chars().filter(c -> c == '"').count() % 2 != 0) {
            throw new SearchStringParseException("The search text has an open quote: " + text);
        }
        List<List<String>> anyOf = new ArrayList<List<String>>();
        List<String> current = new ArrayList<String>();
        Matcher m = TOKEN.matcher(text);
        while (m.find()) {
            if (m.group(2) != null && m.group(2).equals("OR")) {
                anyOf.add(current);
                current = new ArrayList<String>();
            } else if (m.group(1) != null || !m.group(2).equals("AND")) {
                current.add((m.group(1) != null ? m.group(1) : m.group(2)).toLowerCase(Locale.ENGLISH));
            }
        }
        anyOf.add(current);
        for (List<String> terms : anyOf) {
            if (terms.isEmpty()) {
                throw new SearchStringParseException("The search text has no words where one is needed: " + text);
            }
        }
        return new Query(anyOf, operator == BooleanSearchOperator.MUST_NOT_OCCUR, Arrays.asList(fields));
    }

    /** Any one of its groups of terms all occurring in the fields (or, excluded, none of them). */
    private static class Query extends SearchExpression {
        private final List<List<String>> fAnyOf;
        private final boolean fExcluded;
        private final List<SearchField> fFields;

        Query(List<List<String>> anyOf, boolean excluded, List<SearchField> fields) {
            fAnyOf = anyOf;
            fExcluded = excluded;
            fFields = fields;
        }

        @Override
        public boolean matches(Function<SearchField, String> fieldText) {
            StringBuilder text = new StringBuilder();
            for (SearchField field : fFields) {
                text.append(' ').append(fieldText.apply(field).toLowerCase(Locale.ENGLISH));
            }
            boolean found = false;
            for (List<String> terms : fAnyOf) {
                boolean all = true;
                for (String term : terms) {
                    all &= occurs(term, text.toString());
                }
                found |= all;
            }
            return found != fExcluded;
        }

        private static boolean occurs(String term, String text) {
            String regex = "(?<![\\p{L}\\p{N}])" + Pattern.quote(term).replace("*", "\\E[\\p{L}\\p{N}_]*\\Q") + "(?![\\p{L}\\p{N}])";
            return Pattern.compile(regex).matcher(text).find();
        }

        @Override
        public void accept(Visitor visitor) throws SearchException {
            for (List<String> terms : fAnyOf) {
                for (String term : terms) {
                    visitor.visitTerm(term, fExcluded);
                }
            }
        }
    }
}
