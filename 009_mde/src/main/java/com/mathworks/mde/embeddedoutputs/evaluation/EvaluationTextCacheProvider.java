/*
 * Supplies, for every editor document, a feature that keeps one EvaluationTextCache and publishes
 * it in EvaluationTextRegistry under the editor id. The feature answers messages sent for its
 * feature id. The first message creates and registers the cache from the given id and file path,
 * later messages only point it at a new path, and dispose drops both the cache and its registry
 * entry.
 */
package com.mathworks.mde.embeddedoutputs.evaluation;

import com.mathworks.services.editordataservice.Document;
import com.mathworks.services.editordataservice.EditorDataServiceBroadcast;
import com.mathworks.services.editordataservice.EditorDataServiceFeatureProvider;
import com.mathworks.services.editordataservice.EditorFeature;

import java.util.HashMap;
import java.util.Map;

public class EvaluationTextCacheProvider implements EditorDataServiceFeatureProvider {
    @Override
    public boolean isApplicable(Document document) {
        // Applies to every document.
        return true;
    }

    @Override
    public EditorFeature createFeature(EditorDataServiceBroadcast broadcast, Document document) {
        return new EvaluationTextCacheFeature(broadcast, document);
    }

    private class EvaluationTextCacheFeature extends EditorFeature {
        private static final String EVALUATION_TEXT_CACHE_FEATURE_ID = "matlab.code.evaluationtextcache";

        private EvaluationTextCache fEvaluationTextCache;
        private String fEditorId;

        private EvaluationTextCacheFeature(EditorDataServiceBroadcast broadcast, Document document) {
            broadcast.registerFeatureResponseHandler(EVALUATION_TEXT_CACHE_FEATURE_ID,
                new FeatureResponse() {
                    public Map<String, Object> handle(Map<String, Object> featureData) {
                        // Create a new EvaluationTextCache for the new document being handled.
                        String newId = (String) featureData.get("id");
                        String newFilePath = (String) featureData.get("filePath");
                        // Later messages keep the first id, so the registry entry stays under that
                        // id even if a different one arrives; updateFilePath also clears the
                        // cached text, so it reloads from the new path.
                        if (fEvaluationTextCache == null) {
                            fEditorId = newId;
                            fEvaluationTextCache = new EvaluationTextCache(newFilePath);
                            
                            EvaluationTextRegistry.register(newId, fEvaluationTextCache);
                        } else {
                            // Reuse the existing cache and point it at the new file path.
                            fEvaluationTextCache.updateFilePath(newFilePath);
                        }

                        // The reply carries no data, so an empty map is returned.
                        return new HashMap<String, Object>();
                    }
                }
            );
        }

        @Override
        public String getFeatureId() {
            return EVALUATION_TEXT_CACHE_FEATURE_ID;
        }

        public void dispose() {
            // The null check makes a second dispose, or a dispose before any message, a no-op.
            if (fEvaluationTextCache != null) {
                fEvaluationTextCache.dispose();
                fEvaluationTextCache = null;

                // Ensure we unregister anything we had registered only once.
                EvaluationTextRegistry.remove(fEditorId);
            }
        }
    }

    @Override
    public int priority() {
        return 0;
    }
}
