// Stand-in for the maker's widget library SyntaxTextPane: an editor pane for code, shown in a scroll pane.
// With an editor kit of the code-editor library, the kit colours the code and its EditorUI builds the
// display; the line-number, context-menu and colouring switches here change nothing.
package com.mathworks.widgets;

import java.awt.Component;
import javax.swing.JScrollPane;

public class SyntaxTextPane extends javax.swing.JEditorPane {
    private JScrollPane fScrollPane;

    public SyntaxTextPane() {
        setFont(new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 12));
    }

    /**
     * The component to add to a container: the display that the installed editor kit's EditorUI builds
     * (scroll pane, line numbers, status bar), else the pane inside a plain scroll pane.
     */
    public static Component getDisplayComponent(SyntaxTextPane pane) {
        org.netbeans.editor.EditorUI editorUI = org.netbeans.editor.Utilities.getEditorUI(pane);
        if (editorUI != null) {
            return editorUI.getExtComponent();
        }
        if (pane.fScrollPane == null) {
            pane.fScrollPane = new JScrollPane(pane);
        }
        return pane.fScrollPane;
    }

    public void registerEditorKit(String contentType, javax.swing.text.EditorKit kit) {
        setEditorKitForContentType(contentType, kit);
    }

    public void setShowLineNumbers(boolean show, boolean savePref) {
    }

    public void setContextMenuEnabled(boolean enabled, boolean savePref) {
    }

    public void setMSyntaxHighlightingEnabled(boolean enabled, boolean savePref) {
    }

    /** Lets go of what the pane holds. */
    public void cleanup() {
        setText("");
    }

    /** The cut action of the pane's editor kit. */
    public javax.swing.Action getCutAction() {
        return getActionMap().get(javax.swing.text.DefaultEditorKit.cutAction);
    }

    private com.mathworks.widgets.incSearch.IncSearch fIncSearch;

    /**
     * Starts an incremental search from the caret: typed characters extend the search string, and each
     * step selects its next match forwards or backwards from where the search started.
     */
    public void startIncSearch(final boolean forwards) {
        if (fIncSearch != null) {
            return;
        }
        final int origin = getCaretPosition();
        fIncSearch = new com.mathworks.widgets.incSearch.IncSearch(new com.mathworks.widgets.incSearch.IncSearchInterface() {
            public com.mathworks.widgets.incSearch.IncSearchData incSearch(String searchString, boolean newSearch) {
                int at = -1;
                try {
                    String text = getDocument().getText(0, getDocument().getLength());
                    if (searchString.length() > 0) {
                        at = forwards ? text.indexOf(searchString, origin) : text.lastIndexOf(searchString, origin - searchString.length());
                    }
                } catch (javax.swing.text.BadLocationException e) {
                    at = -1;
                }
                if (at >= 0) {
                    select(at, at + searchString.length());
                }
                return new com.mathworks.widgets.incSearch.IncSearchData(searchString, at >= 0, at, searchString.length(), !forwards);
            }

            public void endIncSearch() {
                stopIncSearch();
            }

            public void endIncSearchMoveCaret() {
                stopIncSearch();
            }
        }, false);
        fIncSearch.initIncSearch(forwards);
        addKeyListener(fIncSearch);
        addFocusListener(fIncSearch);
        addMouseListener(fIncSearch);
    }

    private void stopIncSearch() {
        if (fIncSearch != null) {
            removeKeyListener(fIncSearch);
            removeFocusListener(fIncSearch);
            removeMouseListener(fIncSearch);
            fIncSearch = null;
        }
    }
}
