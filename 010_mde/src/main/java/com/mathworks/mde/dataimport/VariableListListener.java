package com.mathworks.mde.dataimport;

import java.util.EventListener;

/** Hears the wizard's requests for variable lists and variable contents; it answers through the
 * report methods of ImportProxy.
 */
public interface VariableListListener extends EventListener
{
    public void variableListEvent( VariableListEvent e );

    public void variableListDelimiterEvent( VariableListDelimiterEvent e );

    public void variablePreviewEvent( VariablePreviewEvent e );
}
