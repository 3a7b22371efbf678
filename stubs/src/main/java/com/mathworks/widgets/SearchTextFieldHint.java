// Stand-in for the maker's widgets library: one hint of a search box (a recent search, a suggestion), in its
// category; a category says in which order it is listed and which hints fit the text typed.
package com.mathworks.widgets;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiPredicate;

public class SearchTextFieldHint {
    /** A group of hints, listed in the order of their rank; its matcher says whether a hint fits the text typed. */
    public static class Category {
        private final String fName;
        private final int fRank;
        private final BiPredicate<String, String> fMatcher;

        public Category(String name, int rank, BiPredicate<String, String> matcher) {
            fName = name;
            fRank = rank;
            fMatcher = matcher;
        }

        String getName() {
            return fName;
        }

        int getRank() {
            return fRank;
        }

        boolean fits(String hint, String typed) {
            return fMatcher.test(hint, typed == null ? "" : typed);
        }
    }

    /** A hint fits the text typed when it begins with it (any case). */
    public static final BiPredicate<String, String> STARTS_WITH_MATCHER =
        (hint, typed) -> hint.toLowerCase().startsWith(typed.toLowerCase());

    /** The searches made, listed first; each fits any text it contains. */
    public static final Category RECENT_SEARCHES_CATEGORY =
        new Category("Recent Searches", 1, (hint, typed) -> hint.toLowerCase().contains(typed.toLowerCase()));

    private final String fText;
    private final Category fCategory;

    public SearchTextFieldHint(String text, Category category) {
        fText = text;
        fCategory = category;
    }

    /** Recent searches, one a text. */
    public static List<SearchTextFieldHint> createHints(List<String> searches) {
        List<SearchTextFieldHint> hints = new ArrayList<SearchTextFieldHint>();
        for (String search : searches) {
            hints.add(new SearchTextFieldHint(search, RECENT_SEARCHES_CATEGORY));
        }
        return hints;
    }

    public String getDisplayString() {
        return fText;
    }

    public Category getCategory() {
        return fCategory;
    }
}
