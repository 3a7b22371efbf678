/*
 * Adds an identifier check to the extended syntax support for M documents. It runs a token
 * processor over a text range, and the processor records whether it met any token from the
 * identifier list.
 */
package com.mathworks.widgets.text.mcode;

import javax.swing.text.BadLocationException;

import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.TokenContextPath;
import org.netbeans.editor.TokenID;
import org.netbeans.editor.TokenProcessor;
import org.netbeans.editor.ext.ExtSyntaxSupport;

/**
 * Support methods for syntax analyzes
 */
public class MSyntaxSupport extends ExtSyntaxSupport {

    public MSyntaxSupport(BaseDocument doc) {
	super(doc);
    }

    /**
     * Returns true when at least one token in the range is an identifier, not only when the whole
     * range is one; a range with no identifier tokens returns false.
     */
    public boolean isIdentifier(int startOffset, int endOffset)
    throws BadLocationException {
        IdentifierTP identifier = new IdentifierTP(getIdentifierTokens());
        tokenizeText(identifier, startOffset, endOffset, true);
        return identifier.nonEmpty;
    }

    class IdentifierTP implements TokenProcessor {
        boolean nonEmpty = false;
        private char[] buffer;
        private TokenID[] identifierTokens;
        IdentifierTP (TokenID[] identifierTokens) {
            this.identifierTokens = identifierTokens;
        }
        /**
         * Always returns true, so the scan keeps going across the whole range even after a match
         * is recorded.
         */
        public boolean token(TokenID tokenID, TokenContextPath tcp, int tokenOffset, int tokenLen) {
            for (int i = 0; i < identifierTokens.length; i++) {
                if (tokenID == identifierTokens[i]) {
                    nonEmpty = true;
                    return true;
                }
            }
            return true;
        }

        public int eot(int offset) {
            return 0;
        }

        public void nextBuffer(char[] buffer, int offset, int len,
                int startPos, int preScan, boolean lastBuffer) {
            this.buffer = buffer;
        }
    }

    /**
     * Builds a new one-element array on each call, so a caller may change it without affecting
     * later calls.
     */
    public TokenID[] getIdentifierTokens() {
	TokenID[] tokens = new TokenID[1];
	tokens[0] = MTokenContext.IDENTIFIER;
	return tokens;
    }

}
