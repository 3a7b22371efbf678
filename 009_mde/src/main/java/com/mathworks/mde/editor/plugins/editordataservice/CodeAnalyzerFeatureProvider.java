/*
 * Applies to every document at priority 0 and creates a fresh Code Analyzer feature per call,
 * bound to the given broadcast and document.
 */
package com.mathworks.mde.editor.plugins.editordataservice;

import com.mathworks.services.editordataservice.Document;
import com.mathworks.services.editordataservice.EditorDataServiceBroadcast;
import com.mathworks.services.editordataservice.EditorDataServiceFeatureProvider;
import com.mathworks.services.editordataservice.EditorFeature;

public class CodeAnalyzerFeatureProvider implements EditorDataServiceFeatureProvider {

    @Override
    public boolean isApplicable(Document document) {
        return true;
    }

    @Override
    public EditorFeature createFeature(EditorDataServiceBroadcast editorDataServiceBroadcast, Document document) {
        return new CodeAnalyzerFeature(editorDataServiceBroadcast, document);
    }

    @Override
    public int priority() {
        return 0;
    }

}
