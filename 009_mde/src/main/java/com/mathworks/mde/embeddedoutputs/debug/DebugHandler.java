/*
 * Tracks how deeply the MATLAB debugger is nested, and calls MATLAB functions when execution stops
 * in or continues from the debugger at one depth. A single instance holds the depth counter and
 * two listeners. The static enable and disable add or remove these listeners on the event manager
 * under both the permanent and the temporary tag of each event. Enter events raise the counter
 * before the depth check and continue events lower it after the check, so both calls fire at depth
 * 2.
 */
package com.mathworks.mde.embeddedoutputs.debug;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabException;
import com.mathworks.mvm.MvmSession;
import com.mathworks.mvm.eventmgr.MvmDynamicEvent;
import com.mathworks.mvm.eventmgr.MvmListener;
import com.mathworks.util.Log;

public class DebugHandler {
    private static final String DBSTOP_FUNCTION = "matlab.internal.editor.debug.DebugManager.doDBStop"; //$NON-NLS-1$
    private static final String DBCONTINUE_FUNCTION = "matlab.internal.editor.debug.DebugManager.doDBCont"; //$NON-NLS-1$

    private static final String CONTINUE_EVENT_TAG_TEMPORARY = "::MathWorks::lxe::ContinueExecutionEvent"; //$NON-NLS-1$
    private static final String CONTINUE_EVENT_TAG = "::MathWorks::ExecutionEvents::ContinueExecutionEvent"; //$NON-NLS-1$
    private static final String ENTER_EVENT_TAG_TEMPORARY = "::MathWorks::lxe::EnterDebuggerEvent"; //$NON-NLS-1$
    private static final String ENTER_EVENT_TAG = "::MathWorks::ExecutionEvents::EnterDebuggerEvent"; //$NON-NLS-1$

    private final MvmListener<MvmDynamicEvent> enterDebugListener;
    private final MvmListener<MvmDynamicEvent> continueDebugListener;

    private static final Object[] EMPTY_ARGS = new Object[0];

    /**
     * Current nesting depth: each enter event raises it, each continue event lowers it, and each
     * enable resets it to 0.
     */
    private int DebuggerLevels = 0;
    /**
     * Static flag that turns repeated enable or disable calls into no-ops, so listeners are not
     * added or removed twice.
     */
    private static boolean isEnabled = false;
    private final static DebugHandler DEBUG_ADAPTER = new DebugHandler();

    private DebugHandler() {
        enterDebugListener = createEnterDebugListener();
        continueDebugListener = createContinueDebugListener();
    }

    public static void enable() {
        if (!isEnabled) {
            DEBUG_ADAPTER.reset();
            DEBUG_ADAPTER.enableListeners();
            isEnabled = true;
        }
    }

    public static void disable() {
        if (isEnabled) {
            DEBUG_ADAPTER.disableListeners();
            isEnabled = false;
        }
    }

    public void enableListeners() {
        MvmSession.getEventMgr().addMvmListener(enterDebugListener, ENTER_EVENT_TAG);
        MvmSession.getEventMgr().addMvmListener(continueDebugListener, CONTINUE_EVENT_TAG);

        // Also listen for the temporary variants of the same events.
        MvmSession.getEventMgr().addMvmListener(enterDebugListener, ENTER_EVENT_TAG_TEMPORARY);
        MvmSession.getEventMgr().addMvmListener(continueDebugListener, CONTINUE_EVENT_TAG_TEMPORARY);
    }

    public void disableListeners() {
        MvmSession.getEventMgr().removeMvmListener(enterDebugListener, ENTER_EVENT_TAG);
        MvmSession.getEventMgr().removeMvmListener(continueDebugListener, CONTINUE_EVENT_TAG);
        MvmSession.getEventMgr().removeMvmListener(enterDebugListener, ENTER_EVENT_TAG_TEMPORARY);
        MvmSession.getEventMgr().removeMvmListener(continueDebugListener, CONTINUE_EVENT_TAG_TEMPORARY);
    }

    public void reset() {
        DebuggerLevels = 0;
    }

    private MvmListener<MvmDynamicEvent> createEnterDebugListener() {
        return new MvmListener<MvmDynamicEvent>() {
            @Override
            public void mvmChanged(MvmDynamicEvent event) {
                // Incrementing first means an enter from depth 1 reaches 2 and triggers the stop
                // call, while an enter from depth 0 reaches 1 and does nothing.
                ++DebuggerLevels;
                doDBStop();
            }
        };
    }

    private MvmListener<MvmDynamicEvent> createContinueDebugListener() {
        return new MvmListener<MvmDynamicEvent>() {
            @Override
            public void mvmChanged(MvmDynamicEvent event) {
                // Calling before decrementing means a continue at depth 2 triggers the continue
                // call and then drops to 1, while a continue at depth 3 drops to 2 without a call.
                doDBCont();
                --DebuggerLevels;
            }
        };
    }

    public void doDBStop() {
        if (!isFirstLevelDebugSession()) {
            return;
        }

        callMATLAB(DBSTOP_FUNCTION);
    }

    public void doDBCont() {
        if (!isFirstLevelDebugSession()) {
            return;
        }

        callMATLAB(DBCONTINUE_FUNCTION);
    }

    private boolean isFirstLevelDebugSession() {
        // The first-level debug session is the one at debugger level 2.
        return DebuggerLevels == 2;
    }

    /**
     * Evaluates the named MATLAB function with no arguments and no outputs; exceptions other than
     * MatlabException are logged.
     */
    private static void callMATLAB(String function) {
        try {
            Matlab.mtFevalForDebug(function, EMPTY_ARGS, 0);
        } catch (MatlabException e) {
            // MATLAB errors are ignored
        } catch (Exception e) {
            Log.logException(e);
        }
    }
}
