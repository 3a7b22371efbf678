// Stand-in for the maker's widget library SyntaxTextPane: an editor pane for code, shown in a scroll pane.
// With an editor kit of the code-editor library, the kit colours the code and its EditorUI builds the
// display, whose line numbers it shows or hides; the context-menu and colouring switches here change nothing; an
// editor's pane draws the text limit line. Its text is read by
// lines (counting from 0); an undo manager knows whether the text differs from the saved text; the Insert key
// switches between inserting and overwriting; a panel may stand left of the text, lines may be highlighted or
// shown in bold; the content type of a file comes from its extension, by the editor's extension preferences.
package com.mathworks.widgets;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.undo.MUndoManager;
import com.mathworks.mwswing.undo.UndoManagerListener;
import com.mathworks.services.Prefs;
import com.mathworks.widgets.text.CodeSyntax;
import com.mathworks.widgets.text.EditorLanguageUtils;
import com.mathworks.widgets.text.EditorPreferences;
import com.mathworks.widgets.text.EditorPrefsAccessor;
import com.mathworks.widgets.text.MWKit;
import com.mathworks.widgets.text.STPModelInterface;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Document;
import javax.swing.text.EditorKit;
import javax.swing.text.Element;

public class SyntaxTextPane extends javax.swing.JEditorPane implements STPModelInterface {
    private JScrollPane fScrollPane;

    public SyntaxTextPane() {
        setFont(new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 12));
        addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent e) {
                SyntaxTextPaneUtilities.focusGained(SyntaxTextPane.this);
            }
        });
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0), "toggle-overwrite");
        getActionMap().put("toggle-overwrite", new javax.swing.AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                boolean old = fInsertMode;
                fInsertMode = !fInsertMode;
                firePropertyChange(OVERWRITE_PROPERTY, !old, !fInsertMode);
            }
        });
        setupDefaultKits();
    }

    /** Registers the pane's own kits for their content types, as the pane is made; a subclass registers its kits. */
    protected void setupDefaultKits() {
    }

    private boolean fEditorPane;

    /** Whether the line numbers show; an editor's pane follows the preference until it is given its own choice. */
    private boolean fShowLineNumbers = true;
    private boolean fOwnLineNumbers;

    /**
     * A pane of an editor window (editor true): its actions take their keys from the editor's key bindings, and
     * it shows the line numbers and the text limit line as the editor's preferences say, following their changes.
     */
    public SyntaxTextPane(boolean editor) {
        this();
        fEditorPane = editor;
        if (editor) {
            fShowLineNumbers = EditorPrefsAccessor.getShowLineNumbers();
            Prefs.addListener(fDisplayPrefs, "EditorShowLineNumbers");
            Prefs.addListener(fDisplayPrefs, "EditorRightText");
        }
    }

    private final com.mathworks.services.PrefListener fDisplayPrefs = e -> SwingUtilities.invokeLater(() -> {
        if (!fOwnLineNumbers) {
            fShowLineNumbers = EditorPrefsAccessor.getShowLineNumbers();
            updateRowHeader();
        }
        repaint();
    });

    /**
     * The component to add to a container: the display that the installed editor kit's EditorUI builds
     * (scroll pane, line numbers, status bar), else the pane inside a plain scroll pane.
     */
    public static JComponent getDisplayComponent(SyntaxTextPane pane) {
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

    /** Shows or hides the line numbers left of the text; savePref: the choice becomes the editor's preference. */
    public void setShowLineNumbers(boolean show, boolean savePref) {
        fShowLineNumbers = show;
        fOwnLineNumbers = !savePref;
        if (savePref) {
            Prefs.setBooleanPref("EditorShowLineNumbers", show);
        }
        updateRowHeader();
    }

    public void setContextMenuEnabled(boolean enabled, boolean savePref) {
    }

    public void setMSyntaxHighlightingEnabled(boolean enabled, boolean savePref) {
    }

    /** Lets go of what the pane holds, firing no document or caret event to the listeners still on it. */
    public void cleanup() {
        Prefs.removeListener(fDisplayPrefs);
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
                fIncSearchObservable.notifyObservers((at >= 0 ? "Incremental search: " : "Failing incremental search: ") + searchString);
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
            fIncSearchObservable.notifyObservers("");
            removeKeyListener(fIncSearch);
            removeFocusListener(fIncSearch);
            removeMouseListener(fIncSearch);
            fIncSearch = null;
        }
    }

    // ---------------------------------------------------------------- reading and printing

    /** Reads the text of a file, in the kit of the content type; its line terminator is kept as the pane's. */
    public void read(java.io.InputStream in, String name, String contentType) throws java.io.IOException {
        setContentType(contentType);
        EditorKit kit = getEditorKit();
        Document doc = kit.createDefaultDocument();
        doc.putProperty(Document.TitleProperty, name);
        try {
            kit.read(new java.io.InputStreamReader(in), doc, 0);
        } catch (BadLocationException e) {
            throw new java.io.IOException(e);
        }
        setDocument(doc);
    }

    /** Prints the text from start to end (all of it where they are equal), under the title, after the print dialog. */
    public void printDocument(String title, int start, int end) {
        try {
            javax.swing.JTextArea text = new javax.swing.JTextArea(getTextStartEnd(start, start == end ? getLength() : end));
            text.setFont(getFont());
            text.print(new java.text.MessageFormat(title.replace("'", "''")), new java.text.MessageFormat("{0}"), true, null, null, true);
        } catch (BadLocationException | java.awt.print.PrinterException e) {
            javax.swing.JOptionPane.showMessageDialog(this, e.getMessage(), title, javax.swing.JOptionPane.ERROR_MESSAGE);
        }
    }

    /** The font of the text; savePref keeps it as the editor's font. */
    public void setFont(Font font, boolean savePref) {
        if (savePref) {
            Prefs.setFontPref("EditorFont", font);
        }
        setFont(font);
    }

    // ---------------------------------------------------------------- the text by lines

    public int getLength() {
        return getDocument().getLength();
    }

    public int getNumLines() {
        return getDocument().getDefaultRootElement().getElementCount();
    }

    private Element line(int line) throws BadLocationException {
        Element root = getDocument().getDefaultRootElement();
        if (line < 0 || line >= root.getElementCount()) {
            throw new BadLocationException("no line " + line, line);
        }
        return root.getElement(line);
    }

    public int getLineFromPos(int pos) throws BadLocationException {
        if (pos < 0 || pos > getLength()) {
            throw new BadLocationException("no position " + pos, pos);
        }
        return getDocument().getDefaultRootElement().getElementIndex(pos);
    }

    public int getLineStart(int line) throws BadLocationException {
        return line(line).getStartOffset();
    }

    /** The end of the line, after its line terminator (the text's end for the last line). */
    public int getLineEnd(int line) throws BadLocationException {
        return Math.min(line(line).getEndOffset(), getLength());
    }

    public int getLineEndNoEOL(int line) throws BadLocationException {
        int end = line(line).getEndOffset() - 1;
        return Math.min(end, getLength());
    }

    public String getLineText(int line) throws BadLocationException {
        int start = getLineStart(line);
        return getDocument().getText(start, getLineEnd(line) - start);
    }

    public String getLineTextNoEOL(int line) throws BadLocationException {
        int start = getLineStart(line);
        return getDocument().getText(start, getLineEndNoEOL(line) - start);
    }

    public String getTextStartEnd(int start, int end) throws BadLocationException {
        return getDocument().getText(start, end - start);
    }

    public char getCharAt(int pos) throws BadLocationException {
        return getDocument().getText(pos, 1).charAt(0);
    }

    /** The first character of the line that is not a blank or a tab; -1 where there is none. */
    public int getFirstNonWhitespace(int line) throws BadLocationException {
        int end = getLineEndNoEOL(line);
        for (int pos = getLineStart(line); pos < end; pos++) {
            char c = getCharAt(pos);
            if (c != ' ' && c != '\t') {
                return pos;
            }
        }
        return -1;
    }

    public int getColFromPos(int pos) throws BadLocationException {
        return pos - getLineStart(getLineFromPos(pos));
    }

    /** How many columns the text from start to end takes, a tab reaching to the next tab stop. */
    public int getTotalWidthInChars(int start, int end) throws BadLocationException {
        Object size = getDocument().getProperty(javax.swing.text.PlainDocument.tabSizeAttribute);
        int tabSize = size instanceof Integer ? (Integer) size : 8;
        int width = 0;
        for (char c : getTextStartEnd(start, end).toCharArray()) {
            width = c == '\t' ? (width / tabSize + 1) * tabSize : width + 1;
        }
        return width;
    }

    public int getWordStartFromPos(int pos) throws BadLocationException {
        return javax.swing.text.Utilities.getWordStart(this, pos);
    }

    public int getWordEndFromPos(int pos) throws BadLocationException {
        return javax.swing.text.Utilities.getWordEnd(this, pos);
    }

    /** The line terminator of the text: that of the file it was read from, else a newline. */
    public String getTerminator() {
        Object eol = getDocument().getProperty(DefaultEditorKit.EndOfLineStringProperty);
        return eol instanceof String ? (String) eol : "\n";
    }

    public void insert(int pos, String text) throws BadLocationException {
        getDocument().insertString(pos, text, null);
    }

    public void delete(int start, int end) throws BadLocationException {
        getDocument().remove(start, end - start);
    }

    public void replace(int start, int end, String text) throws BadLocationException {
        startBlockEdit();
        try {
            delete(start, end);
            insert(start, text);
        } finally {
            endBlockEdit();
        }
    }

    /** The first line that a change of the text touched. */
    public int getMinLineFromDocEvent(DocumentEvent e) {
        return getDocument().getDefaultRootElement().getElementIndex(e.getOffset());
    }

    /** The first line plus the number of lines the change added or removed. */
    public int getMaxLineFromDocEvent(DocumentEvent e) {
        DocumentEvent.ElementChange change = e.getChange(getDocument().getDefaultRootElement());
        int lines = change == null ? 0 : Math.abs(change.getChildrenAdded().length - change.getChildrenRemoved().length);
        return getMinLineFromDocEvent(e) + lines;
    }

    // ---------------------------------------------------------------- selection and caret

    public boolean isSelectionEmpty() {
        return getSelectionStart() == getSelectionEnd();
    }

    public int getSelectionDot() {
        return getCaret().getDot();
    }

    public int getSelectionMark() {
        return getCaret().getMark();
    }

    /** Moves the caret to pos, scrolling no more than it takes to show it. */
    public void setDotMinScroll(int pos) {
        setCaretPosition(pos);
        try {
            Rectangle r = modelToView(pos);
            if (r != null) {
                scrollRectToVisible(r);
            }
        } catch (BadLocationException e) {
            // a position past the text stays where the caret is
        }
    }

    /** Scrolls so that the caret's line stands percent of the visible height below its top. */
    public void setCursorPercentFromTop(int percent) {
        JViewport viewport = (JViewport) SwingUtilities.getAncestorOfClass(JViewport.class, this);
        try {
            Rectangle r = modelToView(getCaretPosition());
            if (viewport != null && r != null) {
                int y = Math.max(0, r.y - viewport.getExtentSize().height * percent / 100);
                y = Math.min(y, Math.max(0, getHeight() - viewport.getExtentSize().height));
                viewport.setViewPosition(new Point(viewport.getViewPosition().x, y));
            }
        } catch (BadLocationException e) {
            // the caret is past a changed text; it is shown where it is
        }
    }

    public Rectangle getExtentBounds() {
        return getVisibleRect();
    }

    public Point getPointFromPos(int pos) throws BadLocationException {
        Rectangle r = modelToView(pos);
        return r == null ? new Point() : r.getLocation();
    }

    /** The text position at the point; BadLocationException where no text is there. */
    public int getPosFromPoint(Point p) throws BadLocationException {
        int pos = viewToModel(p);
        if (pos < 0) {
            throw new BadLocationException("no text at " + p, pos);
        }
        return pos;
    }

    public int getLineHeight() {
        return getFontMetrics(getFont()).getHeight();
    }

    public int getLineAscent() {
        return getFontMetrics(getFont()).getAscent();
    }

    public int getLineFromY(int y) {
        return getDocument().getDefaultRootElement().getElementIndex(viewToModel(new Point(0, y)));
    }

    // ---------------------------------------------------------------- insert and overwrite

    /** The property that changes when the Insert key switches between inserting and overwriting. */
    public static final String OVERWRITE_PROPERTY = "overwrite";
    private boolean fInsertMode = true;

    public boolean isInsertMode() {
        return fInsertMode;
    }

    public void addOverwriteListener(PropertyChangeListener listener) {
        addPropertyChangeListener(OVERWRITE_PROPERTY, listener);
    }

    public void removeOverwriteListener(PropertyChangeListener listener) {
        removePropertyChangeListener(OVERWRITE_PROPERTY, listener);
    }

    /** In overwrite mode a typed character takes the place of the one after the caret on its line. */
    public void replaceSelection(String content) {
        if (!fInsertMode && isSelectionEmpty() && content != null && content.length() == 1) {
            int dot = getCaretPosition();
            try {
                if (dot < getLength() && getCharAt(dot) != '\n') {
                    select(dot, dot + 1);
                }
            } catch (BadLocationException e) {
                // nothing after the caret to overwrite
            }
        }
        super.replaceSelection(content);
    }

    /** A key listener that is also told of a typed key after the pane has handled it. */
    public interface PostKeyListener extends KeyListener {
        void postKeyTyped(KeyEvent e);
    }

    protected void processKeyEvent(KeyEvent e) {
        super.processKeyEvent(e);
        if (e.getID() == KeyEvent.KEY_TYPED) {
            for (KeyListener l : getKeyListeners()) {
                if (l instanceof PostKeyListener) {
                    ((PostKeyListener) l).postKeyTyped(e);
                }
            }
        }
    }

    // ---------------------------------------------------------------- undo and dirty state

    private MUndoManager fUndoManager;

    /** The pane's undo manager takes the place of the document's own. */
    public void setDocument(Document doc) {
        Document old = getDocument();
        if (fUndoManager == null) {
            fUndoManager = new MUndoManager();
        }
        if (old != null) {
            old.removeUndoableEditListener(fUndoManager);
        }
        super.setDocument(doc);
        if (doc != null) {
            Object own = doc.getProperty(org.netbeans.editor.BaseDocument.UNDO_MANAGER_PROP);
            if (own instanceof javax.swing.event.UndoableEditListener) {
                doc.removeUndoableEditListener((javax.swing.event.UndoableEditListener) own);
            }
            doc.putProperty(org.netbeans.editor.BaseDocument.UNDO_MANAGER_PROP, fUndoManager);
            doc.addUndoableEditListener(fUndoManager);
            fUndoManager.discardAllEdits();
            fUndoManager.setCleanMarker();
        }
    }

    public void addUndoManagerListener(UndoManagerListener listener) {
        fUndoManager.addUndoManagerListener(listener);
    }

    public void removeUndoManagerListener(UndoManagerListener listener) {
        fUndoManager.removeUndoManagerListener(listener);
    }

    /** Forgets the edits made so far: none of them can be undone. */
    public void discardAllUndoEdits() {
        fUndoManager.discardAllEdits();
    }

    public void setUndoManagerLimit(int limit) {
        fUndoManager.setLimit(limit);
    }

    /** The text as it is now is the saved text. */
    public void setUndoCleanMarker() {
        fUndoManager.setCleanMarker();
    }

    public void setUndoDirtyMarker() {
        fUndoManager.setDirtyMarker();
    }

    public boolean isDirty() {
        return fUndoManager.isDirty();
    }

    /** The edits up to endBlockEdit are undone as one. */
    public void startBlockEdit() {
        fUndoManager.startBlockEdit();
    }

    public void endBlockEdit() {
        fUndoManager.endBlockEdit();
    }

    // ---------------------------------------------------------------- actions

    /** An action of the pane's kit, by its name, done on this pane, under a menu name and a command key. */
    private MJAbstractAction kitAction(final String kitName, String name, String commandKey) {
        MJAbstractAction action = new MJAbstractAction(name) {
            public void actionPerformed(ActionEvent e) {
                EditorKit kit = getEditorKit();
                Action a = kit instanceof org.netbeans.editor.BaseKit ? ((org.netbeans.editor.BaseKit) kit).getActionByName(kitName) : null;
                if (a == null) {
                    a = getActionMap().get(kitName);
                }
                if (a != null) {
                    a.actionPerformed(new ActionEvent(SyntaxTextPane.this, ActionEvent.ACTION_PERFORMED, kitName));
                }
            }
        };
        action.putValue("ActionCommandKey", commandKey);
        action.setComponentName(commandKey);
        if (fEditorPane) {
            action.putValue("ActionContext", "MATLAB Editor");
            action.registerAccelerator();
        }
        return action;
    }

    /** The cut action of the pane's editor kit. */
    public MJAbstractAction getCutAction() {
        return kitAction(DefaultEditorKit.cutAction, "Cut", "cut-to-clipboard");
    }

    public MJAbstractAction getCopyAction() {
        return kitAction(DefaultEditorKit.copyAction, "Copy", "copy-to-clipboard");
    }

    public MJAbstractAction getPasteAction() {
        return kitAction(DefaultEditorKit.pasteAction, "Paste", "paste-from-clipboard");
    }

    public MJAbstractAction getSelectAllAction() {
        return kitAction(DefaultEditorKit.selectAllAction, "Select All", "select-all");
    }

    public MJAbstractAction getDeleteAction() {
        return kitAction(DefaultEditorKit.deleteNextCharAction, "Delete", "delete-next");
    }

    public MJAbstractAction getUndoAction() {
        return kitAction(org.netbeans.editor.BaseKit.undoAction, "Undo", "undo");
    }

    public MJAbstractAction getRedoAction() {
        return kitAction(org.netbeans.editor.BaseKit.redoAction, "Redo", "redo");
    }

    public MJAbstractAction getIndentAction() {
        return kitAction(org.netbeans.editor.BaseKit.shiftLineRightAction, "Increase Indent", "shift-line-right");
    }

    public MJAbstractAction getUnindentAction() {
        return kitAction(org.netbeans.editor.BaseKit.shiftLineLeftAction, "Decrease Indent", "shift-line-left");
    }

    public MJAbstractAction getSmartIndentAction() {
        return kitAction(org.netbeans.editor.BaseKit.formatAction, "Smart Indent", "format");
    }

    /** Puts a % before each line of the selection, as one edit. */
    public MJAbstractAction getCommentAction() {
        return lineAction("Comment", "comment", false);
    }

    /** Takes the first % off each line of the selection that starts (after blanks) with one, as one edit. */
    public MJAbstractAction getUncommentAction() {
        return lineAction("Uncomment", "uncomment", true);
    }

    private MJAbstractAction lineAction(String name, String commandKey, final boolean uncomment) {
        MJAbstractAction action = new MJAbstractAction(name) {
            public void actionPerformed(ActionEvent e) {
                startBlockEdit();
                try {
                    int first = getLineFromPos(getSelectionStart());
                    int last = getLineFromPos(Math.max(getSelectionStart(), getSelectionEnd() - 1));
                    for (int line = first; line <= last; line++) {
                        int start = getLineStart(line);
                        int at = getLineTextNoEOL(line).indexOf('%');
                        if (!uncomment) {
                            insert(start, "%");
                        } else if (at >= 0 && getLineTextNoEOL(line).substring(0, at).trim().isEmpty()) {
                            delete(start + at, start + at + 1);
                        }
                    }
                } catch (BadLocationException ex) {
                    getToolkit().beep();
                } finally {
                    endBlockEdit();
                }
            }
        };
        action.putValue("ActionCommandKey", commandKey);
        action.setComponentName(commandKey);
        return action;
    }

    /** Selects the text between the brackets that enclose the selection. */
    public MJAbstractAction getBalanceAction() {
        MJAbstractAction action = new MJAbstractAction("Balance Delimiters") {
            public void actionPerformed(ActionEvent e) {
                String text = getText();
                int depth = 0;
                int open = -1;
                for (int i = getSelectionStart() - 1; i >= 0 && open < 0; i--) {
                    char c = text.charAt(i);
                    if (")]}".indexOf(c) >= 0) {
                        depth++;
                    } else if ("([{".indexOf(c) >= 0 && depth-- == 0) {
                        open = i;
                    }
                }
                depth = 0;
                for (int i = open + 1; open >= 0 && i < text.length(); i++) {
                    char c = text.charAt(i);
                    if ("([{".indexOf(c) >= 0) {
                        depth++;
                    } else if (")]}".indexOf(c) >= 0 && depth-- == 0) {
                        select(open + 1, i);
                        return;
                    }
                }
                getToolkit().beep();
            }
        };
        action.putValue("ActionCommandKey", "balance");
        action.setComponentName("balance");
        return action;
    }

    /** The context menu of the pane's kit. */
    public MJPopupMenu getContextMenu() {
        return getEditorKit() instanceof MWKit ? ((MWKit) getEditorKit()).getContextMenu() : new MJPopupMenu();
    }

    // ---------------------------------------------------------------- incremental search messages

    private final Observable fIncSearchObservable = new Observable() {
        public void notifyObservers(Object arg) {
            setChanged();
            super.notifyObservers(arg);
        }
    };

    /** Told the message of an incremental search as it goes on, and "" when it ends. */
    public void addIncSearchObserver(Observer observer) {
        fIncSearchObservable.addObserver(observer);
    }

    public void removeIncSearchObserver(Observer observer) {
        fIncSearchObservable.deleteObserver(observer);
    }

    // ---------------------------------------------------------------- display

    private JComponent fLeftPanel;
    private Component fGutter;
    private boolean fGutterTaken;

    /** A panel shown left of the text (and of the line numbers), scrolling with it. */
    public void setLeftPanel(JComponent panel) {
        fLeftPanel = panel;
        updateRowHeader();
    }

    /** Left of the text: the left panel, then the line numbers (the kit's gutter) where they show. */
    private void updateRowHeader() {
        JScrollPane scrollPane = (JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, this);
        if (scrollPane == null) {
            return;
        }
        if (!fGutterTaken) {
            fGutterTaken = true;
            fGutter = scrollPane.getRowHeader() == null ? null : scrollPane.getRowHeader().getView();
        }
        Component gutter = fShowLineNumbers ? fGutter : null;
        if (fLeftPanel == null) {
            scrollPane.setRowHeaderView(gutter);
            return;
        }
        JPanel header = new JPanel(new BorderLayout());
        header.add(fLeftPanel, BorderLayout.WEST);
        if (gutter != null) {
            header.add(gutter, BorderLayout.CENTER);
        }
        scrollPane.setRowHeaderView(header);
    }

    public void addNotify() {
        super.addNotify();
        updateRowHeader();
    }

    /** A status bar of the pane's window takes the place of the one below the text. */
    public void setClientStatusBar(JComponent statusBar) {
        org.netbeans.editor.EditorUI editorUI = org.netbeans.editor.Utilities.getEditorUI(this);
        if (editorUI != null) {
            editorUI.getStatusBar().getPanel().setVisible(statusBar == null);
        }
    }

    public Color getLineNumberBackgroundColor() {
        return getBackground();
    }

    public Color getLineNumberForeColor() {
        return Color.GRAY;
    }

    public void setTextColor(Color color, boolean savePref) {
        if (savePref) {
            Prefs.setColorPref("ColorsText", color);
        }
        setForeground(color);
    }

    public void setBackgroundColor(Color color, boolean savePref) {
        if (savePref) {
            Prefs.setColorPref("ColorsBackground", color);
        }
        setBackground(color);
    }

    private Set<Integer> fHighlightedLines = new HashSet<Integer>();
    private static final Color HIGHLIGHT = new Color(0xFFFFE0);

    /** The lines (counting from 0) whose background is highlighted; null for none. */
    public void setHighlightedLines(int[] lines) {
        fHighlightedLines = toSet(lines);
        repaint();
    }

    /** The lines (counting from 0) shown in bold; null for none. */
    public void setBoldLines(int[] lines) {
        putClientProperty(org.netbeans.editor.BaseKit.BOLD_LINES_PROPERTY, toSet(lines));
        repaint();
    }

    private static Set<Integer> toSet(int[] lines) {
        Set<Integer> set = new HashSet<Integer>();
        for (int i = 0; lines != null && i < lines.length; i++) {
            set.add(lines[i]);
        }
        return set;
    }

    /** Behind the text: the highlighted lines, and in an editor's pane the line at the text limit (a column). */
    protected void paintComponent(Graphics g) {
        boolean limit = fEditorPane && EditorPrefsAccessor.isTextLimitOn();
        if (fHighlightedLines.isEmpty() && !limit || !isOpaque()) {
            super.paintComponent(g);
            return;
        }
        g.setColor(getBackground());
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(HIGHLIGHT);
        for (int line : fHighlightedLines) {
            try {
                Rectangle r = modelToView(getLineStart(line));
                if (r != null) {
                    g.fillRect(0, r.y, getWidth(), r.height);
                }
            } catch (BadLocationException e) {
                // a line past the text is not shown
            }
        }
        if (limit) {
            g.setColor(EditorPrefsAccessor.getTextLimitLineColor());
            g.fillRect(getInsets().left + EditorPrefsAccessor.getTextLimit() * getFontMetrics(getFont()).charWidth('m'), 0,
                       EditorPrefsAccessor.getTextLimitLineWidth(), getHeight());
        }
        setOpaque(false);
        try {
            super.paintComponent(g);
        } finally {
            setOpaque(true);
        }
    }

    // ---------------------------------------------------------------- kits and languages

    private static final Map<String, Class> sKits = new HashMap<String, Class>();

    static {
        for (EditorLanguageUtils.Language language : EditorLanguageUtils.getLanguages()) {
            if (language.getKitClass() != null) {
                addKit(language.getMimeType(), language.getKitClass());
            }
        }
    }

    /** Makes kits of the class for the content type, in every pane. */
    public static void addKit(String contentType, Class kitClass) {
        synchronized (sKits) {
            sKits.put(contentType, kitClass);
        }
    }

    /** The kit of the content type: this pane's own, else one of the class registered for it. */
    public EditorKit superGetEditorKitForContentType(String type) {
        Class kitClass;
        synchronized (sKits) {
            kitClass = sKits.get(type);
        }
        EditorKit kit = super.getEditorKitForContentType(type);
        if (kitClass != null && !kitClass.isInstance(kit)) {
            try {
                java.lang.reflect.Constructor<?> constructor = kitClass.getDeclaredConstructor();
                constructor.setAccessible(true);
                kit = (EditorKit) constructor.newInstance();
                setEditorKitForContentType(type, kit);
            } catch (ReflectiveOperationException e) {
                // the kit cannot be made; the pane keeps what it has
            }
        }
        return kit;
    }

    public EditorKit getEditorKitForContentType(String type) {
        return superGetEditorKitForContentType(type);
    }

    /** The extensions of files of a language, as the editor's preferences keep them ("Editor" + prefix + "Extensions", separated by ";"). */
    public static String[] getFileExtensions(String prefix) {
        for (EditorLanguageUtils.Language language : EditorLanguageUtils.getLanguages()) {
            if (language.getPrefix().equals(prefix)) {
                return EditorPreferences.getFileExtensions(language).toArray(new String[0]);
            }
        }
        return new String[0];
    }

    /** The content type of a language's file (EditorLanguageUtils), "text/txt-MATLAB" for any other. */
    public static String getContentTypeFromFilename(String fileName) {
        int dot = fileName.lastIndexOf('.');
        String extension = dot < 0 ? "" : fileName.substring(dot + 1);
        for (EditorLanguageUtils.Language language : EditorLanguageUtils.getLanguages()) {
            for (String known : EditorPreferences.getFileExtensions(language)) {
                if (known.equalsIgnoreCase(extension)) {
                    return language.getMimeType();
                }
            }
        }
        return "text/txt-MATLAB";
    }

    /** The name of a content type's language, as "Java"; "Plain Text" for any other. */
    public static String getContentTypeDescription(String contentType) {
        for (EditorLanguageUtils.Language language : EditorLanguageUtils.getLanguages()) {
            if (contentType.equals(language.getMimeType())) {
                return language.getName();
            }
        }
        return "Plain Text";
    }

    /** The tokens of the other languages whose colour can be set (CodeSyntax's token names). */
    public static final String JAVA_KEYWORD_COLOR = "keyword";
    public static final String JAVA_COMMENT_COLOR = "comment";
    public static final String JAVA_STRING_COLOR = "string";
    public static final String JAVA_CHAR_COLOR = "char";
    public static final String JAVA_ERROR_COLOR = "error";
    public static final String C_KEYWORD_COLOR = "keyword";
    public static final String C_COMMENT_COLOR = "comment";
    public static final String C_STRING_COLOR = "string";
    public static final String C_CHAR_COLOR = "char";
    public static final String C_ERROR_COLOR = "error";
    public static final String C_PREPROCESSOR_COLOR = "preprocessor";
    public static final String HTML_TAG_COLOR = "tag";
    public static final String HTML_ARGUMENT_COLOR = "argument";
    public static final String HTML_VALUE_COLOR = "value";
    public static final String HTML_CHAR_COLOR = "char";
    public static final String HTML_COMMENT_COLOR = "comment";
    public static final String HTML_DECLARATION_COLOR = "declaration";
    public static final String HTML_ERROR_COLOR = "error";

    private void setColoring(String tokenFullName, org.netbeans.editor.Coloring coloring) {
        org.netbeans.editor.SettingsAdapter.setColoring(this, getEditorKit().getClass(), tokenFullName, coloring);
    }

    /** Colours a token of the pane's language (as JAVA_KEYWORD_COLOR); savePref also keeps the colour for the language. */
    private void setCodeColor(String language, String token, Color color, boolean savePref) {
        if (savePref) {
            Prefs.setColorPref(CodeSyntax.getColorPrefKey(language, token), color);
        }
        setColoring(CodeSyntax.CONTEXT.getNamePrefix() + token, new org.netbeans.editor.Coloring(null, color, null));
    }

    /** Without highlighting, the pane shows the language's tokens in the text colour; with it, the colours set later. */
    private void setCodeHighlighting(String language, boolean enabled, boolean savePref) {
        if (savePref) {
            Prefs.setBooleanPref("Editor" + language + "SyntaxHighlighting", enabled);
        }
        if (!enabled) {
            for (org.netbeans.editor.TokenID id : CodeSyntax.CONTEXT.getTokenIDs()) {
                if (id != CodeSyntax.METHOD) {
                    setColoring(CodeSyntax.CONTEXT.getNamePrefix() + id.getName(), org.netbeans.editor.SettingsDefaults.emptyColoring);
                }
            }
        }
    }

    /** Shows the method names of the pane's language "none" (plain), "italic" or "bold". */
    private void setMethodType(String language, String type, boolean savePref) {
        if (savePref) {
            Prefs.setStringPref("Editor" + language + "MethodType", type);
        }
        setColoring(CodeSyntax.CONTEXT.getNamePrefix() + CodeSyntax.METHOD.getName(),
                    new org.netbeans.editor.Coloring(getFont().deriveFont(CodeSyntax.getMethodStyle(type)), null, null));
    }

    public void setJavaSyntaxColor(String token, Color color, boolean savePref) {
        setCodeColor("Java", token, color, savePref);
    }

    public void setCSyntaxColor(String token, Color color, boolean savePref) {
        setCodeColor("C", token, color, savePref);
    }

    public void setHTMLSyntaxColor(String token, Color color, boolean savePref) {
        setCodeColor("HTML", token, color, savePref);
    }

    public void setJavaSyntaxHighlightingEnabled(boolean enabled, boolean savePref) {
        setCodeHighlighting("Java", enabled, savePref);
    }

    public void setCSyntaxHighlightingEnabled(boolean enabled, boolean savePref) {
        setCodeHighlighting("C", enabled, savePref);
    }

    public void setHTMLSyntaxHighlightingEnabled(boolean enabled, boolean savePref) {
        setCodeHighlighting("HTML", enabled, savePref);
    }

    public void setJavaMethodType(String type, boolean savePref) {
        setMethodType("Java", type, savePref);
    }

    /** Shows this pane's Java method names in the style, leaving the preference as it is. */
    public void setJavaMethodType(com.mathworks.widgets.text.MethodStyle style) {
        setJavaMethodType(style.getPrefValue(), false);
    }

    public void setCMethodType(String type, boolean savePref) {
        setMethodType("C", type, savePref);
    }

    /** Colours an M token (by its name, as "keyword") in the pane, in bold or not. */
    public void setMSyntaxColor(String token, Color color, boolean bold) {
        setColoring(com.mathworks.widgets.text.mcode.MTokenContext.context.getNamePrefix() + token,
                    new org.netbeans.editor.Coloring(bold ? getFont().deriveFont(Font.BOLD) : null, color, null));
    }

    private static final Set<String> M_KEYWORDS = new HashSet<String>(Arrays.asList(
        "break", "case", "catch", "classdef", "continue", "else", "elseif", "end", "for", "function", "global",
        "if", "otherwise", "parfor", "persistent", "return", "spmd", "switch", "try", "while"));

    public boolean isMReservedKeyword(String word) {
        return M_KEYWORDS.contains(word);
    }
}
