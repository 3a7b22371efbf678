/*
 * Wraps the page's native document pointer in a Document.
 */
package com.melralix.osx;

import com.melralix.dom.osx.Document;

/** Asks for the page's document. */
class GetDocumentTask extends ResultTask {

	GetDocumentTask(NativeBrowserCanvas canvas, boolean inEventQueue) {
		super(canvas, inEventQueue);
	}

	public boolean task() {
		// A 0 pointer gives null, whether it comes from the library or from canvas.b() being 0;
		// otherwise the Document shares the canvas's control queue.
		int document = canvas.b() != 0 ? NativeMozillaLibrary.getDocument(canvas.a()) : 0;
		setResult(document == 0 ? null : new Document(document, canvas.controls, canvas));
		return false;
	}
}
