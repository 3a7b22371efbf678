/*
 * Starts an SViewer on its own SVThread, which calls WDLaunch; the string constructor does this
 * only for "Signal Viewer".
 */
package com.mathworks.toolbox.simulink.signalviewer;

public class SVLaunch {

    public SVLaunch() {
        (new SVThread( new SViewer())).start();
    }

    public SVLaunch( String selected ) {
        // The match is exact and case-sensitive, and any other string starts nothing.
        if ( selected.equals( "Signal Viewer" ) )
            (new SVThread( new SViewer())).start();
    }
}
