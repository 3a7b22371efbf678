/*
 * Answers editor requests for a spelling suggestion for an identifier by running the MATLAB
 * name-suggestion lookup on a worker thread rather than the request thread. The response handler
 * registered at construction submits a task to a single-thread executor. That task waits for
 * MATLAB to be ready, gets the suggestion inside MATLAB's ready callback and then releases a
 * latch, while the handler blocks on the task's future for up to TIMEOUT minutes. Requests are
 * served one at a time in submission order. A MATLAB quit or dispose shuts the executor down,
 * after which a submit is rejected and the request fails.
 */
package com.mathworks.mde.editor.plugins.editordataservice;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.typocorrection.NameSuggestionAPI;
import com.mathworks.services.editordataservice.Document;
import com.mathworks.services.editordataservice.EditorDataServiceBroadcast;
import com.mathworks.services.editordataservice.EditorFeature;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class TypoSuggestionFeatureService extends EditorFeature {

    private static final String TYPO_SUGGESTION_OUTPUT_FEATURE_ID = "matlab.code.typocorrectionservice";

    private final EditorDataServiceBroadcast fEditorDataServiceBroadcast;
    /**
     * One worker thread serialises all lookups, so a slow lookup delays every request queued
     * behind it.
     */
    private final ExecutorService fExecutor = Executors.newSingleThreadExecutor();
    /**
     * Counted in minutes by the handler's future wait; a lookup still pending after 5 minutes
     * makes the request fail.
     */
    private final int TIMEOUT = 5;

    public TypoSuggestionFeatureService(EditorDataServiceBroadcast editorDataServiceBroadcast,
                                        Document document) {
        fEditorDataServiceBroadcast = editorDataServiceBroadcast;
        registerResponseHandler();
        registerQuitListener();
    }

    private void registerResponseHandler() {
        FeatureResponse responseHandler = new FeatureResponse() {

            @Override
            public Map<String, Object> handle(Map<String, Object> request) {
                final Map<String, Object> response = new HashMap<>();
                try {
                    // Blocks the caller until the worker finishes; a timeout, an interrupt, a
                    // failed task, a rejected submit or a non-string identifier all end in the
                    // catch below.
                    String suggestion = getSuggestionFuture((String) request.get("identifier")).get(TIMEOUT, TimeUnit.MINUTES);
                    response.put("suggestion", suggestion);
                } catch (Exception e) {
                    // Every failure is rethrown unchecked, so the handler never returns a response
                    // without a suggestion entry.
                    throw new IllegalStateException(e);
                }
                return response;
            }
        };
        fEditorDataServiceBroadcast.registerFeatureResponseHandler(getFeatureId(), responseHandler);
    }

    private Future<String> getSuggestionFuture(final String identifier) {
        Callable<String> suggestionCallable = new Callable<String>() {

            // Written by the MATLAB-ready callback and read after the latch opens; it stays null
            // when MATLAB is not available, and the response then carries a null suggestion.
            private String suggestion;

            @Override
            public String call() throws Exception {
                // A new latch for each call lets the worker wait for the asynchronous
                // whenMatlabReady callback before it returns.
                final CountDownLatch latch = new CountDownLatch(1);
                Thread.currentThread().setName("Typo Suggestion Callable");
                if (Matlab.isMatlabAvailable()) {
                    Matlab.whenMatlabReady(new Runnable() {
                        @Override
                        public void run() {
                            suggestion = getSuggestion(identifier);
                            latch.countDown();
                        }
                    });
                    // Without this wait, call() would return before the callback ran and report
                    // null. The await has no timeout of its own; the handler's future timeout and
                    // the interrupt from shutdownNow are what end a stalled wait.
                    latch.await();
                }
                return suggestion;
            }
        };
        return fExecutor.submit(suggestionCallable);
    }

    private String getSuggestion(String identifier) {
        return NameSuggestionAPI.getNameSuggestion(identifier);
    }

    private void registerQuitListener() {
        final Runnable quitRunnable = new Runnable() {
            @Override
            public void run() {
                // Interrupts a running lookup and drops queued ones when MATLAB quits.
                fExecutor.shutdownNow();
            }
        };
        Matlab.registerQuitListener(quitRunnable);
    }

    @Override
    public String getFeatureId() {
        return TYPO_SUGGESTION_OUTPUT_FEATURE_ID;
    }

    @Override
    public void dispose() {
        fExecutor.shutdownNow();
    }
}
