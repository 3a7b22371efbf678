// Stand-in for the maker's message panel: the paint of a message's mark and of the summary square.
package com.mathworks.widgets.messagepanel;

import java.awt.Paint;

public interface MessagePanelPainter<T> {
    Paint getPaintForMessage(T message);

    Paint getPaintForSummary(MessageModel<T> model);
}
