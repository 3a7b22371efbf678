package com.mathworks.toolbox.simulink.signalviewer;

/**
 * Thread which launches the Signal Viewer.
 */
class SVThread extends Thread{

    private SViewer fSV;
    
    public SVThread( SViewer sv ) {
        fSV = sv;
    }

    @Override
    public void run() {
        // The viewer launches on this thread, not on the caller's.
        fSV.WDLaunch();
    }
}
