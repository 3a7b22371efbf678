/*
 * Fetches region data for an editor over the message service: a request goes out on a per-editor
 * request channel, and the reply comes back on a per-editor response channel. getRegionDataFuture
 * runs the fetch on a daemon thread and returns the FutureTask. getRegionData subscribes a handler
 * that stores the reply in an AtomicReference, sendRequest publishes and polls that reference, and
 * the subscriber is removed afterwards. A reply whose status is not Boolean.TRUE, or a wait longer
 * than one minute, becomes an IOException, which is logged and yields an empty list.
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
     * A null sentinel meaning no reply yet; polling compares against it by reference.
     */
    private static final Map<String, Object> NO_CONTENT_RESULT = null;

    private static final String GET_CONTENT_REQUEST_CHANNEL_PREFIX = "/embeddedOutputs/getRegionsDataRequest/";
    private static final String GET_CONTENT_RESPONSE_CHANNEL_PREFIX = "/embeddedOutputs/getRegionsDataResponse/";

    private static final String STATUS = "status";
    private static final String EXCEPTION = "exception";
    private static final String NO_DATA = "";

    public static FutureTask<List<RegionData>> getRegionDataFuture(final String editorId) {
        final ExecutorService executorService = ThreadUtils.newSingleDaemonThreadExecutor("getRegionData");
        final FutureTask<List<RegionData>> futureTask = new FutureTask<>(new Callable<List<RegionData>>() {
            @Override
            public List<RegionData> call() {
                return getRegionData(editorId);
            }
        });

        executorService.execute(futureTask);
        // Shutdown after execute lets the single task finish and then ends the thread; the caller
        // reads the result through the returned future.
        executorService.shutdown();
        return futureTask;
    }

    private static List<RegionData> getRegionData(String editorId) {
        List<RegionData> regionsData = new ArrayList<>();

        AtomicReference<Map<String, Object>> responseData = new AtomicReference<>();
        final Subscriber subscriber = createSubscriber(responseData);
        MessageService messageService = MessageServiceFactory.getMessageService();
        // Subscribes before the request is sent so a fast reply is not missed.
        messageService.subscribe(GET_CONTENT_RESPONSE_CHANNEL_PREFIX + editorId, subscriber);

        try {
            sendRequest(GET_CONTENT_REQUEST_CHANNEL_PREFIX + editorId, responseData);
            // Expects "regionsData" to hold an Object[] whose elements are maps, each wrapped in a
            // RegionData.
            Object[] regionObjects = (Object[]) responseData.get().get("regionsData");

            for (Object regionObject : regionObjects) {
                regionsData.add(new RegionData((Map<String, Object>) regionObject));
            }
        } catch (IOException e) {
            Log.logException(e);
        } finally {
          // Unsubscribes on every path, so one fetch never leaves its handler behind.
          messageService.unsubscribe(GET_CONTENT_RESPONSE_CHANNEL_PREFIX + editorId, subscriber);
        }
        return regionsData;
    }

    private static Subscriber createSubscriber(final AtomicReference<Map<String, Object>> response) {
        return new Subscriber() {
            public void handle(final Message message) {
                try {
                    // A payload that is not a map is logged and leaves the reference unchanged, so
                    // polling keeps waiting until the timeout.
                    response.set((Map<String, Object>) message.getData());
                } catch (Exception e) {
                    Log.logException(e);
                }
            }
        };
    }

    /**
     * Because the method is synchronized and static, only one request is in flight at a time
     * across all editors.
     */
    private static synchronized void sendRequest(final String channel, final AtomicReference<Map<String, Object>> response)
            throws IOException {
        final ExecutorService es = ThreadUtils.newSingleDaemonThreadExecutor("embeddedOutputs");
        final Future<?> result = es.submit(new Callable<Map<String, Object>>() {
            public Map<String, Object> call() {
                // Reset before publishing so a reply left over from an earlier request is not
                // taken as this one's.
                response.set(NO_CONTENT_RESULT);
                MessageServiceFactory.getMessageService().publish(channel, NO_DATA);
                try {
                    // Poll until the subscriber has stored a response.
                    while (response.get() == NO_CONTENT_RESULT) {
                        // Polls every 100 ms; within the one-minute limit that is at most about
                        // 600 checks.
                        Thread.sleep(100);
                    }
                } catch (InterruptedException ex) {
                    Log.logException(ex);
                }

                return response.get();
            }
        });
        try {
            Map<String,Object> responseMap = (Map<String, Object>)result.get(1, TimeUnit.MINUTES);
            // Compared by identity with Boolean.TRUE; otherwise the "exception" entry becomes the
            // IOException message.
            if (responseMap.get(STATUS) != Boolean.TRUE) {
                throw new IOException((String)responseMap.get(EXCEPTION));
            }
        } catch (InterruptedException | ExecutionException | TimeoutException ex) {
            throw new IOException(ex);
        } finally {
            // shutdownNow interrupts the polling thread if it is still waiting after a timeout.
            es.shutdownNow();
        }
    }
}
