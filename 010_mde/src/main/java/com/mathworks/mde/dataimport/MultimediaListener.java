package com.mathworks.mde.dataimport;

import java.util.EventListener;

/** Hears the wizard's requests to play or show a movie, image or sound file.
 */
public interface MultimediaListener extends EventListener
{
    public void multimediaEvent( MultimediaEvent e );
}
