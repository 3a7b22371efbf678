package com.mathworks.mde.dataimport;

import java.util.EventObject;

/** This class is used to pass an owner and variable name via an event.
 */
public class VariablePreviewEvent extends EventObject
{
    private IVariableContentsOwner fOwner;
    private String fVariableName;

    /**
     * The owner is the object that receives the preview data for the named variable.
     */
    VariablePreviewEvent( Object source, IVariableContentsOwner owner, String variableName )
    {
        super( source );

        fOwner = owner;
        fVariableName = variableName;
    }

    public IVariableContentsOwner getOwner()
    {
        return fOwner;
    }

    public String getVariableName()
    {
        return fVariableName;
    }
}
