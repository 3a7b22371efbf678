/*
 * Holds static, editor-wide state about MATLAB debugging and helpers for the editor's environment.
 * When MATLAB is available, class initialization registers a debug observer that records
 * debug-mode changes. On each debugger stop or stack up/down change, that observer opens the file
 * at the reported line through the external editor interface on the event dispatch thread.
 * Initialization also registers preference listeners that reload that interface. Other helpers
 * choose the desktop and MATLAB root for standalone or embedded use, list class names when the
 * builtin editor is chosen, and select the desktop client holding a text component before focusing
 * it.
 */
package com.mathworks.mde.editor;

import com.mathworks.jmi.Matlab;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mlservices.MatlabDebugAdapter;
import com.mathworks.mlservices.MatlabDebugObserver;
import com.mathworks.mlservices.MatlabDebugServices;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.desk.DTClientBase;
import com.mathworks.mwswing.desk.Desktop;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;

import java.awt.Component;

import javax.swing.text.JTextComponent;

/**
 * API for interfacing with the Editor.
 */
public class EditorApplication {
    //==============================================================================================
    //  ==========================  DATA  ==========================
    //
    //==============================================================================================

    /**
     * Set once the debug observer has been notified of a debug mode change.
     */
    private static volatile boolean sDBStopRegistered = false;

    /**
     * Written by the debug observer and setInDebugMode, read by getInDebugMode. Being volatile, a
     * value written on one thread is seen by readers on another.
     */
    private static volatile boolean sWeDebugging = false;

    //
    //  sDebugActivate records whether the last stop from native code
    //  requested activation of the debugged document.
    //
    static boolean sDebugActivate = false;

    // When MATLAB is available, follow debugger stops and stack changes, and
    // reload the external editor whenever the editor preferences change.
    static {
        // Runs once, at class load. Without MATLAB nothing is registered, so sWeDebugging stays
        // false and sDBStopRegistered stays false.
        if (EditorUtils.isMatlabAvailable()) {
            addDebugObserver(new MatlabDebugAdapter() {
                @Override
                public void doDBStop(final String fullPath, final int lineNo) {
                    debugStackChanged(fullPath, lineNo);
                }

                @Override
                public void doDbupDbdownChange(final String fullPath, final int lineNo) {
                    debugStackChanged(fullPath, lineNo);
                }

                @Override
                public void doDebugMode(boolean debugMode) {
                    // Once set, debugStopFromCCode no longer opens documents itself, leaving that
                    // to the observer's stop handling.
                    EditorApplication.sDBStopRegistered = true;
                    sWeDebugging = debugMode;
                }
            });

            // One listener serves both preference keys, so a change to either reloads the external
            // editor interface.
            final PrefListener extEditorPrefListener = new ExtEditorPrefListener();
            Prefs.addListener(extEditorPrefListener, "EditorBuiltinEditor");
            Prefs.addListener(extEditorPrefListener, "EditorOtherEditor");
        }
    }

    static void addDebugObserver(final MatlabDebugObserver observer) {
        MatlabDebugServices.addDefaultObserverListener(observer);
    }

    static void removeDebugObserver(final MatlabDebugObserver observer) {
        MatlabDebugServices.removeDefaultObserverListener(observer);
    }

    private EditorApplication() {
    }


    //==============================================================================================
    //  ==========================  STATIC METHODS  ==========================
    //
    //==============================================================================================

    static Desktop getParentDesktop() {
        // Standalone mode uses the editor's own desktop; otherwise the editor lives in the MATLAB
        // desktop.
        if (EditorUtils.isStandalone()) {
            return EditorDesktop.getInstance();
        } else {
            return MLDesktop.getInstance();
        }
    }

    static String matlabRoot() {
        // Falls back to the standalone root when no MATLAB session is available.
        if (Matlab.isMatlabAvailable()) {
            return Matlab.matlabRoot();
        }

        return EditorStandalone.matlabRoot();
    }

    private static void setInDebugMode(final boolean inDebugMode) {
        sWeDebugging = inDebugMode;
    }

    /**
     * Provides a way of determining whether or not the editor thinks that MATLAB is in the debug state.
     *
     * @return {@code true} if the last debug mode notification reported debug mode
     */
    static boolean getInDebugMode() {
        return sWeDebugging;
    }

    private static void debugStopFromCCode(final String fullPath, final int lineNo, boolean debugActivate) {
        // Always records the activation flag. It opens the file only if no debug-mode notification
        // has arrived and graphical debugging is enabled, so the observer path takes over once
        // registered.
        sDebugActivate = debugActivate;

        if (!sDBStopRegistered && MatlabDebugServices.isGraphicalDebuggingEnabled()) {
            EditorServices.getInstance().openDocumentToLine(fullPath, lineNo, true, true);
        }
    }

    static String intlString(final String s) {
        return EditorUtils.lookup(s);
    }

    //==============================================
    //  Extended Editor Interface Preference Listener
    //==============================================
    private static class ExtEditorPrefListener implements PrefListener {
        @Override
        public void prefChanged(final PrefEvent aPrefEvent) {
            EditorServices.loadEEIEditor();
        }
    }
    //==============================================

    private static void debugStackChanged(final String fullPath, final int lineNo) {
        // Read on the calling thread before switching threads, so the check reflects the state
        // when the stop was reported.
        final boolean inKeyboardMode = MatlabDebugServices.isMatlabKeyboardMode();
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                // Loads the external editor interface lazily on first use, then reuses the same
                // instance.
                if (EditorServices.sEEIEditor == null) {
                    EditorServices.loadEEIEditor();
                }
                if (!inKeyboardMode) {
                    EditorServices.sEEIEditor.openDocumentForDebug(MFilePathUtil.mapPFileToMFile(fullPath), lineNo + 1);
                }
            }
        });
    }

    public static String[] getClassNames() {
        // Returns an empty array, never null, when the builtin editor is off.
        if (EditorOptions.getBuiltinEditor()) {
            return new String[]{"com.mathworks.mde.editor.EditorSyntaxTextPane",
                "com.mathworks.mde.editor.EditorViewContainer",
                "com.mathworks.mde.editor.breakpoints.BreakpointDisplay",
                "com.mathworks.mde.editor.ExecutionArrowDisplay",
                "com.mathworks.mde.editor.EditorView",
                "com.mathworks.mde.editor.EditorDocument",
                "com.mathworks.mde.editor.Codepad",
                "com.mathworks.mlwidgets.stack.StackComboBox",
                "com.mathworks.widgets.SyntaxTextPane",
                "com.mathworks.widgets.text.PrintableDocument",
                "com.mathworks.widgets.text.TextDragAndDrop",
                "com.mathworks.widgets.text.MWKit",
                "com.mathworks.widgets.text.MWEditorUI",
                "com.mathworks.widgets.text.MWStatusBar",
                "com.mathworks.widgets.text.MWToolTipSupport",
                "com.mathworks.widgets.text.mcode.MFormatter",
                "com.mathworks.widgets.text.mcode.CmdManager",
                "com.mathworks.widgets.text.mcode.MSyntaxSupport",
                "com.mathworks.mwswing.undo.MUndoManager",
                "org.netbeans.editor.ActionFactory",
                "org.netbeans.editor.BaseKit",
                "org.netbeans.editor.AcceptorFactory",
                "org.netbeans.editor.FinderFactory",
                "org.netbeans.editor.Registry",
                "org.netbeans.editor.LineRootElement",
                "org.netbeans.editor.MarkChain",
                "org.netbeans.editor.FindSupport",
                "org.netbeans.editor.ext.ExtKit",
                "org.netbeans.editor.MultiKeymap",
                "org.netbeans.editor.LeafView",
                "org.netbeans.editor.SettingsUtil",
                "org.netbeans.editor.Analyzer",
                "org.netbeans.editor.FontMetricsCache",
                "org.netbeans.editor.Annotations",
                "org.netbeans.editor.ext.plain.PlainSyntax",
                "org.netbeans.editor.DrawEngine",
                "org.netbeans.editor.DrawEngineLineView",
                "org.netbeans.editor.DrawLayerList",
                "org.netbeans.editor.GapStart",
                "org.netbeans.editor.DocumentContent",
                "org.netbeans.editor.FixLineSyntaxState"};
        } else {
            return new String[0];
        }
    }

    static boolean activateComponent(final JTextComponent comp) {
        boolean focusRequested = false;
        Component ancestor = comp.getParent();
        // Walks up the parent chain until it finds a DTClientBase or runs out of parents.
        while (!(ancestor instanceof DTClientBase) && ancestor != null) {
            ancestor = ancestor.getParent();
        }
        // If the component sits inside no desktop client, nothing is selected and false is
        // returned without requesting focus.
        if (ancestor != null) {
            getParentDesktop().setClientSelected(ancestor, true);
            // The client is selected before focus is requested, so the request targets a shown
            // client; the result is requestFocusInWindow's own answer.
            focusRequested = comp.requestFocusInWindow();
        }
        return focusRequested;
    }
}
//=====================================================================================================
