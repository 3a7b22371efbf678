package com.mathworks.mde.editor.plugins.matlab;

import com.mathworks.jmi.tabcompletion.TabCompletion;
import com.mathworks.jmi.tabcompletion.TabCompletionImpl;
import com.mathworks.mlwidgets.tabcompletion.TabCompletionPrefs;
import com.mathworks.services.editordataservice.Document;
import com.mathworks.services.editordataservice.EditorDataServiceBroadcast;
import com.mathworks.services.editordataservice.EditorFeature;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Serves tab-completion requests from the editor data service. It takes the document text and
 * cursor and returns MATLAB's JSON results.
 */
public class TabCompletionFeature extends EditorFeature
{
    private final Document fDocument;
    private final TabCompletion fTabCompletion = new TabCompletionImpl();
    private static final int TIMEOUT = 5;
    private final EditorDataServiceBroadcast fEditorDataServiceBroadcast;
    /**
     * The warning threshold is read once per instance; later preference changes are not seen.
     */
    private int fMaxResults = TabCompletionPrefs.getTooManyTabResultsWarning();

    public TabCompletionFeature(EditorDataServiceBroadcast editorDataServiceBroadcast,
                                Document document)
    {
        // Field initializers run before the constructor body, so fMaxResults is already set here.
        fTabCompletion.setMaxResultsBeforeWarning(fMaxResults);     
        fEditorDataServiceBroadcast = editorDataServiceBroadcast;
        registerResponseHandler();
        fDocument = document;
    }

    /**
     * This method returns a unique textual ID that identifies the feature.  This ID must match
     * the feature ID defined as an impl for the EditorDataService feature.
     */

    public String getFeatureId()
    {
        return "matlab.code.tabcompletion";
    }
    /*
     * Add the Feature Response to the features map such that when the UI calls the feature, the handle is executed.
     */

    private void registerResponseHandler()
    {
        FeatureResponse responseHandler = new FeatureResponse()
        {
            public Map<String, Object> handle(Map<String, Object> message)
            {
                try {
                    return getTabCompletionResults(message);
                } catch (Exception e) {
                    // Timeout, interruption and execution failures are checked exceptions, so they
                    // are wrapped to fit the handle signature.
                    throw new IllegalStateException(e);
                }
            }
        };
        fEditorDataServiceBroadcast.registerFeatureResponseHandler(getFeatureId(), responseHandler);
    }

    /*
     * Get the Tab Completion Results as Key Value Pairs.  The incoming message will have the document and the cursor
     * information needed.  The document is the whole editor file.
     */

    private Map<String, Object> getTabCompletionResults(Map<String, Object> message) throws InterruptedException,
                                                                                            ExecutionException,
                                                                                            TimeoutException
    {
        // The wait below is capped at TIMEOUT minutes (5). When it expires, a TimeoutException
        // reaches the handler's wrapper.
        Future<String> result = fTabCompletion.getJSONCompletions(getCodeFromMessage(message),
                                                                  getCursorFromMessage(message));

        /*
         * The following code is blocking until the matlab engine computes a response.
         */

        String rtn = result.get(TIMEOUT,TimeUnit.MINUTES);
        // The results string is passed on unparsed.
        return createTabCompletionResults(message, rtn, fMaxResults);
    }
    /*
     * Create Tab Completion Results.  This method creates a map and adds the results ( String from MATLAB ), with the max results,
     * and a request id.
     */

    private static Map<String, Object> createTabCompletionResults(Map<String, Object> message,
                                                                  String results,
                                                                  int maxResults)
    {
        Map<String, Object> rtn = new HashMap<String, Object>();

        rtn.put("results", results);
        rtn.put("maxResults", maxResults);
        // requestId is echoed back so the UI can match this response to its request.
        rtn.put("requestId", getRequestIdFromMessage(message));

        return rtn;
    }
    /*
     * Get the code from the incoming message.
     */

    private static String getCodeFromMessage(Map<String, Object> message)
    {
        // Throws ClassCastException if the value is not a String, and returns null if the key is
        // absent.
        return (String) message.get("document");
    }
    
    /**
     * Get the cursor position from the incoming parameters as an int and return that value.
     * The values arrive as doubles in JSON. 
     */
    private static int getCursorFromMessage(Map<String, Object> message)
    {
        // intValue truncates, so 12.0 becomes 12. A missing cursor throws NullPointerException.
        return ((Double) message.get("cursor")).intValue();
    }
    /*
     * Get the Request Id from the incoming message.
     */

    private static String getRequestIdFromMessage(Map<String, Object> message)
    {
        return (String) message.get("requestId");
    }

}
