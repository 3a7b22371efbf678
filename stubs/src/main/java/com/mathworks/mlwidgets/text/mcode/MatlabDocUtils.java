// Stand-in for the maker's documentation utilities MatlabDocUtils: the extended help of a code analyzer
// message is a page of the product documentation, which is not installed here, so no message has any.
package com.mathworks.mlwidgets.text.mcode;

import com.mathworks.widgets.text.mcode.MLint;

public final class MatlabDocUtils {
    private MatlabDocUtils() {
    }

    public static boolean hasExtendedHelp(MLint.MessageDefinition definition) {
        return false;
    }

    public static String getExtendedHelp(MLint.MessageDefinition definition) {
        return null;
    }
}
