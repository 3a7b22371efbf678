package com.mathworks.mde.dataimport;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/** The Import Wizard's strings.
 */
final class ImportUtils
{
    private static final ResourceBundle sRes =
        ResourceBundle.getBundle("com.mathworks.mde.dataimport.resources.RES_DataImport");

    private ImportUtils()
    {
    }

    /** The string of the key; with arguments, the string with {0}, {1} replaced by them. */
    static String getResource( String key, Object... args )
    {
        String text = sRes.getString( key );
        return args.length == 0 ? text : MessageFormat.format( text, args );
    }
}
