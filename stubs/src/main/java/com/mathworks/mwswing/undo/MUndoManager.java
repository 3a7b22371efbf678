// Stand-in for the maker's Swing extension MUndoManager: an undo manager that knows where in its history
// the text was last saved (the clean marker), so whether the text is dirty, and tells its listeners when
// that, or whether undo or redo can be done, changes.
package com.mathworks.mwswing.undo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

public class MUndoManager extends UndoManager {
    private final List<UndoManagerListener> fListeners = new CopyOnWriteArrayList<UndoManagerListener>();
    /** How many edits are applied, counted from the start of the history; the clean marker is one such count. */
    private int fPosition;
    private int fCleanPosition;
    private CompoundEdit fBlock;
    private int fBlockDepth;
    private boolean fDirty;
    private boolean fCanUndo;
    private boolean fCanRedo;

    public void addUndoManagerListener(UndoManagerListener listener) {
        fListeners.add(listener);
    }

    public void removeUndoManagerListener(UndoManagerListener listener) {
        fListeners.remove(listener);
    }

    public synchronized boolean addEdit(UndoableEdit edit) {
        if (fBlock != null) {
            return fBlock.addEdit(edit);
        }
        boolean added = super.addEdit(edit);
        if (added && edit.isSignificant()) {
            if (fCleanPosition > fPosition) {
                fCleanPosition = -1;
            }
            fPosition++;
        }
        fireChanges();
        return added;
    }

    public synchronized void undo() throws CannotUndoException {
        super.undo();
        fPosition--;
        fireChanges();
    }

    public synchronized void redo() throws CannotRedoException {
        super.redo();
        fPosition++;
        fireChanges();
    }

    /** The edits up to endBlockEdit are undone as one; blocks may nest. */
    public synchronized void startBlockEdit() {
        if (fBlockDepth++ == 0) {
            fBlock = new CompoundEdit();
        }
    }

    public synchronized void endBlockEdit() {
        if (fBlockDepth == 0 || --fBlockDepth > 0) {
            return;
        }
        CompoundEdit block = fBlock;
        fBlock = null;
        block.end();
        if (block.isSignificant()) {
            addEdit(block);
        }
    }

    /** The text as it is now is the saved text. */
    public synchronized void setCleanMarker() {
        fCleanPosition = fPosition;
        fireChanges();
    }

    /** The text differs from the saved text whatever is undone or redone, until the next clean marker. */
    public synchronized void setDirtyMarker() {
        fCleanPosition = -1;
        fireChanges();
    }

    public synchronized boolean isDirty() {
        return fPosition != fCleanPosition;
    }

    private void fireChanges() {
        boolean dirty = isDirty();
        boolean canUndo = canUndo();
        boolean canRedo = canRedo();
        for (UndoManagerListener l : fListeners) {
            if (dirty != fDirty) {
                l.dirtyStateChanged(dirty);
            }
            if (canUndo != fCanUndo) {
                l.undoabilityChanged(canUndo);
            }
            if (canRedo != fCanRedo) {
                l.redoabilityChanged(canRedo);
            }
        }
        fDirty = dirty;
        fCanUndo = canUndo;
        fCanRedo = canRedo;
    }
}
