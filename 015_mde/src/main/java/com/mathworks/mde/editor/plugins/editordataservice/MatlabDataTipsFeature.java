/*
 * Answers "matlab.datatip" requests by evaluating MATLAB's datatipinfo on the requested variable
 * name and returning what it prints as cleaned-up text. The handler works only when the
 * EditorEnableDataTips preference is on or the debugger is debugging; otherwise it returns an
 * empty map. The eval is submitted to the MVM executor with writers capturing output and errors,
 * and the handler waits up to three seconds. The reply holds "result" or "error", plus the
 * request's "requestId" echoed back so the client can match the reply to its request.
 */
package com.mathworks.mde.editor.plugins.editordataservice;

import com.mathworks.mvm.MVM;
import com.mathworks.mvm.context.MvmContext;
import com.mathworks.mvm.exec.FutureResult;
import com.mathworks.mvm.exec.MatlabEvalRequest;
import com.mathworks.services.Prefs;
import com.mathworks.services.editordataservice.EditorDataServiceBroadcast;
import com.mathworks.services.editordataservice.EditorFeature;
import com.mathworks.widgets.debug.DebuggerManager;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class MatlabDataTipsFeature extends EditorFeature {

    public MatlabDataTipsFeature(final EditorDataServiceBroadcast broadcast) {
        final FeatureResponse featureResponse = createDataTipsFeatureResponse();
        broadcast.registerFeatureResponseHandler(getFeatureId(), featureResponse);
    }

    private static FeatureResponse createDataTipsFeatureResponse() {
        return new FeatureResponse() {
            @Override
            public Map<String, Object> handle(final Map<String, Object> params) {
                if (areDataTipsEnabled() || DebuggerManager.isDebugging()) {
                    try {
                        return getDataTipInformation(params);
                    } catch (Exception ex) {
                        // Any exception escaping getDataTipInformation reaches the broadcast as an
                        // unchecked IllegalStateException.
                        throw new IllegalStateException(ex);
                    }
                }
                return new HashMap<String, Object>();
            }
        };
    }

    private static Map<String, Object> getDataTipInformation(
            final Map<String, Object> params) {
        Map<String, Object> datatipInformation;
        String evalStringFunctionResult = null;

        final String variableName = getVariableNameFromMessage(params);
        // Quotes are doubled twice: once for the outer and once for the inner MATLAB string literal.
        final String escapedVariableName = String.valueOf(variableName).replace("'", "''''");
        // For variable x this builds eval('datatipinfo(''x'')');
        final String evalString = "eval('datatipinfo(''" + escapedVariableName + "'')');";
        datatipInformation = new HashMap<String, Object>();
        
        MVM mvm = MvmContext.get();
        StringWriter out = new StringWriter();
        StringWriter errOut = new StringWriter();
        MatlabEvalRequest request = new MatlabEvalRequest(evalString, out, errOut);
        FutureResult result = mvm.getExecutor().submit(request);

        try {
            // The get waits at most three seconds for completion; the tip text is taken from what
            // the evaluation printed to out, not from this return value.
            evalStringFunctionResult = (String) result.get(3, TimeUnit.SECONDS);
            datatipInformation.put("result", prettyText(out.toString()));
        } catch (Exception e) {
            final String errorText = errOut.toString();
            // If nothing reached the error writer, the exception's own text is reported instead.
            datatipInformation.put("error", errorText.isEmpty() ? e.toString() : prettyText(errorText));
        }
        // The request id is always put in the reply, as null when the request had none.
        datatipInformation.put("requestId", getRequestIdFromMessage(params));
        
        return datatipInformation;
    }

    private static String getVariableNameFromMessage(
            final Map<String, Object> params) {
        return (String) params.get("variablename");
    }

    private static String getRequestIdFromMessage(
            final Map<String, Object> params) {
        return (String) params.get("requestId");
    }

    @Override
    public String getFeatureId() {
        return "matlab.datatip";
    }

    private static boolean areDataTipsEnabled() {
        // Data tips are off when the preference is unset.
        return Prefs.getBooleanPref("EditorEnableDataTips", false);
    }

    /**
     * For example, "a\r\nb\rc\n\n" becomes "a \nb\nc": the \r before \n turns into a space, the
     * lone \r into \n, and the trailing newlines are removed. A null input returns null.
     */
    private static String prettyText(String prettyText) {
        if (prettyText == null) {
            return null;
        }
        // Replace the Carriage Returns with New Lines.
        // If this Carriage Return is followed by a New Line, then replace the
        // first char of this new line with a space to keep the formatting
        // correct.
        final int length = prettyText.length();
        char[] characters = prettyText.toCharArray();
        for (int i = 0; i < length; i++) {
            final char currentChar = prettyText.charAt(i);
            if (currentChar == '\r') {
                if ( i < length-1 && prettyText.charAt(i + 1) == '\n') {
                    characters[i] = ' ';
                    characters[i + 1] = '\n';
                } else {
                    characters[i] = '\n';
                }
            }
        }
        prettyText = String.valueOf(characters);

        // Remove trailing new lines.
        while (prettyText.endsWith("\n")) {
            prettyText = prettyText.substring(0, prettyText.length() - 1);
        }
        return prettyText;
    }
}
