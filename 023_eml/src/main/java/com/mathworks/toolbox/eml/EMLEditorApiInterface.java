package com.mathworks.toolbox.eml;

/**
 * This interface consists of the functions that do not directly interface with the Editor.
 * These consist of the functions that interface to EML_Man. The functions here all begin
 * with either "editor" if they do not relate to a particlar object (such as Editor itself),
 * "machine" if they refer to a Machine Object, or "document" if they refer to a Document
 * object.
 */

interface EMLEditorApiInterface {
    // Editor object functions

    /**
     * Returns the property LibraryMFilesEditable
     */
    boolean isLibraryMFilesEditable();

    /**
     * This function should be called just before exiting Matlab.
     */
    void editorTerminate();

    /**
     *	Returns an array of the EML_Man ID's of all the Objects currently
     *	Cached within the Editor object
     */
    int[] editorCachedObjectIds();

    /**
     * Control if the user can edit MFiles found in the MATLAB path or not.
     * @param bOnOff
     */
    void editorSetLibraryMFilesEditable(boolean bOnOff);

    /**
     *	Makes an 'emachine' object, and stores it in document map
     */
    boolean machineOpen(int machineID, boolean variant);

    /**
     *	Checks if a machine exist already
     */
    boolean machineIsOpen(int machineID);

    /**
     *	Sets the values for the ui state
     */
    boolean machineSetUIState(int machineID, String uiState);

    /**
     *	Sets the value of debuggable for a machine
     */
    boolean machineSetDebuggable(int machineID, boolean debuggable);

    /**
     * This function makes the machine dirty
     * @param machineID
     * @param bDirty
     */
    boolean machineSetDirty(int machineID, boolean bDirty);

    /**
     *	Returns the machine associated with a particular Title
     */
    int machineDocumentByTitle(int machineID, String title);

    /**
     * 	If the Id is already in the collection then just change title
     */
    boolean documentOpen(int machineID, int docID, int formalID, boolean bReadOnly, boolean visible, String title, String docName, String docText, int left, int top, int width, int height);

    /**
     *	Delete a particular document from the collection
     */
    void documentClose(int docID);

    /**
     *	Check to see if a document is in the collection
     */
    boolean documentIsOpen(int docID);

    /**
     *	Sets the value in the Stop At box to the variable passed
     */
    boolean documentDebuggerStopAt(int docID, int lineDex);
    /**
     * Run-time and build-time breakpoints are separate sets of lines, so each kind has its own
     * setter and getter taking or returning an array of line indices.
     */
    boolean documentSetRunBreakpoints(int docID, int[] lineIndices);
    boolean documentSetBuildBreakpoints(int docID, int[] lineIndices);
    /**
     * The getters mirror the two setters above, one array per breakpoint kind.
     */
    int[] documentGetRunBreakpoints(int docID);
    int[] documentGetBuildBreakpoints(int docID);

    /**
     *	Determines which machine is the primary machine currently active
     */
    int documentActiveMachine(int docID);

    /**
     *	Determines to which machine this value belongs
     */
    int documentParentMachine(int docID);

    /**
     *	Get/Set the Title of a particular document
     */
    String documentGetTitle(int docID);

    /**
     * Setter half of the title pair described by the shared comment above.
     */
    boolean documentSetTitle(int docID, String title);

    /**
     *	Get/Set the script name of the script associated with docID
     */
    String documentGetShortName(int docID);

    /**
     * Setter half of the short name pair described by the shared comment above.
     */
    boolean documentSetShortName(int docID, String name);

    /**
     * Get/Set the active text of this particular document
     */
    String documentGetText(int docID);
    
    /**
     * Sets the active text of this particular document
     * @param docID
     * @param text
     * @param bClearmodified true to clear the dirty bit
     */
    boolean documentSetText(int docID, final String text, boolean bClearmodified);

    /**
     *	Sets/Returns the last known reference point of the editor
     *	These are based upon the MainFrame of Matlab
     *	Returns a four-element vector of the positions {L,T,W,H}
     */
    int[] documentLayout(int docID);

    /**
     * Brings the document forward; the active flag is passed as given, and the result is a boolean
     * like the other document calls.
     */
    boolean documentToFront(int docID, boolean active);

    /**
     *	passes the document String to the stringFinder to determine the first symbol whose label and location match name in the document.
     */
    boolean documentGotoSymbolFirstExistence(int docID, String name);

    /**
     *	Keeps a historic event of where the highlighted text is, before pass to the stringFinder to determine where the symbol is
     *	uses the string finder to determine the line number and position
    */
    boolean documentHighlightError(int docID, int line, int col);

    /**
     * Replace the text in a specific substring
     * @param docID
     * @param start
     * @param end
     * @param text
     * @return boolean
     */
    boolean documentUpdateSubstring(int docID, int start, int end, String text);
    
    /**
     *	Parses the program to determine if symbol is either a function, variable
     *	or document.  Initially checks whether the value is in the keyWordSet,
     *	thus is a keyword.
     *	If a function, info is derived from the help* function, the 'which', the Eml_Function
     *	If a variable, if it is in the variableSet. Otherwise info is done to parse the document for
     *	the exact location, and determine its value
     */
    boolean documentDisplayTooltipSymbol(int docID, Object symbol);

    /**
     * The following document calls each take a docID and one flag and return a boolean; they set
     * the lock, the active instance, the dirty state and the library M-file state.
     */
    boolean documentSetLock(int docID, boolean active);

    boolean documentChangeActiveInstance(int docID, int instanceID);

    boolean documentSetDirty(int docID, boolean active);

    /**
     * The flag given here is what documentIsLibraryMFile below reports for the same docID.
     */
    boolean documentSetLibraryMFile(int docID, boolean active);
    
    boolean documentIsLibraryMFile(int docID);

    /**
     * Applies to every open script, not to a single docID.
     */
    boolean closeAllScripts();
}
