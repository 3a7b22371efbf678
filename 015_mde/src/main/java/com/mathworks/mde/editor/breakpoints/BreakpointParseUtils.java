/*
 * Finds a line number in a MATLAB error message. It searches first for the localized line label
 * returned by MatlabBreakpointUtils.lookup, then falls back to the English "Line:", and reads the
 * whitespace-separated token that follows the label.
 */
package com.mathworks.mde.editor.breakpoints;

import java.util.StringTokenizer;

/**
 * Utility methods to parse errors from MATLAB.
 */
public class BreakpointParseUtils {
    private static final String LINE_STRING_IN_ENGLISH = "Line:";

    private BreakpointParseUtils() {
        // Cannot be instantiated.
    }

    public static boolean doesErrorMessageContainLineNumber(String errorMessage) {
        final String localizedLineString = MatlabBreakpointUtils.lookup("errorMessage.line");
        final int index = findStringInErrorMessage(localizedLineString, LINE_STRING_IN_ENGLISH, errorMessage);
        // True if either the localized or the English label occurs anywhere in the message.
        return index >= 0;
    }

    /**
     * Extracts the line number that follows the "Line:" label in the given error message.
     * @return the line number.
     * @throws IllegalArgumentException if the message contains no line number.
     */
    public static int getLineNumberFromErrorMessage(String errorMessage) {
        checkErrorMessageHasLineAndColumnNumber(errorMessage);
        final String localizedLineString = MatlabBreakpointUtils.lookup("errorMessage.line");
        final int lineNumberStart = findStringInErrorMessage(localizedLineString, LINE_STRING_IN_ENGLISH, errorMessage);
        // For "Error Line: 12 Column: 3" the substring starts at "Line:", the tokens are "Line:"
        // and "12", and 12 is returned. A non-numeric next token throws NumberFormatException.
        final String lineNumberString = errorMessage.substring(lineNumberStart);
        final StringTokenizer tokenizer = new StringTokenizer(lineNumberString);
        tokenizer.nextToken();
        return Integer.valueOf(tokenizer.nextToken());

    }

    private static int findStringInErrorMessage(String localizedString, String englishString,
                                                String errorMessage) {
        final int localizedStringIndex = errorMessage.indexOf(localizedString);
        // The localized label wins; English is tried only when the localized one is absent, and -1
        // means neither occurs.
        return localizedStringIndex >= 0 ? localizedStringIndex : errorMessage.indexOf(englishString);
    }

    private static void checkErrorMessageHasLineAndColumnNumber(String errorMessage) {
        if (!doesErrorMessageContainLineNumber(errorMessage)) {
            throw new IllegalArgumentException("The given string does not contain a line number.");
        }
    }
}
