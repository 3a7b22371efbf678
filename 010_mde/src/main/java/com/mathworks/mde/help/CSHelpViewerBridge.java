/*
 * Adapts the MLCSHelpViewer service interface to CSHelpViewer: each of the four methods forwards
 * its arguments unchanged to the matching static display method.
 */
package com.mathworks.mde.help;

import com.mathworks.mlservices.MLCSHelpViewer;

final class CSHelpViewerBridge implements MLCSHelpViewer
{
    //
    // Data
    //

    private CSHelpViewer sMe;

    //
    // Implementation of MLCSHelpViewer
    //

    CSHelpViewerBridge( CSHelpViewer aCSHelpViewer ){
        // Only used to qualify calls to static methods, so any instance gives the same behaviour.
        sMe = aCSHelpViewer;
    }

    public void displayTopic( String mapFile, String topic )
    {
        sMe.displayTopic( mapFile, topic );
    }

    public void displayTopic( Object aHandle, String mapFile, String topic )
    {
        sMe.displayTopic( aHandle, mapFile, topic );
    }

    public void displayFile( String location )
    {
        sMe.displayFile( location );
    }

    public void displayFile( Object aHandle, String location )
    {
        sMe.displayFile( aHandle, location );
    }
}
