/*
 * Offers tab completion to the editor data service for every document, since isApplicable always
 * returns true, at priority 0. Each createFeature call builds a new TabCompletionFeature from the
 * broadcast and the document it is created for.
 */
package com.mathworks.mde.editor.plugins.editordataservice;

import com.mathworks.mde.editor.plugins.matlab.TabCompletionFeature;
import com.mathworks.services.editordataservice.Document;
import com.mathworks.services.editordataservice.EditorDataServiceBroadcast;
import com.mathworks.services.editordataservice.EditorDataServiceFeatureProvider;
import com.mathworks.services.editordataservice.EditorFeature;

public class MatlabTabCompletionFeatureProvider implements EditorDataServiceFeatureProvider
{
    @Override
    public boolean isApplicable(final Document document)
    {
        return true;
    }

    @Override
    public EditorFeature createFeature(final EditorDataServiceBroadcast broadcast, final Document Document)
    {
        return new TabCompletionFeature(broadcast, Document);
    }

    @Override
    public int priority(){
        return 0;
    }
}
