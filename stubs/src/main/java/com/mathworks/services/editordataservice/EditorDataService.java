// Stand-in for the maker's editor data service itself: as an editor opens a document here, the service makes
// the features of every provider that the class path registers (META-INF/services) and applies to it,
// highest priority first, on the document's broadcast; closing the document disposes of them.
package com.mathworks.services.editordataservice;

import com.mathworks.util.osgi.ClasspathOSGiManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class EditorDataService {
    private static final Map<Document, List<EditorFeature>> sFeatures = new ConcurrentHashMap<Document, List<EditorFeature>>();
    private static final Map<Document, EditorDataServiceBroadcast> sBroadcasts = new ConcurrentHashMap<Document, EditorDataServiceBroadcast>();

    private EditorDataService() {
    }

    /** Makes the document's features; they answer on its channels from now on. */
    public static List<EditorFeature> open(Document document) {
        List<EditorDataServiceFeatureProvider> providers = new ArrayList<EditorDataServiceFeatureProvider>(
            ClasspathOSGiManager.getInstance().getImplementors(EditorDataServiceFeatureProvider.class));
        providers.sort(Comparator.comparingInt(EditorDataServiceFeatureProvider::priority).reversed());
        EditorDataServiceBroadcast broadcast = new EditorDataServiceBroadcast(document);
        List<EditorFeature> features = new ArrayList<EditorFeature>();
        for (EditorDataServiceFeatureProvider provider : providers) {
            if (provider.isApplicable(document)) {
                features.add(provider.createFeature(broadcast, document));
            }
        }
        sBroadcasts.put(document, broadcast);
        sFeatures.put(document, features);
        return features;
    }

    public static void close(Document document) {
        List<EditorFeature> features = sFeatures.remove(document);
        if (features != null) {
            for (EditorFeature feature : features) {
                feature.dispose();
            }
        }
        EditorDataServiceBroadcast broadcast = sBroadcasts.remove(document);
        if (broadcast != null) {
            broadcast.dispose();
        }
    }
}
