package com.mathworks.widgets.text.mcode;

import java.util.List;

/**
 * Helps with the code analyzer's messages about a text.
 */
public final class CodeAnalyzerUtilities {
    private CodeAnalyzerUtilities() {
    }

    /**
     * Fits each message to the text it is about: its columns are kept within its line (a message past the
     * line's end is moved onto its last character).
     */
    public static void modifyMessages(String text, List<MLint.Message> messages) {
        String[] lines = text.split("\n", -1);
        for (MLint.Message message : messages) {
            int line = message.getLineNumber() - 1;
            if (line < 0 || line >= lines.length) {
                continue;
            }
            int length = Math.max(1, lines[line].length());
            int start = Math.min(Math.max(1, message.getStartColumn()), length);
            int end = Math.min(Math.max(start, message.getEndColumn()), length);
            message.setColumns(start, end);
        }
    }
}
