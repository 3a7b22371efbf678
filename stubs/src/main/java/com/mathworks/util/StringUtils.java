// Stand-in for the maker's utility library StringUtils.
package com.mathworks.util;

public class StringUtils {

    /** The text as HTML: its markup characters escaped, its line breaks kept (as <br>) where asked. */
    public static String convertToHTML(String text, boolean keepLineBreaks) {
        String html = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        if (keepLineBreaks) {
            html = html.replace("\n", "<br>");
        }
        return "<html>" + html + "</html>";
    }

    /** Doubles each single quote, as the engine's string literals need. */
    /**
     * The regular expression of a file name pattern: "*" stands for any run of characters, "?" for
     * one character, and everything else for itself; the whole name must match.
     */
    public static String fileNamePatternToRegex(String pattern) {
        StringBuilder regex = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            if (c == '*') {
                regex.append(".*");
            } else if (c == '?') {
                regex.append('.');
            } else {
                regex.append(java.util.regex.Pattern.quote(String.valueOf(c)));
            }
        }
        return regex.toString();
    }

    public static String repeat(String text, int times) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < times; i++) {
            result.append(text);
        }
        return result.toString();
    }

    /** The parts of the text between the separators (empty parts left out). */
    public static String[] stringToArray(String text, String separator) {
        java.util.List<String> parts = new java.util.ArrayList<String>();
        for (String part : text.split(java.util.regex.Pattern.quote(separator))) {
            if (part.length() > 0) {
                parts.add(part);
            }
        }
        return parts.toArray(new String[parts.size()]);
    }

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

    /** The text without the character at its start and end, however often it stands there. */
    public static String stripChar(String text, char c) {
        int start = 0;
        int end = text.length();
        while (start < end && text.charAt(start) == c) {
            start++;
        }
        while (end > start && text.charAt(end - 1) == c) {
            end--;
        }
        return text.substring(start, end);
    }
}
