/*
 * Serves live-app requests from the editor data service by calling MATLAB functions and reshaping
 * their replies into nested maps. The constructor registers one handler under the feature id. Each
 * message names an operation (initialize, getData or remove), which is dispatched to a method that
 * builds an argument array and submits a MATLAB feval through sendRequest. sendRequest blocks
 * until the result arrives and wraps it under "result". The editor id is taken from the first
 * message and reused in every call, and getData also diffs the client's old code against the code
 * MATLAB returns.
 */
package com.mathworks.mde.editor.plugins.editordataservice;

import com.mathworks.comparisons.algorithms.GreedyMyersMatcher;
import com.mathworks.comparisons.difference.DifferenceSet;
import com.mathworks.comparisons.difference.text.TextDifferenceGenerator;
import com.mathworks.comparisons.difference.text.TextSnippet;
import com.mathworks.comparisons.difference.two.TwoSourceDifference;
import com.mathworks.comparisons.difference.two.TwoSourceDifferenceState;
import com.mathworks.comparisons.util.Side;
import com.mathworks.mvm.context.MvmContext;
import com.mathworks.mvm.exec.FutureFevalResult;
import com.mathworks.mvm.exec.MatlabFevalRequest;
import com.mathworks.mvm.exec.MvmExecutionException;
import com.mathworks.services.editordataservice.EditorDataServiceBroadcast;
import com.mathworks.services.editordataservice.EditorFeature;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MatlabLiveAppFeature extends EditorFeature
{
    private static final String LIVE_APP_MANAGER_NAMESPACE = "matlab.internal.editor.LiveAppManager";

    private static final String LIVEAPP_OPERATION_INITIALIZE = "initialize";
    /**
     * Method names are built by appending the operation to the namespace, but the remove operation
     * maps to a differently named function, removeApp.
     */
    private static final String LIVEAPP_METHOD_INITIALIZE = LIVE_APP_MANAGER_NAMESPACE + "." + LIVEAPP_OPERATION_INITIALIZE;

    private static final String LIVEAPP_OPERATION_REQUEST_DATA = "getData";
    private static final String LIVEAPP_METHOD_REQUEST_DATA = LIVE_APP_MANAGER_NAMESPACE + "." + LIVEAPP_OPERATION_REQUEST_DATA;

    private static final String LIVEAPP_OPERATION_REMOVE_APP = "remove";
    private static final String LIVEAPP_METHOD_REMOVE_APP = LIVE_APP_MANAGER_NAMESPACE + ".removeApp";

    /**
     * Set once from the first message that carries it; editorId in later messages is ignored, so
     * one instance serves a single editor.
     */
    private String fEditorId;

    public MatlabLiveAppFeature(final EditorDataServiceBroadcast broadcast)
    {
        final FeatureResponse response = handleResponse();
        broadcast.registerFeatureResponseHandler(getFeatureId(), response);
    }

    private FeatureResponse handleResponse()
    {
        return new FeatureResponse()
        {
            public Map<String, Object> handle(final Map<String, Object> message)
            {
                Map<String, Object> response = null;

                // If the first message lacks editorId, the field stays null and the next message
                // gets another chance to set it.
                if(fEditorId == null){
                    fEditorId = (String) message.get("editorId");
                }

                final String operation = (String) message.get("operation");

                // An operation other than the three cases leaves response null, and that null is
                // what the handler returns.
                switch(operation){
                    case LIVEAPP_OPERATION_INITIALIZE:
                        response = initialize(message);
                        break;
                    case LIVEAPP_OPERATION_REQUEST_DATA:
                        response = getData(message);
                        break;
                    case LIVEAPP_OPERATION_REMOVE_APP:
                        response = removeApp(message);
                        break;
                }

                return response;
            }
        };
    }


    private Map<String,Object> initialize(final Map<String,Object> message){

        final String appId = getAppId(message);
        final String appPath = getAppPath(message);

        Object[] inputArgs = new Object[3];

        inputArgs[0] = fEditorId;
        inputArgs[1] = appId;
        inputArgs[2] = appPath;

        MatlabFevalRequest<Object> fevalRequest = new MatlabFevalRequest<>(LIVEAPP_METHOD_INITIALIZE,1,inputArgs);
        Map<String, Object> initializeResponse = sendRequest(fevalRequest);

        Map<String, Object> results = new HashMap<>();
        Map<String,Object> response = new HashMap<>();
        response.put("result",results);

        // The expected shape is: result is an Object[] whose element 1 is an Object[] whose
        // element 0 is {channel, position}, with the position being a double array.
        Object[] matlabResult = (Object[])initializeResponse.get("result");
        Object[] figureData = (Object[])matlabResult[1];
        Object[] flattenedFigureData = (Object[])figureData[0];

        double [] initialFigurePosition = (double[])flattenedFigureData[1];
        Map<String,Object> figureInfo = new HashMap<>();
        figureInfo.put("channel",flattenedFigureData[0]);

        results.put("figureData",figureInfo);

        Map<String,Object> clientData = new HashMap<>();
        // Zero-based elements 2 and 3 of the position become width and height; for a position {10,
        // 20, 400, 300} the client gets width 400.0 and height 300.0.
        clientData.put("width",initialFigurePosition[2]);
        clientData.put("height",initialFigurePosition[3]);

        results.put("clientData",clientData);

        return response;
    }

    private Map<String,Object> getData(final Map<String,Object> message){
        final String appId = getAppId(message);

        Object[] inputArgs = new Object[2];

        inputArgs[0] = fEditorId;
        inputArgs[1] = appId;

        // Requests three outputs, which are read below as the generated code, its outputs and a
        // summary.
        MatlabFevalRequest<Object> fevalRequest = new MatlabFevalRequest<>(LIVEAPP_METHOD_REQUEST_DATA,3,inputArgs);
        Map<String, Object> getDataResponse = sendRequest(fevalRequest);

        Object[] data = (Object[])getDataResponse.get("result");

        final String oldCode = (String)message.get("oldCode");
        // Trimmed before it is both returned and diffed, so whitespace at the ends of MATLAB's
        // code reaches neither the client nor the new side of the diff.
        final String newCode = ((String)data[0]).trim();

        Map<String,Object> response = new HashMap<>();
        Map<String, Object> results = new HashMap<>();
        response.put("result",results);

        results.put("code", newCode);
        results.put("outputs",data[1]);
        results.put("summary", data[2]);
        results.put("difference",getDifference(oldCode,newCode));

        return response;
    }

    /**
     * Compares old and new code with a greedy Myers matcher and hands the resulting generator to
     * generateMessage, which turns the changed regions into a list of maps for the client.
     */
    private ArrayList<Map<String,Object>> getDifference(final String oldCode, final String newCode){
        TextDifferenceGenerator.DocumentDifferenceBuilder diffBuilder;
        GreedyMyersMatcher matcher = new GreedyMyersMatcher();

        diffBuilder = new TextDifferenceGenerator.DocumentDifferenceBuilder(oldCode, newCode);
        diffBuilder.matchingAlgorithm(matcher);

        //compute the differences
        final TextDifferenceGenerator generator = diffBuilder.build();
        return generateMessage(generator);
    }

    private ArrayList<Map<String,Object>> generateMessage(TextDifferenceGenerator differenceBuilder){
        DifferenceSet differences = differenceBuilder.generateDifferences();

        //build up an array of diffs
        ArrayList<Map<String, Object>> diffArray = new ArrayList<>();

        for (TwoSourceDifference difference : differences) {
            // Each difference is classified, and SAME regions are dropped so only changed parts
            // reach the client.
            TwoSourceDifferenceState state = TwoSourceDifferenceState.fromTwoDifference(difference);

            if (state != TwoSourceDifferenceState.SAME) {
                //description for each difference
                TextSnippet leftSnippet = difference.getSnippet(Side.LEFT);
                TextSnippet rightSnippet = difference.getSnippet(Side.RIGHT);

                Map<String,Object> diffInfo = new HashMap<>();
                // Each entry carries the state object plus the position of each side that has a
                // snippet; a side without a snippet gets no position key at all.
                diffInfo.put("operation", state);

                if (leftSnippet != null) {
                    diffInfo.put("leftPosition", leftSnippet.getPosition());
                }
                if (rightSnippet != null) {
                    diffInfo.put("rightPosition", rightSnippet.getPosition());
                }

                diffArray.add(diffInfo);
            }
        }

        return diffArray;
    }

    private Map<String,Object> removeApp(final Map<String,Object> message){
        final String appId = getAppId(message);
        Object[] inputArgs = new Object[2];

        inputArgs[0] = fEditorId;
        inputArgs[1] = appId;

        // Requests zero outputs; the response still carries whatever the future returns under
        // "result", and a failed removal is still answered, with a null result.
        MatlabFevalRequest<Object> fevalRequest = new MatlabFevalRequest<>(LIVEAPP_METHOD_REMOVE_APP,0,inputArgs);

        // Only here is the IllegalStateException from sendRequest caught; initialize and getData
        // let it propagate out of the handler.
        try {
            return sendRequest(fevalRequest);
        } catch (IllegalStateException e) {
            Map<String,Object> response = new HashMap<>();
            response.put("result", null);
            return response;
        }
    }

    /**
     * Blocks the caller until MATLAB finishes. On interrupt or execution failure an
     * IllegalStateException carrying the cause is thrown.
     */
    private static Map<String,Object> sendRequest(final MatlabFevalRequest<Object> fevalRequest){
        // Submits to the executor of the current MVM context; the calling thread then waits in
        // future.get().
        final FutureFevalResult future = MvmContext.get().getExecutor().submit(fevalRequest);

        Map<String,Object> responseMap = new HashMap<>();

        Object result = null;
        try {
            result = future.get();
        }catch(InterruptedException e){
            // Catching InterruptedException clears the thread's interrupt status, so it is set
            // again before the exception is rethrown.
            Thread.currentThread().interrupt();
            throw new IllegalStateException("Interrupted while waiting for " + fevalRequest, e);
        }catch(MvmExecutionException e){
            throw new IllegalStateException("MATLAB call failed: " + fevalRequest, e);
        }
        // The raw MATLAB result is stored unchanged; for the zero-output request in removeApp this
        // is whatever the future returns.
        responseMap.put("result", result);

        return responseMap;
    }

   private static String getAppId(final Map<String,Object> message)
   {
        return (String)message.get("appId");
   }

    private static String getAppPath(final Map<String, Object> message)
    {
        return (String)message.get("appPath");
    }

    @Override
    public String getFeatureId()
    {
        // This is the id under which the constructor registers its handler, so messages meant for
        // this feature must use the same string.
        return "matlab.code.codingui.liveapps";
    }
}
