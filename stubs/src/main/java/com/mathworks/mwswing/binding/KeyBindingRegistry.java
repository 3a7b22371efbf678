// Stand-in for the maker's Swing extension KeyBindingRegistry: the current key bindings, and the actions
// that take their accelerator from them (told through KeyBindingListener when it changes).
package com.mathworks.mwswing.binding;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class KeyBindingRegistry {
    /** An action whose accelerator follows the bindings of its action key. */
    public interface KeyBindingListener {
        String getActionKey();

        void keyBindingChanged(KeyBinding oldBinding, KeyBinding newBinding);
    }

    private static final KeyBindingRegistry sInstance = new KeyBindingRegistry();
    private final Map<String, KeyBinding> fBindings = new HashMap<String, KeyBinding>();
    private final List<KeyBindingListener> fListeners = new CopyOnWriteArrayList<KeyBindingListener>();

    public static KeyBindingRegistry getInstance() {
        return sInstance;
    }

    public synchronized KeyBinding getBinding(String actionKey) {
        return fBindings.get(actionKey);
    }

    /** The binding of the action key in the context; one without key strokes where there is none. */
    public KeyBinding getBindingFor(Object actionKey, String context) {
        KeyBinding binding = getBinding(new KeyBinding(String.valueOf(actionKey), context).registryKey());
        return binding != null ? binding : new KeyBinding(String.valueOf(actionKey), context);
    }

    public void register(KeyBindingListener listener) {
        fListeners.add(listener);
        KeyBinding binding = getBinding(listener.getActionKey());
        if (binding != null && !binding.fStrokeList.isEmpty()) {
            listener.keyBindingChanged(binding, binding);
        }
    }

    public void setBindings(KeyBinding[] bindings) {
        Map<String, KeyBinding> old;
        synchronized (this) {
            old = new HashMap<String, KeyBinding>(fBindings);
            fBindings.clear();
            for (KeyBinding b : bindings) {
                fBindings.put(b.registryKey(), b);
            }
        }
        for (KeyBindingListener l : fListeners) {
            KeyBinding now = getBinding(l.getActionKey());
            if (now != null && !now.fStrokeList.isEmpty()) {
                KeyBinding before = old.get(l.getActionKey());
                l.keyBindingChanged(before != null && !before.fStrokeList.isEmpty() ? before : now, now);
            }
        }
    }
}
