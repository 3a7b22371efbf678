package com.mathworks.mde.liveeditor.widget.rtc;

import com.mathworks.matlabserver.connector.api.Connector;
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
 * Java side of one Live Editor client instance. Communication uses message service channels whose
 * names end with fUniqueKey. getContent and setContent are blocking request/reply calls, and only
 * one can be in flight at a time.
 */
public class RichDocument {

    private final String fUniqueKey;
    private String fURL;
    private final String fAdditionalQueryString;
    private String fFilePath;
    private final DocumentEventSupport fDocumentEventSupport;
    private final DocumentListener fDocumentListener;
    private Disposable fEditordataserviceDisposable;
    /**
     * Set by dispose. The deferred subscriptions check it under fDisposeLock, not this document's
     * lock, which a pending request holds.
     */
    private boolean fDisposed;
    private final Object fDisposeLock = new Object();

    /**
     * Indicates if a request has been sent to the client. When awaiting a response from the client
     * this will be true.
     * => the client is considered "busy" and no new request can be made.
     * Should be true between {@link #sendRequest} and the client response.
     */
    private final AtomicBoolean fCommunicationBusy;

    /**
     * Indicates if the client has loaded all JavaScript sources and therefore can receive requests.
     * This allows the user to set a <code>Runnable</code> task with {@link #runWhenInitialized}.
     */
    private final AtomicBoolean fInitialized;

    /**
     * Indicates if the message service has started and therefore the document can access to the
     * {@link com.mathworks.messageservice.MessageService}. This allow the user to send a
     * request to the document.
     */
    private final AtomicBoolean fMessageServiceInitialized;

    /**
     * Indicates if the setContent call should be deferred until the viewport is opened.
     */
    private AtomicBoolean fDeferSetContentUntilViewportOpened = new AtomicBoolean(false);

    private Subscriber fGetContentSubscriber;
    private Subscriber fSetContentSubscriber;
    private AtomicReference<Map<String, Object>> fSetContentResponse;
    private AtomicReference<Map<String, Object>> fGetContentResponse;
    /**
     * The waiting loop treats a null reference as "no reply yet". A reply whose data is null
     * therefore looks the same as no reply.
     */
    private static final Map<String, Object> NO_CONTENT_RESULT = null;

    // Keys used in the response map
    private static final String STATUS = "status";

    // Key used to set or get the payload in the response content
    private static final String EXCEPTION = "exception";

    // Possible values of the content type
    public static final String MLX_CONTENT = "mlx";
    public static final String M_CONTENT = "m";
    public static final String PDF_CONTENT = "pdf";
    public static final String HTML_CONTENT = "html";
    public static final String LATEX_CONTENT = "tex";
    public static final String DOCBOOK_XML_CONTENT = "xml";

    // Label used in the request map to specify the content type
    private static final String TYPE_LABEL = "contentType";

    // Label used in the request map to specify a list of arguments
    private static final String ARGS_LABEL = "additionalArguments";

    // Channels used in message service
    private static final String GET_CONTENT_REQUEST_CHANNEL_PREFIX = "/liveeditor/events/getContentRequest/";
    private static final String GET_CONTENT_RESPONSE_CHANNEL_PREFIX = "/liveeditor/events/getContentResponse/";
    private static final String SET_CONTENT_REQUEST_CHANNEL_PREFIX = "/liveeditor/events/setContentRequest/";
    private static final String SET_CONTENT_RESPONSE_CHANNEL_PREFIX = "/liveeditor/events/setContentResponse/";
    private static final String EDITOR_DATA_SERVICE_CHANNEL_PREFIX = "/liveeditor/editordataservice/";

    /**
     * Static, so it affects every document. It is read in getWebPath, but getUrl caches its
     * result, so a change after the first getUrl has no effect on that document.
     */
    private static boolean sEnableDebug = false;
    /**
     * Static and read at each request, so setCommunicationWaitTime affects later requests of all
     * documents.
     */
    private static long sMaxCommunicationWaitTime = 90; // in seconds
    private String fParameters;

    /**
     * Creates a rich document with an empty additional query string.
     */
    public RichDocument() {
        this("");
    }

    /**
     * Creates a rich document.
     *
     * @param additionalQueryString a query string which will be added to the runtime's url
     */
    public RichDocument(String additionalQueryString) {
        fAdditionalQueryString = additionalQueryString;
        // All channel names and the "id" in the web path are derived from this key.
        fUniqueKey = String.valueOf(hashCode());
        fParameters = "";
        fMessageServiceInitialized = new AtomicBoolean(false);
        fInitialized = new AtomicBoolean(false);
        String queryString = getAdditionalQueryString();
        // Precondition: the decoded query string starts with "&file=", because only the first 6
        // characters are dropped. For example, "&file=/tmp/a.m" gives "/tmp/a.m".
        fFilePath = queryString.contains("&file=") ?
                queryString.substring("&file=".length()) : "";
        fCommunicationBusy = new AtomicBoolean(false);

        fDocumentEventSupport = new DocumentEventSupport(fUniqueKey);
        fDocumentListener = new DocumentListener() {
            @Override
            public void eventFired(DocumentEvent e) {
                if (e.getType().equals(DocumentEvent.EventType.MESSAGE_SERVICE_INITIALIZED)) {
                    fMessageServiceInitialized.set(true);
                } else if (e.getType().equals(DocumentEvent.EventType.INITIALIZED)) {
                    fInitialized.set(true);
                } else if (e.getType().equals(DocumentEvent.EventType.ERROR)) {
                    // ERROR events carry a map with "errorMsg" and "stack". They are only logged.
                    Map event = (Map)e.getData();
                    String errorMsg = (String)event.get("errorMsg");
                    String stack = (String)event.get("stack");
                    String location = getFileName();
                    location = location.isEmpty() ? "the unsaved editor" : location;
                    Log.log("JavaScript error occurred in " + location + " : " + errorMsg + "\n Caused by: \n" + stack + "\n");
                }
            }
        };
        fDocumentEventSupport.addDocumentListener(fDocumentListener);

        installListeners(fUniqueKey);

        initializeEditorDataService(fUniqueKey);
    }

    private void initializeEditorDataService(final String uniqueKey){
        ConnectorFactory.runWhenReady(new Runnable() {
            @Override
            public void run() {
                 // Created only once the connector is ready. Until then the disposable is null and
                 // dispose skips it; after dispose it is not created.
                 synchronized (fDisposeLock) {
                     if (!fDisposed) {
                         fEditordataserviceDisposable = EditorDataServiceManager.getInstance().createNewEditorDataService(EDITOR_DATA_SERVICE_CHANNEL_PREFIX + uniqueKey);
                     }
                 }
            }
        });
    }

    private void installListeners(final String uniqueKey) {
        // Both references are created at once, not inside runWhenReady, so sendRequest always has
        // non-null references even while subscriptions are still pending.
        fGetContentResponse = new AtomicReference<Map<String, Object>>();
        fSetContentResponse = new AtomicReference<Map<String, Object>>();

        ConnectorFactory.runWhenReady(new Runnable() {
            @Override
            public void run() {
                synchronized (fDisposeLock) {
                    if (fDisposed) {
                        return;
                    }
                    fGetContentSubscriber = createSubscriber(fGetContentResponse);
                    subscribe(GET_CONTENT_RESPONSE_CHANNEL_PREFIX + uniqueKey, fGetContentSubscriber);

                    fSetContentSubscriber = createSubscriber(fSetContentResponse);
                    subscribe(SET_CONTENT_RESPONSE_CHANNEL_PREFIX + uniqueKey, fSetContentSubscriber);
                }
            }
        });
    }

    /**
     * Creates a subscriber that will set the passed response when the message is handled.
     */
    private static Subscriber createSubscriber(final AtomicReference<Map<String, Object>> response) {
        return new Subscriber() {
            @Override
            public void handle(final Message message) {
                try {
                    // A payload that is not a Map throws ClassCastException, which is logged. The
                    // reference then stays unset, so the waiting request keeps polling until it
                    // times out.
                    response.set((Map<String, Object>) message.getData());
                } catch (Exception e) {
                    Log.logException(e);
                }
            }
        };
    }

    /**
     * Adds a listener for document events.
     *
     * @param listener DocumentListener
     */
    public void addDocumentListener(DocumentListener listener) {
        fDocumentEventSupport.addDocumentListener(listener);
    }

    /**
     * Adds a listener for document events.
     *
     * @param type     The type of DocumentEvent that will trigger this listener
     * @param listener DocumentListener
     */
    public void addDocumentListener(DocumentEvent.EventType type, DocumentListener listener) {
        fDocumentEventSupport.addDocumentListener(type, listener);
    }

    /**
     * Remove a previously added listener for document events.
     *
     * @param listener DocumentListener
     */
    public void removeDocumentListener(DocumentListener listener) {
        fDocumentEventSupport.removeDocumentListener(listener);
    }

    /**
     * Remove a previously added listener for document events.
     *
     * @param type     The type of DocumentEvent that triggers this listener
     * @param listener DocumentListener
     */
    public void removeDocumentListener(DocumentEvent.EventType type, DocumentListener listener) {
        fDocumentEventSupport.removeDocumentListener(type, listener);
    }

    /**
     * Check if the live editor associated with this document has been fully initialized.
     * {@link RichDocument#runWhenInitialized} is a useful alternative to this function for calling
     * a <code>Runnable</code> task when the code associated with this document has been fully
     * initialized.
     *
     * @return true if document is initialized
     */
    public boolean isInitialized() {
        return fInitialized.get();
    }

    /**
     * Run something right after the editor has been fully initialized. If the editor hasn't
     * finished loading, this will run asynchronously when the <code>INITIALIZED</code>
     * notification has been triggered.
     *
     * @param runnable task to run once the editor is initialized
     */
    public void runWhenInitialized(final Runnable runnable) {

        if (isInitialized()) {
            runnable.run();
        } else {

            // The listener removes itself, and a flag makes the task run once, either on
            // whichever thread fires INITIALIZED or here if it fired before the listener was added.
            final AtomicBoolean ran = new AtomicBoolean(false);
            addDocumentListener(DocumentEvent.EventType.INITIALIZED, new DocumentListener() {

                @Override
                public void eventFired(final DocumentEvent e) {
                    removeDocumentListener(DocumentEvent.EventType.INITIALIZED, this);
                    if (ran.compareAndSet(false, true)) {
                        runnable.run();
                    }
                }
            });
            if (isInitialized() && ran.compareAndSet(false, true)) {
                runnable.run();
            }
        }

    }

    /**
     * Is the document ready to receive new request ?
     * No request should be sent if this returns false.
     * While waiting for the response to a request, the document is not ready.
     *
     * @return true if a new request can be made
     */
    public boolean isReady() {
        // Both conditions are needed: the channels must be usable, and no other request may be
        // waiting for a reply.
        return fMessageServiceInitialized.get() && !fCommunicationBusy.get();
    }

    /**
     * Is the message service initialized ?
     * The service is started by the live editor but this can be false at the beginning.
     * This state can still return false even when the editor is displayed.
     * No interaction with the live editor should be done if this returns false.
     *
     * @return true if message service has been initialized
     */
    public boolean isMessageServiceInitialized() {
        return fMessageServiceInitialized.get();
    }

    /**
     * Get the content of the live editor in the <i>mlx</i> type.
     * This allow the user to synchronously get the content of the Live Editor.
     *
     * @return the represented opc document as a {@link java.util.Map}
     */
    public synchronized Map<String, Object> getContent() throws IOException {
        return (Map<String, Object>) getContent(RichDocument.MLX_CONTENT);
    }

    /**
     * Synchronously get the content of this document in the provided <i>type</i> format.
     *
     * @param type                The content type
     * @param additionalArguments additional arguments sent with the request
     * @return the content
     */
    public synchronized Object getContent(String type, Object... additionalArguments) throws IOException {
        // additionalArguments is the varargs array, which is empty when none are given.
        final Map<String, Object> content = new HashMap<String, Object>();
        content.put(TYPE_LABEL, type);
        content.put(ARGS_LABEL, additionalArguments);
        sendRequest(GET_CONTENT_REQUEST_CHANNEL_PREFIX + fUniqueKey, content, fGetContentResponse);
        // The "status" of this reply has already been checked in sendRequest.
        return fGetContentResponse.get().get("content");
    }

    /**
     * Synchronously set the content to the live editor.
     * This function will block the current thread until the client has responded.
     *
     * @param document the opc document represented by a nested map
     */
    public synchronized void setContent(Map<String, Object> document) throws IOException {
        final Map<String, Object> content = new HashMap<String, Object>();
        // The defer flag is read when the request is built, so later changes do not affect a
        // request already sent.
        content.put("deferSetContentUntilViewportOpened", fDeferSetContentUntilViewportOpened.get());
        content.put("opcPackage", document);
        sendRequest(SET_CONTENT_REQUEST_CHANNEL_PREFIX + fUniqueKey, content, fSetContentResponse);
    }

    /**
     * Communicate with the client and block until the request response is received.
     *
     * @param channel  the channel used to send the request data
     * @param data     the request arguments
     * @param response the reference that receives the client response
     */
    private synchronized void sendRequest(final String channel, final Object data, final AtomicReference<Map<String, Object>> response) throws IOException {
        // Asserts only run with -ea. Without that flag the request goes ahead whatever isReady
        // returns.
        assert isReady() : "Request should not be called when the document is not ready. " +
                "fMessageServiceInitialized = " + fMessageServiceInitialized.get() + "; fCommunicationBusy = " + fCommunicationBusy.get();
        // Busy is set before publishing and cleared in finally, so isReady stays false for the
        // whole wait, including on failure and timeout.
        fCommunicationBusy.set(true);
        final ExecutorService executor = ThreadUtils.newSingleDaemonThreadExecutor("richDocument");
        Future<Map<String, Object>> callable = executor.submit(new Callable<Map<String, Object>>() {
            @Override
            public Map<String, Object> call() {
                // The reference is reset before publishing. Resetting after publishing could wipe
                // a fast reply, and skipping the reset would let a stale reply from an earlier
                // request count as this one.
                response.set(NO_CONTENT_RESULT);
                publish(channel, data);
                try {
                    // Polls every 100 ms. With the default 90 seconds this is up to about 900
                    // checks before the timeout.
                    while (response.get() == NO_CONTENT_RESULT) {
                        Thread.sleep(100);
                    }
                } catch (InterruptedException ex) {
                    Log.logException(ex);
                }
                return response.get();
            }
        });

        try {
            final Map<String, Object> setContentResponse = callable.get(RichDocument.sMaxCommunicationWaitTime, TimeUnit.SECONDS);
            // The reply must carry a Boolean "status". false becomes an IOException whose message
            // is the reply's "exception" text.
            boolean status = (Boolean) setContentResponse.get(STATUS);
            if (!status) {
                throw new IOException((String) setContentResponse.get(EXCEPTION));
            }
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            throw new IOException(e);
        } finally {
            fCommunicationBusy.set(false);
            executor.shutdownNow();
        }

    }

    /**
     * @return URL of the Live Editor instance, built on first call.
     */
    public synchronized String getUrl() {
        // Built once. Later appendToURL or setDebug calls do not change the cached URL.
        if (fURL == null) {
            fURL = initializeURL();
        }
        return fURL;
    }

    /**
     * Sets the parameters appended to the url returned by getUrl/getWebPath
     *
     * @param paramString URL parameter string, appended as is
     */
    public void appendToURL(String paramString) {
        // Replaces any earlier parameter string, so only the last call takes effect.
        fParameters = paramString;
    }

    /**
     * Builds the instance URL from the web path.
     *
     * @return instance URL
     */
    private String initializeURL() {
        return Connector.getUrl(getWebPath());
    }

    /**
     * @return the path to the RTC web bundle entry point.
     */
    public String getWebPath() {
        String path = "";
        if (sEnableDebug) {
            path = "toolbox/matlab/codetools/liveeditor/index-debug.html";
        } else {
            path = "toolbox/matlab/codetools/liveeditor/index.html";
        }
        // For example, key "12345" with query "&file=%2Ftmp%2Fa.m" gives
        // "...index.html?id=12345&file=%2Ftmp%2Fa.m", with fParameters added at the end.
        String id = "?id=" + fUniqueKey;
        return path + id + fAdditionalQueryString + fParameters;
    }

    /**
     * Clean up the current Live Editor strategy
     */
    public void dispose() {
        // After this, the deferred subscriptions and the editor data service are not made.
        synchronized (fDisposeLock) {
            fDisposed = true;
        }
        // Both subscribers are null if the connector never became ready.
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

    private String getFileName() {
        return fFilePath;
    }

    public void setFileName(String fileName) {
        fFilePath = decodeFilePath(fileName);
    }

    private String decodeFilePath(String encodedFilePath) {
        String filePath = "";
        try {
            // URLDecoder turns "+" into a space. UTF-8 is a charset every JVM must support, so the
            // catch branch returning "" is not reached in practice.
            filePath = URLDecoder.decode(encodedFilePath, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.logException(e);
        }
        return filePath;
    }

    public void deferSetContentUntilViewportOpened(boolean defer) {
        fDeferSetContentUntilViewportOpened.set(defer);
    }

    /**
     * Returns the query parameter string for an opening a file in the editor
     *
     * @param file the file to be opened
     */
    public static String getFileQueryString(File file) {
        // A null file gives an empty string. Otherwise the absolute path is encoded, so the result
        // always starts with "&file=".
        return file == null ? "" : "&file=" + encodeFilePath(file.getAbsolutePath());
    }

    /**
     * Wrapper for URLEncoder.encode, to catch UnsupportedEncodingException.
     *
     * @param filePath: String representation of the absolute file path
     * @return encodedFilePath: String representation of the encoded file path
     */
    private static String encodeFilePath(String filePath) {
        String encodedFilePath = "";
        try {
            encodedFilePath = URLEncoder.encode(filePath, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.logException(e);
        }
        // URLEncoder encodes spaces as +, replace them with %20
        encodedFilePath = encodedFilePath.replaceAll("\\+", "%20");
        return encodedFilePath;
    }

    private static void publish(final String channel, final Object data) {
        MessageServiceFactory.getMessageService().publish(channel, data);
    }

    private static void subscribe(final String channel, final Subscriber subscriber) {
        MessageServiceFactory.getMessageService().subscribe(channel, subscriber);
    }

    private static void unsubscribe(final String channel, final Subscriber subscriber) {
        MessageServiceFactory.getMessageService().unsubscribe(channel, subscriber);
    }

    /**
     * Enable the debug mode, which makes the web path point to the debug entry page.
     *
     * @param enabled true to enable debug mode
     */
    public static void setDebug(boolean enabled) {
        sEnableDebug = enabled;
    }

    /**
     * Get the maximal time to wait for a response from the client.
     *
     * @return waiting time in seconds
     */
    public static long getCommunicationWaitTime() {
        return sMaxCommunicationWaitTime;
    }

    /**
     * Define the maximal time to wait for a response
     * from the client.
     *
     * @param maxWaitingTimeInSecond waiting time in seconds
     */
    public static void setCommunicationWaitTime(long maxWaitingTimeInSecond) {
        // There is no validation. The value applies to later requests of every document.
        sMaxCommunicationWaitTime = maxWaitingTimeInSecond;
    }
}
