/*
 * Plugs the typo suggestion feature into the editor data service. It accepts every document and
 * builds a new TypoSuggestionFeatureService, with its own worker thread, for each document it is
 * asked to handle.
 */
package com.mathworks.mde.editor.plugins.editordataservice;

import com.mathworks.services.editordataservice.Document;
import com.mathworks.services.editordataservice.EditorDataServiceBroadcast;
import com.mathworks.services.editordataservice.EditorDataServiceFeatureProvider;
import com.mathworks.services.editordataservice.EditorFeature;

public class TypoSuggestionFeatureServiceProvider implements EditorDataServiceFeatureProvider {

    @Override
    public boolean isApplicable(Document document) {
        // Returning true unconditionally means createFeature runs for every document, including
        // ones that are not MATLAB code.
        return true;
    }

    @Override
    public EditorFeature createFeature(EditorDataServiceBroadcast editorDataServiceBroadcast,
                                       Document document) {
        return new TypoSuggestionFeatureService(editorDataServiceBroadcast, document);
    }

    @Override
    public int priority() {
        return 0;
    }
}
