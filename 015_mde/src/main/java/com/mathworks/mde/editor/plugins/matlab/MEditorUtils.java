package com.mathworks.mde.editor.plugins.matlab;

import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.widgets.text.mcode.MDocumentUtils;

import org.netbeans.editor.BaseDocument;

public class MEditorUtils {
    
    private static final String FUNCTION_KEYWORD = "function";

    private MEditorUtils() {
        // static class
    }
    
    /**
     * Checks whether a function with a particular name is in the editor and, if so, goes to its line.
     * If not, it adds a customized function as a file local function to the bottom of the file.
     * @param editor The Editor instance to manipulate.
     * @param name   The new function's name.
     * @param commentText Optional comment text for a function. If this is null, a
     *                    default is added as a comment.
     */
    public static void goToFunction(Editor editor, String name, String commentText) {
        int lineNumber = MDocumentUtils.getFunctionLineNumber((BaseDocument)editor.getDocument(), name);
        // A negative result means no function with that name was found.
        if (lineNumber >= 0) {
            // The found index is shifted up by one for goToLine, so 4 goes to line 5.
            editor.goToLine(lineNumber + 1, false);
        }
        else {
            StringBuilder functionToAdd = new StringBuilder();
            functionToAdd.append(getCommentPrefix(commentText)).append(FUNCTION_KEYWORD)
                .append(" ").append(name).append("\n");
            
            editor.appendText(functionToAdd.toString());
            // Puts the caret at the end of the document, after the newline that ends the new
            // function line.
            editor.setCaretPosition(editor.getLength());
        }
    }

    /**
     * Returns two empty lines and a comment line to separate the function definitions,
     * before a function is added.
     */
    private static String getCommentPrefix(String commentText) {
        // Null gives a dashed separator comment. Any other text is inserted verbatim, so it must
        // carry its own comment marker.
        return (commentText == null) ? "\n\n%------------------------------------------------------\n" : 
            ("\n\n" + commentText + "\n");
    }
}
