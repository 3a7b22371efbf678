/*
 * Publishes the backing store's absolute file path on a message channel named by a fixed prefix
 * plus the document's unique key, each time the store reports a save. The constructor registers
 * the save listener, and dispose removes it.
 */
package com.mathworks.mde.liveeditor;

import com.mathworks.matlab.api.datamodel.BackingStore;
import com.mathworks.matlab.api.datamodel.BackingStoreEventListener;
import com.mathworks.mde.liveeditor.widget.rtc.RichDocument;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.widgets.datamodel.AbstractFileBackingStore;

import java.util.HashMap;
import java.util.Map;

/** Class to publish the file name of the backing store whenever the backing store is saved.
 */
final class BackingStoreUpdater
{
    private final AbstractFileBackingStore<RichDocument> fBackingStore;
    private final BackingStoreEventListener<RichDocument> fBackingStoreEventListener;
    private final String fUniqueKey;
    
    /**
     * The unique key is appended to this prefix: for key "k1" the channel is
     * "/liveeditor/event/FileNameUpdated/k1".
     */
    private static final String FILE_NAME_UPDATED = "/liveeditor/event/FileNameUpdated/";

    BackingStoreUpdater(String uniqueKey, 
                        AbstractFileBackingStore<RichDocument> backingStore)
    {
        // The listener is built before the fields are set, but it reads fBackingStore only when an
        // event fires, which is after registration below.
        fBackingStoreEventListener = createBackingStoreEventListener();
        
        fBackingStore = backingStore;
        fUniqueKey = uniqueKey;

        fBackingStore.addBackingStoreEventListener(fBackingStoreEventListener);
    }
    
    private BackingStoreEventListener<RichDocument> createBackingStoreEventListener() {
        return new BackingStoreEventListener<RichDocument>() {
            @Override
            public void backingStoreSaved(BackingStore<RichDocument> eventSource) {
                updateFileName();
            }
            
            // Loads publish nothing; only saves trigger a file name update.
            @Override
            public void backingStoreLoaded(BackingStore<RichDocument> eventSource) {
            }
        };
    }

    private void updateFileName() {
        publish(fBackingStore.getFile().getAbsolutePath());
    }
    
    /** Publish given file name on channel. */
    public void publish(String fileName) {
        // The payload is a one-entry map under the key "fileName".
        Map<String, String> data = new HashMap<String, String>();
        data.put("fileName", fileName);
        MessageServiceFactory.getMessageService().publish(FILE_NAME_UPDATED + fUniqueKey, data);
    }

    /**
     * Detaches the save listener; publish can still be called directly afterwards.
     */
    public void dispose() {
        fBackingStore.removeBackingStoreEventListener(fBackingStoreEventListener);
    }
}
