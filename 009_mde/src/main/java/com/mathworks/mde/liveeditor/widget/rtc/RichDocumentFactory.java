package com.mathworks.mde.liveeditor.widget.rtc;

import com.mathworks.html.LightweightBrowser;
import com.mathworks.publishparser.PublishParser;
import com.mathworks.services.mlx.MlxFileUtils;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class RichDocumentFactory {
    /*
     * Wait ninety seconds by default for the message_service_initialized event from the browser.
     */
    private static long TIMEOUT_MILLISECONDS = TimeUnit.SECONDS.toMillis(90);

    private RichDocumentFactory() {
    }

    /**
     * Creates a rich document from a File and add it to the specified browser
     * @param file If the file has a mlx extension, we import it with no conversion.
     *             Otherwise (.m file) we convert it to mlx.
     */
    public static RichDocument create(LightweightBrowser lightweightBrowser, File file)
                         throws Exception{
        RichDocument richDocument;

        // Any path that is not an mlx file is taken to be an M file and converted.
        if (MlxFileUtils.isMlxFile(file.getAbsolutePath())) {
            final RichDocumentBackingStore richBackingStore = RichDocumentBackingStore.createWithExistentBackingFile(file);
            richDocument = create(lightweightBrowser, richBackingStore);
        } else {
            richDocument = convertFromM(lightweightBrowser, file);
        }
        return richDocument;
    }

    /**
     * Creates an empty rich document and add it to the specified browser
     */
    private static RichDocument create(LightweightBrowser lightweightBrowser) throws InterruptedException{
        final RichDocument doc = new RichDocument();
        initializeRichDocumentAndWait(lightweightBrowser, doc);
        return doc;
    }

    /**
     * Converts an M file to rich content and add it to the specified browser
     */
    private static RichDocument convertFromM(LightweightBrowser initBrowser, File file) throws Exception {
        // The empty document is loaded and waited on before content is set, so setContent targets
        // an initialized document.
        final RichDocument richDocument = create(initBrowser);
        richDocument.setContent(RichDocumentBackingStore.convertToMap(PublishParser.convertMToRichScript(file)));
        return richDocument;
    }

    /**
     * Creates a rich document from an existing mlx file and add it to the specified browser
     */
    private static RichDocument create(LightweightBrowser lightweightBrowser, RichDocumentBackingStore richDocumentBackingStore) throws InterruptedException, IOException {
        final String query = RichDocument.getFileQueryString(richDocumentBackingStore.getFile());
        final RichDocument richDocument = new RichDocument(query);
        // doLoad runs only after the document became ready; a timed-out wait throws.
        initializeRichDocumentAndWait(lightweightBrowser, richDocument);
        richDocumentBackingStore.doLoad(richDocument);
        return richDocument;
    }

    private static void initializeRichDocumentAndWait(final LightweightBrowser lightweightBrowser, final RichDocument richDocument) throws InterruptedException {
        // Only the browser load is deferred until the connector is ready; the wait starts at once,
        // so connector start-up time counts against the timeout.
        ConnectorFactory.runWhenReady(new Runnable() {
            public void run() {
                lightweightBrowser.load(richDocument.getUrl());
            }
        });

        waitForDocumentToBeReady(richDocument);
    }

    /**
     * Wait for the message service of the document to be initialized, but no more than {@code TIMEOUT_MILLISECONDS}.
     */
    public static void waitForDocumentToBeReady(final RichDocument richDocument) throws InterruptedException {
        // The semaphore is local and starts with no permits; the event or the already-initialized
        // check supplies one.
        final Semaphore available = new Semaphore(0);
        final DocumentListener documentListener = new DocumentListener() {
            public void eventFired(DocumentEvent event) {
                if (event.getType().equals(DocumentEvent.EventType.MESSAGE_SERVICE_INITIALIZED)) {
                    available.release();
                }
            }
        };
        richDocument.addDocumentListener(documentListener);
        // The listener is added before this check, so an event fired in between is still caught.
        // If both happen, the extra permit is harmless.
        if (richDocument.isMessageServiceInitialized()) {
            // Didn't miss the message_service_initialized event.
            available.release();
        }
        boolean success;
        try {
            // tryAcquire returns false on timeout. The finally block removes the listener even if
            // the wait is interrupted.
            success = available.tryAcquire(TIMEOUT_MILLISECONDS, TimeUnit.MILLISECONDS);
        } finally {
            richDocument.removeDocumentListener(documentListener);
        }
        // A timeout is reported as an exception.
        if (!success) {
            throw new IllegalStateException("Didn't hear back the the message_service_initialized event from the browser in " + TimeUnit.MILLISECONDS.toSeconds(TIMEOUT_MILLISECONDS) + " seconds. " + "richDocument.isReady() = " + richDocument.isReady());
        }
    }
}
