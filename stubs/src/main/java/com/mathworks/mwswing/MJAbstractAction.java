// Stand-in for the maker's Swing extension MJAbstractAction: an action with a name, a tool tip, an
// icon, an accelerator and a component name for the buttons and menu items made from it.
package com.mathworks.mwswing;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import javax.swing.Icon;
import javax.swing.SwingUtilities;

public abstract class MJAbstractAction extends javax.swing.AbstractAction implements java.awt.event.ItemListener {
    /** The menu shortcut modifier of this platform (Ctrl, or Command on the Mac). */
    public static final int MENU_SHORTCUT_KEY_MASK = GraphicsHeadless.menuMask();

    public static final String COMPONENT_NAME = "ComponentName";
    public static final String BUTTON_ONLY_ICON = "ButtonOnlyIcon";

    public MJAbstractAction() {
    }

    public MJAbstractAction(String name) {
        super(name);
    }

    public MJAbstractAction(String name, Icon icon) {
        super(name, icon);
    }

    public void setName(String name) {
        putValue(NAME, name);
    }

    public String getName() {
        return (String) getValue(NAME);
    }

    public void setTip(String tip) {
        putValue(SHORT_DESCRIPTION, tip);
    }

    public void setComponentName(String name) {
        putValue(COMPONENT_NAME, name);
    }

    public String getComponentName() {
        return (String) getValue(COMPONENT_NAME);
    }

    public void setButtonOnlyIcon(Icon icon) {
        putValue(BUTTON_ONLY_ICON, icon);
    }

    /** The frame that holds the source of the event, or null. */
    public static Frame getFrame(ActionEvent event) {
        Object source = event == null ? null : event.getSource();
        if (source instanceof Component) {
            Component root = SwingUtilities.getRoot((Component) source);
            if (root instanceof Frame) {
                return (Frame) root;
            }
        }
        return null;
    }

    static final class GraphicsHeadless {
        static int menuMask() {
            try {
                return Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx();
            } catch (Throwable headless) {
                return java.awt.event.InputEvent.CTRL_DOWN_MASK;
            }
        }
    }
    public void setAccelerator(javax.swing.KeyStroke keyStroke) {
        putValue(ACCELERATOR_KEY, keyStroke);
    }
    /** A toggle button or menu item that carries this action reports its new state here; it becomes the action's selected state. */
    public void itemStateChanged(java.awt.event.ItemEvent event) {
        putValue(SELECTED_KEY, event.getStateChange() == java.awt.event.ItemEvent.SELECTED);
    }
    /** Removes the action's accelerator, so that its key is left to other actions. */
    public void clearKeyBinding() {
        putValue(ACCELERATOR_KEY, null);
    }
}
