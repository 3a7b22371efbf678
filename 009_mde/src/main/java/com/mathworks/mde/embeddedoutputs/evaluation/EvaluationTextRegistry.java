/*
 * Static map from editor id to EvaluationTextCache, so code without the editor at hand can find
 * its cache. Registering an existing id replaces the entry, and clearAllCaches empties every
 * cache's text so that it reloads on the next read.
 */
package com.mathworks.mde.embeddedoutputs.evaluation;

import java.util.HashMap;
import java.util.Map;

public class EvaluationTextRegistry {
    private static final Map<String, EvaluationTextCache> sRegistry = new HashMap<String, EvaluationTextCache> ();

    private EvaluationTextRegistry() {
    }

    public static void register(String key, EvaluationTextCache value) {
        sRegistry.put(key, value);
    }

    public static void remove(String key) {
        sRegistry.remove(key);
    }

    public static EvaluationTextCache get(String key) {
        return sRegistry.get(key);
    }

    public static void clearAllCaches() {
        for (EvaluationTextCache evaluationTextCache: sRegistry.values()) {
            evaluationTextCache.clearCurrentEvaluationText();
        }
    }
}
