// Stand-in for the licence manager library's borrow service. The licence manager is a native library that is
// not here: this lists the features of the installation's licence files (a feature whose line carries BORROW
// can be borrowed, the others cannot), holds no borrowed licence, and refuses every borrow, return and
// auto-borrow request with the same error.
package com.mathworks.services.lmgr;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class LmgrBorrowService {
    /** The error number of every refused request. */
    static final int REFUSED = -1;

    private static final int BORROW_ENABLED = 2;
    private static final int BORROW_DISABLED = 3;
    /** The borrow period a BORROW keyword without a value allows, in hours. */
    private static final int DEFAULT_BORROW_HOURS = 168;

    private final String fLibraryFolder;

    LmgrBorrowService(String libraryFolder) {
        fLibraryFolder = libraryFolder;
    }

    public Collection getFeatureData() {
        List<FeatureData> features = new ArrayList<FeatureData>();
        for (String[] words : LicenseFiles.featureLines(fLibraryFolder)) {
            features.add(new FeatureData(words[1], borrowHours(words) > 0 ? BORROW_ENABLED : BORROW_DISABLED, false, ""));
        }
        return features;
    }

    /** The longest borrow period the licence files allow, in hours; 0 where none may be borrowed. */
    public int getMaxBorrowHours() {
        int hours = 0;
        for (String[] words : LicenseFiles.featureLines(fLibraryFolder)) {
            hours = Math.max(hours, borrowHours(words));
        }
        return hours;
    }

    private static int borrowHours(String[] words) {
        for (String word : words) {
            if (word.equals("BORROW")) {
                return DEFAULT_BORROW_HOURS;
            }
            if (word.startsWith("BORROW=")) {
                return Integer.parseInt(word.substring("BORROW=".length()));
            }
        }
        return 0;
    }

    public boolean getAutoBorrowMode() {
        return false;
    }

    /** Refused; the first feature of the licence files is named as the failing one. */
    public int autoBorrowModeOn(int days, StringBuffer failedFeature) {
        List<String[]> lines = LicenseFiles.featureLines(fLibraryFolder);
        failedFeature.append(lines.isEmpty() ? "" : lines.get(0)[1]);
        return REFUSED;
    }

    public int autoBorrowModeOff() {
        return 0;
    }

    public int borrowFeature(String feature, int days) {
        return REFUSED;
    }

    public int returnFeature(String feature) {
        return REFUSED;
    }

    public String getErrorMessage(String feature, int error) {
        return "The license manager of this machine refuses to borrow or return licenses.";
    }
}
