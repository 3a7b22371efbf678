package com.mathworks.mde.editor;

import com.mathworks.matlab.api.editor.EditorLanguage;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJStatusBar;
import com.mathworks.mwswing.SimpleStringTrimmer;
import com.mathworks.util.Log;
import com.mathworks.widgets.SyntaxTextPaneUtilities;
import com.mathworks.widgets.incSearch.IncSearchStatusBar;
import com.mathworks.widgets.text.EditorLanguageUtils;
import com.mathworks.widgets.text.STPInterface;
import com.mathworks.widgets.text.mcode.MTree;
import com.mathworks.widgets.text.mcode.MTreeUpdater;
import com.mathworks.widgets.text.mcode.MTreeUtils;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.border.Border;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;

import org.netbeans.editor.BaseDocument;

/**
 *A status bar extended to include labels for the row
 *and column positions in the Editor.
 */
public class EditorStatusBar
    extends IncSearchStatusBar
{
    
    /**
     * The row & column display panels.
     */
    private final MJStatusBar.LabeledField fRowColStatusValue;
    
    /**
     * The method and subfunction nesting display panel
     */
    private final MJStatusBar.Field fFunctionStatusLabel;
    
    private EditorView fEditorView;
    private STPInterface fSyntaxPane;
    private final CaretListener fCaretListener;
    private final DocumentListener fDocumentListener;
    private final RedrawTimer fRedrawTimer = new RedrawTimer(new FunctionNameListener());

    /** The string used for a plain file with no determined structure, like a script file */
    public static final String SCRIPT_NAME = EditorUtils.lookup("statusBar.Script");
    
    private final MTreeUpdater.MTreeListener fTreeListener;
    
    /** String to be appended after everything in the status line. */                                                              
    private String fTextToAppend;
    
    private static final ResourceBundle TEXT_BUNDLE
            = java.util.ResourceBundle.getBundle("com.mathworks.widgets.text.resources.RES_text");
    
    /**
     * Construct an EditorStatusBar for a particular EditorView.
     */
    EditorStatusBar(EditorView editorView)
    {
        fEditorView = editorView;

        //update the row and column position
        //display whenever the caret moves
        fSyntaxPane = fEditorView.getSyntaxTextPane();
        fCaretListener = new CaretListener()
            {
                @Override public void caretUpdate(CaretEvent e)
                {
                    updateStatusInfo(true);
                }
            };
        fSyntaxPane.addCaretListener(fCaretListener);
        
        //also update whenever the document changes
        //(e.g., outdenting/indenting, replacing, deleting, etc.)
        fDocumentListener = new DocumentListener()
            {
                @Override public void insertUpdate(DocumentEvent event)
                {
                    updateStatusInfo(false);
                }
                
                
                @Override public void removeUpdate(DocumentEvent event)
                {
                    updateStatusInfo(false);
                }

                // Attribute-only changes leave the text and caret offsets alone, so the line and
                // column cannot change.
                @Override public void changedUpdate(DocumentEvent event)
                {
                }
            };
        fSyntaxPane.getDocument().addDocumentListener(fDocumentListener);
        fSyntaxPane.addIncSearchObserver(getObserver());

        //set up the status bar label components
        String[] labels = new String[]{
            EditorUtils.lookup("statusBar.Line")  + " ",
            EditorUtils.lookup("statusBar.Col") + " "
        };
        int[] statusBarLabelWidths = EditorUtils.getStatusBarLabelWidths();
        fRowColStatusValue = new MJStatusBar.LabeledField(labels, statusBarLabelWidths, true);
        
        // Get minimum width
        int minWidth = 0;
        // The raw double cast adapts the untyped language list. The widest description sets a
        // floor under the 180-pixel field width.
        for (EditorLanguage lang : (List<EditorLanguage>) (List) EditorLanguageUtils.getLanguages()) {
            minWidth = Math.max(minWidth, new MJLabel(lang.getDescription()).getPreferredSize().width);
        }
        // Allow status labels to use Language length if it is > min size.
        fFunctionStatusLabel = new MJStatusBar.Field(Math.max(180, minWidth), true);
        add(fFunctionStatusLabel);
        add(fRowColStatusValue);
        setName("EditorStatusBar");

        // The initial update fills in line and column before any caret or document event arrives.
        updateStatusInfo(true);
        fSyntaxPane.setClientStatusBar(this);
        
        fTreeListener = new MTreeUpdater.MTreeListener()
            {
                public void treeUpdated(MTree tree)
                {
                    setStatusBarTextToFunction(tree);
                }
            };
        // Only M code gets MTree updates. Other content types show the language description
        // through FunctionNameListener.
        if (SyntaxTextPaneUtilities.isMCode(fSyntaxPane)) {
            MTreeUpdater.startUpdates(fSyntaxPane, MTreeUpdater.UpdateInterval.CARET, fTreeListener);
        }
    }

    void setTextToAppend(String textToAppend) {
        fTextToAppend = textToAppend;
    }

    /**
     * Update the status info.
     */
    private void updateStatusInfo(boolean caretMovedOnly)
    {
        //Don't update status if the editor doesn't exist anymore.
        //Since this is an asynchronous command, it may be called
        //after the editor has begun closing.
        if (fSyntaxPane == null || fEditorView == null) {
            return;
        }

        // A caret move only queues a function-name refresh, while an edit restarts the timer. The
        // line and column below are updated at once either way.
        if (caretMovedOnly) {
            fRedrawTimer.queueUpdate();
        } else {
            fRedrawTimer.restart();
        }

        //determine the row and column
        try {
            int pos = fSyntaxPane.getSelectionDot();
            int row = fSyntaxPane.getLineFromPos(pos);
            int rowBeginning = fSyntaxPane.getLineStart(row);
            // The column is measured with getTotalWidthInChars from the start of the line, not by
            // subtracting offsets.
            int col = fSyntaxPane.getTotalWidthInChars(rowBeginning, pos);

            //update the status bar
            fRowColStatusValue.setValue(0, row + 1);
            fRowColStatusValue.setValue(1, col + 1);
        } catch (BadLocationException err) {
            Log.logException(err);
        }

    }
 
    private class FunctionNameListener
        implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            if (fSyntaxPane == null || fEditorView == null) {
                return;
            }
            // M code is checked again on each timer tick because the pane's content type is read
            // at that moment.
            if (SyntaxTextPaneUtilities.isMCode(fEditorView.getSyntaxTextPane())) {
                // M code is handled by the MTree listener.
                return;
            }
            final EditorLanguage regLanguage = EditorLanguageUtils.findLanguage(fSyntaxPane.getContentType());
            fFunctionStatusLabel.setText(regLanguage.getDescription());
        }
    }

    public static String getStatusText(MTree tree, int position, BaseDocument doc, String appendText) {
        final String parentName = EditorUtils.getStatusFunctionPrefix(tree);
        // An empty tree gives an empty path, so the text holds only the prefix and any appended
        // text.
        return EditorUtils.getStringForFunctionPath(parentName,
                tree.isEmpty() ? Collections.emptyList() : MTreeUtils.getPathToPosition(tree, position, doc), appendText);
    }
    
    private void setStatusBarTextToFunction(MTree tree) {
        
        // Do nothing if the label's width is not positive (the layout is not done yet).
        if ( fFunctionStatusLabel.getWidth() <= 0 ) return;
        
        final String text = getStatusText(tree, fSyntaxPane.getCaretPosition(), (BaseDocument) fSyntaxPane.getDocument(), fTextToAppend);
        // We know the width of the entire status bar field, but we need to trim the text to account for the border and its insets.
        final Border border = fFunctionStatusLabel.getBorder();
        final Insets borderInsets = border.getBorderInsets(fFunctionStatusLabel);
        // With a 200-pixel field and 2-pixel left and right insets, 196 pixels are left for text.
        final int textAvailableWidth = fFunctionStatusLabel.getWidth() - (borderInsets.left + borderInsets.right);

        final String trimmedText = SimpleStringTrimmer.getSharedBeginningTrimmer().shortenString(text, fFunctionStatusLabel.getFontMetrics(fFunctionStatusLabel.getFont()), textAvailableWidth);
        fFunctionStatusLabel.setText(trimmedText);
        // Display the full status text as a tooltip if it differs from the trimmed text.
        fFunctionStatusLabel.setToolTipText(text.equals(trimmedText) ? null : text);
    }
    
    void cleanup() {
        // The assert runs only when assertions are enabled. Without them, a second call fails with
        // NullPointerException on fSyntaxPane.
        assert fSyntaxPane != null : "Cleanup should not be called twice, fSyntaxPane is already null.";
        
        
        // The same isMCode test as in the constructor decides whether updates were started and now
        // need stopping.
        if (SyntaxTextPaneUtilities.isMCode(fSyntaxPane)) {
            MTreeUpdater.stopUpdates(fSyntaxPane, MTreeUpdater.UpdateInterval.CARET, fTreeListener);        
        }
        fSyntaxPane.removeIncSearchObserver(getObserver());
        fSyntaxPane.removeCaretListener(fCaretListener);
        fSyntaxPane.getDocument().removeDocumentListener(fDocumentListener);
        fSyntaxPane.setClientStatusBar(null);
        // With these nulled, pending caret, document and timer callbacks return early through the
        // null checks in updateStatusInfo and FunctionNameListener.
        fEditorView = null;
        fSyntaxPane = null;
    }
}
