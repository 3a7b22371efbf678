// Stand-in for the maker's message panel: a model of DefaultMessages.
package com.mathworks.widgets.messagepanel;

import java.util.List;

public class DefaultMessageModel extends AbstractMessageModel<DefaultMessage> {
    public DefaultMessageModel(List<DefaultMessage> messages, int lineCount) {
        super(messages, lineCount);
    }

    public int getLineNumberAt(int index) {
        return getMessageAt(index).getLineNumber();
    }
}
