/*
 * Groups document edits into compound edits so that one undo reverts a run of typing. The single
 * instance is created by the three-argument getInstance; it listens to the document for undoable
 * edits and for changes. undoableEditHappened asks isSignificantChange whether the edit must start
 * a new compound, closes the current one if so, and adds the edit. startEditGroup and endEditGroup
 * bracket edits that must merge into one step. After each change, the undo and redo actions are
 * enabled from canUndo and canRedo.
 */
package com.mathworks.mde.cmdwin;

import javax.swing.Action;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.Caret;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

class  CmdWinUndoManager extends UndoManager implements DocumentListener {

    /**
     * The compound now receiving edits; it is also an entry in this manager's list.
     */
    private static CWCompoundEdit    sCompoundEdit = null;
    private static UndoableEditListener sUndoListener = null;
    private static CmdWinDocument       sCWDoc;
    private static XCmdWndView       sCWView;
    private static Action            sUndoAction;
    private static Action            sRedoAction;
    
    /**
     * While true, isSignificantChange returns false, so every edit joins the current compound.
     */
    private static boolean        sGroupEdit = false;
    
    private static CmdWinUndoManager sCmdWinUndoManager = null;    
    
    /**
     * The fields are set before reset, because reset calls setEnablement, which uses both actions.
     */
    private CmdWinUndoManager( CmdWinEditorKit kit, CmdWinDocument doc,
                                 XCmdWndView view )
    {                                        
        sCWDoc = doc;
        sCWView = view;
        
        sUndoAction = CmdWinEditorKit.getActionByName( "undo-action" );
        sRedoAction = CmdWinEditorKit.getActionByName( "redo-action" );
        
        sCWDoc.addUndoableEditListener( this );
        sCWDoc.addDocumentListener( this );
        
        reset();
    }
    
    public void changedUpdate( DocumentEvent de )
    {
        insertUpdate(de);        
    }
    
    private void endEdit() {
        // An empty compound still in progress is left open, so repeated calls add no empty undo
        // steps. A compound already ended by undo is replaced.
        if( sCompoundEdit.isDirty() || !sCompoundEdit.isInProgress()) {
            sCompoundEdit.end();
            if ( this.canRedo() == true ) 
            {
                sCompoundEdit.die();
            }
            // addEdit on an UndoManager drops any redoable entries after the insertion point.
            startEdit();
        }

    }
    
    void endEditGroup() {
        endEdit(); 
        sGroupEdit = false;
        setEnablement();
    }
    
    static CmdWinUndoManager getInstance()
    {
        return sCmdWinUndoManager;
    }
    
    static CmdWinUndoManager getInstance(CmdWinEditorKit kit, CmdWinDocument doc,
                                     XCmdWndView view)
    {
        // Later calls ignore their arguments and return the first instance.
        if ( sCmdWinUndoManager == null )
        {
            sCmdWinUndoManager = new CmdWinUndoManager(kit, doc, view);
        }
        
        return sCmdWinUndoManager;
    }
    
    public void insertUpdate(DocumentEvent de) {        
        setEnablement();
    }
    
    /**
     * The type of the last change checked while a compound was open; a switch between insert and
     * remove starts a new step.
     */
    private DocumentEvent.EventType fPreviousType = null;
    
    //
    // Decides if a change to the file should be undoable "atomically", i.e.
    // apart from the changes before and after it.  This will be true if the
    // given event either reverses the direction of the changes in progress
    // or if it is not immediately contiguous to the changes already there.
    // Changes made during an edit group are never significant.
    //
    private boolean isSignificantChange(AbstractDocument.DefaultDocumentEvent event) {
        if( sGroupEdit == true )
        {
            return false;
        }
        
        // A compound closed by undo can take no more edits.
        if( !sCompoundEdit.isInProgress())
        {
            return true;
        }
            
        event.getType();
        if( event.getType() != fPreviousType )
        {
            fPreviousType = event.getType();
            return true;
        }
        
        // Example: the previous edit is at offset 10. A one-character insert at 11 gives distance
        // -1 and merges. One at 15 gives -5 and starts a new step. A 3-character paste always
        // starts one.
        int offset = sCompoundEdit.getOffsetOfPreviousEdit();
        int distance = 0;
        if (offset != -1) {
            distance = offset - event.getOffset();
        }
        if (event.getLength() > 1 || Math.abs(distance) > 1) {
            return true;
        }
        return false;
    }    

    public void removeUpdate( DocumentEvent de )
    {
        insertUpdate(de);
    }
    
    /**
     * Clears the whole history and opens a fresh compound; called on construction and when an edit
     * that cannot be undone arrives.
     */
    void reset() {
        
        // Does nothing while the history holds only the empty current group, so repeated resets cost nothing.
        if (sCompoundEdit == null || sCompoundEdit.isDirty() || edits.size() > 1) {
            discardAllEdits();
            startEdit();
            setEnablement();
        }
    }
    
    private void  setEnablement()
    {
        sUndoAction.setEnabled(canUndo());
        sRedoAction.setEnabled(canRedo());
    }
    
    private void startEdit() {
        sCompoundEdit = new CWCompoundEdit( this );
        addEdit( sCompoundEdit );
    }
    
    void startEditGroup()
    {
        endEdit();
        sGroupEdit = true;        
    }
   
    public void undoableEditHappened( UndoableEditEvent e )
    {
        // Requires document events of type AbstractDocument.DefaultDocumentEvent; the cast depends
        // on it.
        AbstractDocument.DefaultDocumentEvent edit = (AbstractDocument.DefaultDocumentEvent)e.getEdit();
        if (!edit.canUndo()) {
            // Failsafe in case we have
            // proagated an unsupported edit
            // this will reset everything.
            reset();
            return;
        }
        // Closing first makes this edit the first of a new undo step.
        if (isSignificantChange(edit)) {
            endEdit();
        }
        sCompoundEdit.addEdit( e.getEdit() );
        setEnablement();
    }
    
    private static class CWCompoundEdit extends CompoundEdit {
        
        private final CmdWinUndoManager owner;
        boolean checkingIfICan; // makes isInProgress() report false during canUndo()/canRedo()
        int fPrevious;
        private CWCompoundEdit( CmdWinUndoManager mgr) {
            owner = mgr;
            checkingIfICan = false;
            fPrevious = -1;
        }
        
        public boolean isDirty() {
            return edits.size() > 0;
        }
        
        /**
         * CompoundEdit refuses to undo while in progress; the flag lets an open compound be undone
         * without ending it first.
         */
        public boolean canUndo() {
            checkingIfICan = true;
            boolean can = super.canUndo();
            checkingIfICan = false;
            return can;
        }
        
        public boolean canRedo() {
            checkingIfICan = true;
            boolean can = super.canRedo();
            checkingIfICan = false;
            return can;
        }
        
        /**
         * Returns -1 when the compound is empty; isSignificantChange then uses a distance of 0.
         */
        int getOffsetOfPreviousEdit() {
            AbstractDocument.DefaultDocumentEvent previous =
                (AbstractDocument.DefaultDocumentEvent)lastEdit();
            return (previous == null) ? -1 : previous.getOffset();
        }       
        
        public boolean isInProgress() {
            if (checkingIfICan) {
                return false;
            }
            return super.isInProgress();
        }
        
        public  void redo() throws CannotUndoException
        {
            // The caret target is the end of the last edit, offset plus length, read before redo
            // runs.
            int nNewCaret = -1;
            UndoableEdit edit = lastEdit();
            if (edit instanceof AbstractDocument.DefaultDocumentEvent) {
                AbstractDocument.DefaultDocumentEvent docEvent = (AbstractDocument.DefaultDocumentEvent) edit;
                nNewCaret = docEvent.getOffset() + docEvent.getLength();
            }
            super.redo();
            sCWDoc.syntaxUpdate();
            if (nNewCaret != -1) {
                Caret caret = sCWView.getCaret();
                if (caret instanceof XCaret) {
                    caret.setDot(nNewCaret);
                }
            }
        }
        
        public void undo() throws CannotUndoException
        {
            int nNewCaret = -1;
            if (edits.size() > 0) {
                // Undo uses the first edit instead: typing "ab" at offset 10 gives a first edit at
                // offset 10 with length 1, so the caret goes to 11.
                UndoableEdit edit = edits.elementAt(0);
                if (edit instanceof AbstractDocument.DefaultDocumentEvent) {
                    AbstractDocument.DefaultDocumentEvent docEvent = (AbstractDocument.DefaultDocumentEvent) edit;
                    nNewCaret = docEvent.getOffset() + docEvent.getLength();
                }
            }
            super.undo();
            // Ending the compound makes isInProgress false, so the next change starts a new step.
            end();
            sCWDoc.syntaxUpdate();
            if (nNewCaret != -1) {
                Caret caret = sCWView.getCaret();
                if (caret instanceof XCaret) {
                    caret.setDot(nNewCaret);
                }
            }
        }
    }
    
}
