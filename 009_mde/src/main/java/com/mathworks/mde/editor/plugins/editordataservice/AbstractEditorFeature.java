package com.mathworks.mde.editor.plugins.editordataservice;

import com.mathworks.services.editordataservice.Document;
import com.mathworks.services.editordataservice.EditorDataServiceBroadcast;
import com.mathworks.services.editordataservice.EditorFeature;
import com.mathworks.widgets.text.mcode.MTree;

import java.util.Map;

public abstract class AbstractEditorFeature extends EditorFeature {
    protected final Document fDocument;
    protected final EditorDataServiceBroadcast fEditorDataServiceBroadcast;

    AbstractEditorFeature(final EditorDataServiceBroadcast editorDataServiceBroadcast, final Document document) {
        fDocument = document;
        fEditorDataServiceBroadcast = editorDataServiceBroadcast;
        // Every document change reparses the tree and broadcasts the subclass's data for it.
        fDocument.addDocumentChangeListener(new Document.DocumentListener() {
            @Override
            public void changed() {
                handleDocumentChanged();
            }
        });
    }

    private void handleDocumentChanged() {
        // The version is read before the tree is fetched, so the broadcast carries the document
        // state from the start of processing.
        final int version = fDocument.getState();
        MTree tree = EDSDocumentUtils.getMTree(fDocument);
        final Map<String, Object> messageData = processTree(tree);
        fEditorDataServiceBroadcast.updateFeatureData(getFeatureId(), messageData, version);
    }

    abstract Map<String, Object> processTree(MTree tree);

    public void dispose(){
        // Dispose only drops this document's cached tree.
        EDSDocumentUtils.removeFromCache(fDocument);
    }
}
