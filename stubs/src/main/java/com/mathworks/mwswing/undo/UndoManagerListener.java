// Stand-in for the maker's Swing extension UndoManagerListener: told when a text pane's undo history makes
// its text dirty or clean, and when undo or redo becomes possible.
package com.mathworks.mwswing.undo;

public interface UndoManagerListener {
    void dirtyStateChanged(boolean dirty);

    void undoabilityChanged(boolean undoable);

    void redoabilityChanged(boolean redoable);
}
