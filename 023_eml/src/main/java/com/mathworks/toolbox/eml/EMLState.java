/*
 * Tracks the editing and debugging state of one document and tells registered listeners when it
 * changes. Most predicates do not store their answers: each call reads the UI state code, library
 * and script flags, and debuggability from the document's active and parent machines. The lock
 * flag, the document's dirty flag, the debug arrow and the chart's debuggability are held locally.
 * Each setter fires an event only when its value actually changes. Events carry bit flags and run
 * later on the Swing event thread, where listeners registered in the meantime are merged in first.
 */
package com.mathworks.toolbox.eml;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.SwingUtilities;

public final class EMLState {
    // ui state
    final static int HIDDEN_STATE = 0;
    /**
     * These codes are compared with activeMachine().getUIState(); in uiStateIsLocked, only
     * IDLE_STATE leaves the UI unlocked.
     */
    final static int IDLE_STATE = 1;
    final static int RUN_STATE = 2;
    final static int BUILD_STATE = 3;
    final static int RUN_PAUSE_STATE = 4;
    final static int DEBUG_PAUSE_STATE = 5;
    final static int BUILD_PAUSE_STATE = 6;

    private EMLDocumentApi fDocument;

    // gui state
    private boolean fLocked;
    private boolean fDocumentDirty;
    private int fDebugArrowStyle;
    private int fDebugArrowLineNum;
    private boolean fDebuggableChart;

    /**
     * fListeners receive events, while fWaitingListeners holds new registrations until the next
     * fired event merges them in.
     */
    private Collection fListeners;
    private Collection fWaitingListeners;

    EMLDocumentApi document() {
        return fDocument;
    }

    EMLMachineApi activeMachine() {
        return fDocument.activeMachine();
    }

    boolean hasActiveMachine() {
        // An active machine id of -1 means there is no active machine.
        return fDocument.activeMachine().id().intValue() != -1;
    }

    EMLMachineApi parentMachine() {
        return fDocument.parentMachine();
    }

    /**
     * Reads fListeners when it runs, not when it is created, so an event queued before
     * removeAllListeners reaches no one.
     */
    class FiredEvent extends EMLStateEvent implements Runnable {
        public void run() {
            synchronized(fWaitingListeners) {
                // Listeners can register from inside a callback.
                if (!fWaitingListeners.isEmpty()) {
                    // Merging happens before the loop, so a listener added during a callback is
                    // not called for the current event, only for later ones.
                    fListeners.addAll(fWaitingListeners);
                    fWaitingListeners.clear();
                }
            }
            Iterator it = fListeners.iterator();
            while (it.hasNext()) {
                // Checked before each listener, so once the event is consumed the remaining
                // listeners are skipped.
                if (wasConsumed()) {
                    break;
                }
                EMLStateListener l = (EMLStateListener)it.next();
                l.emlStateChanged(this);
            }
        }

        FiredEvent(EMLState s, int flags) {
            super(s, flags);
        }
    }

    private void fireChange(int flags) {
        // Listeners are called later on the Swing event thread, not during this call, so state may
        // have changed again before they run.
        SwingUtilities.invokeLater(new FiredEvent(this, flags));
    }

    /**
     * Any code not listed, including IDLE_STATE, falls to the default case and gives false.
     */
    private boolean uiStateIsLocked() {
        switch (getUIState()) {
        case EMLState.HIDDEN_STATE:
        case EMLState.RUN_STATE:
        case EMLState.BUILD_STATE:
        case EMLState.RUN_PAUSE_STATE:
        case EMLState.DEBUG_PAUSE_STATE:
        case EMLState.BUILD_PAUSE_STATE:
            return true;
        default:
            return false;
        }
    }
    
    /**
     * The event is fired only on the clean-to-dirty transition, so repeated calls fire nothing;
     * for scripts, MATLAB is also told.
     */
    void makeDocumentDirty() {
        if (!fDocumentDirty) {
            fDocumentDirty = true;
            if (isScript()) {
                EMLMan.script_dirty(document().id());
            }
            fireChange(64);
        }     
    }

    void makeDocumentClean() {
        if (fDocumentDirty) {
            fDocumentDirty = false;
            fDocument.getSyntaxPane().setUndoCleanMarker();
             if (isScript()) {
                EMLMan.script_clean(document().id());
            }
            fireChange(64);
        }
    }

    // sets fLocked to true
    void lock() {
        if (!fLocked) {
            fLocked = true;
            fireChange(32);
        }        
    }

    // sets fLocked to false
    void unlock() {
        if (fLocked) {
            fLocked = false;
            fireChange(32);
        }        
    }

    void fireMachineChange(int flags) {
        // The machine bit is ORed with the caller's flags; for example, flags 4 becomes 0x84
        // (132).
        fireChange(0x80 | flags);
    }
    
    void changeTitle() {
        fireChange(4);
    }

    void changeText() {
        fireChange(8);
    }

    /**
     * Always stores the new values and reports whether they differ: after (1,10), passing (1,10)
     * returns false and (2,10) returns true.
     */
    boolean setDebugArrowSilent(int style, int lineNum) {
        boolean changed = true;
        if (lineNum == fDebugArrowLineNum && style == fDebugArrowStyle) {
            changed = false;
        }
        fDebugArrowLineNum = lineNum;
        fDebugArrowStyle = style;
        return changed;
    }

    void setDebugArrow(int style, int lineNum) {
        if (setDebugArrowSilent(style, lineNum)) {
            fireChange(512);
        }
    }
    
    void initialization_complete() {
        fireChange(1);
    }

    void terminate() {
        fireChange(2);
    }

    boolean isModelDirty() {
        return activeMachine().isDirty();
    }

    boolean isDocumentDirty() {
        return fDocumentDirty;
    }

    boolean isDirty() {
        // For a script only the document counts; otherwise an unsaved model or document makes it
        // dirty.
        return isScript() ? isDocumentDirty() :
            isModelDirty() || isDocumentDirty();
    }

    boolean isLibrary() {
        return parentMachine().isLibrary();
    }

    boolean isLibraryReal() {
        // Compares machine references with ==, not by id.
        return isLibrary() && activeMachine() == parentMachine();
    }

    boolean isLibraryLink() {
        return parentMachine().isLibrary() && activeMachine() != parentMachine();
    }

    // in library document
    boolean isInLibrary() {
        return activeMachine().isLibrary();
    }

    boolean isScript() {
        return parentMachine().isScript();
    }

    boolean isLibraryMFile() {
        return document().isLibraryMFile();
    }

    boolean isLocked() {
        // Locked by an explicit lock, by any non-idle UI state, or by viewing a library link.
        return fLocked || uiStateIsLocked() || isLibraryLink();
    }

    boolean isHidden() {
        return getUIState() == HIDDEN_STATE;
    }

    boolean isIdle() {
        return getUIState() == IDLE_STATE;
    }

    boolean isBuilding() {
        return getUIState() == BUILD_STATE;
    }

    boolean isRunning() {
        return getUIState() == RUN_STATE;
    }

    // at ui_state = run_pause_state
    boolean isRunPaused() {
        return getUIState() == RUN_PAUSE_STATE;
    }

    boolean isDebugPaused() {
        return getUIState() == DEBUG_PAUSE_STATE;
    }

    boolean isBuildPaused() {
        return getUIState() == BUILD_PAUSE_STATE;
    }

    boolean isPaused() {
        return isRunPaused() || isBuildPaused() || isDebugPaused();
    }

    boolean inDebugging() {
        // A build pause counts whether or not anything is debuggable; a debug pause counts only
        // when both chart and machine are debuggable.
        return isBuildPaused() || (isDebuggable() && isDebugPaused());
    }

    boolean inDebuggingHere() {
        // Line number 0 means no debug arrow is shown, and 0 is also its initial value.
        return inDebugging() && debugArrowLineNum() != 0;
    }

    boolean isDebuggable() {
        return isDebuggableChart() && isDebuggableMachine();
    }

    boolean isDebuggableChart() {
        return fDebuggableChart;
    }

    boolean isDebuggableMachine() {
        return activeMachine().isDebuggable();
    }

    void setDebuggableChart(boolean b) {
        boolean oldDebuggableChart = fDebuggableChart;
        fDebuggableChart = b;
        // Fires 256 only when the value actually flips.
        if (oldDebuggableChart != b) {
            fireChange(256);
        }
    }

    int debugArrowStyle() {
        return fDebugArrowStyle;
    }

    int debugArrowLineNum() {
        return fDebugArrowLineNum;
    }

    void addListener(EMLStateListener l) {
        // no 'removeListener' function
        synchronized(fWaitingListeners) {
            fWaitingListeners.add(l);
        }
    }

    /**
     * Replaces both collections, so every previous listener stops receiving events, including
     * events already queued.
     */
    synchronized void removeAllListeners() {
        fListeners = new Vector();
        fWaitingListeners = new Vector();
    }

    boolean isRunnable() {
        return hasActiveMachine() && isBreakable();
    }

    boolean isStoppable() {
        return !isLibraryReal() && !isLibraryMFile() && (isRunning() || isPaused());
    }
    
    boolean isBuildable() {
        // A real library is never runnable, since isBreakable excludes it, but the second term
        // still makes it buildable.
        return (isRunnable() && !isLibraryLink()) || isLibraryReal();
    }

    boolean isBreakable() {
        // Breakable when idle or paused; isStoppable instead needs running or paused.
        return !isLibraryReal() && !isLibraryMFile() && (isIdle() || isPaused());
    }

    int getUIState() {
        return activeMachine().getUIState();
    }

    EMLState(EMLDocumentApi document) {
        fDocument = document;

        fLocked = false;
        fDocumentDirty = false;
        fDebugArrowStyle = 0;
        fDebugArrowLineNum = 0;
        fDebuggableChart = true;
        
        fListeners = new Vector();
        fWaitingListeners = new Vector();
    }
}
