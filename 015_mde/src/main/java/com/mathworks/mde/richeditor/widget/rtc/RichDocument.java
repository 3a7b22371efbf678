package com.mathworks.mde.richeditor.widget.rtc;

import com.mathworks.matlabserver.connector.api.Connector;
import com.mathworks.mde.embeddedoutputs.EmbeddedOutputs;
import com.mathworks.mde.liveeditor.widget.rtc.DocumentEvent;
import com.mathworks.mde.liveeditor.widget.rtc.DocumentEvent.EventType;
import com.mathworks.mde.liveeditor.widget.rtc.DocumentEventSupport;
import com.mathworks.mde.liveeditor.widget.rtc.DocumentListener;
import com.mathworks.messageservice.Message;
import com.mathworks.messageservice.MessageService;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.messageservice.Subscriber;
import com.mathworks.services.editordataservice.EditorDataServiceManager;
import com.mathworks.util.Disposable;
import com.mathworks.util.FactoryUtils;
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
 * <p>
 * Corresponds to a page of the rich editor. It allows for getting content from the page in specified formats, as well
 * as setting content from a specified format.
 * </p>
 * <p>
 * RichDocument communicates with the JavaScript Live Editor document using the MessageService API.
 * </p>
 */
public class RichDocument
{
    private final String fUniqueKey;
    private String fURL;
    private final String fAdditionalQueryString;

    private EmbeddedOutputs fEmbeddedOutputs;
    private final DocumentEventSupport fDocumentEventSupport;
    private final DocumentListener fDocumentListener;
	private Disposable fEditordataserviceDisposable;

    private final AtomicBoolean fCommunicationBusy;
    private final AtomicBoolean fInitialized;
    private final AtomicBoolean fMessageServiceInitialized;
    private final Object fDisposeLock = new Object();
    private boolean fDisposed;

    private Subscriber fGetContentSubscriber;
    private Subscriber fSetContentSubscriber;

    private AtomicReference<Map<String, Object>> fSetContentResponse;
    private AtomicReference<Map<String, Object>> fGetContentResponse;
    /**
     * Null means "no response yet". sendRequest resets the response reference to this value and
     * then polls until a subscriber stores a non-null map.
     */
    private static final Map<String, Object> NO_CONTENT_RESULT = null;

    private static final String STATUS = "status";
    private static final String EXCEPTION = "exception";

    public static final String MLX_CONTENT = "mlx";
    public static final String M_CONTENT = "m";
    public static final String PDF_CONTENT = "pdf";
    public static final String HTML_CONTENT = "html";
    public static final String DOCBOOK_XML_CONTENT = "xml";

    private static final String TYPE_LABEL = "contentType";
    private static final String ARGS_LABEL = "additionalArguments";

    private static final String GET_CONTENT_REQUEST_CHANNEL_PREFIX = "/liveeditor/events/getContentRequest/";
    private static final String GET_CONTENT_RESPONSE_CHANNEL_PREFIX = "/liveeditor/events/getContentResponse/";
    private static final String SET_CONTENT_REQUEST_CHANNEL_PREFIX = "/liveeditor/events/setContentRequest/";
    private static final String SET_CONTENT_RESPONSE_CHANNEL_PREFIX = "/liveeditor/events/setContentResponse/";
    private static final String EDITOR_DATA_SERVICE_CHANNEL_PREFIX = "/liveeditor/editordataservice/";
    private static boolean sEnableDebug = false;
    private static long sMaxCommunicationWaitTime = 90;

    public RichDocument()
    {
        // With no query string there is no file, so getFileName returns "" and errors are
        // attributed to the unsaved editor.
        this("");
    }

    /**
     * @param additionalQueryString query string starting with "&" and specifying a file location and other information.
     */
    public RichDocument(String additionalQueryString)
    {
        fAdditionalQueryString = additionalQueryString;
        // The identity hash code, as a decimal string, is the key. It ends every channel name and
        // is the page URL's id, so Java and JavaScript for this document meet on the same
        // channels.
        fUniqueKey = String.valueOf(hashCode());
        fMessageServiceInitialized = new AtomicBoolean(false);
        fInitialized = new AtomicBoolean(false);
        fCommunicationBusy = new AtomicBoolean(false);

        fDocumentEventSupport = new DocumentEventSupport(fUniqueKey);
        // This listener records initialization for isReady and isInitialized, and logs JavaScript
        // errors reported by the page.
        fDocumentListener = new DocumentListener()
        {
            @Override
            public void eventFired(DocumentEvent event)
            {
                if (event.getType().equals(EventType.MESSAGE_SERVICE_INITIALIZED)) {
                    fMessageServiceInitialized.set(true);
                } else if ( event.getType().equals(EventType.INITIALIZED)) {
                    fInitialized.set(true);
                } else if (event.getType().equals(EventType.ERROR)) {
                    // Error events carry a map with "errorMsg" and "stack" entries. When the
                    // document has no file, the location falls back to a fixed phrase.
                    Map data = (Map) event.getData();
                    String errorMsg = (String) data.get("errorMsg");
                    String stack = (String) data.get("stack");
                    String fileName = getFileName();
                    String location = (fileName.isEmpty())? "the unsaved editor" : fileName;
                    Log.log("JavaScript error occurred in " + location + " : " + errorMsg + "\n Caused by: \n" + stack + "\n");
                }
            }
        };

        fDocumentEventSupport.addDocumentListener(fDocumentListener);
        initializeEmbeddedOutputs(fUniqueKey);
        installListeners(fUniqueKey);
        initializeEditorDataService(fUniqueKey);
    }

	private void initializeEditorDataService(final String uniqueKey) {
		// The data service is created only once the connector is ready, so
		// fEditordataserviceDisposable may still be null when dispose runs; after dispose it is
		// not created.
		ConnectorFactory.runWhenReady(new Runnable() {
		    @Override
		    public void run() {
                synchronized (fDisposeLock) {
                    if (fDisposed) {
                        return;
                    }
                    fEditordataserviceDisposable = EditorDataServiceManager.getInstance().createNewEditorDataService(
                            EDITOR_DATA_SERVICE_CHANNEL_PREFIX + uniqueKey);
                }
            }
        });
	}

	private void installListeners(final String uniqueKey) {
        // Both references exist before the subscription below. The subscribers and sendRequest
        // then always share the same reference objects, even before the connector is ready.
        fGetContentResponse = new AtomicReference<Map<String, Object>>();
        fSetContentResponse = new AtomicReference<Map<String, Object>>();
        
		ConnectorFactory.runWhenReady(new Runnable()
            {
                @Override
                public void run() {
                    // The response channels use the same key suffix as the request channels that
                    // sendRequest publishes to.
                    synchronized (fDisposeLock) {
                        if (fDisposed) {
                            return;
                        }
                        fGetContentSubscriber = RichDocument.createSubscriber(fGetContentResponse);
                        subscribe(GET_CONTENT_RESPONSE_CHANNEL_PREFIX + uniqueKey, fGetContentSubscriber);
                        fSetContentSubscriber = RichDocument.createSubscriber(fSetContentResponse);
                        subscribe(SET_CONTENT_RESPONSE_CHANNEL_PREFIX + uniqueKey, fSetContentSubscriber);
                    }
                }
            }
        );
    }

	/**
	 * Each message's data becomes the latest response. If the cast to a map fails, the exception
	 * is logged and the reference keeps its previous value.
	 */
	private static Subscriber createSubscriber(final AtomicReference<Map<String, Object>> response) {
		return new Subscriber() {
            @Override
            public void handle(Message message) {
                try {
                    response.set((Map<String, Object>) message.getData());
                } catch (Exception e) {
                    Log.logException(e);
                }
            }
        };
	}

	private void initializeEmbeddedOutputs(final String uniqueKey) {
        ConnectorFactory.runWhenReady(new Runnable() {
            @Override
            public void run() {
                // fEmbeddedOutputs is set only here, once the connector is ready, and not after
                // dispose.
                synchronized (fDisposeLock) {
                    if (fDisposed) {
                        return;
                    }
                    fEmbeddedOutputs = new EmbeddedOutputs(uniqueKey);
                }
            }
        });
    }

    /**
     * Add DocumentListeners which will listen for and report low level events from RichDocument. Among other events,
     * initialization events are fired and can be used to ensure that a RichDocument is ready for scripting on the Java
     * side.
     * 
     * @param documentListener any class which implements DocumentListener.
     */
    public void addDocumentListener(DocumentListener documentListener)
    {
        fDocumentEventSupport.addDocumentListener(documentListener);
    }

    public void addDocumentListener(EventType eventType, DocumentListener documentListener)
    {
        fDocumentEventSupport.addDocumentListener(eventType, documentListener);
    }
    
    public void removeDocumentListener(DocumentListener documentListener)
    {
        fDocumentEventSupport.removeDocumentListener(documentListener);
    }

    public void removeDocumentListener(EventType eventType, DocumentListener documentListener)
    {
        fDocumentEventSupport.removeDocumentListener(eventType, documentListener);
    }

    /**
     * Checks if the RichDocument is initialized. Corresponds to the rendering of the LiveEditor document in the browser.
     * 
     * @return true if the document is initialized, false otherwise.
     */
    public boolean isInitialized()
    {
        return fInitialized.get();
    }

    /**
     * Checks if the RichDocument is ready to be scripted. Corresponds to the initialization of the message service
     * connection to the Java side and the completion of starting up the JavaScript side editor operations. Once a page
     * is ready to be scripted, attempting to communicate with it will do so synchronously, and will wait until other
     * operations are finished before executing.
     * 
     * @return true if the document is ready to be scripted. This is equivalent to the page being initialized and not
     *         busy with other communication operations.
     */
    public boolean isReady()
    {
        return (fMessageServiceInitialized.get() && !fCommunicationBusy.get());
    }

    /**
     * Convenience method that gets the contents of the rich document in MLX form.
     * 
     * @see #getContent(String, Object...) for more details.
     */
    public synchronized Map<String, Object> getContent() throws IOException
    {
        // The cast relies on the page answering an MLX request with a map.
        return (Map<String, Object>) getContent(MLX_CONTENT);
    }

    /**
     * Gets the contents of the rich doucment in the specified format. Runs synchronously. If no response arrives
     * within a specified period of time, an exception is thrown. The length of this wait can be adjusted with the
     * static setCommunicationWaitTime function.
     * 
     * @param contentType a string which describes what kind of content the page should return.
     * @param additionalArguments arguments to pass to the backend for further specifying content to get. This parameter
     *            is optional and should only be included if required for succesful parsing of the document in the
     *            given format.
     * @return content This collection contains the parts and relationships associated with this RichDocument in the specified format.
     * @throws IOException Thrown if the getContent operation fails for any reason.
     */
    public synchronized Object getContent(String contentType, Object... additionalArguments) throws IOException {
        Map<String, Object> request = new HashMap<String, Object>();
        request.put(TYPE_LABEL, contentType);
        // The arguments are sent as an array. With no arguments given, the array is empty, not
        // null.
        request.put(ARGS_LABEL, additionalArguments);
        String channel = GET_CONTENT_REQUEST_CHANNEL_PREFIX + fUniqueKey;

        sendRequest(channel, request, fGetContentResponse);
        // Only the "content" entry of the reply is returned. sendRequest has already thrown unless
        // the status was true.
        return fGetContentResponse.get().get("content");
    }
    
    /**
     * Instructs the RichDocument to set its contents to the passed in data, such as a map of the parts and
     * relationships of an MLX package.
     * 
     * @param attachments a Map from content names to objects containing content of the correct kind.
     * @throws IOException Thrown if the setContent operation fails for any reason.
     */
    public synchronized void setContent(final Map<String, Object> attachments) throws IOException {
        String channel = SET_CONTENT_REQUEST_CHANNEL_PREFIX + fUniqueKey;
        // Only the reply's status is used here; a failed status surfaces as an IOException.
        sendRequest(channel, attachments, fSetContentResponse);
    }

    /**
     * Publishes data on a channel and waits for the response. Must only be called when the document is ready. Will
     * timeout after an amount of time if no response arrives. By default this timeout is 90 seconds, but it can be
     * changed by calling {@link #setCommunicationWaitTime(long)}. 
     * @param channel the channel on which to publish the request.
     * @param data the data to send over the channel.
     * @param response an AtomicReference which is set to the response of the request over the communication channel.
     * @throws IOException
     */
    private synchronized void sendRequest(final String channel, final Object data, final AtomicReference<Map<String, Object>> response)
 throws IOException {
	    // This precondition is only checked when assertions are enabled.
	    assert isReady() : "Request should not be called when the document is not ready. fMessageServiceInitialized = "
                + fMessageServiceInitialized.get() + "; fCommunicationBusy = " + fCommunicationBusy.get();
        // Setting the flag makes isReady report false while a request is in flight. The finally
        // block clears it whether the request succeeds, fails or times out.
        fCommunicationBusy.set(true);

        // Ensure that only one editor operation at a time is run, so that operations don't conflict with each other.
    	ExecutorService executorService = ThreadUtils.newSingleDaemonThreadExecutor("richDocument");
        // This method, getContent and setContent all lock this instance, so requests on one
        // document run one after another.
        Future<Map<String, Object>> result = executorService.submit(new Callable<Map<String, Object>>()
        {
            @Override
            public Map<String, Object> call() {
                // The earlier reply is cleared before publishing, so a response left over from the
                // previous request is never taken as the answer to this one.
                response.set(NO_CONTENT_RESULT);
                publish(channel, data);
                try {
                    // This polls every 100 ms until the subscriber on the matching response
                    // channel stores a map. The caller's wait is bounded by the timeout on
                    // result.get below.
                    while (response.get() == NO_CONTENT_RESULT) {
                        Thread.sleep(100);
                    }
                } catch (InterruptedException exception) {
                    Log.logException(exception);
                }
                return response.get();
            }
        });
        
        try {
            // The wait lasts at most sMaxCommunicationWaitTime seconds, 90 by default. A timeout,
            // an interruption or a failure inside the callable is rethrown as an IOException.
            Map<String, Object> resultMap = result.get(sMaxCommunicationWaitTime, TimeUnit.SECONDS);
            // The request succeeds only when the status entry is the Boolean.TRUE instance. Any
            // other value, including a missing status, throws with the reply's exception entry as
            // the message.
            if (resultMap.get(STATUS) == Boolean.TRUE) {
                /* Do nothing. */
            } else {
                throw new IOException((String)resultMap.get(EXCEPTION));
            }
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            throw new IOException(e);
        } finally {
            fCommunicationBusy.set(false);
            executorService.shutdownNow();
        }
    }

    // Other methods. ---------------------------------------------------------

    /**
     * Gets the unique URL used by both the Java and JS sides of message service to identify this particular document.
     * Multiple RichDocuments can point to the same URL, so behavior in this case should be accounted for if saving,
     * loading, or previewing the document in different ways.
     * 
     * @return the unique URL.
     */
    public synchronized String getUrl()
    {
        // The URL is built on the first call and cached. The debug setting in force at that moment
        // decides the page, and later setDebug calls do not change it.
        if (fURL == null) {
            fURL = initializeURL();
        }
        return fURL;
    }

    private String initializeURL()
    {
        String uniqueURL;
        if (sEnableDebug) {
            // The query string is appended right after the id, so it must begin with "&", as in
            // "&file=...".
            uniqueURL = Connector.getUrl("toolbox/matlab/codetools/liveeditor/index-debug.html?id=" + fUniqueKey + fAdditionalQueryString);
        } else {
            uniqueURL = Connector.getUrl("toolbox/matlab/codetools/liveeditor/index.html?id=" + fUniqueKey + fAdditionalQueryString);
        }
        return uniqueURL;
    }

    public void dispose()
    {
        synchronized (fDisposeLock) {
            fDisposed = true;
        }
        if (fGetContentSubscriber != null) {
            unsubscribe(GET_CONTENT_RESPONSE_CHANNEL_PREFIX + fUniqueKey, fGetContentSubscriber);
        }
        if (fSetContentSubscriber != null) {
            unsubscribe(SET_CONTENT_RESPONSE_CHANNEL_PREFIX + fUniqueKey, fSetContentSubscriber);
        }
        
        fDocumentEventSupport.removeDocumentListener(fDocumentListener);
        fDocumentEventSupport.dispose();

        if (fEditordataserviceDisposable != null) {
			fEditordataserviceDisposable.dispose();
		}
        
        // fEmbeddedOutputs is null if the connector never became ready. It is disposed directly
        // on the MATLAB thread. From any other thread, disposal runs on a new daemon thread, which
        // ends once it is done.
        if (fEmbeddedOutputs == null) {
            return;
        }
        if(FactoryUtils.isMatlabThread()){
        	fEmbeddedOutputs.dispose();
        } else {
        	ExecutorService disposeExecutor = ThreadUtils.newSingleDaemonThreadExecutor("richeditor");
        	disposeExecutor.submit(new Runnable(){
            	public void run(){
            		fEmbeddedOutputs.dispose();
            	}
            });
        	disposeExecutor.shutdown();
        }
    }

	public String getUniqueKey() {
		return fUniqueKey;
	}

    /**
     * Gets the portion of the query string behind the web application's protocol, domain, and port. 
     * 
     * @return a string of the format "&file=CurrentFolder/livescriptFile.mlx"
     */
    private String getAdditionalQueryString() {
        return decodeFilePath(fAdditionalQueryString);
    }

    /**
     * Get the file name from the additionalQueryString.  If there is no file, returns the empty string.
     * @return The file name from the additionalQueryString or an empty string if nonexistent
     */
    private String getFileName() {
        String additionalQueryString = getAdditionalQueryString();
        // The first six characters, the length of "&file=", are dropped, so the query string is
        // expected to begin with "&file=". For example, "&file=/work/a.mlx" gives "/work/a.mlx".
        // Anything else gives "".
        return (additionalQueryString.contains("&file=")) ? additionalQueryString.substring("&file=".length()) : "";
    }
    
    private String decodeFilePath(String filePath) {
        String decodedFilePath = "";

        try {
            // If the encoding is unsupported, the exception is logged and "" is returned.
            decodedFilePath = URLDecoder.decode(filePath, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.logException(e);
        }

        return decodedFilePath;
    }
    
    public static String getFileQueryString(final File file) {
        // A null file gives an empty query string, so the page URL then carries only the id.
        return (file == null)
               ? ""
               : "&file=" + encodeFilePath(file.getAbsolutePath());
    }
    
    private static String encodeFilePath(String filePath) {
        String encodedFilePath = "";

        try {
            encodedFilePath = URLEncoder.encode(filePath, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.logException(e);
        }

        // URLEncoder applies form encoding, which turns spaces into "+". A literal "+" is already
        // "%2B", so only spaces change. For example, "/my dir/a.mlx" becomes "%2Fmy+dir%2Fa.mlx"
        // and then "%2Fmy%20dir%2Fa.mlx".
        encodedFilePath = encodedFilePath.replaceAll("\\+", "%20"); // Replacing plus signs with encoded characters

        return encodedFilePath;
    }
    
    private static void publish(String channel, Object data)
    {
        MessageService service = MessageServiceFactory.getMessageService();
        service.publish(channel, data);
    }

    private static void subscribe(String channel, Subscriber subscriber)
    {
        MessageService service = MessageServiceFactory.getMessageService();
        service.subscribe(channel, subscriber);
    }

    private static void unsubscribe(String channel, Subscriber subscriber)
    {
        MessageService service = MessageServiceFactory.getMessageService();
        service.unsubscribe(channel, subscriber);
    }

    /**
     * Sets the debug status of the document. If true, will use the debug documents with debugging information.
     * 
     * @param enableDebug
     */
    public static void setDebug(boolean enableDebug)
    {
        // Only URLs built after this call are affected, because getUrl caches its result.
        sEnableDebug = enableDebug;
    }

    /**
     * Gets the amount of time in seconds that this class will wait when waiting on communications from or with the JavaScript
     * side of the editor.
     * 
     * @return time in seconds
     */
    public static long getCommunicationWaitTime()
    {
        return sMaxCommunicationWaitTime;
    }

    /**
     * Sets the amount of time in seconds that this class will wait when waiting on communications from or with the
     * JavaScript side of the editor.
     * 
     * @param waitTime the amount of time to wait, in seconds.
     */
    public static void setCommunicationWaitTime(long waitTime)
    {
        // The value is shared by all documents and applies from each document's next request
        // onward.
        sMaxCommunicationWaitTime = waitTime;
    }
}
