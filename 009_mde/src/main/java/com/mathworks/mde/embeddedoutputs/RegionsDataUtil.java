/*
 * Fetches one editor's regions data through a request and reply over the message service, on a
 * background daemon thread. getRegionDataFuture wraps getRegionData in a FutureTask. getRegionData
 * subscribes a listener on the editor's response channel, then sendRequest publishes on the
 * request channel and polls a shared AtomicReference until the listener fills it with the reply.
 * The reply's "regionsData" array of maps becomes a list of RegionData, and the listener is
 * unsubscribed whatever the outcome.
 */
package com.mathworks.mde.embeddedoutputs;

import com.mathworks.messageservice.Message;
import com.mathworks.messageservice.MessageService;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.messageservice.Subscriber;
import com.mathworks.util.Log;
import com.mathworks.util.ThreadUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

public class RegionsDataUtil {
    /**
     * Null means "no reply yet", and the polling loop in sendRequest waits while the reference
     * still holds it.
     */
    private static final Map<String, Object> NO_CONTENT_RESULT = null;
    private static final String GET_CONTENT_REQUEST_CHANNEL_PREFIX = "/embeddedOutputs/getRegionsDataRequest/"; //$NON-NLS-1$
    private static final String GET_CONTENT_RESPONSE_CHANNEL_PREFIX = "/embeddedOutputs/getRegionsDataResponse/"; //$NON-NLS-1$
    private static final String STATUS = "status"; //$NON-NLS-1$
    private static final String EXCEPTION = "exception"; //$NON-NLS-1$
    private static final String NO_DATA = ""; //$NON-NLS-1$

    static public FutureTask<List<RegionData>> getRegionDataFuture(final String editorId) {
        ExecutorService executor = ThreadUtils.newSingleDaemonThreadExecutor("getRegionData");
        FutureTask<List<RegionData>> futureTask = new FutureTask<List<RegionData>>(new Callable<List<RegionData>>() {
            public List<RegionData> call() {
                return getRegionData(editorId);
            }
        });
        executor.execute(futureTask);
        // shutdown only blocks new tasks, so the queued FutureTask still runs and the daemon
        // thread ends afterwards; each call gets its own executor, and the caller reads the list
        // with get.
        executor.shutdown();
        return futureTask;
    }

    static private List<RegionData> getRegionData(String editorId) {
        List<RegionData> data = new ArrayList<RegionData>();
        final AtomicReference<Map<String, Object>> response = new AtomicReference<Map<String, Object>>();
        Subscriber getContentSubscriber = createSubscriber(response);
        MessageService messageService = MessageServiceFactory.getMessageService();
        String responseChannel = GET_CONTENT_RESPONSE_CHANNEL_PREFIX + editorId;
        // The listener is subscribed before the request is published, so a reply sent back at once
        // is not missed.
        messageService.subscribe(responseChannel, getContentSubscriber);
        try {
            String requestChannel = GET_CONTENT_REQUEST_CHANNEL_PREFIX + editorId;
            sendRequest(requestChannel, response);
            // Each array element must be a map that RegionData builds itself from; a failed
            // sendRequest throws before this line, so the returned list stays empty.
            Object[] arr = (Object[]) response.get().get("regionsData"); //$NON-NLS-1$
            for (Object a: arr){
                Map<String, Object> mapElement = (Map<String, Object>) a;
                RegionData newRegionData = new RegionData(mapElement);
                data.add(newRegionData);
            }
        }
        catch (IOException e) {
            // Log the failure and return the regions collected so far.
            Log.logException(e);
        } finally {
            messageService.unsubscribe(responseChannel, getContentSubscriber);
        }
        
        return data;
    }

    private static Subscriber createSubscriber(final AtomicReference<Map<String, Object>> response) {
        return new Subscriber() {
            // Runs on delivery and stores the reply's data in the shared reference; if the cast
            // fails, the exception is logged and the reference is left unchanged.
            public void handle(Message message) {
                try {
                    response.set((Map<String, Object>) message.getData());
                } catch (Exception ex) {
                    Log.logException(ex);
                }
            }
        };
    }
    
    /**
     * Static synchronized, so only one request at a time is in flight across all editors.
     */
    private static synchronized void sendRequest(final String channel, final AtomicReference<Map<String, Object>> response) throws IOException {
        ExecutorService executor = ThreadUtils.newSingleDaemonThreadExecutor("embeddedOutputs");  //$NON-NLS-1$
        Future<Map<String, Object>> requestTask = null;
        try {
            requestTask = executor.submit(new Callable<Map<String, Object>>() {
                public Map<String, Object> call() {
                    // The reference is reset before publishing so that only a reply arriving after
                    // this request ends the wait.
                    response.set(NO_CONTENT_RESULT);
                    MessageServiceFactory.getMessageService().publish(channel, NO_DATA);
                    try {
                        // Polls every 100 ms until the subscriber stores a non-null reply; an
                        // interrupt, such as from shutdownNow, ends the wait and returns whatever
                        // is stored.
                        while (response.get() == NO_CONTENT_RESULT) {
                            Thread.sleep(100);
                        }
                    } catch (InterruptedException intr) {
                        Log.logException(intr);
                    }
                    return response.get();
                }
            });
        } catch (Exception e) {
            Log.logException(new Exception("Diagnostic Exception: Executor Service isShutdown: " + executor.isShutdown() + "\n"
                + " Executor Service isTerminated: " + executor.isTerminated() + "\n", e));
        }
        try {
            // Waits at most one minute. A reply whose status is false becomes an IOException
            // carrying its exception text, and an interrupt, task failure or timeout is also
            // wrapped in an IOException.
            Map<String, Object> result = requestTask.get(1, TimeUnit.MINUTES);
            boolean success = ((Boolean) result.get(STATUS)).booleanValue();
            if (!success)
                throw new IOException((String) result.get(EXCEPTION));
        } catch (InterruptedException e) {
            throw new IOException(e);
        } catch (ExecutionException e) {
            throw new IOException(e);
        } catch (TimeoutException e) {
            throw new IOException(e);
        } finally {
            // shutdownNow interrupts the polling thread so it does not keep sleeping after a
            // timeout.
            executor.shutdownNow();
        }
    }
}
