// Stand-in for the old NetBeans editor library: the editor's common actions.
package org.netbeans.editor;

import java.awt.event.ActionEvent;

import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.JTextComponent;
import javax.swing.undo.UndoManager;

/**
 * Editor actions that work on the target text component's document. Undo and redo go through the
 * UndoManager stored as a document property, and do nothing when there is none or it has nothing
 * to undo or redo. Row shifting and reformatting use the document's formatter under the document's
 * atomic lock, and beep on a bad offset.
 */
public class ActionFactory {
    private ActionFactory() {
    }

    public static class UndoAction extends BaseAction {
        public UndoAction() {
            super(BaseKit.undoAction);
        }

        public void actionPerformed(ActionEvent evt, JTextComponent target) {
            if (target != null) {
                Object um = target.getDocument().getProperty(BaseDocument.UNDO_MANAGER_PROP);
                if (um instanceof UndoManager && ((UndoManager) um).canUndo()) {
                    ((UndoManager) um).undo();
                }
            }
        }
    }

    public static class RedoAction extends BaseAction {
        public RedoAction() {
            super(BaseKit.redoAction);
        }

        public void actionPerformed(ActionEvent evt, JTextComponent target) {
            if (target != null) {
                Object um = target.getDocument().getProperty(BaseDocument.UNDO_MANAGER_PROP);
                if (um instanceof UndoManager && ((UndoManager) um).canRedo()) {
                    ((UndoManager) um).redo();
                }
            }
        }
    }

    /** Indents (right) or unindents (left) the selected rows, or the caret's row, by the shift width. */
    public static class ShiftLineAction extends BaseAction {
        private final boolean right;

        public ShiftLineAction(String name, boolean right) {
            super(name);
            this.right = right;
        }

        public void actionPerformed(ActionEvent evt, JTextComponent target) {
            if (target == null || !target.isEditable() || !target.isEnabled()) {
                return;
            }
            BaseDocument doc = Utilities.getDocument(target);
            if (doc == null) {
                return;
            }
            Caret caret = target.getCaret();
            int start = Math.min(caret.getDot(), caret.getMark());
            int end = Math.max(caret.getDot(), caret.getMark());
            doc.atomicLock();
            try {
                if (caret.isSelectionVisible() && end > start && end == Utilities.getRowStart(doc, end)) {
                    end--;
                }
                if (!caret.isSelectionVisible()) {
                    start = end = caret.getDot();
                }
                Formatter formatter = doc.getFormatter();
                int first = Utilities.getLineOffset(doc, start);
                int last = Utilities.getLineOffset(doc, end);
                for (int line = first; line <= last; line++) {
                    int rowStart = Utilities.getRowStartFromLineOffset(doc, line);
                    int indent = formatter.getRowIndent(doc, rowStart);
                    int shift = formatter.getShiftWidth();
                    int newIndent = right ? indent + shift : Math.max(0, indent - shift);
                    formatter.changeRowIndent(doc, rowStart, newIndent);
                }
            } catch (BadLocationException e) {
                target.getToolkit().beep();
            } finally {
                doc.atomicUnlock();
            }
        }
    }

    /** Reformats the selected text with the document's formatter. */
    public static class FormatAction extends BaseAction {
        public FormatAction() {
            super(BaseKit.formatAction);
        }

        public void actionPerformed(ActionEvent evt, JTextComponent target) {
            if (target == null || !target.isEditable() || !target.isEnabled()) {
                return;
            }
            BaseDocument doc = Utilities.getDocument(target);
            if (doc == null) {
                return;
            }
            doc.atomicLock();
            try {
                int start = target.getSelectionStart();
                int end = target.getSelectionEnd();
                if (start == end) {
                    start = Utilities.getRowStart(doc, start);
                    end = Utilities.getRowEnd(doc, end);
                }
                doc.getFormatter().reformat(doc, start, end);
            } catch (BadLocationException e) {
                target.getToolkit().beep();
            } finally {
                doc.atomicUnlock();
            }
        }
    }
}
