/*
 * Abstract base for VISA bindings. createVisaObject picks a subclass from a vendor key, the
 * subclasses implement the native calls declared at the end, and the concrete helpers here wrap
 * those calls with range checks and error translation. Every helper treats a native status below
 * SUCCESS as an error and throws a TMException whose text comes from TranslateErrorCode. The
 * hardwareInfo family builds an 11-slot Object array: hardwareInfoOnAdaptorAndVendor fills the
 * adaptor, version and driver slots, then each caller runs a resource search and fills the board
 * lists, serial port lists and constructor command strings. findValidAdaptors probes which vendor
 * libraries load from a directory.
 */
package com.mathworks.toolbox.instrument;

import com.mathworks.toolbox.testmeas.util.TMException;

/**
 * Only static fields live here, so instances keep no state of their own; every operation receives
 * the resource manager handle from the caller.
 */
public abstract class VISA {
    /**
     * Library base names; findValidAdaptors pairs index 0, 1 and 2 of this array with the same
     * index of visaName, so the two arrays must stay aligned.
     */
    private static final String[] visaAdaptors = AdaptorInfo.VISA_ADAPTORS;

    private static final String[] visaName = AdaptorInfo.VISA_VENDORS;

    /**
     * Native calls return a status or value; anything below this threshold is taken as an error
     * code and passed to TranslateErrorCode.
     */
    static protected final int SUCCESS = 0;

    /**
     * This method returns a VISA "type" object that can be used for communication with a resource, based on the
     * "vendor" parameter. Based on the vendor type:
     * vendor     VISA object returned
     *--------------------------------------------
     * ni,   NationalInstruments libraries
     * rs,   Rohde&Schwarts
     * agilent, Agilent/HP
     * tek   Tektronix
     * other anything else - we do not support any.
     *----------------------------------------------
     */
    public static VISA createVisaObject(String vendor, String rName) throws Exception {
        // Lower-casing makes the vendor key case-insensitive; a null vendor throws
        // NullPointerException here before any object is built.
        vendor   = vendor.toLowerCase();
        
        if(vendor.equals("ni")) {
            // The first two keys build the same VisaNI class and differ only in the integer passed
            // to its constructor.
            return new VisaNI(rName, 4086);
        }
        else if (vendor.equals("rs")) {
            return new VisaNI(rName, 4015);
        }
        else if (vendor.equals("agilent")) {
            return new VisaAGILENT(rName);
        }
        else if (vendor.equals("tek")) {
            return new VisaTEK(rName);
        }
        else {
            // Any unrecognized key, including an empty string, falls back to VisaTEST rather than
            // failing.
            return new VisaTEST(rName);
        }
    }

    protected void setHardwareEOSChar(int rsrcManager, int id, int eosChar, int eosMode) throws TMException {
        int r = 0;
	    // Mode 0 writes -1 to the property, modes 1 and 3 write the EOS character, and mode 2
	    // makes no native call and reports SUCCESS. Any other mode leaves r at 0, so nothing is
	    // written and no exception is thrown.
	    switch (eosMode) {
            case 0:
                r = Set(rsrcManager, id, -1);
                break;
            case 1:
            case 3:
                r = Set(rsrcManager, id, eosChar);
                break;
            case 2:
                r = SUCCESS;
                break;
        }

        if (r < SUCCESS)
            throw new TMException("VISA: " + this.TranslateErrorCode(rsrcManager, r));
    }

    protected void setHardwareEOSMode(int rsrcManager, int id, int eosMode, int eosChar) throws TMException {
        int r = 0;
		// Uses the same mode mapping as setHardwareEOSChar; only the parameter order differs, so
		// callers must pass eosMode before eosChar here.
		switch (eosMode) {
            case 0:
                r = Set(rsrcManager, id, -1);
                break;
            case 1:
            case 3:
                r = Set(rsrcManager, id, eosChar);
                break;
            case 2:
                r = SUCCESS;
                break;
        }
        if (r < SUCCESS)
            throw new TMException("VISA: " + this.TranslateErrorCode(rsrcManager, r));
    }

    protected void setHardwareTimeout(int rsrcManager, double seconds, int id) throws TMException {
        // The accepted range is 0.001 s through 1000 s inclusive; values outside it are rejected
        // before any native call.
        if (seconds < 0.001)
            throw new TMException("Timeout must be greater than or equal to 1ms.");

        if (seconds > 1000)
            throw new TMException("Timeout must be less than or equal to 1000s.");

        // Seconds become whole milliseconds by truncation, so 0.0025 s becomes 2 ms and 1000 s
        // becomes 1,000,000 ms.
        int r = Set(rsrcManager, id, (int) (seconds * 1000.0));
		if (r < SUCCESS)
            throw new TMException("VISA: " +this.TranslateErrorCode(rsrcManager, r));

	}

    protected int getProperty(int rsrcManager, int id) throws TMException {
        int r;
        // A non-negative result is itself the property value, so a property whose real value is
        // negative cannot be told apart from an error and will throw.
        if ( (r = Get(rsrcManager, id)) < SUCCESS) {
            throw new TMException("VISA: " + this.TranslateErrorCode(rsrcManager, r));
        } else {
            return r;
        }
    }

    protected void setProperty(int rsrcManager, int id, int value) throws TMException {
        int r = Set(rsrcManager, id, value);
        if (r < SUCCESS)
            throw new TMException("VISA: " + this.TranslateErrorCode(rsrcManager, r));
    }

    /**
     * Dispatches on the runtime type of data. Primitive arrays go straight to the matching native
     * writer, and boxed scalars are first converted to arrays by the Instrument helpers. Any other
     * type, such as a String or char[], writes nothing and returns -1.
     */
    protected int writeBytes(int rsrcManager, Object data, int id, int dontCare) {
        int dataSize = -1;

        if (data instanceof byte[]) {
            dataSize = WriteBinaryByte(rsrcManager, (byte[]) data, id);
        } else if (data instanceof Byte) {
            byte[] dArray = Instrument.object2byteArray(data);
            dataSize = WriteBinaryByte(rsrcManager, dArray, id);
        } else if (data instanceof short[]) {
            dataSize = WriteBinaryShort(rsrcManager, (short[]) data, id);
        } else if (data instanceof Short) {
            short[] dArray = Instrument.object2shortArray(data);
            dataSize = WriteBinaryShort(rsrcManager, dArray, id);
        } else if (data instanceof int[]) {
            dataSize = WriteBinaryInt(rsrcManager, (int[]) data, id);
        } else if (data instanceof Integer) {
            int[] dArray = Instrument.object2intArray(data);
            dataSize = WriteBinaryInt(rsrcManager, dArray, id);
        } else if (data instanceof float[]) {
            dataSize = WriteBinaryFloat(rsrcManager, (float[]) data, id);
        } else if (data instanceof Float) {
            float[] dArray = Instrument.object2floatArray(data);
            dataSize = WriteBinaryFloat(rsrcManager, dArray, id);
        } else if (data instanceof double[]) {
            dataSize = WriteBinaryDouble(rsrcManager, (double[]) data, id);
        } else if (data instanceof Double) {
            double[] dArray = Instrument.object2doubleArray(data);
            dataSize = WriteBinaryDouble(rsrcManager, dArray, id);
        }
        return  dataSize;
    }

    // --------------------------------------------------------------------------------
    protected void verifyWriteOperation(int mode, String type1, String type2, int read_write)
            throws TMException {
        // Async write support is checked only when mode is 1. The in-progress checks that follow
        // run for every mode, with read_write 2 meaning a write is pending and 1 a read.
        if (mode == 1) {
            if(!VerifyAsyncVISAWrite()) {
                // Platform value 1 only changes the message wording, adding the UNIX note.
                if (Instrument.platform == 1)
                    throw new TMException("Asynchronous operation is not supported for "+type1
                                                    +" "+type2.toUpperCase()+" objects on the UNIX platform.");
                else
                    throw new TMException("Asynchronous operation is not supported for "+type1
                                                    +" "+type2.toUpperCase()+" objects.");

            }
        }
        if (read_write  == 2)
            throw new TMException("An asynchronous write is already in progress.");
        else if(read_write == 1)
            throw new TMException("An asynchronous read is already in progress.");
    }
    //----------------------------------------------------------------------------
    protected void verifyReadOperation(String type1, String type2, int read_write)
            throws TMException {
        // Unlike the write check, async read support is always verified, whatever the caller's
        // mode.
        if(!VerifyAsyncVISARead()) {
                if (Instrument.platform == 1)
                    throw new TMException("Asynchronous operation is not supported for "+type1
                                                    +" "+type2.toUpperCase()+" objects on the UNIX platform.");
                else
                    throw new TMException("Asynchronous operation is not supported for "+type1
                                                    +" "+type2.toUpperCase()+" objects.");

            }

        if (read_write == 2)
            throw new TMException("An asynchronous write is already in progress.");
        else if(read_write == 1)
            throw new TMException("An asynchronous read is already in progress.");
    }
    //---------------------------------------------------------------------------


    public Object ObjectHardwareInfo(Object[] hwInfo, int driver) {
        // Slots 3 and 4 are queried with the given driver, while the version in slot 5 always
        // comes from handle 0 with flag 5. That flag must return an Integer for the cast and
        // unboxing to work.
        hwInfo[3] = HardwareInfo(driver, 3);
        hwInfo[4] = HardwareInfo(driver, 4);
        hwInfo[5] = constructVersionString((Integer) HardwareInfo(0, 5));
        return  hwInfo;
    }

    // --------------------------------------------------------------------------------
    public static Double constructVersionString(int driverInfo) {
        // The long masks keep each field non-negative even when driverInfo is negative. Bits 20–31
        // give the integer part, bits 8–19 add tenths, and bits 0–7 add hundredths. For example,
        // 0x00500100 gives 5 + 0.1×1 + 0.01×0 = 5.1.
        return new Double( ((driverInfo&0xFFF00000L)>>20) + 0.1*((driverInfo&0x000FFF00L)>>8) +
		                   (0.01*(driverInfo&0x000000FFL)));

    }

    // --------------------------------------------------------------------------------
    /**
     * This method returns the names of the VISA vendors whose libraries could be loaded
     * from the given adaptor path at runtime.
     */
    public static String[] findValidAdaptors(String iadaptorpath, int winOrUnix) throws Exception{
        // Sized for the three probes below; count tracks how many succeeded, and the result is
        // trimmed to that length.
        String[] vendors = new String[3];
        String libNameExtension = ".dll";
        int count = 0;

        // winOrUnix 0 selects the .dll suffix; any other value selects .so.
        if (winOrUnix != 0)
            libNameExtension = ".so";

        // Constructing the object is the probe: a library that fails to link or load throws, and
        // that vendor is simply left out. The result lists vendors in probe order.
        try {
            // Catch the linkage error instantiating the Agilent object
            new VisaAGILENT(iadaptorpath+Instrument.FILESEP+visaAdaptors[0]+libNameExtension);
            vendors[count++] = visaName[0];
       } catch (UnsatisfiedLinkError vnoNative) {
       } catch(Exception vmissing) {
       }

        try { // look for the National VISA AdaptorInfo
            new VisaNI(iadaptorpath+Instrument.FILESEP+visaAdaptors[1]+libNameExtension);
            vendors[count++] = visaName[1];
        } catch (UnsatisfiedLinkError vnoNative) {
        } catch(Exception vmissing) {
        }

        try { // look for the Tektronix VISA AdaptorInfo
            new VisaTEK(iadaptorpath+Instrument.FILESEP+visaAdaptors[2]+libNameExtension);
            vendors[count++] = visaName[2];
        } catch (UnsatisfiedLinkError vnoNative) {
        } catch(Exception vmissing) {
        }

        String[] foundVISAvendors = new String[count];
        System.arraycopy(vendors, 0, foundVISAvendors, 0, count);
        return  foundVISAvendors;
    }

    // --------------------------------------------------------------------------------
    public Object[] hardwareInfo(String adaptor, String vendor) {
        Object[] hardwarelist = hardwareInfoOnAdaptorAndVendor(adaptor, vendor);

        Object[] asrl_found;

        // A single search for every instrument resource is split below by name prefix into serial,
        // plain GPIB, VXI and GPIB-VXI lists. Each list is sized vCount and paired with its own
        // fill count. A null search result would throw at .length.
        Object[] vInstResrc =Find("?*INSTR");
        int vCount = vInstResrc.length;

        asrl_found = new Object[vCount];
        int scnt = 0;

        for (int i = 0; i < vCount; i++)
            if ( ((String) vInstResrc[i]).startsWith("ASRL") )
                asrl_found[scnt++] = vInstResrc[i];


        Object[] searchresults = new Object[vCount];
        int llength = 0;

        for (int i = 0; i < vCount; i++) {
            String resourcename = (String) vInstResrc[i];
            // The "GPIB-" exclusion keeps GPIB-VXI resources out of the plain GPIB list; they are
            // collected separately below.
            if ( resourcename.startsWith("GPIB") && !resourcename.startsWith("GPIB-"))
                searchresults[llength++] = vInstResrc[i];
        }

        Object[] vxi_found = new Object[vCount];
        int vxiCount = 0;

        for (int i = 0; i < vCount; i++) {
               // The "VXI" prefix does not match "GPIB-VXI" names, so the two VXI lists do not
               // overlap.
               if ( ((String) vInstResrc[i]).startsWith("VXI") )
                    vxi_found[vxiCount++] = vInstResrc[i];
        }

        Object[] gpibvxi_found = new Object[vCount];
        int gpibVxiCount = 0;

        for (int i = 0; i < vCount; i++)
              if ( ((String) vInstResrc[i]).startsWith("GPIB-VXI") )
                    gpibvxi_found[gpibVxiCount++] = vInstResrc[i];

        // Slot 3 takes the merged VXI and GPIB-VXI board numbers, and slot 5 the GPIB board
        // numbers; each is null when its lists are empty.
        hardwarelist[3] = parseAvailableVXIHardware(vxi_found, vxiCount, gpibvxi_found, gpibVxiCount);
        hardwarelist[5] = parseAvailableGPIBHardware(searchresults, llength);

        // Slots 4 and 7 use an empty string rather than an array when no serial resource was
        // found.
        if (scnt == 0) {             // if no serial ports available on this host
        	hardwarelist[4] = "";
        	hardwarelist[7] = "";
        }

        else {                     // else list all serial ports and the ones not in use
        	hardwarelist[7] = parseAvailableSerialHardware(asrl_found, scnt);
        	// Slot 7 holds every serial port name and slot 4 only those not currently in use,
        	// computed from slot 7's array.
        	hardwarelist[4] = findSerialNotInUse((String[]) hardwarelist[7]);
        }

        // Constructor commands are built from the full unfiltered resource list, not only the
        // serial or GPIB subsets.
        hardwarelist[6] = createConstructorCommand(vendor, vInstResrc);

        asrl_found = null;
        vInstResrc =null;
        searchresults = null;
        vxi_found = null;
        gpibvxi_found = null;
        return hardwarelist;
    }

    // --------------------------------------------------------------------------------
    public Object[] hardwareInfoOnAdaptorAndVendor(String adaptor, String vendor) {
        // Slots 0–2 and 8–10 are filled here; slots 3–7 stay null for the caller to fill with
        // search results.
        Object[] hardwarelist = new Object[11];

        hardwarelist[0] = adaptor;
        hardwarelist[1] = Instrument.jarVersion();
        hardwarelist[2] = vendor.toUpperCase();

        // Driver details use handle 0 with flags 3, 4 and 5, matching ObjectHardwareInfo; slot 10
        // is the decoded version number.
        hardwarelist[8] = HardwareInfo(0, 3);
        hardwarelist[9] = HardwareInfo(0, 4);
        hardwarelist[10] = constructVersionString((Integer) HardwareInfo(0, 5));
        
        return  hardwarelist;
    }

    // --------------------------------------------------------------------------------
    private double[] parseAvailableGPIBHardware(Object[] gpibInstResrc, int foundCount) {
        // Returning null rather than an empty array means callers get null in the slot when no
        // GPIB board exists.
        if(foundCount == 0)
            return null;
        int[] boards = new int[foundCount];
        int scount = 0;
        for(int j=0; j < foundCount; j++) {
            String resourcename = (String) gpibInstResrc[j];
            // The board number is the text between the 4-character "GPIB" prefix and the first
            // "::". For example, "GPIB0::12::INSTR" yields "0". A name without "::" or with a
            // non-numeric board would throw.
            String board = resourcename.substring(4, resourcename.indexOf("::"));
            boards[j] = Integer.valueOf(board).intValue();
           
        }

        return  unique(boards);
    }
    //------------------------------------------------------------------------
    private double[] parseAvailableVXIHardware(Object[] vxiInstResrc, int foundCount,
       Object[] gpibVxiInstResrc, int gpibCount) {
        // Either array may be null when its count is 0, because its loop is never entered;
        // hardwareInfoOnVXI and hardwareInfoOnGPIBVXI rely on this.
        if(foundCount+gpibCount == 0)
            return null;
        int[] boards = new int[foundCount+gpibCount];
        int scount = 0;
        String resourcename;
        String board;

        for(int j=0; j < foundCount; j++) {
            resourcename = (String) vxiInstResrc[j];
            int find = resourcename.indexOf("::");
            // Board digits follow the 3-character "VXI" prefix here and the 8-character "GPIB-VXI"
            // prefix in the next loop. For example, "GPIB-VXI1::8::INSTR" yields 1.
            board = resourcename.substring(3, find);
            boards[scount++] = Integer.valueOf(board).intValue();

        }

        for(int j=0; j < gpibCount; j++) {
            resourcename = (String) gpibVxiInstResrc[j];
            int find = resourcename.indexOf("::");
            board = resourcename.substring(8, find);
            boards[scount++] = Integer.valueOf(board).intValue();
        }

        return  unique(boards);
    }

    //----------------------------------------------------------------------
     private String[] parseAvailableSerialHardware(Object[] serialInstResrc, int foundCount) {
        String[] boards = new String[foundCount];
        int scount = 0;
        for(int j=0; j < foundCount; j++) {
           String resourcename = (String) serialInstResrc[j];
           // The port name is everything before the first "::", so "ASRL1::INSTR" becomes "ASRL1";
           // a name lacking "::" would throw StringIndexOutOfBoundsException.
           String board = resourcename.substring(0, resourcename.indexOf("::"));
           boards[j] = board;
        }
        return boards;
    }

    //----------------------------------------------------------------------

    private String[] findSerialNotInUse(String[] asrl) {
        int foundCount = 0;
        String[] nuAvailable = new String[asrl.length];
        // Ports are filtered through SerialVisa.isInUse and compacted into an exact-length array
        // that keeps the input order.
        for (int i = 0; i < asrl.length; i++) {
        	if (!SerialVisa.isInUse(asrl[i]))
            	nuAvailable[foundCount++] = asrl[i];
        }
        String[] nuAvailable2  = new String[foundCount];
        for (int i = 0; i < foundCount; i++)
            nuAvailable2[i] = nuAvailable[i];

        nuAvailable = null;
        return nuAvailable2;
    }

    // --------------------------------------------------------------------------------
    private String[] createConstructorCommand(String vendor, Object[] visaList) {
        // A null resource list yields null, which the per-bus hardwareInfo methods store in slot 6
        // when their search found nothing.
        if (visaList == null)
            return null;

        String[] visaObjList = new String[visaList.length];
        for(int i0=0; i0<visaList.length; i0++)
            visaObjList[i0] = "visa('"+vendor+"', '"+visaList[i0]+"');";
        return  visaObjList;
    }

    // --------------------------------------------------------------------------------
    // Returns the distinct board numbers in ascending order.

    private static double[] unique(int[] boards) {
        // Board numbers must be non-negative, since each one indexes the presence array directly;
        // the largest one sets the array size.
        int mindex = 0;
        for(int i=0; i<boards.length; i++)
            if(boards[i] > mindex)
                mindex = boards[i];

        int[] bingo = new int[mindex+1];

        int uniqueBCount = 0;

        // Marks each board once, so duplicates count only once. Scanning the presence array in
        // index order then yields ascending output. For example, {2, 0, 2} gives a size-3 array
        // with 0 and 2 marked, so the result is {0.0, 2.0}.
        for(int i=0; i<boards.length; i++)
            if (bingo[boards[i]] == 0) {
                bingo[boards[i]] = 1;
                uniqueBCount++;
            }

        double[] uboards = new double[uniqueBCount];
        int ucount =0;
        for(int i=0; i<bingo.length; i++)
            if (bingo[i] !=0)
                uboards[ucount++] = i;

        return  uboards;

    }
    //------------------------------------------------------------------------
    public Object[] hardwareInfoOnGPIB(String adaptor, String vendor) {
        Object[] hardwarelist = hardwareInfoOnAdaptorAndVendor(adaptor, vendor);

        // The GPIB-only search may return null; the count stays 0, so slot 5 becomes null and slot
        // 6 null as well.
        Object[] vInstResrc =FindGPIB();

        int llength = 0;
        if(vInstResrc != null)
            llength = vInstResrc.length;
        hardwarelist[5] = parseAvailableGPIBHardware(vInstResrc,llength);

        hardwarelist[6] = createConstructorCommand(vendor, vInstResrc);

        vInstResrc = null;
        return hardwarelist;

    }
    // --------------------------------------------------------------------------------
    public Object[] hardwareInfoOnVXI(String adaptor, String vendor) {
        Object[] hardwarelist = hardwareInfoOnAdaptorAndVendor(adaptor, vendor);

        Object[] vInstResrc =FindVXI();

        int llength = 0;
        if(vInstResrc != null)
            llength = vInstResrc.length;
        // VXI-only results are parsed with the 3-character prefix, and the GPIB-VXI list is passed
        // as empty.
        hardwarelist[3] = parseAvailableVXIHardware(vInstResrc,llength, null, 0);

        hardwarelist[6] = createConstructorCommand(vendor, vInstResrc);

        vInstResrc = null;
        return hardwarelist;

    }

    // --------------------------------------------------------------------------------
    public Object[] hardwareInfoOnGPIBVXI(String adaptor, String vendor) {
        Object[] hardwarelist = hardwareInfoOnAdaptorAndVendor(adaptor, vendor);

        Object[] vInstResrc =FindGPIBVXI();

        int llength = 0;

        if(vInstResrc != null)
            llength = vInstResrc.length;
        // GPIB-VXI results go in the second list so the parser strips the 8-character prefix.
        hardwarelist[3] = parseAvailableVXIHardware(null, 0, vInstResrc, llength);

        hardwarelist[6] = createConstructorCommand(vendor, vInstResrc);

        vInstResrc = null;
        return hardwarelist;

    }

    // --------------------------------------------------------------------------------
    public Object[] hardwareInfoOnSerial(String adaptor, String vendor) {
        Object[] hardwarelist = hardwareInfoOnAdaptorAndVendor(adaptor, vendor);

        Object[] vInstResrc2 = FindSerial();

        int llength = 0;
        
        // A null serial search leaves slots 4 and 7 as empty strings, the same convention
        // hardwareInfo uses when no serial port exists.
        if ((vInstResrc2 != null)) {
        	hardwarelist[7] = parseAvailableSerialHardware(vInstResrc2, vInstResrc2.length);
        	hardwarelist[4] = findSerialNotInUse((String[]) hardwarelist[7]);
        }
       
        else { hardwarelist[4] = ""; hardwarelist[7] = ""; }

        
        if (vInstResrc2 != null) {
        	String[] resourceList = (String[]) hardwarelist[4];
        	llength = resourceList.length;
        }
    	
     	hardwarelist[6] = createConstructorCommand(vendor, vInstResrc2);

        vInstResrc2 = null;
        return hardwarelist;

    }

    // --------------------------------------------------------------------------------
    public Object[] hardwareInfoOn(String adaptor, String vendor, String searchBy) {
        Object[] hardwarelist = hardwareInfoOnAdaptorAndVendor(adaptor, vendor);
        // Searches only resources under the given interface prefix, so only slot 6 gets filled
        // beyond the common slots.
        Object[] vInstResrc = Find(searchBy + "::?*INSTR");
        hardwarelist[6] = createConstructorCommand(vendor, vInstResrc);
        // For the "RSIB" search the driver description in slot 9 is extended, which requires
        // HardwareInfo flag 4 to have returned a String.
        if(searchBy.equals("RSIB"))
            hardwarelist[9] = (String) hardwarelist[9]+" with "+searchBy+" passport";
        vInstResrc = null;
        return hardwarelist;

    }

    //Methods to be overridden by the extending class
    public abstract int[] Create(Instrument objPointer, String rName4VISA);
    public abstract int Close(int rsrcManager, int id);
    public abstract int Clear(int rsrcManager);
    /**
     * Helpers in this class treat a result below SUCCESS as an error code to translate.
     */
    public abstract int Set(int rsrcManager, int id, int enumvalue);
    public abstract int EnableAction(Instrument objPointer, int rsrcManager, int eventChoice, int sessn);
    /**
     * A non-negative result is returned to callers of getProperty as the property value itself.
     */
    public abstract int Get(int rsrcManager, int id);
    public abstract int GetVendor();
    public abstract int Write(int rsrcManager, String cmd, int cmdLength);
    public abstract int WriteBinaryByte(int rsrcManager, byte[] chstuff, int id);
    public abstract int WriteBinaryShort(int rsrcManager, short[] chstuff, int id);
    public abstract int WriteBinaryInt(int rsrcManager, int[] chstuff, int id);
    public abstract int WriteBinaryFloat(int rsrcManager, float[] chstuff, int id);
    public abstract int WriteBinaryDouble(int rsrcManager, double[] chstuff, int id);
    public abstract int WriteBinaryChar(int rsrcManager, char[] chstuff, int id);
    public abstract Object[] Read(int rsrcManager, int readFormat);
    public abstract Object[] ReadBinary(int rsrcManager, int readFormat, int count);
    public abstract int WriteBinaryByteAsync(int rsrcManager, byte[] chstuff, int id);
    public abstract int ReadBinaryByteAsync(int rsrcManager, int size);
    public abstract byte[] GetAsyncReadData(int rsrcManager, int id);
    public abstract void StopAsync(int rsrcManager, int sessionId);
    public abstract int Trigger(int rsrcManager);
    /**
     * hardwareInfo expects a non-null array of String resource names, each containing "::" after
     * the board or port name.
     */
    public abstract Object[] Find(String searchOptions);
    public abstract Object[] FindSerial();
    public abstract Object[] FindGPIB();
    public abstract Object[] FindVXI();
    public abstract Object[] FindGPIBVXI();
    /**
     * The hardware helpers use flags 3 and 4 for driver details and flag 5 for a packed version
     * Integer that constructVersionString decodes.
     */
    public abstract Object HardwareInfo(int rsrcManager, int flag);
    public abstract Object[] GetAliasInfo(String alias);
    public abstract String TranslateErrorCode(int rsrcManager, int errorNumber);
    public abstract int MemWriteByte(int rsrcManager, int offset, byte[] buffer, int type);
    public abstract int MemWriteShort(int rsrcManager, int offset, short[] buffer, int type);
    public abstract int MemWriteInt(int rsrcManager, int offset, int[] buffer, int type);
    public abstract Object[] MemRead(int rsrcManager, int offset, int len, int precision, int type);
    public abstract int MapAddress(int rsrcManager, int windowSelect, int addressType, int primaryAddress);
    public abstract int UnMapAddress(int rsrcManager);
    public abstract void MemoryPokeByte(int rsrcManager, int operation, int offset, byte data);
    public abstract void MemoryPokeShort(int rsrcManager, int operation, int offset, short data);
    public abstract void MemoryPokeInt(int rsrcManager, int operation, int offset, int data);
    public abstract Object MemoryPeek(int rsrcManager, int offset, int len, int type);
    /**
     * The verify helpers consult these two flags to decide whether async writes and reads are
     * allowed for this binding.
     */
    public abstract boolean VerifyAsyncVISAWrite();
    public abstract boolean VerifyAsyncVISARead();

}
