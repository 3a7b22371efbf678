/*
 * Hands out the single shared CSHelpViewerBridge as the context-sensitive help viewer for
 * MLCSHelpRegistrar; every call returns that same instance.
 */
package com.mathworks.mde.help;

import com.mathworks.mlservices.MLCSHelpRegistrar;
import com.mathworks.mlservices.MLCSHelpViewer;

public final class CSHelpViewerRegistrar implements MLCSHelpRegistrar {

    public CSHelpViewerRegistrar() {
    }

    public MLCSHelpViewer getCSHelpViewer() {
        return CSHelpViewerBridge.getInstance();
    } 
}
