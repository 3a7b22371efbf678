package com.mathworks.mde.liveeditor.widget.rtc;

import com.mathworks.matlabserver.connector.api.Connector;
import com.mathworks.mde.liveeditor.widget.rtc.DocumentEvent.EventType;
import com.mathworks.messageservice.Message;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.messageservice.Subscriber;
import com.mathworks.services.editordataservice.EditorDataServiceManager;
import com.mathworks.util.Disposable;
import com.mathworks.util.Log;
import com.mathworks.util.ThreadUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * This class represents what we used to call a "LiveEditor document" but it is
 * more abstract as it is really wrapping an underlying
 * MathWorks.RTC javascript-application. All the complexity for MathWorks.RTC is
 * thus handled here. The user of RichDocument only needs to handle a few simple
 * parameter types.
 */
public class RichDocument {
    /**
     * The identity hash as text. It appears in every per-document channel name and in the URL id,
     * so Java and the page meet on the same channels.
     */
    private final String fUniqueKey;
    private String fURL;
    private final String fAdditionalQueryString;
    private final DocumentEventSupport fDocumentEventSupport;
    private final DocumentListener fDocumentListener;
    private Disposable fEditordataserviceDisposable;

    /**
     * Set for the duration of one request, so isReady is false while a request is in flight.
     */
    private final AtomicBoolean fCommunicationBusy;
    private final AtomicBoolean fInitialized;
    private final AtomicBoolean fMessageServiceInitialized;
    private final AtomicBoolean fDisposed = new AtomicBoolean(false);

    private Subscriber fGetContentSubscriber;
    private Subscriber fSetContentSubscriber;

    private AtomicReference<Map<String, Object>> fSetContentResponse;
    private AtomicReference<Map<String, Object>> fGetContentResponse;

    /**
     * null serves as the "no response yet" marker that sendRequest polls for.
     */
    private static final Map<String, Object> NO_CONTENT_RESULT = null;
    private static final String STATUS = "status";
    private static final String EXCEPTION = "exception";
    
    public static final String MLX_CONTENT = "mlx";
    public static final String M_CONTENT = "m";
    public static final String PDF_CONTENT = "pdf";
    public static final String HTML_CONTENT = "html";
    public static final String LATEX_CONTENT = "tex";
    public static final String DOCBOOK_XML_CONTENT = "xml";

    
    private static final String TYPE_LABEL = "contentType";
    private static final String ARGS_LABEL = "additionalArguments";
    private static final String GET_CONTENT_REQUEST_CHANNEL_PREFIX = "/liveeditor/events/getContentRequest/";
    private static final String GET_CONTENT_RESPONSE_CHANNEL_PREFIX = "/liveeditor/events/getContentResponse/";

    private static final String SET_CONTENT_REQUEST_CHANNEL_PREFIX = "/liveeditor/events/setContentRequest/";
    private static final String SET_CONTENT_RESPONSE_CHANNEL_PREFIX = "/liveeditor/events/setContentResponse/";

    private static final String EDITOR_DATA_SERVICE_CHANNEL_PREFIX = "/liveeditor/editordataservice/";
    private static boolean sEnableDebug = false;

    /**
     * In seconds. Static, so it applies to every RichDocument.
     */
    private static long sMaxCommunicationWaitTime = 90;

    private String fParameters;

    public RichDocument() {
        this("");
    }


    /**
     * Constructs a new RichDocument.
     * @param additionalQueryString additional HTML query string. eg: "&file=
     *        an_existing_file.mlx". An empty string must be given when the
     *        RichDocument does not have an associated file.
     */
    public RichDocument(final String additionalQueryString) {
        // Must not be null: it is concatenated into the URL and URL-decoded to get the file name.
        // An empty string means no file.
        this.fAdditionalQueryString = additionalQueryString;
        fUniqueKey = String.valueOf(this.hashCode());
        this.fParameters = "";

        fMessageServiceInitialized = new AtomicBoolean(false);
        fInitialized = new AtomicBoolean(false);
        fCommunicationBusy = new AtomicBoolean(false);

        fDocumentEventSupport = new DocumentEventSupport(fUniqueKey);
        // Tracks the readiness flags and logs JavaScript errors. It is removed again in dispose.
        fDocumentListener = new DocumentListener() {

            @Override
            public void eventFired(DocumentEvent event) {
                if (event.getType().equals(EventType.MESSAGE_SERVICE_INITIALIZED)) {
                    fMessageServiceInitialized.set(true);
                } else if (event.getType().equals(EventType.INITIALIZED)) {
                    fInitialized.set(true);
                } else if (event.getType().equals(EventType.ERROR)){
                    Map data = (Map) event.getData();
                    String errorMsg = (String) data.get("errorMsg");
                    String stack = (String) data.get("stack");
                    String fileName = getFileName();
                    // An empty name means the query carried no file.
                    String documentName = (fileName.isEmpty()) ? "the unsaved editor" : fileName;
                    Log.log("JavaScript error occurred in " + documentName + " : " + errorMsg + "\n Caused by: \n" + stack + "\n");
                }
            }

        };
        fDocumentEventSupport.addDocumentListener(fDocumentListener);

        installListeners(fUniqueKey);
        initializeEditorDataService(fUniqueKey);
    }

    private void initializeEditorDataService(final String uniqueKey) {
        ConnectorFactory.runWhenReady(new Runnable() {
            @Override
            public void run() {
                synchronized (fDisposed) {
                    if (fDisposed.get()) {
                        return;
                    }
                    fEditordataserviceDisposable = EditorDataServiceManager.getInstance().
                            createNewEditorDataService(EDITOR_DATA_SERVICE_CHANNEL_PREFIX + uniqueKey);
                }

            }
        });
    }

    private void installListeners(final String uniqueKey) {
        // Subscribe to the corresponding getContent and setContent response
        // channels
        // A MathWorks.RTC editor app must publish the following message to
        // communicate:
        // MessageServiceFactory.getMessageService()
        // .publish(getContentResponseChannelName + uniqueKey, response);
        fGetContentResponse = new AtomicReference<Map<String, Object>>();
        fSetContentResponse = new AtomicReference<Map<String, Object>>();
        // The ConnectorFactory "runWhenReady" needs to be used before
        // attempting to subscribe. We will subscribe
        // once "runWhenReady" says we can.
        ConnectorFactory.runWhenReady(new Runnable() {
            @Override
            public void run() {
                synchronized (fDisposed) {
                    if (fDisposed.get()) {
                        return;
                    }
                    fGetContentSubscriber = createSubscriber(fGetContentResponse);
                    subscribe(GET_CONTENT_RESPONSE_CHANNEL_PREFIX + uniqueKey,
                            fGetContentSubscriber);
                    fSetContentSubscriber = createSubscriber(fSetContentResponse);
                    subscribe(SET_CONTENT_RESPONSE_CHANNEL_PREFIX + uniqueKey,
                            fSetContentSubscriber);
                }
            }
        });
    }

    /**
     * Stores whatever map the app publishes. A payload that is not a map fails the cast and is
     * only logged, leaving the stored value unchanged.
     */
    private static Subscriber createSubscriber(
            final AtomicReference<Map<String, Object>> response) {
        return new Subscriber() {
            @Override
            public void handle(final Message msg) {
                final Map<String, Object> data;
                try {
                    /*
                     * A MathWorks.RTC editor app is expected to post a response
                     * as a Map<String, Object>.
                     */
                    data = (Map<String, Object>) msg.getData();
                    response.set(data);
                } catch (Exception e) {
                    Log.logException(e);
                }
            }
        };
    }

    /**
     * RichDocument update events are published in a central place to an
     * arbitrary number of listeners. This is simpler than individually managing
     * message service listeners.
     */
    public void addDocumentListener(DocumentListener listener) {
        fDocumentEventSupport.addDocumentListener(listener);
    }

    /**
     * Registers for one event type only.
     */
    public void addDocumentListener(EventType type, DocumentListener listener) {
        fDocumentEventSupport.addDocumentListener(type, listener);
    }

    public void removeDocumentListener(DocumentListener listener) {
        fDocumentEventSupport.removeDocumentListener(listener);
    }

    public void removeDocumentListener(EventType type, DocumentListener listener) {
        fDocumentEventSupport.removeDocumentListener(type, listener);
    }

    public boolean isInitialized() {
        return fInitialized.get();
    }

    /**
     * Ready needs only the message service event and no request in flight. INITIALIZED is not
     * required.
     */
    public boolean isReady() {
        return fMessageServiceInitialized.get() && !fCommunicationBusy.get();
    }

    /**
     * A synchronous method that communicates with MathWorks.RTC and asks for a
     * serialized representation, preferably in a format that has the property
     * to be idempotent with setContent. In other words, retrieving the content,
     * then putting it back into the document, should be a no-op. Calling
     * getContent() while the content is updating is undefined behavior.
     *
     * @return a map containing the document content.
     */
    public synchronized Map<String, Object> getContent() throws IOException {
        // For MLX_CONTENT the app is expected to answer with a map, hence the unchecked cast.
        return (Map<String, Object>) getContent(MLX_CONTENT);
    }

    /**
     * The additional arguments are passed as one array under "additionalArguments". Only the
     * "content" entry is returned, after sendRequest has checked the status.
     */
    public synchronized Object getContent(final String type, final Object... additionalArguments) throws IOException {
        final Map<String, Object> data = new HashMap<String, Object>();
        data.put(TYPE_LABEL, type);
        data.put(ARGS_LABEL, additionalArguments);

        sendRequest(GET_CONTENT_REQUEST_CHANNEL_PREFIX + fUniqueKey, data, fGetContentResponse);
        return fGetContentResponse.get().get("content");
    }
    
    /**
     * A synchronous call to set the content in MathWorks.RTC.
     *
     * @param data A map containing the content to be set.
     */
    public synchronized void setContent(final Map<String, Object> data) throws IOException {
        sendRequest(SET_CONTENT_REQUEST_CHANNEL_PREFIX + fUniqueKey, data,
                fSetContentResponse);
    }

    /**
     * One request at a time: the method is synchronized, and the busy flag makes isReady report
     * false. The assert fires only with assertions enabled.
     */
    private synchronized void sendRequest(final String channel, final Object data,
            final AtomicReference<Map<String, Object>> response) throws IOException {
        assert isReady() :
                "Request should not be called when the document is not ready. "
                + "fMessageServiceInitialized = " + fMessageServiceInitialized.get() + "; " +
                "fCommunicationBusy = " + fCommunicationBusy.get();

        fCommunicationBusy.set(true);

        // A fresh daemon thread per request. It is shut down in finally, whatever the outcome.
        final ExecutorService executor = ThreadUtils
                .newSingleDaemonThreadExecutor("richDocument");

        Future<Map<String, Object>> future = executor
                .submit(new Callable<Map<String, Object>>() {
                    @Override
                    public Map<String, Object> call() {
                        // Clearing before publishing keeps an earlier call's reply from being
                        // taken as this one's. Publishing first could let a fast reply be wiped
                        // out.
                        response.set(NO_CONTENT_RESULT);
                        publish(channel, data);
                        try {
                            // Polls every 100 ms. The outer timeout bounds the wait, 90 seconds by
                            // default.
                            while (response.get() == NO_CONTENT_RESULT) {
                                Thread.sleep(100);
                            }
                        } catch (InterruptedException e) {
                            Log.logException(e);
                        }
                        return response.get();
                    }
                });
        try {
            // Block until it's done, or exceeds the maximum wait time.
            Map<String, Object> map = future.get(sMaxCommunicationWaitTime, TimeUnit.SECONDS);
            // Any status other than true, including a missing one, becomes an IOException carrying
            // the response's "exception" text.
            if (map.get(STATUS) != Boolean.valueOf(true)) {
                throw new IOException((String)map.get(EXCEPTION));
            }
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            // Timeouts, interruptions and failures inside the polling task all surface as
            // IOException.
            throw new IOException(e);
        } finally {
            // Cleared in finally so a failed or timed-out request does not leave the document
            // permanently not ready.
            fCommunicationBusy.set(false);
            // Shut down the thread created above for the future.
            executor.shutdownNow();
        }
    }

    /**
     * Gets a MathWorks.RTC URL suitable for navigating an EmbeddedBrowser
     * pointed to a resource related to this RichDocument.
     *
     * This method will memoize its result, and repeated calls will be fast.
     */
    public synchronized String getUrl() {
        // The URL is fixed on first use. Later appendToURL or setDebug calls do not change it.
        if (fURL == null){
            fURL = initializeURL();
        }
        return fURL;
    }

    /**
     * Method to take query parameters that appended to the end of the URL.
     * @param params
     */
    public void appendToURL( final String params) {
        // Replaces any earlier parameters rather than adding to them. It only reaches getUrl if
        // called before its first call.
        fParameters = params;
    }

    /**
     * This method will format the url in it's current state.
     */
    private String initializeURL() {
        return Connector.getUrl(getWebPath());
    }

    public String getWebPath() {
        String path = "";
        String page;
        if (sEnableDebug) {
            page = "toolbox/matlab/codetools/liveeditor/index-debug.html";
        } else {
            page = "toolbox/matlab/codetools/liveeditor/index.html";
        }
        // Example: key "12345" with "&file=a.mlx" gives "?id=12345&file=a.mlx". Both the
        // additional query and the parameters must bring their own leading "&".
        String query = "?id=" + fUniqueKey + fAdditionalQueryString + fParameters;
        return page + query;
    }

    /**
     * Must be called when the associated UI resource is disposed for proper
     * cleanup.
     */
    public void dispose() {
        synchronized (fDisposed) {
            fDisposed.set(true);
        }
        // These are null if the connector never became ready, so there is then nothing to
        // unsubscribe.
        if (fGetContentSubscriber != null) {
            unsubscribe(GET_CONTENT_RESPONSE_CHANNEL_PREFIX + fUniqueKey,
                    fGetContentSubscriber);
        }
        if (fSetContentSubscriber != null) {
            unsubscribe(SET_CONTENT_RESPONSE_CHANNEL_PREFIX + fUniqueKey,
                    fSetContentSubscriber);
        }
        fDocumentEventSupport.removeDocumentListener(fDocumentListener);
        fDocumentEventSupport.dispose();
        if (fEditordataserviceDisposable != null) {
            fEditordataserviceDisposable.dispose();
        }
    }

    public String getUniqueKey() {
        return fUniqueKey;
    }

    private String getAdditionalQueryString() {
        return decodeFilePath(fAdditionalQueryString);
    }

    private String getFileName(){
        final String query = getAdditionalQueryString();
        // Expects "&file=" at the very start of the query, as getFileQueryString builds it.
        return query.contains("&file=") ? query.substring("&file=".length()) : "";
    }

    private String decodeFilePath (String path){
        String decodedPath = "";
        try {
            decodedPath = URLDecoder.decode(path, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.logException(e);
        }
        return decodedPath;
    }

    public static String getFileQueryString(final File f) {
        // A null file yields the empty query that means "no file".
        return f == null ? "" : ("&file=" + encodeFilePath(f.getAbsolutePath()));
    }

    /**
     * Encodes a file path string for a URL query, with spaces as %20.
     */
    private static String encodeFilePath( String path){
        String encodedPath  = "";

        try {
            encodedPath = URLEncoder.encode(path, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.logException(e);
        }
        // URLEncoder writes spaces as "+", while a literal "+" is already "%2B", so only spaces
        // change. Example: "/my dir/a.mlx" gives "%2Fmy%20dir%2Fa.mlx".
        return encodedPath.replaceAll("\\+", "%20");
    }

    private static void publish(String channel, Object data) {
        MessageServiceFactory.getMessageService().publish(channel, data);
    }

    private static void subscribe(String channel, Subscriber subscriber) {
        MessageServiceFactory.getMessageService().subscribe(channel, subscriber);
    }

    private static void unsubscribe(String channel, Subscriber subscriber) {
        MessageServiceFactory.getMessageService().unsubscribe(channel, subscriber);
    }

    /**
     * Selects index-debug.html, but only for URLs not yet memoized.
     */
    public static void setDebug(boolean debug) {
        sEnableDebug = debug;
    }

    /**
     * Gets the waiting time for the communication protocol between java and HTML5 editor.
     * @return the time represented in seconds
     */
    public static long getCommunicationWaitTime() {
        return sMaxCommunicationWaitTime;
    }

    /**
     * Sets the waiting time for the communication protocol between java and HTML5 editor.
     * @param seconds the time in seconds
     */
    public static void setCommunicationWaitTime(long seconds) {
        // Takes effect on the next request of any document.
        sMaxCommunicationWaitTime = seconds;
    }

}
