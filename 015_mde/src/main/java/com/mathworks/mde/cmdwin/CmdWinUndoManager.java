package com.mathworks.mde.cmdwin;

import javax.swing.Action;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.text.AbstractDocument;
import javax.swing.text.Caret;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

/**
 * Groups Command Window edits into compound edits so that one undo step covers a run of typing.
 * The instance and the view, document and actions it uses are held in static fields, so the
 * arguments of the first getInstance call are used for its lifetime.
 */
class CmdWinUndoManager extends UndoManager implements DocumentListener
{
/**
 * Command Window specific use of CompoundEdit. This allows the ptr
 * both locn and text for undo.
 */
  private class CWCompoundEdit extends CompoundEdit
  {
    boolean checkingIfICan = false;
    int fPrevious = -1;
  
    /**
     * True once at least one child edit has been added. endEdit keeps an open edit that is empty
     * so that no empty undo step is recorded.
     */
    public boolean isDirty() { return edits.size() > 0; }

    /**
     * Reports the edit as not in progress while the superclass checks,
     * so that an edit that is still being collected can be undone.
     */
    public boolean canUndo() {
      checkingIfICan = true;
      boolean retval = super.canUndo();
      checkingIfICan = false;
      return retval;
    }

    /**
     * Same reason as canUndo: CompoundEdit refuses redo while in progress.
     */
    public boolean canRedo() {
      checkingIfICan = true;
      boolean retval = super.canRedo();
      checkingIfICan = false;
      return retval;
    }

    /**
     * Returns the offset of the most recent child, or -1 when there is none. The cast holds
     * because undoableEditHappened only adds DefaultDocumentEvent children.
     */
    int getOffsetOfPreviousEdit() {
      AbstractDocument.DefaultDocumentEvent edit = 
        (AbstractDocument.DefaultDocumentEvent) lastEdit();
      if (edit != null)
        return edit.getOffset();
      else
        return -1;
    }

    public boolean isInProgress() {
      if (checkingIfICan)
        return false;
      return super.isInProgress();
    }

    public void redo() throws CannotUndoException {
      int dot = -1;
      UndoableEdit anEdit = lastEdit();
      if (anEdit instanceof AbstractDocument.DefaultDocumentEvent) {
        AbstractDocument.DefaultDocumentEvent lEvent = (AbstractDocument.DefaultDocumentEvent) anEdit;
        // The caret goes to the end of the last child's range. For example, offset 10 and length 3
        // give dot 13.
        dot = lEvent.getOffset() + lEvent.getLength();
      }
      super.redo();
      sCWDoc.syntaxUpdate();
      if (dot != -1) {
        Caret caret = sCWView.getCaret();
        // The caret is moved only when it is an XCaret.
        if (caret instanceof XCaret)
          caret.setDot(dot);
      }
    }

    public void undo() throws CannotUndoException {
      int dot = -1;
      if (edits.size() > 0) {
        // Undo places the caret by the first child, the earliest change in the group.
        UndoableEdit anEdit = (UndoableEdit) edits.elementAt(0);
        if (anEdit instanceof AbstractDocument.DefaultDocumentEvent) {
          AbstractDocument.DefaultDocumentEvent aDDE = (AbstractDocument.DefaultDocumentEvent) anEdit;
          dot = aDDE.getOffset() + aDDE.getLength();
        }
      }
      super.undo();
      // Closing the undone edit means the next change cannot merge into it and starts a new
      // compound edit instead.
      this.end();
      // Highlighting is refreshed after the text is restored.
      sCWDoc.syntaxUpdate();
      if (dot != -1) {
        Caret caret = sCWView.getCaret();
        if (caret instanceof XCaret)
          caret.setDot(dot);
      }
    }
  }

  private static CmdWinDocument sCWDoc;
  private static Action sRedoAction;
  private static XCmdWndView sCWView;
  private static Action sUndoAction;
  private static boolean sGroupEdit = false;
  private static CWCompoundEdit sCompoundEdit = null;
  private static CmdWinUndoManager sCmdWinUndoManager = null;

/**
 * private constructor.
 */
  private CmdWinUndoManager(CmdWinEditorKit kit, CmdWinDocument doc, 
      XCmdWndView view)
  {
    sCWDoc = doc;
    sCWView = view;
    sUndoAction = kit.getActionByName("undo");
    sRedoAction = kit.getActionByName("redo");
    sCWDoc.addUndoableEditListener(this);
    sCWDoc.addDocumentListener(this);
    // Opens an initial compound edit so that sCompoundEdit is non-null before the first document
    // event.
    startEdit();
  }

 /*
  *  Handles change event from the document by updating the
  *  undo/redo enablement.
  */
   public void changedUpdate(DocumentEvent e)
   {
     insertUpdate(e);
   }

   private void endEdit()
   {
     assert (sCompoundEdit != null) : "sCompoundEdit is null";
     // Don't end an edit if there is nothing to undo
     if (!sCompoundEdit.isDirty()) {
       if (sCompoundEdit.isInProgress())
         return;
     } 
     sCompoundEdit.end();
     if (canRedo()) {
       // can't re-do old edits. 
       sCompoundEdit.die();
     }
     // A fresh open edit is always left in place to collect the next changes.
     startEdit();
   }

  void endEditGroup()
  {
    endEdit();
    // The flag is cleared only after endEdit, so everything collected during the group is closed
    // as one undo step.
    sGroupEdit = false;
    setEnablement();
  }
 
  static CmdWinUndoManager getInstance()
  {
    assert sCmdWinUndoManager != null : "CmdWinUndoManager is null";
    return sCmdWinUndoManager;
  }

  /**
   * Only the first call creates the manager. Later calls return it and ignore their arguments.
   */
  static CmdWinUndoManager getInstance(CmdWinEditorKit kit, 
      CmdWinDocument doc, XCmdWndView view)
  {
    if (sCmdWinUndoManager == null)
      sCmdWinUndoManager = new CmdWinUndoManager(kit, doc, view);
    return sCmdWinUndoManager;
  }
 
 /*
  *  Handles insert event from the document by updating the
  *  undo/redo enablement.
  */
  public void insertUpdate(DocumentEvent e)
  {
    setEnablement();
  }

  private DocumentEvent.EventType fPreviousType = null;

  /**
   * A true result closes the current edit, and the change then becomes the first child of a new
   * one. Group editing never splits. A change of event type, a change longer than one character,
   * or an offset more than one away from the previous child does split.
   */
  private boolean isSignificantChange(AbstractDocument.DefaultDocumentEvent e)
  {
      /*
       * If we're group editing, ignore this change.
       */
      if (sGroupEdit)
          return false;

      assert (sCompoundEdit != null) : "sCompoundEdit is null";

      /*  
       * If we're doing a new change, save the event and return.
       */
      if (!sCompoundEdit.isInProgress())
          return true;

      /*   
       * If we're changing modes (ie: add/delete/change), save the
       * event and return. 
       */
      e.getType();
      // fPreviousType is updated only here, so it holds the type seen at the last type switch.
      if (e.getType() != fPreviousType)
      {
          fPreviousType = e.getType();
          return true;
      }

      /*
       * Ask the compound edit of the offset of the previous edit.
       */
      int delta = 0 ;
      int previous = sCompoundEdit.getOffsetOfPreviousEdit() ;
      if (previous != -1) {
        // Backspace at 10 after a change at 11 gives delta 1 and merges. A change at 15 gives
        // delta -4 and splits.
        delta = previous - e.getOffset() ;
      }

      /*
       * If the length > 1, or the difference > 1, start a new edit.
       */
      if (e.getLength() > 1 || Math.abs(delta) > 1)
          return true;

      /*
       * Everything was false, so add the edit...
       */
      return false;
  }

  public void removeUpdate(DocumentEvent e)
  {
    insertUpdate(e);
  }

  void reset() {
    // History is cleared and a fresh open edit is left in place to collect the next changes.
    assert (sCompoundEdit != null) : "sCompoundEdit is null";
    discardAllEdits();
    startEdit();
    setEnablement();
  }
 
  /**
   * Undo can be enabled while the current edit is still open, because CWCompoundEdit.canUndo
   * ignores its in-progress state.
   */
  private void setEnablement() {
    sUndoAction.setEnabled(canUndo());
    sRedoAction.setEnabled(canRedo());
  }

  private void startEdit()
  {
    sCompoundEdit = new CWCompoundEdit();
    // The open edit sits in the manager's list, and changes are added to it directly.
    addEdit(sCompoundEdit);
  }

  void startEditGroup()
  {
    endEdit();
    // Set after endEdit so that the group starts in a fresh edit. While the flag is set, every
    // change joins that one edit.
    sGroupEdit = true;
  }

  /**
   * To shut off undo and re-do if the undo-Manager doesn't know what 
   * to do with an edit.
   */
  public void undoableEditHappened(UndoableEditEvent e)
  {
    // The document is expected to report only DefaultDocumentEvent edits; any other type would
    // fail this cast.
    AbstractDocument.DefaultDocumentEvent edit = (AbstractDocument.DefaultDocumentEvent) e.getEdit();
    if (!edit.canUndo()) {
      // discard the history when an edit can't be undone
      reset();
      return;
    }
    if (isSignificantChange(edit))
      endEdit();
    sCompoundEdit.addEdit(e.getEdit());
    setEnablement();
  }
}
