package com.mathworks.mde.dataimport;

import java.util.EventObject;

/** Tells the listeners that the wizard was cancelled.
 */
public class CancelEvent extends EventObject
{
    CancelEvent( Object source )
    {
        super( source );
    }
}
