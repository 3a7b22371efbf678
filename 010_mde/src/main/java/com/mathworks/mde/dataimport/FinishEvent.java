package com.mathworks.mde.dataimport;

import java.util.EventObject;

/** Asks the listeners to create the chosen variables: the layout code the user picked (0 as
 * previewed, 1 one variable per row, 2 one variable per column) and the name arrays as the wizard
 * passes them to ImportProxy.requestFinish.
 */
public class FinishEvent extends EventObject
{
    private int fColumnNum;
    private String[] fMNames;
    private String[] fNewNames;
    private String[] fClassNames;

    FinishEvent( Object source, int columnNum, String[] mNames, String[] newNames, String[] classNames )
    {
        super( source );
        fColumnNum = columnNum;
        fMNames = mNames;
        fNewNames = newNames;
        fClassNames = classNames;
    }

    public int getColumnNum()
    {
        return fColumnNum;
    }

    public String[] getMNames()
    {
        return fMNames;
    }

    public String[] getNewNames()
    {
        return fNewNames;
    }

    public String[] getClassNames()
    {
        return fClassNames;
    }
}
