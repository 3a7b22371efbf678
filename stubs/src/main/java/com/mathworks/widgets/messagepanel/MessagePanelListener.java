// Stand-in for the maker's message panel: told when a message's mark or the summary square is clicked.
package com.mathworks.widgets.messagepanel;

public interface MessagePanelListener<T> {
    void messageClicked(T message);

    void summarySquareClicked(boolean forward);
}
