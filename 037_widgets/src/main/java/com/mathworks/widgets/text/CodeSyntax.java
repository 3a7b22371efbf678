/*
 * Splits a buffer into tokens for the kits of languages other than M. Each parseToken call
 * consumes one token from buffer, starting at offset and stopping at stopOffset, and picks the
 * code or markup scanner by the Language. When scanning markup, state keeps TAG's numeric id
 * between calls while the scanner is inside a tag, until '>' or '/>' sets it back to INIT. The
 * numeric ids of the tokens index CATEGORIES. getColorPrefKey uses them to build colour preference
 * keys, which ColoringInitializer reads each time a setting is evaluated.
 */
package com.mathworks.widgets.text;

import com.mathworks.services.ColorPrefs;
import com.mathworks.services.Prefs;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.netbeans.editor.BaseTokenID;
import org.netbeans.editor.Coloring;
import org.netbeans.editor.Settings;
import org.netbeans.editor.SettingsUtil;
import org.netbeans.editor.Syntax;
import org.netbeans.editor.TokenCategory;
import org.netbeans.editor.TokenContext;
import org.netbeans.editor.TokenContextPath;
import org.netbeans.editor.TokenID;

/**
 * The scanner of the kits of the other languages than M: keywords, comments, strings, characters and
 * preprocessor lines of a language of the C family, or the tags, arguments, values, character references,
 * declarations and comments of a markup language. Each kit describes its language by a Language.
 */
public class CodeSyntax extends Syntax {

    /**
     * Numeric ids run from 1 in the order of CATEGORIES, which getColorPrefKey indexes by id minus
     * 1, so a new token needs an entry there as well.
     */
    public static final TokenID TEXT = new BaseTokenID("text", 1);
    public static final TokenID KEYWORD = new BaseTokenID("keyword", 2);
    public static final TokenID COMMENT = new BaseTokenID("comment", 3);
    public static final TokenID STRING = new BaseTokenID("string", 4);
    public static final TokenID CHAR = new BaseTokenID("char", 5);
    public static final TokenID PREPROCESSOR = new BaseTokenID("preprocessor", 6);
    public static final TokenID ERROR = new BaseTokenID("error", 7);
    public static final TokenID TAG = new BaseTokenID("tag", 8);
    public static final TokenID ARGUMENT = new BaseTokenID("argument", 9);
    public static final TokenID VALUE = new BaseTokenID("value", 10);
    public static final TokenID DECLARATION = new BaseTokenID("declaration", 11);
    public static final TokenID METHOD = new BaseTokenID("method", 12);

    /** The token kinds, under the name prefix "code-". */
    public static final TokenContext CONTEXT = new TokenContext("code-") {
        {
            // All twelve ids are registered here, because getColorPrefKey finds a token name only
            // among the ids of this context.
            for (TokenID id : new TokenID[] {TEXT, KEYWORD, COMMENT, STRING, CHAR, PREPROCESSOR, ERROR, TAG,
                                             ARGUMENT, VALUE, DECLARATION, METHOD}) {
                addTokenID(id);
            }
        }
    };

    /** How a language is written. */
    public static class Language {
        final String fName;
        /**
         * Held lower-cased when the language is not case sensitive; each lookup lower-cases the
         * scanned word to match.
         */
        final Set<String> fKeywords;
        final String[] fLineComments;
        final String fBlockCommentStart;
        final String fBlockCommentEnd;
        final boolean fMarkup;
        final boolean fCaseSensitive;
        final boolean fPreprocessor;

        /**
         * A language of the C family. name names its colour preferences ("Colors_" + name + "_Keywords");
         * lineComments start comments to the end of the line; a block comment may be null; with preprocessor,
         * a line that starts with # is a preprocessor line.
         */
        public Language(String name, String keywords, boolean caseSensitive, String[] lineComments,
                        String blockCommentStart, String blockCommentEnd, boolean preprocessor) {
            fName = name;
            fCaseSensitive = caseSensitive;
            // Keywords are split on runs of whitespace; for example, "IF Else" in a
            // case-insensitive language becomes {"if", "else"}.
            fKeywords = new HashSet<String>(Arrays.asList((caseSensitive ? keywords : keywords.toLowerCase()).split("\\s+")));
            fLineComments = lineComments;
            fBlockCommentStart = blockCommentStart;
            fBlockCommentEnd = blockCommentEnd;
            fPreprocessor = preprocessor;
            fMarkup = false;
        }

        /** A markup language (HTML, XML): tags, their arguments and values, comments, declarations. */
        public Language(String name) {
            fName = name;
            fKeywords = new HashSet<String>();
            // Markup has no line comments. Its comment is checked in parseMarkup before "<!", so
            // "<!--" is not taken for a declaration.
            fLineComments = new String[0];
            fBlockCommentStart = "<!--";
            fBlockCommentEnd = "-->";
            fPreprocessor = false;
            fCaseSensitive = false;
            fMarkup = true;
        }

        public String getName() {
            return fName;
        }
    }

    private final Language fLanguage;

    public CodeSyntax(Language language) {
        fLanguage = language;
        // Puts every token that this scanner returns in the "code-" context.
        tokenContextPath = CONTEXT.getContextPath();
    }

    private boolean startsWith(String s) {
        // A null s is false, which covers a language with no block comment. So is any s that would
        // run past stopOffset: with offset 8 and stopOffset 10, "-->" is false.
        if (s == null || offset + s.length() > stopOffset) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            if (buffer[offset + i] != s.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    /** Moves past text up to and including end; false where the text ends first. */
    private boolean skipPast(String end) {
        // When end is never found, offset is left at stopOffset, so the rest of the buffer becomes
        // the one token.
        while (offset < stopOffset) {
            if (startsWith(end)) {
                offset += end.length();
                return true;
            }
            offset++;
        }
        return false;
    }

    private boolean atLineStart() {
        // Looks back over spaces and tabs only; true at the start of buffer or just after a '\n'.
        // For example, "  #define" with '#' at index 2 steps back to -1 and is true.
        int i = offset - 1;
        while (i >= 0 && (buffer[i] == ' ' || buffer[i] == '\t')) {
            i--;
        }
        return i < 0 || buffer[i] == '\n';
    }

    protected TokenID parseToken() {
        if (offset >= stopOffset) {
            // Null tells the caller that the buffer is used up.
            return null;
        }
        return fLanguage.fMarkup ? parseMarkup() : parseCode();
    }

    private TokenID parseCode() {
        char c = buffer[offset];
        // Line comments are tried before block comments. So where a line comment marker is a
        // prefix of the block comment start, the line comment wins.
        for (String lineComment : fLanguage.fLineComments) {
            if (startsWith(lineComment)) {
                return toLineEnd(COMMENT);
            }
        }
        if (startsWith(fLanguage.fBlockCommentStart)) {
            offset += fLanguage.fBlockCommentStart.length();
            // An unclosed block comment takes the rest of the buffer and is an ERROR.
            return skipPast(fLanguage.fBlockCommentEnd) ? COMMENT : ERROR;
        }
        // A '#' that is not at a line start falls through: it may still begin a marked keyword
        // below, or else it becomes one TEXT character.
        if (fLanguage.fPreprocessor && c == '#' && atLineStart()) {
            return toLineEnd(PREPROCESSOR);
        }
        if (c == '"' || c == '\'') {
            offset++;
            while (offset < stopOffset && buffer[offset] != c && buffer[offset] != '\n') {
                // A backslash skips the character after it, so in 'a\'b' the escaped quote does
                // not end the literal.
                offset += (buffer[offset] == '\\' && offset + 1 < stopOffset) ? 2 : 1;
            }
            if (offset < stopOffset && buffer[offset] == c) {
                offset++;
                return c == '"' ? STRING : CHAR;
            }
            // A newline or the end of the buffer before the closing quote makes an ERROR. The
            // newline itself is left for the next token.
            return ERROR;
        }
        if (!Character.isJavaIdentifierStart(c) && offset + 1 < stopOffset && Character.isJavaIdentifierStart(buffer[offset + 1])) {
            // a keyword that starts with a mark, as TLC's %if or Verilog's `define
            int end = offset + 1;
            while (end < stopOffset && Character.isJavaIdentifierPart(buffer[end])) {
                end++;
            }
            // The word looked up keeps its leading mark, so the keyword list must hold it with the
            // mark. When the word is not a keyword, offset is unchanged, and the mark alone
            // becomes TEXT at the end.
            String word = new String(buffer, offset, end - offset);
            if (fLanguage.fKeywords.contains(fLanguage.fCaseSensitive ? word : word.toLowerCase())) {
                offset = end;
                return KEYWORD;
            }
        }
        if (Character.isJavaIdentifierStart(c)) {
            int start = offset;
            while (offset < stopOffset && Character.isJavaIdentifierPart(buffer[offset])) {
                offset++;
            }
            String word = new String(buffer, start, offset - start);
            if (fLanguage.fKeywords.contains(fLanguage.fCaseSensitive ? word : word.toLowerCase())) {
                return KEYWORD;
            }
            // Looks ahead over spaces and tabs without moving offset. "foo (x)" makes foo a
            // METHOD, while "foo\n(" makes it TEXT, because the newline stops the look-ahead.
            int next = offset;
            while (next < stopOffset && (buffer[next] == ' ' || buffer[next] == '\t')) {
                next++;
            }
            return next < stopOffset && buffer[next] == '(' ? METHOD : TEXT;
        }
        // Any other character is a TEXT token of its own.
        offset++;
        return TEXT;
    }

    private TokenID toLineEnd(TokenID id) {
        // Stops before the '\n', which the next call turns into a one-character TEXT token.
        while (offset < stopOffset && buffer[offset] != '\n') {
            offset++;
        }
        return id;
    }

    private TokenID parseMarkup() {
        char c = buffer[offset];
        // Inside a tag, the rest is scanned by parseInTag until the tag closes.
        if (state == TAG.getNumericID() || state == ARGUMENT.getNumericID()) {
            return parseInTag(c);
        }
        if (startsWith(fLanguage.fBlockCommentStart)) {
            offset += fLanguage.fBlockCommentStart.length();
            return skipPast(fLanguage.fBlockCommentEnd) ? COMMENT : ERROR;
        }
        if (startsWith("<!") || startsWith("<?")) {
            // Text from "<!" or "<?" up to the first '>' is one declaration; without a '>', it is
            // an ERROR that runs to the end.
            return skipPast(">") ? DECLARATION : ERROR;
        }
        if (c == '<') {
            offset++;
            // The tag name may hold letters, digits, '/', ':', '-' and '_'. For example,
            // "</ns:item>" gives the TAG "</ns:item", and the '>' is a second TAG token from
            // parseInTag.
            while (offset < stopOffset && (Character.isLetterOrDigit(buffer[offset]) || buffer[offset] == '/'
                                           || buffer[offset] == ':' || buffer[offset] == '-' || buffer[offset] == '_')) {
                offset++;
            }
            state = TAG.getNumericID();
            return TAG;
        }
        if (c == '&') {
            offset++;
            // A reference stops at ';', whitespace or '<'. "&amp;" is a CHAR, while "& b" makes
            // the lone "&" an ERROR.
            while (offset < stopOffset && buffer[offset] != ';' && !Character.isWhitespace(buffer[offset]) && buffer[offset] != '<') {
                offset++;
            }
            if (offset < stopOffset && buffer[offset] == ';') {
                offset++;
                return CHAR;
            }
            return ERROR;
        }
        // Plain text runs up to the next '<' or '&', which start tokens of their own.
        while (offset < stopOffset && buffer[offset] != '<' && buffer[offset] != '&') {
            offset++;
        }
        return TEXT;
    }

    private TokenID parseInTag(char c) {
        if (c == '>' || startsWith("/>")) {
            offset += (c == '>') ? 1 : 2;
            // Back to content scanning once the tag is closed.
            state = INIT;
            return TAG;
        }
        if (c == '"' || c == '\'') {
            offset++;
            // Values have no escapes, and the value runs to the matching quote even across lines.
            // An unclosed value takes the rest of the buffer as an ERROR.
            boolean closed = skipPast(String.valueOf(c));
            return closed ? VALUE : ERROR;
        }
        // Argument names start with a letter. '=', whitespace and other characters fall through to
        // single-character TEXT tokens.
        if (Character.isLetter(c)) {
            while (offset < stopOffset && (Character.isLetterOrDigit(buffer[offset]) || buffer[offset] == '-'
                                           || buffer[offset] == ':' || buffer[offset] == '_')) {
                offset++;
            }
            return ARGUMENT;
        }
        offset++;
        return TEXT;
    }

    /**
     * Indexed by numeric id minus 1. TEXT (1) and METHOD (12) are null, so they have no colour
     * preference; METHOD is styled apart, in ColoringInitializer.
     */
    private static final String[] CATEGORIES = {null, "Keywords", "Comments", "Strings", "Chars", "Preprocessor",
                                                "Errors", "Tags", "Arguments", "Values", "Declarations", null};

    /** The colour preference of a token of a language: "Colors_" + language + "_" + its category (as "Keywords"). */
    public static String getColorPrefKey(String languageName, String tokenName) {
        for (TokenID id : CONTEXT.getTokenIDs()) {
            // Matches the token by its name: ("XML", "tag") gives "Colors_XML_Tags", while "text",
            // "method" or an unknown name gives null.
            if (id.getName().equals(tokenName) && CATEGORIES[id.getNumericID() - 1] != null) {
                return "Colors_" + languageName + "_" + CATEGORIES[id.getNumericID() - 1];
            }
        }
        return null;
    }

    /** The font style of the method names of a language, by its preference ("none", "italic" or "bold"). */
    public static int getMethodStyle(String methodType) {
        // Anything else, null included, is plain.
        return "bold".equals(methodType) ? java.awt.Font.BOLD : "italic".equals(methodType) ? java.awt.Font.ITALIC : java.awt.Font.PLAIN;
    }

    /**
     * Colours the tokens of a kit class from the colour preferences of its language (getColorPrefKey); a
     * language whose highlighting is turned off ("Editor" + name + "SyntaxHighlighting") is shown in the text
     * colour. Method names take the style of the preference "Editor" + name + "MethodType".
     */
    public static class ColoringInitializer extends SettingsUtil.TokenColoringInitializer {
        private final Class fKitClass;
        private final String fName;

        public ColoringInitializer(Class kitClass, Language language) {
            super(CONTEXT);
            fKitClass = kitClass;
            fName = language.getName();
        }

        public void updateSettingsMap(Class kitClass, Map settingsMap) {
            // The settings of every kit class pass through here; only those of this initializer's
            // own kit are given these colourings.
            if (kitClass == fKitClass) {
                super.updateSettingsMap(kitClass, settingsMap);
            }
        }

        public Object getTokenColoring(TokenContextPath tokenContextPath, final TokenCategory category, boolean printingSet) {
            if (category == METHOD) {
                return new Settings.Evaluator() {
                    public Object getValue(Class kitClass, String settingName) {
                        // The preference is read each time the setting is evaluated, not once when
                        // the kit is set up.
                        String type = Prefs.getStringPref("Editor" + fName + "MethodType", "none");
                        // Only the font style is applied to method names; the 12-point monospaced
                        // font just carries that style, and the coloring sets no colours of its
                        // own.
                        return new Coloring(new java.awt.Font(java.awt.Font.MONOSPACED, getMethodStyle(type), 12),
                                            Coloring.FONT_MODE_APPLY_STYLE, null, null);
                    }
                };
            }
            final String key = getColorPrefKey(fName, category.getName());
            // TEXT has no category, so it gets no coloring from here.
            if (key == null) {
                return null;
            }
            return new Settings.Evaluator() {
                public Object getValue(Class kitClass, String settingName) {
                    // With highlighting off, no coloring is given, which leaves the token in the
                    // text colour. The key is computed once, but the preferences are read on each
                    // evaluation.
                    if (!Prefs.getBooleanPref("Editor" + fName + "SyntaxHighlighting", true)) {
                        return null;
                    }
                    return new Coloring(null, ColorPrefs.getColorPref(key), null);
                }
            };
        }
    }
}
