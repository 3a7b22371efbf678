package com.mathworks.toolbox.instrument;

import com.mathworks.toolbox.testmeas.util.TMException;

/** Turns a terminator or EOS character given by name, character or code into its code. */
public class ASCIITableConverter
{
    private static final String[] NAMES = {"NUL", "SOH", "STX", "ETX", "EOT", "ENQ", "ACK", "BEL",
        "BS", "HT", "LF", "VT", "FF", "CR", "SO", "SI", "DLE", "DC1", "DC2", "DC3", "DC4", "NAK",
        "SYN", "ETB", "CAN", "EM", "SUB", "ESC", "FS", "GS", "RS", "US", "SP"};

    /** A number from 0 to 255, one character, a control name such as "LF", or "DEL". */
    public static int convertEOSObjectToInt(Object eos) throws TMException
    {
        int code = -1;
        if (eos instanceof Number)
        {
            code = ((Number) eos).intValue();
        }
        else if (eos instanceof Character)
        {
            code = ((Character) eos).charValue();
        }
        else if (eos instanceof String)
        {
            String text = (String) eos;
            if (text.length() == 1)
            {
                code = text.charAt(0);
            }
            else if (text.equalsIgnoreCase("DEL"))
            {
                code = 127;
            }
            for (int i = 0; i < NAMES.length; i++)
            {
                if (NAMES[i].equalsIgnoreCase(text))
                {
                    code = i;
                }
            }
        }
        if ((code < 0) || (code > 255))
        {
            Instrument.displayError("EOSCharCode must be a value from 0 to 255 or a character name such as 'LF'.");
        }
        return code;
    }
}
