/*
 * Bridges Java text to a native M tokenizer loaded through JNI. Text is converted to one ASCII
 * byte per character, split at newline bytes and lexed a line at a time. Each native call updates
 * a byte-array tokenizer state that carries from line to line. Each line's token IDs are copied
 * into their own array and returned, with the final state, as an MTokenInfo whose MState also
 * records whether a breakpoint can be planted and whether a line end is implied. Both line
 * tokenizing methods are synchronized on the class, so they run one call at a time.
 */
package com.mathworks.widgets.text.mcode;

import java.util.LinkedList;
import java.util.List;

public class MLexer {

    /**
     * Set as soon as the library loads, before the tokenizer is initialized; it stays false if
     * loading throws.
     */
    private static boolean sNativeLibraryExists = false;

    static {
        // Any failure, including a missing library, is printed and swallowed, so the class still
        // loads; the initial states stay null if the failure comes before they are assigned.
        try {
            System.loadLibrary("nativelex"); //NOI18N
            sNativeLibraryExists = true;
            initializeTokenizer();
            sInitialFileTokenizerState = MState.getMStateInstance(nativeGetInitialState(), false, false);
            sInitialCommandLineTokenizerState = MState.getMStateInstance(nativeGetCommandLineInitialState(), false, false);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static boolean nativeLibraryExists() {
        return sNativeLibraryExists;
    }


    /**
     * These are declared after the static block but without initializers, so Java does not reset
     * the values the block assigned.
     */
    private static MState sInitialFileTokenizerState; // Initial MState for file lexing
    private static MState sInitialCommandLineTokenizerState; // Initial MState for command line lexing


    private MLexer() {
    }

    // Non-ASCII characters are replaced by '#'
    private static byte[] getBytesFromCharBuffer(char[] preCharBuff, int preOffset, int preLength, char[] postCharBuff, int postOffset, int postLength) {
        // One byte per char: codes up to 127 are kept and all others become '#', so offsets in the
        // byte array match char offsets. For example, pre "ab" and post "c" give the bytes a, b, c
        // at indexes 0 to 2.
        int charCount = preLength + postLength;
        byte[] asciiChArray = new byte[charCount];
        for (int ii = 0; ii < preLength; ii++) {
            char curChar = preCharBuff[ii + preOffset];
            asciiChArray[ii] = (byte) (curChar <= 127 ? curChar : '#');
        }
        if (postLength > 0) {
            for (int ii = 0; ii < postLength; ii++) {
                char curChar = postCharBuff[ii + postOffset];
                asciiChArray[ii + preLength] = (byte) (curChar <= 127 ? curChar : '#');
            }
        }
        return asciiChArray;
    }

    /**
     * Asks the native lexer whether the string is a legal expression.
     *
     * @param testString string to test
     * @return returns from native recognizer
     */
    public static boolean isExpression(String testString) {
        return nativeIsLegalExpression(testString);
    }

    /**
     * Calls native method to determine if string is a valid message identifier
     *
     * @param testString string to test
     * @return Whether testString is a valid message identifier.
     */
    public static boolean isValidMessageIdentifier(String testString) {
        return nativeIsValidMessageIdentifier(testString);
    }

    /**
     * Returns the initial lexer state for file lexing.
     *
     * @return MState
     */
    public static MState getInitialTokenizerState() {
        return getInitialTokenizerState(false);
    }

    /**
     * Returns the initial lexer state for command line or file lexing.
     *
     * @return MState
     */
    public static MState getInitialTokenizerState(boolean isCommandLine) {
        // Null if the static initializer failed before setting the requested state.
        if (!isCommandLine) {
            return sInitialFileTokenizerState;
        } else {
            return sInitialCommandLineTokenizerState;
        }
    }

    /**
     * @param mStateToTest a MState object which holds tokenizer state info.
     *                     target MState to test
     * @return boolean true if the mStateToTest contains a partial line from the
     *         previous lexer iteration.
     */
    public static boolean isContinLine(MState mStateToTest) {
        // Any nonzero native result counts as true.
        return (nativeIsContinLine(mStateToTest.getState()) != 0);
    }


    public static synchronized MTokenInfo tokenizeLines(MState inState, char[] charBuff1, int offsetIn1, int countIn1) {
        return tokenizeLines(inState, charBuff1, offsetIn1, countIn1, null, 0, 0);
    }


    /**
     * Lexes the text of both buffers as one stream. For example, "a\nb" lexes "a\n" (lineEndOffset
     * 2, newline included) and then "b" as the final line. Text ending in a newline stops right
     * after it, so no empty last line is lexed, and empty input makes one zero-length call.
     */
    public static synchronized MTokenInfo tokenizeLines(MState inState, char[] charBuff1, int offsetIn1, int countIn1, char[] charBuff2, int offsetIn2, int countIn2) {

        // One token buffer, 50 slots larger than the character count, is reused for every line;
        // addArray copies each line's tokens out before the next call overwrites them.
        int[] tokens = new int[countIn1 + countIn2 + 50];
        byte[] outState = inState.getState();
        byte[] preState = inState.getState();
        boolean doneLexing = false;
        int currentCharacter = 0;
        int lineEndOffset = 0;
        int singleTokenArraySize = 0;
        int totalTokens = 0;

        byte[] asciiChArray = getBytesFromCharBuffer(charBuff1, offsetIn1, countIn1, charBuff2, offsetIn2, countIn2);

        int totalChars = countIn1 + countIn2;
        LinkedList listOfArrays = new LinkedList();
        boolean implicitEOL = false;
        // When the input begins with a newline and the incoming state is marked implicit EOL, that
        // first newline becomes a synthesized EOL token instead of being lexed.
        if (totalChars > 0 && asciiChArray[0] == 10) {
            implicitEOL = inState.isImplicitEOL();
        }
        int lastTokenID = -1;
        do {
            // Determine token string
            int testCharacter;
            for (testCharacter = currentCharacter; testCharacter < totalChars; testCharacter++) {
                if (asciiChArray[testCharacter] == 10) {
                    lineEndOffset = (testCharacter - currentCharacter) + 1;
                    break;
                }
            }
            if (testCharacter == totalChars) {
                doneLexing = true;
                lineEndOffset = testCharacter - currentCharacter;
            }
            // Before each native call the current state is copied into preState, so after the loop
            // preState holds the state before the last line, which nativeCanPlantBreakpoint needs
            // along with that line's tokens.
            if (!implicitEOL) {
                // Performs JNI calls to lex.
                saveRawState(outState, preState);
                singleTokenArraySize = nativeLexLine(tokens, tokens.length, outState, asciiChArray, currentCharacter, lineEndOffset);
                if (singleTokenArraySize > 0) {
                    lastTokenID = tokens[singleTokenArraySize - 1];
                }
            } else {
                singleTokenArraySize = 0;
                // When the input is just the newline, the native lexer is still called once, with
                // length 0 at offset 1; with more text, no native call is made for this line.
                if (totalChars == 1) {
                    saveRawState(outState, preState);
                    singleTokenArraySize = nativeLexLine(tokens, tokens.length, outState, asciiChArray, currentCharacter + 1, lineEndOffset - 1);
                }
                lastTokenID = MTokenInfo.createEOLToken();
                int[] eolTokenArray = new int[1];
                eolTokenArray[0] = lastTokenID;
                listOfArrays.add(eolTokenArray);
                totalTokens++;
                // Cleared so that only the first line can take this path.
                implicitEOL = false;
            }

            addArray(singleTokenArraySize, tokens, listOfArrays);
            totalTokens += singleTokenArraySize;
            currentCharacter = testCharacter + 1;
            if (currentCharacter == totalChars) {
                doneLexing = true;
            }
        } while (!doneLexing);
        // The breakpoint check uses only the last lexed line's tokens. The new state's implicit
        // EOL flag is set when the last token ID seen, from any line, is 101, 102 or 103; with no
        // tokens at all, lastTokenID stays -1 and the flag is false.
        MState newState = MState.getMStateInstance(outState,
                nativeCanPlantBreakpoint(preState, tokens, singleTokenArraySize) != 0,
                (lastTokenID == 103 || lastTokenID == 101 || lastTokenID == 102));
        return new MTokenInfo(listOfArrays, newState, totalTokens, offsetIn1);
    }


    /**
     * Sizes of zero or less add nothing, so lines with no tokens leave no entry in the list.
     */
    private static void addArray(int size, int[] resultArray, List listOfArrays) {
        if (size > 0) {
            int[] tokenSubArray = new int[size];
            System.arraycopy(resultArray, 0, tokenSubArray, 0, size);
            listOfArrays.add(tokenSubArray);
        }
    }


    /**
     * Lexes the whole buffer in a single native call without splitting at newlines; only the debug
     * helpers call it.
     */
    private static synchronized MTokenInfo nativeLexLines(MState inState, char[] charStrBuff, int offsetIn, int countIn) {

        int[] tokens = new int[countIn + 50];
        byte[] outState = inState.getState();
        int singleTokenArraySize;
        int totalTokens = 0;

        byte[] asciiChArray = getBytesFromCharBuffer(charStrBuff, offsetIn, countIn, null, 0, 0);

        LinkedList listOfArrays = new LinkedList();
        // Performs JNI calls to lex.
        byte[] preState = inState.getState();
        saveRawState(outState, preState);
        singleTokenArraySize = nativeLexLine(tokens, tokens.length, outState, asciiChArray, offsetIn, countIn);

        addArray(singleTokenArraySize, tokens, listOfArrays);

        totalTokens += singleTokenArraySize;
        // Uses the same flags as tokenizeLines, but the implicit EOL check also requires at least
        // one token.
        MState newState = MState.getMStateInstance(outState, nativeCanPlantBreakpoint(preState, tokens, singleTokenArraySize) != 0,
                (singleTokenArraySize > 0 && (tokens[singleTokenArraySize - 1] == 103 || tokens[singleTokenArraySize - 1] == 101 || tokens[singleTokenArraySize - 1] == 102)));

        return new MTokenInfo(listOfArrays, newState, totalTokens, offsetIn);
    }

    /**
     * Copies element by element into the given array, for as many elements as postState holds.
     */
    private static void saveRawState(byte[] postState, byte[] preState) {
        for (int ii = 0; ii < postState.length; ii++) {
            preState[ii] = postState[ii];
        }
    }

    private static int[] getNestingInfo(MState mInState) {
        return nativeLexNesting(mInState.getState());
    }

    public static boolean isNewStyle(MState testMState) {
        // A first element of 1 in the native nesting info means new style.
        return (getNestingInfo(testMState)[0] == 1);
    }

    public static boolean canPlantBreakpoint(MState previousState, MTokenInfo tokenInfo) {
        int[] tTokens = tokenInfo.getRawTokenInfo();
        int tokenCount = tokenInfo.getNumTokens();
        return nativeCanPlantBreakpoint(previousState.getState(), tTokens, tokenCount) != 0;
    }

    /**
     * The two flags are compared in Java first, so the native byte comparison runs only when both
     * match; only a native result of 1 counts as equal.
     */
    public static boolean areStatesEqual(MState inState1, MState inState2) {
        byte[] scanData1 = inState1.getState();
        byte[] scanData2 = inState2.getState();
        if (inState1.isExecutable() != inState2.isExecutable()) {
            return false;
        }
        if (inState1.isImplicitEOL() != inState2.isImplicitEOL()) {
            return false;
        }
        int result = nativeAreStatesEqual(scanData1, scanData2);
        return (result == 1);
    }


    private static void initializeTokenizer() {
        nativeInitializeMtok();
    }

    private static native boolean nativeIsLegalExpression(String inTestString);

    private static native boolean nativeIsValidMessageIdentifier(String testString);

    private static native int nativeLexLine(int[] tokenIds, int inTokenIds, byte[] outInbetweenTokenState, byte[] charArray, int offsetIn, int countIn);

    private static native void nativeInitializeMtok();

    private static native int nativeIsContinLine(byte[] previousTokenizationState);

    private static native byte[] nativeGetInitialState();

    private static native byte[] nativeGetCommandLineInitialState();

    private static native int[] nativeLexNesting(byte[] inbetweenTokenState);

    private static native int nativeCanPlantBreakpoint(byte[] inbetweenTokenState, int[] inOutTokenArray, int inTokenCount);

    /**
     * This takes in 2 byte arrays which are compared
     *
     * @param inbetweenTokenState1
     * @param inbetweenTokenState2
     * @return returns 1 if inbetweenTokenState1 == inbetweenTokenState2. Otherwise 0 is returned.
     */
    private static native int nativeAreStatesEqual(byte[] inbetweenTokenState1, byte[] inbetweenTokenState2);

    /**
     * The debug helpers print the token info and return it; null text returns null without lexing.
     */
    public static MTokenInfo debugTokenizer(String inText) {
        if (inText == null) {
            return null;
        }
        MTokenInfo tokenInfo = tokenizeLines(getInitialTokenizerState(), inText.toCharArray(), 0, inText.length());
        tokenInfo.printInfo();
        tokenInfo.printTokenArray();
        return tokenInfo;
    }

    public static MTokenInfo debugTokenizer(String inText, MState inState) {
        if (inText == null) {
            return null;
        }
        MTokenInfo tokenInfo = tokenizeLines(inState, inText.toCharArray(), 0, inText.length());
        tokenInfo.printInfo();
        tokenInfo.printTokenArray();
        return tokenInfo;
    }

    public static MTokenInfo debugNativeLexLines(String inText) {
        if (inText == null) {
            return null;
        }
        MTokenInfo tokenInfo = nativeLexLines(getInitialTokenizerState(), inText.toCharArray(), 0, inText.length());
        tokenInfo.printInfo();
        tokenInfo.printTokenArray();
        return tokenInfo;
    }

    public static MTokenInfo debugNativeLexLines(String inText, MState inState) {
        if (inText == null) {
            return null;
        }
        MTokenInfo tokenInfo = nativeLexLines(inState, inText.toCharArray(), 0, inText.length());
        tokenInfo.printInfo();
        tokenInfo.printTokenArray();
        return tokenInfo;
    }

    public static int[] debugNestingLevel(String inText) {
        // Null text returns the five values -1, 0, 0, 0, 0 without calling native code.
        int[] tempInt = new int[5];
        tempInt[0] = -1;
        tempInt[1] = tempInt[2] = 0;
        tempInt[3] = 0;
        tempInt[4] = 0;
        if (inText == null) {
            return tempInt;
        }
        // Nesting info is taken from the state after all of the text is lexed.
        MTokenInfo tokenInfo = tokenizeLines(getInitialTokenizerState(), inText.toCharArray(), 0, inText.length());
        return getNestingInfo(tokenInfo.getNewState());
    }
}
