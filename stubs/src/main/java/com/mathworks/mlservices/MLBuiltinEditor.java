// Stand-in for the maker's desktop service registry: MLBuiltinEditor, the editor that the editor services
// (MLEditorServices) hand their calls to.
package com.mathworks.mlservices;

import com.mathworks.services.FileListener;

/**
 * Declares the editor operations that MLEditorServices forwards its calls to; it holds only method
 * signatures, no behaviour.
 */
public interface MLBuiltinEditor {
    void newDocument(String text);

    void closeDocument(String fileName);

    void closeAll();

    void openDocument(String fileName);

    void openDocumentForDebug(String fileName, int line);

    void openDocumentToLine(String fileName, int line, boolean behaveCustomized, int start, int end);

    void openDocumentToLine(String fileName, int line, boolean verify, boolean highlightLine);

    void openDocumentToFunction(String fileName, String functionName, String localFunctionName);

    boolean isDocumentDirty(String fileName);

    boolean isBuiltinEditor();

    void reloadDocument(String fileName, boolean promptUser);

    void saveDocument(String fileName);

    void builtinAppendDocumentText(String fileName, String text);

    String builtinGetDocumentText(String nameFilter);

    int builtinGetNumOpenDocuments();

    String[] builtinGetOpenDocumentNames();

    void builtinAddFileListener(FileListener listener, String fileName);

    void builtinRemoveFileListener(FileListener listener, String fileName);

    void dispose();
}
