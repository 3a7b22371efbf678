package com.mathworks.widgets.text;

import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.datatransfer.MJClipboard;
import com.mathworks.widgets.STPPrefsManager;
import com.mathworks.widgets.SyntaxTextPane;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JPopupMenu;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.TextAction;

import org.netbeans.editor.ActionFactory;
import org.netbeans.editor.BaseAction;
import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.BaseKit;
import org.netbeans.editor.EditorUI;
import org.netbeans.editor.Formatter;
import org.netbeans.editor.Settings;
import org.netbeans.editor.Utilities;
import org.netbeans.editor.ext.ExtKit;

/*
    Editor kit that adds custom clipboard, formatting and editing actions
    and registers the settings initializer.
*/
public abstract class MWKit extends ExtKit {
    
    public static final String killLineAction = "kill-line";
    public static final String clearSelectionAction = "clear-selection";
    public static final String incSearchForwardAction = "inc-search-forward";
    public static final String incSearchBackwardAction = "inc-search-backward";
    public static final String removeNextWordAction = "remove-next-word";
    public static final String tabKeyAction = "tab-pressed";
    public static final String shiftTabKeyAction = "shift-tab-pressed";
    private MJPopupMenu fContextMenu;
    
    private static STPPrefsManager sPrefsMgr = null;

    /* Static Initializer that sets up the Settings and the preferences. */
    static {
	// Runs once when the class is loaded, so the settings initializer is registered before any kit
	// is used.
	Settings.addInitializer(new MWSettingsInitializer(), 1);
	sPrefsMgr = STPPrefsManager.getInstance();
    }
    
    public abstract String getContentType();
    
    public Document createDefaultDocument() {
        // MWShiftLineAction groups its edits into one transaction only for a PrintableDocument;
        // other documents get the plain shift.
        return new PrintableDocument(getClass(), true);
    }

    public javax.swing.text.Caret createCaret(){
	    return new MWCaret();
    }

    protected EditorUI createEditorUI() {
        return new com.mathworks.widgets.text.MWEditorUI();
    }
    
    
    protected javax.swing.Action[] createActions(){ 
	
	javax.swing.Action[] mwActions  = new javax.swing.Action[] {
	    new MWBuildPopupMenuAction(),
	    new MWFormatAction(),
	    new MWUndoAction(),
	    new MWRedoAction(),
	    new KillLineAction(),
	    new ClearSelectionAction(),
	    new IncSearchForwardAction(),
	    new IncSearchBackwardAction(),
	    new RemoveNextWordAction(),
	    new MWDefaultKeyTypedAction(),
	    new TabKeyAction(),
	    new ShiftTabKeyAction(),
	    new MWCutAction(),
	    new MWCopyAction(),
	    new MWPasteAction(),
	    new MWShiftLineAction("shift-line-left",false),
	    new MWShiftLineAction("shift-line-right", true),
       };
	
	// augmentList replaces any inherited action that has the same name as one in mwActions.
	return TextAction.augmentList(super.createActions(), mwActions);
    }

    public MJPopupMenu getContextMenu() {
	// Built lazily with cut, copy and paste; after setContextMenu(null) the next call rebuilds
	// this default.
	if (fContextMenu == null) {
	    fContextMenu = new MJPopupMenu();
	    fContextMenu.add(getActionByName(ExtKit.cutAction));
	    fContextMenu.add(getActionByName(ExtKit.copyAction));
	    fContextMenu.add(getActionByName(ExtKit.pasteAction));
	    
	}
	return fContextMenu;
    }
    
    public void setContextMenu(MJPopupMenu contextMenu) {
	fContextMenu = contextMenu;
    }

    /**
     * Brings the text component forward for the user: asks for the focus, and answers whether the
     * request can succeed. An editor's kit first selects the window that holds the component.
     */
    public boolean activateComponent(JTextComponent c) {
	return c.requestFocusInWindow();
    }

    
    /**
     * Check to see if this kit supports smart indenting.
     * @return true if it supports smart indenting, false otherwise
     */
    public final boolean supportSmartIndent(){
	return Formatter.getFormatter(this.getClass()) instanceof SmartFormatter;
    }

    public static class MWDefaultKeyTypedAction extends ExtKit.ExtDefaultKeyTypedAction {
	/** Insert the typed content, then match braces for a single typed character */
	public void actionPerformed(ActionEvent evt, JTextComponent target) {
	    super.actionPerformed(evt, target);
	    if (target!=null && target.getCaret() instanceof MWCaret) {
		String modStr = evt.getActionCommand();
		// Only a single typed character triggers brace matching; a null or longer command is
		// inserted without it.
		if (modStr != null && modStr.length() == 1) {
		    char ch = modStr.charAt(0);
		    MWCaret caret = (MWCaret)target.getCaret();
		    caret.doBraceMatch(ch);
		}
	    }
	}
    }    
    
    public static class MWBuildPopupMenuAction extends ExtKit.BuildPopupMenuAction {
	/** Build the popup menu for the component.
	 */
	protected JPopupMenu buildPopupMenu(JTextComponent target) {
	    // The cast requires the target's kit to be an MWKit.
	    return ((MWKit)Utilities.getKit(target)).getContextMenu();
	}
    }
    
   
    /** Undo last change in document */
    public static class MWUndoAction extends ActionFactory.UndoAction {
	
	public void actionPerformed(ActionEvent evt, JTextComponent target) {
	    if (target != null) {
		if (!target.isEditable() || !target.isEnabled()) {
		    target.getToolkit().beep();
		    return;
		}
		javax.swing.undo.UndoableEdit um = (javax.swing.undo.UndoableEdit)
		target.getDocument().getProperty("undo-manager"); // NOI18N
		if (um!=null) {
		    try {
			// When there is nothing to undo the exception is ignored and nothing happens.
			um.undo();
		    } catch (javax.swing.undo.CannotUndoException e) {
		    }
		}
	    }
	}
	
    }
    
    /** Redo last change in document */
    public static class MWRedoAction extends ActionFactory.RedoAction {
	
	public void actionPerformed(ActionEvent evt, JTextComponent target) {
	    if (target != null) {
		if (!target.isEditable() || !target.isEnabled()) {
		    target.getToolkit().beep();
		    return;
		}
		javax.swing.undo.UndoableEdit um = (javax.swing.undo.UndoableEdit)
		target.getDocument().getProperty("undo-manager"); // NOI18N
		if (um!=null) {
		    try {
			// When there is nothing to redo the exception is ignored and nothing happens.
			um.redo();
		    } catch (javax.swing.undo.CannotRedoException e) {
		    }
		}
	    }
	}
    }    
    
    /** Indents/Un-Indents all selected lines */
    public static class MWShiftLineAction extends ActionFactory.ShiftLineAction {
	
	/** Create new action
	 * @param name name of the action property
	 * @param right whether to shift right
	 */
	public MWShiftLineAction( String name, boolean right ){
	    super(name, right);
	}
	
	/** Called when action is performed.
	 * @param evt ActionEvent describing the action.
	 */
	public void actionPerformed(ActionEvent evt, JTextComponent target) {
	    if (target != null) {
		if (!target.isEditable() || !target.isEnabled()){
		    target.getToolkit().beep();
		    return;
		}
		try{
		    BaseDocument doc = Utilities.getDocument(target);
		    Caret caret = target.getCaret();
		    if(doc instanceof PrintableDocument){
			int fsln = -1; // first selected line
			int lsln = -1; // last selected line
			try{
			    // begin multiple doc operations as one transaction
			    ((PrintableDocument)doc).startEditGrouping();
			    int stPos = caret.getDot();
			    int endPos = caret.getMark();
			    int ssPos = Math.min(stPos,endPos);
			    int esPos = Math.max(stPos,endPos);
			    
			    // a selection ending at the start of a row does not
			    // include that row, so step back into the previous row
			    if((esPos == Utilities.getRowStart(doc,esPos)) && (esPos > ssPos)){
				esPos = esPos-1;
			    }
			    // Line numbers are taken before shifting because shifting changes offsets but not
			    // which line a row is on.
			    fsln = Utilities.getLineOffset(doc,ssPos);
			    lsln = Utilities.getLineOffset(doc,esPos);				
			    super.actionPerformed(evt,target);
			}finally{
			    ((PrintableDocument)doc).endEditGrouping();
			}
			// restore the selection so that the complete rows are selected
			if(fsln !=-1 && lsln != -1){
			    target.setSelectionStart(
			    Utilities.getRowStartFromLineOffset(doc, fsln));
			    // The last row has no following row start, so the selection ends at that row's end
			    // instead.
			    if(lsln < Utilities.getRowCount(doc)-1){
				target.setSelectionEnd(
				Utilities.getRowStartFromLineOffset(doc, lsln+1));           
			    }else{
				int stPos = Utilities.getRowStartFromLineOffset(doc, lsln);
				int endRowPos = Utilities.getRowEnd(doc, stPos);
				target.setSelectionEnd(endRowPos);
			    }
			}
		    }else{ // doc not an instance of printable doc, invoke default impl.
			super.actionPerformed(evt,target);
		    }
		}catch(BadLocationException e){
		    e.printStackTrace();
		}
	    }
	}
    }

    /**
     * Paste content from system clipboard.
     * @see BaseKit.PasteAction
     */
    public static class MWPasteAction extends BaseKit.PasteAction {

	/** Called when action is performed.
	 * @param evt ActionEvent describing the action.
	 */
	public void actionPerformed(ActionEvent evt, JTextComponent target) {
	    if (target != null) {

		try {
		    Transferable clipboardContent =
		    MJClipboard.getMJClipboard().getContents(this);

		    // Only string content is inserted here; other flavors go to the base paste. Any
		    // exception is printed and nothing is inserted.
		    if(clipboardContent.isDataFlavorSupported(DataFlavor.stringFlavor)){
			String clipboardString =
			(String)clipboardContent.getTransferData(DataFlavor.stringFlavor);
			target.replaceSelection(clipboardString);
		    }else
			super.actionPerformed(evt,target);
		} catch (Exception ex) {
		    ex.printStackTrace();
		}
	    }
	}
    }

    public static class MWCopyAction extends BaseKit.CopyAction {
	public MWCopyAction() {
	    // Enabled from the start; the action itself does nothing without a visible selection.
	    setEnabled(true);
	}

	public void actionPerformed(ActionEvent evt, JTextComponent target) {
	    // copy only when there is a visible selection
	    if (target != null && target.getCaret().isSelectionVisible()) {
		String selection = target.getSelectedText();
		MJClipboard.getMJClipboard().setContents(selection, null);
	    }
	}
    }

    public static class MWCutAction extends BaseKit.CutAction {
      
	public MWCutAction() {
	    setEnabled(true);
	}

	public void actionPerformed(ActionEvent evt, JTextComponent target) {
	    // cut only when there is a visible selection
	    if (target != null && target.getCaret().isSelectionVisible()) {
		String selection = target.getSelectedText();
		MJClipboard.getMJClipboard().setContents(selection, null);
		// The text is removed only after it has been placed on the clipboard.
		target.replaceSelection("");
	    }
	}
    }

    /** Shifts the selected rows, or the current row, to the left.
     *  With emacs smart tab enabled it only beeps. Without a visible selection
     *  the row is shifted only if the caret is not past the first non-white
     *  character of the row.
     */
    public static class ShiftTabKeyAction extends ActionFactory.ShiftLineAction {
	public ShiftTabKeyAction() {
	    super(shiftTabKeyAction, false);
	    putValue(javax.swing.Action.NAME, shiftTabKeyAction);
	}
	
	public void actionPerformed(ActionEvent evt, JTextComponent target) {
	    if (target != null) {
		// The emacs-smart-tab setting must be a Boolean registered for the document's kit class; a
		// missing value throws here.
		if (((Boolean)Settings.getValue(Utilities.getDocument(target).getKitClass(), "emacs-smart-tab")).booleanValue()) {
		    Toolkit.getDefaultToolkit().beep();
		} else {
		    Caret caret = target.getCaret();
		    if (caret.isSelectionVisible()) {
			super.actionPerformed(evt, target);
		    } else { // nothing selected
			BaseDocument doc = (BaseDocument)target.getDocument();
			try {
			    int fna = Utilities.getRowFirstNonWhite(doc, caret.getDot());
			    // fna is -1 on a blank row, which is shifted. Example: for the row "    x", a
			    // caret at column 2 or 4 shifts the row, a caret at column 5 does nothing.
			    if (fna != -1 && fna < caret.getDot()) { // after text
				// do nothing
			    } else { // before text
				super.actionPerformed(evt, target);
			    }
			} catch (BadLocationException e) {
			    // should not happen
			}
		    }
		}
	    }
	}
    }

    /** Inserts a tab, or formats the current lines when emacs smart tab is enabled.
     * @see MWFormatAction
     */
    public static class TabKeyAction extends ExtInsertTabAction {
	public TabKeyAction() {
	    // name of the action same as in BaseKit so it overrides it
	    putValue(javax.swing.Action.NAME, tabKeyAction);
	}

	public void actionPerformed(ActionEvent evt, JTextComponent target) {
	    if (target != null) {
		BaseDocument doc = Utilities.getDocument(target);
		if (((Boolean)Settings.getValue(doc.getKitClass(),"emacs-smart-tab")).booleanValue()) {
		    BaseKit kit = Utilities.getKit(target);
		    // The cast requires the kit's formatAction entry to be an MWFormatAction.
		    MWFormatAction action = (MWFormatAction)kit.getActionByName(MWKit.formatAction);
		    action.actionPerformed(evt,target);
		}else{
		    super.actionPerformed(evt,target);
		}
	    }
	}
    }
   
    
    /** Formats the text according to the syntax
     * @see SmartFormatter
     */
    public static class MWFormatAction extends ActionFactory.FormatAction {

	public void actionPerformed(ActionEvent evt, JTextComponent target) {
	    if (target != null) {
		BaseKit kit = Utilities.getKit(target);
		// A kit without smart indent does nothing; a kit that is not an MWKit formats with the
		// formatter's current type.
		if (kit instanceof MWKit) {
		    if (!((MWKit)kit).supportSmartIndent())
			return;
		}
		
		int startOff = target.getSelectionStart();
		int endOff = target.getSelectionEnd();
		BaseDocument doc = (BaseDocument)target.getDocument();
		
		
                // trick for formatter to reformat just indentation. 
                // Use special formatting type here. 
		String origFormattingType=null;
		SmartFormatter formatter = null;
		if (kit instanceof MWKit && ((MWKit)kit).supportSmartIndent()) {
		    formatter = (SmartFormatter)doc.getFormatter();
		    origFormattingType = formatter.getFormattingType();
		    // The original type is restored in the finally block, even when formatting throws.
		    formatter.setFormattingType("SmartIndent");
		}
		
		try {
		    // Keep start & end as positions, because we don't
		    // know how the selection will expand during
		    // formatting.
		    Position startPos = doc.createPosition(startOff);
		    Position endPos = doc.createPosition(endOff);
		    // With no selection the caret returns to its original offset after formatting.
		    boolean isMatlabStyleNoSelection = (startOff == endOff);
		    
		    // whether cursor should be kept at the right edge of 
		    // selection.
		    boolean isCursorOnRight = 
			target.getCaretPosition() >
			target.getCaret().getMark(); 
		    
		    // Format precisely whatever lines were selected
		    target.select(Utilities.getRowStart(doc,startOff),
		    Utilities.getRowEnd(doc, endOff));

		    target.getCaret().setSelectionVisible(true); // Selection and Caret need to be in synch
		    super.actionPerformed(evt, target);
		    
		    if (isMatlabStyleNoSelection) {
			target.setCaretPosition(startPos.getOffset());
		    } else if (!isCursorOnRight) {
			// keep the selection big, with the caret at its start
			target.setCaretPosition(endPos.getOffset());
			target.moveCaretPosition(startPos.getOffset());
		    } else {
			// keep the selection big, with the caret at its end
			target.setCaretPosition(startPos.getOffset());
			target.moveCaretPosition(endPos.getOffset());
		    }
		} catch (BadLocationException e) {
		} finally {
		    if (formatter!=null)
			formatter.setFormattingType(origFormattingType);
		}
	    }
	}
    }
    
    /**
     * Kills text from the caret until end-of-line.
     * Kill appends to previous kill in paste buffer.
     */
    public static class KillLineAction extends BaseAction {

	private String  fLastText;
	private int fLastIndex;
	private JTextComponent fLastTarget;

	public KillLineAction() {
	    super(killLineAction, 14);
	    // this is needed for F1 help to work
	    putValue("helpID", KillLineAction.class.getName());
	}
	
	public void actionPerformed(ActionEvent evt, JTextComponent target) {
	    if (target != null) {
		if (!target.isEditable() || !target.isEnabled()){
		    target.getToolkit().beep();
		    return;
		}
		Caret caret = target.getCaret();
		BaseDocument doc = (BaseDocument)target.getDocument();
		// Holds the document lock so reading and removing the range form one atomic change.
		doc.atomicLock();
		try {
		    int p1 = caret.getDot();
		    int p2 = Utilities.getRowEnd(doc, p1);

		    // at the end of a row, kill the line break as well
		    if (p1 == p2) {
			int lineNo = Utilities.getLineOffset(doc, p1);
			// On the last row there is no line break, so p2 stays equal to p1 and an empty string
			// is killed.
			if (lineNo < Utilities.getRowCount(doc) - 1) {
			    // extend to the beginning of the next line
			    p2 = Utilities.getRowStartFromLineOffset(doc, lineNo + 1);
			}
		    }

		    String cutStr=target.getText(p1,p2-p1);
		    boolean isConsecutiveKillLine=false;
		    // A kill appends only when it is on the same component, starts where the previous kill
		    // left the caret, and the clipboard still holds exactly the previous kill's text;
		    // anything else starts a new kill.
		    if (fLastTarget!=null && target.equals(fLastTarget) && p1 == 
			fLastIndex){
			try{
			    Transferable clipboardContent = 
				MJClipboard.
				getMJClipboard().getContents(this);
			    if(clipboardContent.isDataFlavorSupported(
				   							DataFlavor.stringFlavor)){
				String clipboardString = 
				    (String)clipboardContent.
				    getTransferData(DataFlavor.stringFlavor);
				if (clipboardString!=null && clipboardString.
				    equals(this.fLastText)) {
				    MJClipboard.getMJClipboard().
					setContents(clipboardString+cutStr,
						    null);
				    fLastText = clipboardString + cutStr;
				    isConsecutiveKillLine=true;
				}
			    }
			}catch(Exception e){
			}
		    }
		    if (isConsecutiveKillLine) {

			// The joined text is already on the clipboard, so the range is removed without
			// cutting.
			doc.remove(p1, p2-p1);
		    } else {

			// Goes through SyntaxTextPane's own cut action when the target has one, otherwise the
			// standard cut.
			target.select(p1,p2);
			if(target instanceof SyntaxTextPane){
			    Action cutA=((SyntaxTextPane)target).getCutAction();
			    cutA.actionPerformed(
			    new ActionEvent(target,0,null));
			}else
			    target.cut();
			fLastText=cutStr;

		    }
		    fLastIndex = target.getCaretPosition();
		    fLastTarget = target;
		} catch (BadLocationException e) {
		    if (System.getProperty("netbeans.debug.exceptions") != null)
			e.printStackTrace(); // NOI18N
		} finally {
		    doc.atomicUnlock();
		}
	    }
	}
	
    }
    
    
    /**
     * Clears selection if there's any
     */
    public static class ClearSelectionAction extends BaseAction {
	public ClearSelectionAction() {
	    super(clearSelectionAction, 14);
	    // this is needed for F1 help to work
	    putValue("helpID", ClearSelectionAction.class.getName());
	}
	
	public void actionPerformed(ActionEvent evt, JTextComponent target) {
	    if (target != null) {
		int dot=target.getCaret().getDot();
		// Collapses the selection onto the caret, leaving the caret where it is.
		target.select(dot,dot);
	    }
	}
    }
    
    /**
     * Start an interactive search operation.
     */
    public static class IncSearchForwardAction extends BaseAction {
	public IncSearchForwardAction() {
	    super(incSearchForwardAction, 14);
	    // this is needed for F1 help to work
	    putValue("helpID", IncSearchForwardAction.class.getName());
	}
	
	public void actionPerformed(ActionEvent evt, JTextComponent target) {
	    // Incremental search exists only on SyntaxTextPane; other targets ignore the action.
	    if (target != null && target instanceof SyntaxTextPane) {
		((SyntaxTextPane)target).startIncSearch(true);
	    }
	}
    }
    
    /**
     * Start an interactive search operation.
     */
    public static class IncSearchBackwardAction extends BaseAction {
	public IncSearchBackwardAction() {
	    super(incSearchBackwardAction, 14);
	    // this is needed for F1 help to work
	    putValue("helpID", IncSearchBackwardAction.class.getName());
	}
	
	public void actionPerformed(ActionEvent evt, JTextComponent target) {
	    if (target != null && target instanceof SyntaxTextPane) {
		((SyntaxTextPane)target).startIncSearch(false);
	    }
	}
    }
    

    /**
     * Removes text up to the start of the next word, stopping at the
     * end of the row unless the caret is already there.
     */
    public static class RemoveNextWordAction extends BaseAction {
	
	public RemoveNextWordAction() {
	    super(removeNextWordAction, 30);
	    // this is needed for F1 help to work
	    putValue("helpID", RemoveNextWordAction.class.getName());
	}
	
	public void actionPerformed(ActionEvent evt, JTextComponent target) {
	    if (target != null) {
		if (!target.isEditable() || !target.isEnabled()){
		    target.getToolkit().beep();
		    return;
		}
		Caret caret = target.getCaret();

		try {
		    BaseDocument doc = (BaseDocument)target.getDocument();
		    int pos = caret.getDot();
		    int rowEnd = Utilities.getRowEnd(doc, pos);
		    int wordStart = Utilities.getNextWord(target, pos);

		    // Away from the row end, deletion stops at the row end; at the row end it runs to the
		    // next word and removes the line break.
		    if (pos != rowEnd) {
			wordStart = Math.min(rowEnd, wordStart); 
		    }
		   doc.remove(pos, wordStart - pos);
		} catch (BadLocationException e) {
		    target.getToolkit().beep();
		}
	    }
	}
    }

}
