/*
 * Answers requests for CodingUI metadata under matlab.code.codingui. The constructor registers a
 * response handler with the broadcast. For each request the handler reads uri, document and cursor
 * from the message and asks CodingUI for metadata. It then blocks until that result arrives or the
 * timeout passes, and returns it with the request's requestId echoed back.
 */
package com.mathworks.mde.editor.plugins.editordataservice;

import com.mathworks.jmi.codingui.CodingUI;
import com.mathworks.services.editordataservice.EditorDataServiceBroadcast;
import com.mathworks.services.editordataservice.EditorFeature;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * MatlabCodingUIFeature gets metadata from MATLAB's CodingUI
 */
public class MatlabCodingUIFeature extends EditorFeature {
    private final CodingUI fCodingUI = new CodingUI();
    /**
     * Applied in minutes, so a request waits up to 5 minutes for its metadata.
     */
    private final static int TIMEOUT = 5;

    private final EditorDataServiceBroadcast fEditorDataServiceBroadcast;

    public MatlabCodingUIFeature(EditorDataServiceBroadcast broadcast) {
        fEditorDataServiceBroadcast = broadcast;
        registerResponseHandler();
    }

    @Override
    public String getFeatureId() {
        return "matlab.code.codingui";
    }

    private void registerResponseHandler() {
        FeatureResponse responseHandler = new FeatureResponse() {
            @Override
            public Map<String, Object> handle(Map<String, Object> message) {
                // Every failure, the timeout included, is rethrown wrapped in
                // IllegalStateException.
                try {
                    return getMetaDataResults(message);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        };
        fEditorDataServiceBroadcast.registerFeatureResponseHandler(getFeatureId(), responseHandler);
    }

    private Map<String, Object> getMetaDataResults(Map<String, Object> message) throws InterruptedException, ExecutionException, TimeoutException {

        // The future's value is cast to String; a value of any other type throws
        // ClassCastException, which the handler wraps.
        String metaData = (String)fCodingUI.getMetaData(
                getUriFromMessage(message),
                getCodeFromMessage(message),
                getCursorFromMessage(message)
        ).get(TIMEOUT, TimeUnit.MINUTES);

        return createMetaData(message, metaData);
    }

    private static Map<String, Object> createMetaData(Map<String, Object> message, String metaData) {
        Map<String, Object> result = new HashMap<>();
        result.put("results", metaData);
        // requestId is copied from the request so the caller can match the response to it.
        result.put("requestId", MatlabCodingUIFeature.getRequestIdFromMessage(message));
        return result;
    }
    private static String getUriFromMessage(Map<String, Object> message) {
        return (String) message.get("uri");
    }

    private static String getCodeFromMessage(Map<String, Object> message) {
        return (String) message.get("document");
    }

    private static int getCursorFromMessage(Map<String, Object> message) {
        // The cursor arrives as a Double and is truncated by intValue, so 12.0 becomes 12; a
        // missing cursor throws NullPointerException.
        Double position = (Double) message.get("cursor");
        return position.intValue();
    }

    private static String getRequestIdFromMessage(Map<String, Object> message) {
        return (String) message.get("requestId");
    }
}
