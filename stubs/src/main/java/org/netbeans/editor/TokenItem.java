// Stand-in for the old NetBeans editor library: one token of a document, at its offset.
package org.netbeans.editor;

public class TokenItem {
    private final TokenID tokenID;
    private final TokenContextPath tokenContextPath;
    private final int offset;
    private final String image;

    public TokenItem(TokenID tokenID, TokenContextPath tokenContextPath, int offset, String image) {
        this.tokenID = tokenID;
        this.tokenContextPath = tokenContextPath;
        this.offset = offset;
        this.image = image;
    }

    /** The kind of the token; null for text that the syntax did not cover. */
    public TokenID getTokenID() {
        return tokenID;
    }

    public TokenContextPath getTokenContextPath() {
        return tokenContextPath;
    }

    public int getOffset() {
        return offset;
    }

    public String getImage() {
        return image;
    }
}
