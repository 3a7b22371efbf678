/*
 * Builds two case-insensitive patterns at construction from the keywords of a search expression:
 * one matches any keyword, and the other matches a snippet of text around runs of keywords.
 * getHighlights first replaces each period followed by whitespace with a SUB character, so
 * snippets stop at sentence ends. It then takes up to ten snippet matches, tidies each one, and
 * records where the keywords fall inside it. With no keywords both patterns stay null and every
 * call returns an empty list.
 */
package com.mathworks.mde.help.search;

import com.mathworks.mlwidgets.help.search.SearchCriteria;
import com.mathworks.mlwidgets.html.HTMLUtils;
import com.mathworks.search.SearchKeywordsVisitor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class provides functionality to find highlights in HTML documents based on the
 * search criteria for a search engine.
 * It extracts the search keywords from the criteria and then scans text from the doc,
 * finding a certain number of high information fragments (based on search keywords)
 * suitable to be used as a preview in the Doc Search UI.
 */
public class HighlightProvider {
    private final Pattern fSnippetPattern;
    private final Pattern fKeywordsPattern;

    private static final int MAX_HIGHLIGHTS = 10;
    /**
     * Marks sentence breaks; SNIPPET_INTERNAL_CHAR excludes it, and adjustHighlightText turns it
     * back into ". ".
     */
    private static final String SUBSTITUTION_CHAR = "\u001a"; // SUB control character
    /**
     * These lookarounds require a neighbour that is neither a letter nor a digit, or a text
     * boundary, so "line" matches in "a line." but not in "outline".
     */
    private static final String BEFORE_MATCH = "(?<=[^\\p{L}\\d]|^)";
    private static final String AFTER_MATCH = "(?=[^\\p{L}\\d]|$)";
    private static final String SNIPPET_FIRST_CHAR = "[\\p{L}\\d\\(]";
    private static final String SNIPPET_LAST_CHAR = "[\\p{L}\\d\\)]";
    private static final String SNIPPET_INTERNAL_CHAR = "[^\\x1A\\n]"; // not sentence break and not end of line
    /**
     * An optional lead-in of up to 35 characters that starts at a boundary with a letter, digit or
     * '('; the suffix mirrors it and must end with a letter, digit or ')'.
     */
    private static final String SNIPPET_PREFIX = BEFORE_MATCH + "(?:" + SNIPPET_FIRST_CHAR + SNIPPET_INTERNAL_CHAR + "{0,34})?";
    private static final String SNIPPET_SUFFIX = "(?:" + SNIPPET_INTERNAL_CHAR + "{0,34}" + SNIPPET_LAST_CHAR + ")?" + AFTER_MATCH;

    public HighlightProvider(SearchCriteria theCriteria) {
        SearchKeywordsVisitor vis = new SearchKeywordsVisitor();
        Collection<String> searchKeywords;
        try {
            // Any failure while collecting keywords, including a null criteria or expression,
            // leaves the provider with no patterns.
            theCriteria.getExpression().accept(vis);
            searchKeywords = vis.getSearchKeywords();
        } catch (Exception ex) {
            // if there are any problems, leave highlights blank
            searchKeywords = Collections.emptyList();
        }

        Pattern keywordPat = null;
        Pattern highlightPattern = null;
        if (searchKeywords != null && !searchKeywords.isEmpty()) {
            String patStr = createKeywordsRegexp(searchKeywords);
            // This pattern is rerun inside each snippet, and its capture group 1 gives the keyword
            // extents.
            keywordPat = Pattern.compile(patStr, Pattern.CASE_INSENSITIVE);
            highlightPattern = createHighlightPattern(patStr);
        }
        fKeywordsPattern = keywordPat;
        fSnippetPattern = highlightPattern;
    }

    public List<SearchHighlight> getHighlights(String theText) throws Exception {
        List<SearchHighlight> toRet;
        if (fSnippetPattern != null && fKeywordsPattern != null) {
            toRet = new ArrayList<SearchHighlight>();
            // For example, "Plot data.  Then save" becomes "Plot data" + SUB + "Then save", so a
            // snippet cannot run into the next sentence.
            String bodyText = theText.replaceAll("\\.\\s+", SUBSTITUTION_CHAR);
            Matcher snippetMatcher = fSnippetPattern.matcher(bodyText);
            int maxHighlights = MAX_HIGHLIGHTS;
            // The counter is checked before find, so at most ten snippets are taken and scanning
            // stops after the tenth.
            while (maxHighlights-- > 0 && snippetMatcher.find()) {
                String snippet = adjustHighlightText(snippetMatcher.group(0));
                Matcher keywordMatcher = fKeywordsPattern.matcher(snippet);
                List<SearchHighlight.Extent> extents = new ArrayList<SearchHighlight.Extent>();
                // Extents are offsets into the adjusted snippet, because the keyword match runs
                // after adjustment.
                while (keywordMatcher.find()) {
                    // only expose matches for group 1, which we captured
                    extents.add(new SearchHighlight.Extent(keywordMatcher.start(1), keywordMatcher.end(1)));
                }
                toRet.add(new SearchHighlight(snippet, extents));
            }
        } else {
            toRet = Collections.emptyList();
        }
        return toRet;
    }

    private static String adjustHighlightText(String theHighlightText) {
        // Collapses each whitespace run to one space and turns each SUB back into ". ".
        String adjustedText = theHighlightText.trim().replaceAll("\\s+", " ").replaceAll("\\x1A", ". ");
        // An unbalanced leading '(' is dropped, so "(see plot" becomes "see plot"; a trailing ')'
        // with no '(' is dropped the same way.
        if (adjustedText.charAt(0) == '(' && adjustedText.indexOf(')') < 0) {
            adjustedText = adjustedText.substring(1);
        }
        if (adjustedText.charAt(adjustedText.length() - 1) == ')'
                && adjustedText.indexOf('(') < 0) {
            adjustedText = adjustedText.substring(0, adjustedText.length() - 1);
        }
        return adjustedText;
    }

    private static String createKeywordsRegexp(Collection<String> theKeywords) {
        // In locales without word breaks, the boundary lookarounds are left off the whole
        // alternation and added per keyword instead.
        boolean isNoWordBreak = HTMLUtils.isLocaleNoWordBreak();
        StringBuilder regExBuilder = new StringBuilder(isNoWordBreak ? "" : BEFORE_MATCH)
            .append('(');
        for (String keyword : theKeywords) {
            regExBuilder.append(createRegexpForKeyword(keyword, isNoWordBreak)).append('|');
        }
        // Removes the trailing '|'; with keywords "a" and "b" the result is BEFORE_MATCH +
        // (\Qa\E|\Qb\E) + AFTER_MATCH.
        regExBuilder.delete(regExBuilder.length() - 1, regExBuilder.length());
        regExBuilder.append(')');
        if (!isNoWordBreak) {
            regExBuilder.append(AFTER_MATCH);
        }
        return regExBuilder.toString();
    }

    private static String createRegexpForKeyword(String theKeyword,
                                                 boolean theIsNoWordBreak) {
        // '*' becomes \w*, and whitespace runs become one or more non-word or underscore chars, so
        // "line width" also matches "line_width" and "line-width".
        // Other characters match literally.
        StringBuilder builder = new StringBuilder();
        Matcher wildcardMatcher = Pattern.compile("\\*|\\s+").matcher(theKeyword);
        int last = 0;
        while (wildcardMatcher.find()) {
            if (wildcardMatcher.start() > last) {
                builder.append(Pattern.quote(theKeyword.substring(last, wildcardMatcher.start())));
            }
            builder.append(wildcardMatcher.group().equals("*") ? "\\w*" : "[\\W_]+");
            last = wildcardMatcher.end();
        }
        if (last < theKeyword.length()) {
            builder.append(Pattern.quote(theKeyword.substring(last)));
        }
        String toRet = builder.toString();
        // In no-word-break locales, a keyword made only of characters up to 255 still gets
        // word-boundary lookarounds.
        if (theIsNoWordBreak && useEnglishRegexpForNoWordBreak(theKeyword)) {
            toRet = BEFORE_MATCH + toRet + AFTER_MATCH;
        }
        return toRet;
    }

    private static boolean useEnglishRegexpForNoWordBreak(String theKeyword) {
        for (char ch : theKeyword.toCharArray()) {
            if (ch > 255) return false;
        }
        return true;
    }

    private static Pattern createHighlightPattern(String thePatStr) {
        // Lets further keyword matches follow within 45 non-break characters, so nearby hits join
        // one snippet: two hits 20 characters apart share a snippet, while at 60 apart the second
        // starts a new one.
        String groupPattern = thePatStr + "(?:" + SNIPPET_INTERNAL_CHAR
            + "{0," + (2 * 22 + 1) + "}" + thePatStr + ")*";
        return Pattern.compile(SNIPPET_PREFIX + groupPattern + SNIPPET_SUFFIX,
                               Pattern.CASE_INSENSITIVE);
    }
}
