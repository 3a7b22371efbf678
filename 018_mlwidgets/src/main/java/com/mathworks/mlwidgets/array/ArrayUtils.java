/*
 * Loads the variable editor's resource bundle once and returns its strings, optionally passing one
 * value to MessageFormat to fill the {0} placeholder.
 */
package com.mathworks.mlwidgets.array;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * The variable editor's texts.
 */
class ArrayUtils {

    private static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mlwidgets.array.resources.RES_Array");

    private ArrayUtils() {
    }

    static String getResource(String key) {
        return sRes.getString(key);
    }

    static String getResource(String key, String insert) {
        return MessageFormat.format(sRes.getString(key), insert);
    }
}
