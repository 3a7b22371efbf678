// Stand-in for the maker's keyboard-binding service (MatlabKeyBindings): the desktop tools register
// their actions by context and action key, and get the key strokes that the key binding registry
// holds for them put into their input maps.
package com.mathworks.services.binding;

import com.mathworks.mwswing.binding.KeyBinding;
import com.mathworks.mwswing.binding.KeyBindingRegistry;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.Action;
import javax.swing.InputMap;
import javax.swing.KeyStroke;

public final class MatlabKeyBindings {
    private static final MatlabKeyBindings sManager = new MatlabKeyBindings();

    private final Map<String, Action> fActions = new ConcurrentHashMap<String, Action>();

    private MatlabKeyBindings() {
    }

    public static MatlabKeyBindings getManager() {
        return sManager;
    }

    /**
     * Records the action under its context and key, and tells the action both; an action without a name takes
     * the service's label of its key, the key in plain words ("save-as" gives "Save As").
     */
    public void addKeyBindingAndActionInfo(String context, String actionKey, Action action) {
        fActions.put(context + "/" + actionKey, action);
        action.putValue("ActionContext", context);
        action.putValue("ActionID", actionKey);
        if (action.getValue(Action.NAME) == null) {
            StringBuilder label = new StringBuilder();
            for (String word : actionKey.split("-")) {
                label.append(label.length() > 0 ? " " : "").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
            }
            action.putValue(Action.NAME, label.toString());
        }
    }

    /** Binds each key stroke of the action's context and key to its key in the map. */
    public void addKeyBindings(com.mathworks.mwswing.ExtendedAction action, InputMap map) {
        addKeyBindings(action.getContextID(), action.getActionID(), map);
    }

    /** Binds each key stroke of the context's action key to the action key in the map. */
    public void addKeyBindings(String context, String actionKey, InputMap map) {
        KeyBinding binding = KeyBindingRegistry.getInstance().getBindingFor(actionKey, context);
        for (KeyStroke stroke : binding.fStrokeList) {
            map.put(stroke, actionKey);
        }
    }

    /** Puts the action into the map under the action key it was recorded with. */
    public void addToActionMap(Action action, javax.swing.ActionMap map) {
        for (Map.Entry<String, Action> entry : fActions.entrySet()) {
            if (entry.getValue() == action) {
                map.put(entry.getKey().substring(entry.getKey().indexOf('/') + 1), action);
            }
        }
    }

    /** What the service knows of the action of that key. */
    public com.mathworks.mwswing.binding.ActionData getActionData(String actionKey) {
        return new com.mathworks.mwswing.binding.ActionData(actionKey);
    }
}
