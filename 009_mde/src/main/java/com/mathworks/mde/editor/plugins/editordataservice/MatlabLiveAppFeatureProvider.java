/*
 * Supplies the live-app feature to the editor data service for every document, since isApplicable
 * always returns true, at priority 0. Each createFeature call builds a new MatlabLiveAppFeature
 * that registers its own handler on the given broadcast; the document is not used.
 */
package com.mathworks.mde.editor.plugins.editordataservice;

import com.mathworks.services.editordataservice.Document;
import com.mathworks.services.editordataservice.EditorDataServiceBroadcast;
import com.mathworks.services.editordataservice.EditorDataServiceFeatureProvider;
import com.mathworks.services.editordataservice.EditorFeature;

public class MatlabLiveAppFeatureProvider implements EditorDataServiceFeatureProvider
{
    @Override
    public boolean isApplicable(final Document document)
    {
        return true;
    }

    @Override
    public EditorFeature createFeature(final EditorDataServiceBroadcast broadcast, final Document Document)
    {
        return new MatlabLiveAppFeature(broadcast);
    }

    @Override
    public int priority(){
        return 0;
    }
}
