/*
 * Supplies an editor feature for every document, at priority 0. Each feature registers a response
 * handler under a fixed feature id. The first request that carries an "id" argument creates an
 * EmbeddedOutputs for that id. Later requests return an empty map and change nothing while that
 * instance exists. Disposing the feature disposes that instance if one was created.
 */
package com.mathworks.mde.embeddedoutputs;

import com.mathworks.services.editordataservice.Document;
import com.mathworks.services.editordataservice.EditorDataServiceBroadcast;
import com.mathworks.services.editordataservice.EditorDataServiceFeatureProvider;
import com.mathworks.services.editordataservice.EditorFeature;

import java.util.HashMap;
import java.util.Map;

public class EmbeddedOutputsProvider implements EditorDataServiceFeatureProvider {
    @Override
    public boolean isApplicable(Document document) {
        return true;
    }

    @Override
    public EditorFeature createFeature(EditorDataServiceBroadcast broadcast, Document document) {
        return new EmbeddedOutputsFeature(broadcast, document);
    }

    @Override
    public int priority() {
        return 0;
    }

    private class EmbeddedOutputsFeature extends EditorFeature {
        private static final String EMBEDDED_OUTPUTS_FEATURE_ID = "matlab.code.embeddedoutputs";

        private EmbeddedOutputs fEmbeddedOutputs;

        private EmbeddedOutputsFeature(EditorDataServiceBroadcast broadcast, Document document) {
            broadcast.registerFeatureResponseHandler(EMBEDDED_OUTPUTS_FEATURE_ID, new FeatureResponse() {
                @Override
                public Map<String, Object> handle(Map<String, Object> args) {
                    // Only the first request creates an instance, so the id passed in a later
                    // request is ignored.
                    if (fEmbeddedOutputs != null) {
                        return new HashMap<>();
                    }

                    // The "id" argument is cast to String; if it is missing, null is passed on as
                    // the id.
                    String id = (String) args.get("id");
                    fEmbeddedOutputs = new EmbeddedOutputs(id);
                    return new HashMap<>();
                }
            });
        }

        @Override
        public String getFeatureId() {
            return EMBEDDED_OUTPUTS_FEATURE_ID;
        }

        /**
         * This does nothing when no request ever arrived, because no instance was created.
         */
        public void dispose() {
            if (fEmbeddedOutputs != null) {
                fEmbeddedOutputs.dispose();
            }
        }
    }
}
