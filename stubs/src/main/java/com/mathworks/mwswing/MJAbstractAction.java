// Stand-in for the maker's Swing extension MJAbstractAction: an action with a name, a tool tip, an
// icon, an accelerator and a component name for the buttons and menu items made from it.
package com.mathworks.mwswing;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import javax.swing.Icon;

public abstract class MJAbstractAction extends javax.swing.AbstractAction implements java.awt.event.ItemListener, ExtendedAction {
    /** The menu shortcut modifier of this platform (Ctrl, or Command on the Mac). */
    public static final int MENU_SHORTCUT_KEY_MASK = GraphicsHeadless.menuMask();

    public static final String COMPONENT_NAME = "ComponentName";
    public static final String BUTTON_ONLY_ICON = "ButtonOnlyIcon";

    public MJAbstractAction() {
    }

    /** An action whose accelerator comes from the key binding manager, as its callers register it there. */
    public MJAbstractAction(boolean keyBindable) {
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

    /** Sets the name as given; the flag asks whether a mnemonic marker in it is read, and no marker is read here. */
    public void setName(String name, boolean readMnemonic) {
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

    /** The selected state of a toggle action (its button shows it). */
    public boolean isSelected() {
        return Boolean.TRUE.equals(getValue(SELECTED_KEY));
    }

    public void setSelected(boolean selected) {
        putValue(SELECTED_KEY, selected);
    }

    public Icon getButtonOnlyIcon() {
        return (Icon) getValue(BUTTON_ONLY_ICON);
    }

    /** The frame that holds the source of the event (for a menu item, the frame of the menu it is in), or null. */
    public static Frame getFrame(ActionEvent event) {
        Object source = event == null ? null : event.getSource();
        Component c = source instanceof Component ? (Component) source : null;
        while (c != null && !(c instanceof Frame)) {
            c = c instanceof javax.swing.JPopupMenu ? ((javax.swing.JPopupMenu) c).getInvoker() : c.getParent();
        }
        return (Frame) c;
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
    public String getContextID() {
        return (String) getValue("ActionContext");
    }

    public String getActionID() {
        Object id = getValue("ActionID");
        return (String) (id != null ? id : getValue(ACTION_COMMAND_KEY));
    }

    public javax.swing.KeyStroke getAccelerator() {
        return (javax.swing.KeyStroke) getValue(ACCELERATOR_KEY);
    }

    /** Records the action's key binding context and key, and its name, tip and icon where given. */
    public void addActionInfo(String context, String actionID, String name, String tip, Icon icon) {
        putValue("ActionContext", context);
        putValue("ActionID", actionID);
        if (name != null) {
            putValue(NAME, name);
        }
        if (tip != null) {
            putValue(SHORT_DESCRIPTION, tip);
        }
        if (icon != null) {
            putValue(SMALL_ICON, icon);
        }
    }

    public void setAccelerator(javax.swing.KeyStroke keyStroke) {
        putValue(ACCELERATOR_KEY, keyStroke);
    }
    /** A toggle button or menu item that carries this action reports its new state here; it becomes the action's selected state. */
    public void itemStateChanged(java.awt.event.ItemEvent event) {
        putValue(SELECTED_KEY, event.getStateChange() == java.awt.event.ItemEvent.SELECTED);
    }
    /**
     * Takes the accelerator from the key bindings of the action's "ActionCommandKey" in its "ActionContext",
     * now and whenever they change.
     */
    public void registerAccelerator() {
        final Object context = getValue("ActionContext");
        final String key = (context == null ? "" : context + "/") + getValue("ActionCommandKey");
        com.mathworks.mwswing.binding.KeyBindingRegistry.getInstance().register(new com.mathworks.mwswing.binding.KeyBindingRegistry.KeyBindingListener() {
            public String getActionKey() {
                return key;
            }

            public void keyBindingChanged(com.mathworks.mwswing.binding.KeyBinding oldBinding, com.mathworks.mwswing.binding.KeyBinding newBinding) {
                setAccelerator(newBinding.fStrokeList.isEmpty() ? null : newBinding.fStrokeList.get(0));
            }
        });
    }

    /** Removes the action's accelerator, so that its key is left to other actions. */
    public void clearKeyBinding() {
        putValue(ACCELERATOR_KEY, null);
    }
}
