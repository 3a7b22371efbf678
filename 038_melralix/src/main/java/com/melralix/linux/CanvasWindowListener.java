/*
 * Window listener that tears down a browser canvas when its frame is closing, and for popup
 * canvases also marks the popup as closing and closes it.
 */
package com.melralix.linux;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class CanvasWindowListener extends WindowAdapter
{

  CanvasWindowListener( MozillaBrowserCanvas browserCanvas)
  {
    super();
    canvas = browserCanvas;
  }

  public void windowClosing(WindowEvent windowevent)
  {
    canvas.destroy();
    // Setting closing before close() makes close() skip its finalize() call, so it only hides and
    // disposes the frame.
    if(canvas instanceof MozillaPopupLinux)
    {
        ((MozillaPopupLinux)canvas).closing = true;
        ((MozillaPopupLinux)canvas).close();
    }
  }

  final MozillaBrowserCanvas canvas;
}
