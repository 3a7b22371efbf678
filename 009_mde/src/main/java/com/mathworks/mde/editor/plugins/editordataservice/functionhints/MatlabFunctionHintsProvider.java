package com.mathworks.mde.editor.plugins.editordataservice.functionhints;

import com.mathworks.services.editordataservice.Document;
import com.mathworks.services.editordataservice.EditorDataServiceBroadcast;
import com.mathworks.services.editordataservice.EditorDataServiceFeatureProvider;
import com.mathworks.services.editordataservice.EditorFeature;

/**
 * Applies to every document; the created feature ignores the document and only registers its
 * request handler.
 */
public class MatlabFunctionHintsProvider implements EditorDataServiceFeatureProvider {

    @Override
    public boolean isApplicable(Document document) {
        return true;
    }

    @Override
    public EditorFeature createFeature(EditorDataServiceBroadcast editorDataServiceBroadcast, Document document) {
        return new MatlabFunctionHintsFeature(editorDataServiceBroadcast);
    }

    @Override
    public int priority() {
        return 0;
    }

}
