// Stand-in for the maker's help library: the documentation format of this installation.
package com.mathworks.help.helpui;

import com.mathworks.helpsearch.ContentFormat;

public class ContentFormatManager {
    public static final ContentFormat CURRENT_CONTENT_FORMAT = ContentFormat.CURRENT;
}
