/*
 * Answers editor requests for a function signature hint for the text in a request's "content"
 * entry. The handler registered at construction runs MFunctionCall parsing on MATLAB's event queue
 * and waits up to 3000 ms for the result. A found signature goes into "functionHintsResults".
 * Missing content, no matching call or a parse error leave the response empty. A timeout or any
 * other failure instead puts a localised "no function" message, joined with a timeout or catch-all
 * reason, into the same key.
 */
package com.mathworks.mde.editor.plugins.editordataservice.functionhints;

import com.mathworks.jmi.mdt.MatlabCallable;
import com.mathworks.jmi.mdt.MatlabEventQueue;
import com.mathworks.mlwidgets.help.functioncall.MFunctionCall;
import com.mathworks.services.editordataservice.EditorDataServiceBroadcast;
import com.mathworks.services.editordataservice.EditorFeature;
import com.mathworks.util.Log;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class MatlabFunctionHintsFeature extends EditorFeature {

    public MatlabFunctionHintsFeature(EditorDataServiceBroadcast editorDataServiceBroadcast) {

        // Both bundles are loaded once, when the feature is built, and captured by the handler, so
        // a missing bundle fails construction rather than a request.
        final ResourceBundle FUNCTION_CALL_BUNDLE = ResourceBundle.getBundle("com.mathworks.mlwidgets.help.resources.RES_FunctionCall");
        final ResourceBundle FUNCTION_HINTS_BUNDLE  = ResourceBundle.getBundle("com.mathworks.mde.functionhints.resources.RES_FunctionHints");

        editorDataServiceBroadcast.registerFeatureResponseHandler(getFeatureId(), new FeatureResponse() {
            @Override
            public Map<String, Object> handle(Map<String, Object> request) {

                final Map<String, Object> response = new HashMap<>();

                final Object content = request.get("content");
                // Any object is accepted and turned into text with toString; only a missing entry
                // skips parsing.
                final String textToParse = content != null ? content.toString() : null;
                String functionHints = "";

                try {

                    if (textToParse != null) {

                        // The call body runs on MATLAB's event queue instead of the request
                        // thread; callOnEdt is left empty because the result is collected through
                        // get below.
                        functionHints = (String) MatlabEventQueue.invoke(new MatlabCallable<Object>() {
                            @Override
                            public void callOnEdt(Object result, boolean z) {
                            }

                            @Override
                            public String call() throws Exception {
                                try {
                                    String signature = null;
                                    final MFunctionCall functionCall = MFunctionCall.getInstance(textToParse);
                                    if (functionCall != null) {
                                        signature = functionCall.createSignatureString();
                                    }
                                    return signature;
                                } catch (ParseException pe) {
                                    // A parse failure is treated like finding no function: null is
                                    // returned, so no result key is added.
                                    return null;
                                }
                            }
                        }).get(3000, TimeUnit.MILLISECONDS);

                        // Null means no signature, so the key is left out and the caller gets an
                        // empty map rather than an error message.
                        if (functionHints != null) {
                            response.put("functionHintsResults", functionHints);
                        }
                    }

                } catch (TimeoutException tex) {
                    // A timeout is reported to the caller but not logged, unlike the failures in
                    // the next branch.
                    response.put("functionHintsResults",
                            FUNCTION_HINTS_BUNDLE.getString("InvalidFunctionHintsPanel.NoFunc") +
                                    FUNCTION_CALL_BUNDLE.getString("MFunctionCall.MATLABTimeout"));
                } catch (Exception ex) {
                    response.put("functionHintsResults",
                            FUNCTION_HINTS_BUNDLE.getString("InvalidFunctionHintsPanel.NoFunc") +
                                    FUNCTION_CALL_BUNDLE.getString("MFunctionCall.CatchAll"));
                    // Only these unexpected failures are logged.
                    Log.logException(ex);
                }
                return response;
            }
        });
    }

    @Override
    public String getFeatureId() {
        return "code.functionhints";
    }
}
