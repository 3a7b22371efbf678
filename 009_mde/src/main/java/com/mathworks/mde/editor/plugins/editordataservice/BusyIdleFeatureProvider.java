/*
 * Applies to every document at priority 0 and creates a new busy/idle feature each time; the
 * broadcast and document it is given are not passed on.
 */
package com.mathworks.mde.editor.plugins.editordataservice;

import com.mathworks.services.editordataservice.Document;
import com.mathworks.services.editordataservice.EditorDataServiceBroadcast;
import com.mathworks.services.editordataservice.EditorDataServiceFeatureProvider;
import com.mathworks.services.editordataservice.EditorFeature;

public class BusyIdleFeatureProvider implements EditorDataServiceFeatureProvider {
	
	@Override
	public boolean isApplicable(Document document) {
		return true;
	}

    @Override
    public EditorFeature createFeature(EditorDataServiceBroadcast editorDataServiceBroadcast, Document document) {
        return new BusyIdleFeature();
    }

	@Override
	public int priority() {
		return 0;
	}

}
