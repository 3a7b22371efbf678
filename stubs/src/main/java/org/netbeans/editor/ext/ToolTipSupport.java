// Stand-in for the old NetBeans editor library: the tool tip of the editor's text component. When the mouse
// rests over the text, it runs the kit's build-tool-tip action, which may set the tip's text (at once or when
// an answer comes); the last mouse event tells the action where the mouse is. A text set is shown there
// until the mouse moves or leaves.
package org.netbeans.editor.ext;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import javax.swing.Action;
import javax.swing.JToolTip;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.ToolTipManager;
import javax.swing.text.JTextComponent;
import org.netbeans.editor.BaseKit;
import org.netbeans.editor.Utilities;

public class ToolTipSupport {
    private static final int REST_DELAY = 750;

    private final ExtEditorUI extEditorUI;
    private MouseEvent lastMouseEvent;
    private Popup shown;
    private final Timer restTimer = new Timer(REST_DELAY, e -> buildToolTip());

    public ToolTipSupport(ExtEditorUI extEditorUI) {
        this.extEditorUI = extEditorUI;
        restTimer.setRepeats(false);
        JTextComponent c = extEditorUI.getComponent();
        if (c != null) {
            MouseAdapter mouse = new MouseAdapter() {
                public void mouseMoved(MouseEvent e) {
                    lastMouseEvent = e;
                    setToolTipText(null);
                    restTimer.restart();
                }

                public void mouseExited(MouseEvent e) {
                    restTimer.stop();
                    setToolTipText(null);
                }
            };
            c.addMouseMotionListener(mouse);
            c.addMouseListener(mouse);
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

    /** Sets the text and shows it below the mouse (null hides it); the text may come from any thread. */
    public void setToolTipText(String text) {
        JTextComponent c = extEditorUI.getComponent();
        if (c == null) {
            return;
        }
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(() -> setToolTipText(text));
            return;
        }
        c.setToolTipText(text);
        ToolTipManager.sharedInstance().unregisterComponent(c); // the tip is shown here, not by Swing as well
        if (shown != null) {
            shown.hide();
            shown = null;
        }
        if (text != null && lastMouseEvent != null && c.isShowing()) {
            JToolTip tip = c.createToolTip();
            tip.setTipText(text);
            Point at = lastMouseEvent.getPoint();
            SwingUtilities.convertPointToScreen(at, c);
            shown = PopupFactory.getSharedInstance().getPopup(c, tip, at.x, at.y + 20);
            shown.show();
        }
    }

    public String getToolTipText() {
        return (extEditorUI.getComponent() != null) ? extEditorUI.getComponent().getToolTipText() : null;
    }
}
