// Stand-in for the maker's docking desktop framework: DTMenuBar, a frame's menu bar. Subclasses fill it in
// populate(). The shared edit actions act on the focused text component.
package com.mathworks.mwswing.desk;

import java.awt.event.ActionEvent;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;
import javax.swing.undo.UndoManager;

public class DTMenuBar extends com.mathworks.mwswing.MJMenuBar {
    public static final Action sUndoAction = new EditAction(Desktop.sRes.getString("menuitem.Undo"), "undo", DTMenuMergeTag.UNDO);
    public static final Action sRedoAction = new EditAction(Desktop.sRes.getString("menuitem.Redo"), "redo", DTMenuMergeTag.REDO);
    public static final Action sCutAction = new EditAction(Desktop.sRes.getString("menuitem.Cut"), DefaultEditorKit.cutAction, DTMenuMergeTag.CUT);
    public static final Action sCopyAction = new EditAction(Desktop.sRes.getString("menuitem.Copy"), DefaultEditorKit.copyAction, DTMenuMergeTag.COPY);
    public static final Action sPasteAction = new EditAction(Desktop.sRes.getString("menuitem.Paste"), DefaultEditorKit.pasteAction, DTMenuMergeTag.PASTE);
    public static final Action sSelectAllAction = new EditAction(Desktop.sRes.getString("menuitem.SelectAll"), DefaultEditorKit.selectAllAction, DTMenuMergeTag.SELECT_ALL);

    protected final Desktop fDesktop;
    protected final DTFrame fFrame;
    protected final DTClient fClient;
    protected final DTGroup fGroup;
    /** Exit: asks the desktop to close. */
    protected final Action fExitAction;

    public DTMenuBar(Desktop desktop, DTFrame frame, DTClient client, DTGroup group) {
        fDesktop = desktop;
        fFrame = frame;
        fClient = client;
        fGroup = group;
        fExitAction = new AbstractAction(Desktop.sRes.getString("menuitem.Exit")) {
            public void actionPerformed(ActionEvent e) {
                fDesktop.attemptClose();
            }
        };
        DTMenuMergeTag.EXIT.setTag(fExitAction);
        populate();
    }

    protected void populate() {
    }

    /** Adds the Close item for the selected client to the File menu. */
    protected void addFileCloseItems(DTMenu menu) {
        Action close = new AbstractAction(Desktop.sRes.getString("menuitem.Close")) {
            public void actionPerformed(ActionEvent e) {
                DTClient client = fDesktop.getSelectedClient();
                if (client != null) {
                    fDesktop.closeClient(client.getName());
                }
            }
        };
        DTMenuMergeTag.CLOSE.setTag(close);
        menu.add(close).setName("CloseMenuItem");
    }

    /** A disabled place holder for an item that the selected client supplies. */
    public static class PlaceHolderAction extends AbstractAction {
        public PlaceHolderAction(String name, DTMenuMergeTag tag) {
            this(name, tag, null);
        }

        public PlaceHolderAction(String name, DTMenuMergeTag tag, String componentName) {
            super(name);
            putValue("ComponentName", componentName);
            tag.setTag(this);
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent e) {
        }
    }

    private static class EditAction extends TextAction {
        private final String fTextActionName;

        EditAction(String name, String textActionName, DTMenuMergeTag tag) {
            super(name);
            fTextActionName = textActionName;
            tag.setTag(this);
        }

        public void actionPerformed(ActionEvent e) {
            JTextComponent text = getFocusedComponent();
            if (text == null) {
                return;
            }
            Object undo = text.getClientProperty(UndoManager.class);
            if (undo instanceof UndoManager && fTextActionName.equals("undo")) {
                ((UndoManager) undo).undo();
                return;
            }
            if (undo instanceof UndoManager && fTextActionName.equals("redo")) {
                ((UndoManager) undo).redo();
                return;
            }
            Action action = text.getActionMap().get(fTextActionName);
            if (action != null) {
                action.actionPerformed(new ActionEvent(text, ActionEvent.ACTION_PERFORMED, fTextActionName));
            }
        }
    }
}
