// Stand-in for a VISA vendor library: the plain vendor without hardware of VisaTEST.
package com.mathworks.toolbox.instrument;

/** The National Instruments VISA vendor (also Rohde & Schwarz, by its vendor code): the stand-in vendor without hardware. */
public class VisaNI extends VisaTEST
{
    public VisaNI(String library) throws Exception
    {
        this(library, 4086);
    }

    public VisaNI(String library, int vendor) throws Exception
    {
        super(library, vendor);
    }
}
