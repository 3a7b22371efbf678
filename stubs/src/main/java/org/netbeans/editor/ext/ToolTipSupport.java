// Stand-in for the old NetBeans editor library: the tool tip of the editor's text component. When the mouse
// rests over the text, it runs the kit's build-tool-tip action, which may set the tip's text; the last mouse
// event tells the action where the mouse is.
package org.netbeans.editor.ext;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import javax.swing.Action;
import javax.swing.Timer;
import javax.swing.text.JTextComponent;
import org.netbeans.editor.BaseKit;
import org.netbeans.editor.Utilities;

public class ToolTipSupport {
    private static final int REST_DELAY = 750;

    private final ExtEditorUI extEditorUI;
    private MouseEvent lastMouseEvent;
    private final Timer restTimer = new Timer(REST_DELAY, e -> buildToolTip());

    public ToolTipSupport(ExtEditorUI extEditorUI) {
        this.extEditorUI = extEditorUI;
        restTimer.setRepeats(false);
        JTextComponent c = extEditorUI.getComponent();
        if (c != null) {
            c.addMouseMotionListener(new MouseMotionAdapter() {
                public void mouseMoved(MouseEvent e) {
                    lastMouseEvent = e;
                    setToolTipText(null);
                    restTimer.restart();
                }
            });
        }
    }

    /** How long the mouse rests before the tip is built, in milliseconds. */
    public void setInitialDelay(int delay) {
        restTimer.setInitialDelay(delay);
    }

    public ExtEditorUI getExtEditorUI() {
        return extEditorUI;
    }

    /** The last mouse move over the text component; null before the mouse has moved there. */
    public MouseEvent getLastMouseEvent() {
        return lastMouseEvent;
    }

    private void buildToolTip() {
        JTextComponent c = extEditorUI.getComponent();
        BaseKit kit = (c != null) ? Utilities.getKit(c) : null;
        Action action = (kit != null) ? kit.getActionByName(ExtKit.buildToolTipAction) : null;
        if (action != null && lastMouseEvent != null) {
            action.actionPerformed(new ActionEvent(c, ActionEvent.ACTION_PERFORMED, ExtKit.buildToolTipAction));
        }
    }

    public void setToolTipText(String text) {
        if (extEditorUI.getComponent() != null) {
            extEditorUI.getComponent().setToolTipText(text);
        }
    }

    public String getToolTipText() {
        return (extEditorUI.getComponent() != null) ? extEditorUI.getComponent().getToolTipText() : null;
    }
}
