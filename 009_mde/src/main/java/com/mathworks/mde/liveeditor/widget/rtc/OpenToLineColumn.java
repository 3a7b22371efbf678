package com.mathworks.mde.liveeditor.widget.rtc;

import com.mathworks.messageservice.MessageServiceFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Open to some position in the particular code or document
 */
class OpenToLineColumn {

    /**
     * Publishes line and column positions to channels keyed by the document id. Nothing here
     * subscribes or waits for a reply.
     */
    private final String fCodeLineNamespace;
    private final String fDocumentLineNamespace;

    // Channels used in message service
    private static final String OPEN_TO_CODE_LINE_COLUMN_PREFIX = "/liveeditor/opentolinecolumn/code/";
    private static final String OPEN_TO_DOCUMENT_LINE_COLUMN_PREFIX = "/liveeditor/opentolinecolumn/document/";

    // Keys used in the data map
    private static final String LINE = "line";
    private static final String COLUMN = "column";

    /**
     * Constructor
     *
     * @param id unique id of the document associated with this service
     */
    OpenToLineColumn(final String id ) {
        // Code and document views get separate channels, so a position can be sent to either one.
        fCodeLineNamespace = OPEN_TO_CODE_LINE_COLUMN_PREFIX + id;
        fDocumentLineNamespace = OPEN_TO_DOCUMENT_LINE_COLUMN_PREFIX + id;
    }

    /**
     * Open to given line and column number in the corresponding code editor.
     *
     * @param lineNumber line number
     * @param colNumber column number
     */
    public void opentoCodeLineColumn(final int lineNumber, final int colNumber) {
        opentoLineColumn(fCodeLineNamespace, lineNumber, colNumber);
    }

    /**
     * Open to given line and column number in the corresponding rich document.
     *
     * @param lineNumber line number
     * @param colNumber column number
     */
    public void opentoDocumentLineColumn(final int lineNumber, final int colNumber) {
        opentoLineColumn(fDocumentLineNamespace, lineNumber, colNumber);
    }

    /**
     * Open to the lineNumber colNumber in the file associated with the given namespace
     *
     * @param namespace namespace to publish to
     * @param lineNumber line number
     * @param colNumber column number
     */
    private void opentoLineColumn(final String namespace, final int lineNumber, final int colNumber) {
        // Values are boxed as Integer and passed through unchanged, with no range check here.
        final Map<String, Object> dataMap = new HashMap<String, Object>();
        dataMap.put(LINE, lineNumber);
        dataMap.put(COLUMN, colNumber);

        MessageServiceFactory.getMessageService().publish(namespace, dataMap);
    }

}
