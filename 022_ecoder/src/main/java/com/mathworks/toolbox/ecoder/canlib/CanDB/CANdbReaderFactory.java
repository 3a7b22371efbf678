package com.mathworks.toolbox.ecoder.canlib.CanDB;

import java.io.File;
import java.io.IOException;

/**
 * Factory which returns an instance of a class that implements the CANdbReader
 * interface depending on the type of database that is loaded
 */
public class CANdbReaderFactory
{

    private CANdbReaderFactory()
    {
    }

                                                       /**
                                                        *  The createCANdbReader method can either return a DBC_CANdbReader or
                                                        *  a ODBC_DBF_CANdbReader, depending on the type of DB file loaded.
                                                        *  In case a DBF file is loaded and the classes from jdbf.jar
                                                        *  cannot be found, an IOException is thrown. The
                                                        *  error string will identify the location of the download of this file.
                                                        */
    private static String notSupportedErrorString = ": is not a supported file type.";
    private static String notExistErrorString = ": could not be found in the location specified.";

    /**
     * Chooses the reader by extension, compared case-insensitively, so "BUS.DBC" and "bus.dbc"
     * both get the DBC reader. Existence is checked first, so a missing file reports "could not be
     * found" even when its extension is unsupported.
     */
    public static CANdbReader createCANdbReader(String filename) throws java.io.IOException
    {

        File jfileObj = new File(filename);
        if(jfileObj.exists())
        {
            /* Static check for file extension */
            String lower_filename = filename.toLowerCase();
            if (lower_filename.endsWith(".dbf")) {
                // NoClassDefFoundError appears only when the DBF reader's library classes are
                // absent at run time. It is rethrown as an IOException, with the original error
                // kept as the cause, so callers handle a single exception type.
                try
                {
                    // Requires jdbf.jar on the MATLAB classpath.
                    return new ODBC_DBF_CANdbReader(filename);
                }
                catch (NoClassDefFoundError ncdfe)
                {
                    IOException ioe =
                    new IOException("jdbf.jar has not been installed. Please visit http://www.svcon.com and download the free jdbf archive. Extract the file jdbf.jar from the archive and install it in matlabroot/java/jarext. Update the classpath.txt file in matlabroot/toolbox/local/classpath.txt by adding an entry \"$matlab/java/jarext/jdbf.jar\".  Finally you must restart Matlab.");
                    ioe.initCause(ncdfe);
                    throw ioe;
                }
            } else if (lower_filename.endsWith(".dbc")) {
                return new DBC_CANdbReader(filename);
            } else {
                // Only the bare file name, not the full path, goes into the message.
                String error_msg_str = "Error: " + jfileObj.getName() + notSupportedErrorString;
                throw new IOException(error_msg_str);
            }

        }
        else
        {
            String error_msg_str = "Error: " + jfileObj.getName() + notExistErrorString;
            throw new IOException(error_msg_str);
        }
    }

}
