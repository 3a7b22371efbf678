// Stand-in for the maker's widgets library: the tokenizer of one language, which a SyntaxTextLabel
// uses for its text (this stand-in shows the text without colouring its tokens). M text is split into
// tokens by the desktop's M lexer (MLexer); their kinds are numbered as the callers test them: 40 an
// identifier or keyword, 51 a comma, 52 and 53 parentheses, 54 and 55 square brackets, 56 and 57 braces,
// 116 white space, 111 a continuation, 102 a comment; any other token is 1000 plus the lexer's kind.
// Text of another language is one token of kind 0.
package com.mathworks.widgets;

public final class Tokenizer {
    private final String fLanguage;

    Tokenizer(String language) {
        fLanguage = language;
    }

    public String getLanguage() {
        return fLanguage;
    }

    /** A token: its kind, where it starts in the text and how long it is. */
    public static final class TokenInfo {
        private final org.netbeans.editor.TokenID fID;
        private final int fOffset;
        private final int fLength;

        TokenInfo(int id, int offset, int length) {
            fID = new org.netbeans.editor.BaseTokenID("token", id);
            fOffset = offset;
            fLength = length;
        }

        public org.netbeans.editor.TokenID getTokenID() {
            return fID;
        }

        public int getOffset() {
            return fOffset;
        }

        public int getLength() {
            return fLength;
        }
    }

    public TokenInfo[] tokenize(String text) {
        if (!fLanguage.equals("M")) {
            return new TokenInfo[] {new TokenInfo(0, 0, text.length())};
        }
        com.mathworks.widgets.text.mcode.MTokenInfo lexed = com.mathworks.widgets.text.mcode.MLexer.tokenizeLines(
            com.mathworks.widgets.text.mcode.MLexer.getInitialTokenizerState(), text.toCharArray(), 0, text.length());
        java.util.List<TokenInfo> tokens = new java.util.ArrayList<TokenInfo>();
        for (int i = 0; i < lexed.getNumTokens(); i++) {
            int offset = lexed.getTokenOffset()[i];
            int length = lexed.getTokenLength()[i];
            if (length > 0) {
                tokens.add(new TokenInfo(kind(lexed.getTokenArray()[i], text.charAt(offset)), offset, length));
            }
        }
        return tokens.toArray(new TokenInfo[0]);
    }

    private static int kind(int lexerKind, char first) {
        if (lexerKind == com.mathworks.widgets.text.mcode.MTokenContext.IDENTIFIER.getNumericID()
                || lexerKind == com.mathworks.widgets.text.mcode.MTokenContext.KEYWORD.getNumericID()) {
            return 40;
        }
        if (lexerKind == com.mathworks.widgets.text.mcode.MTokenContext.WHITESPACE.getNumericID()
                || lexerKind == com.mathworks.widgets.text.mcode.MTokenContext.EOL.getNumericID()) {
            return 116;
        }
        if (lexerKind == com.mathworks.widgets.text.mcode.MTokenContext.CONTINUATION.getNumericID()) {
            return 111;
        }
        if (lexerKind == com.mathworks.widgets.text.mcode.MTokenContext.COMMENT.getNumericID()
                || lexerKind == com.mathworks.widgets.text.mcode.MTokenContext.BLOCK_COMMENT.getNumericID()) {
            return 102;
        }
        int bracket = "()[]{}".indexOf(first);
        if (lexerKind == com.mathworks.widgets.text.mcode.MTokenContext.BRACKET.getNumericID() && bracket >= 0) {
            return 52 + bracket;
        }
        if (first == ',' && lexerKind == com.mathworks.widgets.text.mcode.MTokenContext.OPERATOR.getNumericID()) {
            return 51;
        }
        return 1000 + lexerKind;
    }
}
