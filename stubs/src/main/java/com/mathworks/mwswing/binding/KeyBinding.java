// Stand-in for the maker's Swing extension KeyBinding: one action key and the key strokes bound to it.
package com.mathworks.mwswing.binding;

import java.util.ArrayList;
import java.util.List;
import javax.swing.KeyStroke;

public class KeyBinding {
    public final String fActionKey;
    public final List<KeyStroke> fStrokeList = new ArrayList<KeyStroke>();

    public KeyBinding(String actionKey, List<KeyStroke> strokes) {
        fActionKey = actionKey;
        fStrokeList.addAll(strokes);
    }
}
