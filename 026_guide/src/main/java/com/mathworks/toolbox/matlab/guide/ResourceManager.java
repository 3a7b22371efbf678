package com.mathworks.toolbox.matlab.guide;

import java.util.ResourceBundle;

/**
 * The strings of the layout editor and its dialogs.
 */
public class ResourceManager {
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.mathworks.toolbox.matlab.guide.resources.RES_Guide");

    public static String getString(String key) {
        return BUNDLE.getString(key);
    }
}
