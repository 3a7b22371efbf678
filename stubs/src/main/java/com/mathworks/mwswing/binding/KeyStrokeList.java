// Stand-in for the maker's Swing extension KeyStrokeList: the key strokes of one binding, pressed one after
// another.
package com.mathworks.mwswing.binding;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.KeyStroke;

public class KeyStrokeList {
    private final List<KeyStroke> fStrokes;

    public KeyStrokeList(List<KeyStroke> strokes) {
        fStrokes = new ArrayList<KeyStroke>(strokes);
    }

    public List<KeyStroke> getKeyStrokes() {
        return Collections.unmodifiableList(fStrokes);
    }
}
