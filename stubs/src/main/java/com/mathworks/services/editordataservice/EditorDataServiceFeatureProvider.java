// Stand-in for the maker's editor data service: EditorDataServiceFeatureProvider, a plug-in (registered
// in META-INF/services) that makes a feature for each document it applies to.
package com.mathworks.services.editordataservice;

public interface EditorDataServiceFeatureProvider {
    boolean isApplicable(Document document);

    EditorFeature createFeature(EditorDataServiceBroadcast broadcast, Document document);

    /** Features of higher priority are made first. */
    int priority();
}
