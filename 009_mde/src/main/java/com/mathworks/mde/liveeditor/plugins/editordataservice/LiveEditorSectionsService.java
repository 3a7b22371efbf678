/*
 * Keeps a live editor client's section list in step with the data service, using feature id
 * "rtc.dataservice.sections". Each message names its editor under "editorId". The client is looked
 * up and its sections are replaced with the message's "sections" array. Sections are compared with
 * Arrays.deepEquals first, so a resend of identical sections does not call setSections.
 */
package com.mathworks.mde.liveeditor.plugins.editordataservice;

import com.mathworks.mde.liveeditor.LiveEditorApplication;
import com.mathworks.mde.liveeditor.LiveEditorClient;
import com.mathworks.services.editordataservice.Document;
import com.mathworks.services.editordataservice.EditorDataServiceBroadcast;
import com.mathworks.services.editordataservice.EditorFeature;

import java.util.Arrays;
import java.util.Map;

public class LiveEditorSectionsService extends EditorFeature {

    public LiveEditorSectionsService(EditorDataServiceBroadcast editorDataServiceBroadcast, Document document) {
        fEditorDataServiceBroadcast = editorDataServiceBroadcast;
        fEDSDocument = document;
        // fDocumentChangeListener comes from a field initializer, which runs before this
        // constructor body, so it is already set here.
        fEDSDocument.addDocumentChangeListener(fDocumentChangeListener);
        registerResponseHandler();
    }

    @Override
    public String getFeatureId() {
        return "rtc.dataservice.sections";
    }

    private void registerResponseHandler() throws IllegalStateException {
        FeatureResponse fResponseHandler = new FeatureResponse() {
            @Override
            public Map<String, Object> handle(Map<String, Object> data) {
                try {
                    // A missing "editorId" or null data raises NullPointerException, rethrown as
                    // IllegalStateException; an unknown editor id is ignored.
                    client = LiveEditorApplication.findLiveEditorClient(data.get(EDITOR_ID).toString());
                    if (client != null) {
                        updateSectionsData(data);
                    }
                } catch (NullPointerException exception) {
                    throw new IllegalStateException(exception);
                }
                return null;
            }
        };

        fEditorDataServiceBroadcast.registerFeatureResponseHandler(getFeatureId(), fResponseHandler);
    }

    private Document.DocumentListener createDocumentChangeListener() {
       return new Document.DocumentListener() {
            @Override
            public void changed() {
            }
        };
    }

    private void updateSectionsData(Map<String, Object> data) {
        if (data.containsKey(SECTIONS)) {
            Map<String, Object>[] sections = (Map<String, Object>[]) data.get(SECTIONS);
            // deepEquals compares the arrays element by element with Map.equals, so the same
            // sections in another order count as changed. If the client currently holds null, any
            // non-null array is treated as different.
            if (!Arrays.deepEquals(sections, client.getSectionsInfo().getSections())) {
                client.getSectionsInfo().setSections(sections);
            }
        }
    }

    public void dispose() {
        fEDSDocument.removeDocumentChangeListener(fDocumentChangeListener);
    }

    private LiveEditorClient client;
    private final EditorDataServiceBroadcast fEditorDataServiceBroadcast;
    private final Document fEDSDocument;
    private final Document.DocumentListener fDocumentChangeListener = createDocumentChangeListener();

    private static final String SECTIONS = "sections";
    private static final String EDITOR_ID = "editorId";
}
