/*
 * Answers "rtc.datatip" requests by calling the MATLAB function named in functionName with the
 * requested variable name and returning its OutputDataType result. The constructor only registers
 * the handler, so the feature keeps no state and handles each request independently. The handler
 * reads "variablename", submits a one-output feval whose printed output is discarded, and waits up
 * to three seconds. Any failure or timeout yields null, which becomes an empty map; otherwise the
 * map holds "result".
 */
package com.mathworks.mde.editor.plugins.editordataservice;

import com.mathworks.mde.embeddedoutputs.OutputDataType;
import com.mathworks.mvm.context.MvmContext;
import com.mathworks.mvm.exec.FutureFevalResult;
import com.mathworks.mvm.exec.MatlabExecutor;
import com.mathworks.mvm.exec.MatlabFevalRequest;
import com.mathworks.mvm.exec.MvmExecutionException;
import com.mathworks.services.editordataservice.EditorDataServiceBroadcast;
import com.mathworks.services.editordataservice.EditorFeature;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.commons.io.output.NullWriter;

public class DataTipFeature extends EditorFeature {

    private static final String functionName = "matlab.internal.editor.getOutputDataFromBaseWorkspace";

    public DataTipFeature(final EditorDataServiceBroadcast broadcast) {
        final FeatureResponse featureResponse = createDataTipsFeatureResponse();
        broadcast.registerFeatureResponseHandler(getFeatureId(), featureResponse);
    }

    private static FeatureResponse createDataTipsFeatureResponse() {
        return new FeatureResponse() {
            @Override
            public Map<String, Object> handle(final Map<String, Object> params) {
                return createDataTipInformation(getDataTipInformation(params));
            }
        };
    }

    private static OutputDataType getDataTipInformation(final Map<String, Object> params) {
        OutputDataType outputDataType = null;
        final String variableName = getVariableNameFromMessage(params);
        
        final Object[] args = { variableName };
        final MatlabExecutor executor = MvmContext.get().getExecutor();
        final NullWriter writer = new NullWriter();
        // One output is requested, and the NullWriter serves as both the output and the error
        // writer, so nothing MATLAB prints is kept.
        final FutureFevalResult futureResult = executor.submit(
                new MatlabFevalRequest(functionName, 1, writer,
                        writer, args));
        try {
            // A result that is not an OutputDataType raises ClassCastException, which ends in the
            // Throwable catch like every other failure.
            outputDataType = (OutputDataType) futureResult.get(3, TimeUnit.SECONDS);
            return outputDataType;
        } catch (InterruptedException ie) {
            // Nothing too do. Will return default value.
        } catch (TimeoutException te) {
            // Nothing too do. Will return default value.
        } catch (MvmExecutionException mvme) {
            // Nothing too do. Will return default value.
        } catch (Throwable e) {
            // Something else went wrong. Will return default value.
        }
        // Reached only after a failure or timeout, so the value here is null.
        return outputDataType;
    }

    /**
     * A null result produces an empty map, so callers tell success from failure only by whether
     * "result" is present.
     */
    private static Map<String, Object> createDataTipInformation(final OutputDataType dataType) {
        Map<String, Object> datatipInformation = new HashMap<String, Object>();

        if (dataType != null) {
            datatipInformation.put("result", dataType);
        }
        return datatipInformation;
    }

    private static String getVariableNameFromMessage(
            final Map<String, Object> params) {
        // A missing key gives null, which is then passed to MATLAB as the argument.
        return (String) params.get("variablename");
    }

    @Override
    public String getFeatureId() {
        return "rtc.datatip";
    }
}
