package com.mathworks.mde.embeddedoutputs.evaluation;

import com.mathworks.mde.embeddedoutputs.OutputDataType;
import com.mathworks.mde.embeddedoutputs.outputhandlers.TextOutputData;
import com.mathworks.mde.embeddedoutputs.parser.Parser;
import com.mathworks.mde.embeddedoutputs.variables.VariableManager;
import com.mathworks.mvm.MVM;
import com.mathworks.mvm.exec.FutureEvalResult;
import com.mathworks.mvm.exec.FutureResult;
import com.mathworks.mvm.exec.MvmCancellationException;
import com.mathworks.mvm.exec.MvmCompileException;
import com.mathworks.mvm.exec.MvmException;
import com.mathworks.mvm.exec.MvmExecutionException;
import com.mathworks.mvm.exec.MvmRuntimeException;
import com.mathworks.util.Log;
import com.mathworks.util.ThreadUtils;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * Evaluates code in MATLAB and handles the returned output data
 */
public final class EvaluationManager {
    private final String fUniqueId;
    private final ExecutorService fExecutorService;
    private final MVM fMvm;
    private final Parser fParser;
    private final VariableManager fVariableManager;

    public EvaluationManager(String uniqueId, MVM mvm) {
        this.fMvm = mvm;
        this.fUniqueId = uniqueId;
        this.fParser = new Parser();
        this.fVariableManager = new VariableManager(fUniqueId, mvm);
        // Parsing runs on this executor instead of the caller's thread, so the parse future can be
        // registered with InterruptManager and canceled.
        this.fExecutorService = ThreadUtils.newSingleDaemonThreadExecutor("evalParser"); //$NON-NLS-1$
    }

    /**
     * Submits code to MVM for evaluation and handles the returned output data
     *
     * @param code         code to evaluate
     * @param regionNumber region number for parsed results
     */
    public List<OutputDataType> evalCode(String code, int regionNumber) throws EvalCanceledException {
        StringWriter outputWriter = new StringWriter();
        StringWriter errorWriter = new StringWriter();

        FutureEvalResult futureEvalResult = fMvm.eval(code, outputWriter, errorWriter);
        // Runs after the eval is submitted and before its output is parsed, so the parse below
        // refills this region's cache.
        clearVariables(regionNumber);
        return handleFutureResult(futureEvalResult, regionNumber, outputWriter);
    }

    private void clearVariables(int regionNumber) {
        // Closing reads the region's cache, so it must come before the parser clears that cache.
        fVariableManager.closeVariables(fParser.getRegionToMatrixCache(regionNumber));
        fParser.clearVariables(regionNumber);
    }

    /**
     * Handles the futureResult of an asynchronous MVM evaluation call.
     *
     * @param futureResult future result of eval call
     * @param regionNumber region number to associate with parsed results
     * @param outputWriter stringWriter containing output from MVM
     * @return list of OutputDataType objects
     */
    private List<OutputDataType> handleFutureResult(FutureResult<Object> futureResult, int regionNumber, StringWriter outputWriter) throws EvalCanceledException {
        // Registered so InterruptManager can cancel the eval. Always removed in the inner finally
        // once get() returns or throws.
        InterruptManager.addInterruptableFuture(fUniqueId, futureResult);
        List<OutputDataType> outputDataTypes = new ArrayList<>();

        // Disposed in the outer finally, so the listener is removed even when the eval is
        // canceled.
        OutputEventSupport outputEventSupport = new OutputEventSupport(fMvm);
        try {
            boolean wasError = false;

            try {
                futureResult.get();
            } catch (InterruptedException ignored) {
                //swallow interrupted exception
            } catch (MvmCancellationException mvmCanceledException) {
                // A canceled eval drops all output and warnings for this call.
                throw new EvalCanceledException();
            } catch (MvmExecutionException mvmExecutionException) {
                MvmException cause = mvmExecutionException.getMvmCause();
                // Only compile and runtime errors become an "error" output. Any other cause is
                // logged, and the output is then handled as if no error occurred.
                if (cause instanceof MvmCompileException || cause instanceof MvmRuntimeException) {
                    String errorText = cause.getLocalizedMessage();
                    // Only the first occurrence is stripped, e.g. "Error: Undefined x" becomes
                    // "Undefined x".
                    errorText = errorText.replaceFirst("Error: ", ""); //$NON-NLS-1$ //$NON-NLS-2$
                    outputDataTypes.add(new OutputDataType("error", new TextOutputData(errorText))); //$NON-NLS-1$
                    wasError = true;
                } else {
                    Log.logException(mvmExecutionException);
                }
            } finally {
                InterruptManager.removeInterruptableFuture(fUniqueId, futureResult);
            }

            // Read after get(), so warnings issued during the eval are included.
            List<OutputDataType> buffer = outputEventSupport.getOutputs();
            String outputString = outputWriter.toString();

            // Empty output skips parsing, but warnings are still appended below.
            if (!outputString.isEmpty()) {
                // Warning lines are removed here because the same warnings are appended from the
                // buffer at the end.
                outputString = filterOutputString(outputString, buffer);

                // After an error the output is kept as plain text and is not parsed.
                if (wasError) {
                    outputDataTypes.add(new OutputDataType("text", new TextOutputData(outputString))); //$NON-NLS-1$
                } else {
                    List<OutputDataType> parsedOutputs = parseOutputsOnSeperateThread(outputString, regionNumber);
                    outputDataTypes.addAll(parsedOutputs);
                }
            }
            // Warnings always come after the text or parsed outputs. addAll copies them before
            // dispose() clears the backing list.
            outputDataTypes.addAll(buffer);
        } finally {
            outputEventSupport.dispose();
        }

        return outputDataTypes;
    }

    /**
     * Parses outputs on a separate thread; the parse can be interrupted while it runs.
     *
     * @param outputString outputString to parse
     * @param regionNumber region number to use
     * @return collection of parsed OutputDataType objects
     */
    private List<OutputDataType> parseOutputsOnSeperateThread(final String outputString, final int regionNumber) {
        Future<List<OutputDataType>> outputsFuture = fExecutorService.submit(new Callable<List<OutputDataType>>() {
            @Override
            public List<OutputDataType> call() {
                return fParser.parseOutputString(outputString, regionNumber, fVariableManager);
            }
        });

        try {
            InterruptManager.addInterruptableFuture(fUniqueId, outputsFuture);
            // Cancellation or any other failure falls through to an empty result. Only the
            // cancellation case is not logged.
            return outputsFuture.get();
        } catch (CancellationException ignored) {
            //swallow cancelation exceptions
        } catch (Exception ex) {
            Log.logException(ex);
        } finally {
            InterruptManager.removeInterruptableFuture(fUniqueId, outputsFuture);
        }
        return new ArrayList<>();
    }

    /**
     * Removes warning messages from the output string
     *
     * @param outputString input output string
     * @param buffer       collection of OutputDataType objects
     * @return filtered outputString
     */
    private static String filterOutputString(String outputString, List<OutputDataType> buffer) {
        for (OutputDataType outputData : buffer) {
            if (outputData.getType().equals("warning")) { //$NON-NLS-1$
                // The cast holds because OutputEventSupport creates every "warning" entry with
                // TextOutputData.
                TextOutputData warningData = (TextOutputData) outputData.getOutputData();
                // Removes every occurrence, e.g. text "x unused" removes each "Warning: x
                // unused\n". A warning without a trailing newline stays in the output.
                outputString = outputString.replace("Warning: " + warningData.text + "\n", ""); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
        return outputString;
    }

    public void dispose() {
        fVariableManager.dispose();
        fExecutorService.shutdownNow();
    }
}
