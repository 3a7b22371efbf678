/*
 * Supplies an editor feature for every document at priority 0. Each feature registers a response
 * handler with the broadcast under its feature id. The first response builds an EmbeddedOutputs
 * from the "id" entry of its data, and later responses are ignored. Disposing the feature disposes
 * that object if one was built.
 */
package com.mathworks.mde.embeddedoutputs;

import com.mathworks.services.editordataservice.Document;
import com.mathworks.services.editordataservice.EditorDataServiceBroadcast;
import com.mathworks.services.editordataservice.EditorDataServiceFeatureProvider;
import com.mathworks.services.editordataservice.EditorFeature;

import java.util.HashMap;
import java.util.Map;

public class EmbeddedOutputsProvider implements EditorDataServiceFeatureProvider
{
    @Override
    public EditorFeature createFeature(EditorDataServiceBroadcast bc, Document doc)
    {
        return new EmbeddedOutputsFeature(bc, doc);
    }

    @Override
    public boolean isApplicable(Document doc)
    {
        // Every document qualifies, so each document gets its own feature.
        return true;
    }

    @Override
    public int priority()
    {
        return 0;
    }

    private class EmbeddedOutputsFeature extends EditorFeature
    {
        private static final String EMBEDDED_OUTPUTS_FEATURE_ID = "matlab.code.embeddedoutputs";
        private EmbeddedOutputs fEmbeddedOutputs;

        private EmbeddedOutputsFeature(EditorDataServiceBroadcast broadcast, Document document)
        {
            broadcast.registerFeatureResponseHandler(EMBEDDED_OUTPUTS_FEATURE_ID, new FeatureResponse()
            {
                @Override
                public Map<String, Object> handle(Map<String, Object> data)
                {
                    // Only the first response creates EmbeddedOutputs, so each feature holds at
                    // most one instance; later responses get an empty map.
                    if(fEmbeddedOutputs != null)
                    {
                        return new HashMap<String, Object>();
                    }

                    // A missing "id" entry yields null here.
                    String uniqueId = (String) data.get("id");
                    fEmbeddedOutputs = new EmbeddedOutputs(uniqueId);

                    return new HashMap<String, Object>();
                }
            });
        }

        @Override
        public String getFeatureId()
        {
            return EMBEDDED_OUTPUTS_FEATURE_ID;
        }

        @Override
        public void dispose()
        {
            // Dispose can run before any response has arrived, and then there is nothing to
            // release.
            if(fEmbeddedOutputs != null)
            {
                fEmbeddedOutputs.dispose();
            }
        }
    }
}
