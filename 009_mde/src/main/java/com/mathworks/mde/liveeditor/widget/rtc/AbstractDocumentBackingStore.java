/*
 * Loads a document file into a RichDocument as a map of package parts and relationships.
 * Subclasses decide how a file becomes an OpcPackage and which extension and content type apply.
 * doLoad reads the file through getOpcPackageForFile and converts it with convertToMap. It then
 * sets that map as the document content and calls sync. Subclasses also get a helper for the
 * save-error dialog and a Callable that reads content of a given type from the document.
 */
package com.mathworks.mde.liveeditor.widget.rtc;

import com.mathworks.services.mlx.OpcPackage;
import com.mathworks.widgets.datamodel.AbstractBackingStore;
import com.mathworks.widgets.datamodel.AbstractFileBackingStore;
import com.mathworks.widgets.editor.LiveCodeUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;

public abstract class AbstractDocumentBackingStore extends AbstractFileBackingStore<RichDocument> {
    private static final String PARTS = "parts";
    private static final String RELATIONSHIPS = "relationships";
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.mathworks.mde.liveeditor.resources.RES_LiveEditor");

    protected String fSupportedFileExtension;
    protected String fPreferredContentType;

    public String getFileExtension() {
        return fSupportedFileExtension;
    }

    @Override
    public void doLoad(RichDocument richDocument) throws IOException {
        // With no file set, or a file that does not exist yet, nothing is loaded and the document
        // keeps its current content.
        File file = this.getFile();
        if (file != null && file.exists()) {
            richDocument.setContent(convertToMap(getOpcPackageForFile(file)));
            // sync is called only after the content has been replaced from the file.
            this.sync();
        }
    }

    protected abstract OpcPackage getOpcPackageForFile(File file);

    /**
     * The returned map always has exactly two keys, "parts" and "relationships", each holding the
     * map form that OpcPackage builds.
     */
    public static Map<String, Object> convertToMap(OpcPackage opcPackage) {
        Map<String, Object> map = new HashMap<>();
        map.put(PARTS, OpcPackage.getPartsAsMap(opcPackage));
        map.put(RELATIONSHIPS, OpcPackage.getRelationshipsAsMap(opcPackage));
        return map;
    }

    @Override
    public String getPreferredContentType(String contentType) {
        // A null preferred type means no override, so the caller's content type comes back
        // unchanged.
        return fPreferredContentType == null ? contentType : fPreferredContentType;
    }

    protected void showSaveErrorDialog(String saveErrorString, AbstractBackingStore.UserInteractionModel userInteractionModel) {
        // Any error string other than the function marker selects the classes message.
        String errorMsg = saveErrorString.equals(LiveCodeUtils.FUNCTION)
                ? BUNDLE.getString("error.savingWithFunctions")
                : BUNDLE.getString("error.savingWithClasses");
        userInteractionModel.communicateError(errorMsg, BUNDLE.getString("Dialog.Title"));
    }

    /**
     * The content is read when call runs, not when the Callable is created, and an IOException
     * from getContent reaches the caller of call.
     */
    protected static Callable<Object> createGetContentCallable(RichDocument richDocument, String contentType) {
        return new Callable<Object>() {
            @Override
            public Object call() throws IOException {
                return richDocument.getContent(contentType);
            }
        };
    }
}
