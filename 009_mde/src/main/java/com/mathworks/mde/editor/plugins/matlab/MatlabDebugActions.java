/*
 * Builds Swing actions for the MATLAB editor's debugging commands. The three editor actions share
 * MatlabAbstractDebugActions, which registers key-binding info under the "MATLABEditor" context
 * and enables the action only when the editor is backed by a file. Each of them acts on the caret
 * line through the editor's breakpoint margin and is tagged for menu merging. The four stop-if
 * actions take no editor: each reads its own selected state and sends the matching stop-if setting
 * to MATLAB.
 */
package com.mathworks.mde.editor.plugins.matlab;

import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.mde.desk.MLMenuMergeTag;
import com.mathworks.mde.editor.breakpoints.MatlabBreakpointMargin;
import com.mathworks.mlservices.MatlabDebugServices;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.services.binding.MatlabKeyBindings;
import com.mathworks.widgets.datamodel.FileStorageLocation;

import java.awt.event.ActionEvent;

public class MatlabDebugActions {
    /**
     * These IDs serve both as action IDs and as key-binding lookup keys in the "MATLABEditor"
     * context.
     */
    public static final String TOGGLE_BREAKPOINT_ID = "set-clear-breakpoint";
    public static final String ENABLE_BREAKPOINT_ID = "enable-disable-breakpoint";
    public static final String CONDITIONAL_BREAKPOINT_ID = "set-modify-breakpoint-condition";
    
    private MatlabDebugActions() {
    }

    public static MJAbstractAction createSetClearBreakpointAction(final Editor editor) {
        // The action is tagged after construction, so the key binding is already registered by the
        // base constructor.
        MJAbstractAction setClearAction = new MatlabAbstractDebugActions(TOGGLE_BREAKPOINT_ID, editor) {
            public void actionPerformed(ActionEvent e) {
                editor.getBreakpointMargin().toggle(editor.getLineNumber());
            }
        };
        MLMenuMergeTag.TOGGLE_BREAKPOINT.setTag(setClearAction);
        return setClearAction;
    }

    public static MJAbstractAction createEnableDisableBreakpointAction(final Editor editor) {
        MJAbstractAction enableDisableBreakpointAction =  new MatlabAbstractDebugActions(ENABLE_BREAKPOINT_ID, editor) {
            public void actionPerformed(ActionEvent e) {
                // Assumes the margin is a MatlabBreakpointMargin; any other margin type causes a
                // ClassCastException here.
                int lineNumber = editor.getLineNumber();
                ((MatlabBreakpointMargin)editor.getBreakpointMargin()).toggleEnablement(lineNumber);
            }
        };
        MLMenuMergeTag.ENABLE_BREAKPOINT.setTag(enableDisableBreakpointAction);
        return enableDisableBreakpointAction;

    }
    
    public static MJAbstractAction createSetConditionalBreakpointAction(final Editor editor) {
        MJAbstractAction conditionalBreakpointAction =  new MatlabAbstractDebugActions(CONDITIONAL_BREAKPOINT_ID, editor) {
            public void actionPerformed(ActionEvent e) {
                ((MatlabBreakpointMargin)editor.getBreakpointMargin()).modifyCondition(editor.getLineNumber());
            }
        };
        MLMenuMergeTag.CONDITIONAL_BREAKPOINT.setTag(conditionalBreakpointAction);
        return conditionalBreakpointAction;
    }


    public static MJAbstractAction createDBStopIfErrorAction() {
        
        return new MJAbstractAction() {
            public void actionPerformed(ActionEvent e) {
                MatlabDebugServices.MatlabStopIf msi = new MatlabDebugServices.MatlabStopIf();
                // isSelected reflects the toggle state of this action. A selected action sends 1
                // to turn the setting on, and an unselected one sends 0.
                msi.setStopIfError(isSelected() ? 1 : 0, null);
                msi.sendToMATLAB();
            }
        };
    }
    
    public static MJAbstractAction createDbStopIfCaughtErrorAction() {
        return new MJAbstractAction() {
            public void actionPerformed(ActionEvent e) {
                MatlabDebugServices.MatlabStopIf msi = new MatlabDebugServices.MatlabStopIf();
                msi.setStopIfCaughtError(isSelected() ? 1 : 0, null);
                msi.sendToMATLAB();
            }
        };
    }
    
    public static MJAbstractAction createDBStopIfWarningAction() {
        return new MJAbstractAction() {
            public void actionPerformed(ActionEvent e) {
                MatlabDebugServices.MatlabStopIf msi = new MatlabDebugServices.MatlabStopIf();
                msi.setStopIfWarning(isSelected() ? 1 : 0, null);
                msi.sendToMATLAB();
            }
        };
    }
    
    public static MJAbstractAction createDBStopIfNanInfAction() {
        return new MJAbstractAction() {
            public void actionPerformed(ActionEvent e) {
                MatlabDebugServices.MatlabStopIf msi = new MatlabDebugServices.MatlabStopIf();
                // The NaN/Inf setter takes only the flag, with no second argument as in the other
                // stop-if calls.
                msi.setStopIfNanInf(isSelected() ? 1 : 0);
                msi.sendToMATLAB();
            }
        };
    }
    
    /**
     * Holds the editor for subclasses and performs the shared setup in the constructor, so every
     * subclass instance gets the key binding and enablement.
     */
    private static abstract class MatlabAbstractDebugActions extends MJAbstractAction {
        protected final Editor fEditor;

        MatlabAbstractDebugActions(String actionId, Editor editor) {
            fEditor = editor;
            configureMatlabDebugContextKeyBinding(this, actionId);
            // A null editor or a storage location other than a file yields a disabled action.
            // Enablement is computed once and not re-evaluated here.
            setEnabled(fEditor != null && fEditor.getStorageLocation() instanceof FileStorageLocation);
        }
    }

    private static void configureMatlabDebugContextKeyBinding(MJAbstractAction action, String actionId) {
        MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("MATLABEditor", actionId, action);
    }
}
