package com.mathworks.toolbox.instrument;

import com.mathworks.toolbox.testmeas.util.TMException;

/**
 * Class to load a object for VISA (VXI support).
 */

abstract public class Vxi extends InstrumentAsync
{
    // Define constants.
    // Integer variables.
    protected static final int NONE = 0;
    protected static final int READ  = 1;

    // EOS arrays.
    protected static final String[] EOSMODES      =  new String[] {"none", "read", "write", "read&write"};

    // DeviceBuffers.

    protected static final int FIFO                = 0;
    protected static final int BLOCK               = 1;
    /**
     * The entries are indexed by memoryIncrement using FIFO and BLOCK.
     */
    protected static final String[] MEMINC         = new String[] {"FIFO", "block"};
    protected static final int A16                 = 0;
    protected static final int A16_A24             = 1;
    protected static final int A16_A32             = 2;

    // Instrument properties.
    // GPIB & VISA combined.
    protected static final int EOIMODE             = 200;
    protected static final int EOSMODE             = 201;
    protected static final int INTERRUPTACTION     = 202;
    protected static final int TIMEOUT             = 203;
    protected static final int TRIGGERACTION       = 204;
    protected static final int TRIGGERLINE         = 205;

    // Vxi only.
    protected static final int MEMORY_BASE         = 206;
    protected static final int MEMORY_SIZE         = 207;
    protected static final int MEMORY_SPACE        = 208;
    protected static final int SLOT                = 209;

    // Serial, GPIB, and VISA.
    protected static final int BOARDINDEX          = 210;
    protected static final int PRIMARY_ADDRESS     = 211;
    // Serial and VISA.
    protected static final int SECONDARY_ADDRESS   = 212;
    // VISA only.
    protected static final int MEMORY_INCREMENT    = 213;

    // GET VISA hardware info.
    protected static final int ADAPTOR_DLL_NAME             = 0;
    protected static final int ADAPTOR_DLL_VERSION          = 1;
    protected static final int ADAPTOR_NAME                 = 2;
    protected static final int VENDOR_DRIVER_NAME           = 3;
    protected static final int VENDOR_DRIVER_DESCRIPTION    = 4;
    protected static final int VENDOR_DRIVER_VERSION        = 5;

    /**
     * The field order follows the info indices from ADAPTOR_DLL_NAME (0) to VENDOR_DRIVER_VERSION
     * (5).
     */
    protected static final String[] HWINFO_FIELDS = new String[] {"adaptordllname",
                                                             "adaptordllversion",
                                                             "adaptorname",
                                                             "vendordllname",
                                                             "vendordriverdescription",
                                                             "vendordriverversion"};

    /**
     * The entries are indexed by a zero-based memory space.
     */
    protected static final String[] ADDRESS_SPACE_DESC = new String[] {"A16", "A24", "A32"};

    // Integer instead of boolean used by VISA private method calls.
    protected static final int SUCCESS             = 0;

    // Instrument properties.
    protected String alias   = "";
    protected int chassisIndex   = 0;

    protected int compareBits    = 8;
    protected boolean eoiMode    = true;
    // Can be changed by changing eosCharCodeObject or eosCharCode.
    protected int eosCharCode    = (int)'\n';
    /**
     * This one-byte copy of eosCharCode is rewritten whenever the terminator changes.
     */
    protected byte[] eosCharByteArray = new byte[1];
    
    /**
     * The default "LF" matches eosCharCode '\n' (10). Both fields change together in
     * setEOSCharCode.
     */
    protected Object eosCharCodeObject = "LF";
    protected int eosMode        = NONE;
    protected int logicalAddress = 0;
    protected String mappedMemoryBase  = "0H";
    protected int mappedMemorySize  = 0;
    protected String memoryBase  = "0H";
    protected int memoryIncrement  = BLOCK;
    protected int memorySize  = 0;
    protected int memorySpace  = 0;
    protected String rsrcName    = "";
    protected int slot       = 0;
    protected VISA visaobj;
    protected String visaName;
    protected boolean useAlias;

    protected int address       = 0;
    protected int mappedMemorySpace    = 0;
    /**
     * This array has six slots, indexed by the ADAPTOR_* and VENDOR_* constants and filled by
     * ObjectHardwareInfo.
     */
    protected Object info[]         = new Object[6];

    // Ids of the pending asynchronous read and write operations.
    protected int readId = 0;
    /**
     * These ids are returned by the async read and write calls and passed to StopAsync.
     */
    protected int writeId = 0;
    /**
     * This holds the transfer status captured by the last stop or output flush.
     */
    protected int oldTransferStatus = 0;
    protected boolean objectPolls = false;

    public void setAlias(String value)
            throws TMException
    {
        // Read-only property.
        Instrument.displayError(createReadOnlyPropertyError("Alias"));
    }
    
    public String getAlias()
    {
        return alias;
    }
    
    public void setChassisIndex(int chassisIndex)
            throws TMException
    {
        // Determine if it can be set and if it can then update name and
        // rsrcName.   
        
        // If object has an alias
        if (useAlias)
        {
            Instrument.displayError("ChassisIndex cannot be set for a VISA object that has an " +
                                   "alias.");
        }
            
        // If the object is open
        if (status == 1)
        {
            Instrument.displayError("ChassisIndex cannot be set while OBJ is open.");
        }
        
	    // The value is stored even when the checks above report an error.
	    this.chassisIndex = chassisIndex;

        // Update name and rsrcName
        updateNameProperties();

        // Alert property change listener.
        postPropertyChangedEvent("ChassisIndex", new Integer(this.chassisIndex));
    }
    
    
    /**
     * Subclasses rebuild the name and rsrcName from the current chassis index and logical address.
     */
    abstract void updateNameProperties();
    
    public final int getChassisIndex()
    {
        return this.chassisIndex;
    }
    
    public final void setCompareBits(int compareBits)
            throws TMException
    {
        // Only 8 is accepted, which matches the single entry in comVals.
        if (compareBits != 8)
        {
            Instrument.displayError("CompareBits could not be set to the specified value.");
        }

        // Cannot change compareBits once it has been created for VISA.
        // So it will only be 8.
        this.compareBits = compareBits;

        // Alert property change listener.
        postPropertyChangedEvent("CompareBits", new Integer(this.compareBits));
    }
    
    public final int getCompareBits()
    {
        return this.compareBits;
    }
    
    public final void setEOIMode(boolean eoiMode)
            throws TMException
    {
        if (status == 0)
        {                           
    	    this.eoiMode = eoiMode;
    	
    	    // Fire the property change listener.
    	    postPropertyChangedEvent("EOIMode", bool2OnOff(this.eoiMode));
    	}
    	else
    	{
    		try {
    			setHardwareEOIMode(eoiMode);
    		    this.eoiMode = eoiMode;

    		    // Fire the property change listener.
    		    postPropertyChangedEvent("EOIMode", bool2OnOff(this.eoiMode));
    		} catch (Exception e) {
                Instrument.displayError(e.getMessage());
            }
    	}
    
    }
    
    public final boolean getEOIMode()
    {
        return this.eoiMode;
    }
    
    public final void setEOSCharCode(Object eosCharCodeObject)
            throws TMException
    {
        // Get the eosCharCode as an int.
        // Done this way so VISA can be configured properly upon FOPEN.
        int eosCharCode = ASCIITableConverter.convertEOSObjectToInt(eosCharCodeObject);

        // If the object is closed.
        if (status == 0)
        {
            this.eosCharCode = eosCharCode;
            // The cast keeps only the low 8 bits of the code. For example, code 10 is stored as
            // byte 10.
            this.eosCharByteArray[0] = (byte)this.eosCharCode;
            this.eosCharCodeObject   = eosCharCodeObject;
        }
        // Object is open.
        else
        {
            //Set EOSCharCode on hardware.
            try {
                // The hardware is configured first. The fields change only if that call returns
                // without an exception, so a failure leaves the old character in place.
                setHardwareEOSChar(eosCharCode);
                this.eosCharCode = eosCharCode;
                this.eosCharByteArray[0] = (byte)this.eosCharCode;
                this.eosCharCodeObject   = eosCharCodeObject;
            } catch (Exception e) {
                Instrument.displayError(e.getMessage());
            }
        }
    }
    
    public final Object getEOSCharCode()
    {
        return this.eosCharCodeObject;
    }
    
    public final void setEOSMode(int eosMode)
            throws TMException
    {
    	if (status == 0)
        {
    	    this.eosMode = eosMode;
    	    
    	    // Fire property change listener.
    	    postPropertyChangedEvent("EOSMode", EOSMODES[this.eosMode]);
    	}
    	else
    	{
    		try {
    			setHardwareEOSMode(eosMode);
    		    this.eosMode = eosMode;

    		    // Fire property change listener.
    		    postPropertyChangedEvent("EOSMode", EOSMODES[this.eosMode]);

    		} catch (Exception e) {
                Instrument.displayError(e.getMessage());
            }
    	}
    }
    
    public final int getEOSMode()
    {
        return this.eosMode;
    }
                
    public void setLogicalAddress(int logicalAddress)
            throws TMException
    {
        // Determine if it can be set and if it can then update name and
        // rsrcName.   
        
        // If object has an alias
        if (useAlias)
        {
            Instrument.displayError("LogicalAddress cannot be set for a VISA object that has an " +
                                   "alias.");
        }
        
        // If the object is open
        if (status == 1)
        {
            Instrument.displayError("LogicalAddress cannot be set while OBJ is open.");
        }
            
	    this.logicalAddress = logicalAddress;
        
        // Update name and rsrcName
        updateNameProperties();
                  
        // Alert property change listener.
        postPropertyChangedEvent("LogicalAddress", new Integer(this.logicalAddress));
    }
    
    public int getLogicalAddress()
    {
        return this.logicalAddress;
    }
    
    public void setMappedMemoryBase(String value)
            throws TMException
    {
        // Read-only property.
        Instrument.displayError(createReadOnlyPropertyError("MappedMemoryBase"));
    }
    
    public String getMappedMemoryBase()
    {
        return this.mappedMemoryBase;
    }
    
    public void setMappedMemorySize(int value)
            throws TMException
    {
        // Read-only property.
        Instrument.displayError(createReadOnlyPropertyError("MappedMemorySize"));
    }
    
    public int getMappedMemorySize()
    {
        return this.mappedMemorySize;
    }
    
    public void setMemoryBase(String value)
            throws TMException
    {
        // Read-only property.
        Instrument.displayError(createReadOnlyPropertyError("MemoryBase"));
    }
    
    public String getMemoryBase()
    {
        return this.memoryBase;
    }
    
    public void setMemoryIncrement(int memoryIncrement)
            throws TMException
    {
        if (status == 0)
        {
    	    this.memoryIncrement = memoryIncrement;

    	    // Fire the property change listener.
    	    postPropertyChangedEvent("MemoryIncrement", MEMINC[this.memoryIncrement]);
    	}
    	else
    	{
    		try {
    			setHardwareMemoryIncrement(memoryIncrement);
                this.memoryIncrement = memoryIncrement;

    		    // Fire property change listener.
    		    postPropertyChangedEvent("MemoryIncrement", MEMINC[this.memoryIncrement]);

    		} catch (Exception e) {
                Instrument.displayError(e.getMessage());
            }
    	}
    }
    
    public int getMemoryIncrement()
    {
        return this.memoryIncrement;
    }
    
    public void setMemorySize(int value)
            throws TMException
    {
        // Read-only property.
        Instrument.displayError(createReadOnlyPropertyError("MemorySize"));
    }
    
    public int getMemorySize()
    {
        return this.memorySize;
    }
    
    public void setMemorySpace(int value)
            throws TMException
    {
        // Read-only property.
        Instrument.displayError(createReadOnlyPropertyError("MemorySpace"));
    }
    
    public int getMemorySpace()
    {
        return this.memorySpace;
    }
    
    public void setRsrcName(String value)
            throws TMException
    {
        Instrument.displayError(createReadOnlyPropertyError("RsrcName"));
    }
    
    public String getRsrcName()
    {
        return this.rsrcName;
    }
    
    public void setSlot(int value)
            throws TMException
    {
        // Read-only property.
        Instrument.displayError(createReadOnlyPropertyError("Slot"));
    }
    
    public int getSlot()
    {
        return this.slot;
    }
    
    protected void setHardwareEOIMode(boolean eoiMode)
            throws TMException
    {
        visaobj.setProperty(handle, EOIMODE, bool2int(eoiMode));
    }
                    
    protected void setHardwareEOSChar(int eosCharCode)
        throws TMException
    {
        // Configuring VISA against hardware.
        visaobj.setHardwareEOSChar(handle, EOSMODE, eosCharCode, this.eosMode);
    }

    protected void setHardwareEOSMode(int eosMode)
        throws TMException
    {
        // Configuring VISA against hardware.
        visaobj.setHardwareEOSMode(handle, EOSMODE, eosMode, this.eosCharCode);
    }

    protected void getHardwareMemoryBase()
            throws TMException
    {        
        int rgValue = visaobj.getProperty(handle,MEMORY_BASE);
        // The value is formatted as lowercase hex with an "H" suffix. For example, 49152 becomes
        // "c000H", and a negative int gives eight hex digits.
        this.memoryBase = (new StringBuffer()).append(Integer.toHexString(rgValue)).append("H").toString();
    }       
    
    protected void setHardwareMemoryIncrement(int memoryIncrement)
            throws TMException
    {
        // Configuring VISA against hardware.
        visaobj.setProperty(handle, MEMORY_INCREMENT, memoryIncrement);
    }
            
    protected void getHardwareMemorySize()
            throws TMException
    {
        this.memorySize = visaobj.getProperty(handle, MEMORY_SIZE);
    }
    
    protected void getHardwareMemorySpace()
            throws TMException
    {
        // Convert from values 1 - 3 to values 0 - 2
        this.memorySpace = (visaobj.getProperty(handle, MEMORY_SPACE))-1;
    }

    protected void getHardwareSlot()
            throws TMException
    {
        this.slot = visaobj.getProperty(handle, SLOT);
    }

	protected void setHardwareTimeout(double timeout)
            throws TMException
	{
	    // Configuring VISA against hardware.
        visaobj.setHardwareTimeout(handle, timeout, TIMEOUT);
	}

    protected double getHardwareTimeout()
    {
        // Get the timeout from VISA and convert from milliseconds to seconds.
        return ((double)visaobj.Get(handle, TIMEOUT)) / 1000;
    }

    public String[] getBrowserInfo()
    {
        return new String[] {"VISA vendor:", (String)info[ADAPTOR_NAME],
                             "Chassis index:", String.valueOf(this.chassisIndex),
                             "Logical address:", String.valueOf(this.logicalAddress)};
    }
    
    protected void getPropertyValuesUponConnecting()
            throws TMException
    {
        // These memory and slot fields are read from the hardware each time the object connects.
        getHardwareMemoryBase();
        getHardwareMemorySize();
        getHardwareMemorySpace();
        getHardwareSlot();
    }
    
    protected void hardwareStopAsync()
    {
    	// The status is saved before stopping so that getAsyncActionType can still tell which
    	// transfer was running once transferStatus changes.
    	oldTransferStatus = transferStatus;
    	switch (transferStatus)
    	{
            case READ:
                visaobj.StopAsync(handle, readId);
                break;
            case 2: // write
                visaobj.StopAsync(handle, writeId);
                break;
            default:
                break;
    	}
    }
    
    /** 
     * Return the arguments needed to reconstruct this object: the directory
     * and file name of the adaptor library, the resource name and the alias.
     */
    public final Object[] constructorargs()
    {
        // Split the adaptor library path into directory and file name.
        String fname = (String) info[ADAPTOR_DLL_NAME];
        // The path must contain FILESEP. Otherwise lastIndexOf returns -1 and substring(0, -1)
        // throws StringIndexOutOfBoundsException.
        int lastBackSlash = fname.lastIndexOf(Instrument.FILESEP);
        
        return new Object[]{fname.substring(0, lastBackSlash),
                            fname.substring(lastBackSlash + 1), rsrcName,
                            this.alias};
    }
        
    /**
     * Returns the name of the constructor used with a string.
     */
    public final String getConstructor()
    {
        return (new StringBuffer()).append("visa(\'").append(this.info[ADAPTOR_NAME])
                                   .append("\', '").append(this.rsrcName).append("');").toString();
    }

    /**
     * Get the object's constructor description.
     */
    public String getConstructorDescription()
    {    
        return (new StringBuffer()).append("Vendor - ").append(this.info[ADAPTOR_NAME]).append(", ")
                                   .append("Resource Name - ").append(this.rsrcName).toString();
    }
    
    /**
     * Gets the arguments for use in an instrfind object.
     */
    public String getInstrfindArgs()
    {
        return (new StringBuffer()).append("(\'Type\', '").append(this.type).append("', \'RsrcName\', \'")
                                   .append(this.rsrcName).append("\', \'Tag\', \'")
                                   .append(this.tag).append("');").toString();
    }

   // Overloaded for VISA objects.   
    protected void hardwareFlushInput()
    {
    }

    protected void hardwareFlushOutput()
            throws TMException
    {
        oldTransferStatus = transferStatus;
        // Only a pending write is stopped. A pending read is left running.
        switch (transferStatus)
        {
            case 2: // write
                visaobj.StopAsync(handle, writeId);
                break;
            default:
                break;
        }
    }
    
    public boolean supportsAsynchronousOperations()
    {
        return objectPolls;
    }
    
    protected void verifyWriteOperation(int eosMode)
            throws TMException
    {
        visaobj.verifyWriteOperation(eosMode, (String)info[2], type, transferStatus);      
    }
    
    protected void verifyReadOperation()
            throws TMException
    {
        visaobj.verifyReadOperation((String)info[2], type, transferStatus);
        // The status changes to READ only after the VISA verification returns.
        this.transferStatus = READ;    
    }

    /**
     * A NONE action is resolved from the transfer state. The current status is checked first:
     * write (2) gives 2 and read gives READ. If neither applies, the status saved by the last stop
     * or flush is used the same way. If no transfer is found, the result is -1. Any other action
     * type is returned unchanged.
     */
    public int getAsyncActionType(int actionType, int currTransferStatus)
    {
        // Derive the action from the current or previous transfer status.
        if (actionType == NONE)
        {
            if (transferStatus == 2)
            {
                actionType = 2;
            }
            else if (transferStatus == READ)
            {
                actionType = READ;
            }
            else if (oldTransferStatus == 2)
            {
                actionType = 2;
            }
            else if (oldTransferStatus == READ)
            {
                actionType = READ;
            }
            else
            {
                actionType = -1;
            }
        }
        
        return actionType;
    }

    protected String getAsciiMessage(Object[] msgIn)
    {
        return (getAsciiMessage(msgIn, this.eosMode, this.eosCharCode));
    }

    protected String getAsciiMessage(String msgIn)
    {
        return (getAsciiMessage(msgIn, this.eosMode, this.eosCharCode));
    }
    
    protected void updateWriteTransferStatus(boolean writeBlock)
    {
        if (writeBlock == true)
        {
            transferStatus = 2;
        }
        else
        {
            transferStatus = NONE;
        }
    }

    protected int writeAsciiToHardware(String msg)
    {
        // The length passed is the number of chars in the string.
        return visaobj.Write(handle, msg, msg.length());
    }
    
    protected int writeBinaryToHardware(Object msg, int bytesTransfered, int precision)
    {
        // Data is byte-swapped only when the object's byte order differs from the platform's. A
        // swap failure returns -1 without writing anything.
        if (Instrument.platform != byteOrder)
        {
            try {
                msg = BinarySwapBytes.swap(msg, precision, bytesTransfered);
            } catch (Exception e) {                
                return (-1);
            }
        }
        
        return visaobj.writeBytes(handle, msg, bytesTransfered, precision);
    }
    
    public int writeBinaryToHardwareAsync(byte[] bytes)
    {
    	int writeSuccess = visaobj.WriteBinaryByteAsync(handle, bytes, bytes.length);
	
        // A negative result is an error code. Only a non-negative result replaces writeId, so
        // StopAsync keeps the id of the last started write.
        if (writeSuccess >= 0)
        {
            writeId = writeSuccess;
        }
        
        return writeSuccess;
    }
    
    protected String removeTerminator(String message)
    {
        return (removeTerminator(message, this.eosMode, this.eosCharCode));   
    }
    
    protected Object[] readAsciiFromHardware(int valuesToRead, double timeout)
    {
        Object[] rawBytesAndErrorStatus = visaobj.Read(handle, valuesToRead);
        return rawBytesAndErrorStatus;        
    }
    
    protected Object[] readBinaryFromHardware(int bytesTransfered, double timeout)
    {
    	return visaobj.ReadBinary(handle, bytesTransfered, 0);
    }

    public byte[] readAsynchronousDataFromHardware(int currTransferStatus)
    {
        return visaobj.GetAsyncReadData(handle, currTransferStatus);
    }

    public int readBinaryFromHardwareAsync(int currTransferStatus)
    {
       	int readSuccess = visaobj.ReadBinaryByteAsync(handle, currTransferStatus);

        if (readSuccess >= 0)
        {
            // A negative result is an error code, and readId then keeps its previous value.
            readId = readSuccess;
        }
        
        return readSuccess;
    }
    
    protected int okToGenerateTerminatorBytesAvailableEvent(byte[] dataRead)
    {
        // Null or empty data never triggers the event. Otherwise the result is 1 only when the
        // last byte equals the terminator code.
        if ((dataRead == null) || (dataRead.length == 0))
            return 0;
        
        if ((dataRead[dataRead.length-1] & 0xFF) == this.eosCharCode)
        {
            return 1;
        }
        else
        {
            return 0;
        }
    }

    protected String getErrorMessageFromHardware(int oStatus)
    {
        return (new StringBuffer()).append("VISA: ").append(visaobj.TranslateErrorCode(handle, oStatus)).toString();
    }
    
    protected int getSuccessValue()
    {
        return 0;
    }

    protected String wasAsciiReadSuccessful(String data, int precision, int oStatus)
    {
        // No error message.
        String errmsg = "";

        switch (precision)
        {
            case 0: // UNTIL TERMINATOR OR TIMEOUT
                
                // Precision 0 means read until the terminator. A successful read that exactly
                // fills the input buffer means the terminator was not seen.
                if ((oStatus == SUCCESS) && ((data.length()) == inputBufferSize))
                {
                    // EOS modes 1 (read) and 3 (read&write) both check the terminator on reads, so
                    // the message also mentions EOSCharCode.
                    if ((this.eosMode == READ) ||
                        (this.eosMode == 3))
                    {
                        errmsg = "The input buffer was filled before the EOI line was asserted or " +
                                 "the EOSCharCode was detected.";
                    }
                    else
                    {
                        errmsg = "The input buffer was filled before the EOI line was asserted.";
                    }
                }          
                
                break;
            default:
                // Number of values isn't what user wanted.
                if (data.length() != precision)
                {
                    if (data.endsWith(new Character((char)this.eosCharCode).toString()))
                    {
                        // Construct the error message for EOSCharCode was detected.
                        if ((this.eosMode == READ) ||
                            (this.eosMode == 3))
                        {
                            errmsg = "The EOSCharCode was detected before SIZE values were available.";
                        }
                        else 
                        {
                            errmsg = "The EOI line was asserted before SIZE values were available.";
                        }
                    }
                    else
                    {
                        errmsg = "The EOI line was asserted before SIZE values were available.";
                    }
                } 
        }
        return errmsg;
    }
    
    protected String wasBinaryReadSuccessful(int dataLength, int bytesToRead, String errmsg, int precision)
    {
        // If an error was already generated.
        if (!errmsg.equals(""))
        {
            return errmsg;
        }

        // A short read counts as an error. A complete read returns the empty string.
        if (dataLength < bytesToRead)
        {
        	// Construct error message for EOSCharCode was found.
        	if ((this.eosMode == READ) ||
                (this.eosMode == 3))
            {
                errmsg = "The EOI line was asserted or the EOSCharCode was detected before SIZE " +
                         "values were available.";
            }
        	else
        	{
	        	// Construct error message for EOI line asserted.
           	    errmsg = "The EOI line was asserted before SIZE values were available.";
        	}
        	
            return errmsg;
        }
        
        return "";
    }
    
    protected String getTimeoutMessage(int valuesReceived, int precision)
    {
        // When no values arrived, the message mentions only EOI, whatever the EOS mode.
        if (valuesReceived == 0)
        {
            return "A timeout occurred before the EOI line was asserted.";       
        }

        if ((eosMode == READ) || (eosMode == 3))
        {
            return (new StringBuffer()).append("A timeout occurred before the EOI line was asserted, EOSCharCode was read").append(Instrument.LINESEP).append(" or SIZE values were available.").toString();
        }
        else
        {
            return "A timeout occurred before the EOI line was asserted or SIZE values were available.";
        }    
    }
    
    /**
     * If a property-set fails during FOPEN, this constructs
     * an appropriate warning which will be generated to the console.
     */
    protected String constrctUpdatePropsOnOpenWarning(String[] props)
    {
        // props needs at least one element, because props[0] is read directly. For example, {"A",
        // "B"} gives "...properties: A, B." followed by a line separator and the support note.
        String warnMsg = (new StringBuffer()).append("An error occurred while configuring the ").append("following properties: ").append(props[0]).toString();
        for (int cnt = 1; cnt < props.length; cnt++)
        {
            warnMsg = (new StringBuffer()).append(warnMsg).append(", ").append(props[cnt]).toString();
        }
        warnMsg = (new StringBuffer()).append(warnMsg).append(".").append(Instrument.LINESEP).toString();
        return ((new StringBuffer()).append(warnMsg).append("The instrument may not support these properties or the values they ").append("were configured to.").toString());
    }

    /**
     * This method verifies that the an Object is connected.
     * Vendor specific objects can overload this function for additional functionality.
     */

    protected void verifyObjectState()
            throws TMException
    {
        // Determine if the object is a valid object.
        if (!isvalid())
        {
            throw new TMException("Instrument object OBJ is an invalid object.");        
        }
        
        // Determine if the object is open.
        if (status == 0)
        {
            // Unlike the low-level check, this check throws TMException directly.
            throw new TMException("OBJ must be connected to the hardware with FOPEN.");
        }
    }
    
    private void verifyObjectStateForLowLevel()
            throws TMException
    {
        // Determine if the object is a valid object.
        if (!isvalid())
        {
            Instrument.displayError("Instrument object OBJ is an invalid object.");   
        }
        
        // Determine if the object is open.
        if (status == 0)
        {
            Instrument.displayError("OBJ must be connected to the hardware with FOPEN.");
        }
        
        // If memory has not been mapped.
        if (this.mappedMemorySize == 0)
            Instrument.displayError("Memory must be mapped with the MEMMAP function.");
    }
    
    /**
     * Clear the instrument device buffer.
     */    
    public void clrdevice()
            throws TMException
    {
        // return values of Clear:
        int result;
        verifyObjectState();
        
        // Clear VISA hardware device buffer.
        result = visaobj.Clear(handle);
        
        if (result < 0)
        {
            Instrument.displayError((new StringBuffer()).append("VISA: ").append(visaobj.TranslateErrorCode(handle, result)).toString());        
        }
    }

    /**
     * Function to unmap (free) memory.
     */
    public void memunmap()
            throws TMException
    {   
        int result;

        // If the object's visaobj is not valid.
        if (!isvalid())
        {
            Instrument.displayError("Instrument object OBJ is an invalid object.");   
        }
        
        // If the object is closed.
        if (status == 0)
        {
            // A closed object or unmapped memory returns without calling VISA and without changing
            // any field.
            return;
        }
        
        // If memory is not currently mapped.
        if (this.mappedMemorySize == 0)
            return;

        // Call actual VISA.UnMapAddress routine.
        result = visaobj.UnMapAddress(handle);
        
        // Check for errors, throw exception if found.
        if (result < 0)
        {
            Instrument.displayError((new StringBuffer()).append("VISA: ").append(visaobj.TranslateErrorCode(handle, result)).toString());                
        }
        
        // Clearing the size marks the memory as unmapped, which memmap and the low-level checks
        // test for.
        this.mappedMemorySize = 0;
        this.mappedMemoryBase = "0H";
    }

    /**
     * Function to map memory.
     */
    public void memmap(int memorySpace, int mappedMemoryBase, int mappedMemorySize)
            throws TMException
    {
        int newAddress;
    
        // Verify object can be used.
        verifyObjectState();
    
        // Determine if memory has already been mapped for this object.
        if (this.mappedMemorySize != 0)
        {
            Instrument.displayError("Memory has been mapped. Type 'instrhelp memmap' for more information.");
        }

        // Call actual VISA.MapAddress routine.
        newAddress = visaobj.MapAddress(handle, memorySpace, mappedMemoryBase, mappedMemorySize);
    
        if (newAddress < 0) 
        {
            Instrument.displayError("VISA: Unable to map the specified address space.");
        }
    
        // Set mapped Address.
        address = newAddress;

        // MemorySpace is zero-based (A16 == 0).
        this.mappedMemorySpace    = memorySpace-1;

        // Set Mapped Memory Size (amount of memory maped).
        this.mappedMemorySize = mappedMemorySize;

        // Set Mapped Memory Base.
        this.mappedMemoryBase = (new StringBuffer()).append(Integer.toHexString(address)).append("H").toString();
    }

    /**
     * Function to read the contents of a mapped memory location
     */
    public Object mempeek(int offset, int precision)
            throws TMException
    {        
        Object data = null;

        // Verify that object can be used.         
        verifyObjectStateForLowLevel();
        
        // Increment the number of values received by one.
        valuesReceived++;
  
        // Call actual VISA.MemoryPeek routine.
        switch (precision)
        {
            case 3:  // int24 object Support.
            {
        		// An int24 peek reads four single bytes at offset through offset+3, then builds
        		// one value from them.
        		byte[] dataArray = new byte[4];
                        
    			for (int aCnt = 0; aCnt < dataArray.length; aCnt++)
    			{
                    // Precision 0 makes MemoryPeek return a byte array, and only its first byte is
                    // used.
                    dataArray[aCnt] = ((byte[])visaobj.MemoryPeek(handle, 0, address, offset+aCnt))[0];
    			}
        		
        		try {
        			data = BinarySwapBytes.convertToLittlePrecision(dataArray, 3, 4);
                } catch (Exception e) {
                    throw new TMException("An error occurred while reading.");
                }
	            break;	
            }
            default:
                // For other precisions, VISA reads one value of that precision at the offset.
                data = visaobj.MemoryPeek(handle, precision, address, offset);
                break;
        }
        
        if (recordStatus)
        { 
            // A failure while recording is ignored, so the peeked data is still returned.
            try {
                // Write the data received to the record file.
                writeRawDataToFile(data, 1, precision, "<", (new StringBuffer()).append(", ").append(ADDRESS_SPACE_DESC[mappedMemorySpace]).append(" space, ").append(offset).append(" offset").toString(), 0);
            } catch (Exception e) {}
        }
        
        return data;
    }

    /**
     * Function to write data to a mapped memory location
     */
    public void mempoke(Object data, int precision, int offset)
            throws TMException
    {    
        // Verify that object can be used.         
        verifyObjectStateForLowLevel();
  
        // Call actual VISA.MemoryPoke routine.
        switch (precision)
        {
            case 0: // int8.
                // The boxed type must match the precision: Byte, Short or Integer. Any other type
                // throws ClassCastException.
                visaobj.MemoryPokeByte(handle, address, offset, (Byte)data);
                break;
            case 1: // int16.
                visaobj.MemoryPokeShort(handle, address, offset, (Short)data);
                break;
            case 2: // int32.
                visaobj.MemoryPokeInt(handle, address, offset, (Integer)data);
                break;
            case 3: // int24.
            {
                // Break data into bytes.
                byte[] dataBytes;

                try {
                    // The int24 bytes are poked one at a time at consecutive offsets starting at
                    // offset.
                    dataBytes = BinarySwapBytes.breakdownToBytes(data, 3); // cast to int24
                
                    for (int aCnt = 0; aCnt < dataBytes.length; aCnt++)
                    {
                        visaobj.MemoryPokeByte(handle, address, offset+aCnt, dataBytes[aCnt]);
                    }
                } catch (Exception e) {
                    throw new TMException("An error occurred while writing the data.");
                }

                break;
            }
            default:
                // No support for unsigned precisions: uint8, uint16, uint32.
                break;
        }
        
        if (recordStatus)
        {    try {
                // Write the data sent to the record file.
                writeRawDataToFile(data, 1, precision, ">", (new StringBuffer()).append(", ").append(ADDRESS_SPACE_DESC[mappedMemorySpace]).append(" space, ").append(offset).append(" offset").toString(), 0);
        	} catch (Exception e) {}
        }
        
        // Increment the number of values sent by one.
        valuesSent++;
    }

    /**
     * Function to read mapped memory.
     */
    public Object memread(int memorySpace, int offset, int precision, int valuesToRead)
            throws TMException
    {
        // Returned data can be cast by the user to be as desired.
        Object data[] = null, returnedData = null;
        
        int readPrecision, useValuesToRead;
        // Verify that object can be used.
        verifyObjectState();

        // Check that buffers are big enough to handle number of values user wants to read.    
        if ((valuesToRead * Instrument.DATASIZE[precision]) > inputBufferSize)
        {
            Instrument.displayError("SIZE*PRECISION must be less than or equal to InputBufferSize.");
        }
        
        // For 24bit ints, read four int8 values per value.
        if (precision == 3)
        {
            // An int24 value is read as four int8 values. For example, 10 values become 40 byte
            // reads, which are converted back below.
            useValuesToRead = valuesToRead * 4;
            readPrecision = 0;
        }
        else
        {
        	useValuesToRead = valuesToRead;
        	readPrecision = precision;
        }
        
        // Call actual VISA.MemRead routine.
        data = visaobj.MemRead(handle, memorySpace, offset, useValuesToRead, readPrecision);
        
        // If number of values requested could not be read.
        if (data[0] instanceof String)
        {
            Integer returnVal2 = (Integer)data[1];
            String msg = visaobj.TranslateErrorCode(handle, returnVal2);

            if (msg.indexOf("timeout") != -1)
            {
                msg = "The specified data could not be read most likely due to a bus error.";
            }
        
            throw new TMException((new StringBuffer()).append("VISA: ").append(msg).toString());
        }
        
        // Increment the number of values received by the number read.
        valuesReceived += valuesToRead;
        
    	if (precision == 3)
    	{
    		try {
        	    data[0] = BinarySwapBytes.convertToLittlePrecision((byte[])data[0], 3, useValuesToRead);
	        } catch (Exception e) {
	            throw new TMException("An error occurred while reading.");
	        }
	    }
        
        if (recordStatus)
        {
            try {
                // Write the data received to the record file.
                String extraMessage = (new StringBuffer()).append(", ").append(ADDRESS_SPACE_DESC[memorySpace-1]).append(" space, ").append(offset).append(" offset").toString();
                writeRawDataToFile(data[0], valuesToRead, precision, "<", extraMessage, 0);
        	} catch (Exception e) {}
        }
    
        // Return just the data.
        returnedData = data[0];
        
        return returnedData;
    }

    /**
     * Function to write mapped memory.
     */
    public void memwrite(int memorySpace, Object data, int offset, int precision, 
                                   int valuesToWrite)
            throws TMException
    {
        // Starting at 0 means a precision that writes nothing reports no VISA error.
        int oStatus = 0;
    
        // Verify that object can be used.         
        verifyObjectState();
        
        // Check that buffers are big enough to handle number of values user wants to write.    
        if ((valuesToWrite * Instrument.DATASIZE[precision]) > outputBufferSize)
        {
            Instrument.displayError("The length(DATA)*PRECISION must be less than or equal to OutputBufferSize.");
        }
        
        // Call actual MemWrite routine.
        switch (precision)
        {  
            case 0: // int8.
            	// A single boxed value is wrapped in a one-element array, and otherwise data must
            	// already be an array of the matching type.
            	if ( data instanceof Byte)
            	{
            	    oStatus = visaobj.MemWriteByte(handle, memorySpace, Instrument.object2byteArray(data), offset);
            	}
            	else // data is byte[].
            	{
            	    oStatus = visaobj.MemWriteByte(handle, memorySpace, (byte[])data, offset);
            	}
                break;
            case 1: // int16.
            	if ( data instanceof Short)
            	{
            	    oStatus = visaobj.MemWriteShort(handle, memorySpace, Instrument.object2shortArray(data), offset);
            	}
            	else // data is short[].
            	{
            	    oStatus = visaobj.MemWriteShort(handle, memorySpace, (short[])data, offset);
            	}
                break;
            case 2: // int32.
            	if ( data instanceof Integer)
            	{
            	    oStatus = visaobj.MemWriteInt(handle, memorySpace, Instrument.object2intArray(data), offset);
            	}
            	else // data is int[].
            	{
            	    oStatus = visaobj.MemWriteInt(handle, memorySpace, (int[])data, offset);
            	}
                break;
            case 3: // int24.
            {
            	byte[] writeBytes;
            	
            	try {
            	    writeBytes = BinarySwapBytes.breakdownToBytes(data, 3);
				    // int24 data goes to memory as plain bytes.
				    oStatus = visaobj.MemWriteByte(handle, memorySpace, writeBytes, offset);
            	} catch (Exception e) {
		            throw new TMException("An error occurred while writing.");
                }
		        
                break;
			}
            default:
                // No support for unsigned precisions: uint8, uint16, uint32.
                break;
        }
        
        if (oStatus < 0)
        {
            Instrument.displayError((new StringBuffer()).append("VISA: ").append(visaobj.TranslateErrorCode(handle, oStatus)).toString());    
        }
        
        if (recordStatus)
        {
            try {
                // Write the data sent to the record file.
                String extraMessage = (new StringBuffer()).append(", ").append(ADDRESS_SPACE_DESC[memorySpace-1]).append(" space, ").append(offset).append(" offset").toString();
                // A failure while recording is ignored, but the values are still counted as sent.
                writeRawDataToFile(data, valuesToWrite, precision, ">", extraMessage, 0);
            } catch (Exception e) {}
        }
        
        // Increment the number of values sent by the number written.
        valuesSent += valuesToWrite;
    }


    /**
     * Get the hardware INFO structure from VISA.
     */
    public Object ObjectHardwareInfo()
    {
    	// VISA fills the shared info array for this handle.
    	return visaobj.ObjectHardwareInfo(info, handle);
    }
    
    /**
     * Get the hardware information structure.
     */
    protected Object[] getHwInfoStruct()
    {
        // The info array is refreshed before it is returned, so callers see current values.
        ObjectHardwareInfo();
    	
        return info;
    }
    
    /**
     * Get the fieldnames used in the hardware information structure.
     */
    protected String[] getHwInfoFields()
    {
        return Vxi.HWINFO_FIELDS;
    }

	// Property value lists.
	final static protected Object[] comVals      = new Object[] {new Double(8)};
	final static protected String[] dModeVals    = new String[] {"eosCharCode", "byte"};
	/**
	 * EOSCharCode must lie in the range 0 to 255.
	 */
	final static protected Object[] eosCVals     = new Object[] {new Double(0), new Double(255)};
	final static protected String[] EOSMVals     = new String[] {"none", "read", "write", "read&write"};
	/**
	 * This list is for display. The MEMINC index order is FIFO = 0 and BLOCK = 1.
	 */
	final static protected String[] MIncVals     = new String[] {"block", "FIFO"};
	final static protected String[] MSpVals      = new String[] {"A16", "A16/A24", "A16/A32"};
	final static protected String[] TranSVals    = new String[] {"idle", "read", "write"};
	/**
	 * The ASCII value list holds the EOSCharCode range.
	 */
	final static protected Object[] AsciiVals    = new Object[] {eosCVals};
	

}
