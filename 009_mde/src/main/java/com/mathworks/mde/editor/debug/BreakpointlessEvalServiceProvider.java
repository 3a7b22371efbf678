/*
 * Adds an editor data-service feature that evaluates code in MATLAB with breakpoints disabled.
 * isApplicable always returns true, so every document gets a feature. Each feature registers a
 * response handler; the first call to that handler reads a uniqueId and creates a
 * BreakpointlessEvalService. The service subscribes to the message channel formed by the prefix
 * plus that id. Each message on the channel has its "code" entry submitted to the current MVM's
 * executor as an eval request with breakpoints disabled. Disposing the feature unsubscribes from
 * the channel if a service was ever created.
 */
package com.mathworks.mde.editor.debug;

import com.mathworks.messageservice.Message;
import com.mathworks.messageservice.MessageService;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.messageservice.Subscriber;
import com.mathworks.mvm.MvmFactory;
import com.mathworks.mvm.exec.MatlabEvalRequest;
import com.mathworks.mvm.exec.MatlabExecutor;
import com.mathworks.services.editordataservice.Document;
import com.mathworks.services.editordataservice.EditorDataServiceBroadcast;
import com.mathworks.services.editordataservice.EditorDataServiceFeatureProvider;
import com.mathworks.services.editordataservice.EditorFeature;

import java.util.HashMap;
import java.util.Map;

public class BreakpointlessEvalServiceProvider implements EditorDataServiceFeatureProvider{

    @Override
    public boolean isApplicable(Document document) {
        return true;
    }

    @Override
    public EditorFeature createFeature(EditorDataServiceBroadcast editorDataServiceBroadcast, Document document) {
        return new BreakpointlessEvalServiceFeature(editorDataServiceBroadcast, document);
    }

    @Override
    public int priority() {
        return 0;
    }

    private class BreakpointlessEvalServiceFeature extends EditorFeature {
        /**
         * Stays null until the first handler call, which is why dispose checks it before use.
         */
        private BreakpointlessEvalService service = null;
        
        private static final String BREAKPOINTLESS_EVAL_SERVICE_FEATURE_ID = "matlab.debug.breakpointlesseval";
        
        BreakpointlessEvalServiceFeature(EditorDataServiceBroadcast editorDataServiceBroadcast, Document document) {
            editorDataServiceBroadcast.registerFeatureResponseHandler(BREAKPOINTLESS_EVAL_SERVICE_FEATURE_ID, new FeatureResponse() {
                @Override
                public Map<String, Object> handle(Map<String, Object> map) {
                    // Only the first request creates a service. Later requests, even ones with a
                    // different uniqueId, keep the existing subscription, and every request gets
                    // an empty map back.
                    if(service == null) {
                        // If the entry is missing, the id is null, and string concatenation then
                        // puts the text null into the channel name.
                        String uniqueId = (String)map.get("uniqueId");
                        service = new BreakpointlessEvalService(uniqueId);
                    }
                    return new HashMap<String, Object>();
                }   
            });
        }

        @Override
        public String getFeatureId() {
            return BREAKPOINTLESS_EVAL_SERVICE_FEATURE_ID;
        }
        
        @Override
        public void dispose() {
            if(service != null) {
                service.dispose();
            }
        }
        
    }
    
    private static class BreakpointlessEvalService {
        /**
         * Appending the uniqueId gives each service its own channel.
         */
        static final String BREAKPOINTLESS_EVAL_REQUEST = "/debug/breakpointlessEval/";
        
        private String uniqueId;
        private Subscriber fEvalSubscriber = null;
    
        BreakpointlessEvalService(String uniqueId) {
            this.uniqueId = uniqueId;
            initListeners();
        }
    
        private void initListeners() {
            MessageService msgService = MessageServiceFactory.getMessageService();
            // The subscriber is kept in a field so that dispose can unsubscribe this same
            // instance.
            fEvalSubscriber = BreakpointlessEvalService.createSubscriber();
            msgService.subscribe(BREAKPOINTLESS_EVAL_REQUEST + uniqueId, fEvalSubscriber);
        }
        
        private static Subscriber createSubscriber() {
            return new Subscriber() {
                @Override
                public void handle(final Message msg) {
                    // Expects the message data to be a map whose "code" entry is a String; both
                    // casts rely on that shape.
                    Map<String, Object> dataMap = (Map<String, Object>)msg.getData();
                    
                    String content = (String)dataMap.get("code");
                    
                    publishEval(content);
                }
            };
        }
    
        /**
         * setDisableBreakpoints(true) is what makes the evaluation skip breakpoints. The value
         * returned by submit is not kept, so the result of the evaluation is not seen here.
         */
        private static void publishEval(String content){
            MatlabExecutor executor = MvmFactory.getCurrentMVM().getExecutor();
            MatlabEvalRequest request = new MatlabEvalRequest(content);
            request.setDisableBreakpoints(true);
            executor.submit(request);
        }
    
        public void dispose() {
            // Rebuilds the same channel name from the stored id, so the unsubscribe matches the
            // subscribe in initListeners.
            MessageServiceFactory.getMessageService().unsubscribe(BREAKPOINTLESS_EVAL_REQUEST + uniqueId, fEvalSubscriber);
        }
    }
}
