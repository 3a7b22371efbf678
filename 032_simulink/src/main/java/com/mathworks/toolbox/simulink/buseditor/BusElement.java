/*
 * Holds the attributes of one bus element as strings and works out from its data type whether the
 * element is itself a bus. The bus flag is recomputed only by the full constructor and by
 * setDataType, and it picks both the icon and the text that toString gives. The name-only
 * constructor starts as a plain "double" element. fBus holds the owning BusObject, which BusObject
 * sets when adding the element and clears when removing it.
 */
package com.mathworks.toolbox.simulink.buseditor;

import javax.swing.ImageIcon;

public class BusElement
{
    private String fName = null;
    private String fDimension = null;
    private String fDataType = null;
    private String fSampleTime = null;
    private String fComplexity = null;
    private String fDimensionsMode = null;
    private String fSamplingMode = null;
    /**
     * Back-reference to the owning bus; it is null while the element belongs to no bus, and in
     * that case BusTableModel.setValueAt sends no edit for it.
     */
    private BusObject fBus = null;
	private boolean fIsBus = false;
	private boolean fAllowVarDimsSig = false;

	/**
	 * Built-in type names; any data type not equal to one of these, compared case-sensitively,
	 * counts as a bus, so both "Double" and "MyBus" set the bus flag.
	 */
	private String [] fDTData = {"double", "single", "boolean", "int8", "uint8", "int16", "uint16", "int32", "uint32"};

    private final ImageIcon fElemIcon = new ImageIcon(getClass().getResource("resources/bus_element.gif"));
	private final ImageIcon fBusIcon = new ImageIcon(getClass().getResource("resources/bus_object.gif"));
	
    public BusElement(String name, boolean allowVarDimsSig)
    {
        fName = name;
        fDimension = "1";
        fDataType = "double";
        fSampleTime = "-1";
        fComplexity = "real";
        fDimensionsMode = "Fixed";
        fSamplingMode = "Sample based";
        fBus = null;
		fIsBus = false;
		fAllowVarDimsSig = allowVarDimsSig;
	}

    public BusElement(String name, String dims, String datatype, String sampletime, String complexity,
                        String dimsmode, String sampmode, boolean allowVarDimsSig)
    {
        fName = name;
        fDimension = dims;
        fDataType = datatype;
        fSampleTime = sampletime;
        fComplexity = complexity;
        fDimensionsMode = dimsmode;
        fSamplingMode= sampmode;
		fAllowVarDimsSig = allowVarDimsSig;
		setBusFlag();
    }

    public ImageIcon getIcon()
    {
		if (fIsBus)
			return fBusIcon;
		else
			return fElemIcon;
    }

    public String getName()
    {
        return fName;
    }

	public void setName(String name)
	{
		fName = name;
	}

    public String getDimensions()
    {
        return fDimension;
    }

	public void setDimensions(String dims)
	{
		fDimension = dims;
	}

    public String getDataType()
    {
        return fDataType;
    }

	public void setDataType(String dt)
	{
		fDataType = dt;
		setBusFlag();
	}

    public String getSampleTime()
    {
        return fSampleTime;
    }

	public void setSampleTime(String st)
	{
		fSampleTime = st;
	}

    public String getComplexity()
    {
        return fComplexity;
    }

	public void setComplexity(String cplx)
	{
		fComplexity = cplx;
	}

    /**
     * When variable-size signals are not allowed, the stored mode is ignored and "Fixed" is
     * reported, whatever setDimensionsMode stored.
     */
    public String getDimensionsMode()
    {
		if(fAllowVarDimsSig)
			return fDimensionsMode;
		else
			return "Fixed";
	}

	public void setDimensionsMode(String dmode)
	{
		fDimensionsMode = dmode;
	}

    public String getSamplingMode()
    {
        return fSamplingMode;
    }

	public void setSamplingMode(String smode)
	{
		fSamplingMode = smode;
	}

    public void setBus(BusObject b)
    {
        fBus = b;
    }

    public BusObject getBus()
    {
        return fBus;
    }

    /**
     * For a bus-typed element the type follows the name after two spaces, e.g. name "a" with type
     * "MyBus" gives "a  (MyBus)".
     */
    public String toString()
    {
		if (fIsBus)
			return new String(fName+"  ("+fDataType+")");
		else
			return fName;

    }

	/**
	 * Linear scan of fDTData; fDataType must be non-null because equals is called on it. Example:
	 * "int8" matches index 3, so the bus flag is cleared.
	 */
	public void setBusFlag()
	{
		int isNotBus = 0;
		int i = 0;
		for(i=0; i < fDTData.length; i++)
		{
			if(fDataType.equals(fDTData[i]))
			{
				isNotBus =1;
				break;
			}
		}
		if (isNotBus == 0)
			fIsBus = true;
		else
			fIsBus = false;
	}

	public boolean getIsBus()
	{
		return fIsBus;
	}
}
