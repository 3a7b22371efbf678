// Stand-in for the maker's editor data service: the manager that a web editor page asks for the service of
// its document on a channel: the document's features (EditorDataService) are made for it, and disposed of
// when the page lets go of the service.
package com.mathworks.services.editordataservice;

import com.mathworks.util.Disposable;

public final class EditorDataServiceManager {
    private static final EditorDataServiceManager sInstance = new EditorDataServiceManager();

    public static EditorDataServiceManager getInstance() {
        return sInstance;
    }

    /** The service runs in process on the message service: nothing to start. */
    public void initialize() {
    }

    /** Opens a document whose features answer on the channel; its text is what the page sends. */
    public Disposable createNewEditorDataService(String channel) {
        final Document document = new Document(channel, null, "");
        EditorDataService.open(document);
        return new Disposable() {
            public void dispose() {
                EditorDataService.close(document);
            }
        };
    }
}
