/*
 * Routes the MLBuiltinEditor calls to whichever editor is active, held in sEEIEditor. Each
 * delegating method first calls loadEEIEditor when no editor is loaded yet, then forwards the
 * call. loadEEIEditor picks the built-in IDEEditor when standalone, when the options ask for the
 * built-in editor, or when the other-editor setting does not start with "-eei"; otherwise it loads
 * the named class reflectively. Any failure during that load prints a localized message and falls
 * back to the built-in editor. The builtin* methods act only when the active editor is the
 * built-in one, and otherwise do nothing or return an empty value.
 */
package com.mathworks.mde.editor;

import com.mathworks.mlservices.MLBuiltinEditor;
import com.mathworks.mlservices.MatlabDebugServices;
import com.mathworks.services.FileListener;

import java.text.MessageFormat;

/**
 * This is the implementation class for the built-in Editor API functions
 * that bridge between the back end and the internal/external Editor
 *
 */
final class EditorServices implements MLBuiltinEditor {
    /**
     * The editor that calls are delegated to; null until the first call triggers loadEEIEditor.
     */
    static ExternalEditorInterface sEEIEditor = null;
    /**
     * Set to IDEEditor's instance by loadBuiltinEditor and compared by reference with sEEIEditor
     * to tell whether the built-in editor is active.
     */
    static ExternalEditorInterface sBuiltinEditor = null;
    private static EditorServices sInstance = null;
    /**
     * Class name of the loaded external editor, or null when the built-in one is active;
     * loadEEIEditor skips loading when the configured name matches it.
     */
    private static String sExternalEditorName = null;

    private EditorServices() {

    }

    /**
     * Lazily creates the single instance; synchronized so concurrent first calls get the same
     * object.
     */
    static synchronized EditorServices getInstance() {
        if (sInstance == null)
        {
            sInstance = new EditorServices();
        }

        return sInstance;
    }

    /* (non-Javadoc)
     * @see com.mathworks.mlservices.MLBuiltinEditor#newDocument(java.lang.String)
     */
    public void newDocument(String docName) {
        // Every delegating method starts with this lazy load, so the first call of any of them
        // chooses the editor.
        if (sEEIEditor == null) loadEEIEditor();
        sEEIEditor.newDocument(docName);
    }

    /* (non-Javadoc)
     * @see com.mathworks.mlservices.MLBuiltinEditor#closeDocument(java.lang.String)
     */
    public void closeDocument(String docName) {
        if (sEEIEditor == null) loadEEIEditor();
        sEEIEditor.closeDocument(docName);
    }

    /* (non-Javadoc)
     * @see com.mathworks.mlservices.MLBuiltinEditor#closeAll()
     */
    public void closeAll() {
        if (sEEIEditor == null) loadEEIEditor();
        sEEIEditor.closeAll();
    }

    /* (non-Javadoc)
     * @see com.mathworks.mlservices.MLBuiltinEditor#openDocument(java.lang.String)
     */
    public void openDocument(String docName) {
        if (sEEIEditor == null) loadEEIEditor();
        sEEIEditor.openDocument(docName);
    }

    /* (non-Javadoc)
     * @see com.mathworks.mlservices.MLBuiltinEditor#openDocumentForDebug(java.lang.String, int)
     */
    public void openDocumentForDebug(String docName, int line) {
        if (sEEIEditor == null) loadEEIEditor();
        sEEIEditor.openDocumentForDebug(docName, line);
    }

    /* (non-Javadoc)
     * @see com.mathworks.mlservices.MLBuiltinEditor#openDocumentToLine(java.lang.String, int, boolean, int, int)
     */
    public void openDocumentToLine(String datUrl, int line, boolean behaveCustomized,
                                   int start, int end) {
        // Reorders arguments for the shared helper and passes highlightLine false, so the start
        // and end offsets are always used.
        openDocumentToLine(datUrl, line, start, end, behaveCustomized, false);
    }

    /* (non-Javadoc)
     * @see com.mathworks.mlservices.MLBuiltinEditor#openDocumentToLine(java.lang.String, int, boolean, boolean)
     */
    public void openDocumentToLine(String datUrl, int line, boolean verify, boolean highlightLine) {
        // Passes 1 for both start and end and the verify flag as behaveCustomized; for example,
        // (url, 10, true, true) reaches the editor as openDocumentToLine(url, 10, true, true),
        // while highlightLine false sends (url, 10, verify, 1, 1).
        openDocumentToLine(datUrl, line, 1, 1, verify, highlightLine);
    }

    /*
     * Common implementation for both public openDocumentToLine variants.
     */
    private void openDocumentToLine(String datUrl, int line, int start, int end,
                                    boolean behaveCustomized, boolean highlightLine) {
        if (sEEIEditor == null) loadEEIEditor();

        // With highlightLine true, the editor's highlighting variant is called and start and end
        // are dropped; otherwise the offsets variant is called.
        if (highlightLine)
            sEEIEditor.openDocumentToLine(datUrl, line, behaveCustomized, highlightLine);
        else
            sEEIEditor.openDocumentToLine(datUrl, line, behaveCustomized, start, end);
    }

    /**
     * @see com.mathworks.mlservices.MLBuiltinEditor#openDocumentToFunction(java.lang.String,
     * java.lang.String, java.lang.String)
     */
    public void openDocumentToFunction(String datUrl, String functionName, String localfcnName) {
        if (sEEIEditor == null) loadEEIEditor();
        sEEIEditor.openDocumentToFunction(datUrl, functionName, localfcnName);
    }

    public void openDocumentToFunction(String datUrl, String functionName) {
        // Passes null as the local function name, so this form also loads the editor through the
        // three-argument method.
        openDocumentToFunction(datUrl, functionName, null);
    }

    /* (non-Javadoc)
     * @see com.mathworks.mlservices.MLBuiltinEditor#isDocumentDirty(java.lang.String)
     */
    public boolean isDocumentDirty(String docName) {
        if (sEEIEditor == null) loadEEIEditor();
        return sEEIEditor.isDocumentDirty(docName);
    }

    /**
     * Check if the current editor is builtin.
     *
     * @see com.mathworks.mlservices.MLBuiltinEditor#isBuiltinEditor()
     */
    public boolean isBuiltinEditor() {
        if (sEEIEditor == null) loadEEIEditor();
        // True only when the active editor is the very IDEEditor instance recorded by
        // loadBuiltinEditor.
        if (sEEIEditor == sBuiltinEditor){
            return true;
        }
        else{
            return false;
        }
    }

    /* (non-Javadoc)
     * @see com.mathworks.mlservices.MLBuiltinEditor#reloadDocument(java.lang.String, boolean)
     */
    public void reloadDocument(String docName, boolean promptUser) {
        if (sEEIEditor == null) loadEEIEditor();
        sEEIEditor.reloadDocument(docName, promptUser);
    }

    /* (non-Javadoc)
     * @see com.mathworks.mlservices.MLBuiltinEditor#saveDocument(java.lang.String)
     */
    public void saveDocument(String docName) {
        if (sEEIEditor == null) loadEEIEditor();
        // Always passes false as the second argument to the editor's saveDocument.
        sEEIEditor.saveDocument(docName, false);
    }

    /**
     * This is the builtinEditor implementation of appendText()
     *
     * @see com.mathworks.mlservices.MLBuiltinEditor#builtinAppendDocumentText(String, String)
     */
    public void builtinAppendDocumentText(String docName, String string) {
        if (sEEIEditor == null) loadEEIEditor();
        // Does nothing while an external editor is active; the text goes straight to IDEEditor
        // rather than through sEEIEditor.
        if (sBuiltinEditor == sEEIEditor) {
            IDEEditor.getInstance().appendText(docName, string);
        }
    }

    /**
     * This is the builtinEditor implementation of getDocumentText()
     *
     * @see com.mathworks.mlservices.MLBuiltinEditor#builtinGetDocumentText(String)
     */
    public String builtinGetDocumentText(String nameFilter) {
        if (sEEIEditor == null) loadEEIEditor();
        // Returns an empty string, not null, when an external editor is active.
        if (sBuiltinEditor == sEEIEditor) {
            return IDEEditor.getInstance().getDocumentText(nameFilter);
        } else {
            return "";
        }
    }

    // Returns the number of files open in builtinEditor
    public int builtinGetNumOpenDocuments() {
        if (sEEIEditor == null) loadEEIEditor();
        if (sBuiltinEditor == sEEIEditor) {
            return IDEEditor.getInstance().getNumOpenDocuments();
        } else {
            // Returns 0 while an external editor is active, even if that editor has documents
            // open.
            return 0;
        }
    }

    /**
     * @return the open file names, or null if the built-in editor is not in use
     */
    public java.lang.String[] builtinGetOpenDocumentNames() {
        if (sEEIEditor == null) loadEEIEditor();
        if (sBuiltinEditor == sEEIEditor) {
            return IDEEditor.getInstance().getOpenDocumentNames();
        } else {
            // Returns null here, unlike builtinGetDocumentText's empty string, so callers must
            // check for null.
            return null;
        }
    }

    /**
     * This is the builtinEditor method for registering a file listener
     *
     * @see com.mathworks.mlservices.MLBuiltinEditor#builtinAddFileListener(com.mathworks.services.FileListener, String)
     */
    public void builtinAddFileListener(FileListener listener, String fileName) {
        if (sEEIEditor == null) loadEEIEditor();
        // Registration is ignored while an external editor is active.
        if (sBuiltinEditor == sEEIEditor) {
            IDEEditor.getInstance().addFileListener(listener, fileName);
        }
    }

    /**
     * This is the builtinEditor method for unregistering a file listener
     *
     * @see com.mathworks.mlservices.MLBuiltinEditor#builtinRemoveFileListener(com.mathworks.services.FileListener, String)
     */
    public void builtinRemoveFileListener(FileListener listener, String fileName) {
        if (sEEIEditor == null) loadEEIEditor();
        // Removal is likewise ignored while an external editor is active.
        if (sBuiltinEditor == sEEIEditor) {
            IDEEditor.getInstance().removeFileListener(listener, fileName);
        }
    }

    public void dispose() {
    }

    // convenience method to get the built-in editor instance
    private static ExternalEditorInterface loadBuiltinEditor() {
        // don't recreate Editor if not needed
        sBuiltinEditor = IDEEditor.getInstance();
        // Runs only when another editor, or none, is active: debug observers are unregistered, the
        // previous editor is disposed, and the cached external name is cleared so a later
        // loadEEIEditor reloads the class.
        if (sEEIEditor != sBuiltinEditor) {
            MatlabDebugServices.unregisterObservers();
            if (sEEIEditor != null) sEEIEditor.dispose();
            sEEIEditor = sBuiltinEditor;
            sExternalEditorName = null;
        }
        return sBuiltinEditor;
    }

    // Loads the editor selected in the options, falling back to the built-in one
    static void loadEEIEditor() {
        // Standalone Editor only uses built-in interface
        // or if pref dialog switched to internal editor
        if (EditorApplication.isStandalone() ||
                EditorOptions.getBuiltinEditor()) {
            loadBuiltinEditor();
            return;
        }

        String otherEditor = EditorOptions.getOtherEditor();
        // Only settings starting with -eei select an external editor; null or any other value
        // falls back to the built-in one.
        if (otherEditor == null || !otherEditor.startsWith("-eei")) {
            loadBuiltinEditor();
            return;
        }

        // Drops the four-character -eei prefix and surrounding spaces, so "-eei pkg.MyEditor"
        // gives "pkg.MyEditor".
        String externalEditorName = otherEditor.substring(4).trim();
        // When the name matches the editor already loaded, nothing is reloaded and sEEIEditor is
        // kept.
        if (!externalEditorName.equals(sExternalEditorName)) {
            try {
                Class externalEditorClass = Class.forName(externalEditorName);
                if (externalEditorClass != null) {
                    int len, x;

                    // Check that the class implements ExternalEditorInterface
                    len = (externalEditorClass.getInterfaces()).length;
                    // Scans only the interfaces the class itself declares, as getInterfaces
                    // returns them; on a match x is set to len + 10, which ends the loop with x at
                    // len + 11, so x equals len afterwards only when no interface matched.
                    for (x=0; x < len; x++) {
                        // The interface Class is looked up once through classForName and cached in
                        // externalEditorInterfaceClass for later loads.
                        if (((externalEditorClass.getInterfaces())[x]).equals(
                                (externalEditorInterfaceClass == null) ?
                                        (externalEditorInterfaceClass = classForName(
                                                "com.mathworks.mde.editor.ExternalEditorInterface")) :
                                        externalEditorInterfaceClass))
                            x = (len + 10);
                    }

                    // No match is reported through the ClassCastException branch below.
                    if (x == len) throw new ClassCastException();

                    // newInstance needs an accessible no-argument constructor; its
                    // InstantiationException or IllegalAccessException lands in the generic
                    // message branch. The name is cached only after the instance is created.
                    sEEIEditor = (ExternalEditorInterface) externalEditorClass.newInstance();
                    sExternalEditorName = externalEditorName;
                    return;

                }
            }
            catch (Error e) {
                // Errors such as the NoClassDefFoundError from classForName are printed with the
                // Error itself as the message argument, then the built-in editor takes over.
                String errStr = EditorApplication.intlString("error.EEIError");
                Object[] args = {e};
                String msg = MessageFormat.format(errStr, args);
                System.out.println(msg);
                loadBuiltinEditor();
            }
            catch (Exception x) {
                // Picks a message by exception type: a missing interface and an unknown class name
                // both print the configured class name, and anything else prints the exception.
                if (x instanceof ClassCastException) {
                    String errStr = EditorApplication.intlString("error.EEIClassException");
                    Object[] args = {externalEditorName};
                    String msg = MessageFormat.format(errStr, args);
                    System.out.println(msg);
                } else if (x instanceof ClassNotFoundException) {
                    String errStr = EditorApplication.intlString("error.EEIClassNotFound");
                    Object[] args = {externalEditorName};
                    String msg = MessageFormat.format(errStr, args);
                    System.out.println(msg);
                } else {
                    String errStr = EditorApplication.intlString("error.EEIError");
                    Object[] args = {x};
                    String msg = MessageFormat.format(errStr, args);
                    System.out.println(msg);
                }
                // Every failure path ends with the built-in editor active, so callers can
                // dereference sEEIEditor after a failed load.
                loadBuiltinEditor();
            }
        }
    }

    /**
     * Cache for the ExternalEditorInterface Class, filled on first use by the interface check in
     * loadEEIEditor.
     */
    static Class externalEditorInterfaceClass = null;

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            // Turns the checked ClassNotFoundException into an Error, which loadEEIEditor's catch
            // (Error) branch reports before falling back.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
