package com.mathworks.toolbox.ecoder.canlib.CanDownload;

import java.util.EventObject;

/**
 * Sent by CCPDownloader to its listener. The status is 0 once the target is connected and 3 while
 * data is being downloaded; the progress is then the running byte count.
 */
public class CCPDownloadEvent extends EventObject
{
    private int status;
    private int progress;

    public CCPDownloadEvent(Object source, int status, int progress)
    {
        super(source);
        this.status = status;
        this.progress = progress;
    }

    public int getStatus()
    {
        return status;
    }

    public int getProgress()
    {
        return progress;
    }
}
