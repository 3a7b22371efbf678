// Stand-in for the maker's Swing extension MTextAction: a text action with a component name, a
// button-only icon and an accelerator that follows the key bindings of its action command key.
package com.mathworks.mwswing.text;

import com.mathworks.mwswing.binding.KeyBinding;
import com.mathworks.mwswing.binding.KeyBindingRegistry;
import javax.swing.Icon;
import javax.swing.KeyStroke;

public abstract class MTextAction extends javax.swing.text.TextAction implements KeyBindingRegistry.KeyBindingListener {
    private KeyStroke[] fSequence;

    public MTextAction(String name) {
        super(name);
    }

    public MTextAction(String name, Icon icon) {
        super(name);
        putValue(SMALL_ICON, icon);
    }

    /** watchContext: the action follows the focused text component, as every text action here does. */
    public MTextAction(String name, Icon icon, boolean watchContext) {
        this(name, icon);
    }

    public void setButtonOnlyIcon(Icon icon) {
        putValue("ButtonOnlyIcon", icon);
    }

    public void setComponentName(String name) {
        putValue("ComponentName", name);
    }

    public void setAccelerator(KeyStroke stroke) {
        putValue(ACCELERATOR_KEY, stroke);
    }

    /** A multi-stroke accelerator (Emacs style); null for none. */
    public void setAcceleratorSequence(KeyStroke[] sequence) {
        fSequence = sequence == null ? null : sequence.clone();
    }

    public String getActionKey() {
        Object key = getValue(ACTION_COMMAND_KEY);
        return key == null ? (String) getValue(NAME) : key.toString();
    }

    /** Takes the accelerator from the current key bindings now and whenever they change. */
    public void registerAccelerator() {
        KeyBindingRegistry.getInstance().register(this);
    }

    public void keyBindingChanged(KeyBinding oldBinding, KeyBinding newBinding) {
        setAccelerator(newBinding.fStrokeList.get(0));
        setAcceleratorSequence(newBinding.fStrokeList.size() > 1 ? newBinding.fStrokeList.toArray(new KeyStroke[0]) : null);
    }
}
