package com.mathworks.mde.embeddedoutputs.evaluation;

import com.mathworks.mde.embeddedoutputs.RegionData;
import com.mathworks.mvm.MVM;
import com.mathworks.mvm.exec.FutureFevalResult;
import com.mathworks.mvm.exec.MatlabExecutor;
import com.mathworks.mvm.exec.MatlabFevalRequest;
import com.mathworks.mvm.exec.MvmExecutionException;
import com.mathworks.util.Log;

import java.util.List;

/**
 * Manages calls to the workspace to handle increasing the region counter when we begin an evaluation and to
 * increase the state counter when the evaluation has been completed.
 * <p>
 * Also handles clearing states once we are done with them.
 */
public final class StateManager {
    private static final String UPDATE_CODE_REGIONS_FUNCTION = "matlab.internal.editor.WorkspaceStateManager.updateCodeRegions"; //$NON-NLS-1$
    private static final String UPDATE_STATE_FUNCTION = "matlab.internal.editor.WorkspaceStateManager.updateState"; //$NON-NLS-1$
    private static final String CLEAR_STATES_FUNCTION = "matlab.internal.editor.WorkspaceStateManager.clearStates"; //$NON-NLS-1$
    private final String fUniqueId;
    private final MVM fMvm;

    public StateManager(String uniqueId, MVM mvm) {
        this.fMvm = mvm;
        this.fUniqueId = uniqueId;
    }

    /**
     * Clears saved states in MATLAB workspace
     */
    private void clearStates() {
        MatlabExecutor executor = fMvm.getExecutor();
        Object[] feval = new Object[]{fUniqueId};
        // Zero outputs are requested. Failures are logged or swallowed and never thrown.
        MatlabFevalRequest request = new MatlabFevalRequest(CLEAR_STATES_FUNCTION, 0, feval);
        FutureFevalResult futureEvalResult = executor.submit(request);


        try {
            futureEvalResult.get();
        } catch (InterruptedException ignored) {
            //swallow interrupted exception
        } catch (MvmExecutionException mvmExecutionException) {
            Log.logException(mvmExecutionException);
        }

    }

    /**
     * Calls to MATLAB to notify that we are about to start evaluating code
     *
     * @return out region number
     */
    public int updateRegionsAndGetStartNumber(List<RegionData> regionList, boolean clearFigures) {
        MatlabExecutor executor = fMvm.getExecutor();
        Object[] feval = new Object[]{fUniqueId, regionList.toArray(new RegionData[regionList.size()])};
        // One output is requested: the region number MATLAB returns.
        MatlabFevalRequest request = new MatlabFevalRequest(UPDATE_CODE_REGIONS_FUNCTION, 1, feval);
        FutureFevalResult futureEvalResult = executor.submit(request);
        Object evalResultsOut;
        int out_regionNumber;

        try {
            // Any failure, interruption included, makes evaluation start from region 0.
            evalResultsOut = futureEvalResult.get();
        } catch (Throwable t) {
            return 0;
        }

        // The result is a double array and only its first element is used.
        out_regionNumber = (int) ((double[]) (evalResultsOut))[0];

        // With clearFigures set, the start is always 0, whatever MATLAB returned.
        if (clearFigures) {
            return 0;

        } else {
            // MATLAB region numbers are one-based
            return out_regionNumber - 1;
        }
    }

    /**
     * Snapshot state for when the region evaluates so we can diff correctly
     *
     * @param regionNumber region number that was just evaluated
     */
    public void snapshotStateForRegion(int regionNumber) {
        MatlabExecutor executor = fMvm.getExecutor();
        // MATLAB expects one-based numbers, so region 0 is sent as 1.
        Object[] feval = new Object[]{fUniqueId, regionNumber + 1};
        MatlabFevalRequest request = new MatlabFevalRequest(UPDATE_STATE_FUNCTION, 0, feval);
        FutureFevalResult futureEvalResult = executor.submit(request);

        try {
            futureEvalResult.get();
        } catch (InterruptedException ignored) {
            //swallow interrupted exception
        } catch (MvmExecutionException e) {
            Log.logException(e);
        }
    }

    public void dispose() {
        // Errors during the clear are logged, not thrown, so dispose always returns.
        clearStates();
    }
}
