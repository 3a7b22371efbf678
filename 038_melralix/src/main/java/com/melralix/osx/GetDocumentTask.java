package com.melralix.osx;

import com.melralix.dom.osx.Document;

/** Asks for the page's document. */
class GetDocumentTask extends ResultTask {

	GetDocumentTask(NativeBrowserCanvas a, boolean inEventQueue) {
		super(a, inEventQueue);
	}

	public boolean task() {
		int document = a.b() != 0 ? NativeMozillaLibrary.getDocument(a.a()) : 0;
		setResult(document == 0 ? null : new Document(document, a.controls, a));
		return false;
	}
}
