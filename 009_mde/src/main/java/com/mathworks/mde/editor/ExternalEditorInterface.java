package com.mathworks.mde.editor;

/**
 * Operations an external editor provides. Each call names the target document by its filename.
 */
public interface ExternalEditorInterface {
    void newDocument(String filename);

    void openDocument(String filename);

    void openDocumentForDebug(String filename, int line);

    void openDocumentToLine(String filename, int line, boolean withArrow, boolean highlighted);

    void openDocumentToLineAndColumn(String filename, int lineNumber, int columnNumber, boolean highlighted);

    void openDocumentToFunction(String filename, String topLevelFunction, String subFunction);

    int saveDocument(String filename, boolean force);

    int reloadDocument(String filename, boolean prompt);

    void closeDocument(String filename);

    int closeAll();

    void dispose();

    boolean isDocumentDirty(String filename);
}
