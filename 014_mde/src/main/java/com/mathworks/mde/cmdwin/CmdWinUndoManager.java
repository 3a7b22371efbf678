package com.mathworks.mde.cmdwin;

import javax.swing.Action;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentEvent.EventType;
import javax.swing.event.DocumentListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.AbstractDocument.DefaultDocumentEvent;
import javax.swing.text.Caret;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

/**
 * CmdWinUndoManager.java
 * 
 * A specialized undo/redo manager for the Command Window.
 * Only one instance of this class should be in existence at a time.
 * It groups edits into singular collections to enable the undo/redo
 * of a number of mergable keystrokes.
 */
class CmdWinUndoManager extends UndoManager implements DocumentListener
{
private static CWCompoundEdit sCompoundEdit = null;
private static CmdWinDocument sCWDoc;
private static XCmdWndView sCWView;
private static UndoableEditListener sUndoListener = null;
private static Action sUndoAction;
private static Action sRedoAction;
// Tracks whether we are grouping edits into a single undoable unit.
private static boolean sGroupEdit = false;
// Only one instance of UndoManger for the command window
private static CmdWinUndoManager sCmdWinUndoManager = null;

    /**
     * Constructor
     */
    private CmdWinUndoManager(CmdWinEditorKit inKit, CmdWinDocument inDoc, XCmdWndView inCWView)
    {
        sCWDoc = inDoc;
        sCWView = inCWView;
        sUndoAction = CmdWinEditorKit.getActionByName("undo-action");
        sRedoAction = CmdWinEditorKit.getActionByName("redo-action");

        // Listen for undoable edits to collect them, and for document
        // changes to keep the undo/redo actions enabled correctly.
        sCWDoc.addUndoableEditListener(this);
        sCWDoc.addDocumentListener(this);

        // Creates the first compound here so that sCompoundEdit is never null by the time an edit
        // arrives; endEdit and isSignificantChange assert on it.
        startEdit();
    }

    public void changedUpdate(DocumentEvent inEvent) 
    {
        insertUpdate(inEvent);
    }

    /**
     * End editing.  There really are only two conditions under which we
     * can end editing.  The first and most obvious is that we've been
     * asked to.  The second, and more subtle case, is that an edit has
     * been undone and we started something new.  When we undo, we record
     * the fact that we are in "canUndo" mode, and we record it with a
     * flag in the CompoundEdit so that it doesn't stomp on later 
     * externally-called methods (ie: undo and redo).  After the undo,
     * if we've started another edit, we need to terminate the CompoundEdit
     * if canRedo() is true.  The reason we don't just never allow more than
     * one level of undo is so that the user can be presented with the option
     * of redoing that which has been undone.
     */
    private void endEdit()
    {
        assert (sCompoundEdit != null) : "sCompoundEdit is null";
        // An empty compound that is still in progress is kept, so no empty entries pile up. One
        // that undo() has already ended is always replaced, even if empty.
        if (sCompoundEdit.isDirty() || !sCompoundEdit.isInProgress())
        {
            sCompoundEdit.end();
            if (canRedo())
            {
                sCompoundEdit.die();
            }
            // A fresh compound always follows the one just ended, so sCompoundEdit keeps pointing
            // at the edit being filled.
            startEdit();
        }
    }

    void endEditGroup()
    {
        endEdit();
        // Cleared after endEdit, so the grouped edits close as one unit and isSignificantChange
        // may split edits again afterwards.
        sGroupEdit = false;
        setEnablement();
    }
        
    static CmdWinUndoManager getInstance()
    {
        assert (sCmdWinUndoManager != null) : "CmdWinUndoManager is null";
        return sCmdWinUndoManager;
    }
    
    /**
     * Only the first call builds the instance. Later calls ignore their arguments and return that
     * same instance.
     */
    static CmdWinUndoManager getInstance(CmdWinEditorKit inKit, CmdWinDocument inDoc, XCmdWndView inCWView)
    {
        if (sCmdWinUndoManager == null)
            sCmdWinUndoManager = new CmdWinUndoManager(inKit, inDoc, inCWView);
        return sCmdWinUndoManager;
    }
    
    /**
     * Enable or disable the undo/redo menu items.
     */
    public void insertUpdate(DocumentEvent inEvent)
    {
        setEnablement();
    }
    
    private EventType fPreviousType = null;
    
    /**
     * Determine whether this is a major change
     */
    private boolean isSignificantChange(DefaultDocumentEvent inEvent)
    {
        // While grouping, every edit joins the current compound whatever its type or offset.
        if (sGroupEdit)
            return false;
        assert (sCompoundEdit != null) : "sCompoundEdit is null";
        // If we have not started an edit, this is a significant change
        if (!sCompoundEdit.isInProgress())
            return true;
        inEvent.getType();
        // A switch between insert, remove and change starts a new compound.
        if (inEvent.getType() != fPreviousType)
        {
            fPreviousType = inEvent.getType();
            return true;
        }
        // There are a couple of tests that probably don't do what you want.
        // if (sCompoundEdit.canRedo()), for instance. If any of the latter "can*"
        // methods are called, then all future calls within that (sub)operation
        // will fail.  Even if you want a sequence such as "canUndo, canRedo" to
        // succeed...to do so, you have to set the sCompoundEdit.checkingIfICan 
        // flag, or it breaks on the second test.
        
        int theOffsetDelta = 0;
        int theOffset = sCompoundEdit.getOffsetOfPreviousEdit();
        // -1 means the compound holds no edit yet, so the delta stays 0.
        if (theOffset != -1)
            theOffsetDelta = theOffset - inEvent.getOffset();
        // If there is an offset shift or this is a massive insertion
        if (inEvent.getLength() > 1 || Math.abs(theOffsetDelta) > 1)
            return true;
        else
            return false;
    }
    
    public void removeUpdate(DocumentEvent inEvent) 
    {
        insertUpdate(inEvent);	
    }

    /**
     * Reset the edit tracking information.
     */
    void reset()
    {
        assert (sCompoundEdit != null) : "sCompoundEdit is null";
        // With no edits left, setEnablement then disables both actions.
        discardAllEdits();
        startEdit();
        setEnablement();
    }
    
    /**
     * Enable or disable the undo/redo menu items.
     */
    private void setEnablement()
    {
        sUndoAction.setEnabled(canUndo());
        sRedoAction.setEnabled(canRedo());
    }
    
    /**
     * Start a new editing group.  Any mergable edits after this point
     * will be undone/redone when the user clicks the undo/redo menu items.
     */
    private void startEdit()
    {
        // Each compound is registered with the manager at once and then filled in place. That is
        // why its canUndo/canRedo must see it as finished.
        sCompoundEdit = new CWCompoundEdit();
        addEdit(sCompoundEdit);
    }

    void startEditGroup()
    {
        endEdit();
        sGroupEdit = true;
    }

    private class CWCompoundEdit extends CompoundEdit
    {
        boolean checkingIfICan = false;
        int fPrevious = -1;
        
        public boolean isDirty()
        {
            return (edits.size() > 0);
        }

        public boolean canUndo()
        {
            // CompoundEdit.canUndo is false while the edit is in progress. The flag makes
            // isInProgress report false for the length of the call, so a compound still being
            // filled counts as undoable.
            checkingIfICan = true;
            boolean canUndo = super.canUndo();
            checkingIfICan = false;
            return canUndo;
        }

        public boolean canRedo()
        {
            checkingIfICan = true;
            boolean canRedo = super.canRedo();
            checkingIfICan = false;
            return canRedo;
        }

        int getOffsetOfPreviousEdit()
        {
            // The cast relies on every child being a DefaultDocumentEvent, which
            // undoableEditHappened already requires.
            DefaultDocumentEvent theLastEdit = (DefaultDocumentEvent)lastEdit();
            if (theLastEdit != null)
                return theLastEdit.getOffset();
            else
                return -1;
        }

        public boolean isInProgress()
        {
            // Asking canUndo() or canRedo() about this compound edit will give 
            // the wrong answer if you ask: "Do I have edits/Can I undo?"
            // since it uses isInProgress() to determine if it has any and/or if
            // any of their operations will work.
            if (checkingIfICan)
                return false;
            return super.isInProgress();
        }

        /**
         * Redo the edits and move the caret to the end of the last one.
         */
        public void redo() throws CannotUndoException
        {
            int thePosition = -1;
            UndoableEdit nextEdit = lastEdit();

            // Move the editing caret
            if (nextEdit instanceof DefaultDocumentEvent)
            {
                DefaultDocumentEvent theEditEvent = (DefaultDocumentEvent)nextEdit;
                // The caret target is the end of the last child's range, read before the redo
                // runs.
                thePosition = theEditEvent.getOffset() + theEditEvent.getLength();
            }

            super.redo();
            sCWDoc.syntaxUpdate();

            if (thePosition != -1)
            {
                Caret theCaret = sCWView.getCaret();
                // Without this check, it's possible to redo() past the 
                // caret "creation" point for the document we are now editing.
                // This will cause the caret to become not the kind you want and
                // even you DOT will still be in the previous document.
                if (theCaret instanceof XCaret)
                    theCaret.setDot(thePosition);
            }
        }
        
        /**
         * Undo the edits and move the caret to the end of the first one.
         */
        public void undo() throws CannotUndoException
        {
            int thePosition = -1;
            
            if (edits.size() > 0)
            {
                // The caret goes to the end of the first child's range, read before the undo
                // changes the document.
                UndoableEdit nextEdit = (UndoableEdit)edits.elementAt(0);

                // Find where the range of characters affected by the undo action ends
                if (nextEdit instanceof DefaultDocumentEvent)
                {
                    DefaultDocumentEvent theEditEvent = (DefaultDocumentEvent)nextEdit;
                    thePosition = theEditEvent.getOffset() + theEditEvent.getLength();
                }
            }
            super.undo();
            // Closed after undoing, so the next typed edit finds it not in progress and endEdit
            // starts a fresh compound instead of appending to an undone one.
            end();
            sCWDoc.syntaxUpdate();
            if (thePosition != -1)
            {
                Caret theCaret = sCWView.getCaret();
                // Without this check, it's possible to undo() past the 
                // caret "creation" point for the document we are now editing.
                // This will cause the caret to become not the kind you want and
                // the DOT will still be in the previous document.
                if (theCaret instanceof XCaret)
                    theCaret.setDot(thePosition);
            }
        }
    
    }
    
    /**
     * Collect each document edit into the current compound edit, starting
     * a new compound edit when the change is significant.
     */
    public void undoableEditHappened(UndoableEditEvent inEvent)
    {
        DefaultDocumentEvent theEdit = (DefaultDocumentEvent)inEvent.getEdit();
        // Occasionally, the edit event may indicate that the edit is not already stored.
        // This suggests that the document has been modified without our knowledge, so
        // we better reset the state of the undo manager.
        if (!theEdit.canUndo()) 
        {
            // The edit is not added; the history is cleared instead.
            reset();
            return;
        }
        // Determine whether this edit is significant enough to warrant
        // closing out the old CompoundEdit and starting a new one
        if (isSignificantChange((DefaultDocumentEvent)theEdit))
            endEdit();
        // Added after any endEdit, so an edit that starts a new group lands in the new compound.
        sCompoundEdit.addEdit(inEvent.getEdit());
        setEnablement();
    }
}
