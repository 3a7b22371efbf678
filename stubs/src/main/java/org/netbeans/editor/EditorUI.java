// Stand-in for the old NetBeans editor library: what the kit puts beside a text component. It is kept in
// the component's client property EditorUI.class, shows the caret's row and column in its status bar,
// shows the kit's popup menu on the popup trigger, and builds the component's display: the component in a
// scroll pane with the line-number gutter as row header, and the status bar below.
package org.netbeans.editor;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

public class EditorUI implements ChangeListener {
    public static final String BUILD_POPUP_MENU_ACTION = "build-popup-menu";

    private final Object componentLock = new Object();
    private JTextComponent component;
    private JComponent extComponent;
    private JPopupMenu popupMenu;
    private final MouseListener popupListener = new MouseAdapter() {
        public void mousePressed(MouseEvent e) {
            maybeShowPopup(e);
        }

        public void mouseReleased(MouseEvent e) {
            maybeShowPopup(e);
        }
    };

    public EditorUI() {
    }

    public Object getComponentLock() {
        return componentLock;
    }

    public JTextComponent getComponent() {
        return component;
    }

    protected void installUI(JTextComponent c) {
        synchronized (componentLock) {
            component = c;
        }
        c.putClientProperty(EditorUI.class, this);
        c.getCaret().addChangeListener(this);
        c.addMouseListener(popupListener);
    }

    protected void uninstallUI(JTextComponent c) {
        c.getCaret().removeChangeListener(this);
        c.removeMouseListener(popupListener);
        c.putClientProperty(EditorUI.class, null);
        synchronized (componentLock) {
            component = null;
        }
    }

    /** The caret moved: the status bar shows its row and column, from 1. */
    public void stateChanged(ChangeEvent evt) {
        JTextComponent c = component;
        BaseDocument doc = (c != null) ? Utilities.getDocument(c) : null;
        if (doc != null) {
            try {
                int dot = c.getCaret().getDot();
                int row = Utilities.getLineOffset(doc, dot);
                getStatusBar().setText(StatusBar.CELL_POSITION, (row + 1) + ":" + (dot - Utilities.getRowStart(doc, dot) + 1));
            } catch (BadLocationException e) {
                // the caret is outside a changed text; the next move shows it again
            }
        }
    }

    private StatusBar statusBar;

    public StatusBar getStatusBar() {
        if (statusBar == null) {
            statusBar = new StatusBar(this);
        }
        return statusBar;
    }

    /** The part of the component that is on screen; the rectangle given is filled, or a new one. */
    public java.awt.Rectangle getExtentBounds(java.awt.Rectangle r) {
        java.awt.Rectangle visible = (component != null) ? component.getVisibleRect() : new java.awt.Rectangle();
        if (r == null) {
            return visible;
        }
        r.setBounds(visible);
        return r;
    }

    public void setPopupMenu(JPopupMenu popupMenu) {
        this.popupMenu = popupMenu;
    }

    public JPopupMenu getPopupMenu() {
        return popupMenu;
    }

    private void maybeShowPopup(MouseEvent e) {
        JTextComponent c = component;
        if (c == null || !e.isPopupTrigger()) {
            return;
        }
        BaseKit kit = Utilities.getKit(c);
        Action build = (kit != null) ? kit.getActionByName(BUILD_POPUP_MENU_ACTION) : null;
        if (build != null) {
            build.actionPerformed(new ActionEvent(c, ActionEvent.ACTION_PERFORMED, BUILD_POPUP_MENU_ACTION));
        }
        if (popupMenu != null) {
            popupMenu.show(c, e.getX(), e.getY());
        }
    }

    /** The component to add to a container in place of the text component. */
    public JComponent getExtComponent() {
        if (extComponent == null && component != null) {
            extComponent = createExtComponent();
        }
        return extComponent;
    }

    protected JComponent createExtComponent() {
        JPanel panel = new JPanel(new BorderLayout());
        JScrollPane scrollPane = new JScrollPane(component);
        scrollPane.setRowHeaderView(new GlyphGutter(this));
        panel.add(scrollPane, BorderLayout.CENTER);
        panel.add(getStatusBar().getPanel(), BorderLayout.SOUTH);
        return panel;
    }
}
