/*
 * Answers data-tip requests under matlab.datatip by evaluating datatipinfo in MATLAB for the
 * requested variable name and returning its printed output. The constructor registers a handler on
 * the broadcast. The handler works only when the EditorEnableDataTips preference is on or the
 * debugger is active, and otherwise returns an empty map. Output is normalized by prettyText and
 * returned with the request's requestId.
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
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Gets data from MATLAB's Data Tips
 */
public class MatlabDataTipsFeature extends EditorFeature {

    public MatlabDataTipsFeature(EditorDataServiceBroadcast broadcast) {
        final FeatureResponse datatipsFeatureResponse = createDataTipsFeatureResponse();
        broadcast.registerFeatureResponseHandler(this.getFeatureId(), datatipsFeatureResponse);
    }

    private static FeatureResponse createDataTipsFeatureResponse() {
        return new FeatureResponse() {
            @Override
            public Map<String, Object> handle(Map<String, Object> message) {
                Map<String, Object> datatipsInformation;

                // When both conditions are false, the empty map carries neither a result nor a
                // requestId.
                if (MatlabDataTipsFeature.areDataTipsEnabled() || DebuggerManager.isDebugging()) {
                    try {
                        datatipsInformation = getDataTipInformation(message);
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                } else {
                    datatipsInformation = new java.util.HashMap<String, Object>();
                }

                return datatipsInformation;
            }
        };
    }

    private static Map<String, Object> getDataTipInformation(Map<String, Object> message) {
        String variableName = getVariableNameFromMessage(message);
        if (variableName != null) {
            // Quotes are escaped for both levels of MATLAB string nesting
            variableName = variableName.replace("'", "''''");
        }
        // Example: the name a'b becomes a''''b, giving eval('datatipinfo(''a''''b'')'); the outer
        // string yields datatipinfo('a''b') and the inner one the name a'b.
        String getDataTipsInfo = "eval('datatipinfo(''" + variableName + "'')');";
        String response = null;
        Map<String, Object> results = new java.util.HashMap<String, Object>();

        MVM mvm = MvmContext.get();
        StringWriter writer = new StringWriter();
        // Standard output goes to writer; error output goes to a separate StringWriter that is
        // never read.
        MatlabEvalRequest req = new MatlabEvalRequest(getDataTipsInfo, writer, new StringWriter());
        FutureResult evalResult = mvm.getExecutor().submit(req);
        try {
            // Waits at most 3 seconds; a timeout or evaluation failure is reported under error
            // rather than thrown, and requestId is added in both cases.
            evalResult.get(3, TimeUnit.SECONDS);
            response = prettyText(writer.toString());
            results.put("result", response);
        } catch (Exception e) {
            results.put("error", e.toString());
        }
        results.put("requestId", MatlabDataTipsFeature.getRequestIdFromMessage(message));

        return results;
    }

    private static String getVariableNameFromMessage(Map<String, Object> message) {
        return (String) message.get("variablename");
    }

    private static String getRequestIdFromMessage(Map<String, Object> message) {
        return (String) message.get("requestId");
    }

    @Override
    public String getFeatureId() {
        return "matlab.datatip";
    }

    private static boolean areDataTipsEnabled() {
        // Treated as false when the preference is unset.
        return Prefs.getBooleanPref("EditorEnableDataTips", false);
    }

    private static String prettyText(String dataTipsText) {
        if (dataTipsText == null) return null;
        int len = dataTipsText.length();
        char[] oc = dataTipsText.toCharArray();
        for (int l = 0; l < len; l++) {
            // A CR followed by LF becomes a space then LF, and a lone CR becomes LF, so the array
            // keeps its original length.
            if (dataTipsText.charAt(l) == 13) {
                if (l < len - 1 && dataTipsText.charAt(l+1) == 10) {
                    oc[l] = 32;
                    oc[l+1] = 10;
                } else {
                    oc[l] = 10;
                }
            }
        }
        dataTipsText = String.valueOf(oc);
        // Every trailing LF is stripped. Example: a\r\nb\r\n becomes "a \nb \n" and then "a \nb ",
        // keeping the space left by the last CR.
        while (dataTipsText.endsWith("\n")) {
            dataTipsText = dataTipsText.substring(0, dataTipsText.length() - 1);
        }
        return dataTipsText;
    }
}
