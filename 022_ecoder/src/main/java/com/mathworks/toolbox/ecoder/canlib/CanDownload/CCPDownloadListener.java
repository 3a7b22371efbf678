/*
 * CCPDownloader calls this on connect and after each record it sends.
 */
package com.mathworks.toolbox.ecoder.canlib.CanDownload;

import java.util.EventListener;

public interface CCPDownloadListener extends EventListener {
public void downloadEvent(CCPDownloadEvent evt);
}
