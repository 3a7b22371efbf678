// Stand-in for the maker's Swing extension KeySequenceDispatcher, which passes key sequences on to the key
// bindings of a component's ancestors; a component that is IgnoresAncestorKeyBindings keeps its keys to itself.
// Here keys go through Swing's own bindings alone, so the marker only tells what the component asks for.
package com.mathworks.mwswing.binding;

public final class KeySequenceDispatcher {
    private KeySequenceDispatcher() {
    }

    public interface IgnoresAncestorKeyBindings {
    }
}
