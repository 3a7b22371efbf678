/*
 * Runs MATLAB functions on the MVM executor for one editor, identified by its unique id.
 * evalRegions marks the desktop busy and submits the region evaluation with the full text, the
 * cached first function line and the document state token. Afterwards it always turns off figure
 * capture and output suppression, publishes the end notice, runs cleanup, publishes the
 * typo-correction start, and finally restores the previous desktop status. Every call goes through
 * evalFunctionHelper, which blocks until the function completes. When given a request id, it
 * registers the future with InterruptManager, so a cancelled request surfaces as
 * InterruptedException. The breakpoint flag is static and shared by all instances.
 */
package com.mathworks.mde.embeddedoutputs;

import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mde.editor.MatlabEditorApplication;
import com.mathworks.mde.embeddedoutputs.evaluation.InterruptManager;
import com.mathworks.messageservice.MessageService;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.mlservices.MLExecutionEvent;
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.mvm.MVM;
import com.mathworks.mvm.MvmFactory;
import com.mathworks.mvm.exec.FutureFevalResult;
import com.mathworks.mvm.exec.MatlabExecutor;
import com.mathworks.mvm.exec.MatlabFevalRequest;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.FactoryUtils;
import com.mathworks.util.Log;
import com.mathworks.util.ThreadUtils;
import com.mathworks.widgets.text.mcode.MDocumentUtils;
import com.mathworks.widgets.text.mcode.MTree;

import java.io.Writer;
import java.util.List;
import java.util.concurrent.ExecutorService;

import javax.swing.SwingUtilities;

import org.apache.commons.io.output.NullWriter;

public final class RegionEvaluator {

    private static final String EVAL_REGIONS_FUNCTION = "matlab.internal.editor.EvaluationOutputsService.evalRegions";
    private static final String DISABLE_CAPTURE_FIGURES_FUNCTION = "matlab.internal.editor.FigureManager.disableCaptureFigures";
    private static final String CLOSE_EDITOR = "matlab.internal.editor.EvaluationOutputsService.cleanup";
    private static final String CLEAR_OUTPUTS_CACHE_FUNCTION = "matlab.internal.editor.EvaluationOutputsService.clearOutputsCache";
    private static final String PUBLISH_EVAL_END_FUNCTION = "matlab.internal.editor.EvaluationOutputsService.evaluationEnded";
    private static final String EVAL_CLEANUP_FUNCTION = "matlab.internal.editor.EvaluationOutputsService.evaluationCleanup";
    private static final String FEATURE_SWITCH_FUNCTION = "feature";
    private static final String SUPPRESS_CMDWIN = "SuppressCommandLineOutput";
    private static final String THROW_EXCEPTION = "matlab.internal.editor.EvaluationOutputsService.throwOutOfMemoryException";
    private static final String START_TYPO_CORRECTION_CHANNEL = "/liveEval/startTypoCorrection/";

    /**
     * Read on every request in evalFunctionHelper; breakpoints are disabled unless
     * setAllowBreakpoints(true) was called.
     */
    private static boolean sSupportsBreakpoints = false;

    private final MVM fMvm;
    private final String fUniqueId;
    /**
     * Together with fFirstFunctionLine, this caches the parse result per document state token;
     * both start at -1, so a first call with token -1 returns -1 without parsing.
     */
    private int fLastDocumentState = -1;
    private int fFirstFunctionLine = -1;
    /**
     * Written by setBusyStatus and read by returnToPreviousStatus; it stays null until the first
     * evaluation.
     */
    private MLExecutionEvent.InterpretedStatus previousState;

    public RegionEvaluator(final String uniqueId, final MVM mvm) {
        fUniqueId = uniqueId;
        fMvm = mvm;
    }

    public void evalRegions(final RegionsData regionData) {
        // Busy status is set before the try, so the inner finally always restores it, even if
        // cleanup throws.
        setBusyStatus();

        boolean interrupted = false;
        try {
            final String fileContents = regionData.getFullText();
            final Integer firstFunctionLine = getFirstFunctionLine(fileContents, regionData.getDocumentStateToken());
            final boolean useNewFigure = false;
            final String fileName = regionData.getFullFilePath();
            // The request id is passed again as the third argument so this call can be cancelled;
            // cancellation before or during the wait arrives as InterruptedException.
            evalFunctionHelper(EVAL_REGIONS_FUNCTION,
                new Object[]{fUniqueId, regionData.getRequestId(),
                             regionData.getRegionList(),
                             fileContents, firstFunctionLine,
                             regionData.getPartialEval(), useNewFigure, fileName,
                             regionData.getDocumentStateToken()},
                             regionData.getRequestId());
        } catch (final InterruptedException ie) {
            // Only recorded here; publishEvalEnded turns it into DidRunToCompletion = false.
            interrupted = true;
        } finally {
            // Cleanup calls use the two-argument helper, which logs InterruptedException instead
            // of throwing; the nested finally still restores status if a runtime exception
            // escapes.
            try {
                disableCaptureFigures();
                disableCommandWindowSuppression();
                publishEvalEnded(regionData.getRequestId(), interrupted);
                evalCleanup(regionData.getRequestId());
                MessageService messageService = MessageServiceFactory.getMessageService();
                String sanitizedEditorId = fUniqueId;
                // Publishes an empty payload on a channel suffixed with this editor's id.
                messageService.publish(START_TYPO_CORRECTION_CHANNEL + sanitizedEditorId, "");
            } finally {
                returnToPreviousStatus();
            }
        }
    }

    private Integer getFirstFunctionLine(String contents, final int documentState) {
        // Reparses only when the token changes; for example, two calls with token 7 parse once,
        // and the second returns the cached line.
        if (fLastDocumentState != documentState) {
            fLastDocumentState = documentState;
            MTree tree = MTree.parse(contents);
            MTree.Node firstFuncNode = MDocumentUtils.getFirstFunctionNode(tree);
            if (firstFuncNode != null) {
                // Stores the start line of the first function node; text with no function gives
                // -1.
                fFirstFunctionLine = firstFuncNode.getStartLine();
            } else {
                fFirstFunctionLine = -1;
            }
        }
        return fFirstFunctionLine;
    }

    public static void setAllowBreakpoints(final boolean allowBreakpoints) {
        sSupportsBreakpoints = allowBreakpoints;
    }

    public void clearOutputsCache() {
        evalFunctionHelper(CLEAR_OUTPUTS_CACHE_FUNCTION,
            new Object[]{fUniqueId});
    }

    public void dispose() {
        // Interrupts any running evaluation for this editor before queuing the cleanup call.
        InterruptManager.interrupt(fUniqueId);
        cleanupEvaluationManager();
    }

    private void disableCaptureFigures()
    {
        evalFunctionHelper(DISABLE_CAPTURE_FIGURES_FUNCTION, new Object[]{fUniqueId});
    }

    private void publishEvalEnded(final String requestId, final boolean threadInterrupted) {
        // Passes this evaluator, the completion data (ErrorType left empty), the editor id and the
        // request id.
        evalFunctionHelper(PUBLISH_EVAL_END_FUNCTION, new Object[] {this, new EvaluationCompletionData(!threadInterrupted), fUniqueId, requestId});
    }

    /**
     * Public fields carry the completion result to the MATLAB-side function.
     */
    private class EvaluationCompletionData {
        public boolean DidRunToCompletion;
        public String ErrorType;

        public EvaluationCompletionData(boolean completed) {
            DidRunToCompletion = completed;
            ErrorType = "";
        }
    }

    private void disableCommandWindowSuppression() {
        // Calls feature with SuppressCommandLineOutput set to false, switching the suppression
        // off.
        evalFunctionHelper(FEATURE_SWITCH_FUNCTION, new Object[] {SUPPRESS_CMDWIN, false});
    }

    private void evalCleanup(String requestId) {
        evalFunctionHelper(EVAL_CLEANUP_FUNCTION,
                new Object[]{fUniqueId, requestId});
    }

    private void cleanupEvaluationManager() {
        final Object[] args = new Object[] {fUniqueId};
        // On any other thread the cleanup runs on a single daemon thread; shutdown lets that one
        // task finish, and the caller does not wait for it.
        if (FactoryUtils.isMatlabThread()) {
            // Already on the MATLAB thread: run the cleanup synchronously.
            evalFunctionHelper(CLOSE_EDITOR, args);
        } else {
            // Otherwise run the blocking cleanup on a worker thread.
            final ExecutorService es = ThreadUtils.newSingleDaemonThreadExecutor("regionEvaluatorDispose");
            es.submit(new Runnable() {
                @Override
                public void run() { evalFunctionHelper(CLOSE_EDITOR, args); }
            });
            es.shutdown();
        }
    }

    /**
     * No request id means the call cannot be cancelled; an InterruptedException from waiting is
     * only logged.
     */
    private void evalFunctionHelper(final String functionName, final Object[] args) {
        try {
            evalFunctionHelper(functionName, args, null);
        } catch (final InterruptedException e) {
            Log.logException(e);
        }
    }

    // Asserts that this method is not called on EDT, since client code is expected to call this method
    // synchronously.
    // Calling this method blocks until the function being invoked has completed execution.
    private void evalFunctionHelper(final String functionName, final Object[] args,
                                    final String requestId) throws InterruptedException {
        assert !SwingUtilities.isEventDispatchThread() : "Blocking evaluation calls must not be on EDT.";

        final MatlabExecutor matlabExecutor = fMvm.getExecutor();
        // Output and error go to the same NullWriter and are discarded; nargout is 0.
        final Writer out = new NullWriter();
        final MatlabFevalRequest evalFuseFunction = new MatlabFevalRequest(functionName, 0, out, out, args);
        evalFuseFunction.setDisableBreakpoints(!sSupportsBreakpoints);
        // The request is submitted before the interruption check, so an already-cancelled id still
        // has its request submitted, then gets interrupted, cleared and thrown.
        final FutureFevalResult futureResult = matlabExecutor.submit(evalFuseFunction);
        final boolean tracksCancellation = requestId != null;
        if (tracksCancellation) {
            if (InterruptManager.isRequestInterrupted(requestId)) {
                InterruptManager.interrupt(fUniqueId, requestId);
                InterruptManager.removeInterruptedRequestId(requestId);
                throw new InterruptedException();
            }
            // Registers the future with the InterruptManager; it is removed again in the finally block.
            InterruptManager.addInterruptibleFuture(fUniqueId, futureResult);
        }
        try {
            futureResult.waitForCompletion();
        } catch (final InterruptedException ie) {
            throw ie;
        } catch (final IllegalStateException illegalStateException) {
            // Logged and otherwise ignored.
            Log.logException(illegalStateException);
        } finally {
            if (tracksCancellation) {
                // The flag is read before removeInterruptedRequestId clears it; an interrupted
                // request throws even if waitForCompletion returned normally.
                final boolean requestInterrupted = InterruptManager.isRequestInterrupted(requestId);
                InterruptManager.removeInterruptibleFuture(fUniqueId, futureResult);
                InterruptManager.removeInterruptedRequestId(requestId);
                if (requestInterrupted) {
                    throw new InterruptedException();
                }
            }
        }
    }

    private void setBusyStatus() {
        final MLDesktop desktop = (MLDesktop)MatlabDesktopServices.getDesktop();
        final MLExecutionEvent evt =
            MLExecutionEvent.getInstance(
                desktop, 0, MLExecutionEvent.InterpretedStatus.BUSY);
        // Captured before setStatus switches the event to BUSY, so returnToPreviousStatus can
        // restore it.
        previousState = evt.getInterpretedStatus();
        evt.setStatus(0, MLExecutionEvent.InterpretedStatus.BUSY);
        desktop.stateChanged(evt);

        refreshEditorToolstrips();
    }

    private void returnToPreviousStatus() {
        // Falls back to IDLE when no status was captured.
        if (previousState == null) {
            previousState = MLExecutionEvent.InterpretedStatus.IDLE;
        }
        final MLDesktop desktop = (MLDesktop)MatlabDesktopServices.getDesktop();
        final MLExecutionEvent evt2 =
            MLExecutionEvent.getInstance(
                desktop, 0, previousState);
        evt2.setStatus(0, previousState);
        desktop.stateChanged(evt2);

        refreshEditorToolstrips();
    }

    private void refreshEditorToolstrips() {
        // Swing work runs on the event dispatch thread and refreshes the toolstrip of every open
        // editor, not only this one.
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            @Override
            public void run() {
                final List<Editor> editors = MatlabEditorApplication.getInstance().getOpenEditors();
                for (final Editor editor : editors) {
                    editor.refreshToolstrip();
                }
            }
        });
    }

    /**
     * Uses the current MVM rather than fMvm and passes null writers.
     */
    private static void throwMatlabException(final String exceptionToThrow) {
        // The request is submitted without waiting for its result.
        MvmFactory.getCurrentMVM().getExecutor().submit(
            new MatlabFevalRequest(THROW_EXCEPTION, 0, null, null, new Object[] {exceptionToThrow}));
    }

    public static void throwOutOfMemoryException(final String uniqueId, final String requestId, final String exception) {
        // Calls InterruptManager.interrupt for the editor and request before submitting the
        // MATLAB-side throw.
        InterruptManager.interrupt(uniqueId, requestId);
        throwMatlabException(exception);
    }

    /**
     * Performs the same interrupt, but the message is only logged.
     */
    public static void logMatlabException(final String uniqueId, final String requestId, final String exception) {
        InterruptManager.interrupt(uniqueId, requestId);
        Log.log(exception);
    }
}
