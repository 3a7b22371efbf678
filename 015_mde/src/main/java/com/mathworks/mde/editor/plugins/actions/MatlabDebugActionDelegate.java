/*
 * Offers MATLAB debugger actions for every editor, because wouldLikeToHandle always returns true,
 * and builds a fresh MatlabDebuggerActions object each time actions are requested.
 */
package com.mathworks.mde.editor.plugins.actions;

import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.matlab.api.editor.actions.DebugActionDelegate;
import com.mathworks.matlab.api.editor.actions.DebuggerActions;
import com.mathworks.mde.editor.plugins.matlab.MatlabDebugActions;

public class MatlabDebugActionDelegate implements DebugActionDelegate {

    public int getPriority() {
        return 0;
    }

    @Override
    public boolean wouldLikeToHandle(Editor editor) {
        return true;
    }

    @Override
    public DebuggerActions getDebuggerActions(Editor editor) {
        // A new instance is built on every call, and the editor argument is not used.
        return new MatlabDebugActions.MatlabDebuggerActions();
    }
}
