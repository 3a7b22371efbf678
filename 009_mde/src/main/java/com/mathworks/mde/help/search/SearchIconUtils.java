/*
 * Maps each result type to a shared icon: functions get the M-file icon and demos a play icon.
 */
package com.mathworks.mde.help.search;

import com.mathworks.common.icons.DebuggingIcon;
import com.mathworks.common.icons.FileTypeIcon;
import com.mathworks.mlwidgets.help.search.ResultType;

import javax.swing.Icon;

/**
 * The icons of the kinds of search results.
 */
public final class SearchIconUtils {
    private SearchIconUtils() {
    }

    public static Icon getIconForResultType(ResultType type) {
        switch (type) {
            case FUNCTION:
                return FileTypeIcon.M.getIcon();
            case DEMO:
                return DebuggingIcon.PLAY.getIcon();
            // Every other type, including any added later, gets the document icon; a null type
            // throws NullPointerException at the switch.
            default:
                return FileTypeIcon.DOCUMENT.getIcon();
        }
    }
}
