/*
 * Creates RichDocuments shown in a LightweightBrowser and blocks until the page reports that it is
 * ready. An MLX file gets a document whose URL carries the encoded file path; the browser loads
 * it, the code waits, and the content is then loaded through a RichDocumentBackingStore. Any other
 * file is converted by PublishParser into a package and set as the content of a document with no
 * file in its query string. Readiness is detected by a semaphore that a one-shot listener releases
 * on either initialization event, with a limit of 45 seconds.
 */
package com.mathworks.mde.richeditor.widget.rtc;

import com.mathworks.html.LightweightBrowser;
import com.mathworks.mde.liveeditor.widget.rtc.DocumentEvent;
import com.mathworks.mde.liveeditor.widget.rtc.DocumentEvent.EventType;
import com.mathworks.mde.liveeditor.widget.rtc.DocumentListener;
import com.mathworks.publishparser.PublishParser;
import com.mathworks.services.mlx.MlxFileUtils;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class RichDocumentFactory {

    /**
     * 45000 ms is 45 seconds, the limit for every readiness wait in this class.
     */
    private static long TIMEOUT_MILLISECONDS = 45000;

    private RichDocumentFactory() {
    }

    /**
     * Create a RichDocument from a File.  If the File is MLX, then it will be
     * read directly, otherwise it will be parsed first into Livescript
     */
    public static RichDocument create(LightweightBrowser browser, File linkFile) throws Exception {
        // The choice rests only on the path: MLX files are read as they are, and everything else
        // goes through the M conversion.
        return (MlxFileUtils.isMlxFile(linkFile.getAbsolutePath())) ? create(browser,
                RichDocumentBackingStore.createWithExistentBackingFile(linkFile))
                        : convertFromM(browser, linkFile);
    }

	private static RichDocument create(final LightweightBrowser lightweightBrowser)
			throws InterruptedException {
		final RichDocument richDocument = new RichDocument();
		initializeRichDocumentAndWait(lightweightBrowser, richDocument);
		return richDocument;
	}

    private static RichDocument convertFromM(final LightweightBrowser lightweightBrowser,
                                             File file) throws Exception {
        // With no file query string, getFileName returns an empty string, so JavaScript errors
        // from this document are logged as coming from the unsaved editor.
        final RichDocument richDocument = create(lightweightBrowser);
        richDocument.setContent(RichDocumentBackingStore.convertToMap(
                PublishParser.convertMToRichScript(file)));
        return richDocument;
    }
	
    private static RichDocument create(final LightweightBrowser lightweightBrowser,
			final RichDocumentBackingStore backingStore) throws InterruptedException, IOException {
    	RichDocument richDocument;

    	String queryString = RichDocument.getFileQueryString(backingStore.getFile());
    	richDocument = new RichDocument(queryString);

    	initializeRichDocumentAndWait(lightweightBrowser, richDocument);
    	// Content is loaded only after readiness, because setContent asserts that the message
    	// service is initialized.
    	backingStore.doLoad(richDocument);
    	return richDocument;
    }

	private static void initializeRichDocumentAndWait(
			final LightweightBrowser lightweightBrowser,
			final RichDocument richDocument) throws InterruptedException {
		// The listener is registered before the load is scheduled, so no event is missed.
		final Semaphore available = listenForReady(richDocument);
		// The browser load waits for the connector, but the 45-second wait starts at once, so any
		// delay before the connector is ready counts against the timeout.
		ConnectorFactory.runWhenReady(
        	new Runnable() {
					@Override
					public void run() {
						lightweightBrowser.load(richDocument.getUrl());
					}
				}
		);

		awaitReady(richDocument, available);
	}

	/**
	 * Waits until the document reports that its message service or the document itself is initialized.
	 * @param richDocument the document to wait for
	 * @throws InterruptedException
	 */
	public static void waitForDocumentToBeReady(final RichDocument richDocument)
			throws InterruptedException {
		// The listener is added at call time, so only events fired after this call can release the
		// semaphore.
		awaitReady(richDocument, listenForReady(richDocument));
	}

	private static Semaphore listenForReady(final RichDocument richDocument) {
		final Semaphore available = new Semaphore(0);
		richDocument.addDocumentListener(
        	new DocumentListener() {
					@Override
					public void eventFired(DocumentEvent event) {
						// Whichever of the two events arrives first releases the permit, and the
						// listener then removes itself so later events do not add permits.
						if (event.getType().equals(EventType.MESSAGE_SERVICE_INITIALIZED)
								|| event.getType().equals(EventType.INITIALIZED)) {
							available.release();
							richDocument.removeDocumentListener(this);
						}
					}
				}
		);
		
		return available;
	}

	private static void awaitReady(final RichDocument richDocument, final Semaphore available)
			throws InterruptedException {
		// This returns after at most 45 seconds. A timeout is reported as an exception.
		boolean acquired = available.tryAcquire(TIMEOUT_MILLISECONDS, TimeUnit.MILLISECONDS);
		if (!acquired) {
			// The message includes isReady and isInitialized to show how far initialization got,
			// and the exception is unchecked, unlike the InterruptedException this method
			// declares.
			throw new IllegalStateException("Didn't hear back the the message_service_initialized or initialized event from "
				+ "the browser in" + TimeUnit.MILLISECONDS.toSeconds(TIMEOUT_MILLISECONDS)
				+ "seconds. "
				+ "richDocument.isReady() = " + richDocument.isReady() 
				+ " ; richDocument.isInitialized() = " + richDocument.isInitialized());
		}
	}
}
