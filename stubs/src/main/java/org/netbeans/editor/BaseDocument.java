// Stand-in for the old NetBeans editor library: a plain Swing document that belongs to an editor kit. It
// scans its text with the kit's Syntax into tokens (kept until the text changes), hands out the kit's
// formatter and syntax support, keeps an undo manager in its "undo-manager" property, and makes the
// changes between atomicLock and atomicUnlock one edit.
package org.netbeans.editor;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.DocumentEvent;
import javax.swing.event.UndoableEditEvent;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoManager;

public class BaseDocument extends PlainDocument {
    public static final String UNDO_MANAGER_PROP = "undo-manager";

    private final Class kitClass;
    private SyntaxSupport syntaxSupport;
    private TokenItem[] tokenItems;
    private int atomicDepth;
    private CompoundEdit atomicEdit;

    public BaseDocument(Class kitClass, boolean addToRegistry) {
        this.kitClass = kitClass;
        Object tabSize = Settings.getValue(kitClass, "spaces-per-tab");
        if (tabSize instanceof Integer) {
            putProperty(tabSizeAttribute, tabSize);
        }
        UndoManager undoManager = new UndoManager();
        putProperty(UNDO_MANAGER_PROP, undoManager);
        addUndoableEditListener(undoManager);
    }

    public Class getKitClass() {
        return kitClass;
    }

    public Formatter getFormatter() {
        return Formatter.getFormatter(kitClass);
    }

    public synchronized SyntaxSupport getSyntaxSupport() {
        if (syntaxSupport == null) {
            syntaxSupport = BaseKit.getKit(kitClass).createSyntaxSupport(this);
        }
        return syntaxSupport;
    }

    /**
     * Takes the document's write lock, so that the changes up to atomicUnlock are made as one: no other
     * thread sees them in between, and they are undone as one edit.
     */
    public void atomicLock() {
        writeLock();
        if (atomicDepth++ == 0) {
            atomicEdit = new CompoundEdit();
        }
    }

    public void atomicUnlock() {
        try {
            if (--atomicDepth == 0) {
                CompoundEdit edit = atomicEdit;
                atomicEdit = null;
                edit.end();
                if (edit.isSignificant()) {
                    super.fireUndoableEditUpdate(new UndoableEditEvent(this, edit));
                }
            }
        } finally {
            writeUnlock();
        }
    }

    protected void fireUndoableEditUpdate(UndoableEditEvent e) {
        if (atomicEdit != null) {
            atomicEdit.addEdit(e.getEdit());
        } else {
            super.fireUndoableEditUpdate(e);
        }
    }

    public boolean isWhitespace(char ch) {
        return ch == ' ' || ch == '\t' || ch == '\n';
    }

    public char[] getChars(int pos, int len) throws BadLocationException {
        return getText(pos, len).toCharArray();
    }

    /** Also told of an undo or redo, which changes the text without insertUpdate or removeUpdate. */
    protected void fireInsertUpdate(DocumentEvent e) {
        tokenItems = null;
        super.fireInsertUpdate(e);
    }

    protected void fireRemoveUpdate(DocumentEvent e) {
        tokenItems = null;
        super.fireRemoveUpdate(e);
    }

    /**
     * The tokens of the whole text, in order and covering every character: the kit's Syntax scans the text
     * from its start; text that it does not cover is given as items with a null token kind.
     */
    public TokenItem[] getTokenItems() {
        TokenItem[] items = tokenItems;
        if (items != null) {
            return items;
        }
        readLock();
        try {
            String text = getText(0, getLength());
            List<TokenItem> list = new ArrayList<TokenItem>();
            Syntax syntax = BaseKit.getKit(kitClass).createSyntax(this);
            int covered = 0;
            if (syntax != null && text.length() > 0) {
                char[] chars = text.toCharArray();
                syntax.load(null, chars, 0, chars.length, true, chars.length);
                TokenID id;
                while ((id = syntax.nextToken()) != null) {
                    int start = syntax.getTokenOffset();
                    int end = start + syntax.getTokenLength();
                    if (start > covered) {
                        list.add(new TokenItem(null, null, covered, text.substring(covered, start)));
                    }
                    if (end > start) {
                        list.add(new TokenItem(id, syntax.getTokenContextPath(), start, text.substring(start, end)));
                        covered = end;
                    }
                }
            }
            if (covered < text.length()) {
                list.add(new TokenItem(null, null, covered, text.substring(covered)));
            }
            items = list.toArray(new TokenItem[0]);
        } catch (BadLocationException e) {
            items = new TokenItem[0];
        } finally {
            readUnlock();
        }
        tokenItems = items;
        return items;
    }

    /** The token that holds the character at offset; null past the text. */
    public TokenItem getTokenItem(int offset) {
        TokenItem[] items = getTokenItems();
        int lo = 0;
        int hi = items.length - 1;
        while (lo <= hi) {
            int mid = (lo + hi) >>> 1;
            TokenItem item = items[mid];
            if (offset < item.getOffset()) {
                hi = mid - 1;
            } else if (offset >= item.getOffset() + item.getImage().length()) {
                lo = mid + 1;
            } else {
                return item;
            }
        }
        return null;
    }
}
