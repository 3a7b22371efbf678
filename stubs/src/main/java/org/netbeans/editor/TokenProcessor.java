// Stand-in for the old NetBeans editor library: receives the tokens of a range of a document.
package org.netbeans.editor;

public interface TokenProcessor {
    /** One token; its offset is relative to the buffer given in nextBuffer. Returns false to stop. */
    boolean token(TokenID tokenID, TokenContextPath tokenContextPath, int tokenBufferOffset, int tokenLength);

    int eot(int offset);

    void nextBuffer(char[] buffer, int offset, int len, int startPos, int preScan, boolean lastBuffer);
}
