/*
 * Applies to every document at priority 0 and creates a data-tip feature per call, passing only
 * the broadcast; the document is ignored.
 */
package com.mathworks.mde.editor.plugins.editordataservice;

import com.mathworks.services.editordataservice.Document;
import com.mathworks.services.editordataservice.EditorDataServiceBroadcast;
import com.mathworks.services.editordataservice.EditorDataServiceFeatureProvider;
import com.mathworks.services.editordataservice.EditorFeature;

public class DataTipFeatureProvider implements EditorDataServiceFeatureProvider {
	
	@Override
	public boolean isApplicable(Document document) {
		return true;
	}

	@Override
	public EditorFeature createFeature(EditorDataServiceBroadcast editorDataServiceBroadcast, Document document) {
		return new DataTipFeature(editorDataServiceBroadcast);
	}

	@Override
	public int priority() {
		return 0;
	}

}
