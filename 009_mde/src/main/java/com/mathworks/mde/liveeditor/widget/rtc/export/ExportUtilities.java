/*
 * Extracts the release token from the native MATLAB version string and caches it in a static
 * field, so only the first call reaches native code.
 */
package com.mathworks.mde.liveeditor.widget.rtc.export;

import com.mathworks.jmi.NativeMatlab;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExportUtilities {
    private static String sMatlabVersion = "";

    public static String getMatlabVersion() {
        if (sMatlabVersion.isEmpty()) {
            String versionInfo = NativeMatlab.GetMatlabVersion();
            // The pattern takes the first run of an R, then digits, then one or more of the
            // letters a or b.
            Pattern pattern = Pattern.compile("R[0-9]+[ab]+");
            Matcher matcher = pattern.matcher(versionInfo);
            matcher.find();
            sMatlabVersion = matcher.group();
        }
        return sMatlabVersion;
    }
}
