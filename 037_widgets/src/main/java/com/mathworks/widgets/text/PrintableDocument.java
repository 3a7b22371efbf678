package com.mathworks.widgets.text;

import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.BadLocationException;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoManager;

import org.netbeans.editor.BaseDocument;

/**
 * The document of the MW kits. Between startEditGrouping and endEditGrouping its changes are gathered
 * into one edit, which the undo manager then undoes as one.
 */
public class PrintableDocument extends BaseDocument {

    private CompoundEdit fGroup;
    private int fGroupDepth;
    private final UndoableEditListener fGroupListener = new UndoableEditListener() {
        public void undoableEditHappened(UndoableEditEvent e) {
            fGroup.addEdit(e.getEdit());
        }
    };

    public PrintableDocument(Class kitClass, boolean addToRegistry) {
        super(kitClass, addToRegistry);
    }

    private UndoManager undoManager() {
        Object um = getProperty(UNDO_MANAGER_PROP);
        return (um instanceof UndoManager) ? (UndoManager) um : null;
    }

    /** Starts gathering the changes; groups may nest, the outermost one makes the edit. */
    public synchronized void startEditGrouping() {
        if (fGroupDepth++ == 0) {
            fGroup = new CompoundEdit();
            if (undoManager() != null) {
                removeUndoableEditListener(undoManager());
            }
            addUndoableEditListener(fGroupListener);
        }
    }

    public synchronized void endEditGrouping() throws BadLocationException {
        if (fGroupDepth == 0 || --fGroupDepth > 0) {
            return;
        }
        removeUndoableEditListener(fGroupListener);
        fGroup.end();
        UndoManager um = undoManager();
        if (um != null) {
            addUndoableEditListener(um);
            if (fGroup.isSignificant()) {
                um.addEdit(fGroup);
            }
        }
        fGroup = null;
    }
}
