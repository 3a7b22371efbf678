/*
 * Plugs the file type notifier into the editor data service. It applies to every document, creates
 * one MatlabFileTypeNotifier per document with the given broadcaster, and reports priority 0.
 */
package com.mathworks.mde.editor.plugins.editordataservice.filetype;

import com.mathworks.services.editordataservice.Document;
import com.mathworks.services.editordataservice.EditorDataServiceBroadcast;
import com.mathworks.services.editordataservice.EditorDataServiceFeatureProvider;
import com.mathworks.services.editordataservice.EditorFeature;

public class MatlabFileTypeNotifierProvider implements EditorDataServiceFeatureProvider {

    @Override
    public boolean isApplicable(Document document) {
        // There is no filtering here; the notifier itself reports whether the file type is
        // supported.
        return true;
    }

    @Override
    public EditorFeature createFeature(EditorDataServiceBroadcast editorDataServiceBroadcast, Document document) {
        return new MatlabFileTypeNotifier(editorDataServiceBroadcast, document);
    }

    @Override
    public int priority() {
        return 0;
    }
}
