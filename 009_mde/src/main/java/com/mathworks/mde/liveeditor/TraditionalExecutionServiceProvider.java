/*
 * Supplies the traditional-execution feature for every document, at priority 0.
 */
package com.mathworks.mde.liveeditor;

import com.mathworks.services.editordataservice.Document;
import com.mathworks.services.editordataservice.EditorDataServiceBroadcast;
import com.mathworks.services.editordataservice.EditorDataServiceFeatureProvider;
import com.mathworks.services.editordataservice.EditorFeature;

public class TraditionalExecutionServiceProvider implements EditorDataServiceFeatureProvider {
	/**
     * Service is meant for any document type
     */
    @Override
    public boolean isApplicable(final Document document) {
        // Because this returns true unconditionally, every document gets the feature.
        return true;
    }

    @Override
    public EditorFeature createFeature(final EditorDataServiceBroadcast service, final Document document) {
        // Each call builds a new feature, which registers its response handler on the given
        // broadcast.
        return new TraditionalExecutionServiceFeature(service,document);
    }

    @Override
    public int priority() {
        return 0;
    }
}
