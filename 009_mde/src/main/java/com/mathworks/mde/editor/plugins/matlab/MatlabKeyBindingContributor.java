/*
 * Contributes MATLAB debugging and run shortcuts to M-code editors when the desktop uses the
 * toolstrip. buildInputMap puts each contributed action into the given ActionMap under its action
 * ID. It then copies the key strokes bound to that ID in the "MATLABEditor" context into a fresh
 * input map, which it returns.
 */
package com.mathworks.mde.editor.plugins.matlab;

import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.matlab.api.editor.actions.KeyBindingContributor;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mwswing.MInputMap;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.services.binding.MatlabKeyBindings;

import javax.swing.ActionMap;

public class MatlabKeyBindingContributor implements KeyBindingContributor {

    @Override
    public boolean isApplicable(Editor editor) {
        // Both conditions must hold; a non-M-code editor or a desktop without the toolstrip gets
        // no contribution.
        return editor.isMCode() && MLDesktop.getInstance().useToolstrip();
    }

    @Override
    public MInputMap buildInputMap(Editor editor, ActionMap actionMap) {
        MInputMap inputMap = new MInputMap();

        for (MJAbstractAction action : getActionsToContribute(editor)) {
           //register the new action
            actionMap.put(action.getActionID(), action);

            //get keybindings from the action ID and add to inputMap
            String mapID = "MATLABEditor";
            // The same context name is used when the breakpoint actions register themselves, so
            // lookups by action ID find their bindings.
            MatlabKeyBindings.getManager().addKeyBindings(mapID, action.getActionID(), inputMap);
        }

        return inputMap;
    }
    
    /**
     * New action instances are built on every call. Building the breakpoint actions also registers
     * key-binding info for their IDs.
     */
    private static MJAbstractAction[] getActionsToContribute(Editor editor) {
        return new MJAbstractAction[] {
                MatlabDebugActions.createSetClearBreakpointAction(editor),
                MatlabDebugActions.createSetConditionalBreakpointAction(editor),
                MatlabDebugActions.createEnableDisableBreakpointAction(editor),
                MatlabMenuContributor.createRunOrContinueAction(editor),
                MatlabMenuContributor.createGoUntilAction(editor)
        };
    }

}
