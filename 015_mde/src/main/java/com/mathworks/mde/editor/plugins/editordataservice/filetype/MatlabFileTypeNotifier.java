/*
 * Publishes a document's MATLAB file type, and whether live code supports that type, to the editor
 * data service under "matlab.code.filetype". On each document change it reparses the full text
 * with MTree and broadcasts only when the file type string differs from the last one sent. The
 * constructor broadcasts nothing, so the first data goes out on the first change or on an explicit
 * updateFileInformation call.
 */
package com.mathworks.mde.editor.plugins.editordataservice.filetype;

import com.mathworks.services.editordataservice.Document;
import com.mathworks.services.editordataservice.EditorDataServiceBroadcast;
import com.mathworks.services.editordataservice.EditorFeature;
import com.mathworks.widgets.editor.LiveCodeUtils;
import com.mathworks.widgets.text.mcode.MTree;

import java.util.HashMap;
import java.util.Map;

public class MatlabFileTypeNotifier extends EditorFeature {

    private final Document fDocument;
    private final EditorDataServiceBroadcast fEditorDataServiceBroadcast;

    private static final String FILE_TYPE = "fileType";
    private static final String IS_FILE_TYPE_SUPPORTED = "isFileTypeSupported";

    /**
     * The details last broadcast; null until the first update, which forces that first broadcast.
     */
    private Map<String, Object> fFileTyeInfo;

    public MatlabFileTypeNotifier(EditorDataServiceBroadcast editorDataServiceBroadcast,
                                        Document document) {
        fDocument = document;
        fEditorDataServiceBroadcast = editorDataServiceBroadcast;

        final Document.DocumentListener documentChangeListener = createDocumentChangeListener();
        fDocument.addDocumentChangeListener(documentChangeListener);
    }

    private Document.DocumentListener createDocumentChangeListener() {
        return new Document.DocumentListener() {
            @Override
            public void changed() {
                updateFileInformation();
            }
        };
    }

    public void updateFileInformation() {

        // Issue the notification only if the file type has changed.
        Map<String, Object> fileTypeInfo = getFileDetails();
        // Only the FILE_TYPE string is compared; a reparse that yields the same type sends
        // nothing, even though the whole text was parsed.
        if ((fFileTyeInfo == null) ||
            !fileTypeInfo.get(FILE_TYPE).equals(fFileTyeInfo.get(FILE_TYPE))) {

            fFileTyeInfo = fileTypeInfo;

            fEditorDataServiceBroadcast.updateFeatureData(getFeatureId(), fFileTyeInfo);
        }
    }

    private Map<String, Object> getFileDetails() {
        final Map<String, Object> fileDetails = new HashMap<>();
        // The whole text is parsed on every call, so the cost of each edit grows with the
        // document's size.
        final MTree mTree = MTree.parse(fDocument.getText());
        fileDetails.put(FILE_TYPE, mTree.getFileType().toString());
        fileDetails.put(IS_FILE_TYPE_SUPPORTED, LiveCodeUtils.isFileTypeSupported(mTree.getFileType()));
        return fileDetails;
    }

    @Override
    public String getFeatureId() {
        return "matlab.code.filetype";
    }
}
