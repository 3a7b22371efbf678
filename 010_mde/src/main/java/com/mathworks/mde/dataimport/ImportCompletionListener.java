package com.mathworks.mde.dataimport;

import java.util.EventListener;

/** Hears how the wizard ends: finished with the variables to create, or cancelled.
 */
public interface ImportCompletionListener extends EventListener
{
    public void finishEvent( FinishEvent e );

    public void cancelEvent( CancelEvent e );
}
