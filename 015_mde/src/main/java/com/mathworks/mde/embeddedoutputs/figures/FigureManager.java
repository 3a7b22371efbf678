package com.mathworks.mde.embeddedoutputs.figures;

import com.mathworks.mde.embeddedoutputs.OutputDataType;
import com.mathworks.mde.embeddedoutputs.outputhandlers.FigureOutputData;
import com.mathworks.mvm.MVM;
import com.mathworks.mvm.exec.FutureFevalResult;
import com.mathworks.mvm.exec.MatlabExecutor;
import com.mathworks.mvm.exec.MatlabFevalRequest;
import com.mathworks.mvm.exec.MvmExecutionException;
import com.mathworks.util.Log;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

/**
 * Manages calls to the workspace to manage saving and capturing of figures
 */
public final class FigureManager {
    private static final String ENABLE_CAPTURE_FIGURES_FUNCTION = "matlab.internal.editor.FigureManager.enableCaptureFigures"; //$NON-NLS-1$
    private static final String DISABLE_CAPTURE_FIGURES_FUNCTION = "matlab.internal.editor.FigureManager.disableCaptureFigures"; //$NON-NLS-1$
    private static final String SNAPSHOT_FIGURES_FUNCTION = "matlab.internal.editor.FigureManager.snapshotFigures"; //$NON-NLS-1$
    private static final String COMPARE_FIGURES_FUNCTION = "matlab.internal.editor.FigureManager.compareFigures"; //$NON-NLS-1$
    private static final String CLOSE_FIGURES_FUNCTION = "matlab.internal.editor.FigureManager.closeAllEditorFigures"; //$NON-NLS-1$
    /**
     * Closes the figures and enables capture in one MATLAB call.
     */
    private static final String CLOSE_FIGURES_ENABLE_CAPTURE_FUNCTION = "matlab.internal.editor.FigureManager.closeAllFiguresAndEnableCapture"; //$NON-NLS-1$

    private static final String POST_EVALUATION_WORK_FUNCTION = "matlab.internal.editor.EvaluationManager.postEvalWork"; //$NON-NLS-1$

    private final String fUniqueId;
    private final MVM fMvm;

    public FigureManager(String uniqueId, MVM mvm) {
        this.fMvm = mvm;
        this.fUniqueId = uniqueId;
    }

    public void closeFiguresAndEnableCapture() {
        evalFunctionHelper(CLOSE_FIGURES_ENABLE_CAPTURE_FUNCTION, new Object[]{fUniqueId});
    }

    public void closeFigures() {
        evalFunctionHelper(CLOSE_FIGURES_FUNCTION, new Object[]{fUniqueId});
    }

    public void enableCaptureFigures() {
        evalFunctionHelper(ENABLE_CAPTURE_FIGURES_FUNCTION, new Object[]{fUniqueId});
    }

    public void disableCaptureFigures() {
        evalFunctionHelper(DISABLE_CAPTURE_FIGURES_FUNCTION, new Object[]{fUniqueId});
    }

    public void snapshotFigures() {
        // Sends the unique id, like the other calls, through the one-argument overload.
        evalFunctionHelper(SNAPSHOT_FIGURES_FUNCTION);
    }

    //region Figure State and Messages
    /**
     * Calls MATLAB to compare state of figures and return updated state of figures since the last time we compared figures
     * @param regionNumber region number just evaluated
     * @param clearFigures should figure changes since last comparison be cleared
     * @return list of OutputDataType objects
     */
    public List<OutputDataType> getFigureChangesAndSaveState(int regionNumber, boolean clearFigures) {
        // Converted to one-based for MATLAB, e.g. region 0 is sent as 1.
        List<FigureData> figureDataList = getFigureChangesSinceSnapshotFromMatlab(regionNumber + 1, clearFigures);
        return getFigureChangesMessages(figureDataList);
    }

    /**
     * Converts FigureData to OutputDataType objects
     *
     * @param figures list of FigureData objects
     * @return list of OutputDataType objects
     */
    public List<OutputDataType> getFigureChangesMessages(List<FigureData> figures) {
        List<OutputDataType> figureOutputs = new ArrayList<>();
        for (FigureData figData : figures) {
            BufferedImage pixelData = ImageUtilities.getBufferedImageFromFigureData(figData);
            // The output is tagged with the original region number, not the previous one.
            FigureOutputData figureOutputData = new FigureOutputData(figData.getFigureId(), pixelData, figData.getOriginalRegionNumber());
            figureOutputs.add(new OutputDataType("figure", figureOutputData)); //$NON-NLS-1$
        }
        return figureOutputs;
    }

    /**
     * Compares figures in MATLAB for a specific region number and returns data for updated figures.
     *
     * @param regionNumber region number to compare figures against the previous region we evaluated
     * @param clearState   flag passed through to MATLAB's post-evaluation work
     * @return list of FigureData for updated/new figures
     */
    private List<FigureData> getFigureChangesSinceSnapshotFromMatlab(int regionNumber, boolean clearState) {
        MatlabExecutor executor = fMvm.getExecutor();
        // clearState is passed to MATLAB unchanged as the third argument.
        Object[] feval = new Object[]{fUniqueId, regionNumber, clearState};
        MatlabFevalRequest request = new MatlabFevalRequest(POST_EVALUATION_WORK_FUNCTION, 1, feval);
        FutureFevalResult futureEvalResult = executor.submit(request);

        Object[] evalResultsOut;
        List<FigureData> figureList = new ArrayList<>();

        try {
            // The result is a cell, and only index 1, the created figures, is read here.
            evalResultsOut = (Object[]) futureEvalResult.get();
        } catch (InterruptedException ignored) {
            //swallow interrupted exception
            return figureList;
        } catch (MvmExecutionException e) {
            Log.logException(e);
            return figureList;
        }

        Object[] createdFigures = (Object[]) evalResultsOut[1];

        for (Object figData : createdFigures) {
            // Each entry must match the cell layout FigureData(Object) expects, or the casts there
            // throw.
            FigureData cf = new FigureData(figData);
            figureList.add(cf);
        }

        return figureList;
    }
    //endregion

    private void evalFunctionHelper(String function) {
        evalFunctionHelper(function, new Object[]{fUniqueId});
    }

    private void evalFunctionHelper(String function, Object[] feval) {
        MatlabExecutor executor = fMvm.getExecutor();
        // Zero outputs are requested. Interrupts are swallowed and errors only logged, so callers
        // cannot tell whether the call succeeded.
        MatlabFevalRequest request = new MatlabFevalRequest(function, 0, feval);
        FutureFevalResult futureEvalResult = executor.submit(request);

        try {
            futureEvalResult.get();
        } catch (InterruptedException ignored) {
            //swallow interrupted exception
        } catch (MvmExecutionException e) {
            Log.logException(e);
        }
    }
}
