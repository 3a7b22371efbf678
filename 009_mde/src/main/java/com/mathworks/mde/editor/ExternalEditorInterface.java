package com.mathworks.mde.editor;

/**
 * Operations an external editor provides. Each call names the target document by its filename.
 */
public interface ExternalEditorInterface {
    void newDocument(String filename);

    void openDocument(String filename);

    void openDocumentForDebug(String filename, int line);

    void openDocumentToLine(String filename, int line, boolean withArrow, boolean highlighted);

    /** Opens the file at the line, selecting from start to end where the editor can; else as the four-argument form without highlighting. */
    default void openDocumentToLine(String filename, int line, boolean behaveCustomized, int start, int end) {
        openDocumentToLine(filename, line, behaveCustomized, false);
    }

    void openDocumentToLineAndColumn(String filename, int lineNumber, int columnNumber, boolean highlighted);

    void openDocumentToFunction(String filename, String topLevelFunction, String subFunction);

    int saveDocument(String filename, boolean force);

    int reloadDocument(String filename, boolean prompt);

    void closeDocument(String filename);

    int closeAll();

    void dispose();

    boolean isDocumentDirty(String filename);
}
