// Stand-in for the licence manager library's native interface: the latest expiry date of the features in the
// installation's licence files (dd-MMM-yyyy; a permanent licence counts as the year 1).
package com.mathworks.services.lmgr;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class NativeLmgr {
    private final String fLibraryFolder;

    public NativeLmgr(String libraryFolder) throws JNIException {
        fLibraryFolder = libraryFolder;
    }

    /** The expiry of the FEATURE or INCREMENT line's fifth word ("permanent" or a date); "" without features. */
    public String getExpirationDate() {
        SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
        Date latest = null;
        for (String[] words : LicenseFiles.featureLines(fLibraryFolder)) {
            try {
                Date date = words.length < 5 || words[4].equalsIgnoreCase("permanent") ? format.parse("01-Jan-0001") : format.parse(words[4]);
                latest = latest == null || date.after(latest) ? date : latest;
            } catch (ParseException e) {
                // A line without a readable date does not count.
            }
        }
        return latest == null ? "" : format.format(latest);
    }
}
