/*
 * Scans a line left to right with a flag for whether the last token ended a value, so a quote
 * after a name, number or closing bracket is a transpose rather than a string. Keywords and closed
 * strings get a plain entry where they end, while comments, system commands and unterminated
 * strings run to the line's end. Whenever any token exists, the first start is 0. All state sits
 * in the one shared instance that the static methods change.
 */
package com.mathworks.mde.cmdwin;

import com.mathworks.services.ColorPrefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Splits a line typed at the prompt into syntax tokens for colouring: keywords, comments, strings,
 * unterminated strings and system commands. The tokens are two parallel arrays, the line-relative
 * start of each token and the colour preference name of its style (null for plain text). A block
 * comment ("%{" ... "%}") that is still open when the engine asks for more input is kept across lines
 * by saveState; cleanState forgets it.
 */
class CmdWinSyntaxWrapper
{
    private static final String PREFIX = "Colors_M_";
    private static final List<String> KEYWORDS = Arrays.asList(
        "break", "case", "catch", "continue", "else", "elseif", "end", "for", "function", "global",
        "if", "otherwise", "persistent", "return", "switch", "try", "while");

    private static final CmdWinSyntaxWrapper sInstance = new CmdWinSyntaxWrapper();

    private boolean fInBlockComment;
    /**
     * The block-comment flag as of the last saveState. Each getTokens call starts from this value,
     * not from where the previous call ended, so colouring the same line again gives the same
     * result.
     */
    private boolean fSavedInBlockComment;

    static CmdWinSyntaxWrapper getInstance()
    {
        return sInstance;
    }

    static void saveState()
    {
        sInstance.fSavedInBlockComment = sInstance.fInBlockComment;
    }

    static void cleanState()
    {
        sInstance.fSavedInBlockComment = false;
        sInstance.fInBlockComment = false;
    }

    /** The tokens of one line, {int[] starts, String[] styles}, beginning in the saved state. */
    Object[] getTokens(String line, int state)
    {
        fInBlockComment = fSavedInBlockComment;
        List<Integer> starts = new ArrayList<Integer>();
        List<String> styles = new ArrayList<String>();
        String trimmed = line.trim();
        // A line that is only "%{" (blanks around it allowed) opens a block comment. Inside one,
        // every line is wholly comment, and only a line that is just "%}" clears the flag.
        if (fInBlockComment || trimmed.equals("%{"))
        {
            fInBlockComment = !trimmed.equals("%}");
            add(starts, styles, 0, comment());
            return toTokens(starts, styles);
        }
        int i = 0;
        boolean afterValue = false;
        while (i < line.length())
        {
            char c = line.charAt(i);
            if (c == '%')
            {
                add(starts, styles, i, comment());
                break;
            }
            // A '!' starts a system command only when nothing but whitespace comes before it.
            if (c == '!' && line.substring(0, i).trim().isEmpty())
            {
                add(starts, styles, i, PREFIX + ColorPrefs.M_CATEGORIES[4]);
                break;
            }
            if (c == '\'' && !afterValue)
            {
                int end = line.indexOf('\'', i + 1);
                // A doubled quote is an escaped quote, so the search skips past it. In x = 'a''b'
                // % c the string runs from 4 to 9, giving starts {0,4,10,11} and styles {null,
                // string, null, comment}.
                while (end >= 0 && end + 1 < line.length() && line.charAt(end + 1) == '\'')
                {
                    end = line.indexOf('\'', end + 2);
                }
                if (end < 0)
                {
                    add(starts, styles, i, PREFIX + ColorPrefs.M_CATEGORIES[3]);
                    break;
                }
                add(starts, styles, i, PREFIX + ColorPrefs.M_CATEGORIES[2]);
                add(starts, styles, end + 1, null);
                i = end + 1;
                afterValue = true;
                continue;
            }
            if (Character.isJavaIdentifierStart(c))
            {
                int end = i;
                while (end < line.length() && Character.isJavaIdentifierPart(line.charAt(end)))
                {
                    end++;
                }
                String word = line.substring(i, end);
                if (KEYWORDS.contains(word))
                {
                    add(starts, styles, i, PREFIX + ColorPrefs.M_CATEGORIES[0]);
                    add(starts, styles, end, null);
                }
                // A keyword is not a value, so in case 'x' the quote still opens a string.
                afterValue = !KEYWORDS.contains(word);
                i = end;
                continue;
            }
            // Digits, closing brackets, a dot and a transpose quote leave the scan after a value,
            // so in a' the quote is a transpose and gets no token.
            afterValue = Character.isDigit(c) || c == ')' || c == ']' || c == '}' || c == '.' || (c == '\'' && afterValue);
            if (Character.isWhitespace(c))
            {
                afterValue = false;
            }
            i++;
        }
        return toTokens(starts, styles);
    }

    private static String comment()
    {
        return PREFIX + ColorPrefs.M_CATEGORIES[1];
    }

    private static void add(List<Integer> starts, List<String> styles, int start, String style)
    {
        // When a token starts where the last one ends, its style replaces that plain entry: end%x
        // gives starts {0,3} and styles {keyword, comment}.
        if (!starts.isEmpty() && starts.get(starts.size() - 1) == start)
        {
            styles.set(styles.size() - 1, style);
            return;
        }
        if (starts.isEmpty() && start > 0)
        {
            starts.add(0);
            styles.add(null);
        }
        starts.add(start);
        styles.add(style);
    }

    private static Object[] toTokens(List<Integer> starts, List<String> styles)
    {
        // A line with no token at all, such as x = 1, gives null rather than empty arrays.
        if (starts.isEmpty())
        {
            return null;
        }
        int[] s = new int[starts.size()];
        for (int i = 0; i < s.length; i++)
        {
            s[i] = starts.get(i);
        }
        return new Object[] {s, styles.toArray(new String[0])};
    }
}
