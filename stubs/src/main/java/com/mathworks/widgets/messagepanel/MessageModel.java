// Stand-in for the maker's message panel: the messages a message panel marks, each at a line of a document of
// so many lines.
package com.mathworks.widgets.messagepanel;

public interface MessageModel<T> {
    int getMessageCount();

    T getMessageAt(int index);

    int getLineNumberAt(int index);

    int getLineCount();
}
