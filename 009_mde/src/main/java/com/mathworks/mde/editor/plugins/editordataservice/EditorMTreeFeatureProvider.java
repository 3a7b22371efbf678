/*
 * Offers the MTree feature for every document: isApplicable accepts any document, createFeature
 * builds a new EditorMTreeFeature bound to the given broadcast and document, and priority is 0.
 */
package com.mathworks.mde.editor.plugins.editordataservice;

import com.mathworks.services.editordataservice.Document;
import com.mathworks.services.editordataservice.EditorDataServiceBroadcast;
import com.mathworks.services.editordataservice.EditorDataServiceFeatureProvider;
import com.mathworks.services.editordataservice.EditorFeature;

/**
 * EditorMTreeFeatureProvider provides the {@link com.mathworks.mde.editor.plugins.editordataservice.EditorMTreeFeature}
 */
public class EditorMTreeFeatureProvider implements EditorDataServiceFeatureProvider {

    /**
     * EditorMTreeFeature is applicable for all files in the editor.
     * @param document
     * @return true
     */
    @Override
    public boolean isApplicable(Document document) {
        return true;
    }

    @Override
    public EditorFeature createFeature(EditorDataServiceBroadcast broadcast, Document document) {
        return new EditorMTreeFeature(broadcast, document);
    }

    @Override
    public int priority() {
        // Each provider shown here returns 0, so this value puts none of them ahead of another.
        return 0;
    }
}
