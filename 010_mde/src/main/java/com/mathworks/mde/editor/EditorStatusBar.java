package com.mathworks.mde.editor;

import com.mathworks.mwswing.MJStatusBar;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.SyntaxTextPane;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Observable;
import java.util.Observer;

import javax.swing.UIManager;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.BadLocationException;

/**
 * The Status Bar for the MATLAB Editor window, including line
 * number, column number, and Insert/Overwrite mode.
 *
 */
public class EditorStatusBar extends MJStatusBar implements Observer {

    /**
     * Status bar that follows the caret, insert/overwrite mode and incremental-search messages of
     * one text pane. cleanup must be called to detach the listeners.
     */
    private MJStatusBar.Field fMiscField;
    private MJStatusBar.LabeledField fRowColStatusValue;
    private MJStatusBar.Field fInsOvrLabel;
    private MJStatusBar.Field fFunctionStatusLabel;
    private Color miscBackColor;
    private Color miscForeColor;
    private EditorView fEditorView;
    private SyntaxTextPane fSyntaxPane;
    /**
     * Starts empty so that only a change of function rewrites the label.
     */
    private String fFunctionName = "";

    private static final String UI_PREFIX = "ToolTip";
    private CaretListener fCaretListener;
    private PropertyChangeListener fOverwriteListener;
    /**
     * Original background, captured before any tooltip colors are applied, so hiding the field can
     * restore it.
     */
    private Color miscBackgroundColor;

    /**
     * Construct a Status Bar.
     */
    public EditorStatusBar(EditorView view) {
        super();

        // The status bar needs to know the textpane, because it
        //  grabs some of the information for display
        fEditorView = view;
        fSyntaxPane = fEditorView.getSyntaxTextPane();

        // StatusBar listeners
        fCaretListener = new CaretListener() {
            public void caretUpdate(CaretEvent e) {
                updateStatusInfo();
            }
        };
        fSyntaxPane.addCaretListener(fCaretListener);

        fOverwriteListener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                updateInsOvr();
            }
        };
        fSyntaxPane.addOverwriteListener(fOverwriteListener);

        fSyntaxPane.addIncSearchObserver(this);

        // LabeledField for current row and column display
        String[] names = { EditorApplication.getSRes().getString("statusBar.Line") + " ",
                EditorApplication.getSRes().getString("statusBar.Col") + " "};
        // Widths for the line and column values, in that order.
        int[] widths = {35, 30};
        fRowColStatusValue = new MJStatusBar.LabeledField(names, widths, true);

        // Field for insert/overwrite display
        fInsOvrLabel = new MJStatusBar.Field(
                EditorApplication.getSRes().getString("statusBar.Overwrite"),
                0,
                true);

        // Field for current function
        fFunctionStatusLabel = new MJStatusBar.Field(180, true);

        // Field for miscellaneous status messages - hidden until needed
        fMiscField = new MJStatusBar.Field(250, true);
        miscBackgroundColor = fMiscField.getBackground();
        fMiscField.setVisible(false);

        add(fMiscField);
        add(fFunctionStatusLabel);
        add(fRowColStatusValue);

        // On the Mac the overwrite field is never shown. updateInsOvr still updates it, to no
        // visible effect.
        if (!PlatformInfo.isMacintosh()) {
            add(fInsOvrLabel);
        } else {
            // On Mac a spacer is added in place of fInsOvrLabel
            add(new MJStatusBar.Field(15, false));
        }

        this.setName("EditorStatusBar");

        // Fills the fields once now, since the listeners fire only on later changes.
        updateStatusInfo();
        updateInsOvr();

        // Register with the text pane as its client status bar
        fSyntaxPane.setClientStatusBar(this);
    }

    /**
     * Tell the Status Bar there's a new "miscellaneous" item.  (Or
     * set it to empty string to hide the current one).
     */
    public void setMiscField(final String str) {
        // str must be non-null.
        if (!str.equals("")) {

            // Show the message in tooltip colors
            miscBackColor = UIManager.getColor(UI_PREFIX + ".background");
            miscForeColor = UIManager.getColor(UI_PREFIX + ".foreground");
            fMiscField.setBackground(miscBackColor);
            fMiscField.setForeground(miscForeColor);

            // Truncate the text in the middle in case it is too large
            String truncatedStr = "";
            // Keeps the first 13 characters and at most the last 30, e.g. a 50-character message
            // shows 13 + "..." + 30 = 46 characters. A 43-character message is shown whole.
            String strPrefix = str.substring(0, Math.min(13, str.length()));
            String strSuffix = str.substring(strPrefix.length(), str.length());
            if (strSuffix.length() > 30) {
                truncatedStr = strPrefix + "..." + strSuffix.substring((strSuffix.length() - 30));
            } else {
                truncatedStr = strPrefix + strSuffix;
            }

            // Show the truncated message
            fMiscField.setText(truncatedStr);
            fMiscField.setVisible(true);
        } else {
            fMiscField.setVisible(false);
            // Restores the background captured in the constructor. The foreground is left as set.
            fMiscField.setBackground(miscBackgroundColor);
            fMiscField.setText("");
        }
    }

    private void updateInsOvr() {
        if (fSyntaxPane != null) {
            boolean insert = fSyntaxPane.isInsertMode();
            // Enabled, so drawn normally, only in overwrite mode.
            fInsOvrLabel.setEnabled(insert == false);
        }
    }

    private void updateStatusInfo() {
        if (fSyntaxPane != null && fEditorView != null) {
            try {
                int lineNumber, columnNumber;
                int caret = fSyntaxPane.getSelectionDot();
                int line = fSyntaxPane.getLineFromPos(caret);
                int pos = fSyntaxPane.getLineStart(line);
                // The column is the width in characters from the line start to the caret, not the
                // raw offset difference.
                columnNumber = fSyntaxPane.getTotalWidthInChars(pos, caret);
                lineNumber = line;
                // Line and column are zero-based internally and shown one-based, e.g. 0 and 0
                // display as 1 and 1.
                fRowColStatusValue.setValue(0, lineNumber + 1);
                fRowColStatusValue.setValue(1, columnNumber + 1);

                String functionName = fEditorView.getCurrentFunction(line);
                if (!fFunctionName.equals(functionName)) {
                    fFunctionName = functionName;
                    fFunctionStatusLabel.setText(fFunctionName);
                }
            } catch (BadLocationException e) {}
        }
    }

    // Implement Observer
    public void update(Observable o, Object arg) {
        // Only String arguments are shown. An empty string hides the field, and other arguments
        // are ignored.
        if (arg instanceof String) {
            setMiscField((String) arg);
        }
    }

    /**
     * Cleanup and remove all non-cleaned-up listeners associated with
     * the status bar.
     */
    void cleanup() {
        // Call at most once. Afterwards fSyntaxPane is null, so the update methods become no-ops
        // and a second call would throw.
        fSyntaxPane.removeIncSearchObserver(this);
        fSyntaxPane.removeCaretListener(fCaretListener);
        fSyntaxPane.removeOverwriteListener(fOverwriteListener);
        fSyntaxPane.setClientStatusBar(null);
        fEditorView = null;
        fSyntaxPane = null;
    }
}
