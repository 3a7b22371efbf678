/*
 * Registers the step-in query feature for every document at priority 0, handing it both the
 * broadcaster and the document so it can register its request handler.
 */
package com.mathworks.mde.editor.plugins.editordataservice.functionhints;

import com.mathworks.services.editordataservice.Document;
import com.mathworks.services.editordataservice.EditorDataServiceBroadcast;
import com.mathworks.services.editordataservice.EditorDataServiceFeatureProvider;
import com.mathworks.services.editordataservice.EditorFeature;

public class StepInAnyWhereQueryServiceFeatureProvider implements EditorDataServiceFeatureProvider {

    @Override
    public boolean isApplicable(Document document) {
        return true;
    }

    @Override
    public EditorFeature createFeature(EditorDataServiceBroadcast editorDataServiceBroadcast, Document document) {
        return new StepInAnyWhereQueryServiceFeature(editorDataServiceBroadcast, document);
    }

    @Override
    public int priority() {
        return 0;
    }

}
