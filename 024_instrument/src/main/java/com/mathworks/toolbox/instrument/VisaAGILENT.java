// Stand-in for a VISA vendor library: the plain vendor without hardware of VisaTEST.
package com.mathworks.toolbox.instrument;

/** The Agilent VISA vendor: the stand-in vendor without hardware. */
public class VisaAGILENT extends VisaTEST
{
    public VisaAGILENT(String library) throws Exception
    {
        super(library, 4095);
    }
}
