// Stand-in for the maker's Swing extension DefaultKeyBindingSet: the shipped sets of key bindings. Each reads
// the bindings that the key binding registry holds, which are those of the set in use.
package com.mathworks.mwswing.binding;

import java.util.ArrayList;
import java.util.List;

public enum DefaultKeyBindingSet {
    WINDOWS, EMACS;

    /** The bindings of the action that hold in every tool: one key stroke list each. */
    public List<KeyStrokeList> getActionGlobalKeyBindings(ActionData action) {
        List<KeyStrokeList> bindings = new ArrayList<KeyStrokeList>();
        if (action != null) {
            KeyBinding binding = KeyBindingRegistry.getInstance().getBindingFor(action.getActionKey(), null);
            for (javax.swing.KeyStroke stroke : binding.fStrokeList) {
                bindings.add(new KeyStrokeList(java.util.Collections.singletonList(stroke)));
            }
        }
        return bindings;
    }
}
