/*
 * Pushes an editor document's file type to clients each time the document changes. The constructor
 * attaches a change listener to the document. Each change calls updateFileInformation, which
 * parses the document into an MTree and records the file type's string form and whether
 * LiveCodeUtils supports that type. It then adds the document state and broadcasts the map under
 * this feature's id.
 */
package com.mathworks.mde.editor.plugins.editordataservice.filetype;

import com.mathworks.mde.editor.plugins.editordataservice.EDSDocumentUtils;
import com.mathworks.services.editordataservice.Document;
import com.mathworks.services.editordataservice.EditorDataServiceBroadcast;
import com.mathworks.services.editordataservice.EditorFeature;
import com.mathworks.widgets.editor.LiveCodeUtils;
import com.mathworks.widgets.text.mcode.MTree;

import java.util.HashMap;
import java.util.Map;

/**
 * MatlabFileTypeNotifier provides feature to trigger file type notification to clients
 * Currently the service runs the update event thru document change listener
 */
public class MatlabFileTypeNotifier extends EditorFeature {

    private final Document fDocument;
    private final EditorDataServiceBroadcast fEditorDataServiceBroadcast;

    // File details to be sent to client
    private static final String DOCUMENT_STATE = "documentState";
    /**
     * Map keys the client reads. The file type is sent as a string and the supported flag as a
     * boolean.
     */
    private static final String FILE_TYPE = "fileType";
    private static final String IS_FILE_TYPE_SUPPORTED = "isFileTypeSupported";

    // Constructor
    public MatlabFileTypeNotifier(EditorDataServiceBroadcast broadcaster, Document document) {
        fDocument = document;
        fEditorDataServiceBroadcast = broadcaster;

        // Nothing is broadcast at construction time, so the first update only goes out after the
        // first document change.
        Document.DocumentListener listener = createDocumentChangeListener();
        fDocument.addDocumentChangeListener(listener);
    }

    // Document Change Listener
    private Document.DocumentListener createDocumentChangeListener() {
        return new Document.DocumentListener() {
            @Override
            public void changed() {
                updateFileInformation();
            }
        };
    }

    /**
     * Public, so callers can push the current state without waiting for a change event.
     */
    public void updateFileInformation() {
        Map<String, Object> data = getFileDetails();
        if (data != null) {
            // Added after the file details, so each broadcast carries three keys: file type,
            // supported flag and document state.
            data.put(DOCUMENT_STATE, fDocument.getState());
            fEditorDataServiceBroadcast.updateFeatureData(getFeatureId(), data);
        }
    }

    // Return file details
    private Map<String, Object> getFileDetails() {
        Map<String, Object> response = new HashMap<>();
        // The document is re-parsed on every change, so the cost of this call grows with document
        // size.
        MTree mTree = EDSDocumentUtils.getMTree(fDocument);
        response.put(FILE_TYPE, mTree.getFileType().toString());
        response.put(IS_FILE_TYPE_SUPPORTED, LiveCodeUtils.isFileTypeSupported(mTree.getFileType()));
        return response;
    }

    @Override
    public String getFeatureId() {
        return "matlab.code.filetype";
    }
}
