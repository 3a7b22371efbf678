/*
 * Builds RichDocument instances that a browser has loaded and made ready. For an MLX file it
 * creates a backing store on that file, makes the document from the store's query string, waits
 * until it is ready, and then loads the file content into it. Any other file is parsed by
 * PublishParser into a package, and that package's map is set on a fresh document after the same
 * wait. The wait has the browser load the document URL once the connector is ready, then blocks
 * the caller on a semaphore until the message-service-initialized event arrives or the timeout
 * passes.
 */
package com.mathworks.mde.liveeditor.widget.rtc;

import com.mathworks.html.LightweightBrowser;
import com.mathworks.publishparser.PublishParser;
import com.mathworks.services.mlx.MlxFileUtils;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class RichDocumentFactory {

  /**
   * The wait limit is 60000 ms, reported as 60 seconds in the exception message.
   */
  private static long TIMEOUT_MILLISECONDS = 60000;

  private RichDocumentFactory() {
    // Hide utility class ctor
  }

  public static RichDocument create(final LightweightBrowser lightweightBrowser, File file) throws Exception {
    final RichDocument richDocument;
    // Only the path test decides the branch; every other file is treated as source to convert.
    if (MlxFileUtils.isMlxFile(file.getAbsolutePath())) {
      RichDocumentBackingStore backingStore = RichDocumentBackingStore.createWithExistentBackingFile(file);
      richDocument = create(lightweightBrowser, backingStore);
    }else {
      richDocument = convertFromM(lightweightBrowser, file);
    }
    return richDocument;
  }

  /**
   * This document has no query string and no backing store.
   */
  private static RichDocument create(LightweightBrowser lightweightBrowser) throws InterruptedException {
    final RichDocument richDocument = new RichDocument();
    initializeRichDocumentAndWait(lightweightBrowser, richDocument);
    return richDocument;
  }

  private static RichDocument convertFromM(final LightweightBrowser lightweightBrowser, File file) throws Exception {
    final RichDocument richDocument;
    // The wait finishes before setContent, so content goes only to a document that is ready.
    richDocument = create(lightweightBrowser);
    richDocument.setContent(RichDocumentBackingStore.convertToMap(PublishParser.convertMToRichScript(file)));
    return richDocument;
  }

  private static RichDocument create(final LightweightBrowser lightweightBrowser, RichDocumentBackingStore backingStore) throws InterruptedException,IOException {
    // The query string comes from the backing file, so the document URL refers to that file.
    String queryString = RichDocument.getFileQueryString(backingStore.getFile());
    final RichDocument richDocument = new RichDocument(queryString);
    initializeRichDocumentAndWait(lightweightBrowser, richDocument);
    // Loading happens after the wait, so file content is set only on an initialized document.
    backingStore.doLoad(richDocument);
    return richDocument;
  }

  private static void initializeRichDocumentAndWait(final LightweightBrowser lightweightBrowser, final RichDocument richDocument) throws InterruptedException {
    // Loading the URL is deferred until the connector is ready, but the wait starts at once, so
    // connector startup counts against the timeout.
    ConnectorFactory.runWhenReady(new Runnable() {
      @Override
      public void run() {
        lightweightBrowser.load(richDocument.getUrl());
      }
    });
    waitForDocumentToBeReady(richDocument);
  }

  public static void waitForDocumentToBeReady(final RichDocument richDocument) throws InterruptedException {
    // With zero permits, tryAcquire blocks until either the listener or the isReady check releases
    // one.
    final Semaphore available = new Semaphore(0);
    DocumentListener documentListener = new DocumentListener() {
      public void eventFired(DocumentEvent documentEvent) {
        if (documentEvent.getType().equals(DocumentEvent.EventType.MESSAGE_SERVICE_INITIALIZED)) {
          // Other event types are ignored, and a release from both the listener and the isReady
          // check does no harm because only one permit is taken.
          available.release();
        }
      }
    };
    richDocument.addDocumentListener(documentListener);
    // The event may have fired before the listener was added.
    if (richDocument.isReady()) {
      available.release();
    }
    // A timeout throws, so callers never continue with a document that is not ready.
    boolean heardMessageServiceDidInitialize = available.tryAcquire(TIMEOUT_MILLISECONDS, TimeUnit.MILLISECONDS);
    // The listener is removed on both the success path and the timeout path, before any exception
    // is thrown.
    richDocument.removeDocumentListener(documentListener);
    if (!heardMessageServiceDidInitialize) {
      throw new IllegalStateException(
            "Didn't hear back the the message_service_initialized event from the browser in " + TimeUnit.MILLISECONDS.toSeconds(TIMEOUT_MILLISECONDS) + " seconds. " +
                    "richDocument.isReady() = " + richDocument.isReady());
    }
  }
}
