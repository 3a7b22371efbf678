/*
 * Answers client requests for a function signature hint. The constructor registers a handler under
 * this feature's id. For each request, the handler parses the text in 'content' with MFunctionCall
 * on the MATLAB event queue and returns the signature string it builds under
 * 'functionHintsResults'. The requesting thread waits up to three seconds. On a timeout or any
 * other failure, a localized message made from two resource bundles goes under the same key
 * instead. A parse failure, or text that yields no MFunctionCall, leaves the response map empty.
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
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class MatlabFunctionHintsFeature extends EditorFeature {

    public MatlabFunctionHintsFeature(final EditorDataServiceBroadcast editorDataServiceBroadcast) {
        // Both bundles are loaded once per feature and captured by the handler, so every error
        // message below reuses them.
        final ResourceBundle FUNCTION_CALL_BUNDLE = ResourceBundle.getBundle("com.mathworks.mlwidgets.help.resources.RES_FunctionCall");
        final ResourceBundle FUNCTION_HINTS_BUNDLE = ResourceBundle.getBundle("com.mathworks.mde.functionhints.resources.RES_FunctionHints");
        editorDataServiceBroadcast.registerFeatureResponseHandler(getFeatureId(),new FeatureResponse() {

            @Override
            public Map<String, Object> handle(final Map<String, Object> data) {
                final Map<String, Object> response = new HashMap<>();
                Object functionHintsObj = data.get("content");
                // The request's 'content' value is converted to a string before parsing.
                final String content = functionHintsObj.toString();
                String errorEncountered = "";
                Future<?> mvmResponse = null;

                try {
                    if (content != null) {
                        // The parse runs as a MatlabCallable on MATLAB's event queue, and this
                        // thread only holds the Future.
                        mvmResponse = MatlabEventQueue.invoke(new MatlabCallable<Object>() {

                            public void callOnEdt(Object object, boolean bool) {
                            }

                            public String call() throws Exception {
                                try {
                                    String returnValue = null;
                                    MFunctionCall functCall = MFunctionCall.getInstance(content);
                                    if (functCall != null) {
                                        returnValue = functCall.createSignatureString();
                                    }
                                    return returnValue;
                                } catch (ParseException ex) {
                                    // A ParseException becomes null, so unparsable text gives no
                                    // result key rather than an error message.
                                    return null;
                                }
                            }
                        });
                        // Blocks for at most 3000 ms. A slow parse throws TimeoutException, which
                        // is caught below.
                        String mvmResponseJSON = (String) mvmResponse.get(3000, TimeUnit.MILLISECONDS);
                        if(!(mvmResponseJSON == null)) {
                            response.put("functionHintsResults", mvmResponseJSON); 
                        }
                    }
                } catch (TimeoutException ex) {
                    // The message is the "no function" text followed by the timeout text, both
                    // taken from resource bundles.
                    errorEncountered = FUNCTION_HINTS_BUNDLE.getString("InvalidFunctionHintsPanel.NoFunc") + FUNCTION_CALL_BUNDLE.getString("MFunctionCall.MATLABTimeout");
                    response.put("functionHintsResults", errorEncountered);
                } catch (Exception ex) {
                    // Covers every other failure, including exceptions thrown inside call(), which
                    // reach this point through the Future. These are also logged.
                    errorEncountered = FUNCTION_HINTS_BUNDLE.getString("InvalidFunctionHintsPanel.NoFunc") + FUNCTION_CALL_BUNDLE.getString("MFunctionCall.CatchAll");
                    response.put("functionHintsResults", errorEncountered);
                    Log.logException(ex);
                }

                // The map can hold a signature, an error message, or nothing at all.
                return response;
            }
        });
    }

    @Override
    public String getFeatureId() {
        return "code.functionhints";
    }

}
