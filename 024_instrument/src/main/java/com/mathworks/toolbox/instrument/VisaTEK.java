// Stand-in for a VISA vendor library: the plain vendor without hardware of VisaTEST.
package com.mathworks.toolbox.instrument;

/** The Tektronix VISA vendor: the stand-in vendor without hardware. */
public class VisaTEK extends VisaTEST
{
    public VisaTEK(String library) throws Exception
    {
        super(library, 1689);
    }
}
