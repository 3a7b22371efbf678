package com.mathworks.widgets.text.mcode;

import org.netbeans.editor.BaseTokenID;
import org.netbeans.editor.TokenContext;
import org.netbeans.editor.TokenContextPath;
import org.netbeans.editor.TokenID;

/**
 * The token kinds of M code, by the numbers the M lexer gives them. MSettingsDefaults colours them by
 * number: keywords, strings, unfinished strings, comments, system commands and errors.
 */
public class MTokenContext extends TokenContext {

    public static final TokenID WHITESPACE = new BaseTokenID("whitespace", 40);
    public static final TokenID STRING = new BaseTokenID("string", 44);
    public static final TokenID IDENTIFIER = new BaseTokenID("identifier", 100);
    public static final TokenID COMMENT = new BaseTokenID("comment", 105);
    public static final TokenID BLOCK_COMMENT = new BaseTokenID("block-comment", 106);
    public static final TokenID CELL_TITLE = new BaseTokenID("cell-title", 107);
    public static final TokenID CONTINUATION = new BaseTokenID("continuation", 108);
    public static final TokenID NUMBER = new BaseTokenID("number", 115);
    public static final TokenID OPERATOR = new BaseTokenID("operator", 116);
    public static final TokenID KEYWORD = new BaseTokenID("keyword", 333);
    public static final TokenID EOL = new BaseTokenID("eol", 334);
    public static final TokenID BRACKET = new BaseTokenID("bracket", 335);
    public static final TokenID ERROR = new BaseTokenID("error", 336);
    public static final TokenID INCOMPLETE_STRING = new BaseTokenID("incomplete-string", 337);
    public static final TokenID SYSTEM_COMMAND = new BaseTokenID("system-command", 338);

    private static final TokenID[] ALL = {WHITESPACE, STRING, IDENTIFIER, COMMENT, BLOCK_COMMENT, CELL_TITLE,
        CONTINUATION, NUMBER, OPERATOR, KEYWORD, EOL, BRACKET, ERROR, INCOMPLETE_STRING, SYSTEM_COMMAND};

    public static final MTokenContext context = new MTokenContext();
    public static final TokenContextPath contextPath = context.getContextPath();

    private MTokenContext() {
        super("m-"); //NOI18N
        for (int i = 0; i < ALL.length; i++) {
            addTokenID(ALL[i]);
        }
    }

    /** The token kind of a lexer token number; a number the lexer does not give is an error. */
    public static TokenID getTokenID(int numericID) {
        for (int i = 0; i < ALL.length; i++) {
            if (ALL[i].getNumericID() == numericID) {
                return ALL[i];
            }
        }
        return ERROR;
    }
}
