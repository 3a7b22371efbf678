package com.mathworks.mde.editor.plugins.editordataservice;

import com.mathworks.services.editordataservice.Document;
import com.mathworks.services.editordataservice.EditorDataServiceBroadcast;
import com.mathworks.services.editordataservice.EditorDataServiceFeatureProvider;
import com.mathworks.services.editordataservice.EditorFeature;

/**
 * MatlabCodingUIFeatureProvider provides the {@link MatlabCodingUIFeature}
 */
public class MatlabCodingUIFeatureProvider implements EditorDataServiceFeatureProvider {

    /**
     * MatlabCodingUIFeature is applicable to all documents in the editor.
     * @param document
     * @return true
     */
    @Override
    public boolean isApplicable(Document document) {
        return true;
    }

    @Override
    public EditorFeature createFeature(EditorDataServiceBroadcast broadcast, Document document) {
        return new MatlabCodingUIFeature(broadcast);
    }

    @Override
    public int priority() {
        return 0;
    }

}
