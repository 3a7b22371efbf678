// Stand-in for the maker's message panel: a message with its text and line.
package com.mathworks.widgets.messagepanel;

public class DefaultMessage {
    private final String fText;
    private final int fLineNumber;

    public DefaultMessage(String text, int lineNumber) {
        fText = text;
        fLineNumber = lineNumber;
    }

    public String getText() {
        return fText;
    }

    public int getLineNumber() {
        return fLineNumber;
    }
}
