// Stand-in for the maker's Swing extension ActionData: what the key binding service knows of an action: its
// key.
package com.mathworks.mwswing.binding;

public class ActionData {
    private final String fActionKey;

    public ActionData(String actionKey) {
        fActionKey = actionKey;
    }

    public String getActionKey() {
        return fActionKey;
    }
}
