package com.mathworks.mde.dataimport;

import java.util.EventObject;

/** Asks the listeners for the variables in the data being previewed.
 */
public class VariableListEvent extends EventObject
{
    VariableListEvent( Object source )
    {
        super( source );
    }
}
