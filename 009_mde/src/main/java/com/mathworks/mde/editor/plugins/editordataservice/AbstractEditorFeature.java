/*
 * Base for editor features that rebuild their data from the document's parsed tree each time the
 * document changes. On every change it reads the document state, parses the tree through
 * EDSDocumentUtils, lets the subclass turn the tree into a message map, and broadcasts that map
 * tagged with the state. Subclasses supply only processTree; dispose must be called to stop
 * updates.
 */
package com.mathworks.mde.editor.plugins.editordataservice;

import com.mathworks.services.editordataservice.Document;
import com.mathworks.services.editordataservice.EditorDataServiceBroadcast;
import com.mathworks.services.editordataservice.EditorFeature;
import com.mathworks.widgets.text.mcode.MTree;

import java.util.Map;

public abstract class AbstractEditorFeature extends EditorFeature {
    protected final Document fDocument;
    protected final EditorDataServiceBroadcast fEditorDataServiceBroadcast;
    private final Document.DocumentListener fDocumentChangeListener;

    AbstractEditorFeature(final EditorDataServiceBroadcast editorDataServiceBroadcast, final Document document) {
        fDocument = document;
        fEditorDataServiceBroadcast = editorDataServiceBroadcast;
        fDocumentChangeListener = new Document.DocumentListener() {
            @Override
            public void changed() {
                handleDocumentChanged();
            }
        };
        // Only later edits trigger an update; the constructor itself broadcasts nothing.
        fDocument.addDocumentChangeListener(fDocumentChangeListener);
    }

    private void handleDocumentChanged() {
        // The state is read before parsing, so the broadcast carries the version the data was
        // built from.
        final int version = fDocument.getState();
        MTree tree = EDSDocumentUtils.getMTree(fDocument);
        final Map<String, Object> messageData = processTree(tree);
        fEditorDataServiceBroadcast.updateFeatureData(getFeatureId(), messageData, version);
    }

    /**
     * Package-private, so only subclasses in this package can implement it; the returned map is
     * sent as-is as the feature data.
     */
    abstract Map<String, Object> processTree(MTree tree);

    public void dispose(){
        // Dispose stops following the document's edits and drops its cached tree.
        fDocument.removeDocumentChangeListener(fDocumentChangeListener);
        EDSDocumentUtils.removeFromCache(fDocument);
    }
}
