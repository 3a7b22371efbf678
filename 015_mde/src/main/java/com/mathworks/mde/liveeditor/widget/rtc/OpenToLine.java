/*
 * Asks the editor with a given id to move to a line and column by publishing both numbers on that
 * editor's open-to-line channel. No response is awaited.
 */
package com.mathworks.mde.liveeditor.widget.rtc;

import com.mathworks.messageservice.MessageServiceFactory;

import java.util.HashMap;
import java.util.Map;

class OpenToLine {
    private final String fNamespace;
    private static final String OPEN_TO_LINE_PREFIX = "/liveeditor/opentoline/";
    private static final String LINE = "line";
    private static final String COLUMN = "column";
    
    OpenToLine(final String editorId) {
        this.fNamespace = OPEN_TO_LINE_PREFIX + editorId;
    }
    
    /**
     * The map holds boxed integers under the keys "line" and "column".
     */
    void opentoline(int line, int column) {
        Map<Object, Object> data = new HashMap<Object, Object>();
        data.put(LINE, line);
        data.put(COLUMN, column);
        
        MessageServiceFactory.getMessageService().publish(fNamespace, data);
    }
}
