package com.mathworks.mde.dataimport;

import java.util.EventListener;

/** Hears the wizard's requests for a file preview; it answers through ImportProxy.reportFilePreview.
 */
public interface FilePreviewListener extends EventListener
{
    public void filePreviewEvent( FilePreviewEvent e );
}
