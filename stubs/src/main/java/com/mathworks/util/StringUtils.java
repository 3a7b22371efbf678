// Stand-in for the maker's utility library StringUtils.
package com.mathworks.util;

public class StringUtils {

    /** Doubles each single quote, as the engine's string literals need. */
    public static String quoteSingleQuotes(String text) {
        return text.replace("'", "''");
    }

    public static String replaceAllStrings(String text, String from, String to) {
        return text.replace(from, to);
    }

    /** Whether the word stands in the text with no letter, digit or underscore right before or after it. */
    public static boolean isWholeWord(String text, String word) {
        for (int i = text.indexOf(word); i >= 0; i = text.indexOf(word, i + 1)) {
            int end = i + word.length();
            boolean before = i > 0 && (Character.isLetterOrDigit(text.charAt(i - 1)) || text.charAt(i - 1) == '_');
            boolean after = end < text.length() && (Character.isLetterOrDigit(text.charAt(end)) || text.charAt(end) == '_');
            if (!before && !after) {
                return true;
            }
        }
        return false;
    }

    /** The text with its platform-specific characters made plain: here the text as it is. */
    public static String xlate(String text) {
        return text;
    }

    /** The index of the word in the text from the index on, matching case or not; -1 when absent. */
    public static int indexOf(String text, String word, int from, boolean matchCase) {
        return matchCase ? text.indexOf(word, from) : text.toLowerCase().indexOf(word.toLowerCase(), from);
    }
}
