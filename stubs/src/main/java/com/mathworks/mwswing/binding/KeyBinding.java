// Stand-in for the maker's Swing extension KeyBinding: one action key, the context (tool) it belongs to (null
// for all), and the key strokes bound to it.
package com.mathworks.mwswing.binding;

import java.util.ArrayList;
import java.util.List;
import javax.swing.KeyStroke;

public class KeyBinding {
    public final String fActionKey;
    public final String fContext;
    public List<KeyStroke> fStrokeList = new ArrayList<KeyStroke>();

    public KeyBinding(String actionKey, List<KeyStroke> strokes) {
        this(actionKey, (String) null);
        fStrokeList.addAll(strokes);
    }

    /** A binding of the context with no key strokes yet. */
    public KeyBinding(String actionKey, String context) {
        fActionKey = actionKey;
        fContext = context;
    }

    /** The key under which the registry keeps the binding: the action key, after "context/" where there is a context. */
    String registryKey() {
        return fContext == null ? fActionKey : fContext + "/" + fActionKey;
    }
}
