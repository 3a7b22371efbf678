/*
 * Answers data-tip requests for a variable. Construction registers a response handler under the
 * feature ID; each request reads the variable name from the context, evaluates a MATLAB function
 * through the MVM executor, and waits up to ten seconds. The reply holds the result under
 * "result", or is an empty map when nothing came back.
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

    private static final String functionName = "matlab.internal.editor.getOutputDataFromCaller";

	/**
	 * Takes no document; each construction registers a handler under the same feature ID.
	 */
	public DataTipFeature(EditorDataServiceBroadcast editorDataServiceBroadcast) {
		EditorFeature.FeatureResponse featureResponses = createDataTipsFeatureResponse();
		editorDataServiceBroadcast.registerFeatureResponseHandler(getFeatureId(), featureResponses);
	}
	
	private static FeatureResponse createDataTipsFeatureResponse() {
		return new EditorFeature.FeatureResponse() {
			@Override
			public Map<String, Object> handle(Map<String, Object> context) {
				OutputDataType outputData = getDataTipInformation(context);
				return createDataTipInformation(outputData);
			}
		};
	}

    private static OutputDataType getDataTipInformation(Map<String, Object> context) {
        final String variableName = getVariableNameFromMessage(context);            
        final MatlabExecutor matlabExecutor =  MvmContext.get().getExecutor();
        NullWriter nullWriter = new NullWriter();
        // Asks for one output and sends both output streams to null writers so the call prints
        // nothing.
        FutureFevalResult futureFevalResult = matlabExecutor.submit(new MatlabFevalRequest(functionName, 1, nullWriter, nullWriter, variableName));
        OutputDataType result = null;
        try {
            // Blocks the calling thread for at most ten seconds.
            result = (OutputDataType) futureFevalResult.get(10L, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
			// Not Interested
        } catch (TimeoutException e) {
			// On timeout the pending evaluation is cancelled, allowing interruption, and the
			// result stays null.
			futureFevalResult.cancel(true);
        } catch (MvmExecutionException e) {
            //Not Intereseted
        } catch (Throwable t) {
			//not interested
		}
        // Null whenever the call failed, timed out or was interrupted.
        return result;
    }
    
	private static Map<String, Object> createDataTipInformation(OutputDataType data) {
		Map<String, Object> dataTipInformation = new HashMap<String, Object>();
		// Leaving the key out, rather than mapping it to null, marks a missing result.
		if(data != null) {
			dataTipInformation.put("result", data);
		}		
		return dataTipInformation;
	}
	
    private static String getVariableNameFromMessage(Map<String, Object> context){
        // A missing "variablename" key yields null, which is passed on to the evaluation
        // unchanged.
        return (String) context.get("variablename");
    }

	@Override
	public String getFeatureId() {
		return "rtc.datatip";
	}
}
