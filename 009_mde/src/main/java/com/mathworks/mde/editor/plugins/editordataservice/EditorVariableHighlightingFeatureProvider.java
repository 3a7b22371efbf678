package com.mathworks.mde.editor.plugins.editordataservice;

import com.mathworks.services.editordataservice.Document;
import com.mathworks.services.editordataservice.EditorDataServiceBroadcast;
import com.mathworks.services.editordataservice.EditorDataServiceFeatureProvider;
import com.mathworks.services.editordataservice.EditorFeature;

public class EditorVariableHighlightingFeatureProvider implements EditorDataServiceFeatureProvider {

    /**
     * Whether any EditorDataServiceFeature handler should run on the provided document.
     *
     * @param document- Document object provided by EditorDataService for a Document
     * @return true
     */
    @Override
    public boolean isApplicable(Document document) {
        return true;
    }

    /**
     * Called to create an EditorDataServiceFeature handler for the provided document.
     *
     * @param broadcast for sending messages out of MATLAB
     * @param document  Document object provided by EditorDataService for a Document
     * @return A new instance of an EditorVariableHighlightingFeature
     */
    @Override
    public EditorFeature createFeature(EditorDataServiceBroadcast broadcast, Document document) {
        return new EditorVariableHighlightingFeature(broadcast, document);
    }

    /**
     * The priority that defines if this EditorDataServiceFeatureProvider should produce an
     * EditorDataServiceFeature before other providers in a given file context.
     *
     * @return priority number
     */
    @Override
    public int priority() {
        return 0;
    }
}
