package com.mathworks.mde.embeddedoutputs.evaluation;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;

/**
 * When the MVM interrupts MOLL, this class will eventually receive a callback and
 * will then be responsible for cancelling the submitted DAEMON thread.
 * 
 */
public class InterruptManager {
    /**
     * Shared by every caller: maps a key to the futures cancelled together. interrupt(documentId,
     * requestId) looks futures up by document id, so a key is not always a request id.
     */
    private static final Map<String, List<Future<Object>>> FUTURE_RESULT_CONCURRENT_HASH_MAP = new ConcurrentHashMap<>();
    private static final List<String> INTERRUPTED_REQUEST_IDS = new CopyOnWriteArrayList<>();
    private static final Object INTERRUPT_LOCK = new Object();

    /** The lock an evaluator holds while it cleans up after a request. */
    public static Object getInterruptLock() {
        return INTERRUPT_LOCK;
    }

    private InterruptManager() {
        // This class is not meant to be instantiated
    }

    /**
     * add a future using a requestId to the concurrent hash map of id -> futures
     * @param requestId the request id generated when a request comes in to lldata
     * @param future the future created from thread running the rpc request
     */
    public static void addInterruptibleFuture(String requestId, Future<Object> future) {
        // The first future for a key creates its list, and later ones are appended to it.
        FUTURE_RESULT_CONCURRENT_HASH_MAP.compute(requestId, (key, existingList) -> {
            final List<Future<Object>> futureList = existingList != null ? existingList : new CopyOnWriteArrayList<>();
            futureList.add(future);
            return futureList;
        });
    }

    /**
     * Remove future from the hash given a requestId and a future to remove
     * @param requestId the request id generated when a request comes in to lldata
     * @param future the future to remove to the list of futures in the map
     */
    public static void removeInterruptibleFuture(String requestId, Future<Object> future) {
        // An unknown key does nothing. Removing the last future leaves an empty list mapped until
        // interrupt(key) drops the key.
        final List<Future<Object>> futureList = FUTURE_RESULT_CONCURRENT_HASH_MAP.get(requestId);
        if (futureList == null) {
            return;
        }
        if (futureList.contains(future)) {
            futureList.remove(future);
        }
    }

    /**
     * interrupt all futures attached to requestId
     * @param requestId the request id generated when a request comes in to lldata
     */
    public static void interrupt(String requestId) {
        final List<Future<Object>> futureList = FUTURE_RESULT_CONCURRENT_HASH_MAP.remove(requestId);
        if (futureList != null) {
            // The key is removed before cancelling, so futures added under the same key afterwards
            // go into a fresh list and this call does not cancel them. cancel(true) interrupts a
            // running thread, and a finished future is left as it is.
            for (final Future<Object> future : futureList) {
                future.cancel(true);
            }
        }
    }

    /**
     * mark requestId as interrupted and interrupt all futures attached to documentId
     * @param documentId the key whose futures are cancelled
     * @param requestId the request id generated when a request comes in to lldata
     */
    public static void interrupt(String documentId, String requestId) {
        // The request is flagged before its futures are cancelled, so code reacting to the
        // cancellation already sees it as interrupted.
        if (!isRequestInterrupted(requestId)) {
            addInterruptedRequestId(requestId);
        }
        interrupt(documentId);
    }

    public static void addInterruptedRequestId(String requestId) {
        INTERRUPTED_REQUEST_IDS.add(requestId);
    }

    /**
     * The list can hold duplicates when addInterruptedRequestId is called directly. List.remove
     * takes out only one occurrence.
     */
    public static void removeInterruptedRequestId(String requestId) {
        if (isRequestInterrupted(requestId)) {
            INTERRUPTED_REQUEST_IDS.remove(requestId);
        }
    }

    /**
     * Ids stay flagged until removeInterruptedRequestId; nothing here clears them.
     */
    public static boolean isRequestInterrupted(String requestId) {
        return INTERRUPTED_REQUEST_IDS.contains(requestId);
    }
}
