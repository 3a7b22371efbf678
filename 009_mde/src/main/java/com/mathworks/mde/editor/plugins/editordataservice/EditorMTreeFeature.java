/*
 * Publishes a document's MTree under matlab.code.mtree, converted into a map by EditorMTree.make;
 * the document and broadcast come from the inherited AbstractEditorFeature.
 */
package com.mathworks.mde.editor.plugins.editordataservice;

import com.mathworks.mde.editor.plugins.editordataservice.mtree.EditorMTree;
import com.mathworks.services.editordataservice.Document;
import com.mathworks.services.editordataservice.EditorDataServiceBroadcast;
import com.mathworks.widgets.text.mcode.MTree;

import java.util.Map;

/**
 * EditorMTreeFeature pushes out a {@link com.mathworks.widgets.text.mcode.MTree} representation of
 * a file.
 */
public class EditorMTreeFeature extends AbstractEditorFeature {

    EditorMTreeFeature(EditorDataServiceBroadcast broadcast, Document document) {
        super(broadcast, document);
    }

    @Override
    public String getFeatureId() {
        return "matlab.code.mtree";
    }

    @Override
    Map<String, Object> processTree(MTree tree) {
        final Map<String, Object> treeMap = EditorMTree.make(tree);
        // Tags the map with the document state, so a receiver can tell which version of the text
        // it describes.
        treeMap.put("documentState", fDocument.getState());
        return treeMap;
    }

    @Override
    public void dispose() {
        super.dispose();
    }
}
