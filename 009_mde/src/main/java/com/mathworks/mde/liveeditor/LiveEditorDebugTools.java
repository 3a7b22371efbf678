package com.mathworks.mde.liveeditor;

import com.mathworks.mde.liveeditor.widget.rtc.RichDocument;

public class LiveEditorDebugTools
{
    /**
     * Turns the debug mode of RichDocument on or off. While debug mode is on,
     * caching of LiveEditorClients in LiveEditorClientFactory is disabled.
     *  
     * @param on
     */
    public static void setDebugMode(boolean on)
    {
        // Debug mode and caching are set oppositely, so turning debug off enables caching again.
        RichDocument.setDebug(on);
        LiveEditorClientFactory.setCachingEnabled(!on);
    }
}
