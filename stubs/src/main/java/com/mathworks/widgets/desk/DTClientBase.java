// Stand-in for the maker's later desktop framework: the base of a desktop client's component. It keeps what the
// client says of itself (its name, how it may float or tear off, its context actions) and makes the button that
// shows those actions. Its desktop is set when a desktop of this framework takes it in; the built desktop is the
// older framework, so none does.
package com.mathworks.widgets.desk;

import com.mathworks.mwswing.MJPanel;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPopupMenu;

public class DTClientBase extends MJPanel {
    private Desktop fDesktop;
    private Action[] fContextActions = new Action[0];

    public void setClientName(String name) {
        setName(name);
    }

    public void setOnTopWhenUndocked(boolean onTop) {
        putClientProperty("OnTopWhenUndocked", onTop);
    }

    public void setDockableTearOff(boolean tearOff) {
        putClientProperty("DockableTearOff", tearOff);
    }

    public void setContextActions(Action[] actions) {
        fContextActions = actions;
    }

    /** Whether the client takes all input of its desktop's window (a question it asks is pending); without a desktop there is none to block. */
    public void setPseudoModal(boolean pseudoModal) {
    }

    /** A button that shows the client's context actions in a menu under itself. */
    public JButton createShowActionsButton() {
        final JButton button = new JButton(DTIcon.SHOW_ACTIONS.getIcon());
        button.addActionListener(e -> {
            JPopupMenu menu = new JPopupMenu();
            for (Action action : fContextActions) {
                menu.add(action);
            }
            menu.show(button, 0, button.getHeight());
        });
        return button;
    }

    public Desktop getParentDesktop() {
        return fDesktop;
    }

    protected void setParentDesktop(Desktop desktop) {
        fDesktop = desktop;
    }

    /** A property computed only when the desktop asks for it (see isLazyProperty); none by default. */
    public Object getLazyProperty(DTProperty property) {
        return null;
    }

    public boolean isLazyProperty(DTProperty property) {
        return false;
    }
}
