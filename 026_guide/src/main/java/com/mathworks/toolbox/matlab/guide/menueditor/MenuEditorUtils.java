package com.mathworks.toolbox.matlab.guide.menueditor;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * The strings of the menu editor.
 */
public class MenuEditorUtils {
    private static final ResourceBundle BUNDLE =
            ResourceBundle.getBundle("com.mathworks.toolbox.matlab.guide.menueditor.resources.RES_MenuEditor");

    public static String getResource(String key) {
        return BUNDLE.getString(key);
    }

    /** The string with {0} filled in with the number, e.g. "Untitled 3". */
    public static String getResource(String key, int number) {
        return MessageFormat.format(BUNDLE.getString(key), Integer.toString(number));
    }
}
