// Stand-in for the maker's editor data service: EditorFeature, what a provider makes for a document.
// A feature sends its data through the document's broadcast, and may answer requests (FeatureResponse).
package com.mathworks.services.editordataservice;

import java.util.Map;

public abstract class EditorFeature {

    /** Answers a request sent to a feature: the request's data in, the answer out (null for none). */
    public interface FeatureResponse {
        Map<String, Object> handle(Map<String, Object> data);
    }

    /** The feature's id, which names its channel. */
    public abstract String getFeatureId();

    /** Lets go of what the feature holds, as its document closes. */
    public void dispose() {
    }
}
