package com.mathworks.mde.liveeditor;

import com.mathworks.matlab.api.datamodel.BackingStore;
import com.mathworks.matlab.api.datamodel.BackingStoreEventListener;
import com.mathworks.mde.liveeditor.widget.rtc.RichDocument;
import com.mathworks.messageservice.MessageService;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.widgets.datamodel.AbstractFileBackingStore;

import java.util.HashMap;
import java.util.Map;

/**
 * Publishes the backing store's file name to the client whenever the backing store is saved.
 */
public final class BackingStoreUpdater {

    private final AbstractFileBackingStore<RichDocument> fBackingStore;
    private final String fUniqueKey;
    private final MessageService fMessageService;
    /**
     * Field initializers run before the constructor body, so the listener already exists when it
     * is registered.
     */
    private final BackingStoreEventListener<RichDocument> fBackingStoreEventListener =
        createBackingStoreEventListener();

    /**
     * Message channel prefix for file name update events.
     */
    private static final String FILE_NAME_UPDATED = "/liveeditor/event/FileNameUpdated/";
    
    /**
     * Ctor
     * 
     * @param documentId - unique identifier of the document
     * @param backingStore - backing store to listen to
     */
    public BackingStoreUpdater(final String documentId, final AbstractFileBackingStore<RichDocument> backingStore) {
        fBackingStore = backingStore;
        fUniqueKey = documentId;
        fBackingStore.addBackingStoreEventListener(fBackingStoreEventListener);
        fMessageService = MessageServiceFactory.getMessageService();
    }

    /**
     * Creates backing store listener to notify clients on available file name on successful save.
     * 
     * @return backing store listener to notify clients on available file name on successful save.
     */
    private BackingStoreEventListener<RichDocument> createBackingStoreEventListener() {
        return new BackingStoreEventListener<RichDocument>() {
            @Override
            public void backingStoreSaved(final BackingStore<RichDocument> bs) {
                updateFileName();
            }

            @Override
            public void backingStoreLoaded(final BackingStore<RichDocument> bs) {
                // Nothing to do
            }
        };
    }

    /**
     * Updates file name in related client by publishing event to fixed channel with associated data.
     */
    private void updateFileName() {
        // Only saves trigger this, so the store is expected to have a file by then.
        final String fileName = fBackingStore.getFile().getAbsolutePath();
        final Map<Object, Object> message = new HashMap<>();
        message.put("fileName", fileName);
        // One channel per document, e.g. key "doc1" gives
        // "/liveeditor/event/FileNameUpdated/doc1". The payload holds the single key "fileName".
        fMessageService.publish(FILE_NAME_UPDATED + fUniqueKey, message);
    }

    /**
     * Removes the listener from the backing store.
     */
    public void dispose() {
        fBackingStore.removeBackingStoreEventListener(fBackingStoreEventListener);
    }
}
