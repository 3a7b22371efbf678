package com.mathworks.mde.editor;

import static com.mathworks.mde.editor.EditorUtils.lookup;

import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.mde.editor.codepad.Codepad;
import com.mathworks.mlwidgets.configeditor.ConfigurationUtils;
import com.mathworks.mlwidgets.configeditor.data.PublishConfiguration;
import com.mathworks.mlwidgets.configeditor.data.RunConfiguration;
import com.mathworks.util.ArrayUtils;
import com.mathworks.util.Log;
import com.mathworks.widgets.MCommentWrapper;
import com.mathworks.widgets.SyntaxTextPaneUtilities;
import com.mathworks.widgets.text.DocumentUtils;
import com.mathworks.widgets.text.STPInterface;
import com.mathworks.widgets.text.mcode.CmdManager;
import com.mathworks.widgets.text.mcode.MDocumentUtils;
import com.mathworks.widgets.text.mcode.MLanguage;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.EditorKit;
import javax.swing.text.Position;

import org.apache.commons.lang.Validate;
import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.BaseKit;

public class EditorViewUtils {

    /**
     * Resolved once, when the class is initialised.
     */
    public static final String NO_FUNCTIONS_FOUND =
        lookup("menuitem.Nofunctionsfound");

    /**
     * Static helpers only; no instances.
     */
    private EditorViewUtils() {
    }

    /**
     * Clamps a one-based line number into [1, line count] and converts it to zero-based. With 10
     * lines: 0 or -3 gives 0, 5 gives 4, 15 gives 9. If getNumLines returns 0, the result is -1.
     */
    private static int boundAndShiftLineNumber(final STPInterface stpi, final int lineNumber) {
        final int lineCount = stpi.getNumLines();
        final int boundedLineNumber = Math.max(1, lineNumber);
        final int boundedAndShiftedLineNumber = Math.min(boundedLineNumber, lineCount) - 1;
        return boundedAndShiftedLineNumber;
    }

    /**
     * Jumps to the given line of the document in the STPInterface, moving the
     * selection and/or caret. The caret is placed after any whitespace at line start.
     * When the line number is out of bounds, the line number will be set
     * to the closest extreme without throwing an exception. The pane will be
     * centered if the specified position is not visible.
     * A BadLocationException is logged.
     *
     * @param stpi       STPInterface in which to scroll
     * @param lineNumber line number to scroll to, starting at 1
     */
    public static void goToLine(final STPInterface stpi, final int lineNumber) {
        goToLine(stpi, lineNumber, false);
    }

    /**
     * Jumps to the given line of the document in the STPInterface, moving the
     * selection and/or caret. The position depends on the value of atLineEnd.
     * When atLineEnd is <code>true</code> the text from after the whitespace at
     * line start up to the end of the line (without EOL) is selected.
     * When atLineEnd is <code>false</code> the caret is placed after the
     * whitespace at line start. When the line number is out of bounds, the line number
     * will be set to the closest extreme without throwing an exception.
     * The pane will be centered if the specified position is not visible.
     * A BadLocationException is logged.
     *
     * @param stpi       STPInterface in which to scroll
     * @param lineNumber line number to scroll to, starting at 1
     * @param atLineEnd  if true, move cursor to end of line
     */
    public static void goToLine(final STPInterface stpi, final int lineNumber, final boolean atLineEnd) {
        try {
            final int shiftedAndBoundedLineNumber = boundAndShiftLineNumber(stpi, lineNumber);
            final BaseDocument document = (BaseDocument) stpi.getDocument();
            final int startPos = DocumentUtils.getLineStartAfterWhitespace(document, shiftedAndBoundedLineNumber);
            final int caretPos = atLineEnd ? stpi.getLineEndNoEOL(shiftedAndBoundedLineNumber) : startPos;
            // When atLineEnd is false, both positions are equal and nothing is selected.
            stpi.selectAndCenterIfNotVisible(caretPos, startPos);
        } catch (BadLocationException e) {
            Log.logException(e);
        }
    }

    /**
     * Jumps to the given line of the document in the STPInterface, moving the
     * selection and/or caret. The
     * position depends on the value of <code>column</code>, starting at 1.
     * If specified <code>column</code> is beyond the end of the line,
     * the cursor will be set to the end of the line.
     * The pane will be centered if the specified position is not visible.
     * A BadLocationException is logged.
     *
     * @param stpi       STPInterface in which to scroll
     * @param lineNumber line number to scroll to, starting at 1
     * @param column     column to move the cursor to, starting at 1
     * @throws RuntimeException if lineNumber is negative
     */
    public static void goToLine(final STPInterface stpi,
                                final int lineNumber,
                                final int column) {
        // Only negative lines are rejected. Zero passes and is clamped to line 1 by
        // boundAndShiftLineNumber.
        Validate.isTrue(lineNumber >= 0, "The given line number cannot be less than zero.");
        try {
            final int boundedAndShiftedLineNumber = boundAndShiftLineNumber(stpi, lineNumber);
            // Converts to a zero-based column. Values below 1 act as column 1, so 5 becomes 4 and
            // 0 becomes 0.
            final int boundedColumn = column >= 1 ? column - 1 : 0;
            final int startPos = stpi.getLineStart(boundedAndShiftedLineNumber);
            // Clamped to the line end without EOL. For a 10-character line at offset 100, column
            // 30 gives min(110, 129) = 110.
            final int caretPos = Math.min(stpi.getLineEndNoEOL(boundedAndShiftedLineNumber),
                startPos + boundedColumn);
            stpi.selectAndCenterIfNotVisible(caretPos, caretPos);
        } catch (BadLocationException e) {
            Log.logException(e);
        }
    }

    /**
     * Wrap long comment lines in selected region of the editor.
     * The Region must contain comments only.  Code mixed with
     * comments is not supported.
     * This operation works on a file level. In other words,
     * the wrapping can be undone with undo.
     */
    static void mergeComments(STPInterface stpi, CmdManager manager) {
        try {
            int startOffset = stpi.getSelectionStart();
            int endOffset = stpi.getSelectionEnd();

            int startLine = stpi.getLineFromPos(startOffset);
            int endLine = stpi.getLineFromPos(endOffset);

            // Guards against a negative line index from getLineFromPos.
            if (startLine < 0) {
                startLine = 0;
            }

            // If selection does not end mid-line
            // and end not on startLine, then
            // don't fix unchanged endLine
            if (startOffset != endOffset &&
                endOffset == stpi.getLineStart(endLine)) {
                // Cannot go before first line
                endLine = Math.max(endLine - 1, 0);
            }

            int margin = EditorOptions.getMaxCommentWidth();
            int lineLength;
            int curLine;

            // Groups every wrap edit into one block so the whole operation is one edit. The
            // finally below closes it even when an exception escapes.
            stpi.startBlockEdit();

            try {
                // The loop bound moves inside the body. A wrapped long line can spill onto a new
                // line, so endLine grows. A short line that pulls the next line up removes a line,
                // so endLine shrinks and curLine steps back to re-check the same, now longer,
                // line.
                for (curLine = startLine; curLine <= endLine; curLine++) {
                    lineLength = MCommentWrapper.getLineWidthTrimWhitespace(curLine, stpi);
                    // The last selected line always takes this branch, even when short, so it is
                    // never merged with the unselected text below it. A line of exactly margin
                    // width is left unchanged.
                    if (lineLength >= margin || curLine >= endLine) { //long line
                        if (lineLength > margin) {
                            boolean canEndBlockBeWrapped =
                                MCommentWrapper.fixLongLine(curLine, curLine == endLine, margin, stpi);
                            if (canEndBlockBeWrapped) {
                                endLine++;
                            }
                        }
                    }
                    // Line length < margin
                    else { //line is less than the margin
                        //  *short line*
                        boolean wasLinePulledUpInsteadOfEndPulledDown =
                            MCommentWrapper.fixShortLine(curLine, lineLength, margin, stpi);

                        if (wasLinePulledUpInsteadOfEndPulledDown) {
                            endLine--;
                            curLine--;
                        }
                    }
                }

                // Uses the adjusted endLine, so the selection covers the whole rewrapped block.
                stpi.select(stpi.getLineStart(startLine),
                    stpi.getLineEndNoEOL(endLine));

                // The manager is optional; without one, no line update is fired.
                if (manager != null) {
                    manager.updateLinesAndFire(startLine, endLine);
                }
            } finally {
                stpi.endBlockEdit();
            }
        } catch (BadLocationException e) {
            Log.logException(e);
        }
    }

    /**
     * Add a new line to the end of the file if the following conditions
     * are met:
     * - there is no new line at the end of the file
     * - the auto terminate last line option is set to true
     */
    public static void addEndOfFileNewLineIfNecessary(final STPInterface stpi) {
        // An empty document does not end with a non-empty terminator, so it gets one when the
        // option is on.
        final boolean insert = EditorOptions.isAutoTerminateLastLine() &&
            !stpi.getText().endsWith(stpi.getTerminator());
        if (insert) {
            try {
                // Dot and mark are read before the insert because inserting at the document end
                // can move a caret that sits there.
                final int dot = stpi.getSelectionDot();
                final int mark = stpi.getSelectionMark();
                stpi.insert(stpi.getLength(), stpi.getTerminator());
                // move dot and mark to where they were
                if (stpi.getSelectionDot() != dot) {
                    stpi.getCaret().setDot(mark);
                    // With no selection, setDot alone already restores the caret.
                    if (dot != mark) {
                        stpi.getCaret().moveDot(dot);
                    }
                }
            } catch (BadLocationException e) {
                Log.logException(e);
            }
        }
    }

    /**
     * Gets the titles of the given cells from the codepad and converts the
     * given cell start lines in place from zero based to one based.
     *
     * @param codepad - the models portion of this editor which has
     *                  knowledge about cell start and end line locations.
     * @param cellStartLines - An array of the start lines (Zero based)
     *                         of the cells in the document.
     * @return An array with 1 entry for each cell start line.
     */
    public static Object[] getCellTitles(Codepad codepad, int[] cellStartLines) {
        // Titles are fetched before the increment below, while the lines are still zero-based. The
        // caller's array is then changed in place, e.g. [0, 12] becomes [1, 13].
        Object[] cellTitles = codepad.getCellTitles(cellStartLines);
        //Dialog displays lines in the editor starting with 1: bump start lines
        for (int i = 0; i != cellStartLines.length; i++) {
            cellStartLines[i]++;
        }
        return cellTitles;
    }

    /**
     * @param codepad Encapsulating codepad or null
     */
    public static void showGotoDialog(final Editor editor,
                                      final Codepad codepad) {
        // Empty defaults, so the dialog gets empty cell arrays when there is no codepad or no
        // explicit cells.
        int[] cellStartLines = ArrayUtils.EmptyPrimitives.INT;
        Object[] cellTitles = ArrayUtils.EmptyObjects.STRING;

        if (codepad != null) {
            cellStartLines = codepad.getExplicitCellStartLines();
            if (cellStartLines.length > 0) {
                cellTitles = getCellTitles(codepad, cellStartLines);
            }
        }

        final BaseDocument document = (BaseDocument) editor.getDocument();
        final int[] functionLines = getOneBasedFunctionLineNumbers(editor);
        final List functionNames = MDocumentUtils.getFunctionNames(document);
        final String[] functionNameArray =
            (String[]) functionNames.toArray(new String[functionNames.size()]);
        // Converts the zero-based caret line to the one-based numbering used by the dialog.
        final int caretLine =
            DocumentUtils.getLineNumberFromPosition(document,
                editor.getCaretPosition()) + 1;
        final int gotoLine = DialogFactory.showGotoDialog(EditorUiUtils.getParentFrame(editor.getComponent()),
            caretLine,
            functionNameArray,
            functionLines,
            cellTitles,
            cellStartLines,
            editor.getLongName());
        // -1 is treated as no line chosen; otherwise the result is used as a one-based line.
        if (gotoLine != -1) {
            editor.goToLine(gotoLine, false);
            editor.getComponent().requestFocus();
        }
    }

    private static int[] getOneBasedFunctionLineNumbers(final Editor editor) {
        // Non-MATLAB documents get no function entries.
        return isMatlabLanguage(editor) ? MDocumentUtils.getOneBasedLineNumbersOfFunctions((BaseDocument) editor.getDocument()) : ArrayUtils.EmptyPrimitives.INT;
    }

    private static boolean isMatlabLanguage(final Editor editor) {
        return editor.getLanguage() instanceof MLanguage;
    }

    /**
     * Scrolls the given STP so that the selection is displayed outside
     * the bounds of the given window.
     *
     * @param syntaxTextPane the STP to scroll
     * @param window         the window to avoid
     */
    public static void scrollTextAvoidingWindow(final STPInterface syntaxTextPane,
                                                final Window window) {
        // Checked here so a null window fails at the call rather than later inside the deferred
        // task.
        Validate.notNull(window, "Window cannot be null.");
        // Deferred to the event queue, so the window bounds are read when the scroll runs, not
        // when it is requested.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                SyntaxTextPaneUtilities.scrollSelToView(syntaxTextPane, window.getBounds());
            }
        });
    }

    /**
     * Performs a smart indent of all the text in the STP.
     *
     * @param stpi STPInterface for the desired JEditorPane.
     */
    public static void smartIndent(final STPInterface stpi) {
        EditorKit editorKit = stpi.getEditorKit();
        // Editor kits that are not BaseKit are left untouched.
        if (editorKit instanceof BaseKit) {
            try {
                // Positions, not plain ints, so the saved dot and mark follow their text while the
                // format action rewrites indentation.
                Position start = stpi.getDocument().createPosition(stpi.getCaret().getDot());
                Position end = stpi.getDocument().createPosition(stpi.getCaret().getMark());

                // Select all the text in the STP
                ((BaseKit) editorKit).getActionByName("select-all").
                    actionPerformed(new ActionEvent(stpi.getActiveTextComponent(), 0, null));

                // Perform the smart indent
                ((BaseKit) editorKit).getActionByName("format").
                    actionPerformed(new ActionEvent(stpi.getActiveTextComponent(), 0, null));

                // Reset the user's selection.
                stpi.getCaret().setDot(end.getOffset());
                stpi.getCaret().moveDot(start.getOffset());
            } catch (BadLocationException e) {
                Log.logException(e);
            }
        }
    }

    public static PopupAction[] createFunctionPopupActions(final Editor editor) {
        final PopupAction.Callback popupCallback = new PopupCallback(editor);
        final int[] lines = getZeroBasedFunctionLineNumbers(editor);
        final PopupAction[] actions;

        // No functions yields one entry whose label comes from the callback's default label.
        if (lines.length == 0) {
            actions = new PopupAction[]{new PopupAction(popupCallback)};
        } else {
            PopupAction classAction = null;
            final List<PopupAction> functionActions = new ArrayList<PopupAction>();
            for (int i = 0; i < lines.length; i++) {
                final String name = getFunctionName(editor, lines[i]);
                final PopupAction action = new PopupAction(popupCallback, name, lines[i]);
                functionActions.add(action);
                // Remembers the first function in document order before sorting loses that order.
                if (i == 0) {
                    classAction = action;
                }
            }
            // Sorted by name, ignoring case.
            Collections.sort(functionActions, new PopupComparator());

            // Without a class, the first function stays at the top
            if (getFirstClassName(editor) == null) {
                functionActions.remove(classAction);
                functionActions.add(0, classAction);
            }

            actions = functionActions.toArray(new PopupAction[functionActions.size()]);
        }

        return actions;
    }

    private static int[] getZeroBasedFunctionLineNumbers(final Editor editor) {
        return isMatlabLanguage(editor) ? MDocumentUtils.getZeroBasedLineNumbersOfFunctions((BaseDocument) editor.getDocument()) : ArrayUtils.EmptyPrimitives.INT;
    }

    private static String getFunctionName(final Editor editor, final int caretLine) {
        return isMatlabLanguage(editor) ? MDocumentUtils.getFunctionName((BaseDocument) editor.getDocument(), caretLine) : null;
    }

    private static String getFirstClassName(final Editor editor) {
        return isMatlabLanguage(editor) ? MDocumentUtils.getFirstClassName(MDocumentUtils.getMTree((BaseDocument) editor.getDocument())) : null;
    }

    private static class PopupComparator implements Comparator<PopupAction> {
        public int compare(final PopupAction popupAction, final PopupAction popupAction1) {
            return popupAction.getName().compareToIgnoreCase(popupAction1.getName());
        }
    }

    private static class PopupCallback implements PopupAction.Callback {
        private final Editor fEditor;

        private PopupCallback(final Editor editor) {
            fEditor = editor;
        }

        public void gotoLine(final int line) {
            // Popup lines are zero-based; goToLine takes one-based lines.
            fEditor.goToLine(line + 1, false);
        }

        public void requestFocusInPane() {
            fEditor.getComponent().requestFocus();
        }

        public String getDefaultLabel() {
            return NO_FUNCTIONS_FOUND;
        }
    }

    /**
     * Returns the text that should show up on the Run menuitem. Text
     * depends on the status of the EditorView: IF Debugging, Continue <br>
     * IF buffer, Save and Run <br>
     * IF file but not dirty, Run &lt;filename&gt; <br>
     * IF file and dirty, Save and Run &lt;filename&gt;.
     *
     * @param editorView the EditorView
     * @return the text for the Run menuitem
     */
    static String getRunMenuItemString(final EditorView editorView) {
        // Only enforced when assertions are enabled. isBuffer is tested before getBackingFile is
        // used.
        assert editorView.isOrWillBeBackedByFile() : "This method should only be called for file based EditorViews.";
        final String runText;
        // Debug mode is checked first, so "Continue" wins over buffer and dirty state. The tooltip
        // text has no such branch.
        if (EditorStartup.getInDebugMode()) {
            runText = lookup("menuitem.Debug.Continue");
        } else if (editorView.isBuffer()) {
            // not in debug mode and no file yet, so save and run
            runText = lookup("menuitem.Debug.SaveandRun");
        } else if (editorView.isDirty()) {
            // Uses the run configuration name, or the file name when there is none.
            String configurationName =
                ConfigurationUtils.getConfigurationNameOrFileName(
                    editorView.getBackingFile().toFile(),
                    RunConfiguration.TYPE);
            runText = MessageFormat.format(lookup("menuitem.Debug.SaveandRunDynamic"), configurationName);
        } else {
            String configurationName =
                ConfigurationUtils.getConfigurationNameOrFileName(
                    editorView.getBackingFile().toFile(),
                    RunConfiguration.TYPE);
            runText = MessageFormat.format(lookup("menuitem.Debug.Run"), configurationName);
        }

        return runText;
    } // getRunMenuItemString

    /**
     * Returns the text that should show up on the Run button tool tip. Text
     * depends on the status of the EditorView: <br>
     * IF buffer, Save and Run. <br>
     * IF file, file is not dirty, Run "&lt;filename&gt;" <br>
     * IF file and dirty, Save and Run "&lt;filename&gt;"
     *
     * @param editorView the EditorView
     * @return the text for the Run button tool tip
     */
    static String getRunButtonToolTipText(EditorView editorView) {
        assert editorView.isOrWillBeBackedByFile() : "This method should only be called for file based EditorViews.";
        String runText;
        if (editorView.isBuffer()) {
            runText = lookup("tooltip.SaveAndRun");
        } else if (editorView.isDirty()) {
            String configurationName =
                ConfigurationUtils.getConfigurationNameOrFileName(
                    editorView.getBackingFile().toFile(),
                    RunConfiguration.TYPE);
            runText = MessageFormat.format(lookup("tooltip.SaveAndRunDynamic"), configurationName);
        } else {
            String configurationName =
                ConfigurationUtils.getConfigurationNameOrFileName(
                    editorView.getBackingFile().toFile(),
                    RunConfiguration.TYPE);
            runText = MessageFormat.format(lookup("tooltip.Run"), configurationName);
        }

        return runText;
    } // getRunButtonToolTipText

    /**
     * Returns the text that should show up on the Publish menuitem. Text
     * depends on the status of the EditorView: <br>
     * IF buffer, Save and Publish <br>
     * IF file but not dirty, Publish &lt;filename&gt; <br>
     * IF file and dirty, Save and Publish &lt;filename&gt;.
     *
     * @param editorView the EditorView
     * @return the text for the Publish menuitem
     */
    static String getPublishMenuItemString(EditorView editorView) {
        assert editorView.isOrWillBeBackedByFile() : "This method should only be called for file based EditorViews.";
        final String publishText;
        if (editorView.isBuffer()) {
            // no file yet, so save and publish
            publishText = lookup("menuitem.Publish.SaveAndPublish");
        } else if (editorView.isDirty()) {
            // Same lookup as for Run, but against the publish configuration type.
            String configurationName =
                ConfigurationUtils.getConfigurationNameOrFileName(
                    editorView.getBackingFile().toFile(),
                    PublishConfiguration.TYPE);
            publishText = MessageFormat.format(lookup("menuitem.Publish.SaveAndPublishDynamic"), configurationName);
        } else {
            String configurationName =
                ConfigurationUtils.getConfigurationNameOrFileName(
                    editorView.getBackingFile().toFile(),
                    PublishConfiguration.TYPE);
            publishText = MessageFormat.format(lookup("menuitem.Publish"), configurationName);
        }

        return publishText;
    } // getPublishMenuItemString

    /**
     * Returns the text that should show up on the Publish button tool tip. Text
     * depends on the status of the EditorView: <br>
     * IF buffer, Save and Publish. <br>
     * IF file, file is not dirty: Publish "&lt;filename&gt;" <br>
     * IF file and dirty: Save and Publish "&lt;filename&gt;"
     *
     * @param editorView the EditorView
     * @return the text for the Publish button tool tip
     */
    static String getPublishButtonToolTipText(EditorView editorView) {
        assert editorView.isOrWillBeBackedByFile() : "This method should only be called for file based EditorViews.";
        final String publishText;
        if (editorView.isBuffer()) {
            publishText = lookup("tooltip.SaveAndPublish");
        } else if (editorView.isDirty()) {
            String configurationName =
                ConfigurationUtils.getConfigurationNameOrFileName(
                    editorView.getBackingFile().toFile(),
                    PublishConfiguration.TYPE);
            publishText = MessageFormat.format(lookup("tooltip.SaveAndPublishDynamic"), configurationName);
        } else {
            String configurationName =
                ConfigurationUtils.getConfigurationNameOrFileName(
                    editorView.getBackingFile().toFile(),
                    PublishConfiguration.TYPE);
            publishText = MessageFormat.format(lookup("tooltip.Publish"), configurationName);
        }
        return publishText;
    } // getPublishButtonToolTipText

    /**
     *  Replaces the selection with the supplied text and smart indents it.
     *  See insertAndSmartIndent().
     */
    public static void insertAndSmartIndentAtCaret(STPInterface stpi, String txt) {
        try {
            // Groups the delete and the insert into one block. insertAndSmartIndent opens its own
            // nested block inside it.
            stpi.startBlockEdit();
            // Delete any selected text
            stpi.delete(stpi.getSelectionStart(), stpi.getSelectionEnd());

            int insertionPoint = stpi.getCaretPosition();
            insertAndSmartIndent(stpi, txt, insertionPoint);
        } catch (BadLocationException e) {
            Log.logException(e);
        } finally {
            stpi.endBlockEdit();
        }
    }

    /**
     *  Inserts the supplied text into the STPInterface at the specified
     *  offset and smart indents it.  This method does not change the
     *  selection (user's perspective), even though it is required to change it
     *  temporarily for the smart indent to work.
     *
     *  @param stpi the syntax text pane to receive the text
     *  @param txt the text to be inserted and smart indented
     *  @param offset the offset into the STPInterface at which to insert the text
     */
    public static void insertAndSmartIndent(STPInterface stpi, String txt, int offset) {
        if (stpi == null) {
            throw new IllegalArgumentException("'pane' cannot be null");
        }
        if (txt == null) {
            throw new IllegalArgumentException("'textToInsert' cannot be null");
        }

        try {
            stpi.startBlockEdit();
            // The text goes in before the selection is captured, so the captured selection already
            // reflects the insertion.
            stpi.insert(offset, txt);

            // Captured after the insert, and as Positions, so the user's selection follows its
            // text through the indentation edits below.
            Position startSel = stpi.getDocument().createPosition(stpi.getSelectionStart());
            Position endSel = stpi.getDocument().createPosition(stpi.getSelectionEnd());

            // Select the new text
            stpi.select(offset, offset + txt.length());

            // Perform the smart indent
            stpi.getSmartIndentAction().
                actionPerformed(new ActionEvent(stpi.getActiveTextComponent(), 0, null));

            // Reset the user's selection.
            stpi.select(startSel.getOffset(), endSel.getOffset());
        } catch (BadLocationException e) {
            Log.logException(e);
        } finally {
            stpi.endBlockEdit();
        }
    }

}
