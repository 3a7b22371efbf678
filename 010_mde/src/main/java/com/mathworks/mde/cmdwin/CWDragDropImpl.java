package com.mathworks.mde.cmdwin;

import com.mathworks.mwswing.datatransfer.MJDataFlavor;
import com.mathworks.mwswing.datatransfer.MJDragCursorUtilities;
import com.mathworks.util.FileUtils;
import com.mathworks.util.Log;
import com.mathworks.util.StringUtils;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.Action;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;

/**
 * Single handler for both ends of drag and drop in the Command Window. As a source it tracks the
 * user's action and cuts on a move. As a target it inserts text or runs commands for dropped
 * files.
 */
public class CWDragDropImpl implements DropTargetListener, DragGestureListener, DragSourceListener{

    private int fAction = DnDConstants.ACTION_NONE;
    private static XCmdWndView sCWView;
    private static CmdWinDocument sDoc;
    private static CWDragDropImpl sImpl;
    private boolean fIsDragSource = false;
    /**
     * Static. Set by the first target dragEnter, cleared by dragExit or drop. A second dragEnter
     * while it is set is rejected.
     */
    private static boolean sDragEntered = false;
    
    /**
     * Private constructor for the CWDragDropImpl class
     * 
     * @param aCWView - an XCmdWndView
     */
    private CWDragDropImpl(XCmdWndView aCWView){
        sCWView = aCWView;
        sDoc = CmdWinDocument.getInstance();
    	sImpl = this;
    }

    /**
     * Accessor for a CWDragDropImpl instance
     * 
     * @param aCWView - an XCmdWndView
     * @return an instance of the classs CWDragDropImpl
     */
    static CWDragDropImpl getInstance(XCmdWndView aCWView){
        // Only the first view is kept. Later calls return the existing instance and ignore their
        // argument.
        if (sImpl == null){
            new CWDragDropImpl(aCWView);
        }
        return sImpl;
    }
    
    /**
     * returns sDragEntered
     * @return boolean indicating if a drag has entered into a target.
     */
    static boolean getDragEntered(){
        return sDragEntered;
    }
    
    /* inserts a string into the document at the result of drop unless
     * the drop location is before or in the prompt, then the string is
     * inserted at the end of the current line.
     */
    private void insertDropString(int dropOffset, String stringToInsert){
        //do not allow the insertion of
        //characters on or before the prompt
        try{
            // A drop on or before the prompt goes to the end of the prompt line instead, so prompt
            // text is never split.
            if(sDoc.isInOrBeforeThePrompt(dropOffset)){
                  sDoc.insertString(sDoc.getPromptLineEndOffset(true), stringToInsert, null);
            }else{
                  sDoc.insertString(dropOffset, stringToInsert, null);
            }
        }catch(BadLocationException e){
            // On a bad offset, nothing is inserted and the error is only logged.
            Log.logException(e);
        }
    }
    
    /**
     * Drag Gesture is recognized.
     * 
     * @param event - a DragGestureEvent
     */
    public void dragGestureRecognized(DragGestureEvent event){
        Cursor cursor = null;
        //Make sure that the drag action is either copy or move
        int dragAction = event.getDragAction();
        // Only copy and move start a drag, so the switch default below is never reached.
        if (!(dragAction == DnDConstants.ACTION_COPY || dragAction == DnDConstants.ACTION_MOVE)) {
            return;
        }
        
        switch (event.getDragAction()) {
        case DnDConstants.ACTION_COPY:
            //Cursor for copy
            cursor = MJDragCursorUtilities.getCursor(DnDConstants.ACTION_COPY);
            break;

        case DnDConstants.ACTION_MOVE:
            //Cursor for move
            cursor = MJDragCursorUtilities.getCursor(DnDConstants.ACTION_MOVE);
            break;

        default:
            return;
          }
        
        // Create a StringSelection object
        StringSelection selectedText = new StringSelection(sCWView.getSelectedText());
        
        // start the drag
        try {
          // If the drag cannot start, the exception is ignored and no drag takes place.
          sCWView.getDragSource().startDrag(event, cursor, selectedText,this);
        }
        catch (Exception e) {
        } 
    }

    /**
     * A drag is entering into the drop target.
     * 
     * @param event - a DragSourceDragEvent
     */
    public void dragEnter(DragSourceDragEvent event){
        Cursor cursor = null;
        // Tells drop() that a drop here is a rearrangement within this document, not an external
        // copy. dragDropEnd clears it.
        fIsDragSource = true;
        // dragDropEnd reads the last recorded action to decide whether to cut the source text.
        fAction = event.getUserAction();

          // Retrive the user action
          Cursor currCursor = event.getDragSourceContext().getCursor();
          switch (event.getUserAction()) {
          case DnDConstants.ACTION_COPY:
            // The cursor is only replaced when it differs. Any action other than copy or move
            // shows the copy cursor.
            if (!currCursor.equals(MJDragCursorUtilities.getCursor(DnDConstants.ACTION_COPY)))
              cursor = MJDragCursorUtilities.getCursor(DnDConstants.ACTION_COPY);
            break;

          case DnDConstants.ACTION_MOVE:
            if (!currCursor.equals(MJDragCursorUtilities.getCursor(DnDConstants.ACTION_MOVE)))
              cursor = MJDragCursorUtilities.getCursor(DnDConstants.ACTION_MOVE);
            break;

          default:
            cursor = MJDragCursorUtilities.getCursor(DnDConstants.ACTION_COPY);
            break;
          }

          if (cursor != null) {
            // Set the cursor
            event.getDragSourceContext().setCursor(cursor);
          }
    }
    /**
     * A drag is exiting from the drop target.
     * 
     * @param event - a DragSourceEvent
     */
    public void dragExit(DragSourceEvent event){
        event.getDragSourceContext().setCursor(MJDragCursorUtilities.getCursor(7563));
    }
    
    /**
     * A drag is hovering over the drop target.
     * 
     * @param event - a DragSourceDragEvent
     */
    public void dragOver(DragSourceDragEvent event){
        Cursor cursor = null;
        // Same cursor logic as dragEnter, but leaves fIsDragSource untouched.
        fAction = event.getUserAction();

        // Retrieve the user action
        Cursor currCursor = event.getDragSourceContext().getCursor();
        switch (event.getUserAction()) {
        case DnDConstants.ACTION_COPY:
          if (!currCursor.equals(MJDragCursorUtilities.getCursor(DnDConstants.ACTION_COPY)))
            cursor = MJDragCursorUtilities.getCursor(DnDConstants.ACTION_COPY);
          break;

        case DnDConstants.ACTION_MOVE:
          if (!currCursor.equals(MJDragCursorUtilities.getCursor(DnDConstants.ACTION_MOVE)))
            cursor = MJDragCursorUtilities.getCursor(DnDConstants.ACTION_MOVE);
          break;

        default:
          cursor = MJDragCursorUtilities.getCursor(DnDConstants.ACTION_COPY);
          break;
        }

        if (cursor != null) {
          // Set the cursor
          event.getDragSourceContext().setCursor(cursor);
        }
    }
    
    /**
     * Invoked if the user modifies the current drop gesture.
     * 
     * @param event - a DragSourceDragEvent
     */
    public void dropActionChanged(DragSourceDragEvent event){
    }
    
    /**
     * The drop has completed.
     * 
     * @param event - a DragSourceDropEvent
     */
    public void dragDropEnd(DragSourceDropEvent event){
        // A successful move ends by running the editor kit's Cut on the current selection, and
        // only when Cut is enabled.
        if (fAction == DnDConstants.ACTION_MOVE && event.getDropSuccess()) {
            Action a = CmdWinEditorKit.getActionByName("Cut");
            if (a.isEnabled()) {
                a.actionPerformed(new ActionEvent(sCWView, 0, null));
            }
        }
        XCaret.dragDropEnd();
        // Reset so a later drop from elsewhere is treated as an external copy.
        fIsDragSource = false;
    }
    
    /**
     * A drag has entered into the drop target.
     * 
     * @param event - a DropTargetDragEvent
     */
    public void dragEnter(DropTargetDragEvent event){
        if(sDragEntered == false){
            sDragEntered = true;
            // Is string flavour supported
            if (event.isDataFlavorSupported(DataFlavor.stringFlavor)
                    || event.isDataFlavorSupported(DataFlavor.plainTextFlavor)) {
                // Text may be copied or moved. File lists are copy only, because they become
                // commands rather than moved text.
                event.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);
            }
            else if(event.isDataFlavorSupported(DataFlavor.javaFileListFlavor)){
                  event.acceptDrag(DnDConstants.ACTION_COPY);
            }else{       
                // Fallback: also accept any flavor equal to the plain-text unicode flavor.
                DataFlavor[] format = event.getCurrentDataFlavors();
                boolean flavorSupported = false;
                //Also accept plain text offered as unicode.
                for(int i=0; i < format.length; i++){
                      flavorSupported = format[i].equals(DataFlavor.getTextPlainUnicodeFlavor());
                      if(flavorSupported) break;   
                }
                
                if(flavorSupported){
                      event.acceptDrag( DnDConstants.ACTION_COPY_OR_MOVE ); 
                //Not supported so reject the drag
                }else{
                      event.rejectDrag();
                }
                
            }
        }else{
            event.rejectDrag();
        }
    }
    
    /**
     * A drag has exited the drop target.
     * 
     * @param event - a DropTargetEvent
     */
    public void dragExit(DropTargetEvent event){
        sDragEntered = false;
    }
    
    /**
     * A drag operation is ongoing on the drop target.
     * 
     * @param event - a DropTargetDragEvent
     */
    public void dragOver(DropTargetDragEvent event){
    }

    
    /**
     * The drag and drop has been dropped.
     * 
     * @param event - a DropTargetDropEvent
     */
    public void drop(DropTargetDropEvent event){
        // Cleared first so the next drag can be accepted, whatever happens below.
        sDragEntered = false;
        sDoc.setUserInitialized();
        int action = event.getDropAction();

        // Make decision based on the data type
        if (event.isDataFlavorSupported(DataFlavor.stringFlavor)) {
            // Accept the drop
            event.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);

            // Get the transferable
            Transferable receivedTransfer = event.getTransferable();
            // Extract data from the transferable
            String receivedString = null;
            try{
                receivedString = (String) receivedTransfer.getTransferData(DataFlavor.stringFlavor);
            }catch(UnsupportedFlavorException e){
                Log.logException(e);
            }catch(IOException e){
                Log.logException(e);
            }
            
            // Prompt text is stripped and whitespace trimmed, so dragged lines that include the
            // prompt do not insert it again.
            receivedString = Prompt.stripPrompts(receivedString).trim();
            //Get the Drop Location from the DropTarget event.
            Point loc =  event.getLocation();

            int dropOffset = sCWView.viewToModel(loc);
            // use the drop offset to determine if this drop can occur
            int selStart = sCWView.getSelectionStart();
            int selEnd = sCWView.getSelectionEnd();
            
            // A self-drop is handled here when there is no selection or the drop lies outside it.
            // A drop inside its own selection reaches the last branch.
            if( fIsDragSource && ( selStart == selEnd ||
                    dropOffset >= selEnd || dropOffset < selStart)){
                boolean dropForcedToCopy = false;
                //if in a drag operation that was started with a selection on the prompt
                //force the action to copy. 
                if(!sDoc.isAfterThePrompt(selStart) ||
                        !sDoc.isAfterThePrompt(selEnd)){
                    dropForcedToCopy = true;
                }
                //if the action on the event is not a move, force it to a copy.
                if(action != DnDConstants.ACTION_MOVE){ 
                     dropForcedToCopy = true;
                }
                 
                if(dropForcedToCopy){
                     action = DnDConstants.ACTION_COPY;
                }
                
                
                if (action == DnDConstants.ACTION_MOVE) {
                    // Remove the selected text from document
                    String selectedText = sCWView.getSelectedText();
                    // Removing the selection shifts later text left. Example: selection 10–15
                    // (length 5), drop at 30, insert at 25. The drop offset is first clamped to
                    // the document length.
                    int endOffset = selectedText.length();
                    if( dropOffset >= selEnd ){
                        endOffset = Math.min(dropOffset , sCWView.getDocument().getLength()) - endOffset;
                        dropOffset = endOffset;
                    }
                    try {
                        sDoc.remove(selStart, selectedText.length());
                    }
                    catch (BadLocationException e) {
                        Log.logException(e);
                    }
                }
                insertDropString(dropOffset, receivedString);
                // The caret goes just past the inserted text, measured from dropOffset.
                sCWView.getCaret().setDot(dropOffset + receivedString.length());
            }else if( !fIsDragSource){ //if it was not a drag source and a transfer wants to occur it is assumed to be a copy
                 ((XCaret)sCWView.getCaret()).removeSelection();
                 insertDropString(dropOffset, receivedString);
                 sCWView.getCaret().setDot(dropOffset + receivedString.length());
            }else{
                 //Do nothing because this transfer must have already occured as part of the dragDropEnd.
                 ((XCaret)sCWView.getCaret()).removeSelection();
            }
            
            //Bring the Command Window to the front and give it focus.
            event.dropComplete(true);
            // The window ancestor can be null. Focus is requested either way.
            Window w = SwingUtilities.getWindowAncestor(CmdWin.getInstance());
            if(w!= null){
                 w.toFront();
            }
            CmdWin.getInstance().requestFocus();
 
            return;
        }else if(event.isDataFlavorSupported(DataFlavor.javaFileListFlavor)){
              // Accept the drop
             event.acceptDrop(DnDConstants.ACTION_COPY);

             // Get the transferable
             Transferable receivedTransfer = event.getTransferable();
             // Extract data from the transferable
             File[] fileList =null;
             try{
                  fileList = MJDataFlavor.decodeJavaFileListFlavor(receivedTransfer);
             }catch(UnsupportedFlavorException e){
                  Log.logException(e);
             }catch(IOException e){
                  Log.logException(e);
             }
             //A drop could have more than one transferable file
             for(int i=0; i < fileList.length; i++){
                  String fileName =  fileList[i].getAbsolutePath();
                  String doubleClickCmd = null;
                  // Each file becomes a command: M-files are run, MAT-files loaded, directories
                  // entered with cd, and anything else passed to uiopen. Each path is embedded as
                  // a single-quoted literal.
                  if (FileUtils.isMFile(fileName)) {
                      String quote = "'";
                     doubleClickCmd = "run(" + quote + StringUtils.quoteSingleQuotes(fileName) + quote+ ')';
                  }else if (FileUtils.isMatFile(fileName)){
                     doubleClickCmd = "load('" + StringUtils.quoteSingleQuotes(fileName) + "')"; 
                  }else if(fileList[i].isDirectory() ){
                     doubleClickCmd = "cd('" + StringUtils.quoteSingleQuotes(fileName) + "')";
                  }else{
                     doubleClickCmd = "uiopen('" + StringUtils.quoteSingleQuotes(fileName) + "',1)";  
                  }
                  
                  // Every branch above assigns a command, so this check always passes.
                  if (doubleClickCmd != null) {
                    // Commands run one per file, in the order they were dropped.
                    CmdWinMLIF.doExecuteCommand(doubleClickCmd);
                  }
             }
            //Bring the Command Window to the front and give it focus.
             event.dropComplete(true); 
             Window w = SwingUtilities.getWindowAncestor(CmdWin.getInstance());
             if(w!= null){
                  w.toFront();
             }
             CmdWin.getInstance().requestFocus();
             return;
        }else{
            // Flavor not supported, reject drop
            event.rejectDrop();
        }
    }
    
    /**
     * Invoked if the user modifies the current drop gesture.
     * 
     * @param event - a DropTargetDragEvent
     */
    public void dropActionChanged(DropTargetDragEvent event){
    }
}
