/*
 * Offers the status bar feature for every document: isApplicable is always true, and each
 * createFeature call builds a new package-private LiveEditorStatusBarService.
 */
package com.mathworks.mde.liveeditor.plugins.editordataservice;

import com.mathworks.services.editordataservice.Document;
import com.mathworks.services.editordataservice.EditorDataServiceBroadcast;
import com.mathworks.services.editordataservice.EditorDataServiceFeatureProvider;
import com.mathworks.services.editordataservice.EditorFeature;

public class LiveEditorStatusBarServiceProvider implements EditorDataServiceFeatureProvider {

    @Override
    public boolean isApplicable(Document document) {
        return true;
    }

    @Override
    public EditorFeature createFeature(EditorDataServiceBroadcast editorDataServiceBroadcast, Document document) {
        // Each call creates a separate service, which registers its own listener on the document
        // and its own response handler on the broadcast.
        return new LiveEditorStatusBarService(editorDataServiceBroadcast, document);
    }

    @Override
    public int priority() {
        return 0;
    }
}
