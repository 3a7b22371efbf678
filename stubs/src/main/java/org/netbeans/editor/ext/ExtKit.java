// Stand-in for the old NetBeans editor library: the kit with the popup menu, the tab action and typing
// that reformats the block the formatter names (such as a line whose keyword was just completed).
package org.netbeans.editor.ext;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JPopupMenu;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;

import org.netbeans.editor.BaseAction;
import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.BaseKit;
import org.netbeans.editor.EditorUI;
import org.netbeans.editor.Formatter;
import org.netbeans.editor.Utilities;

public class ExtKit extends BaseKit {
    public static final String buildPopupMenuAction = EditorUI.BUILD_POPUP_MENU_ACTION;
    public static final String buildToolTipAction = "build-tool-tip";

    protected EditorUI createEditorUI() {
        return new ExtEditorUI();
    }

    protected Action[] createActions() {
        Action[] extActions = new Action[]{
            new BuildPopupMenuAction(),
            new ExtDefaultKeyTypedAction(),
            new ExtInsertTabAction(),
            new BuildToolTipAction(),
        };
        return TextAction.augmentList(super.createActions(), extActions);
    }

    /** Builds the popup menu of the component and hands it to its EditorUI, which shows it. */
    public static class BuildPopupMenuAction extends BaseAction {
        public BuildPopupMenuAction() {
            super(buildPopupMenuAction);
        }

        public void actionPerformed(ActionEvent evt, JTextComponent target) {
            if (target != null && Utilities.getEditorUI(target) != null) {
                Utilities.getEditorUI(target).setPopupMenu(buildPopupMenu(target));
            }
        }

        protected JPopupMenu buildPopupMenu(JTextComponent target) {
            JPopupMenu menu = new JPopupMenu();
            BaseKit kit = Utilities.getKit(target);
            menu.add(kit.getActionByName(cutAction));
            menu.add(kit.getActionByName(copyAction));
            menu.add(kit.getActionByName(pasteAction));
            return menu;
        }
    }

    /** Sets the tool tip for the place under the mouse; this base gives none. */
    public static class BuildToolTipAction extends BaseAction {
        public BuildToolTipAction() {
            super(buildToolTipAction);
        }

        public void actionPerformed(ActionEvent evt, JTextComponent target) {
        }
    }

    /** Inserts the typed text, then indents the rows of the block that the formatter names for it. */
    public static class ExtDefaultKeyTypedAction extends BaseKit.DefaultKeyTypedAction {
        public void actionPerformed(ActionEvent evt, JTextComponent target) {
            int before = (target != null) ? target.getDocument().getLength() : 0;
            super.actionPerformed(evt, target);
            BaseDocument doc = (target != null) ? Utilities.getDocument(target) : null;
            String typed = (evt != null) ? evt.getActionCommand() : null;
            if (doc == null || typed == null || doc.getLength() == before && typed.length() > 0) {
                return;
            }
            Formatter formatter = doc.getFormatter();
            int[] block = formatter.getReformatBlock(target, typed);
            if (block != null) {
                doc.atomicLock();
                try {
                    formatter.reformat(doc, Utilities.getRowStart(doc, block[0]), Utilities.getRowEnd(doc, block[1]), true);
                } catch (BadLocationException e) {
                    target.getToolkit().beep();
                } finally {
                    doc.atomicUnlock();
                }
            }
        }
    }

    public static class ExtInsertTabAction extends BaseKit.InsertTabAction {
    }
}
