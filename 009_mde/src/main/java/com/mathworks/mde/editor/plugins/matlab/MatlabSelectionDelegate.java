package com.mathworks.mde.editor.plugins.matlab;

import com.mathworks.jmi.MLFileUtils;
import com.mathworks.matlab.api.datamodel.StorageLocation;
import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.matlab.api.editor.actions.SelectionDelegate;
import com.mathworks.mde.editor.DialogFactory;
import com.mathworks.mde.editor.EditorAction;
import com.mathworks.mde.editor.EditorUiUtils;
import com.mathworks.mde.editor.EditorUtils;
import com.mathworks.mde.editor.SelectionAction;
import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.mlwidgets.help.HelpPopup;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.TextComponentUtils;
import com.mathworks.mwswing.binding.KeyStrokeList;
import com.mathworks.util.Log;
import com.mathworks.util.StringUtils;
import com.mathworks.widgets.datamodel.FileStorageLocation;
import com.mathworks.widgets.text.mcode.MDocumentUtils;
import com.mathworks.widgets.text.mcode.MLanguage;

import java.awt.EventQueue;
import java.awt.Frame;
import java.io.File;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.text.BadLocationException;

import org.apache.commons.lang.Validate;
import org.netbeans.editor.BaseDocument;

/**
 * Handles the open, help and evaluate actions on an editor selection for MATLAB code. It claims
 * every action at priority 0.
 */
public class MatlabSelectionDelegate implements SelectionDelegate
{
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle(
                   MatlabSelectionDelegate.class.getPackage().getName() + ".resources.RES_matlab");

    @Override
    public boolean wouldLikeToHandle(final ActionType actionType, final Editor editor,
                                     final String selection)
    {
        // Accepts every action type and selection. handle() then ignores any type other than OPEN,
        // HELP and EVALUATE.
        return true;
    }

    public void handle(final ActionType actionType, final Editor editor, final String selection)
    {
        switch (actionType) {
            case OPEN:
                openSelection(editor, selection);
                break;
            case HELP:
                helpOnSelection(editor);
                break;
            case EVALUATE:
                evaluateSelection(selection);
                break;
            default:
                break;
        }
    }

    public int getPriority()
    {
        return 0;
    }

    /**
     * Takes the selection and tries to open it as a file in the
     * filesystem, in a directory on the MATLAB path, or even as a
     * function inside the currently opened file. If it is able to
     * match the string with a valid function or file then this method
     * will open the function or editor at the corresponding location.
     *
     */
    private void openSelection(final Editor editor, final String selection)
    {
        // Runs on the event dispatch thread because it reads editor state and may show error
        // dialogs.
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run()
            {
                openSelectionOnEdt(editor, selection);
            }
        });
    }

    private void openSelectionOnEdt(Editor editor, String selection)
    {
        // An empty selection opens nothing.
        if (!StringUtils.isEmpty(selection)) {
            // Strings rejected here get the newline error dialog and are never passed to eval.
            if (SelectionAction.isOpenSelectionStringInvalid(selection)) {
                DialogFactory.showErrorMessage(EditorUiUtils.getParentFrame(editor.getComponent()),
                                               BUNDLE.getString("error.selectionNewlineErrorOpen"));
            } else if (!tryOpeningFunctionWithinFile(editor, selection)) {
                // Quoted so the selection can be embedded in the '...' string literals of the eval
                // commands below.
                String quotedSelection = StringUtils.quoteSingleQuotes(selection);
                Frame frame = EditorUiUtils.getParentFrame(editor.getComponent());
                StorageLocation location = editor.getStorageLocation();

                // Only a file-backed editor has a parent folder whose private subfolder can be
                // checked; other editors go straight to open/edit.
                if (location instanceof FileStorageLocation && doesFileExistInPrivateDirectory(((FileStorageLocation) location).getFile().getParentFile(), selection)) {
                    String parentPath = StringUtils.quoteSingleQuotes(((FileStorageLocation) location).getFile().getParent());
                    String privatePath = buildPrivatePath(parentPath, quotedSelection);
                    // Tries the private-folder file first, then open on the bare selection, and
                    // finally edit. Errors are reported in a dialog on the editor's frame.
                    EditorUtils.getMatlab().eval("try open('" + privatePath + "'); catch try open('" + quotedSelection + "'); catch edit('" + quotedSelection + "'); end" + ";end;", EditorUtils.getShowErrorDialogCompletionObserver(frame));
                } else {
                    // If open throws, edit is tried with the same name.
                    EditorUtils.getMatlab().eval("try, open('" + quotedSelection + "'); catch, edit('" + quotedSelection + "'); end", EditorUtils.getShowErrorDialogCompletionObserver(frame));
                }
            }
        }
    }

    /**
     * Tries to open a function, by looking for the parameter in
     * the current editor document.
     *
     * Behavior:
     *
     * - If there is any matching function inside the currently
     * active M file, go to it and return true.
     *
     * - If none and if there is no selection, try matching any
     * function at the caret position. If there is one, go to it
     * and return true.
     *
     * - Otherwise, return false.
     *
     *
     * @param functionName the name of the function to go to
     * @return {@code true} iff a function is found and navigation happens
     */
    private static boolean tryOpeningFunctionWithinFile(final Editor editor,
                                                        String functionName)
    {
        // The selection is matched first; the caret is used only when the selection matches
        // nothing and is empty.
        int fcnLineNum = getMFunctionLineNumber(editor, functionName);

        if (fcnLineNum == -1) {
            //The selection did not match a function.
            if (editor.getSelection().isEmpty()) {
                //If nothing is selected, test the function at the caret position
                functionName = TextComponentUtils.getFunctionAt(editor.getDocument(), editor.getCaretPosition(), false);
                functionName = StringUtils.quoteSingleQuotes(functionName);
                if (functionName != null) {
                    fcnLineNum = getMFunctionLineNumber(editor, functionName);
                }
            }
        }
        if (fcnLineNum >= 0) {
            // The line number is 0-based but goToLine is 1-based, so line 0 becomes goToLine(1).
            editor.goToLine(fcnLineNum + 1, false);
            return true;
        }
        return false;
    }

    /**
     * @param editor the editor we are working on
     * @param fcnName the funcstion name that we are searching
     * for
     * @return 0 based line number where the function fcnName is
     * located and -1 if the function isn't in the file.
     */
    private static int getMFunctionLineNumber(final Editor editor, final String fcnName)
    {
        // Validate throws IllegalArgumentException for a null or empty name.
        Validate.notNull(fcnName, "The function name cannot be null.");
        Validate.notEmpty(fcnName, "The function name cannot be empty.");

        // Documents in any other language never match, so callers fall back to the path-based
        // open.
        return (editor.getLanguage() instanceof MLanguage) ?
                MDocumentUtils.getFunctionLineNumber((BaseDocument) editor.getDocument(), fcnName) : -1;
    }

    /**
     * Checks to see if the passed in file exists in the
     * private directory of 'dir'
     *
     * @param dir the absoluate path to the parent directory.
     * @param path the name of the file to look for inside the
     * 'private' sub directory.
     * @return true if the file exists in dir/private/
     */
    private static boolean doesFileExistInPrivateDirectory(final File dir, final String path)
    {
        // With assertions disabled, a null dir fails at getAbsolutePath instead.
        assert dir != null : "File cannot be null";
        File fileToCheck = new File(buildPrivatePath(dir.getAbsolutePath(), path));
        // A directory with the selected name does not count as a match.
        return (fileToCheck.exists() && fileToCheck.isFile());
    }

    /**
     * Handles the case when the user has the same name as the
     * folder 'private' inthe path.
     *
     * @param path the path to the file that we want to open
     * @param selText the name of the file we are looking for
     * @return the string for the built private path that works
     * with the tests for file etc.
     */
    private static String buildPrivatePath(String path, final String selText)
    {
        // Avoids a doubled private segment: "/work" + "foo" gives "/work/private/foo", and
        // "/work/private" + "foo" gives the same path.
        path = path.endsWith("private") ? (path + File.separator + selText) :
                (path + File.separator + "private" + File.separator + selText);

        // Names that MLFileUtils.isMFile rejects get ".m" appended, so "foo" becomes "foo.m".
        return MLFileUtils.isMFile(path) ? path : path + ".m";
    }

    private void evaluateSelection(final String selection)
    {
        try {
            // Only OutOfMemoryError is caught and logged; any other exception propagates to the
            // caller.
            MLExecuteServices.executeCommand(selection);
        } catch (OutOfMemoryError e) {
            Log.logThrowable(e);
        }
    }

    private void helpOnSelection(final Editor editor)
    {
        // Deferred to the event dispatch thread because the popup reads the text component.
        EventQueue.invokeLater(new Runnable()
        {
            public void run()
            {
                final List<KeyStrokeList> keyBindings = EditorAction.HELP_ON_SELECTION.getKeyBindings();
                final KeyStrokeList keys;
                // The popup receives only the first key binding, or null when the action has none.
                if (!keyBindings.isEmpty()) {
                    keys = keyBindings.get(0);
                } else {
                    keys = null;
                }
                String helpString = null;
                try {
                    try {
                        // An explicit open-selection string is preferred; otherwise the statement
                        // text up to the caret is used.
                        helpString = SelectionAction.getOpenSelectionString(editor);
                        if (helpString == null) {
                            BaseDocument doc = (BaseDocument) editor.getDocument();
                            int index = editor.getCaretPosition();
                            helpString = MDocumentUtils.getStatementUpToPosition(doc, index);
                        }
                    } catch (ClassCastException e) {
                        helpString = null; //help topic mismatch
                    }
                    HelpPopup.showHelp(editor.getTextComponent(), keys, helpString);
                } catch (BadLocationException e) {
                    Log.logException(e);
                }
            }
        });
    }
}
