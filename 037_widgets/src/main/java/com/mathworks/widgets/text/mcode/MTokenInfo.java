package com.mathworks.widgets.text.mcode;

import java.util.Iterator;
import java.util.List;

/**
 * The tokens of a lexed text, one after another from its start offset. Each raw token of the lexer is
 * the int (length << 12) | id; this holds the ids, offsets and lengths apart. The offset array is
 * handed out itself, so a caller may shift the offsets in place.
 */
public class MTokenInfo {

    private static final int ID_BITS = 12;
    private static final int ID_MASK = (1 << ID_BITS) - 1;

    private final int[] fRaw;
    private final int[] fIds;
    private final int[] fOffsets;
    private final int[] fLengths;
    private final MState fNewState;

    public MTokenInfo(List listOfArrays, MState newState, int totalTokens, int startOffset) {
        fRaw = new int[totalTokens];
        int n = 0;
        for (Iterator it = listOfArrays.iterator(); it.hasNext(); ) {
            int[] tokens = (int[]) it.next();
            System.arraycopy(tokens, 0, fRaw, n, tokens.length);
            n += tokens.length;
        }
        fIds = new int[totalTokens];
        fOffsets = new int[totalTokens];
        fLengths = new int[totalTokens];
        int offset = startOffset;
        for (int i = 0; i < totalTokens; i++) {
            fIds[i] = fRaw[i] & ID_MASK;
            fLengths[i] = fRaw[i] >>> ID_BITS;
            fOffsets[i] = offset;
            offset += fLengths[i];
        }
        fNewState = newState;
    }

    /** The raw token of a line break that the lexer did not see. */
    public static int createEOLToken() {
        return (1 << ID_BITS) | MTokenContext.EOL.getNumericID();
    }

    public int[] getTokenArray() {
        return fIds;
    }

    public int[] getTokenOffset() {
        return fOffsets;
    }

    public int[] getTokenLength() {
        return fLengths;
    }

    public int[] getRawTokenInfo() {
        return fRaw;
    }

    public int getNumTokens() {
        return fIds.length;
    }

    public MState getNewState() {
        return fNewState;
    }

    public void printInfo() {
        System.out.println("Tokens: " + getNumTokens() + "  executable: " + fNewState.isExecutable()
                + "  implicit EOL: " + fNewState.isImplicitEOL());
    }

    public void printTokenArray() {
        for (int i = 0; i < fIds.length; i++) {
            System.out.println(MTokenContext.getTokenID(fIds[i]).getName() + " " + fOffsets[i] + " " + fLengths[i]);
        }
    }
}
