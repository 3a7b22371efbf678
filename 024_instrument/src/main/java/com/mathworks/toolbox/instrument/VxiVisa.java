/*
 * Checks a VXI resource name and splits it into a chassis index and a logical address, then makes
 * the vendor's VISA object and records the adaptor details. The canonical resource name and the
 * object name are rebuilt from those two numbers. openHardware opens a session on that name and
 * keeps its handle, which closeHardware later closes, so open must come first.
 */
package com.mathworks.toolbox.instrument;

import com.mathworks.toolbox.testmeas.util.TMException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A VISA object for a VXI instrument, named by a resource such as "VXI0::1::INSTR". */
public class VxiVisa extends Vxi
{
    /**
     * matches() must cover the whole string, and case is ignored: "vxi0::1::instr" is accepted and
     * then written back as "VXI0::1::INSTR".
     */
    private static final Pattern RSRC = Pattern.compile("VXI(\\d+)::(\\d+)::INSTR", Pattern.CASE_INSENSITIVE);

    /** vendor as VISA.createVisaObject takes it; library is the vendor's VISA library. */
    public VxiVisa(String vendor, String library, String rsrcName) throws Exception
    {
        Matcher m = RSRC.matcher(rsrcName);
        if (!m.matches())
        {
            throw new TMException("Invalid RSRCNAME specified. Type 'instrhelp visa' for a list of valid RSRCNAMEs.");
        }
        visaobj = VISA.createVisaObject(vendor, library);
        info[ADAPTOR_DLL_NAME] = library;
        info[ADAPTOR_DLL_VERSION] = Instrument.jarVersion();
        info[ADAPTOR_NAME] = vendor.toLowerCase();
        chassisIndex = Integer.parseInt(m.group(1));
        logicalAddress = Integer.parseInt(m.group(2));
        type = "visa-vxi";
        updateNameProperties();
    }

    void updateNameProperties()
    {
        rsrcName = "VXI" + chassisIndex + "::" + logicalAddress + "::INSTR";
        setName("VISA-VXI" + chassisIndex + "-" + logicalAddress);
    }

    public void openHardware() throws Exception
    {
        // session[0] is the new handle and session[1] the status. A status below SUCCESS throws
        // with the translated text and leaves handle unchanged.
        int[] session = visaobj.Create(this, rsrcName);
        if (session[1] < SUCCESS)
        {
            throw new TMException("VISA: " + visaobj.TranslateErrorCode(0, session[1]));
        }
        handle = session[0];
        getPropertyValuesUponConnecting();
    }

    public void closeHardware() throws Exception
    {
        memunmap();
        visaobj.Close(handle, 0);
    }
}
