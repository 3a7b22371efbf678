/*
 * Connects one editor id to a RegionEvaluator running on the current MVM, plus a message service
 * that passes that evaluator its requests. dispose releases the evaluator first, then the message
 * service.
 */
package com.mathworks.mde.embeddedoutputs;

import com.mathworks.mvm.MvmFactory;

public class EmbeddedOutputs {
    private final RegionEvaluator fRegionEvaluator;
    private final EmbeddedOutputsMessageService fEmbeddedOutputsMessageService;

    public EmbeddedOutputs(String id) {
        fRegionEvaluator = new RegionEvaluator(id, MvmFactory.getCurrentMVM());
        fEmbeddedOutputsMessageService = new EmbeddedOutputsMessageService(id, fRegionEvaluator);
    }

    public void dispose() {
        fRegionEvaluator.dispose();
        fEmbeddedOutputsMessageService.dispose();
    }
}
