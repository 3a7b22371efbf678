/*
 * Supplies the editor's text pane and routes drag-and-drop into it. The constructor installs the
 * pane's own drop target, sets its component and accessible names, adds jump navigation and stores
 * a component activator as a client property. The overridden setDropTarget keeps that drop target
 * in place whatever is passed in. File-list drops go first to the desktop's editor group drop
 * target, then to EditorUtils.processFileDrop. Text drags go to the caret's drop target listener
 * when the caret is an MWCaret. Requesting the M language kit registers a fresh EditorMKit before
 * the lookup.
 */
package com.mathworks.mde.editor;

import com.mathworks.mwswing.datatransfer.MJDataFlavor;
import com.mathworks.widgets.SyntaxTextPane;
import com.mathworks.widgets.text.MWCaret;
import com.mathworks.widgets.text.mcode.MLanguage;

import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;

import javax.swing.Action;
import javax.swing.text.EditorKit;

import org.netbeans.editor.BaseKit;
import org.netbeans.editor.JumpList;

public final class EditorSyntaxTextPane extends SyntaxTextPane implements EditorSTPInterface
{
    /**
     * Field initializers run after super(), so any setDropTarget call made while the superclass
     * constructor runs sees this field as null; that is why the constructor calls setDropTarget
     * again once the field is set.
     */
    private final DropTarget fThisDropTarget = new DropTarget(this, new EditorDropTargetListener());
    
    public EditorSyntaxTextPane()
    {
        super();
        setDropTarget(fThisDropTarget);
        
        setName("EditorTextPane");
        getAccessibleContext().setAccessibleName(
            EditorUtils.lookup("editor.acc.pane"));
        JumpList.addJumpNavigationSupport(this);
        
        putClientProperty("ComponentActivator", 
            new EditorApplicationComponentActivator());
    }
            
    public EditorKit getEditorKitForContentType(String type)
    {        
        // The kit is registered before delegating, so the superclass lookup returns an EditorMKit
        // for the M MIME type; a new kit is registered on each such request. Other types go
        // straight to the superclass.
        if (type.equals(MLanguage.INSTANCE.getMimeType())) {
           registerEditorKit(MLanguage.INSTANCE.getMimeType(), new EditorMKit());
        }
        return super.getEditorKitForContentType(type);
    }
    
    public void setDataTipsEnabled(boolean enabled)
    {
        // This assumes the current editor kit is a BaseKit; a different kit type throws
        // ClassCastException. If the kit has no "build-tool-tip" action, the call does nothing.
        Action action = ((BaseKit) getEditorKit()).getActionByName("build-tool-tip"); //NOI18N
        if (action != null) {
            if (action.isEnabled() != enabled)
            {
                action.setEnabled(enabled);
            }
        }
    }
    
    /**
     * Handles drag events for the pane's fixed drop target. It accepts file lists itself and hands
     * text drags on to the caret's own listener, which is fetched again on each event.
     */
    private class EditorDropTargetListener implements DropTargetListener {
        
        /* Drop events are re-dispatched to the caret's drop target
         * listener, if the caret is an MWCaret. */
        private DropTargetListener getCaretDropTargetListener()
        {
            DropTargetListener dtListener = null;
            if (getCaret() instanceof MWCaret)
                dtListener = ((MWCaret) getCaret()).getDropTargetListener();                
            
            return dtListener;
        }
        
        public void dragEnter(DropTargetDragEvent dtde)
        {
            // File lists are accepted as a copy. String drags go to the caret listener only if one
            // exists; any other drag is neither accepted nor rejected here.
            if (dtde.isDataFlavorSupported(MJDataFlavor.javaFileListFlavor)) {
                dtde.acceptDrag(DnDConstants.ACTION_COPY);
            } else if (dtde.isDataFlavorSupported(DataFlavor.stringFlavor)
                    && getCaretDropTargetListener() != null) {
                getCaretDropTargetListener().dragEnter(dtde);
            }
        }
        
        public void drop(DropTargetDropEvent evt)
        {
            boolean fileDropped = false;
            // The drop is tried in order: the desktop group target for the editor title, then
            // EditorUtils.processFileDrop, then the caret listener. If none of them takes it, the
            // drop is rejected.
            if (evt.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                DropTarget groupDT
                        = EditorStartup.getParentDesktop().getGroupDropTarget(EditorGroup.getTitle());
                if (groupDT != null) {
                    groupDT.drop(evt);
                    fileDropped = true;
                }
            }
            if (!fileDropped && !EditorUtils.processFileDrop(evt)) {
                if (getCaretDropTargetListener() != null) {
                    getCaretDropTargetListener().drop(evt);
                } else {
                    evt.rejectDrop();
                }
            }
        }
        
        public void dragExit(DropTargetEvent dte)
        {
            if (getCaretDropTargetListener() != null)
                getCaretDropTargetListener().dragExit(dte);
        }
        
        public void dragOver(DropTargetDragEvent dtde)
        {
            if (getCaretDropTargetListener() != null) {
                // File-list drags skip the caret listener, so it only sees text drags as they
                // move.
                if (!dtde.isDataFlavorSupported(MJDataFlavor.javaFileListFlavor)) {
                    getCaretDropTargetListener().dragOver(dtde);
                }
            }
        }
        
        public void dropActionChanged(DropTargetDragEvent dtde)
        {
            if (getCaretDropTargetListener() != null) {
                if (!dtde.isDataFlavorSupported(MJDataFlavor.javaFileListFlavor)) {
                    getCaretDropTargetListener().dropActionChanged(dtde);
                }
            }
        }
    }

    /**
     * The argument is ignored, so fThisDropTarget stays installed even if other code replaces the
     * target.
     */
    public synchronized void setDropTarget(DropTarget dropTarget)
    {
        // Ignore request to set a new DT, keep our own instead.
        super.setDropTarget(fThisDropTarget);
    }
}
