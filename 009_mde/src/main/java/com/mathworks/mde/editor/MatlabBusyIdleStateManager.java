package com.mathworks.mde.editor;

import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.mlservices.MLExecutionEvent;
import com.mathworks.mlservices.MLExecutionListener;

import javax.swing.event.ChangeEvent;

/**
 * The busy or idle state of MATLAB, as the engine's execution events report it: busy while a command
 * runs.
 */
public final class MatlabBusyIdleStateManager extends BusyIdleStateManager implements MLExecutionListener {
    private static MatlabBusyIdleStateManager sInstance;

    private MatlabBusyIdleStateManager() {
    }

    public static synchronized MatlabBusyIdleStateManager getInstance() {
        if (sInstance == null) {
            sInstance = new MatlabBusyIdleStateManager();
            MLExecuteServices.addMLExecutionListener(sInstance);
        }
        return sInstance;
    }

    public void stateChanged(ChangeEvent event) {
        if (event instanceof MLExecutionEvent) {
            setBusy(((MLExecutionEvent) event).isCommandBusy());
        }
    }
}
