// Stand-in for the maker's HTML widgets: HTMLUtils, the strings shared by the HTML windows.
package com.mathworks.mlwidgets.html;

import java.util.ResourceBundle;

public class HTMLUtils {
    public static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mlwidgets.html.resources.RES_HTML");

    /** The address without its anchor ("a.html#b" gives "a.html"). */
    public static String getFilenameFromURL(String url) {
        int hash = url.indexOf('#');
        return hash < 0 ? url : url.substring(0, hash);
    }

    /** The anchor of the address ("a.html#b" gives "b"), or null when it has none. */
    public static String getAnchorFromURL(String url) {
        int hash = url.indexOf('#');
        return hash < 0 ? null : url.substring(hash + 1);
    }

    /** Whether the language of this locale writes words without spaces between them (Chinese, Japanese). */
    public static boolean isLocaleNoWordBreak() {
        String language = java.util.Locale.getDefault().getLanguage();
        return language.equals("ja") || language.equals("zh");
    }
}
