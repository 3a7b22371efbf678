/*
 * Keeps a live editor client's function list in step with the data service. The constructor
 * registers a document change listener and a response handler for feature id
 * "rtc.dataservice.functions". Each message names its editor under "editorId". The handler looks
 * up that client and stores the message's "functions" array in the client's functions info.
 * dispose removes the document listener.
 */
package com.mathworks.mde.liveeditor.plugins.editordataservice;

import com.mathworks.mde.liveeditor.LiveEditorApplication;
import com.mathworks.mde.liveeditor.LiveEditorClient;
import com.mathworks.services.editordataservice.Document;
import com.mathworks.services.editordataservice.EditorDataServiceBroadcast;
import com.mathworks.services.editordataservice.EditorFeature;
import com.mathworks.util.Log;

import java.util.Map;
import java.util.Objects;

/**
 * Receives function data from the EditorDataService broadcast and passes it on to the
 * matching {@link LiveEditorClient}.
 */
public class LiveEditorFunctionsService extends EditorFeature {

    public LiveEditorFunctionsService(EditorDataServiceBroadcast editorDataServiceBroadcast, Document document)
            throws NullPointerException {
        // A null argument fails fast with NullPointerException, before any listener or handler is
        // registered.
        fEditorDataServiceBroadcast = Objects.requireNonNull(editorDataServiceBroadcast, "'editorDataServiceBroadcast' can not be null");
        fEDSDocument = Objects.requireNonNull(document, "'document' can not be null");
        fDocumentChangeListener = createDocumentChangeListener();
        fEDSDocument.addDocumentChangeListener(fDocumentChangeListener);
        registerResponseHandler();
    }

    @Override
    public String getFeatureId() {
        return "rtc.dataservice.functions";
    }

    private void registerResponseHandler() throws IllegalStateException {
        FeatureResponse fResponseHandler = new FeatureResponse() {
            @Override
            public Map<String, Object> handle(Map<String, Object> data) {
                try {
                    // fClient is overwritten on every message, so it always points at the editor
                    // of the latest request. Null data or a missing "editorId" raises
                    // NullPointerException, which is rethrown as IllegalStateException.
                    fClient = LiveEditorApplication.findLiveEditorClient(data.get(EDITOR_ID).toString());
                    // A message for an editor id with no open client is ignored.
                    if (fClient != null) {
                        updateFunctionsData(data);
                    }
                } catch (NullPointerException exception) {
                    throw new IllegalStateException(exception);
                }
                // No response payload is sent back.
                return null;
            }
        };
        fEditorDataServiceBroadcast.registerFeatureResponseHandler(getFeatureId(), fResponseHandler);
    }

    private void updateFunctionsData(Map<String, Object> data) throws NullPointerException, IllegalArgumentException {
        Objects.requireNonNull(data, "'data' can not be null");
        // Without a "functions" key the client's functions stay unchanged.
        if (data.containsKey(FUNCTIONS)) {
            try {
                @SuppressWarnings("unchecked")
                Map<String, Object>[] functions = (Map<String, Object>[]) data.get(FUNCTIONS);
                fClient.getFunctionsInfo().setFunctions(functions);
            } catch (ClassCastException exception) {
                Log.logException(exception);
                throw new IllegalArgumentException("data map is not in the structure as expected", exception.getCause());
            }
        }
    }

    private Document.DocumentListener createDocumentChangeListener() {
        return new Document.DocumentListener() {
            @Override
            public void changed() {
            }
        };
    }

    public void dispose() {
        fEDSDocument.removeDocumentChangeListener(fDocumentChangeListener);
    }

    /**
     * Set by each handled request and read by updateFunctionsData right after, within the same
     * call.
     */
    private LiveEditorClient fClient;
    private final EditorDataServiceBroadcast fEditorDataServiceBroadcast;
    private final Document fEDSDocument;
    private final Document.DocumentListener fDocumentChangeListener;

    private static final String FUNCTIONS = "functions";
    private static final String EDITOR_ID = "editorId";
}
