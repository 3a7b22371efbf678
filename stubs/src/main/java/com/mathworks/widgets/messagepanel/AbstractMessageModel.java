// Stand-in for the maker's message panel: a message model whose messages are replaced all at once.
package com.mathworks.widgets.messagepanel;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractMessageModel<T> implements MessageModel<T> {
    private List<T> fMessages;
    private int fLineCount;

    protected AbstractMessageModel(List<T> messages, int lineCount) {
        update(messages, lineCount);
    }

    public void update(List<T> messages, int lineCount) {
        fMessages = new ArrayList<T>(messages);
        fLineCount = lineCount;
    }

    public int getMessageCount() {
        return fMessages.size();
    }

    public T getMessageAt(int index) {
        return fMessages.get(index);
    }

    public int getLineCount() {
        return fLineCount;
    }
}
