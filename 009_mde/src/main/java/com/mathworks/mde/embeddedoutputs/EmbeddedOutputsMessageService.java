/*
 * Listens on three message channels, each named by a fixed prefix followed by the editor id, and
 * turns their messages into work for one RegionEvaluator. Evaluation and cache-clear requests are
 * queued on a single daemon thread, so they run one at a time in arrival order. Interrupt requests
 * are handled directly on the delivering thread, so they can reach an evaluation that is still
 * running. The subscribers are built once and kept in fields, because dispose must pass the same
 * instances to unsubscribe.
 */
package com.mathworks.mde.embeddedoutputs;

import com.mathworks.mde.embeddedoutputs.evaluation.InterruptManager;
import com.mathworks.messageservice.Message;
import com.mathworks.messageservice.MessageService;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.messageservice.Subscriber;
import com.mathworks.util.Log;
import com.mathworks.util.ThreadUtils;

import java.util.concurrent.ExecutorService;

public final class EmbeddedOutputsMessageService {

    /**
     * Public prefixes have the id appended; for example, id "abc" gives
     * "/embeddedOutputs/evalRegions/abc".
     */
    public static final String EVAL_REGION = "/embeddedOutputs/evalRegions/";
    public static final String EVAL_COMPLETE = "/embeddedOutputs/regionsComplete/";
    private static final String INTERRUPT_EVAL = "/embeddedOutputs/interruptRegion/";
    private static final String CLEAR_OUTPUTS_CACHE = "/embeddedOutputs/clearOutputsCacheRequest/";

    private final String fEvalRegionNamespace;
    private final String fInterruptNamespace;
    private final String fClearOutputsCacheNamespace;
    private final ExecutorService fExecutorService;
    private final Subscriber fEvalRegionsSubscriber;
    private final Subscriber fClearOutputsCacheSubscriber;
    private final Subscriber fInterruptSubscriber;

    public EmbeddedOutputsMessageService(String id, RegionEvaluator regionEvaluator) {
        fEvalRegionNamespace = EVAL_REGION + id;
        fInterruptNamespace = INTERRUPT_EVAL + id;
        fClearOutputsCacheNamespace = CLEAR_OUTPUTS_CACHE + id;

        fEvalRegionsSubscriber = createEvalRegionsSubscriber(regionEvaluator);
        fInterruptSubscriber = createInterruptEvalSubscriber(id);
        fClearOutputsCacheSubscriber = createClearOutputsCacheSubscriber(regionEvaluator);

        // This must be assigned before the subscribe calls below, because the eval and clear
        // subscribers read this field when a message arrives, not when they are created.
        fExecutorService = ThreadUtils.newSingleDaemonThreadExecutor("evalRegions");

        final MessageService messageService = MessageServiceFactory.getMessageService();
        messageService.subscribe(fEvalRegionNamespace, fEvalRegionsSubscriber);
        messageService.subscribe(fInterruptNamespace, fInterruptSubscriber);
        messageService.subscribe(fClearOutputsCacheNamespace, fClearOutputsCacheSubscriber);
    }

    /**
     * Stops listening for messages and removes resources.
     */
    public void dispose() {
        final MessageService messageService = MessageServiceFactory.getMessageService();
        messageService.unsubscribe(fEvalRegionNamespace, fEvalRegionsSubscriber);
        messageService.unsubscribe(fInterruptNamespace, fInterruptSubscriber);
        messageService.unsubscribe(fClearOutputsCacheNamespace, fClearOutputsCacheSubscriber);
        // shutdown accepts no new tasks but lets tasks already queued run to the end.
        fExecutorService.shutdown();
    }

    private Subscriber createEvalRegionsSubscriber(final RegionEvaluator regionEvaluator) {
        return new Subscriber() {
            @Override
            public void handle(final Message message) {
                // Queuing instead of evaluating here keeps the message delivery thread free and
                // keeps requests in order.
                fExecutorService.submit(createRegionsEvalRunnable(message, regionEvaluator));
            }
        };
    }

    private static Subscriber createInterruptEvalSubscriber(String uniqueKey) {
        return new Subscriber() {
            @Override
            public void handle(Message message) {
                // The payload is cast to the request id String, so any other payload type throws
                // ClassCastException here.
                String requestId = (String) message.getData();
                // This call runs immediately, not on the queue, so an interrupt is not held up
                // behind the evaluation it targets.
                InterruptManager.interrupt(uniqueKey, requestId);
            }
        };
    }

    private Subscriber createClearOutputsCacheSubscriber(final RegionEvaluator regionEvaluator) {
        return new Subscriber() {
            @Override
            public void handle(final Message message) {
                fExecutorService.submit(createClearOutputsCacheRunnable(message, regionEvaluator));
            }
        };
    }

    private Runnable createRegionsEvalRunnable(final Message message, final RegionEvaluator regionEvaluator) {
        return new Runnable() {
            @Override
            public void run() {
                // The raw payload is parsed into RegionsData on the worker thread, just before
                // evaluation.
                RegionsData data = new RegionsData(message.getData());
                try {
                    regionEvaluator.evalRegions(data);
                } catch (Exception e) {
                    // An exception from evaluation is logged and not propagated, and the next
                    // queued task still runs.
                    Log.logException(e);
                }
            }
        };
    }

    private Runnable createClearOutputsCacheRunnable(final Message message, final RegionEvaluator regionEvaluator) {
        return new Runnable() {
            @Override
            public void run() {
                // Going through the same single-thread queue means a cache clear never overlaps an
                // evaluation that this service submitted.
                regionEvaluator.clearOutputsCache();
            }
        };
    }
}
