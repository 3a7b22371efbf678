package com.mathworks.mde.liveeditor;

/**
 * The ActionID enumerates all the actions that can be accepted by the LiveEditor.  Each ID is also
 * represented by a lowercase string.
 */
public enum ActionID {
    NEW,
    NEW_LIVE_SCRIPT,
    OPEN,
    SAVE, 
    SAVE_AS,
    SAVE_AS_PDF,
    SAVE_AS_HTML,
    SAVE_AS_LATEX,
    COPY_FULL_PATH,
    FIND_FILES,
    PRINT,
    COMPARE;
    
    /**
     * Lowercase constant name, for example SAVE_AS_PDF gives "save_as_pdf".
     */
    String getId()
    {
        return toString().toLowerCase();
    }   
}
