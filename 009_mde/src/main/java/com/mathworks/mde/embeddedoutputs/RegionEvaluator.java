/*
 * Runs region evaluations for one editor id by calling MATLAB functions through the MVM executor.
 * It then runs the completion steps in a finally block: figure capture off, command window
 * suppression off, the end-of-evaluation and end-of-streaming calls, and cleanup. evalRegions
 * holds a lock on the class, so evaluations from every instance run one at a time, and it
 * publishes started and ended events around each one. All blocking calls go through
 * evalFunctionHelper, which registers calls made with a request id with InterruptManager so they
 * can be stopped. The desktop busy status is set before evaluating and restored afterwards,
 * through a static previous state shared by all instances.
 */
package com.mathworks.mde.embeddedoutputs;

import com.mathworks.jmi.NativeMatlab;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mde.editor.MatlabBusyIdleStateManager;
import com.mathworks.mde.embeddedoutputs.evaluation.EvaluationTextCache;
import com.mathworks.mde.embeddedoutputs.evaluation.EvaluationTextRegistry;
import com.mathworks.mde.embeddedoutputs.evaluation.InterruptManager;
import com.mathworks.messageservice.MessageService;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.mlservices.MLExecutionEvent;
import com.mathworks.mlservices.MLExecutionEvent.InterpretedStatus;
import com.mathworks.mlservices.MatlabDebugServices;
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.mvm.MVM;
import com.mathworks.mvm.MvmFactory;
import com.mathworks.mvm.exec.FutureFevalResult;
import com.mathworks.mvm.exec.MatlabExecutor;
import com.mathworks.mvm.exec.MatlabFevalRequest;
import com.mathworks.util.FactoryUtils;
import com.mathworks.util.Log;
import com.mathworks.util.ThreadUtils;
import com.mathworks.widgets.text.mcode.MDocumentUtils;
import com.mathworks.widgets.text.mcode.MTree;
import com.mathworks.widgets.text.mcode.MTree.FileType;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;

import javax.swing.SwingUtilities;

import org.apache.commons.io.output.NullWriter;

public final class RegionEvaluator {

    private static final String EVAL_REGIONS_FUNCTION = "matlab.internal.editor.EvaluationOutputsService.evalRegions";
    private static final String DISABLE_CAPTURE_FIGURES_FUNCTION = "matlab.internal.editor.FigureManager.disableCaptureFigures";
    private static final String CLOSE_EDITOR = "matlab.internal.editor.EvaluationOutputsService.cleanup";
    private static final String CLEAR_OUTPUTS_CACHE_FUNCTION = "matlab.internal.editor.EvaluationOutputsService.clearOutputsCache";
    private static final String PUBLISH_EVAL_END_FUNCTION = "matlab.internal.editor.EvaluationOutputsService.evaluationEnded";
    private static final String PUBLISH_OUTPUT_STREAMING_END_FUNCTION = "matlab.internal.editor.EvaluationOutputsService.outputStreamingEnded";
    private static final String EVAL_CLEANUP_FUNCTION = "matlab.internal.editor.EvaluationOutputsService.evaluationCleanup";

    private static final String EVAL_STARTED_CHANNEL = "/liveeditor/evaluation/eval-started";
    private static final String EVAL_ENDED_CHANNEL = "/liveeditor/evaluation/eval-ended";

    private static final String FEATURE_SWITCH_FUNCTION = "feature";
    private static final String SUPPRESS_CMDWIN = "SuppressCommandLineOutput";

    private static final String THROW_EXCEPTION = "matlab.internal.editor.EvaluationOutputsService.throwOutOfMemoryException";
    /**
     * This shared map is the payload for both the started and ended channel messages.
     */
    private static final HashMap EMPTY_DATA = new HashMap();
    private final MVM fMvm;
    private final String fUniqueId;

    /**
     * These fields cache the result of setFirstFunctionLineAndFileType; -1 means no token has been
     * parsed yet, or no function was found.
     */
    private int fLastDocumentState = -1;
    private int fFirstFunctionLine = -1;
    private FileType fFileType = null;

    public RegionEvaluator(String uniqueId, MVM mvm) {
        fUniqueId = uniqueId;
        fMvm = mvm;
    }

    public void evalRegions(RegionsData regionsData) {
        // Locking the class object rather than the instance serializes evaluations across all
        // editors, not just this one.
        synchronized (RegionEvaluator.class) {
            MessageService messageService = MessageServiceFactory.getMessageService();
            boolean wasInterrupted = false;
            try {
                messageService.publish(EVAL_STARTED_CHANNEL, EMPTY_DATA);
                String fullText = regionsData.getFullText();
                // Every registered cache is cleared first; then the new text is recorded for this
                // id, but only if a cache is registered for it.
                EvaluationTextRegistry.clearAllCaches();
                EvaluationTextCache cache = EvaluationTextRegistry.get(fUniqueId);
                if (cache != null) {
                    cache.setCurrentEvaluationText(fullText);
                }
                // This runs before the file-type check below, which reads fFileType and relies on
                // this call setting it.
                Integer firstFunctionLine = setFirstFunctionLineAndFileType(fullText, regionsData.getDocumentStateToken());
                // Function and class definition files are not evaluated
                if(!fFileType.equals(FileType.FunctionFile) && !fFileType.equals(FileType.ClassDefinitionFile)) {
                    // Busy status is set only for files that are evaluated, but
                    // returnToPreviousStatus in the finally block runs for every request.
                    RegionEvaluator.setBusyStatus();
                    boolean optionFlag = false;

                    String fullFilePath = regionsData.getFullFilePath();
                    // The argument order must match the MATLAB function's parameters: id, request
                    // id, regions, text, first function line (-1 if none), partial flag, option
                    // flag, path, and state token. Passing the request id makes this call
                    // interruptible.
                    evalFunctionHelper(EVAL_REGIONS_FUNCTION, new Object[]{fUniqueId, regionsData.getRequestId(), regionsData.getRegionList(), fullText, firstFunctionLine, regionsData.getPartialEval(), optionFlag, fullFilePath, regionsData.getDocumentStateToken()}, regionsData.getRequestId());
                }
            } catch (InterruptedException e) {
                // The interrupt is not rethrown; it only marks the run as not completed in the
                // evaluation-ended call.
                wasInterrupted = true;
            } finally {
                try {
                    // The completion calls run together while holding InterruptManager's interrupt
                    // lock. They pass no request id, so they are not registered as interruptible.
                    synchronized (InterruptManager.getInterruptLock()) {
                        disableCaptureFigures();

                        disableCommandWindowSuppression();

                        String requestId = regionsData.getRequestId();
                        publishEvalEnded(requestId, wasInterrupted);
                        publishOutputStreamingEnded(requestId);
                        evalCleanup(requestId);
                    }
                } finally {
                    // The nested finally restores the status and publishes eval-ended even if a
                    // completion call throws.
                    RegionEvaluator.returnToPreviousStatus();

                    messageService.publish(EVAL_ENDED_CHANNEL, EMPTY_DATA);
                }
            }
        }
    }

    /**
     * Parsing happens only when the token differs from the last one or no file type has been
     * stored yet, so two requests with token 5 parse once. The return value is -1 when the text
     * has no function.
     */
    private Integer setFirstFunctionLineAndFileType(String fullText, int documentStateToken) {
        if (fLastDocumentState != documentStateToken || fFileType == null) {
            fLastDocumentState = documentStateToken;
            MTree tree = MTree.parse(fullText);
            fFileType = tree.getFileType();
            MTree.Node firstFunctionNode = MDocumentUtils.getFirstFunctionNode(tree);
            if (firstFunctionNode != null) {
                fFirstFunctionLine = firstFunctionNode.getStartLine();
            } else {
                fFirstFunctionLine = -1;
            }
        }
        return fFirstFunctionLine;
    }

    public void clearOutputsCache() {
        // No request id is passed, so this call cannot be interrupted through InterruptManager.
        evalFunctionHelper(CLEAR_OUTPUTS_CACHE_FUNCTION, new Object[]{fUniqueId});
    }

    public void dispose() {
        // InterruptManager is signalled for this id before the cleanup call is made.
        InterruptManager.interrupt(fUniqueId);
        cleanupEvaluationManager();
    }

    private void disableCaptureFigures() {
        evalFunctionHelper(DISABLE_CAPTURE_FIGURES_FUNCTION, new Object[]{fUniqueId});
    }

    private void publishEvalEnded(String requestId, boolean wasInterrupted) {
        // A completion flag of false means the request was interrupted.
        evalFunctionHelper(PUBLISH_EVAL_END_FUNCTION, new Object[]{this, new RegionEvaluator.EvaluationCompletionData(!wasInterrupted), fUniqueId, requestId});
    }

    private void publishOutputStreamingEnded(String requestId) {
        evalFunctionHelper(PUBLISH_OUTPUT_STREAMING_END_FUNCTION, new Object[]{fUniqueId, requestId});
    }

    private void disableCommandWindowSuppression() {
        // This turns off the "SuppressCommandLineOutput" switch after evaluation.
        evalFunctionHelper(FEATURE_SWITCH_FUNCTION, new Object[]{SUPPRESS_CMDWIN, false});
    }

    private void evalCleanup(String requestId) {
        evalFunctionHelper(EVAL_CLEANUP_FUNCTION, new Object[]{fUniqueId, requestId});
    }

    private void cleanupEvaluationManager() {
        final Object[] args = new Object[]{fUniqueId};

        // On the MATLAB thread the cleanup is called directly. Otherwise it runs on a new
        // single-task daemon executor, so dispose does not wait for it, and shutdown still lets
        // that one task finish.
        if (FactoryUtils.isMatlabThread()) {
            evalFunctionHelper(CLOSE_EDITOR, args);
        } else {
            ExecutorService disposeExecutor = ThreadUtils.newSingleDaemonThreadExecutor("regionEvaluatorDispose");
            disposeExecutor.submit(new Runnable() {
                    @Override
                    public void run() {
                        evalFunctionHelper(CLOSE_EDITOR, args);
                    }
                });
            disposeExecutor.shutdown();
        }
    }

    /**
     * This overload is for calls without a request id; an InterruptedException is logged, not
     * thrown.
     */
    private void evalFunctionHelper(String funcName, Object[] args) {
        try {
            evalFunctionHelper(funcName, args, null);
        } catch (InterruptedException e) {
            Log.logException(e);
        }
    }

    /**
     * Submits an feval that expects 0 outputs, sends both output streams to a NullWriter, and
     * blocks until it completes. With a request id, the future is registered so an interrupt can
     * reach it, and the call throws InterruptedException when the request was marked interrupted.
     */
    private void evalFunctionHelper(String funcName, Object[] args, String requestId) throws InterruptedException {
        assert !SwingUtilities.isEventDispatchThread() : "Blocking evaluation calls must not be on EDT.";

        final MatlabExecutor executor = fMvm.getExecutor();
        final NullWriter nullWriter = new NullWriter();
        final MatlabFevalRequest request = new MatlabFevalRequest(funcName, 0, nullWriter, nullWriter, args);
        // Breakpoints are disabled unless the debug override is on.
        request.setDisableBreakpoints(!MatlabDebugServices.isMWDebugOverride());
        final FutureFevalResult result = executor.submit(request);

        final boolean wasRequestedByUser = requestId != null;
        if (wasRequestedByUser) {
            // The check comes after submit. A request already marked interrupted is stopped
            // through its id, its mark is cleared, and the future is never registered.
            if (InterruptManager.isRequestInterrupted(requestId)) {
                InterruptManager.interrupt(fUniqueId, requestId);
                InterruptManager.removeInterruptedRequestId(requestId);
                throw new InterruptedException();
            }
            InterruptManager.addInterruptibleFuture(fUniqueId, result);
        }

        try {
            // An IllegalStateException while waiting is logged, and the call is treated as
            // finished.
            result.waitForCompletion();
        } catch (InterruptedException ex) {
            throw ex;
        } catch (IllegalStateException e) {
            Log.logException(e);
        } finally {
            if (wasRequestedByUser) {
                // The mark is read before removeInterruptedRequestId clears it. The future is
                // removed whatever the outcome, so the registry does not keep finished futures.
                final boolean wasRequestInterrupted = InterruptManager.isRequestInterrupted(requestId);
                InterruptManager.removeInterruptibleFuture(fUniqueId, result);
                InterruptManager.removeInterruptedRequestId(requestId);

                if (wasRequestInterrupted) {
                    throw new InterruptedException();
                }
            }
        }
    }

    /**
     * This does nothing unless the desktop was requested at startup. The status read from the
     * event before setStatus is saved so returnToPreviousStatus can restore it later.
     */
    public static void setBusyStatus() {
        if (!NativeMatlab.desktopRequestedAtStartup()) {
            return;
        }

        MLDesktop desktop = (MLDesktop)MatlabDesktopServices.getDesktop();
        int busyStatus = InterpretedStatus.BUSY;
        MLExecutionEvent e = MLExecutionEvent.getInstance(desktop, 0, busyStatus);
        sPreviousState = e.getInterpretedStatus();
        e.setStatus(0, busyStatus);
        desktop.stateChanged(e);
        MatlabBusyIdleStateManager.getInstance().stateChanged(e);
    }

    /**
     * This value is shared by all instances and by each call to setBusyStatus; null means nothing
     * was saved.
     */
    private static Integer sPreviousState = null;

    public static void returnToPreviousStatus() {
        if (!NativeMatlab.desktopRequestedAtStartup()) {
            return;
        }

        if (sPreviousState == null) {
            // With no saved state, the status returns to IDLE.
            sPreviousState = InterpretedStatus.IDLE;
        }

        MLDesktop desktop = (MLDesktop)MatlabDesktopServices.getDesktop();
        MLExecutionEvent e = MLExecutionEvent.getInstance(desktop, 0, sPreviousState);
        e.setStatus(0, sPreviousState);
        desktop.stateChanged(e);
        MatlabBusyIdleStateManager.getInstance().stateChanged(e);
    }

    /**
     * The call is submitted with null writers, and the method does not wait for the result.
     */
    private static void throwMatlabException(String errorMessage) {
        final MatlabFevalRequest request = new MatlabFevalRequest(THROW_EXCEPTION,
            0,
            null,
            null,
            new Object[]{errorMessage});

        MVM mvm = MvmFactory.getCurrentMVM();
        mvm.getExecutor().submit(request);
    }

    /**
     * Both static entry points first interrupt the given request for that handle. This one then
     * raises the message through a MATLAB call, while logMatlabException only logs it.
     */
    public static void throwOutOfMemoryException(String mlHandle, String requestId, String errorMessage) {
        InterruptManager.interrupt(mlHandle, requestId);
        throwMatlabException(errorMessage);
    }

    public static void logMatlabException(String mlHandle, String requestId, String errorMessage) {
        InterruptManager.interrupt(mlHandle, requestId);
        Log.log(errorMessage);
    }

    /**
     * The fields are public and keep their capitalized names as they stand; ErrorType always
     * starts as an empty string.
     */
    private class EvaluationCompletionData {
        public boolean DidRunToCompletion;
        public String ErrorType;

        public EvaluationCompletionData(boolean didRunToCompletion) {
            DidRunToCompletion = didRunToCompletion;
            ErrorType = "";
        }
    }
}
