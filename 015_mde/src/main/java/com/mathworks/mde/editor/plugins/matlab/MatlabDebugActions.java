/*
 * Builds three editor breakpoint actions: toggle, enable/disable and condition edit. Each one
 * forwards the editor's current line to the editor's breakpoint margin. All three go through a
 * shared base class, which registers a key binding under the MATLABEditor context using the
 * action's ID. The base class enables an action only when the editor has a FileStorageLocation,
 * and each factory then tags its action for menu merging.
 */
package com.mathworks.mde.editor.plugins.matlab;

import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.mde.desk.MLMenuMergeTag;
import com.mathworks.mde.editor.breakpoints.MatlabBreakpointMargin;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.services.binding.MatlabKeyBindings;
import com.mathworks.widgets.datamodel.FileStorageLocation;

import java.awt.event.ActionEvent;

public class MatlabDebugActions {
    /**
     * These IDs are the identifiers under which the key bindings are registered with
     * MatlabKeyBindings.
     */
    public static final String TOGGLE_BREAKPOINT_ID = "set-clear-breakpoint";
    public static final String ENABLE_BREAKPOINT_ID = "enable-disable-breakpoint";
    public static final String CONDITIONAL_BREAKPOINT_ID = "set-modify-breakpoint-condition";
    
    private MatlabDebugActions() {
    }
    
    public static MJAbstractAction createSetClearBreakpointAction(final Editor editor) {
        final MJAbstractAction breakpointAction = new MatlabAbstractDebugActions(TOGGLE_BREAKPOINT_ID, editor) {
            @Override
            public void actionPerformed(ActionEvent ignored) {
                // Uses the factory's editor parameter, which is the same object stored in fEditor.
                editor.getBreakpointMargin().toggle(editor.getLineNumber());
            }
        };
        MLMenuMergeTag.TOGGLE_BREAKPOINT.setTag(breakpointAction);
        return breakpointAction;
    }
    
    public static MJAbstractAction createEnableDisableBreakpointAction(final Editor editor) {
        final MJAbstractAction enableDisableBreakpointAction = new MatlabAbstractDebugActions(ENABLE_BREAKPOINT_ID, editor) {
            @Override
            public void actionPerformed(ActionEvent ignored) {
                int lineNumber = editor.getLineNumber();
                // The cast is needed because toggleEnablement and modifyCondition exist on
                // MatlabBreakpointMargin; any other margin type throws ClassCastException here.
                MatlabBreakpointMargin breakpointMargin = (MatlabBreakpointMargin) editor.getBreakpointMargin();
                breakpointMargin.toggleEnablement(lineNumber);
            }
        };
        MLMenuMergeTag.ENABLE_BREAKPOINT.setTag(enableDisableBreakpointAction   );
        return enableDisableBreakpointAction;

    }
    
    public static MJAbstractAction createSetConditionalBreakpointAction(final Editor editor) {
        final MJAbstractAction conditionalBreakpointAction = new MatlabAbstractDebugActions(CONDITIONAL_BREAKPOINT_ID, editor) {
            @Override
            public void actionPerformed(ActionEvent ignored) {
                MatlabBreakpointMargin breakpointMargin = (MatlabBreakpointMargin) editor.getBreakpointMargin();
                breakpointMargin.modifyCondition(editor.getLineNumber());
            }
        };
        MLMenuMergeTag.CONDITIONAL_BREAKPOINT.setTag(conditionalBreakpointAction);
        return conditionalBreakpointAction;
    }

    /**
     * Abstract base for Matlab breakpoint related actions.
     */
    private static abstract class MatlabAbstractDebugActions extends MJAbstractAction {
        protected final Editor fEditor;
        
        MatlabAbstractDebugActions(String actionID, Editor editor) {
            fEditor = editor;
            configureMatlabDebugContextKeyBinding(this, actionID);
            // The enabled state is set once here and is false for a null editor or for one whose
            // storage is not a FileStorageLocation.
            setEnabled(fEditor != null && (fEditor.getStorageLocation() instanceof FileStorageLocation));
        }
    }

    private static void configureMatlabDebugContextKeyBinding(MJAbstractAction action, String actionID) {
        // Registers the action and its ID in the "MATLABEditor" binding context of the shared key
        // binding manager.
        MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("MATLABEditor", actionID, action);
    }
}
