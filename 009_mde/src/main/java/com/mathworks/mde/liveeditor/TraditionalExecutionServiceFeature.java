/*
 * Links a Live Editor document to MATLAB evaluation of code that arrives over the message service.
 * The constructor registers a response handler under the feature id. The first request that
 * handler receives reads the editor id from the feature state and creates a service that
 * subscribes to a per-editor request channel. Each message on that channel is queued to a single
 * daemon worker thread, unpacked into file, code and position values, and submitted as an feval of
 * matlab.internal.editor.evaluateCode on the current MVM. dispose unsubscribes and stops the
 * worker.
 */
package com.mathworks.mde.liveeditor;

import com.mathworks.messageservice.Message;
import com.mathworks.messageservice.MessageService;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.messageservice.Subscriber;
import com.mathworks.mvm.MVM;
import com.mathworks.mvm.MvmFactory;
import com.mathworks.mvm.exec.MatlabExecutor;
import com.mathworks.mvm.exec.MatlabFevalRequest;
import com.mathworks.services.editordataservice.Document;
import com.mathworks.services.editordataservice.EditorDataServiceBroadcast;
import com.mathworks.services.editordataservice.EditorFeature;
import com.mathworks.util.ThreadUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public class TraditionalExecutionServiceFeature extends EditorFeature {

    private static final String TRADITIONAL_EXECUTION_SERVICE_FEATURE_ID = "rtc.execution.traditional";
    private TraditionalExecutionService service = null;

    TraditionalExecutionServiceFeature(EditorDataServiceBroadcast broadcast, Document document) {
	broadcast.registerFeatureResponseHandler(TRADITIONAL_EXECUTION_SERVICE_FEATURE_ID, new FeatureResponse() {

	    @Override
	    public Map<String, Object> handle(Map<String, Object> featureState) {
		// Later requests reuse the first service even if they carry a different id, and the
		// handler always answers with an empty map.
		if (service == null) {
		    String editorId = (String) featureState.get("id");
		    service = new TraditionalExecutionService(editorId);
		}
		return new HashMap<String, Object>();
	    }
	});
    }

    @Override
    public String getFeatureId() {
	return TRADITIONAL_EXECUTION_SERVICE_FEATURE_ID;
    }

    /**
     * Unsubscribes the service that the first feature request created, if one did.
     */
    public void dispose() {
	if (service != null) {
	    service.dispose();
	}
    }

    private static class TraditionalExecutionService {

	/**
	 * The MVM is fetched once, when the nested class is initialized, and every service instance
	 * shares it.
	 */
	private static final MVM mvm = MvmFactory.getCurrentMVM();
	private static final String RUN_FUNCTION = "matlab.internal.editor.evaluateCode";
	private final static String REQUEST_PREFIX = "/traditionalexecution/request_";
	private final String fTraditionalExecutionRequestNamespace;
	private final String fEditorId;
	private Subscriber fRequestSubscriber;
	private final MessageService fMessageService;
	private final ExecutorService fRunQueue = ThreadUtils.newSingleDaemonThreadExecutor("traditionalExecution");

	TraditionalExecutionService(String editorId) {
	    fMessageService = MessageServiceFactory.getMessageService();
	    // Example: editor id "e1" gives the channel "/traditionalexecution/request_e1".
	    // initListeners subscribes on this field, so it must run after the field is set.
	    fTraditionalExecutionRequestNamespace = REQUEST_PREFIX + editorId;
	    fEditorId = editorId;
	    initListeners();
	}

	private void initListeners() {
	    fRequestSubscriber = createRequestSubscriber();
	    fMessageService.subscribe(fTraditionalExecutionRequestNamespace, fRequestSubscriber);
	}

	private Subscriber createRequestSubscriber() {
	    Subscriber fS = new Subscriber() {
		@Override
		public void handle(final Message message) {
		    // Each message is queued to a single worker thread in arrival order, so the subscriber
		    // callback returns before the payload is read and submitted.
		    fRunQueue.execute(new Runnable() {
			@Override
			public void run() {
			    // The numeric fields arrive as Double and are unboxed into runInCommandWindow's
			    // double parameters, so each of them must be present in the map.
			    HashMap executionInfo = (HashMap) message.getData();
			    String fileName = (String) executionInfo.get("fileName");
			    String filePath = (String) executionInfo.get("filePath");
			    String codeText = (String) executionInfo.get("codeText");
			    Double startIndex = (Double) executionInfo.get("startIndex");
			    Double executionTextLength = (Double) executionInfo.get("executionTextLength");
			    Double documentState = (Double) executionInfo.get("documentState");
			    runInCommandWindow(fileName, filePath, codeText, startIndex, executionTextLength,
				    documentState);
			}
		    });
		}
	    };
	    return fS;
	}

	private void runInCommandWindow(String fileName, String filePath, String codeText, double startIndex,
		double executionTextLength, double documentState) {
	    // These are positional arguments for evaluateCode, with the editor id appended last; their
	    // order must match what that function expects.
	    Object[] input = { fileName, filePath, codeText, startIndex, executionTextLength, documentState, fEditorId };
	    MatlabExecutor executor = mvm.getExecutor();
	    MatlabFevalRequest fevalRequest = new MatlabFevalRequest(RUN_FUNCTION, 0, null, null, input);
	    // Breakpoints stay enabled, so the evaluated code can stop in the debugger.
	    fevalRequest.setDisableBreakpoints(false);
	    // The result of this call is not kept, so nothing here reads an outcome or error from the
	    // evaluation.
	    executor.submit(fevalRequest);
	}

	public void dispose() {
	    fMessageService.unsubscribe(fTraditionalExecutionRequestNamespace, fRequestSubscriber);
	    // Unsubscribing first stops new messages from arriving; shutdown then lets already queued
	    // runs finish but accepts no new ones.
	    fRunQueue.shutdown();
	}
    }
}
